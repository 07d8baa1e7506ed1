/*
 * Callback pair for a timed-out login and for switching accounts.
 */
package com.qw.sdk.dialog.callback;

public interface SwiAccountCallBack {

    void timeOutLogin();
    void swiAccount();
}
