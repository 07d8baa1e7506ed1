/*
 * Pays a 6-yuan order through QwApi and the pay dialog and checks which result code the game hears
 * on each channel: QR codes polled until the server marks the order paid, the web pay page, the
 * Alipay app and a channel plugin. Other tests call the static pay helper, so the order counter is
 * shared by the whole class. Installed apps and manifest metadata are set through Robolectric's
 * package manager before a pay, since the pay path reads them. Some tests point the SDK's pay URLs
 * at a local HttpServer whose answer can change between taps. The last tests check the callback
 * adapter's hook order and that OrderWorker reports a paid order only once.
 */
package com.qw.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ImageView;

import com.qw.PayParams;
import com.qw.alipay.MobileSecurePayer;
import com.qw.connect.ConnectSDK;
import com.qw.connect.OrderWorker;
import com.qw.example.DemoActivity;
import com.qw.plugin.PayPlugin;
import com.qw.sdk.activity.WebReActivity;
import com.qw.sdk.model.BaseData;
import com.qw.sdk.net.http.CallBackAdapter;
import com.qw.sdk.net.service.BaseService;
import com.qw.sdk.net.status.BaseInfo;
import com.qw.sdk.utils.HttpUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pay through QwApi and the pay dialog, and the rules the pay path rests on. */
public class PayTest extends SdkTestBase {
    /**
     * Static so every call in the run, from any test class, gets a new number.
     */
    private static int orders;

    /** The game asks to pay 6 yuan for an order of its own. */
    static PayParams pay(Activity activity) {
        PayParams p = new PayParams();
        // The counter keeps two ids made in the same millisecond apart; the first gives pay1_
        // followed by the time.
        p.setOrderID("pay" + (++orders) + "_" + System.currentTimeMillis());
        p.setPrice(6);
        p.setProductId("gem60");
        p.setProductName("60元宝");
        p.setProductDesc("60元宝");
        p.setServerId("1");
        p.setServerName("一服");
        p.setRoleName("勇者");
        // QwApi opens the pay dialog for a logged-in player, which callers then find as payDialog.
        QwApi.getInstance().pay(activity, p);
        return p;
    }

    /**
     * Writes an int into the application's manifest metaData through the shadowed package info;
     * code that reads the value only once has to run after this call.
     */
    static void meta(String key, int value) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
                RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData.putInt(key, value);
    }

    private void installed(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // Registers a package with the shadow package manager so the SDK's check for an installed
        // app finds it.
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /** Taps a pay channel; the dialog drops a tap within 300 ms of the last one, so the player waits that long. */
    private void choose(View d, String channel) {
        long t = System.currentTimeMillis();
        // The start time is taken before waiting, so at least 300 ms pass between this tap and any
        // earlier one made just before.
        await("300 ms after the last tap", () -> System.currentTimeMillis() - t >= 300);
        click(d, channel);
    }

    private boolean heard(String result) {
        return activity.results.contains(result);
    }

    private Intent payPage() {
        ShadowActivity game = shadowOf(activity);
        // Waits because the page is started only after the server answers, and the get below takes
        // the intent off the queue so the next call waits for a new one.
        await("pay page", () -> game.peekNextStartedActivityForResult() != null);
        Intent page = game.getNextStartedActivityForResult().intent;
        assertEquals(WebReActivity.class.getName(), page.getComponent().getClassName());
        return page;
    }

    @Test
    public void qrCodePayIsPolledUntilPaidAndCloseCancels() {
        loggedIn(null);
        PayParams p = pay(activity);
        View d = shown("payDialog");
        assertEquals("金额：6.0元", text(d, "qw_tv_price"));
        assertEquals("勇者", text(d, "qw_tv_game_name"));
        choose(d, "qw_ll_wxpay");
        await("QR code", () -> ((ImageView) view(d, "qw_iv_saoma")).getDrawable() != null);
        assertEquals("使用微信扫一扫，快速支付", text(d, "qw_tv_saoma"));
        // While the code is shown, the channel list is hidden.
        assertEquals(View.GONE, view(d, "qw_ll_pay_select").getVisibility());
        // The first 5200 ms let a poll see the order unpaid; after the order is marked paid, the
        // next 5000 ms let a poll find it and report result 10.
        later(5200);
        server.markOrderPaid(p.getOrderID());
        later(5000);
        await("paid", () -> heard("onResult 10 支付成功"));
        // A paid QR order also closes the dialog.
        assertTrue(gone("payDialog"));

        pay(activity);
        View d2 = shown("payDialog");
        choose(d2, "qw_ll_zfbpay");
        await("QR code", () -> view(d2, "qw_ll_saoma").getVisibility() == View.VISIBLE);
        assertEquals("使用支付宝扫一扫，快速支付", text(d2, "qw_tv_saoma"));
        click(d2, "qw_iv_close_dia");
        // Closing during a QR pay is a cancel, 33, and never the unpaid result 11.
        assertEquals("onResult 33 支付取消", activity.results.get(activity.results.size() - 1));
        assertFalse(activity.results.toString().contains("onResult 11"));
    }

    @Test
    public void webPayPageWhenTheSwitchFailsAndUnpaidGives11() {
        loggedIn(null);
        PayParams p = pay(activity);
        View d = shown("payDialog");
        // Nothing listens on port 1, so the switch request fails and the dialog falls back to the
        // web pay page on the test server.
        BaseService.PayChange_URL = "http://127.0.0.1:1/pay_switch";
        choose(d, "qw_ll_zfbpay");
        Intent page = payPage();
        assertEquals(server.baseUrl() + "/paypage?oi=" + p.getOrderID(), page.getStringExtra("pay_url"));
        // The page is opened and backed out of, then the game gets RESULT_OK; the order was never
        // paid, so the check that follows yields 11.
        Robolectric.buildActivity(WebReActivity.class, page).setup().get().onBackPressed();
        shadowOf(activity).receiveResult(page, Activity.RESULT_OK, null);
        later(200);
        await("unpaid", () -> heard("onResult 11 支付失败"));
    }

    @Test
    public void alipayAppAnswersUnpaidSoTheGameHears11() {
        installed("com.eg.android.AlipayGphone");
        loggedIn(null);
        PayParams p = pay(activity);
        choose(shown("payDialog"), "qw_ll_zfbpay");
        // The order info passed to the Alipay payer carries the order id, which shows the
        // installed app was chosen over a QR code.
        await("alipay", () -> String.valueOf(MobileSecurePayer.getLastOrderInfo()).contains(p.getOrderID()));
        // The time is moved on so the check that follows the app's answer can run.
        later(200);
        await("unpaid", () -> heard("onResult 11 支付失败"));
    }

    @Test
    public void anotherChannelPaysThroughTheChannelPlugin() {
        meta("QW_CHANNELID", 2);
        // The game activity is rebuilt after the metaData is set, so channel 2 applies to the
        // login and pay below.
        activity = Robolectric.buildActivity(DemoActivity.class).setup().get();
        loggedIn(null);
        PayParams p = pay(activity);
        await("channel", () -> heard("onResult 11 channel pay stand-in: not paid"));
        // The plugin receives the very PayParams object the game passed, and no pay dialog is
        // shown for this channel.
        assertSame(p, PayPlugin.getInstance().getLastParams());
        assertTrue(gone("payDialog"));
    }

    /** A pay server that answers every request with the body that answer gives at that moment. */
    private static HttpServer fake(Callable<String> answer) throws Exception {
        // Port 0 lets the system pick a free port, read back from getAddress.
        HttpServer fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fake.createContext("/", ex -> {
            byte[] b;
            try {
                // The answer is called for every request, so a test can change the body between
                // taps; its checked exceptions are wrapped because the handler may only throw
                // IOException.
                b = answer.call().getBytes("UTF-8");
            } catch (Exception e) {
                throw new IOException(e);
            }
            // The length is the byte count of the UTF-8 body, not its character count, since the
            // bodies carry Chinese text.
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        fake.start();
        return fake;
    }

    /** A logged-in player's pay dialog, whose switch and pay requests go to the fake server. */
    private View payDialogAgainst(HttpServer fake) {
        loggedIn(null);
        pay(activity);
        View d = shown("payDialog");
        // Both the switch and the pay request go to the fake; the static URLs are set only after
        // the dialog is shown.
        BaseService.PayChange_URL = BaseService.Pay_URL = "http://127.0.0.1:" + fake.getAddress().getPort();
        return d;
    }

    @Test
    public void aMissingPayTypeOrQrTextOnlyAsksToTryAgain() throws Exception {
        installed("com.tencent.mm");
        // An array so the lambda reads whatever body the test puts in later.
        final String[] body = {"{\"ret\":1,\"info\":{}}"};
        HttpServer fake = fake(() -> body[0]);
        try {
            View d = payDialogAgainst(fake);
            choose(d, "qw_ll_wxpay");
            // A ret of 1 with no pay type only shows a toast and starts no page.
            await("no pay type", () -> "获取支付类型失败，请重试".equals(toast()));
            assertNull(shadowOf(activity).peekNextStartedActivityForResult());
            // No Alipay app: the QR pay type comes, but no text to draw as a code.
            body[0] = "{\"ret\":1,\"info\":{\"pay_do_code\":\"w_ym\"}}";
            choose(d, "qw_ll_zfbpay");
            await("no QR text", () -> "网络异常，请重试".equals(toast()));
            // Without QR text the code area stays hidden and no failure result reaches the game.
            assertEquals(View.GONE, view(d, "qw_ll_saoma").getVisibility());
            assertFalse(activity.results.toString().contains("onResult 11"));
        } finally {
            // Stopped with no delay in finally, so the port is freed even when an assertion fails.
            fake.stop(0);
        }
    }

    @Test
    public void appPayUrlGetsTheAppInfoAsMetaOptionOnlyWithAccsplitFlag() throws Exception {
        installed("com.tencent.mm");
        // A pay_do of dsApp opens mll as the pay page; with accsplit_flag in it, the meta_option
        // value is replaced.
        final String[] mll = {"http://pay.test/go?accsplit_flag=1&meta_option=x&sign=abc"};
        HttpServer fake = fake(() -> "{\"ret\":1,\"info\":{\"pay_do\":\"dsApp\",\"mll\":\"" + mll[0] + "\"}}");
        try {
            View d = payDialogAgainst(fake);
            choose(d, "qw_ll_wxpay");
            // The expected app info is a JSON array holding the demo's package name; it goes into
            // the URL encoded, between the parameters it sits among.
            String app = "[{\"s\":\"Android\",\"n\":\"QW Demo\",\"id\":\"" + activity.getPackageName()
                    + "\",\"sc\":\"examplepay:\\/\\/pay.example\"}]";
            assertEquals("http://pay.test/go?accsplit_flag=1&meta_option=" + URLEncoder.encode(app, "UTF-8") + "&sign=abc",
                    payPage().getStringExtra("pay_url"));
            // Without accsplit_flag the URL is passed through unchanged, meta_option included.
            mll[0] = "http://pay.test/go?meta_option=x&sign=abc";
            choose(d, "qw_ll_wxpay");
            assertEquals(mll[0], payPage().getStringExtra("pay_url"));
        } finally {
            fake.stop(0);
        }
    }

    @Test
    public void callbackErrorOrderAndTransportFailure() {
        List<String> calls = new ArrayList<>();
        // Records which hooks fire and in what order, with the toast showing at the time of the
        // last one.
        CallBackAdapter<BaseData> recorder = new CallBackAdapter<BaseData>(BaseData.class) {
            @Override
            protected void onNext(BaseData result) {
                calls.add("next");
            }

            @Override
            protected void onErrorJavaBean(BaseData bean) {
                calls.add("bean " + bean.getRet() + " " + bean.getMsg());
            }

            @Override
            protected void onErrorAfterToast(int code, String msg, String data) {
                calls.add("after " + code + " " + msg + " toast " + toast() + " raw " + (data != null));
            }
        };
        // An unknown do makes the server answer an error with ret 0 and a message; the bean hook
        // runs first, then the after-toast hook with the toast already up and the raw body
        // present.
        HttpUtils.getInstance().postBASE_URL().addDo("nosuch").build().execute(recorder);
        await("error", () -> calls.size() == 2);
        assertEquals("[bean 0 未知的请求 do=nosuch, after 0 未知的请求 do=nosuch toast 未知的请求 do=nosuch raw true]",
                calls.toString());
        calls.clear();
        // Nothing listens on port 1, so only the after-toast hook runs, with code -1, the network
        // message and no raw data.
        HttpUtils.getInstance().post().url("http://127.0.0.1:1/api").build().execute(recorder);
        await("failure", () -> calls.size() == 1);
        assertEquals("[after -1 网络请求失败,请检查网络 toast 网络请求失败,请检查网络 raw false]", calls.toString());
    }

    @Test
    public void orderWorkerTellsAPaidOrderOncePerKey() {
        loggedIn(null);
        PayParams p = pay(activity);
        click(shown("payDialog"), "qw_iv_close_dia");
        String json = p.toJson(null);
        // The order id's hash code is the key that OrderWorker keeps its reports by.
        int key = p.getOrderID().hashCode();
        OrderWorker worker = ConnectSDK.getInstance().getBeWorker();
        // A check while the order is unpaid reports nothing to the game.
        checked(worker, key, json);
        assertFalse(heard("onResult 10 支付成功"));
        server.markOrderPaid(p.getOrderID());
        // Once the order is paid, one check after 1000 ms reports result 10.
        worker.checkOrderResult(key, json, 1000);
        later(1000);
        await("paid", () -> heard("onResult 10 支付成功"));
        checked(worker, key, json);
        // The check after the report uses the same key and reports nothing more, so result 10 is
        // heard exactly once.
        assertEquals(1, Collections.frequency(activity.results, "onResult 10 支付成功"));
    }

    /** Runs one check and waits until its answer has been handled. */
    private void checked(OrderWorker worker, int key, String json) {
        later(1000);
        // The session value is cleared first so the wait cannot pass on what an earlier answer
        // left, and it is set again only when this check's answer is handled.
        BaseInfo.tempPhpsessid = null;
        worker.checkOrderResult(key, json, 1000);
        later(1000);
        await("answer", () -> BaseInfo.tempPhpsessid != null);
    }
}
