/*
 * Holds one user's credentials and library-side info in a ClibUser, plus at most the one device
 * that updateUserInfo creates. Later refreshes update only that first device.
 */
package com.ixnezo.wukit.user;

import com.ixnezo.clib.CLib;
import com.ixnezo.wukit.clibinterface.ClibUser;
import com.ixnezo.wukit.dev.BaseWifiDev;
import com.ixnezo.wukit.devdata.BaseWifiDevInfo;
import com.ixnezo.wukit.utils.KitShareData;

import java.util.ArrayList;

public class KitUser {
	public ClibUser userInfo;
	public ArrayList<BaseWifiDev> devs;
	public KitUser(String username, String passwd){
		userInfo = new ClibUser();
		userInfo.username = username;
		userInfo.passwd = passwd;
		devs = new ArrayList<BaseWifiDev>();
	}
	public BaseWifiDev getDev(){
		if(devs != null && devs.size() > 0){
			return devs.get(0);
		}
		return null;
	}
	public int updateUserInfo(){
		ClibUser retUser = CLib.ClSdkGetUserInfo(userInfo.user_handle);
		if (retUser != null){
			// The whole record is replaced, so the username and passwd set in the constructor give
			// way to whatever the library returns.
			userInfo = retUser;
			// Return codes: 0 when a device was created or refreshed, -2 for a known but
			// unsupported type, and -1 when no info came back or the helper returned null.
			if(KitShareData.devTypeHelper.isUnkownType(userInfo.sub_type, userInfo.ext_type) || KitShareData.devTypeHelper.isSupportType(userInfo.sub_type, userInfo.ext_type)){
				if(devs.size() == 0){
					BaseWifiDev dev = KitShareData.devTypeHelper.generateDev(userInfo.user_handle, userInfo.sub_type, userInfo.ext_type);
					if(dev != null){
						devs.add(dev);
						return 0;
					}
				}else{
					BaseWifiDevInfo newDevInfo = KitShareData.devTypeHelper.getDevInfo(userInfo.user_handle, userInfo.sub_type, userInfo.ext_type);
					if(newDevInfo != null){
						devs.get(0).setDevInfo(newDevInfo);
						return 0;
					}
				}
			}else{
				// known but unsupported device type
				return -2;
			}
		}
		return -1;
	}
}
