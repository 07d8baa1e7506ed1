package com.qw.sdk;

import android.view.View;

import com.qw.QwSdk;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Quick registration from the login dialog: a generated account, registered and logged in. */
public class RegisterTest extends SdkTestBase {

    @Test
    public void quickRegistrationLogsInWithTheGeneratedAccount() {
        View dialog = shown("logindialog");
        await("generated account", () -> !text(dialog, "qw_account_login_password").isEmpty());
        String uname = text(dialog, "qw_account_login_account");
        String pwd = text(dialog, "qw_account_login_password");
        click(dialog, "qw_account_login_reg");
        assertEquals("请先阅读并同意用户及隐私协议", toast());
        assertNull(server.account(uname));

        click(dialog, "qw_cb_accept_agreement");
        click(dialog, "qw_account_login_reg");
        View shown = shown("giftBagDialog");
        assertEquals(uname, text(shown, "qw_account_hint"));
        assertEquals(pwd, text(shown, "qw_psd_hint"));
        await("login", () -> QwSdk.getInstance().getUser() != null);
        assertEquals("onLoginResult " + server.account(uname).uid + " " + uname, activity.results.get(1));
        assertEquals(1, server.account(uname).logins);
    }
}
