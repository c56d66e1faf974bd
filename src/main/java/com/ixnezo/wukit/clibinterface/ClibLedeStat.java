/*
 * Empty parameter type taken by LedeDev.ledeSetStat; it has no fields.
 */
package com.ixnezo.wukit.clibinterface;

public class ClibLedeStat {
}
