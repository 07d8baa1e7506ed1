/*
 * Runs one form POST built by PostFormBuilder. execute shows an optional loading dialog and signs
 * the fields on the calling thread, then posts on a shared three-thread pool. The reply is parsed
 * into the callback's model class, and every outcome goes back through the main looper to
 * dispatch. dispatch stores any sessionId, closes the dialog, fills rawData and picks onNext or
 * the error callbacks. Cookies carry the session across requests through one process-wide
 * CookieManager, installed on the first post.
 */
package com.qw.sdk.net.http;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qw.sdk.log.Log;
import com.qw.sdk.model.BaseData;
import com.qw.sdk.net.status.BaseInfo;
import com.qw.sdk.net.utilss.MD5;
import com.qw.sdk.utils.JsonUtils;
import com.qw.sdk.widget.LoadingDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 一次表单 POST: 后台线程发送 (加 appid/channel/sign, 会话走 Cookie), 主线程回调
 */
public class RequestCall {

    /**
     * At most three requests run at once, and the daemon threads don't keep the process alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "qw-http");
        t.setDaemon(true);
        return t;
    });
    private static boolean cookieInstalled;

    private final PostFormBuilder builder;

    RequestCall(PostFormBuilder builder) {
        this.builder = builder;
    }

    public <T> void execute(final CallBackAdapter<T> callback) {
        // Non-Activity contexts can't host the dialog, so the flag stays false for them and
        // dispatch won't try to cancel one.
        final boolean dialogShown = builder.showDialog && builder.context instanceof Activity;
        if (dialogShown) {
            LoadingDialog.showDialogForLoading((Activity) builder.context, builder.dialogMsg, false);
        }
        callback.context = builder.context;
        final TreeMap<String, String> fields = signedFields();
        // Names the request for logs and error callbacks: the do value, else op, else the URL. For
        // example, addDo("login") gives "login".
        final String action = fields.containsKey("do") ? fields.get("do") : fields.containsKey("op") ? fields.get("op") : builder.url;
        EXECUTOR.execute(() -> {
            String raw = null;
            T bean = null;
            String error = null;
            try {
                raw = post(builder.url, fields);
                // A parse that yields null counts as an error, as does any exception from post or
                // parsing.
                bean = JsonUtils.fromJson(raw, callback.clazz);
                if (bean == null) error = "服务器应答为空";
            } catch (Exception e) {
                Log.e("request " + action + " failed: " + e);
                // raw is still null if post threw, so that case gets the network message; a
                // non-null raw means the text arrived but failed to parse.
                error = raw != null ? "服务器应答无法解析" : "网络请求失败,请检查网络";
            }
            final String rawData = raw;
            final T result = bean;
            final String errorMsg = error;
            new Handler(Looper.getMainLooper()).post(() -> dispatch(callback, action, rawData, result, errorMsg, dialogShown));
        });
    }

    private <T> void dispatch(CallBackAdapter<T> callback, String action, String raw, T bean, String error, boolean dialogShown) {
        // Models that don't extend BaseData skip the ret check and always reach onNext once
        // parsed.
        BaseData data = bean instanceof BaseData ? (BaseData) bean : null;
        if (data != null && !TextUtils.isEmpty(data.getSessionId())) {
            // Stored before any callback runs, so code inside the callbacks already sees the new
            // session id.
            BaseInfo.tempPhpsessid = data.getSessionId();
        }
        if (dialogShown) {
            LoadingDialog.cancelDialogForLoading();
        }
        callback.rawData = raw;
        String className = callback.clazz.getSimpleName();
        if (error != null) {
            // Transport and parse failures report code -1. onErrorJavaBean is skipped because no
            // bean exists.
            callback.onErrorData(-1, error, action, className);
        } else if (data == null || data.getRet() == 1) {
            callback.onNext(bean);
        } else {
            // Server error: the parsed bean goes to onErrorJavaBean first, then ret and msg go to
            // onErrorData.
            callback.onErrorJavaBean(bean);
            callback.onErrorData(data.getRet(), data.getMsg(), action, className);
        }
    }

    /** 非空参数 + appid + channel, 按键排序, sign = md5("k=v&..." + appKey) */
    private TreeMap<String, String> signedFields() {
        TreeMap<String, String> fields = new TreeMap<>();
        for (Map.Entry<String, String> e : builder.params.entrySet()) {
            // Null values are dropped before signing and sending; empty strings are kept.
            if (e.getValue() != null) fields.put(e.getKey(), e.getValue());
        }
        if (BaseInfo.gAppId != null) fields.put("appid", BaseInfo.gAppId);
        if (BaseInfo.gChannelId != null) fields.put("channel", BaseInfo.gChannelId);
        // A caller-supplied sign is removed, so it neither enters the signed text nor reaches the
        // server; the computed one replaces it.
        fields.remove("sign");
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            // TreeMap iterates in key order. For example, {do=login, appid=7} signs
            // "appid=7&do=login" followed by appKey. Values are raw here, not URL-encoded.
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        fields.put("sign", MD5.getMD5String(sb + (BaseInfo.gAppKey == null ? "" : BaseInfo.gAppKey)));
        return fields;
    }

    private static synchronized void installCookieManager() {
        if (!cookieInstalled) {
            CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
            cookieInstalled = true;
        }
    }

    /**
     * Blocking, and run on a pool thread. It sends the fields as UTF-8 form data and returns the
     * whole response body as a UTF-8 string.
     */
    private static String post(String url, Map<String, String> fields) throws Exception {
        installCookieManager();
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            if (body.length() > 0) body.append('&');
            body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        byte[] bytes = body.toString().getBytes("UTF-8");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.setFixedLengthStreamingMode(bytes.length);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(bytes);
            }
            int status = conn.getResponseCode();
            // Any status other than 200 throws before the body is read, so raw stays null and
            // execute reports a network failure.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + status);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
                return buf.toString("UTF-8");
            }
        } finally {
            conn.disconnect();
        }
    }
}
