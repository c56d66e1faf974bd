/*
 * Implementers switch the boiler with open and report isStatusOnOff and getTempActive.
 */
package com.weltenia.api.device;

/**
 * 壁挂炉类设备的共同操作
 */
public interface IBoilerDevice {
	void open(boolean isOpen);

	boolean isStatusOnOff();

	int getTempActive();
}
