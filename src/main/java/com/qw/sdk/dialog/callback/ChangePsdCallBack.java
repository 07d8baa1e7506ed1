/*
 * Single no-argument callback for reporting a successful password change.
 */
package com.qw.sdk.dialog.callback;

public interface ChangePsdCallBack {

    void changePsdSucceed();
}
