/*
 * Immutable EventBus payload with a single show flag, set once in the constructor.
 */
package com.qw.demo.eventbus;

/** Whether the float button's red dot shows. */
public class RedDotInFloatViewEvent {
    private final boolean show;

    public RedDotInFloatViewEvent(boolean show) {
        this.show = show;
    }

    public boolean isShow() {
        return show;
    }
}
