package com.weltenia.api.util;

import com.weltenia.api.device.AbstractSmartDevice;

/**
 * TCP数据包发送结果的观察者
 */
public interface DataSendDelegate {
	/** 收到应答, data 为应答的数据域 */
	void notifyTcpPacketSendSucceed(Object data);

	/** 发送失败 (重发超限, 设备离线等) */
	void notifyTcpPacketFailed(AbstractSmartDevice.DeviceStatus status);
}
