/*
 * Immutable EventBus payload carrying the read state as a string, fixed at construction.
 */
package com.qw.demo.eventbus;

/** Notice read state changed ("0" = refresh the unread marks). */
public class RedPointShowEvent {
    private final String read;

    public RedPointShowEvent(String read) {
        this.read = read;
    }

    public String getRead() {
        return read;
    }
}
