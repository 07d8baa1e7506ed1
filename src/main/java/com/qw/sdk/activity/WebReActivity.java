package com.qw.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qw.sdk.log.Log;
import com.qw.sdk.net.status.BaseInfo;
import com.qw.sdk.utils.Constants;
import com.qw.sdk.utils.ToastUtils;

/**
 * 网页/应用支付页: 打开 extra "pay_url"; weixin:// 与 alipays:// 交给系统; 到达 "sU" 地址或用户离开时
 * 置 Constants.ISWEBPAY 并以 RESULT_OK 返回, 由支付对话框重新查询订单
 */
public class WebReActivity extends Activity {

    private WebView mWebView;
    private String mSuccessUrl;
    /**
     * Guards finishPay so the result is set and finish() is called once, even when
     * shouldOverrideUrlLoading and onPageStarted both see the success URL.
     */
    private boolean mDone;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(BaseInfo.screenOrientation);
        mSuccessUrl = getIntent().getStringExtra("sU");
        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrl(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (reachedSuccess(url)) {
                    finishPay();
                }
            }
        });
        setContentView(mWebView);
        String payUrl = getIntent().getStringExtra("pay_url");
        // The initial URL may itself be an app scheme or the success address, so only an ordinary
        // URL is loaded into the WebView.
        if (!TextUtils.isEmpty(payUrl) && !handleUrl(payUrl)) {
            mWebView.loadUrl(payUrl);
        }
    }

    private boolean reachedSuccess(String url) {
        // Prefix match, so anything appended after the success address still counts. An empty or
        // missing sU never matches, which leaves only back press or destruction to end the flow.
        return !TextUtils.isEmpty(mSuccessUrl) && url != null && url.startsWith(mSuccessUrl);
    }

    /** true = 已处理, WebView 不再加载 */
    private boolean handleUrl(String url) {
        if (url == null) {
            return false;
        }
        if (url.startsWith("weixin://") || url.startsWith("alipays://")) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                Log.e("no app for " + url);
                ToastUtils.toastShow(this, "未安装对应的支付应用");
            }
            // Returns true even when no app took the intent, so the WebView never tries to load
            // the scheme URL itself.
            return true;
        }
        if (reachedSuccess(url)) {
            finishPay();
            return true;
        }
        return false;
    }

    private void finishPay() {
        if (!mDone) {
            mDone = true;
            Constants.ISWEBPAY = true;
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        finishPay();
    }

    @Override
    protected void onDestroy() {
        // Set again here so that destruction without passing through finishPay still leaves the
        // flag set.
        Constants.ISWEBPAY = true;
        mWebView.destroy();
        super.onDestroy();
    }
}
