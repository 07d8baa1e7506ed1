/*
 * Runs the login paths again with the QW_ISTENCENT meta-data turned on: account login, quick
 * registration, and login by SMS code through the phone dialog, plus that dialog's way back to the
 * login dialog. The flag is written into the application's package info, and then a second demo
 * activity is built so that it starts with the flag set. The flag is cleared after each test so
 * that other test classes see it off. Each login test ends in loggedInAs, which waits for the user
 * and for both login dialogs to close before reading the name.
 */
package com.qw.sdk;

import android.app.Application;
import android.view.View;

import com.qw.QwSdk;
import com.qw.example.DemoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A game built with QW_ISTENCENT: LoginDialog_tencent, its account and registration views and the phone dialog. */
public class TencentLoginTest extends SdkTestBase {

    private static void tencent(boolean on) {
        Application app = RuntimeEnvironment.getApplication();
        // Writes the flag into the package's meta-data bundle through the shadow of Robolectric's
        // package manager.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putBoolean("QW_ISTENCENT", on);
    }

    @Before
    public void startTencentGame() {
        // The base class has already built a demo activity without the flag and shown its login
        // dialog; those dialogs are closed before the new activity is built.
        closeDialogs();
        tencent(true);
        // The field now points at the new activity, so the helpers and closeDialogs after the test
        // all use it.
        controller = Robolectric.buildActivity(DemoActivity.class).setup();
        activity = controller.get();
        idle();
    }

    @After
    public void notTencent() {
        tencent(false);
    }

    private String loggedInAs() {
        await("login", () -> QwSdk.getInstance().getUser() != null);
        // The phone dialog is shown under tag "2"; it and logindialog must both be gone before the
        // name is read.
        await("login dialogs close", () -> gone("logindialog") && gone("2"));
        return QwSdk.getInstance().getUser().getUsername();
    }

    @Test
    public void accountLogin() {
        String uname = newUser(null);
        View dialog = shown("logindialog");
        click(dialog, "qw_img_onekeyenter");
        // Unlike loginWithAccount in the base class, these fields are qw_account_login_account and
        // qw_account_login_password, and no agreement box is clicked.
        type(dialog, "qw_account_login_account", uname);
        type(dialog, "qw_account_login_password", "pass123");
        click(dialog, "qw_btn_login_account");
        assertEquals(uname, loggedInAs());
    }

    @Test
    public void quickRegistration() {
        View dialog = shown("logindialog");
        await("generated account", () -> !text(dialog, "qw_account_login_password").isEmpty());
        String uname = text(dialog, "qw_account_login_account");
        click(dialog, "qw_cb_accept_agreement");
        click(dialog, "qw_account_login_reg");
        assertEquals(uname, text(shown("giftBagDialog"), "qw_account_hint"));
        assertEquals(uname, loggedInAs());
    }

    @Test
    public void phoneDialogLogsInByCode() {
        String uname = newUser("17700000201");
        click(shown("logindialog"), "qw_img_verificationcode");
        View phone = shown("2");
        // Opening the phone dialog takes the login dialog away rather than stacking on top of it.
        assertTrue(gone("logindialog"));
        type(phone, "qw_phonenum_input", "17700000201");
        click(phone, "qw_btn_getverificationcode");
        // The code is read from the server's last-SMS record only after the success toast
        // (verification code sent) has appeared.
        await("code sent", () -> "发送验证码成功".equals(toast()));
        type(phone, "qw_verificationcode_input", server.lastSmsCode("17700000201"));
        click(phone, "qw_btn_login_phonenum");
        assertEquals(uname, loggedInAs());
    }

    @Test
    public void phoneDialogBackBringsTheLoginDialogBack() {
        click(shown("logindialog"), "qw_img_verificationcode");
        View phone = shown("2");
        assertTrue(gone("logindialog"));
        click(phone, "qw_tv_backtologintype");
        // The phone dialog is gone right after the click and its idle, while the login dialog's
        // return is awaited.
        assertTrue(gone("2"));
        shown("logindialog");
    }
}
