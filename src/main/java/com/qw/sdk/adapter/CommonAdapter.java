/*
 * Base ListView adapter that keeps its own copy of a data list and inflates one row layout per
 * recycled view. getView creates a ViewHolder, or reuses the one stored in the row's tag. It then
 * hands the holder and the item to the subclass's convert, which must set every field, because
 * reused rows still show the old item's values.
 */
package com.qw.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用列表适配器: 一个行布局, 由 convert 绑定数据
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    protected final Context mContext;
    private final int mLayoutResId;
    private final List<T> mDatas = new ArrayList<>();

    public CommonAdapter(Context context, int layoutResId) {
        mContext = context;
        mLayoutResId = layoutResId;
    }

    /**
     * Copies the items, so later additions or removals in the caller's list are not seen. Null
     * clears the list. It always notifies, so the view redraws.
     */
    public void setDatas(List<T> datas) {
        mDatas.clear();
        if (datas != null) {
            mDatas.addAll(datas);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids are not stable across setDatas.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(mLayoutResId, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        convert(holder, getItem(position), position, convertView);
        return convertView;
    }

    public abstract void convert(ViewHolder holder, T item, int position, View convertView);
}
