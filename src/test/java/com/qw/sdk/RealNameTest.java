/*
 * Covers phone binding and the real-name flow: the notice dialog opened from a server answer, the
 * check dialog behind it, and how the notice's buttons decide whether the check may be closed.
 * Notices are opened here through AuthenticationNoticeDialog.openFCM with a hand-made server
 * answer, or come from login when the server's require and force flags are on. The shared listener
 * and the heard list collect the callbacks, while the server's account record shows what was
 * stored. The visible buttons are read in layout order, and a notice with a logout button and no
 * way to put it off makes the check dialog non-cancelable, so a second close logs the player out.
 */
package com.qw.sdk;

import android.app.DialogFragment;
import android.app.Fragment;
import android.view.View;

import com.qw.QwSdk;
import com.qw.sdk.dialog.AuthenticationDialog;
import com.qw.sdk.dialog.AuthenticationNoticeDialog;
import com.qw.sdk.dialog.BindingPhoneDialog;
import com.qw.sdk.dialog.callback.AuthenticationListener;
import com.qw.sdk.model.FcmData;
import com.qw.server.Accounts;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Phone binding, the real-name check and its notice. */
public class RealNameTest extends AccountTestBase {
    /**
     * Filled by both the bind listener and the real-name listener; a fresh test object gives each
     * test an empty list.
     */
    private final List<String> heard = new ArrayList<>();
    private final AuthenticationListener listener = new AuthenticationListener() {
        @Override
        public void onSuccess(FcmData.FcmDataInfo info) {
            heard.add("success");
        }

        @Override
        public void onFail() {
            heard.add("fail");
        }
    };

    @Test
    public void bindPhoneTakesTheSmsCodeAndRejectsAWrongOne() {
        String uname = loggedIn(null);
        String phone = newPhone();
        QwApi.getInstance().bindPhone(activity, new BindingPhoneDialog.BindPhoneListener() {
            @Override
            public void onSuccess() {
                heard.add("success");
            }

            @Override
            public void onFail() {
                heard.add("fail");
            }
        });
        View dialog = shown("bindingPhoneDialog");
        type(dialog, "qw_account_phone", phone);
        click(dialog, "qw_btn_get_code");
        // The game hears of the code before the wrong one goes out, so the server's answer is the last toast.
        await("code sent", () -> "验证码已发送".equals(toast()));
        String code = server.lastSmsCode(phone);
        // Only the first digit is changed, to 1 if it was 0 and to 0 otherwise, so 123456 becomes
        // 023456 and the code is always wrong.
        type(dialog, "qw_et_input_code", (code.charAt(0) == '0' ? "1" : "0") + code.substring(1));
        click(dialog, "qw_btn_bind_phone");
        await("server's message", () -> "验证码错误".equals(toast()));
        assertTrue(heard.isEmpty());
        // A wrong code calls neither callback and stores no phone on the account.
        assertNull(server.account(uname).phone);
        type(dialog, "qw_et_input_code", code);
        click(dialog, "qw_btn_bind_phone");
        await("bound", () -> heard.contains("success"));
        assertEquals(phone, server.account(uname).phone);
    }

    @Test
    public void realNameThroughTheNotice() {
        String uname = loggedIn(null);
        QwApi.getInstance().authentication(activity, listener);
        // The check is reached through the notice's real-name button.
        click(shown("AuthenticationNoticeDialog"), "btn_autonym");
        View dialog = shown("authenticationDialog");
        click(dialog, "qw_btn_submit");
        // An empty name is refused in the dialog before any request.
        assertEquals("请输入真实姓名", toast());
        type(dialog, "qw_et_authentication", "张三");
        type(dialog, "qw_et_input_id", "110101199001011234");
        click(dialog, "qw_btn_submit");
        await("real name", () -> heard.contains("success"));
        Accounts.Account account = server.account(uname);
        // The server stores the name and sets fcm and adult to 1 for this ID number.
        assertEquals("张三 1 1", account.trueName + " " + account.fcm + " " + account.adult);
        await("dialog closes", () -> gone("authenticationDialog"));
    }

    @Test
    public void realNameFromTheAccountDialogHidesItsEntry() {
        loggedIn(null);
        View account = accountDialog();
        assertEquals(View.VISIBLE, view(account, "qw_tv_registration").getVisibility());
        click(account, "qw_tv_registration");
        View dialog = shown("authenticationDialog");
        // A forced notice over the open check makes that one forced instead of adding another.
        click(notice("[\"btn_submit_logout\",\"btn_autonym\"]"), "btn_autonym");
        int checks = 0;
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            checks += f instanceof AuthenticationDialog && f.isAdded() ? 1 : 0;
        }
        assertEquals(1, checks);
        // Once the forced notice is answered, check() on the open dialog returns true.
        assertTrue(((AuthenticationDialog) fragment("authenticationDialog")).check());
        type(dialog, "qw_et_authentication", "李四");
        type(dialog, "qw_et_input_id", "11010119900101123X");
        click(dialog, "qw_btn_submit");
        // Success hides the real-name entry on the account dialog that is still open.
        await("entry hidden", () -> view(account, "qw_tv_registration").getVisibility() == View.GONE);
    }

    @Test
    public void loginAsksForRealNameWithTheServersButtons() {
        server.setRequireRealName(true);
        try {
            loggedIn(null);
        } finally {
            // Reset in finally so a failing login does not leave the flag on for the rest of the
            // test.
            server.setRequireRealName(false);
        }
        View notice = shown("authenticationNoticeDialog");
        assertEquals("根据国家防沉迷规定，请先完成实名认证后再进入游戏", text(notice, "qw_txt_authentication_content"));
        // The message and buttons come from the server's answer, shown in layout order.
        assertEquals(Arrays.asList("btn_wait_autonym", "btn_autonym"), buttons(notice));
        click(notice, "btn_wait_autonym");
        assertTrue(gone("authenticationNoticeDialog"));
    }

    @Test
    public void forcedNoticeGivesARealNameCheckThatLogsOutOnTheSecondClose() {
        server.setForceRealName(true);
        try {
            loggedIn(null);
        } finally {
            server.setForceRealName(false);
        }
        View notice = shown("authenticationNoticeDialog");
        assertEquals(Arrays.asList("btn_submit_logout", "btn_autonym"), buttons(notice));
        click(notice, "btn_autonym");
        View dialog = shown("authenticationDialog");
        // A notice with a logout button and no way to put it off opens a check that cannot be
        // cancelled.
        assertFalse(((DialogFragment) fragment("authenticationDialog")).isCancelable());
        click(dialog, "qw_iv_close_dia");
        // The first close only warns, and the player stays logged in.
        assertEquals("游戏强制实名认证，再关闭将会注销游戏", toast());
        assertNotNull(QwSdk.getInstance().getUser());
        click(dialog, "qw_iv_close_dia");
        // The second close logs out, so the game hears result 8.
        assertEquals("onResult 8 logout success", activity.results.get(activity.results.size() - 1));
        assertNull(QwSdk.getInstance().getUser());
        assertTrue(gone("authenticationDialog"));
    }

    @Test
    public void noticeIsForcedOnlyWithoutAWayToPutItOff() {
        loggedIn(null);
        View notice = notice("[\"btn_submit_close_dialog\",\"btn_autonym\",\"btn_other\"]");
        // Unknown button names are dropped, and the shown buttons follow layout order, not the
        // order given.
        assertEquals(Arrays.asList("btn_submit_close_dialog", "btn_autonym"), buttons(notice));
        click(notice, "btn_autonym");
        View dialog = shown("authenticationDialog");
        // With a close-dialog button the check stays cancelable, and closing it keeps the player
        // logged in.
        assertTrue(((DialogFragment) fragment("authenticationDialog")).isCancelable());
        click(dialog, "qw_iv_close_dia");
        assertTrue(gone("authenticationDialog"));
        assertNotNull(QwSdk.getInstance().getUser());
        // Without pop flag or message, or with another ret, nothing shows.
        for (String data : new String[] {"{\"ret\":1,\"info\":{\"is_sm_pop\":0,\"sm_message\":\"m\",\"sm_buttons\":[\"btn_autonym\"]}}",
                "{\"ret\":1,\"info\":{\"is_sm_pop\":1,\"sm_message\":\"\",\"sm_buttons\":[\"btn_autonym\"]}}",
                "{\"ret\":0,\"info\":{\"is_sm_pop\":1,\"sm_message\":\"m\",\"sm_buttons\":[\"btn_autonym\"]}}"}) {
            AuthenticationNoticeDialog.openFCM(activity, data);
            // Runs anything posted before checking, so a notice shown late would still be caught.
            idle();
            assertTrue(data, gone("authenticationNoticeDialog"));
        }
        // A logout button alone logs out and closes the notice.
        click(notice("[\"btn_submit_logout\"]"), "btn_submit_logout");
        assertEquals("onResult 8 logout success", activity.results.get(activity.results.size() - 1));
        assertTrue(gone("authenticationNoticeDialog"));
    }

    /**
     * Builds a server answer that asks for the notice, with the given JSON array of button names.
     */
    private View notice(String buttons) {
        AuthenticationNoticeDialog.openFCM(activity,
                "{\"ret\":1,\"info\":{\"is_sm_pop\":1,\"sm_message\":\"请实名\",\"sm_buttons\":" + buttons + "}}");
        return shown("authenticationNoticeDialog");
    }

    /** The notice's buttons that show, in layout order. */
    private List<String> buttons(View notice) {
        List<String> shown = new ArrayList<>();
        // The order of this array decides the order of the result.
        for (String b : new String[] {"btn_wait_autonym", "btn_submit_logout", "btn_submit_close_dialog", "btn_autonym"}) {
            if (view(notice, b).getVisibility() == View.VISIBLE) {
                shown.add(b);
            }
        }
        return shown;
    }
}
