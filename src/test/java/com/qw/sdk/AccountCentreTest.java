/*
 * Robolectric tests that drive the account-centre dialogs the way a player would, against the test
 * server in server. Each test logs in or registers, then taps views found by resource name. It
 * checks the dialog shown under a fragment tag, the text in views, the intents the game activity
 * was asked to start and the server's account records. Dialogs are found by tag, so each step
 * depends on the one before having opened or closed the right dialog.
 */
package com.qw.sdk;

import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qw.QwSdk;
import com.qw.sdk.activity.CommonWebActivity;
import com.qw.sdk.dialog.CommonDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account centre: user centre, password change, upgrade, logout, customer service, CommonDialog. */
public class AccountCentreTest extends AccountTestBase {

    @Test
    public void accountCenterShowsTheUserCentreOrLogin() {
        // The login dialog is already up with no user. Dismissing it and then calling
        // accountCenter shows that, without a user, the account centre opens the login dialog
        // again.
        shown("logindialog");
        ((DialogFragment) fragment("logindialog")).dismiss();
        idle();
        QwApi.getInstance().accountCenter(activity);
        shown("logindialog");
        String uname = newUser(null);
        // The club flag is on only around the login, and the finally turns it off even if the
        // login wait fails, so it cannot leak into later tests; the list below is read after it is
        // off.
        server.setClub(true);
        try {
            loginWithAccount(uname, "pass123");
            await("login", () -> QwSdk.getInstance().getUser() != null);
        } finally {
            server.setClub(false);
        }
        QwApi.getInstance().accountCenter(activity);
        View centre = shown("userCenterDialog");
        assertEquals("账号: " + uname, text(centre, "qw_user_center_account"));
        ListAdapter rows = ((ListView) view(centre, "qw_user_center_lv")).getAdapter();
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            items.add(rows.getItem(i));
        }
        // The raw adapter items are compared in order, so 圈子 is at index 4 and 礼包 at index 2, the
        // index GiftTest taps.
        assertEquals(Arrays.asList("账号", "客服", "礼包", "注销", "圈子"), items);
        row(centre, 4);
        // Tapping 圈子 asks the game activity to start a page whose url extra is the server's /club
        // path.
        assertEquals(server.baseUrl() + "/club", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void changedPasswordAsksToLogInAgainWithIt() {
        // The account is created with the password pass123, which the old-password field must
        // match.
        String uname = loggedIn(null);
        click(accountDialog(), "qw_change_psd");
        View change = shown("changePsdDialog");
        type(change, "qw_old_psd", "pass123");
        type(change, "qw_new_psd", "newpass1");
        type(change, "qw_again_new_psd", "newpass1");
        click(change, "qw_btn_login_account");
        View notice = shown("TwLogoutAfterUpdataAccountDialog");
        // The title is the notice root's first child and is checked by position, as it is not
        // looked up by resource name.
        assertEquals("重新登录", ((TextView) ((ViewGroup) notice).getChildAt(0)).getText().toString());
        assertEquals("密码修改成功!\n为了账号的安全,请使用新密码重新登录!", text(notice, "qw_tv_back_login_notify"));
        click(notice, "qw_tv_back_login");
        // activity.results collects, as strings, the callbacks the demo game received; result code
        // 8 with "logout success" is the logout report.
        await("logout", () -> activity.results.contains("onResult 8 logout success"));
        // Going back to login closes both account dialogs, and only the new password is then used
        // to log in.
        assertTrue(gone("accountDialog") && gone("userCenterDialog"));
        QwApi.getInstance().login(activity);
        loginWithAccount(uname, "newpass1");
        await("login with the new password", () -> QwSdk.getInstance().getUser() != null);
    }

    /** A quick-registered account has no phone: the hint leads to binding one, then the upgrade takes the code. */
    @Test
    public void quickRegisteredAccountUpgradesAfterBindingAPhone() throws Exception {
        View login = shown("logindialog");
        // The login dialog fills in a generated account name asynchronously, so registering before
        // it arrives would send an empty name.
        await("generated account", () -> text(login, "qw_account_login_account").length() > 0);
        click(login, "qw_cb_accept_agreement");
        click(login, "qw_account_login_reg");
        await("login", () -> QwSdk.getInstance().getUser() != null);
        String uname = QwSdk.getInstance().getUser().getUsername();
        // The uid is kept so the end of the test can show that the upgrade renames the same
        // account: the new name holds this uid and the old name is gone.
        String uid = server.account(uname).uid;
        View account = accountDialog();
        // The upgrade entry appears asynchronously, so it is awaited rather than asserted.
        await("upgrade entry", () -> view(account, "qw_tv_account_upgrade").getVisibility() == View.VISIBLE);
        click(account, "qw_tv_account_upgrade");
        click(shown("accountUpgradeHintDialog"), "qw_btn_upgrade_account");
        View bind = shown("bindingPhoneDialog");
        String phone = newPhone();
        type(bind, "qw_account_phone", phone);
        click(bind, "qw_btn_get_code");
        await("bind code", () -> server.lastSmsCode(phone) != null);
        type(bind, "qw_et_input_code", server.lastSmsCode(phone));
        click(bind, "qw_btn_bind_phone");
        await("bound", () -> gone("bindingPhoneDialog"));
        // Once a phone is bound, the same entry skips the hint and opens the upgrade dialog
        // directly.
        click(account, "qw_tv_account_upgrade");
        View up = shown("accountUpgradeDialog");
        click(up, "qw_btn_getverificationcode");
        // The upgrade code request is confirmed through its toast text.
        await("upgrade code", () -> "验证码已成功发送".equals(toast()));
        forgetClicks(); // as the player's typing takes longer than the 300 ms double-tap guard
        type(up, "qw_account_input_account", "up" + uname);
        type(up, "qw_et_ungraccount_password", "newpass1");
        // The upgrade takes the latest code the server sent to the bound phone, the same number
        // used for binding.
        type(up, "qw_verificationcode_input", server.lastSmsCode(phone));
        click(up, "qw_btn_upgrade_account");
        View notice = shown("logoutAfterUpdataAccountDialog");
        assertEquals("账号升级成功!\n为了账号的安全,请使用新账密重新登录!", text(notice, "qw_tv_back_login_notify"));
        assertEquals(uid, server.account("up" + uname).uid);
        assertNull(server.account(uname));
        assertTrue(gone("accountDialog"));
    }

    @Test
    public void logoutFromTheAccountDialogTellsTheGame() {
        // Logging out from the account dialog clears the SDK's user and reports code 8 to the
        // game; the dialogs close asynchronously, so their closing is awaited.
        loggedIn(null);
        click(accountDialog(), "qw_tv_unsubscribe");
        await("logout", () -> activity.results.contains("onResult 8 logout success"));
        assertNull(QwSdk.getInstance().getUser());
        await("dialogs close", () -> gone("accountDialog") && gone("userCenterDialog"));
    }

    @Test
    public void customerServiceEntriesOpenDialerQqAndWebPage() {
        loggedIn(null);
        QwApi.getInstance().accountCenter(activity);
        row(shown("userCenterDialog"), 1);
        View kf = shown("contactCustomerServicesDialog");
        ShadowActivity game = shadowOf(activity);
        Intent[] started = {null};
        // The dial tap is repeated inside await until an intent is started, since the tap may
        // start nothing at first. The one-element array carries the intent out of the lambda,
        // because a local variable captured in a lambda must be effectively final.
        await("kf answer", () -> {
            click(kf, "qw_tv_call_phone");
            return (started[0] = game.getNextStartedActivity()) != null;
        });
        Intent intent = started[0];
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        assertEquals("tel:400-800-1234", intent.getDataString());
        click(kf, "qw_tv_add_qq");
        // The QQ entry starts an mqqwpa chat URI carrying the number as uin.
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800012345", game.getNextStartedActivity().getDataString());
        click(kf, "qw_rl_contact_online");
        intent = game.getNextStartedActivity();
        // The online entry opens the SDK's own web activity on the server's kf page.
        assertEquals(CommonWebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/html/kf.html", intent.getStringExtra("url"));
    }

    @Test
    public void commonDialogShowsItsTextsAndButtons() {
        boolean[] confirmed = {false};
        // Setters chain on the builder; "Lift" is the left button as the names stand.
        CommonDialog.getInstance().setTitle("更新").setContent("发现新版本").setLiftText("以后").setRightText("下载")
                .setRightClickListener(v -> confirmed[0] = true).show(activity.getFragmentManager(), "common");
        View dialog = shown("common");
        assertEquals("更新|发现新版本|以后|下载", text(dialog, "qw_tv_dialog_title") + "|" + text(dialog, "qw_tv_dialog_content")
                + "|" + text(dialog, "qw_tv_dialog_lift") + "|" + text(dialog, "qw_tv_dialog_right"));
        click(dialog, "qw_tv_dialog_right");
        assertTrue(confirmed[0]);
        // The right button runs its listener but leaves the dialog open; only the left button
        // closes it.
        assertFalse(gone("common"));
        click(dialog, "qw_tv_dialog_lift");
        assertTrue(gone("common"));
        CommonDialog.getInstance().setShowOneBtn(true).setContent("网络异常").show(activity.getFragmentManager(), "one");
        View one = shown("one");
        // With only content set, one-button mode shows 提示 as the title and 取消 on the left button,
        // and hides the right button.
        assertEquals("提示|取消", text(one, "qw_tv_dialog_title") + "|" + text(one, "qw_tv_dialog_lift"));
        assertEquals(View.GONE, view(one, "qw_tv_dialog_right").getVisibility());
    }
}
