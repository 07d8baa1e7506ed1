/*
 * Implemented by the game; QwSdk calls it for status codes and after each login.
 */
package com.qw;

import com.qw.sdk.model.SDKUser;

/**
 * The game's callback, given to QwApi.initSDK. Codes: 1 init done, 8 logged out, 10 paid, 11 pay failed, 33 pay cancelled.
 */
public interface SDKCallBack {
    void onResult(int code, String msg);

    void onLoginResult(SDKUser user);
}
