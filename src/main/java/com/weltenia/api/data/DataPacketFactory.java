/*
 * Builds the binary frames the app sends, each first assembled as hex text. A frame starts with an
 * 8-byte header (two length bytes, the current Constants.APP_TOKEN, a two-byte CRC slot), followed
 * by version, target MAC, sender MAC, sequence, command type, command, label, read/write flag and
 * payload. Each builder patches the length into the first two bytes, stores a CRC16 of everything
 * after the header in the slot, then encrypts only that part. Device-directed commands are first
 * built headerless by createDataPacket or createDataPacket0x33 and nested as the payload of a
 * CmdForward frame addressed to Config.SERVER_MAC. The only shared state is the mutable Config and
 * Constants fields, and the re-token builder resets APP_TOKEN.
 */
package com.weltenia.api.data;

import android.content.Context;

import com.weltenia.api.config.Config;
import com.weltenia.api.config.Constants;
import com.weltenia.api.device.SmartDevice;
import com.weltenia.api.util.CRCTools;
import com.weltenia.api.util.HardwareHelper;
import com.weltenia.api.util.HexHelper;
import com.weltenia.api.util.IpUtils;
import com.weltenia.api.util.Log4j;
import com.weltenia.api.util.VerifyTools;

public class DataPacketFactory {
	
	/**
	 * Shorthand that passes false for the last flag; the exchange and connect builders go through
	 * it, while the feedback builder calls the full form.
	 */
	private static byte[] createDataPacket(SmartDevice smartDevice, 
			String childCommand, boolean needTransmit, 
			boolean write, boolean feedback) {
		return createDataPacket(smartDevice, childCommand, needTransmit, write, feedback, false);
	}
	
	/**
	 * Builds a frame for smartDevice whose command byte comes from smartDevice.getCmd() and whose
	 * payload is childCommand. With needTransmit it returns only the plain body from the version
	 * byte on, with no header, CRC or encryption, ready for createTransmitDataPacket; otherwise it
	 * returns a full frame encrypted with specificEncrypt. The feedback flag sets sequence 0x02
	 * and label 0 instead of 0x00 and Config.ACK_CMD.
	 */
	private static byte[] createDataPacket(SmartDevice smartDevice, 
			String childCommand, boolean needTransmit, 
			boolean write, boolean feedback, boolean recept) {
		// Every offset below counts hex characters, two per byte, so each appended field must have
		// an even length or later fields shift by half a byte.
		StringBuffer buf = new StringBuffer();
		//tag = D
		buf.append("0000");
		//token = E
		buf.append(Constants.APP_TOKEN);
		//len = F
		buf.append("0000");
		//protol version = I
		buf.append(HexHelper.DecConvertHex(Config.PROTOCOL_VISION));
		//target mac = J
		buf.append(smartDevice.getDeviceEntity().getMac().replace("-", ""));
		//packe ce = K
		String packMac = HardwareHelper.getMacAddress(smartDevice.getContext()).replace("-", "");
		// The sender MAC comes from HardwareHelper with dashes removed, just as the target MAC
		// above is.
		buf.append(packMac);
		//seq = L
		smartDevice.getPackIndex();
		buf.append(HexHelper.DecConvertHex(feedback ? 0X02 : 0X00));
		//cmdtype = M
		buf.append(HexHelper.DecConvertHex(Config.CMD_TYPE));
		
		//cmd = N
		buf.append(HexHelper.DecConvertHex(smartDevice.getCmd()));
		//cmd label 255 = O
		buf.append(HexHelper.DecConvertHex(feedback ? 0 : Config.ACK_CMD));
		//read write = P
		buf.append(HexHelper.DecConvertHex(write ? 1 : 0));
		//child command  = Q 
		buf.append(childCommand);
		
		// Side effect: the payload is stored on the device object even when the frame is never
		// sent.
		smartDevice.setDataField(childCommand);
		
		/**
		 * Encrypt part [I,Q]
		 */
		
		/** caculate len = [D][E][F] */
		int lenReal = buf.length() / 2;
		
		// Counts the whole plain frame, header included, and splits it into big-endian bytes: 290
		// bytes gives iLen 1 and iLowLen 34. The two-byte field limits a frame to 65535 bytes.
		int iLen = lenReal / 256;
		int iLowLen = lenReal % 256;
		
		// High byte replaces characters 0-1 and low byte characters 2-3, overwriting the 0000
		// placeholder.
		buf.replace(0, 2, HexHelper.DecConvertHex(iLen));
		buf.replace(2, 4, HexHelper.DecConvertHex(iLowLen));
		
		// Transmit mode drops the header, so the length just written is discarded; the outer
		// CmdForward frame supplies its own length, CRC and encryption.
		if(needTransmit)
		{
			String sRealStr = buf.toString();
			String transmitStr = sRealStr.substring(16, sRealStr.length());
			byte[] originalBytes = HexHelper.hexStringToBytes(transmitStr);
			
			return originalBytes;
		}
		
		/** cacular crc = [G][H] */
		String crcStr = buf.toString().substring(16);
		// The CRC covers only the body after character 16 (byte 8), so it never includes the
		// length, token or its own slot.
		byte[] token = HexHelper.hexStringToBytes(crcStr);
		byte[] crc = CRCTools.CRC16(token);
		// Overwrites characters 12-15, the second placeholder; this lines up only while APP_TOKEN
		// is 8 hex digits.
		buf.replace(12, 16, HexHelper.bytesToHexString(crc));
		
		/** retrieve real string */
		String sRealStr = buf.toString();
		// Logs the frame before encryption, so the plaintext body appears in the log.
		Log4j.i("创建数据包 = " + sRealStr);
		
		// The header stays in clear text and only the body is encrypted; because the CRC was taken
		// over the plaintext body, it matches only after decryption.
		String no = sRealStr.substring(0,16);
		String content = sRealStr.substring(16, sRealStr.length());
		
		/**
		 * Encrypt real string [G,Q]
		 */
		byte[] originalBytes = HexHelper.hexStringToBytes(content);
		byte[] encrypt = VerifyTools.specificEncrypt(originalBytes);
		String encryptStr = HexHelper.bytesToHexString(encrypt);
		
		// Joins the clear header and encrypted body hex, then converts the whole string back to
		// bytes.
		byte[] result = HexHelper.hexStringToBytes(no+encryptStr);
		
		return result;
	}
	
	/**
	 * Wraps an already built inner body (hex) as the payload of a CmdForward frame to
	 * Config.SERVER_MAC with sequence 0, label Config.ACK_CMD and read flag 0. The whole outer
	 * body, nested device frame included, is encrypted with tokensEncrypt keyed by APP_TOKEN's
	 * bytes.
	 */
	private static byte[] createTransmitDataPacket(Context context, String originalByteArray) {
		StringBuffer buf = new StringBuffer();
		//tag = D
		buf.append("0000");
		//token = E
		buf.append(Constants.APP_TOKEN);
		//len = F
		buf.append("0000");
		//protol version = I
		buf.append(HexHelper.DecConvertHex(Config.PROTOCOL_VISION));
		//target mac = J
		buf.append(Config.SERVER_MAC);
		//packe ce = K
		String packMac = HardwareHelper.getMacAddress(context).replace("-", "");
		buf.append(packMac);
		//seq = L
		buf.append(HexHelper.DecConvertHex(0));
		//cmdtype = M
		buf.append(HexHelper.DecConvertHex(Config.CMD_TYPE));
		//cmd = N 
		buf.append(HexHelper.DecConvertHex(Constants.Command.CmdForward.getCmd()));
		//rw label = O
		buf.append(HexHelper.DecConvertHex(Config.ACK_CMD));
		//read_write = P
		buf.append(HexHelper.DecConvertHex(0));
		//child command = Q
		buf.append(originalByteArray);
		
		/**
		 * Encrypt part [I,Q]
		 */
		
		/** caculate len = [D][E][F] */
		int lenReal = buf.length() / 2;
		
		// The nested payload counts toward the outer length: with six-byte MACs the fixed fields
		// take 26 bytes, so a 40-byte inner body gives lenReal 66, iLen 0, iLowLen 66.
		int iLen = lenReal / 256;
		int iLowLen = lenReal % 256;
		
		buf.replace(0, 2, HexHelper.DecConvertHex(iLen));
		buf.replace(2, 4, HexHelper.DecConvertHex(iLowLen));
		
		/** cacular crc = [G][H] */
		String crcStr = buf.toString().substring(16);
		byte[] token = HexHelper.hexStringToBytes(crcStr);
		byte[] crc = CRCTools.CRC16(token);
		// The outer CRC is the only one protecting the nested frame, since the inner body was
		// built without one.
		buf.replace(12, 16, HexHelper.bytesToHexString(crc));
		
		/** retrieve real string */
		String sRealStr = buf.toString();
		Log4j.i("创建数据包 = " + sRealStr);
		
		String no = sRealStr.substring(0,16);
		String content = sRealStr.substring(16, sRealStr.length());
		
		/**
		 * Encrypt real string [G,Q]
		 */
		byte[] originalBytes = HexHelper.hexStringToBytes(content);
		// Forwarded frames are keyed by the current token, unlike the full frames from
		// createDataPacket, which use specificEncrypt.
		byte[] encrypt = VerifyTools.tokensEncrypt(HexHelper.hexStringToBytes(Constants.APP_TOKEN),
				originalBytes);
		String encryptStr = HexHelper.bytesToHexString(encrypt);
		
		byte[] result = HexHelper.hexStringToBytes(no+encryptStr);
		
		return result;
	}
	
	/**
	 * Inner payload is the slave id without dashes, then childCommand, then dataField, all as hex;
	 * the inner frame targets the device MAC with sequence 0 and label Config.ACK_CMD, then goes
	 * through the server as CmdForward.
	 */
	public static byte[] createDataPacketExchangeData(SmartDevice smartDevice, 
			String childCommand, boolean write, String dataField) {
		
		String slaveAddr = smartDevice.getDeviceEntity().getSlaveid();
		// A null slave id throws here, before any frame is built.
		String validateCode = slaveAddr.replace("-", "");
		
		byte[] orignalBytes = createDataPacket(smartDevice, validateCode + childCommand + dataField, 
				true, write, false);
		// Converts the inner bytes back to hex because createTransmitDataPacket appends its
		// payload as text.
		String orignalString = HexHelper.bytesToHexString(orignalBytes);
		
		return createTransmitDataPacket(smartDevice.getContext(), orignalString);
	}
	
	/**
	 * Inner payload is dataField alone; the feedback flag sets sequence 0x02 and label 0, and the
	 * result is forwarded like any device frame.
	 */
	public static byte[] createDataPacketExchangeDataFeedback(SmartDevice smartDevice, 
			String childCommand, boolean write, String dataField) {
		
		byte[] orignalBytes = createDataPacket(smartDevice, "" + dataField, 
				true, write, true, true);
		String orignalString = HexHelper.bytesToHexString(orignalBytes);
		
		return createTransmitDataPacket(smartDevice.getContext(), orignalString);
	}
	
	
	/**
	 * Forwards a bare CmdDataAddDeviceAp frame addressed to deviceMac with an empty payload; the
	 * inner part has no CRC or encryption of its own.
	 */
	public static byte[] createDataPacketQueryDeviceOnline(Context context, String deviceMac) {
		byte[] data = createDataPacket0x33(context, deviceMac);
		String orignalString = HexHelper.bytesToHexString(data);
		
		return createTransmitDataPacket(context, orignalString);
	}
	
	/**
	 * Sent directly to the server, not forwarded: CmdGetDeviceCode with the device MAC (dashes
	 * removed) as payload, token-encrypted. Unlike the other server-bound builders it strips
	 * dashes from Config.SERVER_MAC, and it does not log.
	 */
	public static byte[] createDataPacketGetDeviceCode(Context context, String deviceMac) {
		StringBuffer buf = new StringBuffer();
		//tag = D
		buf.append("0000");
		//token = E
		buf.append(Constants.APP_TOKEN);
		//len = F
		buf.append("0000");
		//protol version = I
		buf.append(HexHelper.DecConvertHex(Config.PROTOCOL_VISION));
		//target mac = J
		buf.append(Config.SERVER_MAC.replace("-", ""));
		//packe ce = K
		String packMac = HardwareHelper.getMacAddress(context).replace("-", "");
		buf.append(packMac);
		//seq = L
		buf.append(HexHelper.DecConvertHex(0));
		//cmdtype = M
		buf.append(HexHelper.DecConvertHex(Config.CMD_TYPE));
		//cmd = N 
		buf.append(HexHelper.DecConvertHex(Constants.Command.CmdGetDeviceCode.getCmd()));
		//rw label = O
		buf.append(HexHelper.DecConvertHex(Config.ACK_CMD));
		//read_write = P
		buf.append(HexHelper.DecConvertHex(0));
		//data field = Q
		buf.append(deviceMac.replace("-", ""));
		
		/**
		 * Encrypt part [I,Q]
		 */
		
		/** caculate len = [D][E][F] */
		int lenReal = buf.length() / 2;
		
		// With six-byte MACs: 26 fixed bytes plus a 6-byte MAC payload give lenReal 32, so iLen 0
		// and iLowLen 32.
		int iLen = lenReal / 256;
		int iLowLen = lenReal % 256;
		
		buf.replace(0, 2, HexHelper.DecConvertHex(iLen));
		buf.replace(2, 4, HexHelper.DecConvertHex(iLowLen));
		
		/** cacular crc = [G][H] */
		String crcStr = buf.toString().substring(16);
		byte[] token = HexHelper.hexStringToBytes(crcStr);
		byte[] crc = CRCTools.CRC16(token);
		buf.replace(12, 16, HexHelper.bytesToHexString(crc));
		
		/** retrieve real string */
		String sRealStr = buf.toString();
		
		String no = sRealStr.substring(0,16);
		String content = sRealStr.substring(16, sRealStr.length());
		
		/**
		 * Encrypt real string [G,Q]
		 */
		byte[] originalBytes = HexHelper.hexStringToBytes(content);
		// The token that keys the body is also sent in clear in the header.
		byte[] encrypt = VerifyTools.tokensEncrypt(HexHelper.hexStringToBytes(Constants.APP_TOKEN),
				originalBytes);
		String encryptStr = HexHelper.bytesToHexString(encrypt);
		
		byte[] result = HexHelper.hexStringToBytes(no+encryptStr);
		
		return result;
	}
	
	/**
	 * Returns only the plain body of a CmdDataAddDeviceAp frame aimed at deviceMac, with no
	 * payload. The length written into the header is lost when the first 16 characters are cut,
	 * and no CRC is computed here.
	 */
	private static byte[] createDataPacket0x33(Context context, String deviceMac) {
		StringBuffer buf = new StringBuffer();
		//tag = D
		buf.append("0000");
		//token = E
		buf.append(Constants.APP_TOKEN);
		//len = F
		buf.append("0000");
		//protol version = I
		buf.append(HexHelper.DecConvertHex(Config.PROTOCOL_VISION));
		//target mac = J
		buf.append(deviceMac.replace("-", ""));
		//packe ce = K
		String packMac = HardwareHelper.getMacAddress(context).replace("-", "");
		buf.append(packMac);
		//seq = L
		buf.append(HexHelper.DecConvertHex(0));
		//cmdtype = M
		buf.append(HexHelper.DecConvertHex(Config.CMD_TYPE));
		//cmd = N 
		buf.append(HexHelper.DecConvertHex(Constants.Command.CmdDataAddDeviceAp.getCmd()));
		//rw label = O
		buf.append(HexHelper.DecConvertHex(Config.ACK_CMD));
		//read_write = P
		buf.append(HexHelper.DecConvertHex(0));
		
		/**
		 * Encrypt part [I,Q]
		 */
		
		/** caculate len = [D][E][F] */
		int lenReal = buf.length() / 2;
		
		int iLen = lenReal / 256;
		int iLowLen = lenReal % 256;
		
		buf.replace(0, 2, HexHelper.DecConvertHex(iLen));
		buf.replace(2, 4, HexHelper.DecConvertHex(iLowLen));
		
		String sRealStr = buf.toString();
		
		// Characters from 16 on begin at the version byte, the same shape createDataPacket returns
		// in transmit mode.
		String content = sRealStr.substring(16, sRealStr.length());
		
		byte[] originalBytes = HexHelper.hexStringToBytes(content);
		
		return originalBytes;
	}
	
	/**
	 * Payload is the product type followed by the validate code, both with dashes removed. The
	 * command byte is whatever smartDevice.getCmd() returns, not fixed to CmdConnect.
	 */
	public static byte[] createDataPacketDeviceConnect(SmartDevice smartDevice) {
		StringBuilder buf = new StringBuilder();
		buf.append(smartDevice.getDeviceEntity().getPrdtype().replace("-", ""));
		String pwd = smartDevice.getDeviceEntity().getValidatecode();
		// A missing validate code becomes empty, so only the type is sent; a null type instead
		// throws at the line above.
		if(pwd == null){
			pwd = "";
		}
		buf.append(pwd.replace("-", ""));
		
		// needTransmit true yields the bare body, which is then forwarded through the server.
		byte[] orignalBytes = createDataPacket(smartDevice, buf.toString(), true, false, false);
		String orignalString = HexHelper.bytesToHexString(orignalBytes);
		
		return createTransmitDataPacket(smartDevice.getContext(), orignalString);
	}
	
	/**
	 * CmdInit frame to the server whose payload is the device IP hex, TCP_APP_PORT hex, a fixed
	 * 7-byte string, 25 zero bytes and 0001. Its body uses specificEncrypt rather than the token
	 * cipher.
	 */
	public static byte[] createDataPacketAppInit(Context context) {
		String ip = IpUtils.getIpAddressHexString();
		String port = HexHelper.DecConvertHex(Config.TCP_APP_PORT);
		String phoneNo = "4E65656D696131";
		StringBuffer buf1 = new StringBuffer();
		buf1.append(ip);
		buf1.append(port);
		buf1.append(phoneNo);
		// Pads with 25 zero bytes (50 hex characters) between the fixed string and the trailing
		// 0001.
		for(int i = 0; i < 25; i ++){
			buf1.append("00");
		}
		buf1.append("0001");
		String childCommand = buf1.toString();
		
		StringBuffer buf = new StringBuffer();
		//tag = D
		buf.append("0000");
		//token = E
		buf.append(Constants.APP_TOKEN);
		//len = F
		buf.append("0000");
		//protol version = I
		buf.append(HexHelper.DecConvertHex(Config.PROTOCOL_VISION));
		//target mac = J
		buf.append(Config.SERVER_MAC);
		//packe ce = K
		String packMac = HardwareHelper.getMacAddress(context).replace("-", "");
		buf.append(packMac);
		//seq = L
		buf.append(HexHelper.DecConvertHex(0));
		//cmd type = M
		buf.append(HexHelper.DecConvertHex(Config.CMD_TYPE));
		//cmd = N
		buf.append(HexHelper.DecConvertHex(Constants.Command.CmdInit.getCmd()));
		//cmd label 255 = O
		buf.append(HexHelper.DecConvertHex(Config.ACK_CMD));
		//read write = P
		buf.append(HexHelper.DecConvertHex(0));
		//child command = Q
		buf.append(childCommand);
		
		/**
		 * Encrypt part [I,Q]
		 */
		
		/** caculate len = [D][E][F] */
		int lenReal = buf.length() / 2;
		
		// The payload width depends on what IpUtils and DecConvertHex return, so the length is
		// taken from the built text rather than assumed.
		int iLen = lenReal / 256;
		int iLowLen = lenReal % 256;
		
		buf.replace(0, 2, HexHelper.DecConvertHex(iLen));
		buf.replace(2, 4, HexHelper.DecConvertHex(iLowLen));
		
		/** cacular crc = [G][H] */
		String crcStr = buf.toString().substring(16);
		byte[] token = HexHelper.hexStringToBytes(crcStr);
		byte[] crc = CRCTools.CRC16(token);
		buf.replace(12, 16, HexHelper.bytesToHexString(crc));
		
		/** retrieve real string */
		String sRealStr = buf.toString();
		Log4j.i("创建数据包 = " + sRealStr);
		
		String no = sRealStr.substring(0,16);
		String content = sRealStr.substring(16, sRealStr.length());
		
		/**
		 * Encrypt real string [G,Q]
		 */
		byte[] originalBytes = HexHelper.hexStringToBytes(content);
		// The body cipher does not use APP_TOKEN, though the clear header still carries whatever
		// APP_TOKEN holds.
		byte[] encrypt = VerifyTools.specificEncrypt(originalBytes);
		String encryptStr = HexHelper.bytesToHexString(encrypt);
		
		byte[] result = HexHelper.hexStringToBytes(no+encryptStr);
		
		return result;
	}
	
	/**
	 * CmdReToken frame to the server carrying only IP then port, encrypted with specificEncrypt.
	 */
	public static byte[] createDataPacketAppRegetToken(Context context) {
		// Must run before the token is appended: this frame's header then carries
		// DEFAULT_APP_TOKEN, and so does every later frame from any builder until other code
		// stores a new token.
		Constants.APP_TOKEN = Constants.DEFAULT_APP_TOKEN;
		
		String ip = IpUtils.getIpAddressHexString();
		String port = HexHelper.DecConvertHex(Config.TCP_APP_PORT);
		
		String childCommand = ip+port;
		
		StringBuffer buf = new StringBuffer();
		//tag = D
		buf.append("0000");
		//token = E
		buf.append(Constants.APP_TOKEN);
		//len = F
		buf.append("0000");
		//protol version = I
		buf.append(HexHelper.DecConvertHex(Config.PROTOCOL_VISION));
		//target mac = J
		buf.append(Config.SERVER_MAC);
		//packe ce = K
		String packMac = HardwareHelper.getMacAddress(context).replace("-", "");
		buf.append(packMac);
		//seq = L
		buf.append(HexHelper.DecConvertHex(0));
		//cmd type = M
		buf.append(HexHelper.DecConvertHex(Config.CMD_TYPE));
		//cmd = N
		buf.append(HexHelper.DecConvertHex(Constants.Command.CmdReToken.getCmd()));
		//cmd label 255 = O
		buf.append(HexHelper.DecConvertHex(Config.ACK_CMD));
		//read write = P
		buf.append(HexHelper.DecConvertHex(0));
		//child command = Q
		buf.append(childCommand);
		
		/**
		 * Encrypt part [I,Q]
		 */
		
		/** caculate len = [D][E][F] */
		int lenReal = buf.length() / 2;
		
		int iLen = lenReal / 256;
		int iLowLen = lenReal % 256;
		
		buf.replace(0, 2, HexHelper.DecConvertHex(iLen));
		buf.replace(2, 4, HexHelper.DecConvertHex(iLowLen));
		
		/** cacular crc = [G][H] */
		String crcStr = buf.toString().substring(16);
		byte[] token = HexHelper.hexStringToBytes(crcStr);
		byte[] crc = CRCTools.CRC16(token);
		buf.replace(12, 16, HexHelper.bytesToHexString(crc));
		
		/** retrieve real string */
		String sRealStr = buf.toString();
		Log4j.i("创建数据包 = " + sRealStr);
		
		String no = sRealStr.substring(0,16);
		String content = sRealStr.substring(16, sRealStr.length());
		
		/**
		 * Encrypt real string [G,Q]
		 */
		byte[] originalBytes = HexHelper.hexStringToBytes(content);
		byte[] encrypt = VerifyTools.specificEncrypt(originalBytes);
		String encryptStr = HexHelper.bytesToHexString(encrypt);
		
		byte[] result = HexHelper.hexStringToBytes(no+encryptStr);
		
		return result;
	}
	
	/**
	 * CmdBeat frame to the server with the fixed two-byte payload 012C, token-encrypted.
	 */
	public static byte[] createDataPacketHeatHeart(Context context) {
		StringBuffer buf = new StringBuffer();
		//tag = D
		buf.append("0000");
		//token = E
		buf.append(Constants.APP_TOKEN);
		//len = F
		buf.append("0000");
		//protol version = I
		buf.append(HexHelper.DecConvertHex(Config.PROTOCOL_VISION));
		//target mac = J
		buf.append(Config.SERVER_MAC);
		//packe ce = K
		String packMac = HardwareHelper.getMacAddress(context).replace("-", "");
		buf.append(packMac);
		//seq = L
		buf.append(HexHelper.DecConvertHex(0));
		//cmdtype = M
		buf.append(HexHelper.DecConvertHex(Config.CMD_TYPE));
		//cmd = N 
		buf.append(HexHelper.DecConvertHex(Constants.Command.CmdBeat.getCmd()));
		//rw label = O
		buf.append(HexHelper.DecConvertHex(Config.ACK_CMD));
		//read_write = P
		buf.append(HexHelper.DecConvertHex(0));
		//child command = Q
		buf.append("012C");
		
		/**
		 * Encrypt part [I,Q]
		 */
		
		/** caculate len = [D][E][F] */
		int lenReal = buf.length() / 2;
		
		// With six-byte MACs: 26 fixed bytes plus 2 payload bytes give lenReal 28, so iLen 0 and
		// iLowLen 28.
		int iLen = lenReal / 256;
		int iLowLen = lenReal % 256;
		
		buf.replace(0, 2, HexHelper.DecConvertHex(iLen));
		buf.replace(2, 4, HexHelper.DecConvertHex(iLowLen));
		
		/** cacular crc = [G][H] */
		String crcStr = buf.toString().substring(16);
		byte[] token = HexHelper.hexStringToBytes(crcStr);
		byte[] crc = CRCTools.CRC16(token);
		buf.replace(12, 16, HexHelper.bytesToHexString(crc));
		
		/** retrieve real string */
		String sRealStr = buf.toString();
		Log4j.i("创建 心跳 数据包 = " + sRealStr);
		
		String no = sRealStr.substring(0,16);
		String content = sRealStr.substring(16, sRealStr.length());
		
		/**
		 * Encrypt real string [G,Q]
		 */
		byte[] originalBytes = HexHelper.hexStringToBytes(content);
		// Uses the token current at call time, so a heartbeat built after a re-token request is
		// keyed by the default token.
		byte[] encrypt = VerifyTools.tokensEncrypt(HexHelper.hexStringToBytes(Constants.APP_TOKEN),
				originalBytes);
		String encryptStr = HexHelper.bytesToHexString(encrypt);
		
		byte[] result = HexHelper.hexStringToBytes(no+encryptStr);
		
		return result;
	}
	
	/**
	 * CmdReg frame to the server with a 68-byte payload, token-encrypted.
	 */
	public static byte[] createDataPacketAppReg(Context context) {
		StringBuilder buf1 = new StringBuilder();
		for(int i = 0; i < 68; i ++){
			// Index 13 is the fourteenth byte (hex characters 26-27) and is set to 01; the
			// continue skips the 00 so the total stays at 68 bytes.
			if(i == 13){
				buf1.append("01");
				continue;
			}
			buf1.append("00");
		}
		String childCommand = buf1.toString();
		
		StringBuffer buf = new StringBuffer();
		
		/** 0000 */
		buf.append("0000");
		/** token */
		buf.append(Constants.APP_TOKEN);
		/** 0000 */
		buf.append("0000");
		
		/** protol version */
		buf.append(HexHelper.DecConvertHex(Config.PROTOCOL_VISION));
		/** 网关mac */
		buf.append(Config.SERVER_MAC);
		/** 手机mac */
		String packMac = HardwareHelper.getMacAddress(context).replace("-", "");
		buf.append(packMac);
		
		/** seq */
		buf.append(HexHelper.DecConvertHex(0));
		
		/** cmdtype */
		buf.append(HexHelper.DecConvertHex(Config.CMD_TYPE));
		
		/** cmd */
		buf.append(HexHelper.DecConvertHex(Constants.Command.CmdReg.getCmd()));
		
		/** cmd label */
		buf.append(HexHelper.DecConvertHex(Config.ACK_CMD));
		/** read_write */
		buf.append(HexHelper.DecConvertHex(0));
		
		/** child command */
		buf.append(childCommand);
		
		/**
		 * Encrypt part [I,Q]
		 */
		
		/** caculate len = [D][E][F] */
		int lenReal = buf.length() / 2;
		
		// With six-byte MACs: 26 + 68 = 94 bytes, so iLen 0 and iLowLen 94.
		int iLen = lenReal / 256;
		int iLowLen = lenReal % 256;
		
		buf.replace(0, 2, HexHelper.DecConvertHex(iLen));
		buf.replace(2, 4, HexHelper.DecConvertHex(iLowLen));
		
		/** cacular crc = [G][H] */
		String crcStr = buf.toString().substring(16);
		byte[] token = HexHelper.hexStringToBytes(crcStr);
		byte[] crc = CRCTools.CRC16(token);
		buf.replace(12, 16, HexHelper.bytesToHexString(crc));
		
		/** retrieve real string */
		String sRealStr = buf.toString();
		Log4j.i("创建数据包 = " + sRealStr);
		
		String no = sRealStr.substring(0,16);
		String content = sRealStr.substring(16, sRealStr.length());
		
		/**
		 * Encrypt real string [G,Q]
		 */
		byte[] originalBytes = HexHelper.hexStringToBytes(content);
		// Keyed by the current APP_TOKEN, unlike init and re-token, which use specificEncrypt.
		byte[] encrypt = VerifyTools.tokensEncrypt(HexHelper.hexStringToBytes(Constants.APP_TOKEN),
				originalBytes);
		String encryptStr = HexHelper.bytesToHexString(encrypt);
		
		byte[] result = HexHelper.hexStringToBytes(no+encryptStr);
		
		return result;
	}
	
	/**
	 * CmdPush frame with sequence 1 and label 0 instead of Config.ACK_CMD, carrying the caller's
	 * childCommand hex unchanged; childCommand must be even-length hex or the length and CRC steps
	 * misread it.
	 */
	public static byte[] createDataPacketPushFeedback(Context context, String childCommand) {
		StringBuffer buf = new StringBuffer();
		//tag = D
		buf.append("0000");
		//token = E
		buf.append(Constants.APP_TOKEN);
		//len = F
		buf.append("0000");
		//protol version = I
		buf.append(HexHelper.DecConvertHex(Config.PROTOCOL_VISION));
		//target mac = J
		buf.append(Config.SERVER_MAC);
		//packe ce = K
		String packMac = HardwareHelper.getMacAddress(context).replace("-", "");
		buf.append(packMac);
		//seq = L
		buf.append(HexHelper.DecConvertHex(1));
		//cmdtype = M
		buf.append(HexHelper.DecConvertHex(Config.CMD_TYPE));
		//cmd = N 
		buf.append(HexHelper.DecConvertHex(Constants.Command.CmdPush.getCmd()));
		//rw label = O
		buf.append(HexHelper.DecConvertHex(0));
		//read_write = P
		buf.append(HexHelper.DecConvertHex(0));
		//child command = Q
		buf.append(childCommand);
		
		/**
		 * Encrypt part [I,Q]
		 */
		
		/** caculate len = [D][E][F] */
		int lenReal = buf.length() / 2;
		
		int iLen = lenReal / 256;
		int iLowLen = lenReal % 256;
		
		buf.replace(0, 2, HexHelper.DecConvertHex(iLen));
		buf.replace(2, 4, HexHelper.DecConvertHex(iLowLen));
		
		/** cacular crc = [G][H] */
		String crcStr = buf.toString().substring(16);
		byte[] token = HexHelper.hexStringToBytes(crcStr);
		byte[] crc = CRCTools.CRC16(token);
		buf.replace(12, 16, HexHelper.bytesToHexString(crc));
		
		/** retrieve real string */
		String sRealStr = buf.toString();
		Log4j.i("创建数据包 = " + sRealStr);
		
		String no = sRealStr.substring(0,16);
		String content = sRealStr.substring(16, sRealStr.length());
		
		/**
		 * Encrypt real string [G,Q]
		 */
		byte[] originalBytes = HexHelper.hexStringToBytes(content);
		// Token-encrypted like the other direct frames; the CRC in the header is over the plain
		// body.
		byte[] encrypt = VerifyTools.tokensEncrypt(HexHelper.hexStringToBytes(Constants.APP_TOKEN),
				originalBytes);
		String encryptStr = HexHelper.bytesToHexString(encrypt);
		
		byte[] result = HexHelper.hexStringToBytes(no+encryptStr);
		
		return result;
	}

}
