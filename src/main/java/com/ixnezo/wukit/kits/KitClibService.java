/*
 * Android service that hosts the CLib native library for the kit. On start it reads an optional
 * serverIp extra, installs a Handler that receives CLib events, initializes CLib as the air-plug
 * app type, starts device probing, and stores CLib's limits in the shared kit. Each CLib event
 * arrives as a Message whose Bundle holds the event number, object handle and error, and goes to
 * ClibEventDispachter. On destroy it stops probing, detaches the handler, removes every event
 * processor, and then ends the whole app process.
 */
package com.ixnezo.wukit.kits;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.ixnezo.clib.CLib;
import com.ixnezo.utils.LogHelp.LogHelp;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.wukit.kits.clibevent.ClibEventDispachter;
import com.ixnezo.wukit.utils.KitShareData;

import java.io.UnsupportedEncodingException;

public class KitClibService extends Service {

	/**
	 * Bundle keys under which CLib messages carry their values. handleMessage reads the event,
	 * handle and errno keys.
	 */
	public static final String KEY_EVENT = "event";
	public static final String KEY_HANDLE = "obj_handle";
	public static final String KEY_ERRNO = "err_no";
	public static final String KEY_EVENT_ID = "event_id";
	private String serverIp;

	public enum ClibAppType {
		APP_TYPE_DEFUALT, APP_TYPE_INTEL_HOME, APP_TYPE_SMART_HOME, APP_TYPE_AIR_PLUG, APP_TYPE_AUPU_AIRHEATER
	}

	public static class SdkEventRange {
		public int min;
		public int max;

		public SdkEventRange(int arg1, int arg2) {
			min = arg1;
			max = arg2;
		}

		/**
		 * True only when both bounds match exactly. Overlapping but different ranges do not count
		 * as the same.
		 */
		public boolean isSame(int arg1, int arg2) {
			return ((min == arg1) && (max == arg2));
		}
	}

	private Binder clibBinder = new Binder();

	public static final int EVENT_MSG_WHAT = 0x15d4;

	/**
	 * 开始时候
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogHelp.logDebug("start clib service");
		// 获取intent中的数据参数
		getIntentData(intent);

		// 初始化云端连接模块()
		initClib();

		KitShareData.kit.limit = CLib.ClGetClibLimit();

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 停止时候的操作
	 */
	@Override
	public void onDestroy() {

		LogHelp.logDebug("stop clib service");
		super.onDestroy();
		stopClib();
		stopClibEventProcs();
		// After cleanup, the background processes of this package are killed and System.exit ends
		// the process, so any code placed after these lines will not run.
		ActivityManager activityMgr = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		activityMgr.killBackgroundProcesses(getPackageName());

		System.exit(0);
	}

	// 停止clib模块
	private void stopClib() {
		CLib.ClStopProbeDevices();
		CLib.setHander(null);
	}

	// 初始化CLIB模块
	private void initClib() {
		// The handler is set before ClInit, so it is already in place when CLib starts raising
		// events.
		CLib.setHander(CLibEventHandler);
		String dir = getFilesDir().getAbsolutePath();
		try {
			// The UUID is sent as UTF-8 bytes. The app type is the enum ordinal, and
			// APP_TYPE_AIR_PLUG is 3, so reordering ClibAppType changes the number sent. If
			// encoding throws, ClInit is skipped but probing still starts.
			CLib.ClInit(MyUtils.getZone(), (short) 0, MyUtils.getUUID(getBaseContext()).getBytes("utf-8"), serverIp, dir,
					ClibAppType.APP_TYPE_AIR_PLUG.ordinal());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();  
		}
		
		KitShareData.kit.startProbe();
	}

	// 获取intent数据
	private void getIntentData(Intent intent) {

		// Android can pass a null intent, for example when it restarts the service. After this
		// method serverIp is never null: it is empty when there is no intent, no extras or no
		// "serverIp" key.
		if (null == intent) {
			serverIp = "";
			return;
		}
		Bundle b = intent.getExtras();
		if (null != b) {
			serverIp = b.getString("serverIp");
			if (null == serverIp) {
				serverIp = "";
			}
		} else {
			serverIp = "";
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return clibBinder;
	}

	/**
	 * 处理CLIB发来的事件
	 * @param event
	 * @param objHandle
	 * @param errNo
	 */
	private void ProcClibEvent(int event, int objHandle, int errNo) {
		ClibEventDispachter.getInstance().dispatchEvent(event, objHandle, errNo);
	}

	// clib 消息的接收消息队列
	private Handler CLibEventHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Bundle b = msg.getData();
			// Keys missing from the Bundle read as 0.
			int event = b.getInt(KEY_EVENT);
			int obj_handle = b.getInt(KEY_HANDLE);
			int err_no = b.getInt(KEY_ERRNO);
			LogHelp.logError("xxxddd receive clib event " + event + "  handle = "+ obj_handle + "  errno = " + err_no);
			ProcClibEvent(event, obj_handle, err_no);
			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	});

	private void stopClibEventProcs() {
		ClibEventDispachter.getInstance().removeAll();
	}
	
}
