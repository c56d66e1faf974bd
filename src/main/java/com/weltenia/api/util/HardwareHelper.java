package com.weltenia.api.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.Random;

/**
 * 手机标识: 12位十六进制的MAC. 新系统不再提供真实MAC (02:00:00:00:00:00),
 * 因此首次生成一个本地管理的伪MAC并保存. Also registers receivers of the app's own broadcasts.
 */
public class HardwareHelper {
	private static String sMac;

	public static synchronized String getMacAddress(Context context) {
		if (sMac == null) {
			SharedPreferences sp = context.getSharedPreferences("sdk_hardware", Context.MODE_PRIVATE);
			sMac = sp.getString("mac", null);
			if (sMac == null) {
				byte[] b = new byte[6];
				new Random().nextBytes(b);
				b[0] = (byte) ((b[0] & 0xFC) | 0x02);
				sMac = HexHelper.bytesToHexString(b);
				sp.edit().putString("mac", sMac).apply();
			}
		}
		return sMac;
	}

	/**
	 * Registers a receiver of this app's own broadcasts: not exported from Android 13; before it,
	 * only holders of the app's signature permission LOCAL_BROADCAST (see the manifest) may send.
	 */
	public static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter, context.getPackageName() + ".permission.LOCAL_BROADCAST", null);
		}
	}
}
