/*
 * Loads the SDK's asset font at most once per process and caches the result, including null when
 * the font is missing.
 */
package com.qw.sdk.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.io.InputStream;

/**
 * SDK 字体 (assets/fonts/qw_font.ttf), 只加载一次; 没有该字体时为 null
 */
public class FontCache {

    private static final String FONT_PATH = "fonts/qw_font.ttf";
    private static boolean loaded;
    private static Typeface typeface;

    public static synchronized Typeface getBeTypeFace(Context context) {
        if (!loaded) {
            // Set before the attempt so a failure is never retried; later calls keep returning
            // null.
            loaded = true;
            try {
                // Opening and closing the stream first checks that the asset exists, so a missing
                // font lands in the catch.
                InputStream in = context.getAssets().open(FONT_PATH);
                in.close();
                typeface = Typeface.createFromAsset(context.getAssets(), FONT_PATH);
            } catch (Exception e) {
                typeface = null;
            }
        }
        return typeface;
    }
}
