/*
 * Exposes methods that page JavaScript can call through the JavascriptInterface annotation,
 * linking a web page to QwApi's logout, payment, data reporting, phone binding and real-name flows
 * and to device details. JavaScript bridge calls arrive off the main thread, so most methods post
 * their work to the Activity's UI thread with runOnUiThread. Results never go straight back to the
 * page. Instead the page passes a callback name string, and WebJs hands that name and the result
 * to the GetGameBaseInfoListener or ForceVerifyLintener supplied by the owner.
 */
package com.qw.sdk.webview.js;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.qw.PayParams;
import com.qw.UserExtraData;
import com.qw.sdk.QwApi;
import com.qw.sdk.dialog.BindingPhoneDialog;
import com.qw.sdk.dialog.callback.AuthenticationListener;
import com.qw.sdk.log.Log;
import com.qw.sdk.model.FcmData;
import com.qw.sdk.net.status.BaseInfo;
import com.qw.sdk.utils.CommonUtils;
import com.qw.sdk.utils.JsonUtils;
import com.qw.sdk.utils.SystemUtil;

public class WebJs {
    /**
     * Either listener may be null; every use checks first, so a null listener drops the result
     * silently.
     */
    ForceVerifyLintener forceVerifyLintener;
    GetGameBaseInfoListener getGameBaseInfoListener;
    /**
     * Host activity, used both to reach the UI thread and as the context for QwApi calls.
     */
    Activity mActivity;

    public WebJs(Activity mActivity, ForceVerifyLintener forceVerifyLintener, GetGameBaseInfoListener getGameBaseInfoListener) {
        this.mActivity = mActivity;
        this.forceVerifyLintener = forceVerifyLintener;
        this.getGameBaseInfoListener = getGameBaseInfoListener;
    }

    /**
     * Logs the user out through QwApi on the UI thread.
     */
    @JavascriptInterface
    public void switchUser() {
        Log.i("game logout");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                QwApi.getInstance().logout(mActivity);
            }
        });
    }

    /**
     * Parses the page's JSON into PayParams on the UI thread and starts payment with it.
     */
    @JavascriptInterface
    public void pay(final String jsonStr) {
        Log.i("class method pay , " + jsonStr);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PayParams params = JsonUtils.fromJson(jsonStr, PayParams.class);
                QwApi.getInstance().pay(mActivity, params);
            }
        });
    }

    @JavascriptInterface
    public void reportUserInfo(final String userinfo) {
        Log.i("userinfo = " + userinfo);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UserExtraData userExtraData = JsonUtils.fromJson(userinfo, UserExtraData.class);
                // A null parse result ends here after logging, so nothing is submitted.
                if (userExtraData == null) {
                    Log.i("userExtraData is null");
                    return;
                }
                QwApi.getInstance().submitExtendData(mActivity, userExtraData);
            }
        });
    }

    /**
     * Finishes the activity and then ends the whole process with exit status 0, so no later app
     * code runs.
     */
    @JavascriptInterface
    public void exitGame() {
        Log.i("exitGame");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.finish();
                System.exit(0);
            }
        });
    }

    /**
     * Unlike the other bridge methods, this runs on the calling thread itself. A null or empty id
     * is ignored. Otherwise the shared BaseInfo.gAppId is overwritten before logout, so code that
     * reads it afterwards sees the new id.
     */
    @JavascriptInterface
    public void chgGame(final String gAppId) {
        Log.i("game chgGame");
        if (TextUtils.isEmpty(gAppId)) {
            return;
        }
        // Any exception from the assignment or the logout is only printed.
        try {
            BaseInfo.gAppId = gAppId;
            QwApi.getInstance().logout(mActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gathers device details on the UI thread and hands them, with the page's callback name, to
     * getGameBaseInfoListener.
     */
    @JavascriptInterface
    public void realTimeImeiInfo(final String callback) {
        Log.i("  callback is " + callback);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameInfoBean gameInfoBean = null;
                try {
                    String mno = "" + SystemUtil.getNetwordType(mActivity);
                    String oaid = BaseInfo.gOAId;
                    // Takes the second dash-separated field of the device-params string; for
                    // "a-b-c" that is "b". With no dash the index is out of range, the catch below
                    // takes the exception, and no callback fires.
                    String imei = CommonUtils.getDeviceParams(mActivity).split("-")[1];
                    String model = SystemUtil.getSystemModel();
                    String androidId = CommonUtils.getAndroidId(mActivity);
                    String os = "android";
                    gameInfoBean = new GameInfoBean();
                    gameInfoBean.setImei(imei);
                    gameInfoBean.setModel(model);
                    gameInfoBean.setAndroidId(androidId);
                    gameInfoBean.setOaid(oaid);
                    gameInfoBean.setMnos(mno);
                    gameInfoBean.setOs(os);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (gameInfoBean != null) {
                    if (getGameBaseInfoListener != null) {
                        getGameBaseInfoListener.onGameInfoCallback(callback, gameInfoBean);
                    }
                }
            }
        });
    }

    /**
     * Only "phone" and "realname" are handled; any other, empty or null type does nothing and no
     * callback fires. Both outcomes pass back the original type and callback name, so the listener
     * can route the answer to the page.
     */
    @JavascriptInterface
    public void forceVerify(final String type, final String callback) {
        Log.i("type is " + type + "  callback is " + callback);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(type)) {
                    if (type.equals("phone")) {
                        // Phone binding reports no data, so success passes a null fcmData.
                        QwApi.getInstance().bindPhone(mActivity, new BindingPhoneDialog.BindPhoneListener() {
                            @Override
                            public void onSuccess() {
                                if (forceVerifyLintener != null) {
                                    forceVerifyLintener.onForceVerifySuccess(type, callback, null);
                                }
                            }

                            @Override
                            public void onFail() {
                                if (forceVerifyLintener != null) {
                                    forceVerifyLintener.onForceVerifyFail(type, callback);
                                }
                            }
                        });

                    } else if (type.equals("realname")) {
                        // Real-name success forwards the FcmDataInfo it receives.
                        QwApi.getInstance().authentication(mActivity, new AuthenticationListener() {
                            @Override
                            public void onSuccess(FcmData.FcmDataInfo fcmData) {
                                if (forceVerifyLintener != null) {
                                    forceVerifyLintener.onForceVerifySuccess(type, callback, fcmData);
                                }
                            }

                            @Override
                            public void onFail() {
                                if (forceVerifyLintener != null) {
                                    forceVerifyLintener.onForceVerifyFail(type, callback);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Receives the page's callback name together with the collected device details.
     */
    public interface GetGameBaseInfoListener {
        void onGameInfoCallback(String callback, GameInfoBean gameInfoBean);
    }

    /**
     * Receives verification outcomes; fcmData is null for the "phone" type.
     */
    public interface ForceVerifyLintener {

        void onForceVerifySuccess(String type, String callback, FcmData.FcmDataInfo fcmData);

        void onForceVerifyFail(String type, String callback);
    }
}
