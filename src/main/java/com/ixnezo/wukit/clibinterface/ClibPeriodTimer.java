/*
 * Adds one field to ClibBaseTimer; everything else is inherited.
 */
package com.ixnezo.wukit.clibinterface;

public class ClibPeriodTimer extends ClibBaseTimer {
    /** minutes */
    public short duration;
}
