/*
 * Each *_enable flag pairs with a parameter object of the same kind, and the parameter objects
 * start null.
 */
package com.ixnezo.wukit.clibinterface;

public class ClibSmartInfo {
    public boolean on_enable;
    public boolean off_enable;
    public boolean sleep_enable;
    public ClibAirconSmartOnParam on_param;
    public ClibAirconSmartOffParam off_param;
    public ClibAirconSmartSleepParam sleep_param;
}
