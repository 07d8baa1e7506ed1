/*
 * Runs each test under Robolectric against one server shared by every test class in the JVM.
 * Before each test it ends the previous SDK session, points the demo at the server and builds the
 * demo activity; after each test it dismisses every dialog fragment. Nothing moves on the main
 * looper unless a helper idles it, so await alternates idling and checking until a condition
 * holds. The other helpers find dialogs by fragment tag and views by resource name. loggedIn
 * chains newUser, loginWithAccount and await to give a test a fresh logged-in account.
 */
package com.qw.sdk;

import android.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qw.QwSdk;
import com.qw.example.DemoActivity;
import com.qw.example.DemoRun;
import com.qw.sdk.net.status.BaseInfo;
import com.qw.server.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.fail;

/**
 * Hosts the SDK as a game does: the example's demo activity against the stand-in server. The demo
 * inits the SDK and opens the login dialog; helpers wait for server answers and find views by name.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected static final String APP_KEY = "qw_demo_key";
    /**
     * Static, so the server started by the first test serves every later one, with accounts, roles
     * and events piling up across tests.
     */
    protected static PlatformServer server;
    /**
     * Static like the server, so the names newUser makes stay unique across tests: tester1,
     * tester2 and so on.
     */
    private static int users;
    protected ActivityController<DemoActivity> controller;
    protected DemoActivity activity;

    @Before
    public void startGame() {
        // Started only once, by the first test to run.
        if (server == null) {
            server = PlatformServer.start(0, APP_KEY);
        }
        // The SDK's singletons outlive a test: log the last test's user out and forget its cookies.
        if (QwSdk.getInstance().getUser() != null) {
            // Code 8 with this message is the logout result the web tests wait for, so the next
            // test starts with no user.
            QwSdk.getInstance().onResult(8, "logout success");
        }
        // A static flag, reset here so that a change made in one test does not reach the next.
        BaseInfo.isShowFloatView = true;
        // The cast holds only while the default handler is a CookieManager.
        if (CookieHandler.getDefault() != null) {
            ((CookieManager) CookieHandler.getDefault()).getCookieStore().removeAll();
        }
        // Set before the activity is built, so the demo started on the next line talks to this
        // server.
        DemoRun.pointAt(server.baseUrl());
        controller = Robolectric.buildActivity(DemoActivity.class).setup();
        activity = controller.get();
        // Runs the work that setup left queued on the main looper.
        idle();
    }

    @After
    public void closeDialogs() {
        // Only dialog fragments are dismissed; dismissAllowingStateLoss does not throw if the
        // activity's state has already been saved.
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (fragment instanceof android.app.DialogFragment) {
                ((android.app.DialogFragment) fragment).dismissAllowingStateLoss();
            }
        }
        idle();
    }

    /** A new account on the server: "pass123" and, when phone is given, that phone bound. */
    protected static String newUser(String phone) {
        String uname = "tester" + (++users);
        server.addUser(uname, "pass123", phone);
        return uname;
    }

    protected static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper's delayed work as if the time had passed. */
    protected static void later(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** Waits for the server's answers until the condition holds. */
    protected static void await(String what, Callable<Boolean> condition) {
        try {
            // Up to 1000 rounds of idle, check and a 10 ms sleep, so a condition gets about 10 s
            // plus the idle time before the test fails.
            for (int i = 0; i < 1000; i++) {
                idle();
                // A null answer counts as false.
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        fail("timed out: " + what);
    }

    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T fragment(String tag) {
        // The cast is unchecked, so a wrong T fails only where the caller uses the result.
        return (T) activity.getFragmentManager().findFragmentByTag(tag);
    }

    /** The view of the dialog shown under tag, once it is up. */
    protected View shown(final String tag) {
        // The check also needs the view and isAdded, so a fragment that exists without a view, or
        // has been removed, does not count as shown.
        await(tag + " shown", () -> fragment(tag) != null && fragment(tag).getView() != null && fragment(tag).isAdded());
        return fragment(tag).getView();
    }

    protected boolean gone(String tag) {
        Fragment f = fragment(tag);
        // A fragment never added and one since removed both count as gone.
        return f == null || !f.isAdded();
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(View root, String id) {
        // The id is looked up by name in the activity's package; a name not defined there gives id
        // 0.
        return (T) root.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    protected String text(View root, String id) {
        return ((TextView) view(root, id)).getText().toString();
    }

    protected void type(View root, String id, String value) {
        ((EditText) view(root, id)).setText(value);
    }

    protected void click(View root, String id) {
        // Idles after the click, so work the click posted has run by the time click returns.
        view(root, id).performClick();
        idle();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Logs in through the login dialog's account view, as a player does. */
    protected void loginWithAccount(String uname, String pwd) {
        View dialog = shown("logindialog");
        // The toggle is clicked only while it reads 账号登录 ("account login"), which this helper
        // takes to mean that the account view is not yet showing.
        if ("账号登录".equals(text(dialog, "qw_tv_registeraccount"))) {
            click(dialog, "qw_tv_registeraccount");
        }
        type(dialog, "qw_et_account_login_account", uname);
        type(dialog, "qw_et_account_login_password", pwd);
        // Clicking toggles the box, so this helper expects it to be unticked when it starts.
        click(dialog, "qw_cb_accept_agreement");
        click(dialog, "qw_btn_login_account");
    }

    /** A logged-in player: a new account, logged in through the login dialog. */
    protected String loggedIn(String phone) {
        String uname = newUser(phone);
        // newUser gives every account pass123.
        loginWithAccount(uname, "pass123");
        await("login", () -> QwSdk.getInstance().getUser() != null);
        return uname;
    }
}
