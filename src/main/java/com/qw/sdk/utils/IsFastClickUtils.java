/*
 * Two independent click detectors with synchronized static state shared by all callers: a
 * fast-click check and a counter of ten quick clicks in a row.
 */
package com.qw.sdk.utils;

/**
 * 快速点击判断与连续十次点击计数
 */
public class IsFastClickUtils {

    private static final long TEN_CLICK_INTERVAL = 1000;
    private static long lastClickTime;
    private static long lastTenClickTime;
    private static int tenClickCount;

    /** 距上一次点击不足 ms 时返回 true; 每次都记下本次点击 */
    public static synchronized boolean isFastClick(long ms) {
        long now = System.currentTimeMillis();
        // Every click updates the timestamp, fast or not. With ms 500 and clicks 300 ms apart,
        // every click after the first is reported fast.
        boolean fast = lastClickTime > 0 && now - lastClickTime < ms;
        lastClickTime = now;
        return fast;
    }

    /** 每次点击与上一次相隔 1 秒内则计数, 否则重新计数; 到第十次返回 true */
    public static synchronized boolean isTenClick() {
        long now = System.currentTimeMillis();
        // Clicks 900 ms apart count 1, 2 … 10 and the tenth returns true, while a gap of 1000 ms
        // or more resets to 1. The count keeps rising past 10, so further quick clicks keep
        // returning true until resetTenClick or a gap.
        tenClickCount = (lastTenClickTime > 0 && now - lastTenClickTime < TEN_CLICK_INTERVAL) ? tenClickCount + 1 : 1;
        lastTenClickTime = now;
        return tenClickCount >= 10;
    }

    public static synchronized void resetTenClick() {
        tenClickCount = 0;
        lastTenClickTime = 0;
    }
}
