/*
 * Models a device whose type-one and type-two frames are kept whole as hex text. Each set method
 * stores its frame without the 6-character prefix and decodes a few fields from it. Each get
 * method returns the stored text, and the type-one copy is first patched with the current power,
 * set temperature, mode, wind speed and lock. The editable fields sit at byte indexes 148 to 156,
 * with two hex characters per byte. getDataFieldTypeOne needs setTypeOneData to have run first, so
 * that the stored block exists and reaches past character 313.
 */
package com.weltenia.api.device;

import android.content.Context;

import com.weltenia.api.util.Log4j;
import com.weltenia.api.util.TmpUtils;

public class AirMediaDevice extends SmartDevice {

	//数据自定义
	protected String dataFieldType0;

	protected String dataFieldType1;

	// 0 制热 1 制冷
	protected String mode;

	// 0 关水阀 1 开水阀
	protected boolean waterOn;

	// 冷开关机温度
	protected float tptSettingCold;

	// 热开关机温度
	protected float tptSettingHot;

	//风速
	private String windSpeed;

	public AirMediaDevice(Context context) {
		super(context);
	}

	public AirMediaDevice(Context context, String mac) {
		super(context, mac);
	}

	@Override
	protected String getDataFieldTypeOne() {
		StringBuffer sb = new StringBuffer();
		// Character offsets are the byte index times two. 148*2 is character 296 for power, and
		// 148*2+16 = 312 is byte 156, the lock byte that setTypeOneData reads.
		sb.append(dataFieldType0);
		//10 - 148
		sb.replace(148*2 +0, 148*2 +2, getPowerOn()?"01":"00");
		//设置温度
		sb.replace(148*2 +2, 148*2 +4, TmpUtils.tptToData(getTptSetting()));
		//插座 0 - 冷  1 - 热
		sb.replace(148*2 +4, 148*2 +6, getMode());
		//风档 0 静音  1 2 3 4 
		sb.replace(148*2 +6, 148*2 +8, getWindSpeed());
		//检测锁
		sb.replace(148*2 +16, 148*2 +18, getLock()?"01":"00");
		
		return sb.toString();
	}
	
	@Override
	protected String getDataFieldTypeTwo() {
		StringBuffer sb = new StringBuffer();
		sb.append(dataFieldType1);
		return sb.toString();
	}

	@Override
	public void setTypeOneData(String data) {
		Log4j.e("品牌甲 0x01 =  "+data);
		String tmpData = data.substring(6);
		this.dataFieldType0 = tmpData;
		// The indexes passed to getString match the patch offsets in getDataFieldTypeOne: 148 for
		// power, 149 for set temperature, 150 for mode, 151 for wind speed and 156 for lock. Byte
		// 17, the inner temperature, is only read.
		setInnerTpt(TmpUtils.DataToTpt(getString(tmpData, 17)));
		//10 - 148
		if(getString(tmpData, 148).equals("01")){
			setPowerOn(true);
		} else {
			setPowerOn(false);
		}
		setTptSetting(TmpUtils.DataToTpt(getString(tmpData, 149)));
		//插座 0 - 冷  1 - 热
		setMode(getString(tmpData, 150));
		//风档 0 静音  1 2 3 4 
		setWindSpeed(getString(tmpData, 151));
		//检测锁
		if(getString(tmpData, 156).equals("00")){
			setLock(false);
		} else {
			setLock(true);
		}
	}

	@Override
	public void setTypeTwoData(String data) {
		Log4j.e("品牌甲 0x02 =  "+data);
		String tmpData = data.substring(6);
		this.dataFieldType1 = tmpData;
		// The limits come from characters 2-6 of the stored block. The block itself goes back out
		// unchanged through getDataFieldTypeTwo.
		setMaxTptSetting(TmpUtils.DataToTpt(tmpData.substring(2, 4)));
		setMinTptSetting(TmpUtils.DataToTpt(tmpData.substring(4, 6)));
	}

	public String getDataFieldType0() {
		return dataFieldType0;
	}

	public void setDataFieldType0(String dataFieldType0) {
		this.dataFieldType0 = dataFieldType0;
	}

	public String getDataFieldType1() {
		return dataFieldType1;
	}

	public void setDataFieldType1(String dataFieldType1) {
		this.dataFieldType1 = dataFieldType1;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}
	public boolean isWaterOn() {
		return waterOn;
	}

	public void setWaterOn(boolean waterOn) {
		this.waterOn = waterOn;
	}

	public float getTptSettingCold() {
		return tptSettingCold;
	}

	public void setTptSettingCold(float tptSettingCold) {
		this.tptSettingCold = tptSettingCold;
	}

	public float getTptSettingHot() {
		return tptSettingHot;
	}

	public void setTptSettingHot(float tptSettingHot) {
		this.tptSettingHot = tptSettingHot;
	}

	public String getWindSpeed() {
		return windSpeed;
	}

	public void setWindSpeed(String windSpeed) {
		this.windSpeed = windSpeed;
	}

}
