/*
 * Derives every server address from one base URL and appends random id parameters to URLs. init
 * must run before the static URL fields are read, since until then they are null.
 */
package com.qw.sdk.net.service;

import java.util.UUID;

/**
 * 服务器地址, 全部由 meta-data QW_BASE_URL 生成 (ControlCenter.initPlatform 调用 init)
 */
public class BaseService {

    public static String COMMON_DOMAIN_IMAGE;
    public static String BASE_URL;
    public static String Pay_URL;
    public static String PayChange_URL;
    public static String THIRD_LOGIN_URL;
    public static String URL_SM_PAY;

    public static void init(String baseUrl) {
        // Null becomes empty and trailing slashes are removed, e.g. "a.b//" becomes "a.b", so
        // "/api" joins without a double slash.
        String base = baseUrl == null ? "" : baseUrl.trim();
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        COMMON_DOMAIN_IMAGE = base;
        BASE_URL = base + "/api";
        Pay_URL = base + "/pay";
        PayChange_URL = base + "/pay_switch";
        THIRD_LOGIN_URL = base + "/third_login";
        URL_SM_PAY = base + "/qrcode?text=";
    }

    public static String getURL_LOGIN() {
        return BASE_URL;
    }

    public static String addTraceId(String url) {
        return addParam(url, "traceId");
    }

    public static String addRequestId(String url) {
        return addParam(url, "requestId");
    }

    private static String addParam(String url, String name) {
        // Uses '&' when the URL already has a query. The value is a random UUID with dashes
        // removed, 32 hex characters, e.g. "x?a=1" becomes "x?a=1&traceId=<32 hex>".
        return url + (url.contains("?") ? "&" : "?") + name + "=" + UUID.randomUUID().toString().replace("-", "");
    }
}
