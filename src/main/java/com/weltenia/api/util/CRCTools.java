/*
 * Each byte is XORed into the low eight bits, then eight shift steps apply the polynomial; empty
 * input returns FF FF, the untouched initial value.
 */
package com.weltenia.api.util;

/**
 * 数据包校验: CRC-16/MODBUS (多项式 0xA001, 初值 0xFFFF), 结果高字节在前
 */
public class CRCTools {
	public static byte[] CRC16(byte[] data) {
		int crc = 0xFFFF;
		for (byte b : data) {
			crc ^= b & 0xFF;
			for (int i = 0; i < 8; i++) {
				crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
			}
		}
		// The casts keep only the low eight bits of each half, so a crc of 0x4B37 yields {0x4B,
		// 0x37}.
		return new byte[]{(byte) (crc >> 8), (byte) crc};
	}
}
