/*
 * Lists gift codes whose had flag equals 1 and reloads them whenever a GiftDatas event is posted.
 * The fragment inflates its view once and reuses it on later onCreateView calls, detaching it from
 * any previous parent. Each call rebuilds the adapter and fetches "gamecode". Tapping a row opens
 * GetGiftCodeDialog with that row's code. The first global layout while visible sends an interval
 * report and removes the layout listener.
 */
package com.qw.sdk.dialog;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ListView;

import com.qw.logreport.LogReportUtils;
import com.qw.sdk.adapter.CommonAdapter;
import com.qw.sdk.adapter.ViewHolder;
import com.qw.sdk.model.GiftDatas;
import com.qw.sdk.model.GiftFragmentJBean;
import com.qw.sdk.net.http.CallBackAdapter;
import com.qw.sdk.utils.HttpUtils;
import com.qw.sdk.utils.RUtils;
import de.greenrobot.event.EventBus;

/**
 * Description:礼包码
 */
public class NumberCaseFrgment extends Fragment implements ViewTreeObserver.OnGlobalLayoutListener {
    private Context mContext;
    private ListView qw_lv_number_case;
    private View mConvertView;
    protected CommonAdapter<GiftDatas> commonAdapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The attached Activity is kept as the Context for the adapter.
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        // The view is inflated only once and cached across view re-creations.
        if (mConvertView == null) {
            mConvertView = inflater.inflate(RUtils.addRInfo("layout", "qw_fragment_number_case"), null);
        }
        ViewGroup parent = (ViewGroup) mConvertView.getParent();
        // The cached view is detached from its old parent first, because adding a view that
        // already has a parent throws IllegalStateException.
        if (parent != null) {
            parent.removeView(mConvertView);
        }
        // initView runs on every onCreateView, so each call creates a new adapter and sends a new
        // request.
        initView();
        mConvertView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        return mConvertView;
    }

    private void initView() {
        qw_lv_number_case = mConvertView.findViewById(RUtils.addRInfo("id", "qw_lv_number_case"));
        commonAdapter = new CommonAdapter<GiftDatas>(mContext, RUtils.addRInfo("layout", "qw_item_number_case")) {
            @Override
            public void convert(ViewHolder holder, GiftDatas giftBean, int position, View convertView) {
                holder.setText(RUtils.addRInfo("id", "qw_tv_gift_name"), giftBean.getName());
                holder.setText(RUtils.addRInfo("id", "qw_tv_end_time"), giftBean.getE_date());
                holder.setText(RUtils.addRInfo("id", "qw_tv_gift_content"), giftBean.getContent());
                holder.setText(RUtils.addRInfo("id", "qw_tv_gift_code"), giftBean.getCode());
            }
        };
        qw_lv_number_case.setAdapter(commonAdapter);
        qw_lv_number_case.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The row's item comes from the adapter by position, so it matches the list shown.
                GiftDatas dataBean = (GiftDatas) adapterView.getAdapter().getItem(position);
                GetGiftCodeDialog getGiftCodeDialog = new GetGiftCodeDialog(dataBean.getCode());
                getGiftCodeDialog.show(getFragmentManager(), "getGiftCodeDialog");
            }
        });

        initData();

    }


    public void onEventMainThread(GiftDatas msg) {
        // Any GiftDatas posted on EventBus reloads the whole list.
        initData();
    }

    private void initData() {
        HttpUtils.getInstance()
                .postBASE_URL()
                .addDo("gamecode")
                .build()
                .execute(new CallBackAdapter<GiftFragmentJBean>(GiftFragmentJBean.class) {
                    @Override
                    protected void onNext(GiftFragmentJBean giftFragmentJBean) {
                        // Null data leaves the adapter's current list in place.
                        if (giftFragmentJBean.getData() != null) {
                            // Walking backwards means removing index i never shifts items not yet
                            // checked. For example, [1, 0, 1] keeps i=2, removes i=1, keeps i=0,
                            // leaving two items.
                            for (int i = giftFragmentJBean.getData().size() - 1; i >= 0; i--) {
                                if (giftFragmentJBean.getData().get(i).getHad() != 1) {
                                    //这是已领取的礼包码列表，如果没有领取则移除出去
                                    giftFragmentJBean.getData().remove(i);
                                }
                            }
                            commonAdapter.setDatas(giftFragmentJBean.getData());
                        }
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here pairs with the register in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onGlobalLayout() {
        // The report only fires once the fragment is visible. Until then the listener stays
        // attached, so the report happens once per onCreateView.
        if (isVisible()) {
            LogReportUtils.getDefault().onReportInterval("450");
            if (mConvertView != null) {
                mConvertView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
    }

}
