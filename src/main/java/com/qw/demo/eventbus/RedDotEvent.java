/*
 * Immutable EventBus payload holding one show flag, fixed at construction.
 */
package com.qw.demo.eventbus;

/** Whether the customer-service red dot shows. */
public class RedDotEvent {
    private final boolean show;

    public RedDotEvent(boolean show) {
        this.show = show;
    }

    public boolean isShow() {
        return show;
    }
}
