/*
 * Both ends are included: new ClibEventRange(10, 20) accepts 10 and 20 but not 21, and if min is
 * greater than max nothing matches. isSameRange compares both ends exactly.
 */
package com.ixnezo.wukit.kits.clibevent;

/**
 * A range of raw event ids, both ends included.
 */
public class ClibEventRange {
    private int min;
    private int max;

    public ClibEventRange(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public boolean isInRange(int event) {
        return event >= min && event <= max;
    }

    public boolean isSameRange(int min, int max) {
        return this.min == min && this.max == max;
    }
}
