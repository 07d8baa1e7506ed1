/*
 * Tests the saved-account history that LoginInfoUtils keeps and the login dialog's dropdown over
 * it. The list is stored oldest first, and saving an account again moves it to the end. The
 * last-login preference QW_account picks the entry the dialog opens on; when it is cleared, the
 * dialog opens on the newest entry. tap opens the dropdown, checks the row's name, then taps
 * either its name or its delete icon.
 */
package com.qw.sdk;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.qw.QwSdk;
import com.qw.sdk.model.LoginInfo;
import com.qw.sdk.utils.LoginInfoUtils;
import com.qw.sdk.utils.RUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The saved accounts: the account view's dropdown and LoginInfoUtils' order. */
public class LoginHistoryTest extends SdkTestBase {

    /**
     * Joins entries as name:password with spaces between them; an entry saved without a password
     * shows as "a:".
     */
    private static String names(List<LoginInfo> list) {
        StringBuilder sb = new StringBuilder();
        for (LoginInfo info : list) {
            sb.append(info.getU()).append(':').append(info.getP()).append(' ');
        }
        return sb.toString().trim();
    }

    /** The account view, opened from the login dialog once the history holds a and b (b last). */
    private View accountView(String a, String b) {
        // Both accounts are saved with their server MD5 passwords, b second, so b is the newest.
        LoginInfoUtils.addLoginInfoToSDCard(activity, a, server.account(a).pwdMd5, true);
        LoginInfoUtils.addLoginInfoToSDCard(activity, b, server.account(b).pwdMd5, true);
        View dialog = shown("logindialog");
        // This link switches the login dialog to its account view, where the dropdown lives.
        click(dialog, "qw_tv_registeraccount");
        return dialog;
    }

    /** Opens the dropdown and taps a part of the row at position (newest first): 1 its name, 3 its delete icon. */
    private void tap(View dialog, int position, String uname, int part) {
        click(dialog, "qw_account_login_more");
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The header count is added so that position 0 is the first account row, not a header.
        ViewGroup row = (ViewGroup) list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
        // The name is checked before tapping, so a wrong order fails here rather than acting on
        // the wrong account.
        assertEquals(uname, ((TextView) row.getChildAt(1)).getText().toString());
        row.getChildAt(part).performClick();
        idle();
    }

    @Test
    public void pickAndDeleteASavedAccountThenLogIn() {
        String a = newUser(null), b = newUser(null);
        View dialog = accountView(a, b);
        // The account view opens on b, the newest entry.
        assertEquals(b, text(dialog, "qw_et_account_login_account"));

        // Newest first, position 1 is a; picking it fills in a's name and its MD5 password.
        tap(dialog, 1, a, 1);
        assertEquals(a, text(dialog, "qw_et_account_login_account"));
        assertEquals(server.account(a).pwdMd5, text(dialog, "qw_et_account_login_password"));
        // Picking a saves it again, moving it after b, so a is the second stored entry.
        assertEquals(a + ":" + server.account(a).pwdMd5, names(LoginInfoUtils.getLoginInfoFormSDCard()).split(" ")[1]);

        // Now a is newest, so position 1 is b, and part 3 is its delete icon.
        tap(dialog, 1, b, 3);
        assertEquals(a + ":" + server.account(a).pwdMd5, names(LoginInfoUtils.getLoginInfoFormSDCard()));

        // the saved password is the server's MD5: 32 characters, sent as type 2
        click(dialog, "qw_cb_accept_agreement");
        click(dialog, "qw_btn_login_account");
        await("login", () -> QwSdk.getInstance().getUser() != null);
        assertEquals(a, QwSdk.getInstance().getUser().getUsername());
    }

    @Test
    public void historyMovesTheLatestLoginLastAndOpensOnIt() {
        LoginInfoUtils.addLoginInfoToSDCard(activity, "a", "pa", true);
        LoginInfoUtils.addLoginInfoToSDCard(activity, "b", "pb", true);
        // Saving a again with false moves it to the end and drops its password, giving "b:pb a:".
        LoginInfoUtils.addLoginInfoToSDCard(activity, "a", "pa", false);
        List<LoginInfo> list = LoginInfoUtils.getLoginInfoFormSDCard();
        assertEquals("b:pb a:", names(list));
        // The last login is kept as QW_account, and with no password saved QW_password is empty.
        assertEquals("a", RUtils.getStringKeyForValue(activity, "QW_account"));
        assertEquals("", RUtils.getStringKeyForValue(activity, "QW_password"));
        assertEquals("a", LoginInfoUtils.getLastLoginInfo(activity, list).getU());

        // a game whose own last login is unknown (the history is shared) opens on the latest one
        LoginInfoUtils.addLoginInfoToSDCard(activity, "c", "pc", true);
        // Clearing QW_account leaves the dialog to open on c, the newest entry, with c's saved
        // password.
        RUtils.setSharePreferences(activity, "QW_account", null);
        View dialog = shown("logindialog");
        click(dialog, "qw_tv_registeraccount");
        assertEquals("c", text(dialog, "qw_et_account_login_account"));
        assertEquals("pc", text(dialog, "qw_et_account_login_password"));
    }
}
