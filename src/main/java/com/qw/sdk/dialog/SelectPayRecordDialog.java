/*
 * Lets the user pick a year and month for the recharge history and sends the pick back over
 * EventBus. Tapping the year or month row records which part is being edited in dateType and drops
 * down a SelectPayRecordPop. The popup posts the tapped position as an EventInt, and onEvent turns
 * it into label text and into the pending yearAndMoon. The confirm button posts yearAndMoon, which
 * starts at the current year and month, and then closes the dialog. The dialog stays on EventBus
 * from initView until onDismiss.
 */
package com.qw.sdk.dialog;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qw.demo.eventbus.EventDoubleInt;
import com.qw.demo.eventbus.EventInt;
import com.qw.sdk.log.Log;
import com.qw.sdk.utils.RUtils;
import de.greenrobot.event.EventBus;

import java.util.Calendar;

/**
 * @desc: 选择充值年月
 */

public class SelectPayRecordDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * SelectPayRecordPop compares the date type against this value when it picks the year list.
     */
    public static final String YEAR = "year";
    public final String MOON = "moon";

    private RelativeLayout qw_rl_select_year, qw_rl_select_moon;
    private TextView qw_tv_select_year, qw_tv_select_moon;
    private Button qw_btn_getselect_payrecord_date;
    private ImageView qw_iv_close_dia;
    private SelectPayRecordPop mPayRecordPop;

    @Override
    public String getLayoutId() {
        return "qw_dialog_select_payrecord_date";
    }

    @Override
    public void onStart() {
        super.onStart();

        // Sizes the window from the longer screen side. A 1920×1080 landscape screen gives 864×672
        // pixels, and the same screen in portrait gives the same size.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (getDialog() != null && getDialog().getWindow() != null) {
            if (dm.widthPixels > dm.heightPixels) {
                getDialog().getWindow().setLayout((int) (dm.widthPixels * 0.45), (int) (dm.widthPixels * 0.35));
            } else {
                getDialog().getWindow().setLayout((int) (dm.heightPixels * 0.45), (int) (dm.heightPixels * 0.35));
            }
        }
    }

    @Override
    public void initView(View view) {
        EventBus.getDefault().register(this);
        qw_iv_close_dia = view.findViewById(RUtils.addRInfo("id", "qw_iv_close_dia"));
        qw_iv_close_dia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        qw_rl_select_year = view.findViewById(RUtils.addRInfo("id", "qw_rl_select_year"));
        qw_rl_select_moon = view.findViewById(RUtils.addRInfo("id", "qw_rl_select_moon"));
        qw_tv_select_year = view.findViewById(RUtils.addRInfo("id", "qw_tv_select_year"));
        qw_tv_select_year.setTextColor(getResources().getColor(RUtils.addRInfo("color", "qw_main_text_color")));
        qw_tv_select_year.setText(Calendar.getInstance().get(Calendar.YEAR) + "年");
        qw_tv_select_moon = view.findViewById(RUtils.addRInfo("id", "qw_tv_select_moon"));
        qw_tv_select_moon.setTextColor(getResources().getColor(RUtils.addRInfo("color", "qw_main_text_color")));
        // Calendar.MONTH counts from 0, so the shown month is MONTH + 1, with a leading zero below
        // 10. MONTH 2 shows "03月" and MONTH 9 shows "10月".
        qw_tv_select_moon.setText(Calendar.getInstance().get(Calendar.MONTH) >= 9 ? (Calendar.getInstance().get(Calendar.MONTH) + 1) + "月" : ("0" + (Calendar.getInstance().get(Calendar.MONTH) + 1) + "月"));
        Log.i("月 ：" + Calendar.getInstance().get(Calendar.MONTH) + "1");
        qw_btn_getselect_payrecord_date = view.findViewById(RUtils.addRInfo("id", "qw_btn_getselect_payrecord_date"));
        qw_btn_getselect_payrecord_date.setOnClickListener(this);

        qw_rl_select_year.setOnClickListener(this);
        qw_rl_select_moon.setOnClickListener(this);
        // The popup is built only after the first layout, when the year row has a real width. That
        // width is used for both the popup's width and its height. onClick relies on this having
        // run.
        qw_rl_select_year.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mPayRecordPop = new SelectPayRecordPop(getActivity(), qw_rl_select_year.getWidth(), qw_rl_select_year.getWidth());
                qw_rl_select_year.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        // Sets the pending pick to the current year and 1-based month, so confirming without
        // touching either row requests the current month.
        if (yearAndMoon == null) {
            yearAndMoon = new EventDoubleInt();
            yearAndMoon.setYear(Calendar.getInstance().get(Calendar.YEAR));
            yearAndMoon.setMoon(Calendar.getInstance().get(Calendar.MONTH) + 1);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        Log.e(tag);
    }

    /**
     * Set by the last row tap and read again when the popup's EventInt arrives, so onEvent knows
     * which row the pick belongs to.
     */
    private String dateType = null;
    private EventDoubleInt yearAndMoon;

    @Override
    public void onClick(View v) {
        if (v == qw_rl_select_year) {
            dateType = YEAR;
        } else if (v == qw_rl_select_moon) {
            dateType = MOON;
        } else if (qw_btn_getselect_payrecord_date == v) {
            // Posts the same EventDoubleInt object this dialog has been updating.
            // PayRecordFrgment.onEvent receives it and reloads.
            EventBus.getDefault().post(yearAndMoon);
            dismiss();
            return;
        }
        // Both rows share one popup. Setting the type before showing it chooses which list the
        // popup offers, and the drop-down is anchored under the tapped row.
        mPayRecordPop.setDateType(dateType);
        mPayRecordPop.showAsDropDown(dateType.equals(YEAR) ? qw_rl_select_year : qw_rl_select_moon);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(EventInt eventInt) {
        if (dateType.equals(YEAR)) {
            // The position is an offset back from the current year, because the year list starts
            // at the current year. Position 2 becomes the current year minus 2.
            qw_tv_select_year.setText((Calendar.getInstance().get(Calendar.YEAR) - eventInt.getPosition()) + "年");
            yearAndMoon.setYear(Calendar.getInstance().get(Calendar.YEAR) - eventInt.getPosition());
        } else if (dateType.equals(MOON)) {
            // Month positions count from 0: position 0 is stored as month 1 and shown as "01月",
            // and position 11 becomes 12 and "12月".
            qw_tv_select_moon.setText(eventInt.getPosition() >= 9 ? (eventInt.getPosition() + 1) + "月" : "0" + (eventInt.getPosition() + 1) + "月");
            yearAndMoon.setMoon(eventInt.getPosition() + 1);
        }
    }
}
