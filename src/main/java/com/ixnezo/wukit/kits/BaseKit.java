/*
 * Base implementation of the kit's LAN, common and config APIs. init builds the event pipeline and
 * then starts KitClibService, and release stops that service and tears the pipeline down. In the
 * pipeline, ClibEventDispachter hands native events to processors by event range, and
 * ClibEventPump turns events into app messages through range mappers. Most per-device calls find
 * the device by handle in the shared user manager, delegate to it, and return KitRs.NOT_FOUND when
 * it is absent. addDev and delDev pair the local user list with CLib login and logout.
 */
package com.ixnezo.wukit.kits;

import android.content.Context;
import android.content.Intent;

import com.ixnezo.clib.CLib;
import com.ixnezo.utils.LogHelp.LogHelp;
import com.ixnezo.wukit.clibinterface.ClibCommonDevInfo;
import com.ixnezo.wukit.clibinterface.ClibLimit;
import com.ixnezo.wukit.clibinterface.ClibModuleVersion;
import com.ixnezo.wukit.clibinterface.ClibUser;
import com.ixnezo.wukit.dev.BaseWifiDev;
import com.ixnezo.wukit.kitapis.KitCommApi;
import com.ixnezo.wukit.kitapis.KitConfigApi;
import com.ixnezo.wukit.kitapis.KitLanApi;
import com.ixnezo.wukit.kits.clibevent.ClibEventDispachter;
import com.ixnezo.wukit.kits.clibevent.ClibEventPump;
import com.ixnezo.wukit.kits.clibevent.ScanEventMapper;
import com.ixnezo.wukit.kits.clibevent.SmartConfigEventThread;
import com.ixnezo.wukit.kits.clibevent.TransparentClibEventProc;
import com.ixnezo.wukit.kits.clibevent.UserClibEventProc;
import com.ixnezo.wukit.kits.clibevent.UserEventMapper;
import com.ixnezo.wukit.kits.clibevent.WukitEventMapper;
import com.ixnezo.wukit.user.KitLanDev;
import com.ixnezo.wukit.user.KitUser;
import com.ixnezo.wukit.utils.KitShareData;

import java.util.ArrayList;

public class BaseKit implements KitLanApi, KitCommApi, KitConfigApi {

	/**
	 * Set only in init. release stops the service only when both this and the context exist, so
	 * calling release before init just tears down the event classes.
	 */
	protected Intent clibIntent;
	protected Context appCtx;
	
	public static enum DevType {
		DEV_UNKNOWN, DEV_WK, DEV_WN, DEV_EHWK, DEV_MAX
	}
	
	/**
	 * Stays null until KitClibService's start fills it from CLib, so getLimitation returns null
	 * before then.
	 */
	protected ClibLimit limit = null;

	protected BaseKit() {

	}

	/**
	 * Processors are dropped first, then the mappers, and then the pump is stopped.
	 */
	protected void destroyEventClass() {
		ClibEventDispachter.getInstance().removeAll();
		ClibEventPump.getInstance().removeAll();
		ClibEventPump.getInstance().stop();
	}

	protected void createEventClass() {
		//平台层的事件处理类(所有类型设备)
		ClibEventDispachter ced = ClibEventDispachter.getInstance();
		// The transparent processor covers basic events 0–99 and device events 1200–1299, which
		// include the airplug pairing range. It is started here, while the user processor below is
		// added without being started.
		TransparentClibEventProc tcep = new TransparentClibEventProc("transparent");
		tcep.addEventRange(0, 99);//基本的事件
		tcep.addEventRange(1200, 1299);
		tcep.start();
		ced.addEvenProc(tcep);
		
		//facade下设备事件分类处理
		UserClibEventProc ucep = new UserClibEventProc("user");
		ucep.addEventRange(0, 99);
		ucep.addEventRange(900, 999);
		ced.addEvenProc(ucep);
		
		
		ClibEventPump cep = ClibEventPump.getInstance();
		
		//facade下事件到消息的映射
		//JNI-->event
		UserEventMapper uem = new UserEventMapper(0, 99);
		uem.addEventRange(1200,1299);
		cep.addEventMapper(uem);
		
		//扫描事件的映射
		ScanEventMapper sem = new ScanEventMapper(900, 999);
		cep.addEventMapper(sem);

		// Covers events 1000000–2000000, far above the CLib ranges registered above.
		WukitEventMapper wem = new WukitEventMapper(1000000,2000000);
		cep.addEventMapper(wem);
	}

	public void init(Context appContext) {
		appCtx = appContext;

		// The processors and mappers are registered before the service is started, because the
		// service's start is what initializes CLib and installs its event handler.
		createEventClass();
		clibIntent = new Intent(appCtx.getApplicationContext(), KitClibService.class);
		appCtx.startService(clibIntent);
	}

	public void release() {
		if (null != clibIntent && null != appCtx) {
			appCtx.stopService(clibIntent);
		}
		destroyEventClass();
	}

	public ClibLimit getLimitation() { return limit;}

	/**
	 * Registrations live in the shared KitShareData dispatcher, not in this kit object.
	 */
	public void registerEvent(int eventMin, int eventMax, int handle, WukitEventHandler eh) {
		KitShareData.eventDispatcher.registerEvent(eventMin, eventMax, handle, eh);
		
	}

	public void unRegisterEvent(int eventMin, int eventMax, int handle, WukitEventHandler eh) {
		KitShareData.eventDispatcher.unRegisterEvent(eventMin, eventMax, handle, eh);
		
	}
	
	public void unRegisterEvent(WukitEventHandler eh) {
		KitShareData.eventDispatcher.unRegisterEvent(eh);
	}
	
	public ClibUser getUserInfo(int handle) {
	    KitUser user =  KitShareData.userManager.findUser(handle);	    
		if (null == user) {
			return null;
		}
		return user.userInfo;
	}
	
	@Override
	public ArrayList<KitLanDev> getLanDevInfo() {
		return KitShareData.userManager.getProbeDevs();
	}

	@Override
	public void startProbe() {
		CLib.ClStartProbeDevices();
		
	}
	
	@Override
	public void stopProbe() {
		CLib.ClStopProbeDevices();
		
	}

	@Override
	public int addDev(String devName, String passwd) {
		// A non-zero addUser result returns EXIST without logging in again, provided a user with
		// that name can be found. On success the method returns the user handle that CLib login
		// gave, not OK.
		int rs = KitShareData.userManager.addUser(devName, passwd);
		KitUser user = KitShareData.userManager.findUser(devName);
		if(null == user) {
			return KitRs.INNER;
		}
		if(0 != rs) {
			return  KitRs.EXIST;//返回给应用的已经存在
		}
		int ret = CLib.ClUserLoginV2(user.userInfo);
		if(0 != ret) {
			return KitRs.clibRsMap(ret);
		}
		
		return user.userInfo.user_handle;
	}

	@Override
	public int delDev(int handle) {
		// CLib logout comes first. If it fails, the local user is kept and the CLib code is
		// mapped. delUser's own non-zero result is returned without mapping.
		int ret = CLib.ClUserLogout(handle);
		if(0 != ret) {
			return KitRs.clibRsMap(ret);
		}
		ret = KitShareData.userManager.delUser(handle);
		if (0 != ret) {
			return ret;
		}
		return 0;
	}

	@Override
	public int delDev(String devName) {
		KitUser user = KitShareData.userManager.findUser(devName);
		if (null == user) {
			return KitRs.NOT_FOUND;
		}
		return delDev(user.userInfo.user_handle);
	}

	@Override
	public int logout(int handle) {
		BaseWifiDev dev = KitShareData.userManager.findDev(handle);
		if(null != dev) {
			return dev.logout();
		}
		return KitRs.NOT_FOUND;
	}

	
	@Override
	public int rename(int handle, String newName) {
		BaseWifiDev dev = KitShareData.userManager.findDev(handle);
		if(null != dev) {
			return dev.rename(newName);
		}
		return KitRs.NOT_FOUND;
	}
	
	
	@Override
	public boolean isSamePasswd(int handle, String pwd) {
		BaseWifiDev dev = KitShareData.userManager.findDev(handle);
		if(null != dev) {
			return dev.isSamePasswd(pwd);
		}
		return false;
	}
	
	@Override
	public int modPasswd(int handle, String newPasswd) {
		BaseWifiDev dev = KitShareData.userManager.findDev(handle);
		if(null != dev) {
			return dev.modPasswd(newPasswd);
		}
		return KitRs.NOT_FOUND;
	}

	@Override
	public int reboot(int handle) {
		BaseWifiDev dev = KitShareData.userManager.findDev(handle);
		if(null != dev) {
			return dev.reboot();
		}
		return KitRs.NOT_FOUND;
	}

	@Override
	public long getSn(int handle) {
		KitUser user = KitShareData.userManager.findUser(handle);
		if (null == user || null == user.userInfo) {
			return 0;
		}
		try {
			// The username must parse as a long and be exactly 12 characters long, or the result
			// is 0. For example, "123456789012" gives 123456789012, "12345" parses but gives 0,
			// and "abc" is logged and gives 0.
			Long sn = Long.valueOf(user.userInfo.username);
			if (user.userInfo.username.length() != 12) {
				return 0;
			}
			return sn;
		}catch(NumberFormatException e) {
			LogHelp.logError("get sn fail, username " + user.userInfo.user_handle + " is not sn");
			return 0;
		}
		
	}

	/**
	 * Only ext_type 7 means DEV_EHWK, and every other value means DEV_WK.
	 */
	private DevType wkTypeMap(byte extType) {
		DevType type;
		switch(extType) {
		case 7:
			type = DevType.DEV_EHWK;
			break;
		default:
			type = DevType.DEV_WK;
			break;
		}
		return type;
	} 
	
	@Override
	public DevType getDevType(int handle) {
		DevType type = DevType.DEV_UNKNOWN;
		BaseWifiDev dev = KitShareData.userManager.findDev(handle);
		if(null != dev) {
			ClibCommonDevInfo commonInfo = dev.getDevInfo().commonInfo;
			// sub_type 16 is split further by ext_type and 21 means DEV_WN. Any other sub_type, or
			// an unknown handle, leaves DEV_UNKNOWN.
			switch(commonInfo.sub_type) {
			case 16:
				type = wkTypeMap(commonInfo.ext_type);
				break;
			case 21:
				type = DevType.DEV_WN;
				break;
			}
		}
		return type;
	}

	@Override
	public int getLastErr(int handle) {
		KitUser user = KitShareData.userManager.findUser(handle);
		// An unknown handle gives 0, which equals KitRs.OK, so callers cannot tell it apart from
		// "no error". Otherwise last_err goes through clibErrMap.
		if (null == user || null == user.userInfo) {
			return 0;
		}
		return KitRs.clibErrMap(user.userInfo.last_err);
	}
	
	@Override
	public String getNickName(int handle) {
		BaseWifiDev dev = KitShareData.userManager.findDev(handle);
		if (null != dev) {
			return dev.getNickName();
		}
		return null;
	}

	@Override
	public int[] getAllUsers() {
		return KitShareData.userManager.getAllUserHandle();
	}
	
	@Override
	public ClibModuleVersion getVersionInfo(int handle) {
		BaseWifiDev dev = KitShareData.userManager.findDev(handle);
		if (null != dev) {
			return dev.getVersionInfo();
		}
		return null;
	}

	@Override
	public int versionCheck(int handle, int language) {
		BaseWifiDev dev = KitShareData.userManager.findDev(handle);
		if (null != dev) {
			return dev.versionCheck(language);
		}
		return KitRs.NOT_FOUND;
	}

	@Override
	public int update(int handle, String imgPath) {
		BaseWifiDev dev = KitShareData.userManager.findDev(handle);
		if (null != dev) {
			return dev.update(imgPath);
		}
		return KitRs.NOT_FOUND;
	}

	@Override
	public void startSmartConfig(String ssid, String passwd, int confMode, int overtime) {
		String name = "smartConfig";
		// Only one smart config runs at a time. While a processor named "smartConfig" is
		// registered, a new call does nothing and its parameters are ignored. The processor is
		// added to the dispatcher before its thread starts.
		if (null == ClibEventDispachter.getInstance().findEventProc(name)) {
			SmartConfigEventThread scet = new SmartConfigEventThread(name, ssid, passwd, confMode, overtime, appCtx);
			scet.addEventRange(0, 99);//基本的事件
			scet.addEventRange(900, 999);//smartconfig相关事件
			ClibEventDispachter.getInstance().addEvenProc(scet);
		
			scet.start();
		} 
	}

	@Override
	public void stopSmartConfig() {
		// Uses the same name that startSmartConfig registered. CLib smart config is stopped even
		// when no processor was registered.
		ClibEventDispachter.getInstance().removeEventProc("smartConfig");
		CLib.ClStopSmartConfig();
	}


}
