/*
 * Hex conversions shared by TmpUtils, RocDevice and DataTypeConverter; output digits are always
 * upper case.
 */
package com.weltenia.api.util;

/**
 * 十六进制与数值/字节之间的转换 (大写, 偶数长度)
 */
public class HexHelper {
	private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

	/** 十进制转十六进制字符串, 大写, 至少两位且为偶数长度: 2 -> "02", 20260 -> "4F24" */
	public static String DecConvertHex(int value) {
		String hex = Integer.toHexString(value).toUpperCase();
		// A negative value gives all eight digits of its two's complement: -1 becomes "FFFFFFFF".
		return hex.length() % 2 == 0 ? hex : "0" + hex;
	}

	/** 十六进制字符串转十进制 */
	public static long HexConverDec(String hex) {
		// Accepts either case; an empty or non-hex string throws NumberFormatException.
		return Long.parseLong(hex, 16);
	}

	public static byte[] hexStringToBytes(String hex) {
		if (hex == null) {
			return null;
		}
		// Odd lengths drop the last character: "ABC" yields the single byte 0xAB.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	public static String bytesToHexString(byte[] bytes) {
		return bytesToHexString(bytes, bytes.length);
	}

	/** 前 length 个字节转为大写十六进制字符串 */
	public static String bytesToHexString(byte[] bytes, int length) {
		StringBuilder sb = new StringBuilder(length * 2);
		for (int i = 0; i < length; i++) {
			// The mask removes sign extension, so byte -1 gives "FF".
			sb.append(DIGITS[(bytes[i] >> 4) & 0x0F]).append(DIGITS[bytes[i] & 0x0F]);
		}
		return sb.toString();
	}
}
