package com.weltenia.api.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 本机IPv4地址, 8位十六进制 (无则为 00000000)
 */
public class IpUtils {
	public static String getIpAddressHexString() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
						return HexHelper.bytesToHexString(addr.getAddress());
					}
				}
			}
		} catch (Exception e) {
			Log4j.w("getIpAddress " + e);
		}
		// Reached when no such address exists or the enumeration failed and was logged above.
		return "00000000";
	}
}
