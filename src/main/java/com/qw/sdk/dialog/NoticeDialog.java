/*
 * Shows notices in a dialog with two radio tabs that switch between two child fragments sharing
 * one container, using hide and show. onCreate subscribes to EventBus, then creates both fragments
 * or restores them by tag, then requests notices with "get_gg" and type 1. The reply is posted to
 * EventBus as a NoticeBean instead of being handed to a fragment. A RedPointShowEvent triggers the
 * request again, and the close icon dismisses the dialog.
 */
package com.qw.sdk.dialog;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.qw.connect.ConnectSDK;
import com.qw.demo.eventbus.RedPointShowEvent;
import com.qw.sdk.adapter.CommonAdapter;
import com.qw.sdk.dialog.fragment.NewMessageFragment;
import com.qw.sdk.dialog.fragment.NoticeListFragment;
import com.qw.sdk.model.NoticeBean;
import com.qw.sdk.net.http.CallBackAdapter;
import com.qw.sdk.utils.HttpUtils;
import com.qw.sdk.utils.RUtils;
import de.greenrobot.event.EventBus;

public class NoticeDialog extends BaseDialogFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {


    private RadioGroup qw_rg_notice;
    private RadioButton qw_rb_new_notice;
    private RadioButton qw_rb_select_history;
    private NewMessageFragment newMessageFragment;
    private NoticeListFragment noticeListFragment;
    private Fragment currentFragment;
    private String noticeUrl;
    private CommonAdapter commonAdapter;
    private ImageView qw_iv_close_dia;
    private WebView qw_wv_notice;


    @Override
    public String getLayoutId() {
        return "qw_dialog_notice";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Subscribing before anything else lets refresh events arrive from creation until
        // onDestroy unregisters.
        EventBus.getDefault().register(this);
        // super.onCreate restores the child fragments that initFragment looks up.
        super.onCreate(savedInstanceState);
        initFragment(savedInstanceState);
    }


    private void initFragment(Bundle bundle) {
        FragmentTransaction transaction = null;
        // getChildFragmentManager exists only from API 17, hence the version guard.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            transaction = getChildFragmentManager().beginTransaction();
        }
        // A non-null bundle means a restore, so the fragments are looked up by the tags they were
        // added with instead of being created again.
        if (bundle != null) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                newMessageFragment = (NewMessageFragment) getChildFragmentManager().findFragmentByTag("newMessageFragment");
                noticeListFragment = (NoticeListFragment) getChildFragmentManager().findFragmentByTag("noticeListFragment");
            }
        } else {
            newMessageFragment = new NewMessageFragment();
            noticeListFragment = new NoticeListFragment();
            // Both fragments go into the same container; which one shows is decided later by
            // onCheckedChanged.
            transaction.add(RUtils.addRInfo("id", "qw_fl_notice"), newMessageFragment, "newMessageFragment");
            transaction.add(RUtils.addRInfo("id", "qw_fl_notice"), noticeListFragment, "noticeListFragment");
        }
        // The transaction is committed in both branches; on a restore it holds no operations.
        transaction.commit();
        // Notices are requested every time the dialog is created, after the fragments are set up.
        initData();
    }


    private void initData() {
        HttpUtils.getInstance()
                .postBASE_URL()
                .addDo("get_gg")
                .addParams("type", "1")
                .build()
                .execute(new CallBackAdapter<NoticeBean>(NoticeBean.class) {
                    @Override
                    protected void onNext(NoticeBean noticeBean) {
                        // The bean goes out through EventBus, so any subscriber can receive it.
                        EventBus.getDefault().post(noticeBean);
                    }
                });
    }


    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        FragmentTransaction transaction = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            transaction = getChildFragmentManager().beginTransaction();
        }
        // The chosen tab's fragment is shown and the other is hidden. commitAllowingStateLoss
        // keeps the switch from throwing after state has been saved. currentFragment records the
        // shown fragment.
        if (checkedId == qw_rb_new_notice.getId()) {
            ConnectSDK.isOfficial();
            transaction.hide(noticeListFragment);
            transaction.show(newMessageFragment);
            transaction.commitAllowingStateLoss();
            currentFragment = newMessageFragment;
        } else if (checkedId == qw_rb_select_history.getId()) {
            ConnectSDK.isOfficial();
            transaction.hide(newMessageFragment);
            transaction.show(noticeListFragment);
            transaction.commitAllowingStateLoss();

            currentFragment = noticeListFragment;
        }

    }

    @Override
    public void initView(View view) {
        qw_rg_notice = view.findViewById(RUtils.addRInfo("id", "qw_rg_notice"));
        qw_rb_new_notice = view.findViewById(RUtils.addRInfo("id", "qw_rb_new_notice"));
        qw_rb_select_history = view.findViewById(RUtils.addRInfo("id", "qw_rb_select_history"));
        // The listener is attached before setChecked, so a selection change from that call runs
        // through onCheckedChanged and shows the new-notice fragment.
        qw_rg_notice.setOnCheckedChangeListener(this);
        qw_rb_new_notice.setChecked(true);
        qw_iv_close_dia = view.findViewById(RUtils.addRInfo("id", "qw_iv_close_dia"));
        qw_iv_close_dia.setOnClickListener(this);
        ConnectSDK.isOfficial();
    }

    @Override
    public void onClick(View view) {
        if (qw_iv_close_dia == view) {
            dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void onEventMainThread(RedPointShowEvent redPointShowEvent) {
        // Each RedPointShowEvent sends a fresh notice request.
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This ends the subscription made in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
