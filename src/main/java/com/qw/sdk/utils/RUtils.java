/*
 * Looks up resource ids by name in the running app's package, reads and writes string preferences
 * through SPUtils' shared file, parses stored login JSON and measures the screen. The addRInfo
 * overload without a Context uses BaseInfo.gContext and falls back to the QwSdk application.
 */
package com.qw.sdk.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.google.gson.reflect.TypeToken;
import com.qw.QwSdk;
import com.qw.sdk.model.LoginInfo;
import com.qw.sdk.net.status.BaseInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 按名称查资源 id (运行中应用的包名), 偏好字符串, 屏幕尺寸
 */
public class RUtils {

    private static Context context() {
        return BaseInfo.gContext != null ? BaseInfo.gContext : QwSdk.getInstance().getApplication();
    }

    /** 资源 id, 找不到 (或还没有 Context) 时为 0 */
    public static int addRInfo(String type, String name) {
        Context context = context();
        return context == null ? 0 : addRInfo(context, type, name);
    }

    public static int addRInfo(Context context, String type, String name) {
        // getIdentifier returns 0 when no resource of that type and name exists in the package.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /** 偏好中的字符串, 没有时为 "" */
    public static String getStringKeyForValue(Context context, String key) {
        return SPUtils.prefs(context).getString(key, "");
    }

    /** 保存字符串; value 为 null 时删除该键 */
    public static void setSharePreferences(Context context, String key, String value) {
        SPUtils.put(context, key, value);
    }

    /** 旧版本保存的账号: [{"u":..,"p":..}, ...]; 无法解析时为空列表 */
    public static List<LoginInfo> getLoginInfo(Context context, String json) {
        try {
            // The anonymous TypeToken subclass captures List<LoginInfo>, so Gson builds LoginInfo
            // elements rather than maps.
            List<LoginInfo> list = JsonUtils.fromJson(json, new TypeToken<List<LoginInfo>>() {
            }.getType());
            if (list != null) {
                // Null elements, e.g. from [null, {...}], are removed. Null or empty input makes
                // Gson return null, which falls through to the empty list.
                list.removeAll(Collections.singleton(null));
                return list;
            }
        } catch (Exception ignored) {
        }
        return new ArrayList<>();
    }

    @SuppressWarnings("deprecation")
    public static float getRealScreenWidth(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            // Real metrics include system decoration such as the navigation bar, so this can
            // exceed the app-area width.
            wm.getDefaultDisplay().getRealMetrics(dm);
            return dm.widthPixels;
        }
        // Without a WindowManager, falls back to the app-area width from the resources.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static float getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
