/*
 * Every part starts null and is filled in by whoever builds the info, so readers check each part
 * before use. EhAirplugInfo extends this with ehanceInfo.
 */
package com.ixnezo.wukit.support_devs.wukong;

import com.ixnezo.wukit.clibinterface.ClibAirPlugInfo;
import com.ixnezo.wukit.clibinterface.ClibElecInfo;
import com.ixnezo.wukit.clibinterface.ClibLedInfo;
import com.ixnezo.wukit.clibinterface.ClibSmartInfo;
import com.ixnezo.wukit.clibinterface.ClibTimerInfo;
import com.ixnezo.wukit.devdata.BaseWifiDevInfo;

public class AirplugInfo extends BaseWifiDevInfo {
    public ClibAirPlugInfo airPlugInfo;
    public ClibElecInfo elec_info;
    public ClibLedInfo led_info;
    public ClibSmartInfo smart_info;
    public ClibTimerInfo timer_info;
}
