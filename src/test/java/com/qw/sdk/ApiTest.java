/*
 * Checks QwApi's small static-backed calls. setScreenOrientation stores a sensor orientation in
 * BaseInfo that the SDK's web pages then request, getUid is null until login and then gives the
 * server's uid, and getChannel gives a default once the channel static is cleared. The orientation
 * static is restored in a finally, as other tests share it.
 */
package com.qw.sdk;

import android.content.pm.ActivityInfo;

import com.qw.sdk.activity.CommonWebActivity;
import com.qw.sdk.net.status.BaseInfo;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** QwApi's small calls: the player's uid, the channel and the screen orientation setting. */
public class ApiTest extends SdkTestBase {

    @Test
    public void uidChannelAndOrientation() {
        QwApi.getInstance().setScreenOrientation(QwApi.SCREEN_ORIENTATION_PORTRAIT);
        // The portrait setting is stored as the sensor-portrait variant, and auto is stored as
        // full sensor.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, BaseInfo.screenOrientation);
        QwApi.getInstance().setScreenOrientation(QwApi.SCREEN_ORIENTATION_AUTO);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, BaseInfo.screenOrientation);
        // The SDK's own pages open in the orientation the game set.
        QwApi.getInstance().setScreenOrientation(QwApi.SCREEN_ORIENTATION_LANDSCAPE);
        // The agreement link starts CommonWebActivity. That intent is then built into a real
        // activity to read the orientation the activity requested.
        click(shown("logindialog"), "qw_tv_accept_agreement");
        try {
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, Robolectric.buildActivity(CommonWebActivity.class,
                    shadowOf(activity).getNextStartedActivity()).setup().get().getRequestedOrientation());
        } finally {
            // The shared static is reset even when the assertion fails, so later tests start
            // unspecified.
            BaseInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }

        assertNull(QwApi.getInstance().getUid());
        String uname = loggedIn(null);
        assertEquals(server.account(uname).uid, QwApi.getInstance().getUid());

        BaseInfo.gChannelId = null;
        // With the static channel cleared, getChannel answers "1".
        assertEquals("1", QwApi.getChannel());
    }
}
