/*
 * Runs one smart-config session as a state machine on this thread's looper: once the looper is
 * ready, a one-second timer starts and the state moves to PREPARE, which checks conditions and
 * branches to multicast config for mode 0 or AP config for any other mode. Events passed to
 * doEventProce then drive progress: 901 re-reads the LAN probe list to pick the configured device,
 * 907 records the AP target serial, and 2, 11, 4 and 26 judge candidate devices logged in with a
 * default password. Each of the three end states stops smart config on the kit, pumps a result
 * event (1000001 on success, 1000002 otherwise), removes this thread's rule 1 from the dispatcher
 * and resets session data.
 */
package com.ixnezo.wukit.kits.clibevent;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.LanDevInfo;
import com.ixnezo.utils.LogHelp.LogHelp;
import com.ixnezo.wukit.clibinterface.ClibLanDevInfo;
import com.ixnezo.wukit.clibinterface.ClibUser;
import com.ixnezo.wukit.user.KitUser;
import com.ixnezo.wukit.user.KitUserManager;
import com.ixnezo.wukit.utils.KitShareData;
import com.ixnezo.wukit.utils.WifiUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 和clibEventDispachter结合
 *
 */
public class SmartConfigEventThread extends BaseClibEventThread {
	private static final String AP_DEF_SSID = "phone-discovery"; 
	private static final String AP_DEF_PASSWD = "smartconfig";
	private static final String MUT_DEF_PASSWD = "123456";
	/**
	 * Milliseconds to wait after Wi-Fi connects before multicast config starts.
	 */
	private static final int LAN_PROBE_DELAY = 10000;
	
	private String ssid, pwd;
	int configMode;
	int configDuration;
	/**
	 * Counts timer ticks; the first tick fires at once, so a configDuration of 60 times out about
	 * 59 seconds after the timer starts.
	 */
	private int timerCount = 0;
	private Timer configTimer = new Timer();
	
	private long configDevSn;
	private int configDevHandle;
	/**
	 * Probe list from the previous check; devices already in it are not treated as newly
	 * configured.
	 */
	private ClibLanDevInfo[] baseLanDevs;
	private ClibLanDevInfo[] curLanDevs;
	private int errno;
	private long configTime;
	private WifiUtil wifiUtil;
	
	private State state;
	/** 候选设备的验证状态 */
	private enum CandiCheck{
		UNCHECK,
		CHECKING,
		CHECK_YES,
		CHECK_NO
	}
	/** 一键配置中发现的候选设备 */
	class CandiDev{
		CandiDev(long candiSN, int handle){
			sn = candiSN;
			state = CandiCheck.UNCHECK;
			lanHandle = handle;
		}
		long sn;
		int lanHandle;
		CandiCheck state;
		ClibUser userInfo;
		/** 是否正在查询dev_info */
		boolean queryInfo = false;
	}
	private ArrayList<CandiDev> candiDevs = new ArrayList<SmartConfigEventThread.CandiDev>();
	
	private enum State{
		IDLE,
		PREPARE,
		MUT_CONFIG,
		AP_CONFIG,
		CONFIG_OK,
		CONFIG_FAIL,
		CONFIG_OVERTIME
	}
	
	/**
	 * Ticks are posted to this Handler so the count and the timeout transition run on the looper
	 * of the thread that built this object, not on the Timer's own thread.
	 */
	private Handler overtimerHandler = new Handler(new Handler.Callback() {
		@SuppressWarnings("synthetic-access")
		@Override
		public boolean handleMessage(Message msg) {
			timerCount++;
			if(timerCount == configDuration){
				errno = -9;
				setState(State.CONFIG_OVERTIME);
			}
			return false;
		}
	});
	private TimerTask overtimerTask = new TimerTask() {
		
		@Override
		public void run() {
			// The null check covers ticks that arrive after restore has dropped the handler.
			if(overtimerHandler != null)
				overtimerHandler.sendEmptyMessage(0);
		}
	};
	
	
	public SmartConfigEventThread(String name, int prio, String wssid, String passwd, int mode, int overtime, Context ctx){
		super(name, prio);
		init(wssid, passwd, mode, overtime, ctx);
	}
	
	public SmartConfigEventThread(String name, String wssid, String passwd, int mode, int overtime, Context ctx){
		super(name);
		init(wssid, passwd, mode, overtime, ctx);
	}
	
	private void init(String wssid, String passwd, int mode, int overtime, Context ctx){
		wifiUtil = new WifiUtil(ctx);
		ssid = wssid;
		pwd = passwd;
		configMode = mode;
		configDuration = overtime;
	}
	/** 返回错误码 */
	private int checkPrepare(){
		// Returns 0 when config can go on; mode 0 needs an SSID, a Wi-Fi state of 3 and an SSID
		// that isIn5GFreq rejects, while other modes save and close station Wi-Fi and then start
		// the phone's hotspot with the fixed SSID and password.
		int ret = 0;
		if(configMode == 0){
			if(ssid == null)
				ret = -7;
			else{
				if(wifiUtil.getWifiState() != 3)
					ret = -6;
				else if(wifiUtil.isIn5GFreq(ssid))
					ret = -8;
			}
				
		}else{
			if(wifiUtil.isWifiEnable()){
				wifiUtil.saveWifiConfig();
				wifiUtil.closeWifi();
			}
			
			if(!wifiUtil.startAp(AP_DEF_SSID, AP_DEF_PASSWD))
				ret = -4;
		}
		return ret;
	}
	
	@Override
	protected void onLooperPrepared() {
		super.onLooperPrepared();
		
		// Ticks start before the first state change, so the timeout also covers the prepare step.
		configTimer.schedule(overtimerTask, 0, 1000);
		setState(State.PREPARE);
	}

	@Override
	public void run() {
		super.run();
	}
	
	private void restore(){
		// Candidates are logged out before the list is cleared so no SDK login stays open;
		// cancelling the Timer and dropping the handler and task stops further ticks.
		logoutCandis();
		candiDevs.clear();
		baseLanDevs = null;
		curLanDevs = null;
		timerCount = 0;
		errno = 0;
		
		if(configTimer != null){
			configTimer.cancel();
			configTimer = null;
			overtimerHandler = null;
			overtimerTask = null;
		}
	}

	private void enterPrepare(){
		// Each enter method records its own state, because setState only dispatches and ignores a
		// request for the state already held.
		state = State.PREPARE;
		int ret = checkPrepare();
		if(ret != 0){
			errno = ret;
			setState(State.CONFIG_FAIL);
		}else{
			if(configMode == 0){
				setState(State.MUT_CONFIG);
			}else
				setState(State.AP_CONFIG);
		}
	}
	
	private void enterApConfig(){
		state = State.AP_CONFIG;
		// configTime marks the start, so LAN devices can be checked against how long config has
		// run.
		configTime = System.currentTimeMillis();
		int authType = wifiUtil.getAuthType(ssid);
		if(LanDevInfo.startPhoneWlanconfig(ssid, pwd, authType) != 0){
			errno = -4;
			setState(State.CONFIG_FAIL);
		}
	}
	
	private void enterMutConfig(){
		// Switches from the hotspot back to station Wi-Fi before multicast config.
		wifiUtil.closeWifiAp();
		wifiUtil.openWifi();
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Polls until Wi-Fi reports connected, then waits LAN_PROBE_DELAY before starting
				// config.
				while(true){
					if(wifiUtil.isWifiConnected())
						break;
				}
				/** wifi连上后延时10s再开始配置 */
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// The state becomes MUT_CONFIG only here, after the delay, so doEventLan
						// ignores any 901 event that arrives earlier.
						state = State.MUT_CONFIG;
						configTime = System.currentTimeMillis();
						// Snapshot of the devices already on the LAN, so they are not mistaken for
						// the device being configured.
						baseLanDevs = CLib.ClGetProbeListV2();
						byte[] rawSSid = wifiUtil.getOctetSSid();
						// The raw octet SSID is used when WifiUtil returns one; otherwise the
						// String SSID is used.
						if (rawSSid != null && rawSSid.length > 0)
						{
							if(CLib.ClStartSmartMboardcastConfigRaw(rawSSid, pwd) != 0){
								errno = -4;
								setState(State.CONFIG_FAIL);
							}
						}
						else
						{
							if(CLib.ClStartSmartMboardcastConfig(ssid, pwd) != 0){
								errno = -4;
								setState(State.CONFIG_FAIL);
							}
						}
						
					}
				}, LAN_PROBE_DELAY);
			}
		});
	}
	
	private void enterOk(){
		state = State.CONFIG_OK;
		
		KitShareData.kit.stopSmartConfig();
		
		// Reports success with the chosen device's LAN handle as the user handle.
		ClibEventPump.getInstance().pumpMsg(1000001, 
				configDevHandle, 0, ClibEventDispachter.getInstance().generateEventId());
		// Drops the rules that were registered under 1 for this thread, which is how tryLogCandis
		// registers its candidate filters.
		ClibEventDispachter.getInstance().removeRule(1, this);
		
		restore();
	}
	
	private void enterFail(){
		state = State.CONFIG_FAIL;
		KitShareData.kit.stopSmartConfig();
		ClibEventPump.getInstance().pumpMsg(1000002, 
				0, errno, ClibEventDispachter.getInstance().generateEventId());
		ClibEventDispachter.getInstance().removeRule(1, this);
		
		restore();
	}
	
	private void enterOvertime(){
		state = State.CONFIG_OVERTIME;
		KitShareData.kit.stopSmartConfig();
		// Overtime pumps the same event as failure; only errno, which the tick handler sets to -9,
		// tells them apart.
		ClibEventPump.getInstance().pumpMsg(1000002, 
				0, errno, ClibEventDispachter.getInstance().generateEventId());
		ClibEventDispachter.getInstance().removeRule(1, this);
		
		restore();
	}	
	
	private void setState(State s){
		LogHelp.logDebug("xxxddd set state to " + s.toString());
		// Re-entering the current state does nothing, so each transition runs its enter method
		// once.
		if(state == s)
			return;
		switch(s){
		case IDLE:
			restore();
			break;
			
		case PREPARE:
			enterPrepare();
			break;
		case MUT_CONFIG:
			enterMutConfig();
			break;
		case AP_CONFIG:
			enterApConfig();
			break;
			
		case CONFIG_OK:
			enterOk();
			break;
		case CONFIG_FAIL:
			enterFail();
			break;
		case CONFIG_OVERTIME:
			enterOvertime();
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * A serial becomes a candidate only if it is not already one and no user in KitUserManager
	 * owns a device with that serial.
	 */
	private void addToCandiDev(long sn, int lanHandle){
		LogHelp.logDebug("xxxddd add candi " + sn);
		boolean found;
		found = false;
		for(CandiDev iterCandi : candiDevs){
			if(iterCandi.sn == sn){
				found = true;
				break;
			}
		}
		if(!found){
			ArrayList<KitUser> allUser = KitUserManager.getInstance().getAllUser();
			found = false;
			for(KitUser iterUser : allUser){
				if(iterUser.getDev().getDevInfo().commonInfo.sn == sn){
					found = true;
					break;
				}
			}
			
			if(!found)
				candiDevs.add(new CandiDev(sn, lanHandle));
		}
		
	}
	
	private boolean findDevInBase(long sn){
		if(baseLanDevs == null)
			return false;
		
		for(ClibLanDevInfo iter : baseLanDevs){
			if(iter.dev_sn == sn)
				return true;
		}
		
		return false;
	}
	/**
	 * 遍历局域网设备列表
	 * @return
	 */
	private boolean chooseApConfigDev(){
		if(curLanDevs == null || curLanDevs.length == 0)
			return false;
		
		for(int i = 0; i < curLanDevs.length; i++){
			// AP config succeeds once the serial taken from event 907 shows up in the current
			// probe list, and that entry's handle is kept.
			if(curLanDevs[i].dev_sn == configDevSn){
				configDevHandle = curLanDevs[i].handle;
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * 选择最新的局域网设备
	 * @return
	 */
	private boolean chooseMutConfigDev(){
		if(curLanDevs == null || curLanDevs.length == 0){
			configDevSn = 0;
			return false;
		}
		// Whole seconds since config began; for example, 12.7 s gives 12.
		long duration = (System.currentTimeMillis() - configTime)/1000;
		for(int i = 0; i < curLanDevs.length; i++){
			LogHelp.logDebug("xxxddd " + curLanDevs[i].dev_sn + "  sm time = " + curLanDevs[i].sm_success_time+"  config duration = " + duration);
			// Skips entries whose sm_success_time is negative or not below the elapsed time; with
			// duration 12, values 0 to 11 pass and 12 is skipped.
			if(curLanDevs[i].sm_success_time < 0 || curLanDevs[i].sm_success_time >= duration)
				continue;
			
			// A non-zero time picks the device directly and drops all candidates; a zero time only
			// makes a new device a candidate, to be checked by login.
			if(curLanDevs[i].sm_success_time != 0){
				configDevSn = curLanDevs[i].dev_sn;
				configDevHandle = curLanDevs[i].handle;
				candiDevs.clear();
				return true;
			}else{
				// With no baseline, every device qualifies; otherwise only devices missing from
				// the previous list do.
				if(baseLanDevs == null)
					addToCandiDev(curLanDevs[i].dev_sn, curLanDevs[i].handle);
				else{
					if(!findDevInBase(curLanDevs[i].dev_sn))
						addToCandiDev(curLanDevs[i].dev_sn, curLanDevs[i].handle);
				}
			}
			
		}
		
		return false;
	}
	
	private void tryLogCandis(){
		for(CandiDev iterCandi : candiDevs){
			// Only unchecked candidates are tried; a login call that fails leaves a candidate
			// UNCHECK, so the next 901 event tries it again.
			if(iterCandi.state == CandiCheck.UNCHECK){
				LogHelp.logDebug("xxxdd try log dev " + iterCandi.sn);
				iterCandi.userInfo = new ClibUser();
				iterCandi.userInfo.username = String.valueOf(iterCandi.sn);
				// Logs in with the serial as user name and the fixed default password.
				iterCandi.userInfo.passwd = MUT_DEF_PASSWD;
				if(CLib.ClUserLoginV2(iterCandi.userInfo) == 0){
					iterCandi.state = CandiCheck.CHECKING;
					// Registers a filter under 1 for this login's user handle with range 0 to 99,
					// so events for that login reach doEventProce.
					ClibEventDispachter.getInstance().addFiltRule(1, 
							iterCandi.userInfo.user_handle, 0, 99, this);
				}
			}
		}
		
	}
	
	private CandiDev findCandi(int user_handle){
		for(CandiDev iterCandi : candiDevs){
			if(iterCandi.userInfo.user_handle == user_handle)
				return iterCandi;
		}
		return null;
	}
	
	private void logoutCandis(){
		for(CandiDev iterCandi : candiDevs){
			if(iterCandi.userInfo != null)
				CLib.ClUserLogout(iterCandi.userInfo.user_handle);
		}
	}
	
	private boolean doEventLan(int event, int user_handle, int err){
		if(state == State.MUT_CONFIG){
			curLanDevs = CLib.ClGetProbeListV2();
			if(chooseMutConfigDev())
				setState(State.CONFIG_OK);
			else
				tryLogCandis();
			
			// After the choice, this list becomes the baseline, so the next 901 event only
			// considers devices that appeared since.
			baseLanDevs = curLanDevs;
		} else if( state == State.AP_CONFIG){
			curLanDevs = CLib.ClGetProbeListV2();
			if(chooseApConfigDev()){
				setState(State.CONFIG_OK);
			}			
		}
		
		return false;
	}
	private boolean doEventLogErr(int event, int user_handle, int err){
		if(state == State.MUT_CONFIG){
			CandiDev candi = findCandi(user_handle);
			// Only a candidate's handle is handled here: a login error marks it rejected and logs
			// it out.
			if(candi != null){
				candi.state = CandiCheck.CHECK_NO;
				CLib.ClUserLogout(user_handle);
				return true;
			}
		}
		
		return false;
	}
	private boolean doEventUeModify(int event, int user_handle, int err){
		CandiDev candi = findCandi(user_handle);
		if(candi == null)
			return false;
		
		// Events for a candidate that is not CHECKING are consumed without action.
		if(candi.state != CandiCheck.CHECKING)
			return true;
		
		ClibUser user = CLib.ClSdkGetUserInfo(user_handle);
		if(user == null)
			return true;
		
		// A candidate is accepted when its sub_type and ext_type are supported, and config then
		// ends with its serial and LAN handle; otherwise it is rejected and logged out.
		if(KitShareData.devTypeHelper.isSupportType(user.sub_type, user.ext_type)){
			candi.state = CandiCheck.CHECK_YES;
			configDevSn = candi.sn;
			configDevHandle = candi.lanHandle;
			setState(State.CONFIG_OK);
			return true;
		}else{
			candi.state = CandiCheck.CHECK_NO;
			CLib.ClUserLogout(user_handle);
		}
		
		return true;
	}
	
	boolean doEventPhoneConfig(int event, int user_handle, int err){
		if(state == State.AP_CONFIG){
			// Stores the target serial and returns to station Wi-Fi; a later 901 event ends the
			// session once that serial is found in the probe list.
			configDevSn = CLib.ClGetApSmartConfigDestSn();
			wifiUtil.closeWifiAp();
			wifiUtil.openWifi();
			return true;
		}
		return false;
	}
	
	@Override
	public boolean doEventProce(int event, int user_handle, int err, long id) {
		LogHelp.logDebug("xxxddd config event = " + event);
		switch(event){
		case 2:
		case 11:
			return doEventLogErr(event, user_handle, err);
		
		case 907:
			return doEventPhoneConfig(event, user_handle, err);
		case 901:
			return doEventLan(event, user_handle, err);
			
		case 4:
		case 26:
			return doEventUeModify(event, user_handle, err);

		default:
			return false;
		}
	}
}
