/*
 * An AirplugTimer subtype that adds no members of its own.
 */
package com.ixnezo.clib;

public class AirplugPeriodTimer extends AirplugTimer {
}
