/*
 * Callback handed to IWebview.setCallback, notified when a page finishes loading.
 */
package com.qw.sdk.webview.callback;

public interface WebViewLoadProcess {
    // 页面加载完毕的回调
    void onLoadFinish();
}
