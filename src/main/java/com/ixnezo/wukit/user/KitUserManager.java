/*
 * Keeps the registered KitUsers and the last list of supported devices found by probing, reached
 * through a lazily created shared instance. Lookups are linear scans by name or handle; -3 means a
 * duplicate name and -5 a user that is not found.
 */
package com.ixnezo.wukit.user;

import com.ixnezo.clib.CLib;
import com.ixnezo.wukit.clibinterface.ClibLanDevInfo;
import com.ixnezo.wukit.dev.BaseWifiDev;
import com.ixnezo.wukit.utils.KitShareData;

import java.util.ArrayList;

public class KitUserManager {
	private ArrayList<KitUser> users;
	private ArrayList<KitLanDev> lanDevs;
	private static KitUserManager _instance =null;
	public static KitUserManager getInstance(){
		if(_instance == null){
			_instance = new KitUserManager();
		}
		return _instance;
	}
	public KitUserManager(){
		users = new ArrayList<KitUser>();
		lanDevs = new ArrayList<KitLanDev>();
	}
	public int addUser(String userName, String passwd){
		KitUser exist = findUser(userName);
		if(exist != null){
			return -3;
		}
		KitUser user = new KitUser(userName, passwd);
		users.add(user);

		return 0;
	}
	public ArrayList<KitUser> getAllUser(){
		return users;
	}
	public int delUser(String userName){
		for(KitUser d:users){
			if(d.userInfo.username.equals(userName)){
				// Returning right after the removal keeps the for-each from advancing over the
				// changed list, which would throw ConcurrentModificationException.
				users.remove(d);
				return 0;
			}
		}
		return -5;
	}
	public int delUser(int user_handle){
		for(KitUser d:users){
			if(d.userInfo.user_handle == user_handle){
				users.remove(d);
				return 0;
			}
		}
		return -5;
	}
	/**
	 * Searches every user's devices and returns the first whose isMe accepts the handle, or null.
	 */
	public BaseWifiDev findDev(int dev_handle){
		for(KitUser d:users){
			for(BaseWifiDev dev : d.devs){
				if(dev.isMe(dev_handle)){
					return dev;
				}
			}
		}
		return null;	
	}
	public KitUser findUser(int user_handle){
		for(KitUser d:users){
			if(d.userInfo.user_handle == user_handle){
				return d;
			}
		}
		return null;	
	}
	public KitUser findUser(String usrName){
		for(KitUser d:users){
			if(d.userInfo.username.equals(usrName)){
				return d;
			}
		}
		return null;	
	}
	public void updateProbeDevs(){
		ClibLanDevInfo[] devs = CLib.ClGetProbeListV2();
		if(devs != null && devs.length != 0){
			ArrayList<KitLanDev> tempDevs = new ArrayList<>();
			for(ClibLanDevInfo clDev : devs){
				if(KitShareData.devTypeHelper.isSupportType(clDev.dev_type, clDev.ext_type)){
					tempDevs.add(new KitLanDev(clDev));
				}
			}
			// A non-empty probe replaces the list with a new object, while an empty or null result
			// clears the existing list in place. A list held from getProbeDevs therefore changes
			// only in the second case.
			lanDevs = tempDevs;
		}else{
			lanDevs.clear();
		}
	}
	public ArrayList<KitLanDev> getProbeDevs(){
		return lanDevs;
	}
	public int updateUser(int user_handle){
		KitUser user = findUser(user_handle);
		if(user != null){
			return user.updateUserInfo();

		}
		return -5;
	}
	/**
	 * Handles come in registration order, one per user.
	 */
	public int[] getAllUserHandle(){
		int[] hs = new int[users.size()];
		for(int i=0;i<users.size();i++){
			hs[i] = users.get(i).userInfo.user_handle;
		}
		return hs;
	}
}
