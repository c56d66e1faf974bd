/*
 * Shared protocol identifiers: fixed address strings, the app's session token, and enums that map
 * each command and acknowledgement name to its one-byte wire value. APP_TOKEN is the only mutable
 * field, and every frame builder reads it.
 */
package com.weltenia.api.config;

public class Constants {

	public static final String COMMON_DEVICE_ADDR = "00-00";
	public static final String VIRTUAL_HOST_ADDR = "FF-FE";
	public static final String DEFAULT_SERVER_MAC = "000000000000";
	/**
	 * Must stay exactly 8 hex digits: DataPacketFactory places it at characters 4-11 and writes
	 * the CRC at fixed characters 12-15, and its bytes key tokensEncrypt.
	 */
	public static String APP_TOKEN = "00000000";
	public static final String APP_REG_KEY = "APP_REG_KEY";
	public static final String DEFAULT_APP_TOKEN = "00000000";

	/**
	 * Codes do not follow declaration order (CmdReg is 0x00, CmdInit 0x01), so use getCmd(), never
	 * ordinal(), for the wire byte.
	 */
	public enum Command {
		CmdInit(0x01),
		CmdReg(0x00),
		CmdBeat(0x02),
		CmdReToken(0x03),
		CmdGetDeviceCode(0x22),
		
		CmdForward(0x04),
		
		CmdConnect(0x32),
		CmdDataRW(0x30),
		CmdDataAddDeviceAp(0X33),
		
		CmdOfflinePush(0X20),
		CmdPush(0X21),
		CmdDelete(0X61);
		private final int cmd;
		private Command(int cmd) {
			this.cmd = cmd;
		};
		
		public int getCmd() {
			return cmd;
		}
	}
	
	/**
	 * The int each constant carries is the wire byte; codes cluster by range: 0x01-0x06 frame
	 * errors, 0x10-0x18 device and session, 0x30-0x35 upgrades, 0x40 slave devices, 0xfe and 0xff
	 * special.
	 */
	public enum Ack {
		/**
		 * 操作成功
		 */
		AckOk(0x00),

		/**
		 * 未定义操作
		 */
		AckUndefined(0xfe),

		/**
		 * 该指令不响应数据
		 */
		AckUnResponse(0xff),

		/**
		 * 数据包循序错误
		 */
		AckPackError(0x01),
		/**
		 * 数据包长度错误
		 */
		AckPackLenError(0x02),

		/**
		 * 数据包校验值错误
		 */
		AckVerifiError(0x03),

		/**
		 * 未定义命令标识
		 */
		AckNoSuchCmd(0x04),

		/**
		 * 数据域格式错误
		 */
		AckPayloadFormatError(0x05),

		/**
		 * 数据域解析失败
		 */
		AckDataError(0x06),

		/**
		 * 设备不在线
		 */
		AckOffline(0x10),

		/**
		 * 设备不存在
		 */
		AckNoDevice(0x11),

		/**
		 * 请求被拒绝
		 */
		AckRejected(0x12),

		/**
		 * 无效验证信息(Type与Code不匹配)
		 */
		AckValideFail(0x13),

		/**
		 * 用户链接达到上限
		 */
		AckConnFull(0x14),

		/**
		 * 用户操作超时
		 */
		AckExpire(0x15),

		/**
		 * 无效令牌
		 */
		AckTokenInvalid(0x16),

		/**
		 * MAC重复
		 */
		AckMacDuplicant(0x17),

		/**
		 * 连接已存在(避免设备热连接)
		 */
		AckTimeout(0x18),

		/**
		 * 升级失败
		 */
		AckUpdateFail(0x30),

		/**
		 * 服务繁忙稍后尝试
		 */
		AckServerBusy(0x31),

		/**
		 * 升级包长度错误
		 */
		AckUpdateLengthError(0x32),

		/**
		 * 固件版本错误
		 */
		AckUpdateTokenError(0x33),

		/**
		 * offset值错误
		 */
		AckUpdateOffsetError(0x34),

		/**
		 * 升级包SN与固件不匹配
		 */
		AckUpdateRomError(0x35),

		/**
		 * 下级设备不存在或未存储
		 */
		AckSlaveDeviceNone(0x40);

		private final int ack;

		Ack(int ack) {
			this.ack = ack;
		}

		public int getAck() {
			return ack;
		}
	}
}
