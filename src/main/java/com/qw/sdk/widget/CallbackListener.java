/*
 * Base class for result callbacks: subclasses implement callback(code, result), and the class also
 * holds an optional string result and a destroy flag.
 */
package com.qw.sdk.widget;

public abstract class CallbackListener<T> {
    private String mResult;
    private boolean destroy = false;

    public abstract void callback(int code, T result);

    public void setResult(String result) {
        mResult = result;
    }

    public String getResult() {
        return mResult;
    }

    /**
     * Only raises the flag; nothing here stops callback from running afterwards, and the flag is
     * read only through isDestroy.
     */
    public void destroy() {
        destroy = true;
    }

    public boolean isDestroy() {
        return destroy;
    }
}
