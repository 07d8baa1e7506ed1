/*
 * Tests a second start of the demo game after a saved login. startAgain reports a logout and
 * builds a fresh DemoActivity, and with a saved account an auto-login pop appears instead of the
 * login dialog. After a 3 s delay the pop logs in the saved account, unless its switch button is
 * tapped first, which shows the login dialog filled with that account. autoLogin moves the clock
 * past that delay and waits for the user.
 */
package com.qw.sdk;

import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qw.QwSdk;
import com.qw.example.DemoActivity;
import com.qw.sdk.floatView.FloatView;
import com.qw.sdk.utils.LoginInfoUtils;
import com.qw.sdk.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A second start of the game after a login: the saved account logs in unless the player switches. */
public class AutoLoginTest extends SdkTestBase {

    /** The game starts again (a new process would have no user) and shows the auto-login pop. */
    private ViewGroup startAgain() {
        // Reporting logout with code 8 clears the SDK's user, as a new process would have none;
        // the fresh activity's setup then runs the start path.
        closeDialogs();
        QwSdk.getInstance().onResult(8, "logout success");
        controller = Robolectric.buildActivity(DemoActivity.class).setup();
        activity = controller.get();
        idle();
        // The pop is a PopupWindow, not a dialog fragment, so it is found as the application's
        // latest popup window.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        assertTrue(gone("logindialog"));
        return (ViewGroup) pop.getContentView();
    }

    private String autoLogin() {
        // Moving the clock 3 s lets the pop's delay run out, and the login it then sends is
        // awaited.
        later(3000);
        await("auto login", () -> QwSdk.getInstance().getUser() != null);
        return QwSdk.getInstance().getUser().getUsername();
    }

    @Test
    public void leftAloneTheSavedAccountLogsIn() {
        String uname = loggedIn(null);
        ViewGroup pop = startAgain();
        // The pop's first child says which account is logging in; the comma is full-width.
        assertEquals(uname + "，正在登录...", ((TextView) pop.getChildAt(0)).getText().toString());
        assertEquals(uname, autoLogin());
        // The login callback is the second result the game received, carrying the server's uid and
        // the name.
        assertEquals("onLoginResult " + server.account(uname).uid + " " + uname, activity.results.get(1));
        assertFalse(pop.isShown());
    }

    @Test
    public void switchAccountShowsTheLoginDialog() {
        String uname = loggedIn(null);
        // Child 1 of the pop is the switch button.
        startAgain().getChildAt(1).performClick();
        assertEquals(uname, text(shown("logindialog"), "qw_et_account_login_account"));
        // Moving the clock past the delay after switching leaves no user, so the switch called the
        // auto-login off.
        later(3000);
        assertNull(QwSdk.getInstance().getUser());
    }

    @Test
    public void aSavedMd5PasswordIsSentAsSuchAndLogsIn() {
        String uname = newUser(null);
        // The history holds the server's MD5 of the password, not the plain text.
        LoginInfoUtils.addLoginInfoToSDCard(activity, uname, server.account(uname).pwdMd5, true);
        // Setting the auto-login preference by hand makes startAgain find the pop for an account
        // that never logged in through the UI.
        SPUtils.put(activity, "isautologin", true);
        startAgain();
        assertEquals(uname, autoLogin());
    }

    @Test
    public void autoLoginWithoutTheRegistrationNoticeStillLogsIn() {
        String uname = newUser(null);
        // A direct call with the false flag still reports the login, leaves neither the login nor
        // the gift dialog open, and shows the float button.
        ControlCenter.getInstance().autoLogin(activity, uname, "pass123", false, "1", null);
        await("login", () -> QwSdk.getInstance().getUser() != null);
        assertEquals("onLoginResult " + server.account(uname).uid + " " + uname, activity.results.get(1));
        assertTrue(gone("logindialog") && gone("giftBagDialog"));
        assertTrue(FloatView.getInstance().isShowing());
    }
}
