/*
 * The public entry point the game calls. This singleton forwards initialization, login, logout,
 * exit, payment and activity lifecycle calls to ConnectSDK, and routes orientation, phone binding
 * and authentication to ControlCenter. It adds a few checks of its own: login needs a network,
 * extra data is validated before it is reported, and the account center falls back to login when
 * there is no usable user. show and hide keep the floating-view flag in BaseInfo and the FloatView
 * instance in step, while pause and resume hide and restore the view.
 */
package com.qw.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.qw.PayParams;
import com.qw.QwSdk;
import com.qw.SDKCallBack;
import com.qw.UserExtraData;
import com.qw.connect.ConnectSDK;
import com.qw.logreport.LogReportUtils;
import com.qw.plugin.UserPlugin;
import com.qw.sdk.dialog.BindingPhoneDialog;
import com.qw.sdk.dialog.UserCenterDialog;
import com.qw.sdk.dialog.callback.AuthenticationListener;
import com.qw.sdk.floatView.FloatView;
import com.qw.sdk.log.Log;
import com.qw.sdk.net.status.BaseInfo;
import com.qw.sdk.utils.CommonUtils;
import com.qw.sdk.utils.ToastUtils;

/**
 * sdk对外接口
 */

public class QwApi {
    /**
     * Values accepted by setScreenOrientation. ControlCenter maps 0 and 1 to sensor portrait and
     * sensor landscape, and anything else, including 2, to full sensor.
     */
    public static final int SCREEN_ORIENTATION_PORTRAIT = 0;
    public static final int SCREEN_ORIENTATION_LANDSCAPE = 1;
    public static final int SCREEN_ORIENTATION_AUTO = 2;
    private static QwApi mInstance;

    private QwApi() {
    }

    /**
     * Created on first use and reused on every later call.
     */
    public static QwApi getInstance() {
        if (mInstance == null) {
            mInstance = new QwApi();
        }
        return mInstance;
    }

    /*初始化*/
    public void initSDK(Activity activity, Bundle bundle, SDKCallBack callBack) {
        ConnectSDK.getInstance().initSDK(activity, bundle, callBack);
    }

    /*登陆*/
    public void login(final Activity activity) {
        // A null activity or a missing network ends the call silently, with no callback or toast.
        if (activity == null) {
            return;
        }
        if (!CommonUtils.isNetWorkAvailable(activity)) {
            return;
        }
        ConnectSDK.getInstance().sdkLogin(activity);
    }

    /*登出*/
    public void logout(Activity activity) {
        ConnectSDK.getInstance().sdkLogout(activity);
    }

    /*退出*/
    public void exit(Activity activity) {
        ConnectSDK.getInstance().sdkExit(activity);
    }

    /**
     * 数据上报
     */
    public void submitExtendData(Activity activity, UserExtraData data) {
        Log.i("extraData  getDataType = " + data.getDataType());
        // Non-official builds pass the data to UserPlugin before validation, so the plugin also
        // receives data types outside the accepted range.
        if (!ConnectSDK.isOfficial()) {
            UserPlugin.getInstance().submitExtraData(data);
        }
        // Only types 1 to 6 inclusive are reported further. A type of 0 or 7 shows a toast and
        // stops here.
        if (data.getDataType() < 1 || data.getDataType() > 6) {
            ToastUtils.toastShow(activity, "error datatype:" + data.getDataType() + "!上报数据datatype不能大于5也不能小于0");
            return;
        }
        // Valid data goes first to ConnectSDK through reportBe, then to the log report service.
        reportBe(data);
        LogReportUtils.getDefault().submitExtendData(activity, data);
    }

    private void reportBe(UserExtraData data) {
        ConnectSDK.getInstance().reportBe(data);
    }

    /*支付*/
    public void pay(Activity activity, PayParams payParams) {
        ConnectSDK.getInstance().sdkPay(activity, payParams);
    }

    public void setScreenOrientation(int orientation) {
        ControlCenter.getInstance().setScreenOrientation(orientation);
    }

    /**
     * description:唤起账户中心
     */

    public void accountCenter(Activity activity) {
        Log.i("unity accountCenter");
        // With no user, or with a user missing either a user id or a session id, the call starts
        // login instead of opening the account center.
        if (QwSdk.getInstance().getUser() == null) {
            QwApi.getInstance().login(activity);
        } else {
            if (TextUtils.isEmpty(QwSdk.getInstance().getUser().getUserID())
                    || TextUtils.isEmpty(QwSdk.getInstance().getUser().getSessionId())) {
                QwApi.getInstance().login(activity);
                return;
            }
            // A new account center dialog is created on every call.
            new UserCenterDialog().show(activity.getFragmentManager(), "userCenterDialog");
        }
    }
    /**
     * description:获取UID
     */
    public String getUid() {
        return ControlCenter.getInstance().getUserID();
    }

    public void onLauncherCreate(Activity activity) {
        Log.e("onLauncherCreate");
        QwSdk.getInstance().onLauncherCreate(activity);
    }

    public void onLauncherNewIntent(Intent intent) {
        Log.e("onLauncherCreate");
        QwSdk.getInstance().onLauncherNewIntent(intent);
    }

    public void onLauncherResume(Activity activity) {
        QwSdk.getInstance().onLauncherResume(activity);
    }

    public void onStart(Activity activity) {
        ConnectSDK.getInstance().onStart(activity);
    }

    public void onPause(Activity activity) {
        // The floating view is dismissed before ConnectSDK handles the pause.
        FloatView.getInstance().onDismiss();
        ConnectSDK.getInstance().onPause(activity);
    }

    public void onResume(Activity activity) {
        // The floating view comes back only when a user is logged in.
        if (QwSdk.getInstance().getUser() != null) {
            FloatView.getInstance().onResume();
        }
        ConnectSDK.getInstance().onResume(activity);
    }

    public void onNewIntent(Intent intent) {
        ConnectSDK.getInstance().onNewIntent(intent);
    }

    public void onStop(Activity activity) {
        ConnectSDK.getInstance().onStop(activity);
    }

    public void onDestroy(Activity activity) {
        ConnectSDK.getInstance().onDestroy(activity);
    }

    public void onRestart(Activity activity) {
        ConnectSDK.getInstance().onRestart(activity);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        ConnectSDK.getInstance().onConfigurationChanged(newConfig);
    }

    public void onSaveInstanceState(Bundle outState) {
        ConnectSDK.getInstance().onSaveInstanceState(outState);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //qq
        if (!TextUtils.isEmpty(BaseInfo.gQQAppId) && !TextUtils.isEmpty(BaseInfo.gWXAppId)) {
            CommonUtils.getBooleanFromMateData(BaseInfo.gContext, "QW_ISTENCENT");
        }
        // ConnectSDK receives every activity result unchanged.
        ConnectSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ConnectSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        ConnectSDK.getInstance().onWindowFocusChanged(hasFocus);
    }

    public void extraChanged(int requestCode, String description, Bundle data) {
        ConnectSDK.getInstance().extraChanged(requestCode, description, data);
    }

    public void bindPhone(Activity activity, BindingPhoneDialog.BindPhoneListener bindPhoneListener) {
        ControlCenter.getInstance().bindPhone(activity, bindPhoneListener);
    }

    public void authentication(Activity activity, AuthenticationListener authenticationListener) {
        ControlCenter.getInstance().authentication(activity, authenticationListener);
    }

    /*渠道*/
    public static String getChannel() {
        // Computes the channel lazily with the same rule as initPlatform, where 0 becomes "1". The
        // result is cached in BaseInfo.gChannelId, so later calls return the cached value.
        if (BaseInfo.gChannelId == null) {
            int CHANNELID = CommonUtils.getIntFromMateData(QwSdk.getInstance().getApplication(), "QW_CHANNELID");
            BaseInfo.gChannelId = CHANNELID == 0 ? "1" : String.valueOf(CHANNELID);
        }
        return BaseInfo.gChannelId;
    }

    public void setFloatViewVisible(boolean isVisible) {
        // Only sets the flag; the view itself is neither shown nor hidden here.
        BaseInfo.isShowFloatView = isVisible;
    }

    public void showFloatView() {
        // The flag is set before the view call, so the stored state and the visible view agree.
        BaseInfo.isShowFloatView = true;
        FloatView.getInstance().showFloatView();
    }

    public void hideFloatView() {
        BaseInfo.isShowFloatView = false;
        FloatView.getInstance().hideFloatView();
    }
}
