/*
 * Models a device that keeps separate cooling and heating set temperatures. setTypeOneData stores
 * the frame without its 6-character prefix, reads power, mode and both set temperatures, and shows
 * the active mode's setting with fixed limits: 3 to 15 for cooling or 16 to 55 for heating.
 * setMode and setTptSetting keep the shared inherited setting and the per-mode copies in step, so
 * switching mode restores the value last set for that mode. getDataFieldTypeOne patches power,
 * setting and mode back into the stored block, while type-two data is stored and returned
 * untouched.
 */
package com.weltenia.api.device;

import android.content.Context;

import com.weltenia.api.util.Log4j;
import com.weltenia.api.util.TmpUtils;

public class AirOsdDevice extends SmartDevice {

	// 数据自定义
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

	
	
	// 最大热设置温度
	protected float maxHotTpt = 55;

	// 最小热设置温度
	protected float minHotTpt = 16;

	// 最大冷设置温度
	protected float maxColdTpt = 15;

	// 最小冷设置温度
	protected float minColdTpt = 3;
	
	public AirOsdDevice(Context context) {
		super(context);
	}

	public AirOsdDevice(Context context, String mac) {
		super(context, mac);
	}

	@Override
	protected String getDataFieldTypeOne() {
		Log4j.e("壁挂炉设备数据 = "+dataFieldType0);
		StringBuffer sb = new StringBuffer();
		sb.append(dataFieldType0);
		// A block of 88 characters or fewer is returned as received, with nothing patched into it.
		if (dataFieldType0.length() <= 88) {
			return sb.toString();
		}
		sb.replace(88, 90, getPowerOn() ? "01" : "00");
		sb.replace(112, 114, TmpUtils.tptToData(getTptSetting()));
		sb.replace(182, 184, getMode());
		Log4j.e("类型0x00 数据内容 = "+sb.toString());
		return sb.toString();
	}

	@Override
	protected String getDataFieldTypeTwo() {
		StringBuffer sb = new StringBuffer();
		sb.append(dataFieldType1);
		return sb.toString();
	}

	protected int getBitN(int op, int bitN) {
		// Returns bit bitN of op as 0 or 1. For example, op 6 with bitN 1 gives (6 & 2) >> 1 = 1.
		return (op & (int) Math.pow(2, bitN)) >> bitN;
	}

	@Override
	public void setTypeOneData(String data) {
		Log4j.e("品牌乙 0x01 =  "+data);
		String tmpData = data.substring(6);
		this.dataFieldType0 = tmpData;
		// An 88-character remainder holds nothing to parse, so only the block is stored and every
		// decoded field keeps its previous value.
		if (tmpData.length() == 88) {
			return;
		}
		if (tmpData.substring(88, 90).equals("01")) {
			setPowerOn(true);
		} else {
			setPowerOn(false);
		}
		// mode is assigned before any setTptSetting call because the override reads it to pick the
		// per-mode slot, and a null mode would throw.
		mode = tmpData.substring(182, 184);
		
		tptSettingCold = TmpUtils.DataToTpt(tmpData.substring(114, 116));
		tptSettingHot = TmpUtils.DataToTpt(tmpData.substring(116, 118));
		// 1 制冷
		if (mode.equals("01")) {
			setTptSetting(tptSettingCold);
			setMaxTptSetting(maxColdTpt);
			setMinTptSetting(minColdTpt);
		} else {
			setTptSetting(tptSettingHot);
			setMaxTptSetting(maxHotTpt);
			setMinTptSetting(minHotTpt);
		}
	}

	@Override
	public void setTypeTwoData(String data) {
		Log4j.e("品牌乙 0x02 =  "+data);
		String tmpData = data.substring(6);
		this.dataFieldType1 = tmpData;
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
		// For example, with heating shown at 40 and a saved cooling value of 10, setMode("01")
		// shows 10 with limits 3 to 15.
		this.mode = mode;
		//界面显示 设置的温度 和边界   1 制冷
		if (mode.equals("01")) {
			setTptSetting(tptSettingCold);
			setMaxTptSetting(maxColdTpt);
			setMinTptSetting(minColdTpt);
		} else {
			setTptSetting(tptSettingHot);
			setMaxTptSetting(maxHotTpt);
			setMinTptSetting(minHotTpt);
		}
	}

	public boolean isWaterOn() {
		return waterOn;
	}

	public void setWaterOn(boolean waterOn) {
		this.waterOn = waterOn;
	}

	
	@Override
	public float getTptSetting() {
		return super.getTptSetting();
	}

	@Override
	public void setTptSetting(float tptSetting) {
		// Also records the value in the current mode's slot, so a later setMode call restores it.
		// mode must already be set when this runs.
		super.setTptSetting(tptSetting);
		//记录下 设置的温度
		if (mode.equals("01")) {
			tptSettingCold = tptSetting;
		} else {
			tptSettingHot = tptSetting;
		}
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

}
