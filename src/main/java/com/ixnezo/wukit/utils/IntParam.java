/*
 * Wraps one mutable int so a callee can hand back a value: build it with valueOf, let the callee
 * call setValue, then read getValue.
 */
package com.ixnezo.wukit.utils;

/**
 * An int out-parameter.
 */
public class IntParam {
    private int value;

    public static IntParam valueOf(int value) {
        IntParam p = new IntParam();
        p.value = value;
        return p;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
