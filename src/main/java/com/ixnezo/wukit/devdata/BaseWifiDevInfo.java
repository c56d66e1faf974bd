/*
 * commonInfo starts null, and BaseWifiDev reads its handle on every call, so set it first.
 */
package com.ixnezo.wukit.devdata;

import com.ixnezo.wukit.clibinterface.ClibCommonDevInfo;

/**
 * What the library reports of a logged-in device; subclasses add the per-type parts.
 */
public class BaseWifiDevInfo {
    public ClibCommonDevInfo commonInfo;
}
