/*
 * Thin wrapper over android.util.Log with a fixed tag. String.valueOf turns a null message into
 * "null" instead of throwing.
 */
package com.qw.sdk.log;

/**
 * SDK 日志, 标签 "QwSdk"
 */
public class Log {

    private static final String TAG = "QwSdk";

    public static void i(String msg) {
        android.util.Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        android.util.Log.e(TAG, String.valueOf(msg));
    }
}
