/*
 * A singleton that hands out a new PostFormBuilder preset with one of BaseService's URLs. The URL
 * is read at call time, so BaseService.init must have run first or the builder gets a null URL.
 */
package com.qw.sdk.utils;

import com.qw.sdk.net.http.PostFormBuilder;
import com.qw.sdk.net.service.BaseService;

/**
 * 请求入口: 每个 postXxx() 返回一个预设地址的表单 POST 构建器
 */
public class HttpUtils {

    private static final HttpUtils INSTANCE = new HttpUtils();

    public static HttpUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Each call returns a new builder, so no request state is shared between callers.
     */
    public PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public PostFormBuilder postBASE_URL() {
        return post().url(BaseService.BASE_URL);
    }

    public PostFormBuilder postTHIRD_LOGIN_URL() {
        return post().url(BaseService.THIRD_LOGIN_URL);
    }

    public PostFormBuilder postPayChange_URL() {
        return post().url(BaseService.PayChange_URL);
    }

    public PostFormBuilder postPay_URL() {
        return post().url(BaseService.Pay_URL);
    }
}
