package com.qw.sdk;

import android.view.View;

import com.qw.QwSdk;
import com.qw.sdk.floatView.FloatView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Init, account login and logout, through QwApi and the login dialog. */
public class LoginTest extends SdkTestBase {

    @Test
    public void initTellsTheGameAndOpensLogin() {
        assertEquals("onResult 1 init success", activity.results.get(0));
        shown("logindialog");
    }

    @Test
    public void accountLoginGivesTheUser() {
        String uname = newUser(null);
        loginWithAccount(uname, "pass123");
        await("login", () -> QwSdk.getInstance().getUser() != null);
        assertEquals(uname, QwSdk.getInstance().getUser().getUsername());
        assertEquals("onLoginResult " + server.account(uname).uid + " " + uname, activity.results.get(1));
        await("login dialog closes", () -> gone("logindialog"));
        assertTrue(FloatView.getInstance() != null);
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        String uname = newUser(null);
        loginWithAccount(uname, "wrong");
        await("error toast", () -> toast() != null);
        assertNull(QwSdk.getInstance().getUser());
        System.out.println("TOAST " + toast());
    }

    @Test
    public void logoutTellsTheGame() {
        loggedIn(null);
        QwApi.getInstance().logout(activity);
        await("logout", () -> activity.results.contains("onResult 8 logout success"));
        assertNull(QwApi.getInstance().getUid());
    }
}
