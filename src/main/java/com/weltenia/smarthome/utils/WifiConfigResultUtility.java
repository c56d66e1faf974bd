/*
 * Logs one line per network setup attempt, and runs commands, returning their standard output as
 * text.
 */
package com.weltenia.smarthome.utils;

import android.content.Context;

import com.weltenia.api.util.Log4j;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * 配网结果统计. 统计服务不在本工程内, 这里把每次配网的结果写进日志 (不含密码)
 */
public class WifiConfigResultUtility {

    public static void postConfigResult(String mac, String user, Context context, String frequency, String level,
                                        String ssid, String password, String result, String counter, String routerMac) {
        Log4j.i("wifi config " + result + ": mac=" + mac + " user=" + user + " ssid=" + ssid + " frequency=" + frequency
                + " level=" + level + " counter=" + counter + " router=" + routerMac);
    }

    /** 执行一条命令, 返回其输出; 失败时为 "" */
    public static String execCommand(String command) {
        StringBuilder out = new StringBuilder();
        try {
            // exec splits the string on whitespace with no shell, so pipes and quotes are passed
            // as plain arguments.
            Process process = Runtime.getRuntime().exec(command);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            // Each line gets a trailing newline, so output lines a and b give "a\nb\n".
            for (String line; (line = reader.readLine()) != null; ) {
                out.append(line).append('\n');
            }
            process.waitFor();
        } catch (Exception e) {
            // Any failure, including an interrupted wait, is logged, and whatever output was read
            // so far is returned.
            Log4j.e("exec " + command + ": " + e);
        }
        return out.toString();
    }
}
