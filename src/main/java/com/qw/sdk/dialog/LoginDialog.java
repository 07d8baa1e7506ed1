/*
 * A login dialog that shows one of three child views in a container: account login, phone login or
 * quick registration. Two text buttons are relabelled so that they always point to the other two
 * modes, and clicks act on the label currently shown. The first view depends on saved login
 * records, a manifest flag and a constant. The dialog registers with EventBus in initView and
 * unregisters in onDestroyView, so LoginEvents can close it or reload the phone view.
 */
package com.qw.sdk.dialog;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qw.demo.eventbus.LoginEvent;
import com.qw.logreport.LogReportUtils;
import com.qw.sdk.log.Log;
import com.qw.sdk.login.LoginByAccountView;
import com.qw.sdk.login.LoginByPhoneNunView;
import com.qw.sdk.login.RegisterQuickView;
import com.qw.sdk.utils.CommonUtils;
import com.qw.sdk.utils.Constants;
import com.qw.sdk.utils.LoginInfoUtils;
import com.qw.sdk.utils.RUtils;
import com.qw.sdk.utils.ToastUtils;
import de.greenrobot.event.EventBus;

public class LoginDialog extends BaseDialogFragment implements View.OnClickListener {

  private LinearLayout mBaseChildView;

  private TextView mLeftButton;
  private TextView qw_tv_forgetaccount;
  private TextView mRightButton;
  private TextView qw_tv_version_code;
  /**
   * The dialog exists by onStart, so touches outside it are made unable to cancel it here.
   */
  @Override public void onStart() {
    super.onStart();
    this.getDialog().setCanceledOnTouchOutside(false);
  }

  @Override public void onClick(View v) {
    // Clicks act on the current label, which the show methods set. Account view has left "手机登录"
    // and right "账号注册". Phone view has "账号注册" and "已有账号". Register view has "手机登录" and "账号登录". For
    // example, in the phone view the right button "已有账号" leads to account login.
    if (v == mLeftButton) {
      // The current child is removed before the next one is added, so the container holds one mode
      // at a time.
      mBaseChildView.removeAllViews();
      if (mLeftButton.getText().equals("手机登录")) {
        setPhoneLoginType();
      } else if (mLeftButton.getText().equals("账号注册")) {
        showRegisterQuickView();
      }
    } else if (v == mRightButton) {
      mBaseChildView.removeAllViews();
      if (mRightButton.getText().equals("账号登录")) {
        LogReportUtils.getDefault().onReportInterval("100");
        showAccountLoginView();
      } else if (mRightButton.getText().equals("已有账号")) {
        LogReportUtils.getDefault().onReportInterval("100");
        showAccountLoginView();
      } else if (mRightButton.getText().equals("账号注册")) {
        showRegisterQuickView();
      }
    } else if(v==qw_tv_forgetaccount){
      LogReportUtils.getDefault().onReportInterval("110");
      ForgetPsdDialog forgetPsdDialog=new ForgetPsdDialog();
      // The activity's fragment manager is used, so this dialog opens beside the login dialog
      // rather than as its child.
      forgetPsdDialog.show(getActivity().getFragmentManager(), "forgetPsdDialog");
    }
  }

  private void showAccountLoginView() {
    if (mLeftButton != null) {
      mLeftButton.setText("手机登录");
    }
    if (mRightButton != null) {
      mRightButton.setText("账号注册");
    }
    LoginByAccountView loginByAccountView = new LoginByAccountView(mContext);
    onInflateFinishReport(loginByAccountView, "30");
    mBaseChildView.addView(loginByAccountView, getChildViewParams());
  }

  private void showLoginView() {
    boolean isYybGuide = CommonUtils.getBooleanFromMateData(mContext, "QW_IS_YYB_GUIDE");
    // Account login is picked when saved login records exist or the QW_IS_YYB_GUIDE meta-data flag
    // is true. Otherwise QW_ISUPDATA_ACCOUNT chooses between account login and quick registration.
    if ((LoginInfoUtils.getLoginInfoFormSDCard() != null
        && LoginInfoUtils.getLoginInfoFormSDCard().size() > 0) || isYybGuide) {
      showAccountLoginView();
    } else {
      if (Constants.QW_ISUPDATA_ACCOUNT) {
        showAccountLoginView();
      } else {
        showRegisterQuickView();
      }
    }
  }

  private void setPhoneLoginType() {
    if (mLeftButton != null) {
      mLeftButton.setText("账号注册");
    }
    if (mRightButton != null) {
      mRightButton.setText("已有账号");
    }

    LoginByPhoneNunView loginByPhoneNumView = new LoginByPhoneNunView(mContext);
    // The phone view reports "70" directly, while the other two views go through
    // onInflateFinishReport.
    LogReportUtils.getDefault().onReportInterval("70");
    mBaseChildView.addView(loginByPhoneNumView, getChildViewParams());
  }

  private void showRegisterQuickView() {

    if (mRightButton != null) {
      mRightButton.setText("账号登录");
    }
    if (mLeftButton != null) {
      mLeftButton.setText("手机登录");
    }

    RegisterQuickView registerQuickView = new RegisterQuickView(mContext);
    onInflateFinishReport(registerQuickView, "20");
    mBaseChildView.addView(registerQuickView, getChildViewParams());
  }

  private LinearLayout.LayoutParams getChildViewParams() {
    return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);
  }

  @Override public void dismiss() {
    super.dismiss();
    // Event "40" is reported on every dismiss, including the one triggered by a LoginEvent with
    // code 1.
    LogReportUtils.getDefault().onReportInterval("40");
  }

  /**
   * EventBus delivers to onEventMainThread methods on the main thread. Code 1 closes the dialog.
   * Code 2 shows a toast and puts a new phone login view in place without changing the button
   * labels. Any other code is ignored.
   */
  public void onEventMainThread(LoginEvent loginEvent) {
    if (loginEvent.getCode() == 1) {
      dismiss();
    } else if (loginEvent.getCode() == 2) {
      ToastUtils.toastShow(mContext, "请确认SIM卡能正常使用并且短信权限已经打开");
      mBaseChildView.removeAllViews();
      mBaseChildView.addView(new LoginByPhoneNunView(mContext), getChildViewParams());
    }
  }

  @Override public void initView(View v) {
    // The isRegistered check stops a second registration, which EventBus would reject, if initView
    // runs again.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
    mBaseChildView = v.findViewById(RUtils.addRInfo("id", "qw_linearlayout_logincontrol"));
    mLeftButton = v.findViewById(RUtils.addRInfo("id", "qw_tv_phonelogin"));
    qw_tv_forgetaccount = v.findViewById(RUtils.addRInfo("id", "qw_tv_forgetaccount"));
    mRightButton = v.findViewById(RUtils.addRInfo("id", "qw_tv_registeraccount"));
    qw_tv_version_code = v.findViewById(RUtils.addRInfo("id", "qw_tv_version_code"));
    // The version label is set only if the layout contains that view.
    if(qw_tv_version_code!=null){
      qw_tv_version_code.setText("v1.0.1");
    }
    mLeftButton.setOnClickListener(this);
    mRightButton.setOnClickListener(this);
    qw_tv_forgetaccount.setOnClickListener(this);
    showLoginView();
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    try {
      if (mBaseChildView != null) {
        mBaseChildView.removeAllViews();
      }
    } catch (Exception e) {
      e.printStackTrace();
      Log.e("LoginDialog onDestroyView:" + e.getMessage());
    }
    // Matches the registration in initView, so no events reach this dialog after its view is
    // destroyed.
    EventBus.getDefault().unregister(this);
  }

  @Override public String getLayoutId() {
    return "qw_login_child";
  }
}
