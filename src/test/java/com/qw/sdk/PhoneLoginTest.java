/*
 * Follows the two SMS-code flows in the login dialog against the test server: logging in by phone
 * and code, and resetting a forgotten password by account, phone and code, then logging in with
 * the new password. The codes are read from the server after it sends them, and local checks, such
 * as a missing code or mismatched passwords, are seen as toasts with no wait. The account is made
 * with a phone by newUser, so both flows find the same account through that number.
 */
package com.qw.sdk;

import android.view.View;

import com.qw.QwSdk;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The SMS-code flows: phone login and the forgotten password. */
public class PhoneLoginTest extends SdkTestBase {

    @Test
    public void phoneCodeLogsInTheAccountOfThatPhone() {
        String uname = newUser("17700000101");
        View dialog = shown("logindialog");
        click(dialog, "qw_tv_phonelogin");
        type(dialog, "qw_phonenum_input", "17700000101");
        // Any code typed before one is requested is refused on the spot with a toast, with no
        // request made.
        type(dialog, "qw_verificationcode_input", "000000");
        // The agreement box is ticked so the refusal can only come from the missing code request.
        click(dialog, "qw_cb_accept_agreement");
        click(dialog, "qw_btn_login_phonenum");
        assertEquals("请先获取验证码", toast());

        click(dialog, "qw_btn_getverificationcode");
        await("code sent", () -> "发送验证码成功".equals(toast()));
        type(dialog, "qw_verificationcode_input", server.lastSmsCode("17700000101"));
        click(dialog, "qw_btn_login_phonenum");
        await("login", () -> QwSdk.getInstance().getUser() != null);
        // The phone already belongs to an account, so the login gives that account and not a new
        // one.
        assertEquals(uname, QwSdk.getInstance().getUser().getUsername());
    }

    @Test
    public void forgottenPasswordIsResetByCodeAndLogsIn() {
        String uname = newUser("17700000102");
        click(shown("logindialog"), "qw_tv_forgetaccount");
        View forget = shown("forgetPsdDialog");
        type(forget, "qw_input_account", uname);
        type(forget, "qw_input_phone", "17700000102");
        click(forget, "qw_btn_get_code");
        await("code sent", () -> "验证码发送成功".equals(toast()));
        type(forget, "qw_et_input_code", server.lastSmsCode("17700000102"));
        // A correct code moves on to the set-password dialog.
        click(forget, "qw_btn_bind_phone");

        View set = shown("setPsdDialog");
        type(set, "qw_input_newpsd", "newpass1");
        type(set, "qw_input_newpsd_again", "newpass2");
        click(set, "qw_btn_set_psd");
        // The two entries must match; the mismatch is caught in the dialog and both dialogs stay
        // open.
        assertEquals("您两次输入的密码不一致!", toast());
        type(set, "qw_input_newpsd_again", "newpass1");
        click(set, "qw_btn_set_psd");
        // A successful reset closes both the set and the forgot dialogs.
        await("reset", () -> gone("setPsdDialog") && gone("forgetPsdDialog"));
        assertEquals("密码重置成功", toast());

        // Logging in with the new password shows the reset reached the server.
        loginWithAccount(uname, "newpass1");
        await("login", () -> QwSdk.getInstance().getUser() != null);
        assertEquals(uname, QwSdk.getInstance().getUser().getUsername());
    }
}
