/*
 * A Button whose constructors each apply the typeface from FontCache once the superclass is set
 * up; when FontCache returns null, the typeface from the platform or style stays.
 */
package com.qw.sdk.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.qw.sdk.utils.FontCache;

@SuppressLint("AppCompatCustomView")
public class HbButton extends Button {


    public HbButton(Context context) {
        super(context);

        setBeTypeface(context);
    }

    public HbButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBeTypeface(context);
    }

    public HbButton(Context context, AttributeSet attrs, int defStyleAttr) {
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
