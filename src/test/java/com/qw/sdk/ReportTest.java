/*
 * Checks what the server records as roles and events. It covers role data submitted for a
 * logged-in player and the toast for a data type out of range. It checks that interval events wait
 * for a fifth event or for 10 s of looper time, while a right-now event goes at once. It also
 * checks that ten taps on the account dialog's title, on a device listed as internal, set off the
 * emulated pay report. Interval timing is driven with later, so the batching is measured in
 * main-looper time, not wall time.
 */
package com.qw.sdk;

import android.view.View;
import android.widget.ListView;

import com.qw.UserExtraData;
import com.qw.logreport.LogReportUtils;
import com.qw.sdk.dialog.AccountDialog;
import com.qw.sdk.utils.CommonUtils;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Role data and event reports, as the server receives them. */
public class ReportTest extends SdkTestBase {

    /**
     * True when any event the server recorded has this action and type, whatever batch it
     * travelled in.
     */
    private static boolean sent(String action, String type) {
        for (Map<String, Object> e : server.events()) {
            if (action.equals(e.get("action")) && type.equals(e.get("type"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The role ID follows the type, so type 3 gives r3 and each submission can be told apart.
     */
    private static UserExtraData role(int type) {
        UserExtraData data = new UserExtraData();
        data.setDataType(type);
        data.setRoleID("r" + type);
        data.setRoleName("勇者");
        data.setRoleLevel("12");
        data.setServerID("1");
        data.setServerName("一服");
        return data;
    }

    @Test
    public void roleDataReachesTheServerAndABadTypeIsToasted() {
        String uname = loggedIn(null);
        QwApi.getInstance().submitExtendData(activity, role(3));
        await("role", () -> server.roles().toString().contains("uname=" + uname));
        Map<String, String> r = server.roles().get(server.roles().size() - 1);
        // Comparing the whole string form pins both the set of fields and the order in which the
        // server's map prints them.
        assertEquals("{data_type=3, role_id=r3, role_level=12, role_name=勇者, server_id=1, server_name=一服, uname="
                + uname + "}", r.toString());
        QwApi.getInstance().submitExtendData(activity, role(0));
        // Type 0 is refused with this toast.
        assertEquals("error datatype:0!上报数据datatype不能大于5也不能小于0", toast());
    }

    @Test
    public void intervalEventsGoInBatchesAndNowEventsAtOnce() throws Exception {
        // A per-run prefix keeps these actions apart from events that other tests left on the
        // shared server.
        String t = "ev" + System.nanoTime() + "_";
        LogReportUtils log = LogReportUtils.getDefault();
        for (int i = 1; i <= 5; i++) {
            // These five events and the 10 s after them come before the events this test counts,
            // so the batch checked below starts with t+1.
            log.onReportInterval(t + "earlier" + i);
        }
        later(10000);
        for (int i = 1; i <= 4; i++) {
            log.onReportInterval(t + i);
        }
        // 9.9 s is just under the 10 s used below, so after four events and 9.9 s the batch must
        // still be held back.
        later(9900);
        log.onReportRightNow(t + "now", new JSONObject("{\"order_id\":\"o1\"}"));
        await("now", () -> server.events().toString().contains("action=" + t + "now, extra={order_id=o1}, type=now"));
        // The right-now event has arrived, yet t+1 has not: four interval events and 9.9 s are not
        // enough to send them.
        assertFalse(sent(t + 1, "interval"));
        log.onReportInterval(t + 5);
        // The fifth interval event sends the batch, t+1 included, with no further looper time
        // passing.
        await("the fifth sends the batch", () -> sent(t + 1, "interval") && sent(t + 5, "interval"));
        log.onReportInterval(t + 6);
        // A lone interval event goes out once a full 10 s of looper time has passed.
        later(10000);
        await("after 10 s", () -> sent(t + 6, "interval"));
    }

    @Test
    public void tenTapsOnAnInternalDeviceSendTheEmulatedPayReport() {
        PayTest.meta("QW_JRTT_APPIID", 1);
        String device = CommonUtils.getDeviceParams(activity.getApplication());
        // Listing this device's params on the server marks it internal; the finally block removes
        // it again, because the server is shared by every test.
        server.internalImeis().add(device);
        try {
            String uname = loggedIn(null);
            QwApi.getInstance().accountCenter(activity);
            ListView menu = view(shown("userCenterDialog"), "qw_user_center_lv");
            // The first menu item opens the account dialog.
            menu.performItemClick(null, 0, 0);
            View d = shown("accountDialog");
            AccountDialog account = fragment("accountDialog");
            // The taps begin only once the dialog's internal_imei list has been filled from the
            // server.
            await("internal devices", () -> !account.internal_imei.isEmpty());
            for (int i = 0; i < 10; i++) {
                click(d, "qw_tv_top_title");
            }
            assertEquals("模拟付费上报:1", toast());
            await("report", () -> server.events().toString().contains("type=pay_emulate, uname=" + uname));
        } finally {
            server.internalImeis().remove(device);
        }
    }
}
