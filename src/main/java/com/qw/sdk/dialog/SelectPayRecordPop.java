/*
 * Drop-down list of years or months for the recharge-history picker. The constructor fixes the
 * size and builds both lists up front. setDateType chooses which list initView gives the adapter.
 * Tapping a row posts its position as an EventInt and closes the popup.
 */
package com.qw.sdk.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.qw.demo.eventbus.EventInt;
import com.qw.sdk.adapter.CommonAdapter;
import com.qw.sdk.adapter.ViewHolder;
import com.qw.sdk.log.Log;
import com.qw.sdk.utils.RUtils;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * @desc: 选择充值年月份列表
 */

public class SelectPayRecordPop extends BasePopupWindow {

    private List<String> yearList;
    private List<String> moonList;
    private CommonAdapter<String> commonAdapter;
    private ListView qw_ls_select_payrecord_data;

    /**
     * dateType must be set before initView runs, because initView calls equals on it to choose the
     * list.
     */
    public void setDateType(String dateType) {
        this.dateType = dateType;
        initData();
    }

    private String dateType;
    private int width, height;

    public SelectPayRecordPop(Activity context, int width, int height) {
        super(context);
        this.width = width;
        this.height = height;
        Log.i("pop width : " + width);
        Log.i("pop height : " + height);
        getList(Calendar.getInstance().get(Calendar.YEAR));
    }

    /**
     * Months run from "01月" to "12月". Years run from the given year down to the year in the loop
     * bound, newest first, so position i means year minus i. A year three past the bound gives
     * four entries. A year before the bound gives an empty year list.
     */
    private void getList(int year) {
        yearList = new ArrayList<>();
        moonList = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            moonList.add((i < 10 ? ("0" + i) : (i + "")) + "月");
        }
        for (int i = 0; i <= (year - 2015); i++) {
            yearList.add((year - i) + "年");
        }
    }

    @Override
    public String getLayoutId() {
        return "qw_pop_select_payrecord_date";
    }

    @Override
    public void initView(View view) {
        qw_ls_select_payrecord_data = view.findViewById(RUtils.addRInfo("id", "qw_ls_select_payrecord_data"));
        commonAdapter = new CommonAdapter<String>(activity, RUtils.addRInfo("layout", "qw_item_select_payrecord_date")) {
            @Override
            public void convert(ViewHolder holder, String s, int position, View convertView) {
                holder.setText(RUtils.addRInfo("id", "qw_tv_select_payrecord_data"), s);
                holder.setTextColorRes(RUtils.addRInfo("id", "qw_tv_select_payrecord_data"), RUtils.addRInfo("color", "qw_main_text_color"));
            }
        };
        qw_ls_select_payrecord_data.setAdapter(commonAdapter);
        qw_ls_select_payrecord_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the position is posted. The receiver maps it back to a year or month, which
                // works because both lists keep a fixed order.
                EventBus.getDefault().post(new EventInt(position));
                dismiss();
            }
        });
        commonAdapter.setDatas(dateType.equals(SelectPayRecordDialog.YEAR) ? yearList : moonList);
        // The size comes from the constructor; the picker dialog passes the year row's width for
        // both values.
        setWidth(width);
        setHeight(height);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }
}
