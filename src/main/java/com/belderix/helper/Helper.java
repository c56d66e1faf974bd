/*
 * Two static byte utilities with no shared state.
 */
package com.belderix.helper;

/**
 * Byte helpers of the provisioning library.
 */
public class Helper {

	/** "0100a8c0" -> {0x01, 0x00, 0xA8, 0xC0}; either case. */
	public static byte[] hexStringToBytes(String hexString) {
		if (hexString == null || hexString.isEmpty()) {
			return null;
		}
		// An odd length drops the last character, so "abc" gives one byte, 0xAB. A non-hex pair
		// throws NumberFormatException.
		byte[] d = new byte[hexString.length() / 2];
		for (int i = 0; i < d.length; i++) {
			d[i] = (byte) Integer.parseInt(hexString.substring(2 * i, 2 * i + 2), 16);
		}
		return d;
	}

	/** The two arrays one after the other. */
	public static byte[] byteMerger(byte[] byte_1, byte[] byte_2) {
		// Null arguments throw NullPointerException, and the result is always a new array.
		byte[] byte_3 = new byte[byte_1.length + byte_2.length];
		System.arraycopy(byte_1, 0, byte_3, 0, byte_1.length);
		System.arraycopy(byte_2, 0, byte_3, byte_1.length, byte_2.length);
		return byte_3;
	}
}
