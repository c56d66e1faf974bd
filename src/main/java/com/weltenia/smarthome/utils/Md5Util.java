/*
 * Hashes a string's UTF-8 bytes, so the same text gives the same digest whatever the device's
 * default charset.
 */
package com.weltenia.smarthome.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5, 32位小写十六进制
 */
public class Md5Util {

    public static String MD5Encode(String origin) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(origin.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // & 0xff keeps each value in 0..255 and %02x pads it to two digits, so byte 0x0a
                // gives "0a" and 16 bytes give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
