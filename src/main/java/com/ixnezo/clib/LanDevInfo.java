/*
 * Describes one device found on the LAN (serial, type, run mode and timing fields). Static helpers
 * start or stop configuration through CLib and filter device lists by dev_type, where a negative
 * subtype matches every device. GetNewDeviceWithOldListAndSubType builds on
 * getCurrLanDeviceBySubtype to find a device absent from an earlier snapshot.
 */
package com.ixnezo.clib;

import java.util.ArrayList;

public class LanDevInfo {
	
	public static final int DR_MODE_SLAVE  = 0;
	public static final int DR_MODE_MASTER = 1;
	public static final int DR_MODE_INDPD  = 2;

	
	public long dev_sn;
	public int dev_type;
	public int ext_type;
	public int dev_run_mode;
	public int last_alive_time;
	public int sm_success_time;
	
	/**
	 * Returns an empty list, never null, for a null or empty array. The 32 is only the initial
	 * capacity, not a limit.
	 */
	public static ArrayList<LanDevInfo> lookupAllSameTypeLanDevice(LanDevInfo[] srcInfo, int subtype, boolean checkDevRunMode){
		ArrayList<LanDevInfo> destArrayList = new ArrayList<LanDevInfo>(32);
		int iCount = 0;
		if(srcInfo != null && (iCount = srcInfo.length) > 0){
			for(int i = 0; i < iCount; i++){
				if(subtype < 0 || subtype == srcInfo[i].dev_type)
					destArrayList.add(srcInfo[i]);	
			}
		}
		return destArrayList;
	}
	
	
	public static int startSmartConfig(String ssid, String password){
		return CLib.ClStartSmartConfig(ssid, password);
	}
	
	
	public static int start6621SmartConfig(String ssid, String password){
		return CLib.ClStartSmartSocketConfig(ssid, password);
	}
	
	
	
	public static int startMutilBroadCastConfig(String ssid, String password){
		return CLib.ClStartSmartMboardcastConfig(ssid, password);
	}
	
	
	public static int startPhoneWlanconfig(String ssid, String password , int auth_mode) {		
		return CLib.ClStartSmartPhoneWlanConfig(ssid, password, auth_mode);
	}
	
	
	public static void stopSmartConfig(){
		CLib.ClStopSmartConfig();
	}
	
	/**
	 * Takes a fresh probe list from CLib on each call and returns a new list, empty when nothing
	 * is probed.
	 */
	public static ArrayList<LanDevInfo> getCurrLanDeviceBySubtype(int subtype){
		ArrayList<LanDevInfo> destArrayList = new ArrayList<LanDevInfo>(32);
		LanDevInfo[] srcInfo = CLib.ClGetProbeList();
		if(srcInfo == null || srcInfo.length == 0)
			return destArrayList;
		for(int i = 0; i < srcInfo.length; i++){
			if(subtype < 0 || subtype == srcInfo[i].dev_type)
				destArrayList.add(srcInfo[i]);	
		}
		return destArrayList;
	}
	/**
	 * Compares devices by dev_sn only. Returns null when nothing of the subtype is probed. Returns
	 * the first probed device when oldDevInfo is null or empty, and otherwise the first device
	 * whose serial is not in oldDevInfo.
	 */
	public static LanDevInfo GetNewDeviceWithOldListAndSubType(ArrayList<LanDevInfo> oldDevInfo, int subtype){
		LanDevInfo destDevInfo = null;
		ArrayList<LanDevInfo> newDevInfo = getCurrLanDeviceBySubtype(subtype);
		if(newDevInfo == null || newDevInfo.size() == 0)
			return null;
		if((oldDevInfo == null) || (oldDevInfo.size() == 0)){
			return newDevInfo.get(0);
		}
		for(LanDevInfo nli : newDevInfo) {
			destDevInfo = nli;
			for(LanDevInfo oli : oldDevInfo) {
				if(nli.dev_sn == oli.dev_sn){
					destDevInfo = null;
					break;
				}
			}
			if(destDevInfo != null)
				return destDevInfo;
		}
		// Reached only when every current device matched an old serial, so the last pass has set
		// this to null.
		return destDevInfo;
	}
}
