/*
 * Caches the child views of one list row by id, so findViewById runs once per id per row. Each
 * setter looks up the child through getView, applies one property and returns this for chaining.
 */
package com.qw.sdk.adapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * 行视图缓存, 按 id 查找子视图
 */
public class ViewHolder {

    private final SparseArray<View> mViews = new SparseArray<>();
    private final View mConvertView;

    public ViewHolder(View convertView) {
        mConvertView = convertView;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            // A missing id stores null, so the lookup repeats on every call, and the setters then
            // throw NullPointerException.
            mViews.put(viewId, view);
        }
        // Unchecked cast: the caller's target type must match the real view, or a
        // ClassCastException surfaces at the assignment.
        return (V) view;
    }

    public ViewHolder setText(int viewId, CharSequence text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public ViewHolder setEnable(int viewId, boolean enable) {
        getView(viewId).setEnabled(enable);
        return this;
    }

    public ViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }

    public ViewHolder setTextColor(int viewId, int color) {
        TextView view = getView(viewId);
        view.setTextColor(color);
        return this;
    }

    @SuppressWarnings("deprecation")
    public ViewHolder setTextColorRes(int viewId, int colorResId) {
        TextView view = getView(viewId);
        view.setTextColor(mConvertView.getResources().getColor(colorResId));
        return this;
    }

    public ViewHolder setVisible(int viewId, boolean visible) {
        // Hidden means GONE, so the layout closes the space; INVISIBLE is never used.
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }
}
