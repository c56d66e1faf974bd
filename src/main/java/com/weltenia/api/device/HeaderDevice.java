/*
 * Has no behaviour of its own; the constructor just hands the context to SmartDevice.
 */
package com.weltenia.api.device;

import android.content.Context;

/**
 * 分组标题 (列表中的表头项)
 */
public class HeaderDevice extends SmartDevice {
	public HeaderDevice(Context context) {
		super(context);
	}
}
