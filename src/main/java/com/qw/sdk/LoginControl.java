/*
 * Runs the SDK's login flows and the shared steps that follow a successful login. login either
 * shows the login dialog or, when auto-login is on and the stored credentials are found on the SD
 * card, shows a loading pop whose callback sends the request or switches to manual login.
 * startAutoLogin sends the login request directly. On success, both password paths store the
 * response in BaseInfo.gSessionObj and finish in startFloatViewService, which reports to QwSdk,
 * closes dialogs, saves credentials, starts the floating view and shows a welcome toast.
 * ThirdLogin sends a signed QQ or WeChat login.
 */
package com.qw.sdk;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.qw.OauthResp;
import com.qw.QwSdk;
import com.qw.connect.ConnectSDK;
import com.qw.sdk.dialog.AuthenticationNoticeDialog;
import com.qw.sdk.dialog.BaseDialogFragment;
import com.qw.sdk.dialog.LoginDialog;
import com.qw.sdk.dialog.RegisterQuickDialog;
import com.qw.sdk.dialog.callback.SwiAccountCallBack;
import com.qw.sdk.floatView.FloatView;
import com.qw.sdk.log.Log;
import com.qw.sdk.model.LoginReturn;
import com.qw.sdk.model.ThirdLogin;
import com.qw.sdk.net.http.CallBackAdapter;
import com.qw.sdk.net.status.BaseInfo;
import com.qw.sdk.net.utilss.MD5;
import com.qw.sdk.popwindows.SwiAccountLoadingPop;
import com.qw.sdk.utils.CommonUtils;
import com.qw.sdk.utils.HttpUtils;
import com.qw.sdk.utils.LoginInfoUtils;
import com.qw.sdk.utils.RUtils;
import com.qw.sdk.utils.SPUtils;
import com.qw.sdk.utils.ToastUtils;
import com.qw.sdk.widget.LoadingDialog;

/**
 * @类描述:登录转化控制类
 */
public class LoginControl {

    /**
     * Length at which a password is taken as already hashed. A 32-character value is sent with
     * type 2, and any other length with type 1.
     */
    private final static int PWD_LEN = 32;

    /**
     * Created on the first getInstance call. The private constructor keeps other code from making
     * more instances.
     */
    private static LoginControl mLoginControl;

    /**
     * Refreshed from CommonUtils on every successful login in startFloatViewService.
     */
    private String mAgentId;
    private String mSiteId;
    private String mDeviceId;

    public static LoginControl getInstance() {
        if (mLoginControl == null) {
            mLoginControl = new LoginControl();
        }
        return mLoginControl;
    }

    private LoginControl() {
    }

    /**
     * 开启悬浮窗
     */
    public void startFloatViewService(Activity activity, LoginReturn results, String password, boolean savePsd, final String TAG, boolean isSwiAccount) {
        // The login is reported to QwSdk before any UI work, so the SDK user is already set even
        // if a later step throws.
        QwSdk.getInstance().loginResult(results);

        mAgentId = CommonUtils.getAgentId(activity);
        mSiteId = CommonUtils.getSiteId(activity);
        mDeviceId = CommonUtils.getDeviceParams(activity);

        //取消正在显示ProgressBar
        LoadingDialog.cancelDialogForLoading();
        // showLoginDialog adds the login dialog under the tag "logindialog", so this lookup finds
        // and closes it. dismissAllowingStateLoss avoids an exception when the activity state has
        // already been saved.
        BaseDialogFragment loginDialog = (BaseDialogFragment) activity.getFragmentManager().findFragmentByTag("logindialog");
        if (loginDialog != null) loginDialog.dismissAllowingStateLoss();
        // Credentials are written to the SD card only when both the name and the password are
        // non-empty and the build is official. This stored list is what login checks later before
        // choosing auto-login.
        if (!TextUtils.isEmpty(results.getInfo().getUname()) && !TextUtils.isEmpty(password)) {
            Log.e("no write ac");
            if (ConnectSDK.isOfficial()) {
                LoginInfoUtils.addLoginInfoToSDCard(activity, results.getInfo().getUname(), password, savePsd);
            }
        }
        //开启悬浮窗
        FloatView.getInstance().startFloatView(activity);
        //显示登录成功的 toast
        View loginSuccessToastView = LayoutInflater.from(activity).inflate(RUtils.addRInfo("layout", "qw_dialog_swiaccountloading"), null);
        // The toast uses a custom layout looked up by name through RUtils. It is pinned to the top
        // of the screen and shows the user name.
        TextView loginSuccessTexv = loginSuccessToastView.findViewById(RUtils.addRInfo("id", "qw_tv_loading_text"));
        loginSuccessTexv.setText("亲爱的" + results.getInfo().getUname() + ",欢迎回来");
        Toast toast = new Toast(activity);
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.setView(loginSuccessToastView);
        toast.show();
        // Opens the authentication notice flow with the login result and its info.
        AuthenticationNoticeDialog.openFCM(activity, results, results.getInfo());
        if (results.getInfo().getYs_wz_0001() != null) {
            Log.e("results.getYs_wz_0001().getLogin() : " + results.getInfo().getYs_wz_0001().getLogin());
            results.getInfo().getYs_wz_0001().getLogin();
        }
    }

    /**
     * 开启自动登录
     */
    public void startAutoLogin(final Context context, final String uname, final String pwd, final boolean showRegisterSuccessDialog, final String TAG, final String phpsessid) {
        try {
            // 32 位密码视为已加密
            int status = pwd.length() == PWD_LEN ? 2 : 1;
            //获取登录状态
            HttpUtils.getInstance().postBASE_URL()
                    .addDo("login")
                    .addParams("uname", uname)
                    .addParams("pwd", pwd)
                    .addParams("phpsessid", phpsessid)
                    .addParams("type", status + "")
                    .isShowprogressDia((Activity) context, true, "登陆中")
                    .build().execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {
                @Override
                protected void onNext(LoginReturn loginReturn) {
                    if (loginReturn.getInfo() != null) {
                        // The session is stored before the dialogs run, so getAccount and
                        // getUserID see the new user from this point on.
                        BaseInfo.gSessionObj = loginReturn;
                        if (showRegisterSuccessDialog) {
                            // The register success dialog uses BaseInfo.gContext rather than the
                            // passed context, so initPlatform must already have set it.
                            RegisterQuickDialog.startDialog((Activity) BaseInfo.gContext, loginReturn.getInfo().getUname(), pwd);
                        }
                        // The savepsd preference defaults to true when it has never been stored.
                        startFloatViewService((Activity) BaseInfo.gContext, loginReturn, pwd, (Boolean) SPUtils.get(BaseInfo.gContext, "savepsd", true), TAG, false);
                    } else {
                        // A reply without info counts as a failure, and only a toast is shown.
                        ToastUtils.toastShow(context, "登录失败");
                    }
                }

                @Override
                protected void onErrorAfterToast(int errorcode, String msg, String data) {
                    // Clears the loading dialog so the screen is not left blocked after an error.
                    LoadingDialog.cancelDialogForLoading();
                }

                @Override
                protected void onErrorJavaBean(LoginReturn loginReturn) {
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void login(Activity activity, String TAG) {
        // Any existing floating view is removed first, so one from an earlier session does not
        // stay on screen while logging in again.
        FloatView.getInstance().onDestroyFloatView();
        if (activity == null || activity.isFinishing()) {
            Log.i("activity is null or isFinishing");
            return;
        }
        // Auto-login needs all four conditions: the flag is on, the stored account is non-empty,
        // the stored password is non-empty, and the account is in the SD card list. If any one
        // fails, the login dialog is shown.
        Boolean isautoLogin = (Boolean) SPUtils.get(activity, "isautologin", false);//自动登录；
        if (isautoLogin && !TextUtils.isEmpty(RUtils.getStringKeyForValue(activity, "QW_account"))
                && !TextUtils.isEmpty(RUtils.getStringKeyForValue(activity, "QW_password"))
                && LoginInfoUtils.isHaveAccountFormSDCard(RUtils.getStringKeyForValue(activity, "QW_account"))) {
            initAutoLogin(activity, TAG);
        } else {
            // An existing "logindialog" fragment is reused instead of creating a second one.
            // showLoginDialog ignores it if it is already added, visible or being removed.
            FragmentManager fm = activity.getFragmentManager();
            BaseDialogFragment fragment = (BaseDialogFragment) fm.findFragmentByTag("logindialog");
            if (fragment == null) {
                fragment = new LoginDialog();
                showLoginDialog(fm, fragment);
            } else {
                showLoginDialog(fm, fragment);
            }
        }
    }

    private void initAutoLogin(final Activity activity, final String TAG) {
        // The pop has two outcomes through its callback: timeOutLogin logs in with the stored
        // credentials, and swiAccount drops auto-login and returns to manual login.
        SwiAccountLoadingPop swiAccountLoadingPop = new SwiAccountLoadingPop(activity);
        swiAccountLoadingPop.setswiAccountCallBack(new SwiAccountCallBack() {
            @Override
            public void timeOutLogin() {
                final String uname = RUtils.getStringKeyForValue(activity, "QW_account");
                final String pwd = RUtils.getStringKeyForValue(activity, "QW_password");
                // Uses the same rule as startAutoLogin, so 32 characters means type 2. This
                // request sends no phpsessid and shows no progress dialog.
                int status = pwd.length() == PWD_LEN ? 2 : 1;
                HttpUtils.getInstance().postBASE_URL()
                        .addDo("login")
                        .addParams("uname", uname)
                        .addParams("pwd", pwd)
                        .addParams("type", status + "")
                        .build().execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {
                    @Override
                    protected void onNext(LoginReturn loginReturn) {
                        if (loginReturn.getInfo() != null) {
                            BaseInfo.gSessionObj = loginReturn;
                            // Credentials are saved with savePsd set to true on this path,
                            // whatever the savepsd preference says.
                            LoginControl.getInstance().startFloatViewService(activity, loginReturn, pwd, true, TAG, true);
                        } else {
                            ToastUtils.toastShow(activity, "登录失败");
                        }
                    }

                    @Override
                    protected void onErrorAfterToast(int errorcode, String msg, String data) {
                        LoadingDialog.cancelDialogForLoading();
                    }

                    @Override
                    protected void onErrorJavaBean(LoginReturn loginReturn) {
                    }
                });
            }


            @Override
            public void swiAccount() {
                FloatView.getInstance().onDestroyFloatView();
                // Turning the flag off makes the following login call take the dialog branch, so
                // it does not reopen this pop.
                SPUtils.put(activity, "isautologin", false);
                // When the QW_ISTENCENT meta-data flag is true, no login dialog is reopened here.
                if (!CommonUtils.getBooleanFromMateData(activity, "QW_ISTENCENT")) {
                    login(activity, TAG);
                }
            }
        });
        swiAccountLoadingPop.setOutsideTouchable(false);
        swiAccountLoadingPop.showPop();
    }

    private void showLoginDialog(FragmentManager fm, BaseDialogFragment fragment) {
        // Adds the fragment only if it is not already added, visible or being removed, so repeated
        // calls never stack two dialogs.
        if (fragment != null && !fragment.isAdded() && !fragment.isVisible() && !fragment.isRemoving()) {
            // From API 24 the add is committed synchronously. Older versions commit and then
            // execute pending transactions, so in both cases the fragment exists under
            // "logindialog" when the method returns.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                fm.beginTransaction().add(fragment, "logindialog")
                        .commitNowAllowingStateLoss();
            } else {
                fm.beginTransaction().add(fragment, "logindialog")
                        .commitAllowingStateLoss();
                fm.executePendingTransactions();
            }
        }
    }

    public void ThirdLogin(Context context, OauthResp oauthResp) {
        String openid = oauthResp.getOpenId();
        // Login type 0x102 is sent as "qq", and every other value is sent as "wechat".
        String logintype = (oauthResp.getLoginType() == 0x102) ? "qq" : "wechat";
        // The sign is the MD5 of the inner MD5 of openid plus login type, joined with a fixed
        // salt. For openid "abc" and type "qq", the inner hash is taken over "abcqq".
        String loginSign = MD5.getMD5String(MD5.getMD5String(openid + logintype) + "YOUR_LOGIN_SIGN_SALT");
        HttpUtils.getInstance().postTHIRD_LOGIN_URL()
                .addParams("openId", openid)
                .addParams("loginType", logintype)
                .addParams("loginSign", loginSign)
                .build().execute(new CallBackAdapter<ThirdLogin>(ThirdLogin.class) {
            @Override
            protected void onNext(ThirdLogin thirdLogin) {
                // The result is stored as the session and passed to QwSdk. Unlike the password
                // paths, it does not call startFloatViewService, and no error callback is
                // overridden here.
                BaseInfo.gSessionObj = thirdLogin;
                QwSdk.getInstance().loginResult(thirdLogin);
            }
        });
    }
}
