/*
 * Shows a login dialog whose container switches between an account-login view and a quick-register
 * view. It shows account login when saved login info from the SD card is non-empty, and quick
 * register otherwise. Tapping the verification-code button opens a LoginMobileBaseDialog and
 * closes this one. The dialog subscribes to EventBus in initView and unsubscribes on dismiss and
 * destroy. A LoginEvent with code 1 closes it.
 */
package com.qw.sdk.dialog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qw.demo.eventbus.LoginEvent;
import com.qw.sdk.log.Log;
import com.qw.sdk.login.LoginByAccountView_tencent;
import com.qw.sdk.login.RegisterQuickView_tencent;
import com.qw.sdk.utils.LoginInfoUtils;
import com.qw.sdk.utils.RUtils;
import de.greenrobot.event.EventBus;

public class LoginDialog_tencent extends BaseDialogFragment implements View.OnClickListener {

    private TextView qw_tv_version_code;
    private ImageView mOneKeyEnter, mSendVerificationCode, mQuickRegister,mBtnQQLogin,mBtnWXLogin;
    private LoginMobileBaseDialog mLoginMobileBaseDialog;
    private LinearLayout mBaseChildView;

    @Override
    public String getLayoutId() {
        return "qw_login_child_tencent";
    }


    @Override
    public void onStart() {
        super.onStart();
        // Touches outside the dialog do not close it, so it stays open until a login succeeds or
        // it is swapped for the mobile dialog.
        getDialog().setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        // Clicks are matched by identity against the views found in initView.
        if (v == mOneKeyEnter) {
            showAccountLoginView();
        } else if (v == mSendVerificationCode) {
            mLoginMobileBaseDialog = new LoginMobileBaseDialog();
            // The mobile dialog is shown before this one is dismissed. dismissAllowingStateLoss
            // lets the swap happen even after the host's state has been saved.
            mLoginMobileBaseDialog.show(getFragmentManager(), "2");
            this.dismissAllowingStateLoss();
        } else if(v == mQuickRegister){
            showRegisterQuickView();
        }else if(v == mBtnQQLogin){
            Log.i("qq login");
        }else if(v == mBtnWXLogin){
            Log.i("wx login");

        }
    }

    public void showAccountLoginView() {
        // Clearing first keeps one child view in the container; each call builds a fresh view with
        // this dialog as its host.
        mBaseChildView.removeAllViews();
        LoginByAccountView_tencent mLoginByAccountView = new LoginByAccountView_tencent(mContext, LoginDialog_tencent.this);
        mBaseChildView.addView(mLoginByAccountView, getChildViewParams());
    }

    private void showLoginView() {
        Log.i("login showview oncreat");
        // A null or empty saved list leads to quick register. For example, one saved account shows
        // the account view.
        if (LoginInfoUtils.getLoginInfoFormSDCard() != null && LoginInfoUtils.getLoginInfoFormSDCard().size() > 0) {
            showAccountLoginView();
        } else {
            showRegisterQuickView();
        }
    }

    public void showRegisterQuickView() {
        mBaseChildView.removeAllViews();
        RegisterQuickView_tencent mRegisterQuickView = new RegisterQuickView_tencent(mContext, LoginDialog_tencent.this);
        mBaseChildView.addView(mRegisterQuickView, getChildViewParams());
    }

    private LinearLayout.LayoutParams getChildViewParams() {
        // Child views fill the container's width and wrap their height.
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Both dismiss and onDestroy unregister, so the subscription ends on whichever path runs
        // first.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers LoginEvent here on the main thread; only code 1 acts.
     */
    public void onEventMainThread(LoginEvent loginEvent) {
        if (loginEvent.getCode() == 1) {
            //登录成功，关闭dialog
            this.dismiss();
        }
    }

    @Override
    public void initView(View view) {

        // Registration happens here, matched by the unregister calls in dismiss and onDestroy.
        EventBus.getDefault().register(this);
        qw_tv_version_code = view.findViewById(RUtils.addRInfo("id", "qw_tv_version_code"));
        // The version label is a fixed string, not read from the package.
        qw_tv_version_code.setText("v1.0.1");
        mBaseChildView = view.findViewById(RUtils.addRInfo("id", "qw_linearlayout_logincontrol"));

        mOneKeyEnter = view.findViewById(RUtils.addRInfo("id", "qw_img_onekeyenter"));
        mSendVerificationCode = view.findViewById(RUtils.addRInfo("id", "qw_img_verificationcode"));
        mBtnQQLogin = view.findViewById(RUtils.addRInfo("id", "qw_img_qqlogin"));
        mBtnWXLogin = view.findViewById(RUtils.addRInfo("id","qw_img_wxlogin"));
        mOneKeyEnter.setOnClickListener(this);
        mSendVerificationCode.setOnClickListener(this);
        mBtnQQLogin.setOnClickListener(this);
        mBtnWXLogin.setOnClickListener(this);
        // This must run after mBaseChildView is found, because both child-view methods clear and
        // fill it.
        showLoginView();
    }

    public int dip2px(float dpValue) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.75 gives
        // 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }

}
