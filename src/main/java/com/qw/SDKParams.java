/*
 * Read-only view over the host app's meta-data; a null Bundle becomes an empty one, so lookups
 * never need a null check.
 */
package com.qw;

import android.os.Bundle;

/**
 * The host app's &lt;meta-data&gt; settings.
 */
public class SDKParams {
    private final Bundle mMetaData;

    public SDKParams(Bundle metaData) {
        mMetaData = metaData == null ? new Bundle() : metaData;
    }

    /** The value as a float; 0 when absent or not a number (numbers stored as strings are read too). */
    public float getFloat(String key) {
        Object value = mMetaData.get(key);
        if (value instanceof Number) {
            // Any numeric type counts: an Integer 3 gives 3.0f.
            return ((Number) value).floatValue();
        }
        if (value instanceof String) {
            try {
                // Trimmed first, so " 1.5 " gives 1.5f, while "abc" lands in the catch and gives
                // 0.
                return Float.parseFloat(((String) value).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }
}
