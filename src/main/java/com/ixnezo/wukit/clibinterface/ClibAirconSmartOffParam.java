/*
 * Empty parameter type taken by the smart power-off setters; it has no fields.
 */
package com.ixnezo.wukit.clibinterface;

public class ClibAirconSmartOffParam {
}
