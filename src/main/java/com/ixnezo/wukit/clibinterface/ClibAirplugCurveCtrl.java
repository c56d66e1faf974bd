/*
 * Holds the curve as a raw byte array, which stays null until assigned.
 */
package com.ixnezo.wukit.clibinterface;

public class ClibAirplugCurveCtrl {
    public byte[] nodes;
}
