/*
 * Shows one modal loading dialog at a time, built in code as a rounded, mostly opaque black panel
 * holding a spinner and a message. The static field links the two methods. showDialogForLoading
 * first closes whatever dialog the field holds, then builds, shows and stores the new one.
 * cancelDialogForLoading clears the field before it dismisses, so the field only ever points at
 * the latest dialog shown.
 */
package com.qw.sdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 全局唯一的加载对话框
 */
public class LoadingDialog {

    /**
     * The one dialog callers share, or null when none is shown. A second show replaces the first
     * rather than stacking on it.
     */
    private static Dialog sDialog;

    public static Dialog showDialogForLoading(Context context, String msg, boolean cancelable) {
        // Closing the earlier dialog first keeps at most one open; without this step the old one
        // would stay on screen with nothing left to dismiss it.
        cancelDialogForLoading();
        float density = context.getResources().getDisplayMetrics().density;
        // Padding in pixels is 16dp scaled by density, so 48 px at density 3.0; the corner radius
        // below is scaled the same way.
        int pad = (int) (16 * density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        // ARGB colour: alpha 0xE6 over black, so the panel is dark but slightly see-through.
        bg.setColor(0xE6000000);
        bg.setCornerRadius(8 * density);
        root.setBackground(bg);
        root.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setPadding(pad, 0, 0, 0);
        text.setText(msg);
        root.addView(text);

        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        if (dialog.getWindow() != null) {
            // A transparent window background lets only the rounded panel show, not the dialog's
            // default frame around it.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setCancelable(cancelable);
        // Touches outside never close it; back does so only when cancelable is true, and code
        // closes it through cancelDialogForLoading.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        sDialog = dialog;
        return dialog;
    }

    /** 关闭加载对话框; 没有显示时什么也不做 */
    public static void cancelDialogForLoading() {
        // The field is read and cleared before dismissing, so a second cancel, or one after a
        // failed dismiss, finds null and does nothing.
        Dialog dialog = sDialog;
        sDialog = null;
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }
}
