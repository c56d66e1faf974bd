/*
 * Models a device with separate cooling and heating set temperatures. Its type-one remainder
 * carries inner and outer temperature and humidity at characters 88-96, and this moves the power,
 * setting and mode fields 24 characters later. setTypeOneData stores the remainder, decodes the
 * four readings into this class's own fields, and then reads power, mode and both settings. It
 * shows the active mode's setting with limits of 3 to 15 for cooling or 16 to 55 for heating.
 * setMode and setTptSetting keep the shared setting and the per-mode copies in step, and
 * getDataFieldTypeOne patches power, setting and mode back into the stored block.
 */
package com.weltenia.api.device;

import android.content.Context;

import com.weltenia.api.util.HexHelper;
import com.weltenia.api.util.Log4j;
import com.weltenia.api.util.TmpUtils;

public class AirOsdTzDevice extends SmartDevice {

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

	//内温
	protected float innerTpt;

	//内湿度
	protected float innerWet;

	//外温
	protected float outsideTpt;

	//外湿度
	protected float outsideWet;
	
	// 最大热设置温度
	protected float maxHotTpt = 55;

	// 最小热设置温度
	protected float minHotTpt = 16;

	// 最大冷设置温度
	protected float maxColdTpt = 15;

	// 最小冷设置温度
	protected float minColdTpt = 3;
	
	public AirOsdTzDevice(Context context) {
		super(context);
	}

	public AirOsdTzDevice(Context context, String mac) {
		super(context, mac);
	}

	@Override
	protected String getDataFieldTypeOne() {
		Log4j.e("壁挂炉设备数据 = "+dataFieldType0);
		StringBuffer sb = new StringBuffer();
		sb.append(dataFieldType0);
		// 184+24 = 208 characters is the shortest block that reaches the mode slot at 206-208. Any
		// shorter block is returned unpatched.
		if (dataFieldType0.length() < 184+24) {
			return sb.toString();
		}
		//0x00 0x01 数据都偏移 24 个字符
		sb.replace(88+24, 90+24, getPowerOn() ? "01" : "00");
		sb.replace(112+24, 114+24, TmpUtils.tptToData(getTptSetting()));
		sb.replace(182+24, 184+24, getMode());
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
		// For example, op 5 with bitN 2 gives 5 & 4 = 4, and shifting right by 2 gives 1.
		return (op & (int) Math.pow(2, bitN)) >> bitN;
	}

	@Override
	public void setTypeOneData(String data) {
		Log4j.e("品牌乙 0x01 =  "+data);
		String tmpData = data.substring(6);
		this.dataFieldType0 = tmpData;
		// An 88-character remainder stops here and leaves the readings and settings unchanged. Any
		// other remainder must reach character 208, or substring throws.
		if (tmpData.length() == 88) {
			return;
		}
		//88~96是温湿度
		String innerT = tmpData.substring(88, 90);
		String innerW = tmpData.substring(90, 92);
		String outsideT = tmpData.substring(92, 94);
		String outsideW = tmpData.substring(94, 96);
		innerTpt = TmpUtils.DataToTpt(innerT);
		// The humidity bytes go through HexHelper.HexConverDec, while the two temperatures use the
		// TmpUtils decoder.
		innerWet = HexHelper.HexConverDec(innerW);
		outsideTpt = TmpUtils.DataToTpt(outsideT);
		outsideWet = HexHelper.HexConverDec(outsideW);
		//0x00 0x01 数据都偏移 24 个字符
		if (tmpData.substring(88+24, 90+24).equals("01")) {
			setPowerOn(true);
		} else {
			setPowerOn(false);
		}
		// mode is set before the setTptSetting calls below because the override reads it to choose
		// which per-mode value to record.
		mode = tmpData.substring(182+24, 184+24);
		
		// The cooling and heating settings sit at 138-140 and 140-142. Only mode "01" selects
		// cooling; any other mode selects heating.
		tptSettingCold = TmpUtils.DataToTpt(tmpData.substring(114+24, 116+24));
		tptSettingHot = TmpUtils.DataToTpt(tmpData.substring(116+24, 118+24));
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
		// Switching mode shows that mode's saved setting and limits. For example, mode "00" with a
		// saved heating value of 45 shows 45 within 16 to 55.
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
		// Also stores the value as the current mode's saved setting, so mode must be set before
		// the first call.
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
	
	@Override
	public float getInnerTpt() {
		// getInnerTpt and setInnerTpt are overridden to use this class's own innerTpt field, which
		// setTypeOneData fills from characters 88-90.
		return innerTpt;
	}

	@Override
	public void setInnerTpt(float innerTpt) {
		this.innerTpt = innerTpt;
	}
	
	public float getOutsideTpt() {
		return outsideTpt;
	}

	public void setOutsideTpt(float outsideTpt) {
		this.outsideTpt = outsideTpt;
	}

	public float getOutsideWet() {
		return outsideWet;
	}

	public void setOutsideWet(float outsideWet) {
		this.outsideWet = outsideWet;
	}

	public float getInnerWet() {
		return innerWet;
	}

	public void setInnerWet(float innerWet) {
		this.innerWet = innerWet;
	}
}
