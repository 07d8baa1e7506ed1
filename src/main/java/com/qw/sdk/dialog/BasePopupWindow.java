/*
 * Base popup whose content view is inflated from the layout named by getLayoutId; subclasses must
 * call initData themselves, since the constructor only stores the activity.
 */
package com.qw.sdk.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.qw.sdk.utils.RUtils;

public abstract class BasePopupWindow extends PopupWindow {

    protected Activity activity;

    public BasePopupWindow(Activity activity) {
        this.activity = activity;
    }

    protected void initData() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // initView runs before setContentView, so widgets are bound before the popup receives its
        // content.
        View customizeView = inflater.inflate(RUtils.addRInfo("layout", getLayoutId()), null);
        initView(customizeView);
        setContentView(customizeView);
    }

    public abstract String getLayoutId();

    public abstract void initView(View root);
}
