/*
 * Mutable record of one outgoing packet: its bytes and command, the target mac, the observer to
 * notify, and the resend bookkeeping in prevSendTime and countSent; no setter checks or copies its
 * argument.
 */
package com.weltenia.api.data;

import com.weltenia.api.util.DataSendDelegate;

/**
 * 待发送/待应答的TCP数据包, 由 PacketManager 缓存, ConnectService 发送与重发
 */
public class RetainPacket {
	private int cmd;
	private byte[] hexPacket;
	private DataSendDelegate packObserver;
	private String mac;
	/** 子命令, 参与缓存键的拼接, 默认为空串 */
	private String secondCmd = "";
	/** 上次发送时间, 0 表示尚未发送 */
	private long prevSendTime;
	/**
	 * Number of sends so far; only setCountSent changes it, and nothing in this class increments
	 * it.
	 */
	private int countSent;

	public int getCmd() {
		return cmd;
	}

	public void setCmd(int cmd) {
		this.cmd = cmd;
	}

	public byte[] getHexPacket() {
		return hexPacket;
	}

	public void setHexPacket(byte[] hexPacket) {
		this.hexPacket = hexPacket;
	}

	public DataSendDelegate getPackObserver() {
		return packObserver;
	}

	public void setPackObserver(DataSendDelegate packObserver) {
		this.packObserver = packObserver;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getSecondCmd() {
		return secondCmd;
	}

	public void setSecondCmd(String secondCmd) {
		this.secondCmd = secondCmd;
	}

	public long getPrevSendTime() {
		return prevSendTime;
	}

	public void setPrevSendTime(long prevSendTime) {
		this.prevSendTime = prevSendTime;
	}

	public int getCountSent() {
		return countSent;
	}

	public void setCountSent(int countSent) {
		this.countSent = countSent;
	}
}
