/*
 * Extends DevTimer and adds no fields or methods; all behaviour is inherited.
 */
package com.ixnezo.clib;

public class AirplugTimer extends DevTimer {
}
