/*
 * Holds the kit's result codes, with 0 for success and negative values for failures, plus two
 * tables that turn CLib numbers into these codes. FALSE and OK share the value 0, and the same
 * number can mean something different in each table.
 */
package com.ixnezo.wukit.kits;

public class KitRs {
	public static final int FALSE = 0;
	public static final int TRUE = 1;
	
	
	//通用返回码
	public static final int OK = 0;
	public static final int FAIL = -1;
	public static final int NOT_SUPPORT = -2;
	public static final int EXIST = -3;
	public static final int INNER = -4; // 内部错误
	public static final int NOT_FOUND = -5;
	public static final int WIFI_DISABLED = -6;
	public static final int SSID_EMPTY = -7;
	public static final int CONFIG_FREQ = -8;
	/**
	 * EhAirplugPairProc reports pairing failures with the literal values -9, -10 and -11, so
	 * changing these values here would break that match.
	 */
	public static final int OVERTIME = -9;
	public static final int PROCESSING = -10;
	public static final int NET = -11;
	public static final int NOT_INIT = -12;
	public static final int NOT_LOGIN = -13;
	public static final int OFF_LINE = -14;
	public static final int PARAM_INVALID = -15;
	public static final int BAD_SN = -16;
	public static final int BAD_NICKNAME = -17;
	public static final int BAD_PASSWD = -18;
	public static final int BAD_PHONE_NUM = -19;
	public static final int SERVER_BUSY = -20;
	public static final int CLONE = -21;
	
	
	//转换CLIB模块错误码到Kit的错误码
	public static int clibRsMap(int clibRs) {
		int sdkErr;
		switch(clibRs) {
		case 0:
			sdkErr = KitRs.OK;
			break;
		case -1:
			sdkErr = KitRs.FAIL;
			break;
		case -2:
			sdkErr = KitRs.NOT_INIT;
			break;
		case -3:
			sdkErr = KitRs.NOT_SUPPORT;
			break;
		case 1:
			sdkErr = KitRs.EXIST;
			break;
		case -4:
			sdkErr = KitRs.NOT_LOGIN;
			break;
		case 2:
			sdkErr = KitRs.NOT_FOUND;
			break;
		case 4:
			sdkErr = KitRs.OFF_LINE;
			break;
		case -5:
			sdkErr = KitRs.PARAM_INVALID;
			break;
		default:
			sdkErr = KitRs.FAIL;
		}
		return sdkErr;
	}
	
	//转换API回调消息错误码到Kit的错误码
	public static int clibErrMap(int clibErr) {
		int sdkErr;
		switch(clibErr) {
		case 0:
			sdkErr = KitRs.OK;
			break;
		case 1:
			sdkErr = KitRs.BAD_SN;
			break;
		case 7:
			sdkErr = KitRs.EXIST;
			break;
		case 3:
			sdkErr = KitRs.BAD_PASSWD;
			break;
		case 4:
			sdkErr = KitRs.BAD_PHONE_NUM;
			break;
		case 8:
			sdkErr = KitRs.NET;
			break;
		case 9:
			sdkErr = KitRs.SERVER_BUSY;
			break;
		case 14:
			sdkErr = KitRs.CLONE;
			break;
		case 13:
			sdkErr = KitRs.OFF_LINE;
			break;
		default:
			sdkErr = KitRs.FAIL;
		}
		
		return sdkErr;
	}
	
}
