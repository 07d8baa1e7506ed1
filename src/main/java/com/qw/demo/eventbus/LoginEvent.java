/*
 * Immutable EventBus payload; QwSdk.loginResult posts code 1 after storing the new user.
 */
package com.qw.demo.eventbus;

/** Login state for the login dialogs: 1 = logged in (close), 2 = rebuild the phone view. */
public class LoginEvent {
    private final int code;

    public LoginEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
