/*
 * Pairs an integer tag with a CallbackListener of any result type; both fields are public and set
 * at construction.
 */
package com.qw.sdk.widget;

public class Callback {

    public int mTag;
    public CallbackListener<?> mCallbackListener;

    public Callback(int tag, CallbackListener<?> callbackListener) {
        this.mTag = tag;
        this.mCallbackListener = callbackListener;
    }
}
