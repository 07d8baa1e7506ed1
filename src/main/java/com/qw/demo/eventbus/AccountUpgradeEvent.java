/*
 * Immutable EventBus payload; uname holds the new account name, set once.
 */
package com.qw.demo.eventbus;

/** The account was upgraded to a new name. */
public class AccountUpgradeEvent {
    private final String uname;

    public AccountUpgradeEvent(String uname) {
        this.uname = uname;
    }

    public String getUname() {
        return uname;
    }
}
