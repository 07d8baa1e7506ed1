/*
 * Listener that receives the logged-in SDKUser or an error code and message.
 */
package com.qw.sdk.callback;

import com.qw.sdk.model.SDKUser;

public interface LoginForResultListern {
    void onSucceed(SDKUser sdkUser);
    void onError(int code, String error);
}
