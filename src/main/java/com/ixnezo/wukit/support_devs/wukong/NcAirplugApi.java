/*
 * Every key call addresses one key by its byte id and returns an int result code, while ncGetInfo
 * hands back the current ClibAirconNcKeyInfo and ncSetPanelType takes a byte panel type.
 */
package com.ixnezo.wukit.support_devs.wukong;

import com.ixnezo.wukit.clibinterface.ClibAirconNcKeyInfo;

/**
 * Keys of a non-cloud (learnt) aircon panel.
 */
public interface NcAirplugApi {
    ClibAirconNcKeyInfo ncGetInfo();

    int ncSetPanelType(byte panType);

    int ncRefreshKeyInfo();

    int ncSetKeyName(byte keyId, String keyName);

    int ncDelKey(byte keyId);

    int ncStartLearnKey(byte keyId);

    int ncStopLearnKey(byte keyId);

    int ncCtrlKey(byte keyId);
}
