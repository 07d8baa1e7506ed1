/*
 * Abstracts a web view that can load a given URL or a blank page, keep a base URL, report
 * page-load completion to a WebViewLoadProcess and be torn down through onDestroy.
 */
package com.qw.sdk.webview.callback;

public interface IWebview {

    void loadwebUrl(String url);

    void loadBlank();

    <T extends IWebview> T setBasicUrl(String url);

    void onDestroy();

    void setCallback(WebViewLoadProcess webViewLoadProcess);

    void setVisibility(int visibility);

    void setBackgroundResource(int resid);
}
