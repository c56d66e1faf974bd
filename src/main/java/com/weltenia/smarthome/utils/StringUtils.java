/*
 * Holds one MAC formatting helper.
 */
package com.weltenia.smarthome.utils;

/**
 * 字符串工具
 */
public class StringUtils {

    /** MAC 每两位以 '-' 分隔并大写: "accf23000010" -> "AC-CF-23-00-00-10" */
    public static String splitMacWithLine(String mac) {
        // Existing '-' or ':' separators are dropped first, so "ac:cf:23" also gives "AC-CF-23";
        // an odd length leaves a single last character, so "abc" gives "AB-C".
        String plain = mac.replaceAll("[-:]", "").toUpperCase();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < plain.length(); i += 2) {
            if (i > 0) {
                sb.append('-');
            }
            sb.append(plain, i, Math.min(i + 2, plain.length()));
        }
        return sb.toString();
    }
}
