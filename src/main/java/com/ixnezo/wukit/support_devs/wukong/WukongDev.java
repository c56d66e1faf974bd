/*
 * Extends the air-plug device with operations on a set of keys, and keeps a WukongInfo alongside
 * the base device info. The constructor and setDevInfo update the base class and wukongDevInfo
 * together. Each nc operation except ncGetInfo checks current_pan_type first. Only when it is
 * nonzero does the operation call the matching CLib function with the device handle and map the
 * result through KitRs.clibRsMap. When it is 0, the operation returns -2 without calling CLib.
 */
package com.ixnezo.wukit.support_devs.wukong;

import com.ixnezo.clib.CLib;
import com.ixnezo.wukit.clibinterface.ClibAirconNcKeyInfo;
import com.ixnezo.wukit.devdata.BaseWifiDevInfo;
import com.ixnezo.wukit.kits.KitRs;

public class WukongDev extends AirplugDev implements NcAirplugApi {
   	protected WukongInfo wukongDevInfo = null ;
   	public WukongDev(WukongInfo info)
   	{
   	    super(info) ;
        wukongDevInfo = info ;
   	}
    @Override
   	public WukongInfo getDevInfo()
   	{
   		return wukongDevInfo ;
   	}
   	
    @Override
   	public void setDevInfo(BaseWifiDevInfo info)
   	{
   		// A non-WukongInfo argument is dropped entirely, so neither the base info nor
   		// wukongDevInfo changes.
   		if ( info instanceof WukongInfo )
   		{
   		    super.setDevInfo(info) ;
   			wukongDevInfo = (WukongInfo)info ;
   		}
   	}
    @Override
   	public ClibAirconNcKeyInfo ncGetInfo() {
   		// Reads the cached key info without any CLib call, so it reflects whatever WukongInfo was
   		// last set.
   		return wukongDevInfo.key_info ;
    }
    @Override
   	public int ncSetPanelType(byte panType) {
   		if ( !isCloudPanel() ) {
            // The handle comes from the base class's devInfo, which the constructor and setDevInfo
            // set to the same object as wukongDevInfo.
            int clibRs = CLib.ClAcSetPanelType(devInfo.commonInfo.handle, panType);
            return KitRs.clibRsMap(clibRs);
        }
        return -2 ;
   	}
    @Override
   	public int ncRefreshKeyInfo() {
   		if ( !isCloudPanel() )
        {
            int clibRs = CLib.ClAcRefreshKeyInfo(devInfo.commonInfo.handle);
            return KitRs.clibRsMap(clibRs);
        }
        return -2 ;
   	}
    @Override
   	public int ncSetKeyName(byte keyId, String keyName) {
   		if ( !isCloudPanel() )
        {
            int clibRs = CLib.ClAcSetKeyInfo(devInfo.commonInfo.handle, keyId, keyName);
            return KitRs.clibRsMap(clibRs);
        }
        return -2 ;
   	}
    @Override
   	public int ncDelKey(byte keyId) {
   		if ( !isCloudPanel() ) {
            int clibRs = CLib.ClAcDeleteKey(devInfo.commonInfo.handle, keyId);
            return KitRs.clibRsMap(clibRs);
        }
        return -2 ;
   	}
    @Override
   	public int ncStartLearnKey(byte keyId) {
   		if ( !isCloudPanel() ) {
            int clibRs = CLib.ClAcStartLearnKey(devInfo.commonInfo.handle, keyId);
            return KitRs.clibRsMap(clibRs);
        }
        return -2 ;
   	}
    @Override
   	public int ncStopLearnKey(byte keyId) {
   		if ( !isCloudPanel() ) {
            int clibRs = CLib.ClAcStopLearnKey(devInfo.commonInfo.handle, keyId);
            return KitRs.clibRsMap(clibRs);
        }
        return -2 ;
   	}
    @Override
   	public int ncCtrlKey(byte keyId) {
   		if ( !isCloudPanel() ) {
            int clibRs = CLib.ClAcCtrKey(devInfo.commonInfo.handle, keyId);
            return KitRs.clibRsMap(clibRs);
        }
        return -2 ;
   	}

   	/**
   	 * True when current_pan_type is 0, which makes every nc call except ncGetInfo return -2.
   	 */
   	private boolean isCloudPanel()
    {
        return wukongDevInfo.airPlugInfo.current_pan_type ==0 ;
    }
}
