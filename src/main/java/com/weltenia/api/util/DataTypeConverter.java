/*
 * Each method returns whatever the HexHelper method of the same name returns, so padding, case,
 * null handling and exceptions are identical; behaviour changes belong in HexHelper.
 */
package com.weltenia.api.util;

/**
 * 数据类型转换, 与 HexHelper 相同, 转交给 HexHelper
 */
public class DataTypeConverter {
	public static String DecConvertHex(int value) {
		return HexHelper.DecConvertHex(value);
	}

	public static long HexConverDec(String hex) {
		return HexHelper.HexConverDec(hex);
	}

	public static byte[] hexStringToBytes(String hex) {
		return HexHelper.hexStringToBytes(hex);
	}

	public static String bytesToHexString(byte[] bytes) {
		return HexHelper.bytesToHexString(bytes);
	}

	public static String bytesToHexString(byte[] bytes, int length) {
		return HexHelper.bytesToHexString(bytes, length);
	}
}
