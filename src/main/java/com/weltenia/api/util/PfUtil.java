/*
 * Reads and writes booleans in the private sdk_config preferences file.
 */
package com.weltenia.api.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 的本地配置 (SharedPreferences)
 */
public class PfUtil {
	private final SharedPreferences sp;

	public PfUtil(Context context) {
		sp = context.getSharedPreferences("sdk_config", Context.MODE_PRIVATE);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		// apply writes to disk in the background, while getBoolean sees the new value at once.
		sp.edit().putBoolean(key, value).apply();
	}
}
