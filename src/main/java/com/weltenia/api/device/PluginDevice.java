/*
 * start logs the plug in and then either registers it for events or marks it failed, and callback
 * maps each event code to a status before telling listeners.
 */
package com.weltenia.api.device;

import android.content.Context;

import com.ixnezo.wukit.kits.WukitEventHandler;
import com.ixnezo.wukit.utils.KitShareData;

/**
 * 红外插座, 由 wukit 驱动, 不走TCP; handle 为 wukit 设备句柄
 */
public class PluginDevice extends SmartDevice implements WukitEventHandler {
	/** the kit's handle of this plug, from its login in start() */
	public int handle;

	public PluginDevice(Context context) {
		super(context);
	}

	/**
	 * Logs the plug in through the kit: the user name is the plug's serial number (its mac without
	 * dashes), the password AddPluginActivity gives the plug; its user events then set the status.
	 */
	@Override
	public void start() {
		handle = KitShareData.kit.addDev(getDeviceEntity().getMac().replace("-", ""), "<DEVICE_PASSWORD>");
		// A handle of zero or less means the login produced no device, so no events are
		// registered.
		if (handle > 0) {
			KitShareData.kit.registerEvent(0, 500, handle, this);
		} else {
			setStatus(DeviceStatus.FAIL);
		}
	}

	@Override
	public void callback(int event, int h, int err) {
		// Codes other than 3, 2 and 9 keep the current status, but listeners are still notified
		// below.
		if (event == 3) {
			setStatus(DeviceStatus.CONNECTTED);
		} else if (event == 2) {
			setStatus(DeviceStatus.OFFLINE);
		} else if (event == 9) {
			setStatus(DeviceStatus.FAIL);
		}
		notifyStatusChanged();
	}
}
