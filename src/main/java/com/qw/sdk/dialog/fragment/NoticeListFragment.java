/*
 * Lists notices by date and title, colours each row by read state and gets its data from
 * NoticeBean events on EventBus. Tapping a row opens the notice URL in CommonWebActivity at once
 * and then reports it read with notice_read. Only after a successful report is the item marked
 * read locally and a RedPointShowEvent("0") posted, which UserCenterDialog answers by fetching
 * notice data again. The inflated view is cached and reattached when the view is created again.
 */
package com.qw.sdk.dialog.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.qw.demo.eventbus.RedPointShowEvent;
import com.qw.sdk.activity.CommonWebActivity;
import com.qw.sdk.adapter.CommonAdapter;
import com.qw.sdk.adapter.ViewHolder;
import com.qw.sdk.log.Log;
import com.qw.sdk.model.BaseData;
import com.qw.sdk.model.NoticeBean;
import com.qw.sdk.net.http.CallBackAdapter;
import com.qw.sdk.utils.HttpUtils;
import com.qw.sdk.utils.RUtils;
import de.greenrobot.event.EventBus;

public class NoticeListFragment extends Fragment {
    /**
     * Read flags compared against each item's getRead(): 1 read, 0 unread.
     */
    private final int READ = 1;
    private final int NOREAD = 0;
    private String urlHead;
    private Context mContext;
    private View mConvertView;
    private WebView qw_wv_notice;
    private String noticeUrl;
    private ListView listView;
    private CommonAdapter<NoticeBean.DataBean> commonAdapter;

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
            // The view is inflated once and reused. The detach below stops a recreated view from
            // being added while an earlier parent still holds it.
            mConvertView = inflater.inflate(RUtils.addRInfo("layout", "qw_fragment_notice_list"), null);
        }
        ViewGroup parent = (ViewGroup) mConvertView.getParent();
        if (parent != null) {
            parent.removeView(mConvertView);
        }
        // The adapter and click listener are built again each time the view is created.
        initView();
        return mConvertView;
    }

    private void initView() {
        listView = mConvertView.findViewById(RUtils.addRInfo("id", "listView"));
        if (listView != null) {
            listView.setBackgroundColor(Color.WHITE);
            listView.setCacheColorHint(Color.WHITE);
            listView.setVerticalFadingEdgeEnabled(false);
            listView.setHorizontalFadingEdgeEnabled(false);
        }
        commonAdapter = new CommonAdapter<NoticeBean.DataBean>(mContext, RUtils.addRInfo("layout", "qw_item_notice")) {
            @Override
            public void convert(ViewHolder helper, NoticeBean.DataBean item, int position, View convertView) {
                helper.setText(RUtils.addRInfo("id", "qw_tv_time"), item.getTdate());
                helper.setText(RUtils.addRInfo("id", "qw_tv_title"), item.getTitle());
                //判断是否已读通过TextView的颜色
                if (item.getRead() == NOREAD) {
                    Log.i("第" + (position) + "条消息未读");
                    helper.setTextColor(RUtils.addRInfo("id", "qw_tv_time"), 0xffff9a17);
                    helper.setTextColor(RUtils.addRInfo("id", "qw_tv_title"), 0xffff9a17);
                } else if (item.getRead() == READ) {
                    Log.i("第" + (position) + "条消息已读");
                    helper.setTextColor(RUtils.addRInfo("id", "qw_tv_time"), 0xff616161);
                    helper.setTextColor(RUtils.addRInfo("id", "qw_tv_title"), 0xff616161);
                }

            }
        };
        listView.setAdapter(commonAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final NoticeBean.DataBean dataBean = (NoticeBean.DataBean) parent.getAdapter().getItem(position);
                // The page opens before the read report is sent, so it opens even if the report
                // fails.
                mContext.startActivity(new Intent(mContext, CommonWebActivity.class).putExtra("url", dataBean.getURL()));
                //公告上报
                HttpUtils.getInstance().postBASE_URL()
                        .addDo("notice_read")
                        .addParams("notice_id", dataBean.getNotice_id())
                        .build()
                        .execute(new CallBackAdapter<BaseData>(BaseData.class) {
                            @Override
                            protected void onNext(BaseData data) {
                                Log.i("已读消息上报成功 : " + dataBean.getNotice_id());
                                // Posted only after the server accepts the report;
                                // UserCenterDialog fetches notice data again when the read value
                                // is "0".
                                EventBus.getDefault().post(new RedPointShowEvent("0"));
                                // Marks the bean read in place and redraws, turning the row grey
                                // without reloading the list.
                                dataBean.setRead(READ);
                                if (commonAdapter != null)
                                    commonAdapter.notifyDataSetChanged();
                            }
                        });
            }
        });
    }

    public void onEventMainThread(NoticeBean noticeBean) {
        if (noticeBean != null) {
            // Replaces the whole list with the event's data; a null bean is ignored and the
            // current rows stay.
            commonAdapter.setDatas(noticeBean.getData());
        }

    }


}
