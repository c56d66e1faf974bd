/*
 * One energy total with its start time; ClibElecInfo holds three of these.
 */
package com.ixnezo.wukit.clibinterface;

public class ClibElecItem {
    /** Wh */
    public int elec;
    /** epoch seconds */
    public int begin_time;
}
