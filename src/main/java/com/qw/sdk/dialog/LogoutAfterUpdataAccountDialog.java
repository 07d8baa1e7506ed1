/*
 * Shows a countdown dialog after an account change. It logs the user out when the count runs out,
 * or right away if the label is tapped. A Timer thread ticks once a second and posts label updates
 * to the UI thread. Both paths call the optional LogOutListern, call QwApi logout with
 * BaseInfo.gContext cast to an Activity, and dismiss the dialog. The dialog cannot be cancelled,
 * and its timer is stopped when the view is destroyed.
 */
package com.qw.sdk.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.qw.sdk.QwApi;
import com.qw.sdk.dialog.callback.LogOutListern;
import com.qw.sdk.net.status.BaseInfo;
import com.qw.sdk.utils.RUtils;

import java.util.Timer;
import java.util.TimerTask;

public class LogoutAfterUpdataAccountDialog extends BaseDialogFragment {
    private TextView qw_tv_back_login;
    private Timer timer;
    private int cnt;
    private TextView qw_tv_back_login_notify;
    private LogOutListern logOutListern;
    private String backLoginNotifyText;


    public LogoutAfterUpdataAccountDialog() {
        // Each dialog instance gets its own Timer and starts at 3. A cancelled Timer cannot
        // schedule again.
        timer = new Timer();
        cnt = 3;
    }

    @Override
    public String getLayoutId() {
        return "qw_dialog_logout_afterupdataaccount";
    }

    /**
     * Setting the notify text only has effect if done before initView runs.
     */
    public void setBackLoginNotifyText(String backLoginNotifyText) {
        this.backLoginNotifyText = backLoginNotifyText;
    }

    public void setLogOutListern(LogOutListern logOutListern) {
        this.logOutListern = logOutListern;
    }

    @Override
    public void initView(View view) {
        qw_tv_back_login = view.findViewById(RUtils.addRInfo("id", "qw_tv_back_login"));
        qw_tv_back_login_notify = view.findViewById(RUtils.addRInfo("id", "qw_tv_back_login_notify"));
        // The label shows the starting count before the first tick fires.
        qw_tv_back_login.setText("返回登录(" + cnt + "s)");
        try {
            // With no delay and a 1000 ms period, the ticks show 3, 2, 1, 0. After the fourth
            // tick, about 3 seconds in, cnt becomes -1 and the logout runs.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // cnt is counted down, read and reset on the timer thread alone; the label
                    // shows the value of its tick.
                    final int shown = cnt--;
                    // Label changes are posted to the view so they run on the UI thread, not the
                    // Timer thread.
                    qw_tv_back_login.post(new Runnable() {
                        @Override
                        public void run() {
                            qw_tv_back_login.setText("返回登录(" + shown + "s)");
                        }
                    });
                    if (cnt < 0) {
                        cnt = 3;
                        timer.cancel();
                        // The listener, logout and dismiss also run on the UI thread through the
                        // label's queue.
                        qw_tv_back_login.post(new Runnable() {
                            @Override
                            public void run() {
                                if (logOutListern != null) {
                                    logOutListern.logOut();
                                }
                                QwApi.getInstance().logout((Activity) BaseInfo.gContext);
                                dismissAllowingStateLoss();
                            }
                        });
                    }
                }
            }, 0, 1000);
        } catch (Exception e) {
            e.printStackTrace();
            // If scheduling throws, for example because the Timer was already cancelled, the
            // dialog closes instead of staying without a countdown.
            dismissAllowingStateLoss();
        }

        // The back key and outside touches cannot close the dialog; only the countdown or a tap
        // can.
        setCancelable(false);
        // Without non-empty text from the setter, the layout's own notify text stays.
        if (!TextUtils.isEmpty(backLoginNotifyText)) {
            qw_tv_back_login_notify.setText(backLoginNotifyText);
        }

        qw_tv_back_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (logOutListern != null) {
                    logOutListern.logOut();
                }
                QwApi.getInstance().logout((Activity) BaseInfo.gContext);
                dismissAllowingStateLoss();
                // Cancelling the timer stops a later tick from running the logout a second time.
                if (timer != null) {
                    timer.cancel();
                }
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            if(timer!=null){
                timer.cancel();
                // Setting the field to null makes the click handler's null check skip it after the
                // view is gone.
                timer = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (getDialog() != null && getDialog().getWindow() != null) {
            if (dm.widthPixels > dm.heightPixels) {
                // Both sides come from the longer screen side. For example, 1920x1080 landscape
                // gives 864x672.
                getDialog().getWindow().setLayout((int) (dm.widthPixels * 0.45), (int) (dm.widthPixels * 0.35));

            } else {
                getDialog().getWindow().setLayout((int) (dm.heightPixels * 0.45), (int) (dm.heightPixels * 0.35));

            }

        }
    }
}
