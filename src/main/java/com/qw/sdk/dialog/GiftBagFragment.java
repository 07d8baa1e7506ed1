/*
 * Lists gift bags in a ListView filled from a "gamecode" request. Each row shows the name,
 * content, remaining count and deadline, plus a claim button whose label and enabled state come
 * from the item. Tapping a row opens GiftContentDialog for that item. Tapping the button reports
 * "430" and posts "get_gamecode" with the item's id. On success it reloads the list, posts the
 * item on EventBus and shows GetGiftCodeDialog with the returned code.
 */
package com.qw.sdk.dialog;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.qw.QwSdk;
import com.qw.logreport.LogReportUtils;
import com.qw.sdk.adapter.CommonAdapter;
import com.qw.sdk.adapter.ViewHolder;
import com.qw.sdk.log.Log;
import com.qw.sdk.model.GiftCodeJBean;
import com.qw.sdk.model.GiftDatas;
import com.qw.sdk.model.GiftFragmentJBean;
import com.qw.sdk.model.LoginIntConfig;
import com.qw.sdk.net.http.CallBackAdapter;
import com.qw.sdk.utils.HttpUtils;
import com.qw.sdk.utils.RUtils;
import de.greenrobot.event.EventBus;

public class GiftBagFragment extends Fragment {

  /**
   * Set in onAttach, which runs before onCreateView, so the adapter built in initView gets a
   * non-null context.
   */
  private Context mContext;

  /**
   * The root view is inflated once and then reused each time the fragment's view is recreated.
   */
  private android.view.View mConvertView;

  private ListView qw_lv_gift_bag;

  private CommonAdapter<GiftDatas> commonAdapter;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    if (mConvertView == null) {
      mConvertView = inflater.inflate(RUtils.addRInfo("layout", "qw_fragment_gift_bag"), null);
    }
    // A view can have only one parent, so the cached root is detached from its old container
    // before the framework attaches it again.
    ViewGroup parent = (ViewGroup) mConvertView.getParent();
    if (parent != null) {
      parent.removeView(mConvertView);
    }
    // initView runs on every onCreateView, even for a reused root, so the adapter is rebuilt and
    // the list is fetched again each time.
    initView();
    return mConvertView;
  }

  @Override public void onAttach(Activity activity) {
    super.onAttach(activity);
    this.mContext = activity;
  }

  private void initView() {
    qw_lv_gift_bag = mConvertView.findViewById(RUtils.addRInfo("id", "qw_lv_gift_bag"));
    if (qw_lv_gift_bag != null) {
      qw_lv_gift_bag.setVerticalFadingEdgeEnabled(false);
      qw_lv_gift_bag.setHorizontalFadingEdgeEnabled(false);
    }

    commonAdapter = new CommonAdapter<GiftDatas>(mContext,
        RUtils.addRInfo("layout", "qw_item_gift_bag")) {

      @Override
      public void convert(ViewHolder holder, final GiftDatas item, int position, View convertView) {
        holder.setText(RUtils.addRInfo("id", "qw_tv_gift_name"), item.getName());
        holder.setText(RUtils.addRInfo("id", "qw_main_text_content"), item.getContent());
        holder.setText(RUtils.addRInfo("id", "qw_tv_gift_surplus"),
            "剩余量:" + item.getNum());

        holder.setText(RUtils.addRInfo("id", "qw_tv_gift_deadline"),
            "截止日期:" + item.getE_date());
        // The checks go in order: an already-claimed item shows "已领取" even when its total is 0.
        // Availability is judged by getTotal, not by the getNum value shown as remaining.
        if (item.getHad() == 1) {
          holder.setText(RUtils.addRInfo("id", "qw_btn_getgift"), "已领取");
          holder.setEnable(RUtils.addRInfo("id", "qw_btn_getgift"), false);
        } else if (item.getTotal() == 0) {
          holder.setText(RUtils.addRInfo("id", "qw_btn_getgift"), "已领完");
          holder.setEnable(RUtils.addRInfo("id", "qw_btn_getgift"), false);
        } else {
          holder.setText(RUtils.addRInfo("id", "qw_btn_getgift"), "领取");
          holder.setEnable(RUtils.addRInfo("id", "qw_btn_getgift"), true);
        }
        // The listener is replaced on every bind, so a recycled row always claims the item it
        // currently displays.
        holder.setOnClickListener(RUtils.addRInfo("id", "qw_btn_getgift"),
            new View.OnClickListener() {
              @Override public void onClick(View v) {
                LogReportUtils.getDefault().onReportInterval("430");
                getGiftCode(item);
              }
            });
      }
    };
    qw_lv_gift_bag.setAdapter(commonAdapter);

    qw_lv_gift_bag.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogReportUtils.getDefault().onReportInterval("420");
        // The row's item is taken from the adapter by its position.
        GiftDatas item = (GiftDatas) parent.getAdapter().getItem(position);
        GiftContentDialog giftContentDialog = new GiftContentDialog(item);
        giftContentDialog.show(getFragmentManager(), "giftContentDialog");
      }
    });
    initData(true);
  }

  /**
   * Sends the gift's getHd value as the giftbag_id form parameter.
   */
  private void getGiftCode(final GiftDatas giftDatas) {
    HttpUtils.getInstance()
        .postBASE_URL()
        .addDo("get_gamecode")
        .addParams("giftbag_id", giftDatas.getHd() + "")
        .build()
        .execute(new CallBackAdapter<GiftCodeJBean>(GiftCodeJBean.class) {
          @Override protected void onNext(GiftCodeJBean giftCodeJBean) {
            // Reloads the whole list so that the claimed item's button state comes fresh from the
            // server.
            initData(false);
            Log.i("giftDatas", giftCodeJBean.getInfo().getCode());
            // Posts the GiftDatas object itself, so any subscriber taking a GiftDatas parameter
            // receives the claimed item.
            EventBus.getDefault().post(giftDatas);
            GetGiftCodeDialog getGiftCodeDialog = new GetGiftCodeDialog(giftCodeJBean.getInfo().getCode());
            getGiftCodeDialog.show(getFragmentManager(), "getGiftCodeDialog");
          }
        });
  }

  private void setFloatViewRedPoint() {

    HttpUtils.getInstance()
        .postBASE_URL()
        .addDo("loginInitConfig")
        .addParams("uname", QwSdk.getInstance().getUser().getUsername())
        .build()
        .execute(new CallBackAdapter<LoginIntConfig>(LoginIntConfig.class) {
          @Override protected void onNext(LoginIntConfig loginIntConfig) {

          }
        });
  }

  private void initData(boolean isCache) {
    HttpUtils.getInstance()
        .postBASE_URL()
        .addDo("gamecode")
        .build()
        .execute(new CallBackAdapter<GiftFragmentJBean>(GiftFragmentJBean.class) {
          @Override protected void onNext(GiftFragmentJBean giftFragmentJBean) {
            // Replaces the adapter's data with the response's list as a whole, rather than merging
            // it.
            commonAdapter.setDatas(giftFragmentJBean.getData());
          }
        });
  }
}
