/*
 * Process-wide mutable session and configuration values held in static fields, read and written by
 * other classes without synchronization.
 */
package com.qw.sdk.net.status;

import android.content.Context;
import android.content.pm.ActivityInfo;

import com.qw.sdk.model.LoginReturn;

/**
 * 进程内的会话与配置状态
 */
public class BaseInfo {

    public static LoginReturn gSessionObj;
    public static Context gContext;
    public static String gAppId;
    public static String gAppKey;
    public static String gWXAppId;
    public static String gQQAppId;
    public static String gChannelId;
    public static String gOAId;
    /** 最近一次应答的 sessionId, 验证码流程的下一步会带上 */
    public static String tempPhpsessid;
    public static String argeement_url;
    public static String PayType;
    /** QwApi.setScreenOrientation 的结果, SDK 自己的页面打开时套用 */
    public static int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    public static int isHaveAccountUpgrade;
    /**
     * Starts true.
     */
    public static boolean isShowFloatView = true;
}
