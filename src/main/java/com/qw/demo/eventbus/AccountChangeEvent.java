/*
 * Immutable EventBus payload holding one account name, fixed at construction.
 */
package com.qw.demo.eventbus;

/** The account's password changed. */
public class AccountChangeEvent {
    private final String uname;

    public AccountChangeEvent(String uname) {
        this.uname = uname;
    }

    public String getUname() {
        return uname;
    }
}
