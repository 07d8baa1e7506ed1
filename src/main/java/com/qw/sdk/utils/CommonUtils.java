/*
 * Reads typed values from the host app's manifest meta-data, builds device identifiers, checks
 * network state and installed packages, and throttles clicks through one shared timestamp. Each
 * meta-data read fetches the ApplicationInfo afresh. getAndroidId falls back to a generated id
 * stored through SPUtils, so the value stays the same across launches.
 */
package com.qw.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 读取宿主 meta-data、设备标识、应用检查、点击节流
 */
public class CommonUtils {

    /**
     * Shared by all callers of isFastDoubleClick; 0 means no click has been recorded yet.
     */
    private static long lastClickTime;

    private static Bundle metaData(Context context) {
        // Any lookup failure gives null, so callers treat every key as absent.
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (Exception e) {
            return null;
        }
    }

    private static Object metaValue(Context context, String key) {
        Bundle bundle = metaData(context);
        return bundle == null ? null : bundle.get(key);
    }

    public static int getIntFromMateData(Context context, String key) {
        Object value = metaValue(context, key);
        // Manifest values may arrive as numbers or strings. Numbers are truncated to int, and
        // strings are trimmed and parsed, e.g. " 42 " gives 42. Absent or unparsable values give
        // 0.
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return value == null ? 0 : Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String getStringFromMateData(Context context, String key) {
        Object value = metaValue(context, key);
        // An absent key gives "". Other types go through String.valueOf, e.g. a numeric 123 gives
        // "123".
        return value == null ? "" : String.valueOf(value);
    }

    public static boolean getBooleanFromMateData(Context context, String key) {
        Object value = metaValue(context, key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        // A string "TRUE" or " true " also counts; anything else is false.
        return value != null && "true".equalsIgnoreCase(value.toString().trim());
    }

    public static String getAgentId(Context context) {
        return getStringFromMateData(context, "QW_AGENT_ID");
    }

    public static String getSiteId(Context context) {
        return getStringFromMateData(context, "QW_SITE_ID");
    }

    /**
     * "型号-IMEI-AndroidId"; 读不到 IMEI 时用 AndroidId 代替。各段不含 '-'
     */
    @SuppressWarnings({"deprecation", "MissingPermission"})
    public static String getDeviceParams(Context context) {
        String androidId = getAndroidId(context);
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Any failure, including a missing permission, leaves imei null so the Android id is
            // used below.
            imei = tm == null ? null : tm.getDeviceId();
        } catch (Throwable e) {
            imei = null;
        }
        if (TextUtils.isEmpty(imei)) {
            imei = androidId;
        }
        String model = TextUtils.isEmpty(Build.MODEL) ? "android" : Build.MODEL;
        // Dashes inside the segments are replaced or removed so the result always splits into
        // three parts, e.g. model "A-1", imei "x", id "y" gives "A_1-x-y".
        return model.replace("-", "_") + "-" + imei.replace("-", "") + "-" + androidId;
    }

    /**
     * Settings.Secure.ANDROID_ID; 为空时生成一个并保存在 SDK 的偏好文件里
     */
    public static String getAndroidId(Context context) {
        String id = null;
        try {
            // Failure is ignored; a null or empty id falls through to the stored or generated one.
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ignored) {
        }
        if (TextUtils.isEmpty(id)) {
            id = (String) SPUtils.get(context, "qw_device_id", "");
            if (TextUtils.isEmpty(id)) {
                // 16 hex characters from a random UUID, saved so later calls return the same id.
                id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                SPUtils.put(context, "qw_device_id", id);
            }
        }
        return id.replace("-", "");
    }

    @SuppressWarnings("deprecation")
    public static boolean isNetWorkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 与上一次点击间隔小于 ms 时返回 true (应忽略本次点击)
     */
    public static synchronized boolean isFastDoubleClick(long ms) {
        long now = System.currentTimeMillis();
        // The first click never counts as fast, and a rejected click does not move the timestamp.
        // With ms 500 and clicks at t, t+300, t+600: t+300 is rejected and t+600 is measured from
        // t, so it is accepted.
        if (lastClickTime > 0 && now - lastClickTime < ms) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 only checks existence; NameNotFoundException means the package is not
            // installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getAppName(Context context) {
        PackageManager pm = context.getPackageManager();
        return String.valueOf(pm.getApplicationLabel(context.getApplicationInfo()));
    }
}
