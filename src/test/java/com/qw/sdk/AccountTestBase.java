/*
 * Base for the account tests on top of SdkTestBase. It resets the click-guard statics before each
 * test and the upgrade flag after it. It also hands out phone numbers no other test uses and opens
 * user-centre rows the way a player taps them.
 */
package com.qw.sdk;

import android.view.View;
import android.widget.ListView;

import com.qw.sdk.utils.CommonUtils;
import com.qw.sdk.utils.Constants;
import com.qw.sdk.utils.IsFastClickUtils;

import org.junit.After;
import org.junit.Before;

import java.lang.reflect.Field;

/** Helpers for the account-centre tests: the user centre's rows and phones no other test uses. */
public abstract class AccountTestBase extends SdkTestBase {
    /**
     * Counter behind newPhone; it is static, so numbers stay unique across every test in one run.
     * The first number handed out is 13777000001.
     */
    private static long phones = 13777000000L;

    /** The fast-click guards keep their last click in statics: forget earlier clicks so the next one counts. */
    @Before
    public void forgetClicks() throws Exception {
        // Both guard classes keep a private static long lastClickTime. Setting it to 0 puts the
        // next click far outside any guard window, so that click counts.
        for (Class<?> c : new Class<?>[] {CommonUtils.class, IsFastClickUtils.class}) {
            Field f = c.getDeclaredField("lastClickTime");
            f.setAccessible(true);
            // The target is null because the field is static.
            f.setLong(null, 0);
        }
    }

    /** An upgrade leaves the login dialog on account login for the rest of the run. */
    @After
    public void forgetUpgrade() {
        Constants.QW_ISUPDATA_ACCOUNT = false;
    }

    protected static String newPhone() {
        return String.valueOf(++phones);
    }

    /** Taps a row of the user centre's list. */
    protected void row(View centre, int position) {
        ((ListView) view(centre, "qw_user_center_lv")).performItemClick(null, position, position);
        // Idling lets the dialog the row opens be shown before the caller looks for it.
        idle();
    }

    /** The account dialog, as a player opens it: user centre, then its first row. */
    protected View accountDialog() {
        QwApi.getInstance().accountCenter(activity);
        row(shown("userCenterDialog"), 0);
        return shown("accountDialog");
    }
}
