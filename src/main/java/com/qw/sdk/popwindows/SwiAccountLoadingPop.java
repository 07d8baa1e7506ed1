/*
 * A code-built popup at the top of the activity shows the saved account with a switch button.
 * showPop starts a 3-second timer on the main thread. When it fires, the popup is dismissed and
 * timeOutLogin runs. A click cancels the timer, dismisses and calls swiAccount instead, so a click
 * before the deadline suppresses timeOutLogin. Neither callback runs if setswiAccountCallBack was
 * not called first.
 */
package com.qw.sdk.popwindows;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qw.sdk.dialog.callback.SwiAccountCallBack;
import com.qw.sdk.log.Log;
import com.qw.sdk.utils.RUtils;

/**
 * 自动登录提示: 显示已保存的账号和"切换账号"按钮; 3 秒内没有切换则 timeOutLogin(), 点击按钮则 swiAccount()
 */
public class SwiAccountLoadingPop extends PopupWindow {

    private static final long TIMEOUT_MS = 3000;

    private final Activity mActivity;
    /**
     * A main-looper handler, so the timeout runs on the UI thread whichever thread called showPop.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private SwiAccountCallBack mCallBack;

    private final Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            // Checks isShowing because the timer also runs when showing failed.
            if (isShowing()) {
                dismiss();
            }
            if (mCallBack != null) {
                mCallBack.timeOutLogin();
            }
        }
    };

    public SwiAccountLoadingPop(Activity activity) {
        super(activity);
        mActivity = activity;
        float density = activity.getResources().getDisplayMetrics().density;
        // 12 dp in pixels, e.g. density 3 gives 36 px. Vertical padding is half that.
        int pad = (int) (12 * density);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setPadding(pad, pad / 2, pad, pad / 2);
        GradientDrawable bg = new GradientDrawable();
        // Black with alpha 0xCC, about 80% opaque.
        bg.setColor(0xCC000000);
        bg.setCornerRadius(6 * density);
        root.setBackground(bg);

        TextView text = new TextView(activity);
        text.setTextColor(Color.WHITE);
        // The account text comes from the saved QW_account preference and is empty if none was
        // stored.
        text.setText(RUtils.getStringKeyForValue(activity, "QW_account") + "，正在登录...");
        root.addView(text);

        Button button = new Button(activity);
        button.setText("切换账号");
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = pad;
        root.addView(button, lp);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels the timeout first so timeOutLogin does not also fire after a switch.
                mHandler.removeCallbacks(mTimeout);
                dismiss();
                if (mCallBack != null) {
                    mCallBack.swiAccount();
                }
            }
        });

        setContentView(root);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // No window background; the root's rounded drawable supplies the look.
        setBackgroundDrawable(null);
    }

    public void setswiAccountCallBack(SwiAccountCallBack callBack) {
        mCallBack = callBack;
    }

    /** 显示在界面顶部并开始 3 秒计时 */
    public void showPop() {
        try {
            showAtLocation(mActivity.getWindow().getDecorView(), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        } catch (RuntimeException e) {
            Log.e("SwiAccountLoadingPop show failed: " + e);
        }
        // Removing first makes repeated showPop calls restart the countdown rather than stack
        // several timeouts.
        mHandler.removeCallbacks(mTimeout);
        mHandler.postDelayed(mTimeout, TIMEOUT_MS);
    }
}
