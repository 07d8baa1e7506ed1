package com.qw.sdk.animation;

import android.animation.AnimatorListenerAdapter;

/**
 * 空实现的动画监听, 只需重写用到的回调
 */
public abstract class AbsAnimatorListener extends AnimatorListenerAdapter {
}
