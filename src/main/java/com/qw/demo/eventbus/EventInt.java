/*
 * Immutable EventBus payload holding one list position, fixed at construction.
 */
package com.qw.demo.eventbus;

/** A row picked in a list. */
public class EventInt {
    private final int position;

    public EventInt(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
