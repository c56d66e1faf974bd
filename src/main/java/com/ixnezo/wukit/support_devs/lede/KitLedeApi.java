package com.ixnezo.wukit.support_devs.lede;

/**
 * Marks a kit that drives LEDE lamps.
 */
public interface KitLedeApi {
}
