/*
 * A TextView whose constructors each apply the typeface from FontCache once the superclass is set
 * up; when FontCache returns null, the typeface from the platform or style stays, and attrs may be
 * null.
 */
package com.qw.sdk.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.qw.sdk.utils.FontCache;

@SuppressLint("AppCompatCustomView")
public class HbTextView extends TextView {

    public HbTextView(Context context) {
        super(context);
        setBeTypeface(context);
    }

    public HbTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        setBeTypeface(context);
    }

    public HbTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBeTypeface(context);
    }

    /**
     * Runs last in every constructor, so it overrides any typeface set by XML attributes or style.
     */
    private void setBeTypeface(Context context) {
        Typeface defaultTypeFace = FontCache.getBeTypeFace(context);
        if (defaultTypeFace != null) {
            setTypeface(defaultTypeFace);
        }
    }
}
