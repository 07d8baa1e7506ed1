/*
 * Checks the pay records dialog: a paid order of the current month appears with its total, and
 * choosing another year or month through the select dialog reloads the list. The select dialog
 * opens its year and month lists in popup windows, read here as the application's latest popup.
 * The expected date text is built from the current year and month, so the tests pass in any month.
 */
package com.qw.sdk;

import android.view.View;
import android.widget.ListView;

import com.qw.PayParams;
import com.qw.sdk.dialog.PayRecordFrgment;

import org.junit.Test;
import static org.robolectric.Shadows.shadowOf;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;

/** The pay records dialog and its year/month choice. */
public class PayRecordTest extends SdkTestBase {
    /**
     * Read once when the test object is made, so both values agree with what the dialog shows only
     * if the month does not turn over during the test.
     */
    private final int year = Calendar.getInstance().get(Calendar.YEAR);
    /**
     * Calendar.MONTH counts from 0, so 1 is added; a month index of 2 gives 3.
     */
    private final int month = Calendar.getInstance().get(Calendar.MONTH) + 1;

    /** Nothing in the SDK opens the records, so the test shows them as a game would. */
    private View records() {
        new PayRecordFrgment().show(activity.getFragmentManager(), "payRecord");
        return shown("payRecord");
    }

    private ListView popupList() {
        // Only the popup opened last is read, so each call must follow the click that opens the
        // wanted list.
        return view(shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView(), "qw_ls_select_payrecord_data");
    }

    private String row(ListView list, int position, String id) {
        // A null convertView makes the adapter inflate a new row, so the text reflects the data at
        // call time.
        return text(list.getAdapter().getView(position, null, list), id);
    }

    @Test
    public void paidOrdersOfTheChosenMonthAreListed() {
        loggedIn(null);
        PayParams p = PayTest.pay(activity);
        // The pay dialog is closed and the order is then marked paid straight on the server, so no
        // pay channel is involved.
        click(shown("payDialog"), "qw_iv_close_dia");
        server.markOrderPaid(p.getOrderID());
        View d = records();
        ListView list = view(d, "qw_lv_pay_record");
        await("records", () -> list.getAdapter().getCount() == 1);
        // The records header shows the month without a leading zero, unlike the select dialog
        // below.
        assertEquals(year + "-" + month, text(d, "qw_pay_record_date"));
        // The total is the sum of the listed orders; one 6-yuan order gives 6.
        assertEquals("累计充值￥6", text(d, "qw_pay_record_money"));
        assertEquals("60元宝", row(list, 0, "qw_pay_record_title"));
        assertEquals("￥6.00", row(list, 0, "qw_tv_pay_record_money"));

        click(d, "qw_img_select");
        View select = shown("selectPayRecordDialog");
        click(select, "qw_rl_select_year");
        // Year position 1 is the year before the current one, since position 0 is the current
        // year.
        popupList().performItemClick(null, 1, 0);
        click(select, "qw_btn_getselect_payrecord_date");
        await("last year", () -> text(d, "qw_pay_record_date").equals((year - 1) + "-" + month));
        assertEquals(0, list.getAdapter().getCount());
        // Last year has no paid orders, so the list is empty and the total is 0.
        assertEquals("累计充值￥0", text(d, "qw_pay_record_money"));
    }

    @Test
    public void yearsRunBackTo2015AndMonthsHaveTwoDigits() {
        loggedIn(null);
        click(records(), "qw_img_select");
        View select = shown("selectPayRecordDialog");
        assertEquals(year + "年", text(select, "qw_tv_select_year"));
        // The select dialog pads months below 10 with a zero, so 9 shows as 09.
        assertEquals((month < 10 ? "0" : "") + month + "月", text(select, "qw_tv_select_moon"));
        click(select, "qw_rl_select_year");
        ListView years = popupList();
        int count = years.getAdapter().getCount();
        // The list runs from the current year down to 2015, one entry a year, so a current year Y
        // gives Y minus 2014 entries.
        assertEquals(year - 2015 + 1, count);
        assertEquals(year + "年", row(years, 0, "qw_tv_select_payrecord_data"));
        // The last position is the oldest year, 2015.
        years.performItemClick(null, count - 1, 0);
        assertEquals("2015年", text(select, "qw_tv_select_year"));
        click(select, "qw_rl_select_moon");
        ListView months = popupList();
        assertEquals(12, months.getAdapter().getCount());
        assertEquals("01月", row(months, 0, "qw_tv_select_payrecord_data"));
        assertEquals("12月", row(months, 11, "qw_tv_select_payrecord_data"));
        // Positions count from 0, so position 8 is the ninth month, padded to 09.
        months.performItemClick(null, 8, 0);
        assertEquals("09月", text(select, "qw_tv_select_moon"));
        click(select, "qw_rl_select_moon");
        // The month list is opened again because choosing an entry closes the popup; position 9
        // gives 10, which needs no padding.
        popupList().performItemClick(null, 9, 0);
        assertEquals("10月", text(select, "qw_tv_select_moon"));
    }
}
