package com.ixnezo.wukit.support_devs.wuneng;

/**
 * Marks a kit that drives Eplug sockets.
 */
public interface KitEplugApi {
}
