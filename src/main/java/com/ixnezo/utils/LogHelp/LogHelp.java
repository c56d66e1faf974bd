/*
 * Wraps Android logcat so that output can be switched on or off per debug mode, using a static
 * flag array indexed by the mode constants. The tag comes from the mode, and each message is
 * prefixed with the calling class and method, read from the stack trace. The mode-taking methods
 * log only when the mode is in range and its flag is set. The mode-less logInfo and logError skip
 * the flags and always log under the mode 0 tag, while the mode-less logDebug still checks mode
 * 0's flag.
 */
package com.ixnezo.utils.LogHelp;

import android.util.Log;

public class LogHelp {
	public static final int DBG_MODE_COMMON = 0; // 默认公共打印模式
	public static final int DBG_MODE_CLIB = 1; // clib打印模式
	public static final int DBG_MODE_COMMON_UI = 2; // 上层界面社区打印模式
	public static final int DBG_MODE_IHOME_MODE = 3; // 上层界面智慧小区打印模式
	public static final int DBG_MAX = 4;

	/**
	 * One flag per mode. All start false when the class loads, so the flag-checked calls print
	 * nothing until SetDebugEnable or SetAllDebugEnable turns a mode on.
	 */
	private static boolean[] debugFlag = new boolean[DBG_MAX];
	
	public static void SetDebugEnable(int mode, boolean enableDebug) {
		if(!isModeValid(mode))
			return;		
		debugFlag[mode] = enableDebug;
	}
	
	public static void SetAllDebugEnable(boolean enableDebug) {
		for(int mode = 0; mode < debugFlag.length; mode++) {
			debugFlag[mode] = enableDebug;
		}
	}
	
	private static boolean isModeValid(int mode) {
		if(mode < 0 || mode >= DBG_MAX)
			return false;
		return true;
	}
	
	private static String buildMessage(String msg) {
        // Frame 0 is buildMessage and frame 1 is the LogHelp method that called it, so frame 2 is
        // the code that called that method.
        StackTraceElement caller = new Throwable().fillInStackTrace().getStackTrace()[2];
        return caller.getClassName() + "." + caller.getMethodName() + "(): " + msg;
    }
	
    /**
     * An unknown mode gives an empty tag. The gated methods reject such modes first, and the
     * mode-less paths always pass 0.
     */
    private static String modeToString(int mode) {
        String destString = "";
        switch (mode) {
        case DBG_MODE_COMMON:
            destString = "GA_COMMON";
            break;
        case DBG_MODE_CLIB:
            destString = "GA_CLIB";
            break;
        case DBG_MODE_COMMON_UI:
        	destString = "GA_COMMON_UI";
        	break;
        case DBG_MODE_IHOME_MODE:
        	destString = "GA_IHOME_MODE";
        	break;
        default:
            break;
        }
        return destString;
    }
	
	/**
	 * Skips the flag check, so this always prints under the GA_COMMON tag even when mode 0 is
	 * disabled.
	 */
	public static void logInfo(String msg){
		Log.i(modeToString(0), buildMessage(msg));
	}
	
	public static void logInfo(int mode, String msg){
		if(!isModeValid(mode))
			return;
		
		if(debugFlag[mode] == true) {
			Log.i(modeToString(mode), buildMessage(msg));
		}
	}
	
	public static void logDebug(String msg){
		// Unlike logInfo(String), this goes through mode 0's flag, so it prints only after mode 0
		// is enabled.
		logDebug(0, msg);
	}
	
	public static void logDebug(int mode, String msg){
		if(!isModeValid(mode))
			return;
		
		if(debugFlag[mode] == true) {
			Log.d(modeToString(mode), buildMessage(msg));
		}
	}
	
	public static void logError(int mode, String msg) {
		if(!isModeValid(mode))
			return;
		
		if(debugFlag[mode] == true) {
			Log.e(modeToString(mode), buildMessage(msg));
		}
	}
	/**
	 * Like logInfo(String), this ignores every flag, so errors logged without a mode are always
	 * printed.
	 */
	public static void logError(String msg) {
		Log.e(modeToString(0), buildMessage(msg));
	}
	
}
