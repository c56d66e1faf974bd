/*
 * Empty parameter type taken by LedeDev.ledeSetTimer; it has no fields.
 */
package com.ixnezo.wukit.clibinterface;

public class ClibLedeTimer {
}
