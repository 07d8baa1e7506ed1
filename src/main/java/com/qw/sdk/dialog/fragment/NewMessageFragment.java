/*
 * Shows a notice page in a WebView inside a fragment. When a NoticeBean arrives on the main
 * thread, the fragment loads the first notice's URL and ignores empty or null data. Links tapped
 * in the page open in CommonWebActivity instead of the embedded view. The inflated view is kept
 * and reattached when the view is created again.
 */
package com.qw.sdk.dialog.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qw.sdk.activity.CommonWebActivity;
import com.qw.sdk.model.NoticeBean;
import com.qw.sdk.net.status.BaseInfo;
import com.qw.sdk.utils.RUtils;
import de.greenrobot.event.EventBus;

public class NewMessageFragment extends Fragment {
    private Context mContext;
    private View mConvertView;
    private WebView qw_wv_notice;
    private String noticeUrl;

    /**
     * Both onAttach overloads store the host as mContext, covering platforms that call either one.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view can be created again while the fragment lives on, and a second register throws.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (mConvertView == null) {
            // The view is inflated once and reused. Because a view can have only one parent, any
            // earlier parent is detached below before the view is returned.
            mConvertView = inflater.inflate(RUtils.addRInfo("layout", "qw_fragment_notice_newmessage"), null);
        }
        ViewGroup parent = (ViewGroup) mConvertView.getParent();
        if (parent != null) {
            parent.removeView(mConvertView);
        }
        // Runs on every view creation, so the WebView settings and client are applied again to the
        // reused view.
        initView(mConvertView);
        return mConvertView;
    }

    private void initView(View view) {
        qw_wv_notice = view.findViewById(RUtils.addRInfo("id", "qw_wv_notice"));
        qw_wv_notice.getSettings().setJavaScriptEnabled(true);
        qw_wv_notice.getSettings().setSupportZoom(true);
        qw_wv_notice.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Uses cached content when it exists, even if stale, and only then falls back to the
        // network.
        qw_wv_notice.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        qw_wv_notice.setWebViewClient(new NewWebViewClient());
        qw_wv_notice.getSettings().setBuiltInZoomControls(false);//关闭内置缩放控件
        qw_wv_notice.getSettings().setUseWideViewPort(true); //此属性处理webview中的视口属性（viewport）
        // The page starts at 70 percent scale.
        qw_wv_notice.setInitialScale(70);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here rather than in onDestroyView matches the isRegistered check and keeps
        // one registration for the fragment's lifetime.
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(NoticeBean noticeBean) {
        if (noticeBean != null) {
            if (noticeBean.getData() != null && noticeBean.getData().size() > 0) noticeUrl = noticeBean.getData().get(0).getURL();
        }
        // Stops on a null bean or an empty list; otherwise only the first item's URL is shown.
        if (noticeBean == null || noticeBean.getData() == null || noticeBean.getData().size() == 0) {
            return;
        }
        String url = noticeBean.getData().get(0).getURL();
        if (BaseInfo.gSessionObj != null && BaseInfo.gSessionObj.getInfo().getUid() != null) {
            qw_wv_notice.loadUrl(url);
        } else {
            qw_wv_notice.loadUrl(url);
        }

    }

    class NewWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            startActivity(new Intent(mContext, CommonWebActivity.class).putExtra("url", url));
            // Returning true keeps the WebView from navigating itself, so the notice page stays in
            // place.
            return true;
        }
    }
}
