/*
 * Singleton that turns QwApi's calls into SDK actions. Init wires up QwSdk and ControlCenter, then
 * reports code 1. Login picks a dialog or LoginControl from the meta-data. Logout, pay and role
 * reports are posts to the base URL through HttpUtils, and their onNext handlers carry the flow
 * on. Only successful answers act; failures fall to CallBackAdapter's handling, except in
 * reportBe, which logs them. The pay path keeps the game's order in payParams for later readers
 * through getPayParams. The lifecycle forwarders are all empty.
 */
package com.qw.connect;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.qw.PayParams;
import com.qw.QwSdk;
import com.qw.SDKCallBack;
import com.qw.UserExtraData;
import com.qw.sdk.ControlCenter;
import com.qw.sdk.LoginControl;
import com.qw.sdk.QwApi;
import com.qw.sdk.dialog.ExitDialog;
import com.qw.sdk.dialog.LoginDialog_tencent;
import com.qw.sdk.log.Log;
import com.qw.sdk.model.BaseData;
import com.qw.sdk.model.LoginReturn;
import com.qw.sdk.model.PayOrderResult;
import com.qw.sdk.model.SDKUser;
import com.qw.sdk.net.http.CallBackAdapter;
import com.qw.sdk.utils.CommonUtils;
import com.qw.sdk.utils.HttpUtils;
import com.qw.sdk.utils.SPUtils;

/**
 * Bridge from QwApi to the login, pay and report code; keeps the current order.
 */
public class ConnectSDK {
    private static final String TAG = "ConnectSDK";
    private static ConnectSDK instance;

    /**
     * One OrderWorker per process, so its once-per-key memory covers every order checked through
     * getBeWorker.
     */
    private final OrderWorker beWorker = new OrderWorker();
    private PayParams payParams;

    public static ConnectSDK getInstance() {
        if (instance == null) {
            instance = new ConnectSDK();
        }
        return instance;
    }

    private ConnectSDK() {
    }

    /** The official build (channel "1") uses the SDK's own login and pay; other channels use com.qw.plugin. */
    public static boolean isOfficial() {
        // The literal is the receiver, so a null channel gives false rather than throwing.
        return "1".equals(QwApi.getChannel());
    }

    public void initSDK(Activity activity, Bundle bundle, SDKCallBack callBack) {
        // QwSdk.init must come first: onResult below reaches the game only through the callback
        // stored there. Moved later, the game would never be told init finished.
        QwSdk.getInstance().init(activity, callBack);
        ControlCenter.getInstance().initPlatform(activity);
        QwSdk.getInstance().onResult(1, "init success");
    }

    public void sdkLogin(Activity activity) {
        // True meta-data opens LoginDialog_tencent under the tag DemoRun searches for; otherwise
        // LoginControl runs, with TAG naming the caller.
        if (CommonUtils.getBooleanFromMateData(activity, "QW_ISTENCENT")) {
            new LoginDialog_tencent().show(activity.getFragmentManager(), "logindialog");
        } else {
            LoginControl.getInstance().login(activity, TAG);
        }
    }

    public void sdkLogout(final Activity activity) {
        HttpUtils.getInstance().postBASE_URL()
                .addDo("unlogin")
                .isShowprogressDia(activity, true, "正在注销")
                .build()
                .execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {
                    @Override
                    protected void onNext(LoginReturn data) {
                        // onResult(8) clears the user, the session and the float view in QwSdk
                        // before the game hears of it.
                        QwSdk.getInstance().onResult(8, "logout success");
                        // as the dialogs' logout does: the next login does not log in again by itself
                        SPUtils.put(activity, "isautologin", false);
                    }
                });
    }

    public void sdkExit(Activity activity) {
        new ExitDialog().show(activity.getFragmentManager(), "exitDialog");
    }

    /** Keeps the order; logs in first when nobody is logged in, else creates the order on the server and starts paying. */
    public void sdkPay(final Activity activity, final PayParams params) {
        // Stored before the login check, so getPayParams returns this order even when the call
        // ends in a login prompt.
        payParams = params;
        SDKUser user = QwSdk.getInstance().getUser();
        // With no user, only a login starts; this call sends no order request.
        if (user == null) {
            sdkLogin(activity);
            return;
        }
        // The order is created on the server first; every parameter is a string, so a price of 6
        // goes as "6.0".
        HttpUtils.getInstance().postBASE_URL()
                .addDo("order")
                .addParams("uname", user.getUsername())
                .addParams("oi", params.getOrderID())
                .addParams("price", String.valueOf(params.getPrice()))
                .addParams("product_id", params.getProductId())
                .addParams("product_name", params.getProductName())
                .addParams("server_id", params.getServerId())
                .addParams("role_name", params.getRoleName())
                .isShowprogressDia(activity, true, "正在下单")
                .build()
                .execute(new CallBackAdapter<PayOrderResult>(PayOrderResult.class) {
                    @Override
                    protected void onNext(PayOrderResult orderResult) {
                        // ControlCenter gets both the game's order and the server's answer for it.
                        ControlCenter.getInstance().pay(activity, params, orderResult);
                    }
                });
    }

    public PayParams getPayParams() {
        return payParams;
    }

    /** Sends the game's role data. */
    public void reportBe(UserExtraData data) {
        SDKUser user = QwSdk.getInstance().getUser();
        // Sent even with nobody logged in, in which case uname is null.
        HttpUtils.getInstance().postBASE_URL()
                .addDo("role")
                .addParams("data_type", String.valueOf(data.getDataType()))
                .addParams("role_id", data.getRoleID())
                .addParams("role_name", data.getRoleName())
                .addParams("role_level", data.getRoleLevel())
                .addParams("server_id", data.getServerID())
                .addParams("server_name", data.getServerName())
                .addParams("uname", user == null ? null : user.getUsername())
                .build()
                .execute(new CallBackAdapter<BaseData>(BaseData.class) {
                    @Override
                    protected void onNext(BaseData result) {
                        // The captured data object supplies the data type logged here.
                        Log.i("role reported: " + data.getDataType());
                    }

                    @Override
                    public void onErrorData(int code, String msg, String action, String className) {
                        Log.e("role report failed: " + code + " " + msg);
                    }
                });
    }

    public OrderWorker getBeWorker() {
        return beWorker;
    }

    // Activity lifecycle, forwarded by QwApi: nothing in the SDK needs these callbacks.
    public void onStart(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public void extraChanged(int requestCode, String description, Bundle data) {
    }
}
