/*
 * Extends AirplugInfo with one public, mutable key_info field that holds the learnt-key state.
 */
package com.ixnezo.wukit.support_devs.wukong;

import com.ixnezo.wukit.clibinterface.ClibAirconNcKeyInfo;

public class WukongInfo extends AirplugInfo {
    public ClibAirconNcKeyInfo key_info;
}
