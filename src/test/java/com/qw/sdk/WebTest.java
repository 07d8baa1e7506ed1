/*
 * Calls the SDK's web bridges directly, as a page's script would. It checks what follows in
 * dialogs, on the server and in the demo's recorded results. webJs builds a WebJs whose
 * verification listener and info callback both append to got in call order and keep the last game
 * info in info, so a test reads the answers by position. The agreement link is followed into
 * CommonWebActivity to check the loaded URL and that back finishes the activity.
 */
package com.qw.sdk;

import android.content.Intent;
import android.os.Build;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.qw.sdk.activity.CommonWebActivity;
import com.qw.sdk.floatView.FloatViewWebview;
import com.qw.sdk.model.FcmData;
import com.qw.sdk.net.status.BaseInfo;
import com.qw.sdk.utils.CommonUtils;
import com.qw.sdk.webview.js.GameInfoBean;
import com.qw.sdk.webview.js.WebJs;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SDK's web page activity and the JS bridges a game page calls. */
public class WebTest extends SdkTestBase {
    /**
     * The demo's record of the logout result; switchUser and each change of game add one, which is
     * how the tests count them.
     */
    private static final String LOGOUT = "onResult 8 logout success";
    /**
     * A new test instance starts with this list empty, so index 0 is the first answer of that
     * test.
     */
    private final List<String> got = new ArrayList<String>();
    private GameInfoBean info;

    private WebJs webJs() {
        return new WebJs(activity, new WebJs.ForceVerifyLintener() {
            @Override
            public void onForceVerifySuccess(String type, String callback, FcmData.FcmDataInfo fcmData) {
                got.add(type + " ok " + callback);
            }

            @Override
            public void onForceVerifyFail(String type, String callback) {
                got.add(type + " fail " + callback);
            }
        }, (callback, bean) -> {
            got.add(callback);
            info = bean;
        });
    }

    @Test
    public void agreementLinkOpensThePage() {
        click(shown("logindialog"), "qw_tv_accept_agreement");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Robolectric records the started intent but does not start it, so the intent is built
        // into an activity by hand.
        CommonWebActivity web = Robolectric.buildActivity(CommonWebActivity.class, intent).setup().get();
        // The page is taken to be the first child of the content view.
        WebView page = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(server.baseUrl() + "/html/xieyi.html", shadowOf(page).getLastLoadedUrl());
        web.onBackPressed();
        assertTrue(web.isFinishing());
    }

    @Test
    public void pageAsksToPayReportSwitchAndChangeGame() {
        String uname = loggedIn(null);
        WebJs js = webJs();
        // A fresh order ID per run keeps the server.order lookups apart from orders left by other
        // tests.
        String oi = "js" + System.nanoTime();
        js.pay("{\"orderID\":\"" + oi + "\",\"price\":6,\"productId\":\"gem60\",\"productName\":\"60元宝\",\"buyNum\":1}");
        shown("payDialog");
        // The server ties the order to the logged-in player and keeps its product ID.
        assertEquals(uname, server.order(oi).uname);
        assertEquals("gem60", server.order(oi).productId);

        js.reportUserInfo("{\"dataType\":3,\"roleID\":\"r9\",\"roleName\":\"法师\",\"roleLevel\":\"7\","
                + "\"serverID\":\"2\",\"serverName\":\"二服\"}");
        await("role", () -> server.roles().stream().anyMatch(r -> uname.equals(r.get("uname"))
                && "法师".equals(r.get("role_name")) && "7".equals(r.get("role_level"))));

        js.switchUser();
        await("switch user", () -> activity.results.contains(LOGOUT));
        js.chgGame("");
        // Idles so that anything the empty call posted has run before gAppId is checked; an empty
        // ID leaves it at 1001.
        idle();
        assertEquals("1001", BaseInfo.gAppId);
        js.chgGame("1002");
        assertEquals("1002", BaseInfo.gAppId);
        // switchUser logged out once, and the change to 1002 logs out a second time, so LOGOUT
        // must appear exactly twice.
        await("change game", () -> Collections.frequency(activity.results, LOGOUT) == 2);
    }

    @Test
    public void pageAsksForDeviceInfoAndVerification() {
        String uname = loggedIn(null);
        WebJs js = webJs();
        js.realTimeImeiInfo("onInfo");
        idle();
        assertEquals("onInfo", got.get(0));
        assertEquals("android", info.getOs());
        assertEquals(Build.MODEL, info.getModel());
        assertEquals(CommonUtils.getAndroidId(activity), info.getAndroidId());

        // Derives a phone from the account name so each run's new user gets its own number. The
        // low 20 bits of the hash, at most 1048575, are padded to seven digits: 4660 gives
        // 13970004660, which is 11 digits starting with 1, as the server's phone check needs.
        String phone = "1397" + String.format("%07d", uname.hashCode() & 0xfffff);
        js.forceVerify("phone", "onPhone");
        android.view.View bind = shown("bindingPhoneDialog");
        type(bind, "qw_account_phone", phone);
        click(bind, "qw_btn_get_code");
        await("sms", () -> server.lastSmsCode(phone) != null);
        type(bind, "qw_et_input_code", server.lastSmsCode(phone));
        click(bind, "qw_btn_bind_phone");
        // Binding has succeeded when the listener reports phone ok with the page's callback name.
        await("bound", () -> got.contains("phone ok onPhone"));
        assertEquals(phone, server.account(uname).phone);

        js.forceVerify("realname", "onName");
        // Choosing btn_submit_logout on the real-name notice ends in a failed verification and a
        // logout.
        click(shown("AuthenticationNoticeDialog"), "btn_submit_logout");
        assertEquals("realname fail onName", got.get(got.size() - 1));
        assertTrue(activity.results.contains(LOGOUT));

        // The float view's own page bridge is there for page scripts.
        assertNotNull(shadowOf(new FloatViewWebview(activity)).getJavascriptInterface("h5And"));
    }
}
