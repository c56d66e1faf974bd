package com.weltenia.api.util;

/**
 * 十六进制与数值之间的转换 (大写, 偶数长度)
 */
public class HexHelper {

	/** 十进制转十六进制字符串, 大写, 至少两位且为偶数长度: 2 -> "02", 20260 -> "4F24" */
	public static String DecConvertHex(int value) {
		String hex = Integer.toHexString(value).toUpperCase();
		return hex.length() % 2 == 0 ? hex : "0" + hex;
	}

	/** 十六进制字符串转十进制 */
	public static long HexConverDec(String hex) {
		return Long.parseLong(hex, 16);
	}
}
