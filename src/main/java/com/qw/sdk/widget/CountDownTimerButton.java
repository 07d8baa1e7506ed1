/*
 * A button that disables itself for 60 seconds after startTimer, showing the remaining seconds,
 * then restores the text it had before the first start. Restarting while counting cancels the old
 * timer but keeps the saved text. Detaching from the window cancels the timer and restores the
 * button at once, so no timer keeps updating a detached view.
 */
package com.qw.sdk.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 获取验证码按钮: startTimer() 后禁用并倒数 60 秒 ("60s"), 结束后恢复原文字
 */
@SuppressLint("AppCompatCustomView")
public class CountDownTimerButton extends Button {

    private static final long TOTAL_MS = 60 * 1000;

    private CountDownTimer mTimer;
    private CharSequence mOriginalText;

    public CountDownTimerButton(Context context) {
        super(context);
    }

    public CountDownTimerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        } else {
            // Saved only when no timer is running, so a restart does not save a countdown label
            // such as "45s" as the original.
            mOriginalText = getText();
        }
        setEnabled(false);
        setText(TOTAL_MS / 1000 + "s");
        mTimer = new CountDownTimer(TOTAL_MS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up so the label changes on whole seconds, e.g. 59,400 ms left shows "60s"
                // and 58,400 shows "59s".
                setText((millisUntilFinished + 999) / 1000 + "s");
            }

            @Override
            public void onFinish() {
                // Cleared so the next startTimer takes the else branch and saves the current text
                // again.
                mTimer = null;
                setText(mOriginalText);
                setEnabled(true);
            }
        };
        mTimer.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
            setText(mOriginalText);
            setEnabled(true);
        }
        super.onDetachedFromWindow();
    }
}
