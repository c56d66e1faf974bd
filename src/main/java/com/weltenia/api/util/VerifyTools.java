/*
 * Both decrypt methods reuse tokensEncrypt, because XORing twice with the same stream gives back
 * the input.
 */
package com.weltenia.api.util;

/**
 * 协议加解密: 与密钥流异或, 长度不变.
 * 初始化与重新获取TOKEN时用固定密钥 (specific), 其余用服务器下发的4字节TOKEN.
 */
public class VerifyTools {
	private static final byte[] SPECIFIC_KEY = {0x57, 0x65, 0x6C, 0x74};

	public static byte[] specificEncrypt(byte[] data) {
		return tokensEncrypt(SPECIFIC_KEY, data);
	}

	public static byte[] specificDecrypt(byte[] data) {
		return tokensEncrypt(SPECIFIC_KEY, data);
	}

	public static byte[] tokensEncrypt(byte[] token, byte[] data) {
		byte[] out = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			// Each byte is XORed with the key byte at i mod key length and with the low byte of i
			// * 31, so byte 2 uses key[2] and 62; the key must be non-empty whenever data is.
			out[i] = (byte) (data[i] ^ token[i % token.length] ^ (i * 31));
		}
		return out;
	}

	public static byte[] tokensDecrypt(byte[] token, byte[] data) {
		return tokensEncrypt(token, data);
	}
}
