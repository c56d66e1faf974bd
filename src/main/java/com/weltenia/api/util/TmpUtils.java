/*
 * Example: 25.5 encodes to "33" and "33" decodes back to 25.5; for _NW, -5 encodes to "FB" and
 * "FB" decodes to -5 through the byte cast.
 */
package com.weltenia.api.util;

/**
 * 温度编码: 一个字节 = 温度 x 2 (0.5 ℃ 步长); 新风 (_NW) 为有符号字节, 单位 1 ℃
 */
public class TmpUtils {
	public static String tptToData(float tpt) {
		return HexHelper.DecConvertHex(Math.round(tpt * 2) & 0xFF);
	}

	public static float DataToTpt(String data) {
		return HexHelper.HexConverDec(data) / 2f;
	}

	public static String TptToData_NW(int tpt) {
		return HexHelper.DecConvertHex(tpt & 0xFF);
	}

	public static int DataToTpt_NW(String data) {
		return (byte) HexHelper.HexConverDec(data);
	}
}
