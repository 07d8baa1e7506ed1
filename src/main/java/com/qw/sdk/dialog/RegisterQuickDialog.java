/*
 * After a quick registration, shows the new account name and password, offers phone binding, and
 * closes itself when a short countdown ends. startDialog packs the credentials into the arguments
 * and adds the dialog. initView reads them back, starts a one-second Timer that relabels the
 * enter-game button, and calls the screenshot helper once the first layout completes. Tapping the
 * enter button, the bind link or the close icon dismisses the dialog, and so does the countdown
 * reaching its end. onDismiss cancels the timer.
 */
package com.qw.sdk.dialog;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.qw.sdk.net.status.BaseInfo;
import com.qw.sdk.utils.RUtils;
import com.qw.sdk.utils.ScreenshotUtils;
import com.qw.sdk.utils.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @desc: 快速注册成功后提示账号密码信息
 */
public class RegisterQuickDialog extends BaseDialogFragment implements View.OnClickListener {
    private ImageView qw_iv_close_dia;
    private Button qw_btn_entergame_afterregsuc;
    private TextView qw_bindphone_afterregsuc;
    /**
     * This field is static, so all instances share it; it holds the activity passed to the latest
     * startDialog call.
     */
    private static Activity mActivity;
    private static final String ACCOUNTTAG = "account";
    private static final String PSDTAG = "psd";
    private String account, psd;
    private TextView qw_account_hint, qw_psd_hint;
    /**
     * Each instance has one Timer. A cancelled java.util.Timer accepts no new tasks, so the
     * countdown runs once per dialog.
     */
    private Timer timer = new Timer();//8秒无操作自动启动游戏
    /**
     * Seconds left on the countdown. Only the timer task reads or writes it.
     */
    private int cnt = 8;

    /**
     * commitAllowingStateLoss lets the add go through even after the activity has saved its state.
     * The cost is that the dialog is not restored from that saved state.
     */
    public static void startDialog(Activity activity, String account, String psd) {
        mActivity = activity;
        Bundle bundle = new Bundle();
        bundle.putString(RegisterQuickDialog.ACCOUNTTAG, account);
        bundle.putString(RegisterQuickDialog.PSDTAG, psd);
        RegisterQuickDialog dialog = new RegisterQuickDialog();
        dialog.setArguments(bundle);
        FragmentManager fm = mActivity.getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(dialog, "giftBagDialog");
        transaction.commitAllowingStateLoss();
    }

    @Override
    public String getLayoutId() {
        return "qw_dialog_register_quick";
    }

    @Override
    public void initView(View view) {
        // Works only for a dialog created through startDialog; without arguments, getArguments()
        // returns null and this line throws.
        account = getArguments().getString(ACCOUNTTAG);
        psd = getArguments().getString(PSDTAG);
        qw_bindphone_afterregsuc = view.findViewById(RUtils.addRInfo("id", "qw_bindphone_afterregsuc"));
        qw_bindphone_afterregsuc.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        qw_bindphone_afterregsuc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling first stops further ticks, so they no longer relabel the button or
                // dismiss this dialog while the phone-binding dialog opens.
                if (timer != null)
                    timer.cancel();
                new BindingPhoneDialog().show(getFragmentManager(), "bindingPhoneDialog");
                dismissAllowingStateLoss();
            }
        });
        qw_btn_entergame_afterregsuc = view.findViewById(RUtils.addRInfo("id", "qw_btn_entergame_afterregsuc"));
        qw_btn_entergame_afterregsuc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timer != null)
                    timer.cancel();
                dismissAllowingStateLoss();
            }
        });

        // Ticks every second, starting immediately. cnt is counted down and checked on the timer
        // thread alone; the label shows the value of its tick. Starting from 8, the label shows 8
        // down to 0, and the dialog closes on the tick that shows 0.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Post-decrement: the label gets the value from before this tick, copied into a
                // final local so the Runnable can use it. The TextView is changed through post
                // because run executes on the timer thread, not the UI thread.
                final int shown = cnt--;
                qw_btn_entergame_afterregsuc.post(new Runnable() {
                    @Override
                    public void run() {
                        qw_btn_entergame_afterregsuc.setText("进入游戏(" + shown + ")");
                    }
                });
                if (cnt < 0) {
                    // Holds the counter at 0. The dismissal then reaches onDismiss, which cancels
                    // the timer.
                    cnt = 0;
                    dismissAllowingStateLoss();
                }
            }
        }, 0, 1000);

        qw_account_hint = view.findViewById(RUtils.addRInfo("id", "qw_account_hint"));
        qw_account_hint.setText(account);
        qw_psd_hint = view.findViewById(RUtils.addRInfo("id", "qw_psd_hint"));
        qw_psd_hint.setText(psd);
        qw_iv_close_dia = view.findViewById(RUtils.addRInfo("id", "qw_iv_close_dia"));
        qw_iv_close_dia.setOnClickListener(this);
        // Waits for the first layout pass, so the screenshot call runs once the dialog's views are
        // laid out. Exceptions are printed and swallowed. The listener then removes itself either
        // way, so this block runs only once.
        qw_iv_close_dia.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    ScreenshotUtils.copytocustompicturelib((Activity) BaseInfo.gContext);
                    ToastUtils.toastShow(mContext, "截图已存至相册");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                qw_iv_close_dia.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (timer != null)
            timer.cancel();
    }
}
