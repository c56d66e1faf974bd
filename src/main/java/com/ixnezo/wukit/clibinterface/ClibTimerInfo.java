/*
 * The list starts empty and never null. Its element type is the base timer, so callers downcast to
 * read duration.
 */
package com.ixnezo.wukit.clibinterface;

import java.util.ArrayList;

public class ClibTimerInfo {
    public boolean is_support_period_timer;
    public boolean is_support_ext_period_timer;
    /** ClibPeriodTimer entries when period timers are supported */
    public ArrayList<ClibBaseTimer> timers = new ArrayList<ClibBaseTimer>();
}
