/*
 * getMacAddress looks in the static cache first, then in preferences, and only when both are empty
 * generates and stores a random value.
 */
package com.weltenia.api.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

/**
 * 手机标识: 12位十六进制的MAC. 新系统不再提供真实MAC (02:00:00:00:00:00),
 * 因此首次生成一个本地管理的伪MAC并保存
 */
public class HardwareHelper {
	private static String sMac;

	public static synchronized String getMacAddress(Context context) {
		// Being synchronized, concurrent first callers share one generated value instead of each
		// making and storing its own.
		if (sMac == null) {
			SharedPreferences sp = context.getSharedPreferences("sdk_hardware", Context.MODE_PRIVATE);
			sMac = sp.getString("mac", null);
			if (sMac == null) {
				byte[] b = new byte[6];
				new Random().nextBytes(b);
				// Clears the multicast bit and sets the locally administered bit of the first
				// byte: 0x37 becomes 0x36.
				b[0] = (byte) ((b[0] & 0xFC) | 0x02);
				sMac = HexHelper.bytesToHexString(b);
				sp.edit().putString("mac", sMac).apply();
			}
		}
		return sMac;
	}
}
