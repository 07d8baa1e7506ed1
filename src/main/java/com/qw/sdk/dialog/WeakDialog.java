/*
 * Plain Dialog subclass built with a given theme; it adds no behaviour of its own.
 */
package com.qw.sdk.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * BaseDialogFragment 创建的 Dialog
 */
public class WeakDialog extends Dialog {

    public WeakDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
