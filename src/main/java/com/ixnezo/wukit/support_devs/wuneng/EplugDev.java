/*
 * Declares reading a socket's ClibEplugInfo and switching it on or off, with the switch returning
 * an int code.
 */
package com.ixnezo.wukit.support_devs.wuneng;

import com.ixnezo.wukit.clibinterface.ClibEplugInfo;

/**
 * An Eplug socket.
 */
public interface EplugDev {
    ClibEplugInfo epGetInfo();

    int epSetPower(boolean on);
}
