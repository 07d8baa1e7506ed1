/*
 * Global mutable flags shared across the SDK as static booleans; all start false and have no
 * synchronization.
 */
package com.qw.sdk.utils;

/**
 * 进程内状态标志
 */
public class Constants {
    /** 账号刚升级 */
    public static boolean QW_ISUPDATA_ACCOUNT = false;
    public static boolean ISPAYCALLBACK = false;
    /** 支付对话框正在显示 */
    public static boolean TWPAYDIALOGSHOWING = false;
    /** 使用过网页支付页, 返回时需重新查询订单 */
    public static boolean ISWEBPAY = false;
}
