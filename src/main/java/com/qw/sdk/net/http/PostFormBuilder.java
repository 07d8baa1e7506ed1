/*
 * Collects the URL, form fields and loading-dialog options, which RequestCall reads straight from
 * these package-private fields. build() hands this builder itself to RequestCall, so changes made
 * after build() but before execute() still reach the request.
 */
package com.qw.sdk.net.http;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 表单 POST 构建器
 */
public class PostFormBuilder {

    String url;
    /**
     * Insertion-ordered; a repeated key overwrites the earlier value. Null values are accepted
     * here and dropped later, when signing.
     */
    final Map<String, String> params = new LinkedHashMap<>();
    Context context;
    boolean showDialog;
    String dialogMsg;

    public PostFormBuilder url(String url) {
        this.url = url;
        return this;
    }

    public PostFormBuilder addDo(String action) {
        params.put("do", action);
        return this;
    }

    public PostFormBuilder addParams(String key, String value) {
        params.put(key, value);
        return this;
    }

    /**
     * Uses the default loading text. The dialog only appears if the context is an Activity.
     */
    public PostFormBuilder isShowprogressDia(Context context, boolean show) {
        return isShowprogressDia(context, show, "加载中...");
    }

    public PostFormBuilder isShowprogressDia(Context context, boolean show, String msg) {
        this.context = context;
        this.showDialog = show;
        this.dialogMsg = msg;
        return this;
    }

    public RequestCall build() {
        return new RequestCall(this);
    }
}
