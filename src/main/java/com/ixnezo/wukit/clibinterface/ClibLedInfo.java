/*
 * LED settings that ledGetInfo returns and that ledSetPower and ledSetColor change.
 */
package com.ixnezo.wukit.clibinterface;

public class ClibLedInfo {
    public boolean is_support_led_color;
    /** 0 on, 1 off, 2 smart */
    public int led_mode;
    public int on_color;
    public int off_color;
}
