/*
 * No-op ExtraChangedCallBack, so a caller overrides onExtraChanged only when it needs it.
 */
package com.qw.sdk.callbackadapter;

import android.os.Bundle;

import com.qw.sdk.callback.ExtraChangedCallBack;

public class ExtraChangedCallBackAdapter implements ExtraChangedCallBack {
    public void onExtraChanged(int code, String msg, Bundle bundle) {
    }

}
