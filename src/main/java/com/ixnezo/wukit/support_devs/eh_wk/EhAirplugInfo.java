/*
 * ehanceInfo starts null; AirplugInfo supplies the plain air-plug parts.
 */
package com.ixnezo.wukit.support_devs.eh_wk;

import com.ixnezo.wukit.clibinterface.ClibEhAirplugInfo;
import com.ixnezo.wukit.support_devs.wukong.AirplugInfo;

public class EhAirplugInfo extends AirplugInfo {
    public ClibEhAirplugInfo ehanceInfo;
}
