/*
 * Handle-taking calls for the key panel: choose the panel type, refresh and read key info, name or
 * delete a key by its byte id, and learn or send a key.
 */
package com.ixnezo.wukit.support_devs.wukong;

import com.ixnezo.wukit.clibinterface.ClibAirconNcKeyInfo;

public interface KitNcAirplugApi {
    ClibAirconNcKeyInfo ncGetInof(int handle);

    int acSetPanelType(int handle, byte type);

    int acRefreshKeyInfo(int handle);

    int acSetKeyName(int handle, byte keyId, String name);

    int acDelKey(int handle, byte keyId);

    int acStartLearnKey(int handle, byte keyId);

    int acStopLearnKey(int handle, byte keyId);

    int acCtrlKey(int handle, byte keyId);
}
