/*
 * Holds the SDK's internal operations behind the public facade. initPlatform copies manifest
 * meta-data into the shared static BaseInfo fields, and later calls read those fields back, so it
 * has to run before pay or login requests. pay asks the server which payment platform applies,
 * then either shows the SDK's own PayDialog or hands the order to PayPlugin. Login calls go to
 * LoginControl, while bindPhone and authentication only open dialogs with the caller's listener.
 * User data is read from BaseInfo.gSessionObj, which the login code fills in.
 */
package com.qw.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;

import com.qw.PayParams;
import com.qw.QwSdk;
import com.qw.connect.ConnectSDK;
import com.qw.logreport.LogReportUtils;
import com.qw.plugin.PayPlugin;
import com.qw.sdk.dialog.AuthenticationNoticeDialog;
import com.qw.sdk.dialog.BindingPhoneDialog;
import com.qw.sdk.dialog.PayDialog;
import com.qw.sdk.dialog.callback.AuthenticationListener;
import com.qw.sdk.log.Log;
import com.qw.sdk.model.PayOrderResult;
import com.qw.sdk.model.PayTypeResult;
import com.qw.sdk.net.http.CallBackAdapter;
import com.qw.sdk.net.service.BaseService;
import com.qw.sdk.net.status.BaseInfo;
import com.qw.sdk.utils.CommonUtils;
import com.qw.sdk.utils.HttpUtils;

/**
 * 控制器
 */

public class ControlCenter {

    private static ControlCenter instance = null;
    private static final String TAG = "TwControlCenter";
    private  boolean isContinue = true;
    private Activity mActivity;

    public ControlCenter() {

    }

    public boolean isContinue() {
        return isContinue;
    }

    public void setContinue(boolean aContinue) {
        isContinue = aContinue;
    }

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static ControlCenter getInstance() {
        if (instance == null) {
            instance = new ControlCenter();
        }
        return instance;
    }

    // 获取登陆账号
    public String getAccount(Context context) {
        // Any exception while reading the session, for example a session with no info, is logged
        // and the method falls through to return an empty string. An empty string is also returned
        // when no session exists yet.
        try {
            if (BaseInfo.gSessionObj != null) {
                return BaseInfo.gSessionObj.getInfo().getUname();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("getAccount:LoginReturn is null");
        }
        return "";
    }

    public void pay(final Activity activity, final PayParams payParams, final PayOrderResult payOrderResult) {
        // Requests the payment type for the current user and channel from the login endpoint with
        // action "pay". A progress dialog stays up while the request runs.
        HttpUtils.getInstance().post()
                .url(BaseService.getURL_LOGIN())
                .addDo("pay")
                .addParams("uname", QwSdk.getInstance().getUser().getUsername())
                .addParams("platform", BaseInfo.gChannelId)
                .isShowprogressDia(activity, true, "下单成功，正在启动支付").build()
                .execute(new CallBackAdapter<PayTypeResult>(PayTypeResult.class) {
                    @Override
                    protected void onNext(PayTypeResult payTypeResult) {
                        // A reply without info is ignored, so no payment UI appears in that case.
                        if (payTypeResult.getInfo() != null) {
                            Log.i("PayType result: " + payTypeResult.getInfo().getPlatform());
                            // Official builds always use the SDK's own PayDialog. Otherwise only
                            // platform "1" does, and any other value, for example "2", routes the
                            // original PayParams to PayPlugin.
                            if (ConnectSDK.isOfficial() || payTypeResult.getInfo().getPlatform().equals("1")) {
                                PayDialog.payDiaShow(activity, payTypeResult.getInfo().getPlatform(), payOrderResult.getInfo().getDiscount());
                            } else {
                                PayPlugin.getInstance().pay(payParams);
                            }
                        }
                    }

                    @Override
                    public void onErrorData(int errorcode, String msg, String action, String className) {
                        // Failures are reported with type 1, and the server message is prefixed
                        // with "pay: ".
                        LogReportUtils.getDefault().onErrReport(1, "pay: " + msg, action, className);
                    }
                });
    }

    /**
     * Stores the context, app id, key, WeChat and QQ ids and the base URL in BaseInfo. The game id
     * is read as an integer and turned into a string.
     */
    public void initPlatform(Activity activity) {

        BaseInfo.gContext = activity;
        BaseInfo.gAppId = CommonUtils.getIntFromMateData(activity, "QW_GAME_ID") + "";
        BaseInfo.gAppKey = CommonUtils.getStringFromMateData(activity, "QW_APP_KEY");
        BaseInfo.gWXAppId = CommonUtils.getStringFromMateData(activity, "QW_WXAPPID");
        BaseInfo.gQQAppId = CommonUtils.getStringFromMateData(activity, "QW_QQAPPID");
        BaseService.init(CommonUtils.getStringFromMateData(activity, "QW_BASE_URL"));
        // The channel id comes from the application's meta-data rather than the activity's. A
        // value of 0 maps to "1", so 25 gives "25" and 0 gives "1". QwApi.getChannel applies the
        // same rule.
        int channelId = CommonUtils.getIntFromMateData(QwSdk.getInstance().getApplication(), "QW_CHANNELID");
        BaseInfo.gChannelId = channelId == 0 ? "1" : String.valueOf(channelId);
    }


    public void setScreenOrientation(int orientation) {
        // Maps the QwApi constants to sensor-based orientations. 0 gives sensor portrait and 1
        // gives sensor landscape; 2 or any unknown value falls to the full-sensor default.
        switch (orientation) {
            case QwApi.SCREEN_ORIENTATION_PORTRAIT:
                BaseInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                break;
            case QwApi.SCREEN_ORIENTATION_LANDSCAPE:
                BaseInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                break;
            default:
                BaseInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
        }
    }

    /**
     * Passes straight to LoginControl.startAutoLogin, where channelId arrives as the fifth
     * argument.
     */
    public void autoLogin(final Context context, final String uname, final String password, final boolean showRegisterSuccessDialog, final String channelId, final String phpsessid) {
        LoginControl.getInstance().startAutoLogin(context, uname, password, showRegisterSuccessDialog, channelId, phpsessid);
    }

    public String getUserID() {
        if (QwSdk.getInstance().getUser() != null) {
            // Returns null when QwSdk has no user. Otherwise the uid comes from the stored session
            // object.
            return BaseInfo.gSessionObj.getInfo().getUid();
        }
        return null;
    }

    public void registerSuccess(final Context context, final String uname, final String password, final boolean showRegisterSuccessDialog, final String channelId, final String phpsessid) {
        // Registration completes by logging in with the new credentials through the same path as
        // autoLogin.
        autoLogin(context, uname, password, showRegisterSuccessDialog, channelId, phpsessid);
    }

    public void bindPhone(final Activity activity, BindingPhoneDialog.BindPhoneListener bindPhoneListener) {
        // A new dialog is created on every call. The listener is set before show, so it is in
        // place when the dialog appears.
        final BindingPhoneDialog bindingPhoneDialog = new BindingPhoneDialog();
        bindingPhoneDialog.setBindPhoneListener(bindPhoneListener);
        bindingPhoneDialog.show(activity.getFragmentManager(), "bindingPhoneDialog");
    }

    public void authentication(final Activity activity, AuthenticationListener authenticationListener) {
        // Works like bindPhone: a new notice dialog is created, the listener is attached first,
        // and the dialog is shown under a fixed tag.
        final AuthenticationNoticeDialog authenticationNoticeDialog = new AuthenticationNoticeDialog();
        authenticationNoticeDialog.setAuthenticationListener(authenticationListener);
        authenticationNoticeDialog.show(activity.getFragmentManager(), "AuthenticationNoticeDialog");
    }

}
