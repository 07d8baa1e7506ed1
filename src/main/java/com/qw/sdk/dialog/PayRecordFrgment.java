/*
 * Shows the signed-in user's recharge history in a dialog, with a list and a running total.
 * initView builds the list adapter and starts a first load with no date. Picking a year and month
 * in SelectPayRecordDialog posts an EventDoubleInt, and onEvent turns it into a new load for that
 * month. Each load sends the session id, user name and date, then onNext refreshes the header and
 * replaces the adapter's data. The fragment stays on the default EventBus from onAttach to
 * onDestroy, so month picks reach it while it exists.
 */
package com.qw.sdk.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qw.QwSdk;
import com.qw.demo.eventbus.EventDoubleInt;
import com.qw.sdk.adapter.CommonAdapter;
import com.qw.sdk.adapter.ViewHolder;
import com.qw.sdk.log.Log;
import com.qw.sdk.model.PayRecordResult;
import com.qw.sdk.net.http.CallBackAdapter;
import com.qw.sdk.utils.HttpUtils;
import com.qw.sdk.utils.RUtils;
import de.greenrobot.event.EventBus;

/**
 * @desc: 用户充值记录
 */
public class PayRecordFrgment extends BaseDialogFragment {
    private Activity mActivity;

    /**
     * This registration pairs with the unregister in onDestroy, so EventDoubleInt posts arrive for
     * the fragment's whole attached life, including while the month dialog sits on top of it.
     */
    @Override
    public void onAttach(Activity activity) {
        this.mActivity = activity;
        EventBus.getDefault().register(this);
        super.onAttach(activity);
    }

    private RelativeLayout qw_rl_payrecord;
    private TextView qw_pay_record_money,qw_pay_record_date;
    private ListView qw_lv_pay_record;
    private ImageView qw_iv_close_dia,qw_img_select;

    /**
     * initData's callback writes into this adapter, so initView must build it before the first
     * load starts.
     */
    protected CommonAdapter commonAdapter;

    /**
     * An empty or null time_date is sent as an empty date parameter, which is what the first load
     * uses. Otherwise it is the year-month string built in onEvent. A progress dialog shows while
     * the request runs.
     */
    private void initData(String time_date){
        HttpUtils.getInstance()
                .postBASE_URL()
                .addDo("get_yb_list")
                .addParams("phpsessid", QwSdk.getInstance().getUser().getSessionId())
                .addParams("uname",QwSdk.getInstance().getUser().getUsername())
                .addParams("date", TextUtils.isEmpty(time_date)?"":time_date)
                .isShowprogressDia(mContext,true,"正在查询...")
                .build()
                .execute(new CallBackAdapter<PayRecordResult>(
                PayRecordResult.class) {
            @Override
            protected void onNext(PayRecordResult result) {
                Log.i("date : " + result.getDate());
                Log.i("money : " + result.getAllM());
                // The date label and the total change only when the result carries a date.
                // Otherwise they keep their previous text, while the list below is still replaced.
                if(!TextUtils.isEmpty(result.getDate())){
                    qw_pay_record_date.setText(result.getDate());
                    qw_pay_record_money.setText("累计充值￥" + result.getAllM());
                }

                commonAdapter.setDatas(result.getData());
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public String getLayoutId() {
        return "qw_dialog_pay_record";
    }

    @Override
    public void initView(View view) {
        qw_pay_record_date = view.findViewById(RUtils.addRInfo("id","qw_pay_record_date"));
        qw_rl_payrecord = view.findViewById(RUtils.addRInfo("id","qw_rl_payrecord"));
        qw_pay_record_money = view.findViewById(RUtils.addRInfo("id","qw_pay_record_money"));
        qw_pay_record_money.setTextColor(getResources().getColor(RUtils.addRInfo("color", "qw_input_text_hint_color")));
        qw_lv_pay_record = view.findViewById(RUtils.addRInfo("id","qw_lv_pay_record"));
        qw_img_select = view.findViewById(RUtils.addRInfo("id","qw_img_select"));
        qw_img_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectPayRecordDialog selectPayRecordDialog = new SelectPayRecordDialog();
                selectPayRecordDialog.show(getFragmentManager(),"selectPayRecordDialog");
            }
        });
        qw_iv_close_dia = view.findViewById(RUtils.addRInfo("id","qw_iv_close_dia"));
        qw_iv_close_dia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        //  qw_item_pay_record
        commonAdapter = new CommonAdapter<PayRecordResult.DataBean>(mContext,RUtils.addRInfo("layout","qw_item_pay_record")) {
            @Override
            public void convert(ViewHolder holder, PayRecordResult.DataBean dataBean, int position, View convertView) {
                holder.setText(RUtils.addRInfo("id","qw_pay_record_title"),dataBean.getPrdN());
                holder.setText(RUtils.addRInfo("id","qw_pay_record_time"),dataBean.getDate());
                holder.setTextColorRes(RUtils.addRInfo("id","qw_pay_record_time"),RUtils.addRInfo("color", "qw_input_text_hint_color"));
                holder.setText(RUtils.addRInfo("id","qw_tv_pay_record_money"),"￥" + dataBean.getOiM() + ".00");
            }
        };
        qw_lv_pay_record.setAdapter(commonAdapter);
        // Runs after the adapter is attached, so onNext always has a list to fill.
        initData("");
    }

    /**
     * EventBus calls this by its method name for each posted EventDoubleInt. The month is not
     * zero-padded, so year Y with month 3 is requested as "Y-3".
     */
    public void onEvent(EventDoubleInt eventDoubleInt){
        initData(eventDoubleInt.getYear() + "-" + eventDoubleInt.getMoon());
    }

}
