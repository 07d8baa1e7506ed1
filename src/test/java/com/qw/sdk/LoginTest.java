/*
 * Drives the SDK's login paths against the test server kept by the base class, and checks what the
 * game hears through activity.results in the order it arrives. The first test reads result 0 as
 * the init callback without calling init, so the base class has already initialised the SDK; a
 * login result therefore lands at index 1. Account login goes through the login dialog's fields
 * and button, third-party login calls LoginControl with an OauthResp, and logout goes through
 * QwApi. Server answers come back asynchronously, so every remote outcome is waited for with await
 * rather than read at once.
 */
package com.qw.sdk;

import android.view.View;

import com.qw.OauthResp;
import com.qw.QwSdk;
import com.qw.sdk.floatView.FloatView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Init, account login and logout, through QwApi and the login dialog; third-party login. */
public class LoginTest extends SdkTestBase {

    @Test
    public void initTellsTheGameAndOpensLogin() {
        assertEquals("onResult 1 init success", activity.results.get(0));
        shown("logindialog");
    }

    @Test
    public void accountLoginGivesTheUser() {
        String uname = newUser(null);
        loginWithAccount(uname, "");
        // The empty password is refused by the dialog before any request is made, so the toast is
        // already there and no wait is needed.
        assertEquals("账号或密码不能为空", toast());
        View dialog = shown("logindialog");
        type(dialog, "qw_et_account_login_password", "pass123");
        click(dialog, "qw_btn_login_account");
        await("login", () -> QwSdk.getInstance().getUser() != null);
        assertEquals(uname, QwSdk.getInstance().getUser().getUsername());
        // The uid is taken from the server's record of the account, so the game must be given the
        // same uid the server holds.
        assertEquals("onLoginResult " + server.account(uname).uid + " " + uname, activity.results.get(1));
        await("login dialog closes", () -> gone("logindialog"));
        assertTrue(FloatView.getInstance() != null);
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        String uname = newUser(null);
        loginWithAccount(uname, "wrong");
        // The wrong password is only found out by the server, so the toast appears after a round
        // trip.
        await("error toast", () -> toast() != null);
        assertNull(QwSdk.getInstance().getUser());
        assertEquals("密码错误", toast());
    }

    @Test
    public void logoutTellsTheGame() {
        loggedIn(null);
        QwApi.getInstance().logout(activity);
        await("logout", () -> activity.results.contains("onResult 8 logout success"));
        // Logout clears the uid that QwApi hands out, as well as telling the game result 8.
        assertNull(QwApi.getInstance().getUid());
    }

    @Test
    public void thirdLoginGivesTheUserAndClosesTheLoginDialog() {
        shown("logindialog");
        // The login dialog must be open first, because the test checks that third-party login
        // closes it.
        LoginControl.getInstance().ThirdLogin(activity, new OauthResp("qq-open-id-login", 0x102));
        await("third login", () -> QwSdk.getInstance().getUser() != null);
        String uname = QwSdk.getInstance().getUser().getUsername();
        // The name is only known once the login answers, so only its prefix is checked; the name
        // is passed as the message so a failure shows it.
        assertTrue(uname, uname.startsWith("qq"));
        assertEquals("onLoginResult " + server.account(uname).uid + " " + uname, activity.results.get(1));
        await("login dialog closes", () -> gone("logindialog"));
    }
}
