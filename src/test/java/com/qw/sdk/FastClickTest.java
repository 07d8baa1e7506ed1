/*
 * Tests the three click guards on the Robolectric clock. isFastClick compares each tap with the
 * last tap, isFastDoubleClick compares it with the last accepted tap, and isTenClick counts taps
 * under a second apart until the tenth. The worked times below pin the strict 300 ms bound.
 */
package com.qw.sdk;

import com.qw.sdk.utils.CommonUtils;
import com.qw.sdk.utils.IsFastClickUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The fast-click rules. They read System.currentTimeMillis, so their package is instrumented here:
 * Robolectric then answers that call from its own clock, which later(ms) moves on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.qw.sdk.utils")
public class FastClickTest {

    private static void later(long ms) {
        // Idling the main looper for a duration moves Robolectric's clock by that much, and the
        // instrumented utils read that clock.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    @Test
    public void fastSlowAndTenTaps() {
        // isFastClick remembers every tap, so taps 200 ms apart stay fast.
        assertFalse(IsFastClickUtils.isFastClick(300));
        later(200);
        assertTrue(IsFastClickUtils.isFastClick(300));
        later(200);
        assertTrue(IsFastClickUtils.isFastClick(300));
        later(300);
        // The last tap was at 400 ms and this one is at 700 ms, exactly 300 ms later, which is not
        // fast, so the bound is strictly less than 300.
        assertFalse(IsFastClickUtils.isFastClick(300));

        // isFastDoubleClick remembers only the taps it lets through.
        assertFalse(CommonUtils.isFastDoubleClick(300));
        later(200);
        // The tap at 200 ms is rejected and not remembered. The tap at 400 ms is 400 ms after the
        // accepted tap at 0, so it is let through.
        assertTrue(CommonUtils.isFastDoubleClick(300));
        later(200);
        assertFalse(CommonUtils.isFastDoubleClick(300));

        // Ten taps each under a second apart; a reset or a pause of a second starts the count again.
        for (int i = 1; i < 10; i++) {
            assertFalse("tap " + i, IsFastClickUtils.isTenClick());
            later(900);
        }
        // Nine taps 900 ms apart all return false; the tenth, still under a second after the
        // ninth, returns true.
        assertTrue(IsFastClickUtils.isTenClick());
        IsFastClickUtils.resetTenClick();
        for (int i = 0; i < 4; i++) {
            assertFalse("tap " + i + " after the reset", IsFastClickUtils.isTenClick());
            later(100);
        }
        // The four taps since the reset end with a gap of 1100 ms, so they are dropped and ten
        // fresh taps are needed.
        later(1000);
        for (int i = 1; i < 10; i++) {
            assertFalse("tap " + i + " after the pause", IsFastClickUtils.isTenClick());
            later(100);
        }
        assertTrue(IsFastClickUtils.isTenClick());
    }
}
