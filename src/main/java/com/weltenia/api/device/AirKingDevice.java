/*
 * Models an air unit whose state travels as hex-character strings. setTypeOneData and
 * setTypeTwoData cut fixed-width slots out of received frames into fields, and getDataFieldTypeOne
 * and getDataFieldTypeTwo join the current fields back in the same slot order. Temperatures pass
 * through TmpUtils in both directions. Status, alarm, mode, wind and reserved slots stay as raw
 * hex text, so they go out again exactly as they came in. Power, set temperature and inner
 * temperature come from SmartDevice, so the base-class state and the frame are read and written
 * together.
 */
package com.weltenia.api.device;

import android.content.Context;

import com.weltenia.api.util.DataTypeConverter;
import com.weltenia.api.util.TmpUtils;

/**
 * 空气设备(AirKing)
 *
 */
public class AirKingDevice extends SmartDevice {

	//出风温度
	private float getInTmp;
	//压缩机，风机，四通阀，风机档位，加热
	private String deviceStatus = "00";
	//故障，化霜，滤网更换，负离子更换
	private String alarm = "00";
	//预留
	private String reserved0 = "000000000000";
	//睡眠 ，外机过载，排气过载，电源过载, 阻尼，阻力调高，阻力调低,变频故障，NULL
	private String exception = "0000";
	//预留
	private String reserved1 = "00000000";
	/**
	 * Raw two-character slot, read from characters 36-38 of the type-one remainder and written
	 * back unchanged.
	 */
	private String windSpeed = "00";
	//对角吹，三面吹， 上下吹，四面吹
	private String windSwitch = "00";
	//预留
	private String reserved2 = "00000000";
	/**
	 * Raw two-character slot from the start of a type-two frame. It is kept undecoded and written
	 * back as the first slot of getDataFieldTypeTwo.
	 */
	private String adjustTpt;
	//上限制冷
	private float maxTptCold;
	//下限制冷
	private float minTptCold;
	//上限制热
	private float maxTptHot;
	//下限制热
	private float minTptHot;
	//预留
	private String reserved3;

	//设备模式
	private String mode;
	
	public AirKingDevice(Context context) {
		super(context);
		mData2Permission = true;
	}
	
	public AirKingDevice(Context context,String mac) {
		super(context,mac);
		mData2Permission = true;
	}

	@Override
	protected String getDataFieldTypeOne() {
		// Fields are concatenated in wire order, so each getter must return a value of exactly its
		// slot width or every later field shifts. For example, reserved0 must be 12 characters and
		// reserved1 must be 8.
		StringBuffer sb = new StringBuffer();
		//出风温度 - 04
		sb.append(TmpUtils.tptToData(getGetInTmp()));
		//0800
		sb.append(getDeviceStatus());
		//00
		sb.append(getAlarm());
		//000000000000
		sb.append(getReserved0());
		//0000
		sb.append(getException());
		//00000000
		sb.append(getReserved1());
		//00(开，关)
		sb.append(getPowerOn()?"01":"00");
		//10
		sb.append(TmpUtils.tptToData(getTptSetting()));
		//0300 - 05
		sb.append(getMode());
		//0000(风速)
		sb.append(getWindSpeed());
		//0300
		sb.append(getWindSwitch());
		//00000000
		sb.append(getReserved2());
		//03
		sb.append(TmpUtils.tptToData(getInnerTpt()));
		//00
		sb.append(alarm);
		//0a
		sb.append(DataTypeConverter.DecConvertHex(getSignalStrenth()));
		// Up to reserved2, the output follows the slot order setTypeOneData parses, starting at
		// the first temperature slot with no 6-character prefix. After reserved2 it adds the inner
		// temperature, alarm a second time and the signal strength in hex, and setTypeOneData does
		// not read these back.
		return sb.toString();
	}
	
	@Override
	public void setTypeOneData(String data) {
		// The first 6 characters are skipped, and every offset below is relative to what remains.
		// For example, deviceStatus at 2-4 here is characters 8-10 of data.
		String tmpStr = data.substring(6);
		setGetInTmp(TmpUtils.DataToTpt(tmpStr.substring(0, 2)));
		// The same first slot fills both getInTmp and the inherited inner temperature, so the two
		// hold the same value after every parse.
		setInnerTpt(TmpUtils.DataToTpt(tmpStr.substring(0, 2)));
		setDeviceStatus(tmpStr.substring(2, 4));
		setAlarm(tmpStr.substring(4, 6));
		setReserved0(tmpStr.substring(6, 18));
		// An 18-character remainder holds only the temperature, status, alarm and reserved0 slots,
		// and the fields from exception onward keep their previous values. Any other remainder
		// must reach character 48, or substring throws StringIndexOutOfBoundsException.
		if(tmpStr.length() == 18) return;
		setException(tmpStr.substring(18, 22));
		setReserved1(tmpStr.substring(22, 30));
		// Only "01" means on; any other value turns power off.
		if(tmpStr.substring(30, 32).equals("01")){
			setPowerOn(true);
		} else {
			setPowerOn(false);
		}
		setTptSetting(TmpUtils.DataToTpt(tmpStr.substring(32, 34)));
		setMode(tmpStr.substring(34, 36));
		setWindSpeed(tmpStr.substring(36, 38));
		setWindSwitch(tmpStr.substring(38, 40));
		setReserved2(tmpStr.substring(40, 48));
	}

	@Override
	public void setTypeTwoData(String data) {
		// Offsets start at 0 here, with no 6-character prefix skipped as in setTypeOneData, and
		// data needs at least 18 characters.
		setAdjustTpt(data.substring(0, 2));
		setMaxTptCold(TmpUtils.DataToTpt(data.substring(2, 4)));
		setMinTptCold(TmpUtils.DataToTpt(data.substring(4, 6)));
		setMaxTptHot(TmpUtils.DataToTpt(data.substring(6, 8)));
		setMinTptHot(TmpUtils.DataToTpt(data.substring(8, 10)));
		setReserved3(data.substring(10, 18));
	}
	
	@Override
	protected String getDataFieldTypeTwo() {
		// The layout mirrors setTypeTwoData: adjust 2, four limit temperatures at 2 each, then
		// reserved3 at 8, for 18 characters in total.
		StringBuffer sb = new StringBuffer();
		sb.append(getAdjustTpt());
		sb.append(TmpUtils.tptToData(getMaxTptCold()));
		sb.append(TmpUtils.tptToData(getMinTptCold()));
		sb.append(TmpUtils.tptToData(getMaxTptHot()));
		sb.append(TmpUtils.tptToData(getMinTptHot()));
		sb.append(getReserved3());
		return sb.toString();
	}

	/**
	 * Decoded from the first slot of a type-one frame and encoded back into that slot by
	 * getDataFieldTypeOne.
	 */
	public float getGetInTmp() {
		return getInTmp;
	}

	public void setGetInTmp(float getInTmp) {
		this.getInTmp = getInTmp;
	}

	public String getDeviceStatus() {
		return deviceStatus;
	}

	public void setDeviceStatus(String deviceStatus) {
		this.deviceStatus = deviceStatus;
	}

	public String getAlarm() {
		return alarm;
	}

	public void setAlarm(String alarm) {
		this.alarm = alarm;
	}

	public String getReserved0() {
		return reserved0;
	}

	public void setReserved0(String reserved0) {
		this.reserved0 = reserved0;
	}

	public String getException() {
		return exception;
	}

	public void setException(String exception) {
		this.exception = exception;
	}

	public String getReserved1() {
		return reserved1;
	}

	public void setReserved1(String reserved1) {
		this.reserved1 = reserved1;
	}

	public String getWindSpeed() {
		return windSpeed;
	}

	public void setWindSpeed(String windSpeed) {
		this.windSpeed = windSpeed;
	}

	public String getWindSwitch() {
		return windSwitch;
	}

	public void setWindSwitch(String windSwitch) {
		this.windSwitch = windSwitch;
	}

	public String getReserved2() {
		return reserved2;
	}

	public void setReserved2(String reserved2) {
		this.reserved2 = reserved2;
	}

	public String getAdjustTpt() {
		return adjustTpt;
	}

	public void setAdjustTpt(String adjustTpt) {
		this.adjustTpt = adjustTpt;
	}

	public float getMaxTptCold() {
		return maxTptCold;
	}

	public void setMaxTptCold(float maxTptCold) {
		this.maxTptCold = maxTptCold;
	}

	public float getMinTptCold() {
		return minTptCold;
	}

	public void setMinTptCold(float minTptCold) {
		this.minTptCold = minTptCold;
	}

	public float getMaxTptHot() {
		return maxTptHot;
	}

	public void setMaxTptHot(float maxTptHot) {
		this.maxTptHot = maxTptHot;
	}

	public float getMinTptHot() {
		return minTptHot;
	}

	public void setMinTptHot(float minTptHot) {
		this.minTptHot = minTptHot;
	}

	public String getReserved3() {
		return reserved3;
	}

	public void setReserved3(String reserved3) {
		this.reserved3 = reserved3;
	}
	
	public void setMode(String  mode){
		this.mode =  mode;
	}
	
	/**
	 * Falls back to "00" while mode is unset, so the mode slot in getDataFieldTypeOne stays two
	 * characters wide and later slots do not shift.
	 */
	public String getMode(){
		return mode==null?"00":mode;
	}
}
