/*
 * Keeps the host's slaves in a copy-on-write list.
 */
package com.weltenia.api.device;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 网关 (主机), 其下挂着同一MAC的从机
 */
public class MultiSmartDevice extends SmartDevice {
	/** 从机列表; 从机启动时会被遍历, 期间可能加入新从机 */
	private final List<SmartDevice> mSmartDevices = new CopyOnWriteArrayList<>();

	public MultiSmartDevice(Context context) {
		super(context);
	}

	/**
	 * Returns the live list, not a copy; iterators see a snapshot, so a slave added mid-loop
	 * neither throws nor appears in that loop.
	 */
	public List<SmartDevice> getSmartDevices() {
		return mSmartDevices;
	}
}
