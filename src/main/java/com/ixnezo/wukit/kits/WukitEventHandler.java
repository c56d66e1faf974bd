/*
 * Single callback carrying the event id, the device handle and the error code.
 */
package com.ixnezo.wukit.kits;

/**
 * Receives SDK events registered with BaseKit.registerEvent.
 */
public interface WukitEventHandler {
    void callback(int event, int handle, int err);
}
