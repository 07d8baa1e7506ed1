package com.qw.sdk;

import android.content.pm.ActivityInfo;

import com.qw.sdk.net.status.BaseInfo;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** QwApi's small calls: the player's uid, the channel and the screen orientation setting. */
public class ApiTest extends SdkTestBase {

    @Test
    public void uidChannelAndOrientation() {
        assertNull(QwApi.getInstance().getUid());
        String uname = loggedIn(null);
        assertEquals(server.account(uname).uid, QwApi.getInstance().getUid());

        BaseInfo.gChannelId = null;
        assertEquals("1", QwApi.getChannel());

        QwApi.getInstance().setScreenOrientation(QwApi.SCREEN_ORIENTATION_PORTRAIT);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, BaseInfo.screenOrientation);
        QwApi.getInstance().setScreenOrientation(QwApi.SCREEN_ORIENTATION_LANDSCAPE);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, BaseInfo.screenOrientation);
        QwApi.getInstance().setScreenOrientation(QwApi.SCREEN_ORIENTATION_AUTO);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, BaseInfo.screenOrientation);
    }
}
