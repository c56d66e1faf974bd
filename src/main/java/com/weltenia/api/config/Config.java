/*
 * Process-wide settings read by the packet and networking code: debug and push switches, server
 * host and ports, protocol and command-type bytes, retry and heartbeat values, the API base,
 * result codes, and broadcast action and extra-key strings. The non-final fields are shared
 * mutable state, so readers see whatever was last assigned.
 */
package com.weltenia.api.config;

public class Config {
	public static boolean DEBUG = true;
	public static boolean PUSH = true;
	
	/* 服务器地址 */
	private static final String TCP_SERVER_IP_SDDX = "203.0.113.18";
	private static final String TCP_SERVER_IP_ONLINE = "tcp.homelink.example";
	/**
	 * Active server host; it is not final, so reassigning it changes what every later reader gets.
	 */
	public static String TCP_SERVER_IP = TCP_SERVER_IP_ONLINE;
	public static final int TCP_SERVER_PORT = 2026;
	public static final int TCP_APP_PORT = 20260;
	/**
	 * Written as the protocol-version byte of every frame DataPacketFactory builds, while CMD_TYPE
	 * fills the command-type byte.
	 */
	public static final int PROTOCOL_VISION = 2;
	public static final int CMD_TYPE = 0X01;
	
	/**
	 * Target MAC for server-bound frames; most builders append it without stripping dashes, so it
	 * must hold plain hex digits with no separators.
	 */
	public static String SERVER_MAC = "000000000000";
	
	/* ACK 应答标识 */
	public static final int ACK_CMD = 255;
	public static final int CMD_RECEPT = 1;		//回执标识
	
	/* 心跳包时间与次数 */
	public static final int TCP_REPEAT_DURATION = 10000;
	public static final int TCP_BEAT_HEART_DURATION = Integer.MAX_VALUE;
	public static final int TCP_REPEAT_MAX_COUNT = 3;
	
	/* 接口地址 */
	public static final String API_SDK_V2 = "http://api.homelink.example/v2/";
	
	/* 服务器返回值 */
	public static final String SCAN_RESULT = "-1";
	public static final String ADD_DEVICE_RESULT = "-2";
	public static final String ADD_DEVICE_AP_RESULT = "-3";
	
	/* 广播常量 */
	public static final String BROADCAST_APP_INIT_FAIL = "smartdevice.server.fail";
	public static final String BROADCAST_DATAGRAM_SEND = "datagram.send";
	public static final String BROADCAST_NETWORK_DISCONNECT = "network.disconnect";
	public static final String BROADCAST_NETWORK_CLOSE = "network.close";
	public static final String BROADCAST_TOKEN_INVALID = "token.invalid";
	public static final String BROADCAST_SMARTDEVIE_CONNECTED = "smartdevice.connected";
	public static final String BROADCAST_SMARTDEVIE_STATUS_CHANGE = "smartdevice.status.change";
	public static final String BROADCAST_SMARTDEVICE_DATA_CHANGE = "smartdevice.data.change";
	public static final String BORADCAST_SMARTDEVICE_LIST_CHANGE = "smartdevice.list.change";
	
	/* 添加设备广播 */
	public static final String ACTION_DEVICE_ADDED = "com.smarthome.device_added";
	public static final String ACTION_ADD_DEVICE_RESULT = "com.smarthome.action_add_device";
	public static final String ACTION_ADD_DEVICE_AP_RESULT = "com.smarthome.action_add_device_ap";
	public static final String ACTION_ADD_DEVICE_AP_SUICCESS = "com.smarthome.action_add_device_ap_success";
	public static final String ACTION_ADD_DEVICE_AP_FAIL = "com.smarthome.action_add_device_ap_fail";
	
	/* 添加设备信息 */
	public static final String SMARTDEVICE_MAC = "mac";
	public static final String DEVICE_ADDED_MAC = "smartdevice.mac";
	public static final String DEVICE_ADDED_TYPE = "smartdevice.type";
	public static final String DEVICE_ADDED_VCODE = "smartdevice.vcode";
	
}
