/*
 * Immutable EventBus payload pairing a pay code with its message; the codes are the same ones
 * SDKCallBack.onResult receives.
 */
package com.qw.demo.eventbus;

/** A pay result: 10 paid, 11 failed, 33 cancelled. */
public class PayResultEvent {
    private final int payCode;
    private final String msg;

    public PayResultEvent(int payCode, String msg) {
        this.payCode = payCode;
        this.msg = msg;
    }

    public int getPayCode() {
        return payCode;
    }

    public String getMsg() {
        return msg;
    }
}
