/*
 * Process-wide singleton holding what init captures: the application, the game's callback and the
 * meta-data wrapped in SDKParams. It also holds the current user, and every result the game sees
 * passes through it. Login answers go through loginResult, which stores the user before anyone is
 * told. Other outcomes go through onResult, where code 8 also clears login state first. The
 * main-thread Handler is shared: OrderWorker and LogReportUtils post delayed work on it.
 */
package com.qw;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.qw.demo.eventbus.LoginEvent;
import com.qw.sdk.floatView.FloatView;
import com.qw.sdk.model.LoginReturn;
import com.qw.sdk.model.SDKUser;
import com.qw.sdk.net.status.BaseInfo;

import de.greenrobot.event.EventBus;

/**
 * SDK core: the application, the game's callback, the logged-in user and the settings.
 */
public class QwSdk {
    private static QwSdk instance;

    /**
     * Bound to the main looper at construction, so runnables posted through it run on the main
     * thread whichever thread calls getInstance first.
     */
    private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    private Application application;
    private SDKCallBack callBack;
    private SDKParams sdkParams;
    private SDKUser user;

    public static QwSdk getInstance() {
        if (instance == null) {
            instance = new QwSdk();
        }
        return instance;
    }

    private QwSdk() {
    }

    /** Keeps the application and the callback and reads the host app's meta-data. */
    public void init(Activity activity, SDKCallBack callBack) {
        this.application = activity.getApplication();
        this.callBack = callBack;
        try {
            sdkParams = new SDKParams(activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                    PackageManager.GET_META_DATA).metaData);
        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to an empty Bundle through SDKParams(null), so lookups return 0 instead
            // of failing.
            sdkParams = new SDKParams(null);
        }
    }

    public Application getApplication() {
        return application;
    }

    public SDKParams getSDKParams() {
        return sdkParams;
    }

    public Handler getMainThreadHandler() {
        return mainThreadHandler;
    }

    /** The logged-in user, or null. */
    public SDKUser getUser() {
        return user;
    }

    /** A login answer: keeps the user, closes the login dialogs and tells the game. */
    public void loginResult(LoginReturn result) {
        // The user is stored before the event and callback, so handlers that call getUser, such as
        // ConnectSDK.sdkPay, already see the new login.
        user = new SDKUser(result.getInfo().getUid(), result.getInfo().getUname(), result.getSessionId(),
                result.getInfo().getToken());
        EventBus.getDefault().post(new LoginEvent(1));
        // Before init the callback is null: the user is still kept and the dialogs still closed,
        // but the game hears nothing.
        if (callBack != null) {
            callBack.onLoginResult(user);
        }
    }

    /** Tells the game a result; 8 (logged out) also forgets the user and session and closes the float button. */
    public void onResult(int code, String msg) {
        if (code == 8) {
            user = null;
            // The shared session is cleared together with the user, before the game hears code 8.
            BaseInfo.gSessionObj = null;
            FloatView.getInstance().onDestroyFloatView();
        }
        if (callBack != null) {
            callBack.onResult(code, msg);
        }
    }

    // The launcher callbacks are accepted for the game's convenience; nothing in the SDK needs them.
    public void onLauncherCreate(Activity activity) {
    }

    public void onLauncherNewIntent(Intent intent) {
    }

    public void onLauncherResume(Activity activity) {
    }
}
