/*
 * An edit text that shows a clear icon at its right edge while it has focus and holds text, and
 * empties itself when that icon is tapped. The view registers itself as its own focus listener and
 * text listener, and the hasFocus field links the two. Every time the icon is hidden, an optional
 * CustomEditTextDelListener is told through DelStr. Because it extends HbEditText, it also gets
 * the shared typeface.
 */
package com.qw.sdk.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.qw.sdk.utils.RUtils;

@SuppressLint("AppCompatCustomView")
public class CustomEditText extends HbEditText implements View.OnFocusChangeListener, TextWatcher {
    private Drawable mClearDrawable; //右侧消除图片
    /**
     * Last reported focus state, so onTextChanged toggles the icon only while focused.
     */
    private boolean hasFocus;
    private Context context;
    private CustomEditTextDelListener mDelListener;

    /**
     * Set after construction, so the hide that init performs never reaches this listener.
     */
    public void setmDelListener(CustomEditTextDelListener mDelListener) {
        this.mDelListener = mDelListener;
    }

    public CustomEditText(Context context) {
        this(context, null);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        // Passing editTextStyle keeps the platform's default edit text look when no other style is
        // given.
        this(context, attrs,android.R.attr.editTextStyle);
    }
    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
         // Index 2 is the right compound drawable. One set in the layout is reused as the clear
         // icon; otherwise a drawable resource is looked up by name through RUtils.
         mClearDrawable = getCompoundDrawables()[2];
         if (mClearDrawable == null) {
             mClearDrawable = getResources().getDrawable(RUtils.addRInfo("drawable", "qw_login_default_del"));
         }
         // The bounds must be set by hand because setCompoundDrawables uses the drawable's
         // existing bounds. These bounds also give the icon height that onTouchEvent uses for hit
         // testing.
         mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(),  mClearDrawable.getIntrinsicHeight());
        //默认设置隐藏图标
         setClearIconVisible(false);
         //设置焦点改变的监听
         setOnFocusChangeListener(this);
         //设置输入框文本改变的监听
         addTextChangedListener(this);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mClearDrawable != null) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                int x = (int) event.getX();
                // The horizontal hit zone is the strip between the text area's right edge and the
                // right padding, where the right drawable sits. For example, width 300, total
                // right padding 60 and right padding 10 require x strictly between 240 and 290.
                boolean isInnerWidth = (x > (getWidth() - getTotalPaddingRight())) &&
                        (x < (getWidth() - getPaddingRight()));
                int iconHeight = mClearDrawable.getBounds().height();
                int y = (int) event.getY();
                // The vertical zone assumes the icon is centred: height 100 and icon height 40
                // give a distance of 30, so y must lie strictly between 30 and 70.
                int distance = (getHeight() - iconHeight) / 2;
                boolean isInnerHeight = (y > distance) && (y < (distance + iconHeight));
                if (isInnerHeight && isInnerWidth) {
                    // Setting empty text fires onTextChanged, which hides the icon while the field
                    // is focused.
                    this.setText("");
                }
            }
        }

        // The event always reaches the superclass, so the same tap still moves the cursor and
        // handles focus.
        return super.onTouchEvent(event);
    }

    /**
     * Every hide notifies mDelListener, including a hide caused by losing focus, not only one that
     * follows a clear tap.
     */
    private void setClearIconVisible(boolean visible){
        if(!visible&&mDelListener!=null){
            mDelListener.DelStr();
        }
        // Only the right slot changes; the left, top and bottom drawables are passed back
        // unchanged.
        Drawable right = visible ? mClearDrawable : null;
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1],
                right, getCompoundDrawables()[3]);
    }
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.hasFocus = hasFocus;
        // On regaining focus the icon shows only if text is present.
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Runs on every edit, including the setText from a clear tap; while unfocused the icon stays
     * hidden.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (hasFocus) {
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Called each time the clear icon is hidden.
     */
    public interface CustomEditTextDelListener{
         void DelStr();
    }
}
