/*
 * WebView that configures itself in both constructors: hardware layer, JavaScript with window
 * opening, DOM and database storage, file access, zoom controls and a cache mode chosen from
 * network availability. It exposes a bridge object named h5And whose jsBridge method only logs the
 * message, and a client that logs the URL when a page finishes loading.
 */
package com.qw.sdk.floatView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qw.sdk.log.Log;
import com.qw.sdk.net.net.NetworkCheck;

public class FloatViewWebview extends WebView {

    boolean isReading;

    public void setReading(boolean reading) {
        isReading = reading;
    }

    Context mContext;

    public FloatViewWebview(Context context) {
        super(context);
        // mContext is set before initWebview because the cache-mode choice checks the network with
        // it.
        mContext = context;
        initWebview();
    }


    public FloatViewWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initWebview();
    }

    public void initWebview() {
        //硬件加速
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        //允许javascript自动打开窗口
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        //开启DOM storage
        getSettings().setDomStorageEnabled(true);
        //设置是否可访问文件
        getSettings().setAllowFileAccess(true);
        // 设置可以支持缩放
        getSettings().setSupportZoom(true);
        // 设置出现缩放工具
        getSettings().setBuiltInZoomControls(true);
        //缩放至屏幕大小
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setAppCacheEnabled(true); //开启APPCache缓存功能
        getSettings().setDatabaseEnabled(true);//开启database存储功能

        //根据 当前 网络情况设置 缓冲
        if (NetworkCheck.isNetworkAvailable(mContext)) {
            getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);//cache的使用原则是：优先从cache中读取，如果cache中没有或cache过期则从网络中获取
        } else {
            getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);//不使用网络，只读取本地缓存数据
        }

        getSettings().setJavaScriptEnabled(true);
        //添加Webview中的通信方法：js向android发送消息，在js中调用window.h5And.jsBridge()即可调用
        addJavascriptInterface(new WebJs(), "h5And");

        //设置webview 的 webviewClient，页面加载完成时打印日志
        this.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i("load finish");
                Log.i("webView.getUrl() is " + view.getUrl());
                super.onPageFinished(view, url);
            }
        });
    }

    class WebJs {
        @JavascriptInterface
        public void jsBridge(String message) {
            Log.i("jsBridge , " + message);
        }
    }

}
