/*
 * Mutable EventBus payload with two int fields, year and moon, each 0 until its setter runs.
 */
package com.qw.demo.eventbus;

/** The year and month picked for the recharge record. */
public class EventDoubleInt {
    private int year;
    private int moon;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMoon() {
        return moon;
    }

    public void setMoon(int moon) {
        this.moon = moon;
    }
}
