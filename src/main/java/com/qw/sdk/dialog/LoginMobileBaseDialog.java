/*
 * Hosts the phone-number login view in a square dialog that is 80% of the shorter screen side.
 * initView subscribes to EventBus and adds the phone view. A LoginEvent with code 1 closes the
 * dialog; code 2 replaces the content with a fresh phone view. The subscription ends on dismiss or
 * destroy.
 */
package com.qw.sdk.dialog;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.qw.demo.eventbus.LoginEvent;
import com.qw.sdk.login.LoginByPhoneNunView_tencent;
import com.qw.sdk.utils.RUtils;
import de.greenrobot.event.EventBus;

public class LoginMobileBaseDialog extends BaseDialogFragment implements View.OnClickListener {

    private LinearLayout mBaseChildView;

    @Override
    public String getLayoutId() {
        return "qw_login_mobile";
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (getDialog() != null && getDialog().getWindow() != null) {
            // The shorter side sets both dimensions. For example, 1920x1080 landscape gives 1080 *
            // 0.8 = 864, so the window is 864x864.
            if (dm.widthPixels > dm.heightPixels) {
                getDialog().getWindow().setLayout((int) (dm.heightPixels * 0.8), (int) (dm.heightPixels * 0.8));

            } else {
                getDialog().getWindow().setLayout((int) (dm.widthPixels * 0.8), (int) (dm.widthPixels * 0.8));

            }

        }
        // Outside touches do not close the dialog.
        getDialog().setCanceledOnTouchOutside(false);

    }

    @Override
    public void onClick(View v) {

    }

    private void showSendVerificationCode() {
        // This adds without clearing, so it relies on being called once, from initView, while the
        // container is still empty.
        LoginByPhoneNunView_tencent mSendVerificationCodeView = new LoginByPhoneNunView_tencent(mContext, LoginMobileBaseDialog.this);
        mBaseChildView.addView(mSendVerificationCodeView, getChildViewParams());
    }

    private LinearLayout.LayoutParams getChildViewParams() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Unregistering in both dismiss and onDestroy ends the subscription on either path.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(LoginEvent loginEvent) {
        if (loginEvent.getCode() == 1) {
            //登录成功，关闭dialog
            this.dismiss();
        } else if (loginEvent.getCode() == 2) {
            // Code 2 resets the content: the old view is removed and a new phone view with empty
            // state is added.
            mBaseChildView.removeAllViews();
            LoginByPhoneNunView_tencent mLoginByPhoneNunView = new LoginByPhoneNunView_tencent(mContext, LoginMobileBaseDialog.this);
            mBaseChildView.addView(mLoginByPhoneNunView, getChildViewParams());
        }
    }

    @Override
    public void initView(View view) {
        EventBus.getDefault().register(this);
        mBaseChildView = view.findViewById(RUtils.addRInfo("id", "qw_linearlayout_logincontrol"));
        // The phone view is added only after the container is looked up.
        showSendVerificationCode();
    }
}
