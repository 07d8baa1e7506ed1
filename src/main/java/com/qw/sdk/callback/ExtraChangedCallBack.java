/*
 * Callback for extra-data changes, given a code, a message and a Bundle.
 */
package com.qw.sdk.callback;

import android.os.Bundle;

public interface ExtraChangedCallBack {
    void onExtraChanged(int code, String msg, Bundle bundle);
}
