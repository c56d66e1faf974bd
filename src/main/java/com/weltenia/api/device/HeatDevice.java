/*
 * Maps a heating SmartDevice to and from two hex-string data frames. setTypeOneData always parses
 * the status part: temperatures, heating, alarm, signal, battery, current, voltage and power. Only
 * when the body runs past 28 characters does it also parse the settings: power on, set point,
 * mode, preset temperatures, protection limits, lock, network state and smart mode.
 * getDataFieldTypeOne writes the same fields back in that order, and setTypeTwoData with
 * getDataFieldTypeTwo do the same for calibration, limits, sensor and display settings. Reserved
 * text is kept as raw hex and echoed back, and changeMode stores a new mode before committing.
 */
package com.weltenia.api.device;

import android.content.Context;

import com.weltenia.api.util.DataTypeConverter;
import com.weltenia.api.util.HexHelper;
import com.weltenia.api.util.Log4j;
import com.weltenia.api.util.TmpUtils;

public class HeatDevice extends SmartDevice {
	private int alarmStatus;
	private boolean IsHeating;
	public void setAlarmStatus(int light)
	{
		alarmStatus=light;
	}
	public int getAlarmStatus()
	{
		return alarmStatus;
	}
	/**
	 * The mode is kept as the raw two-character hex code. It is written into the frame as stored,
	 * except the default "0" (never read), which is sent as "00".
	 */
	protected String mode = "0";

	public enum HeatType {
		/**
		 * 水暖
		 */
		WATER,
		/**
		 * 电暖
		 */
		ELEC,
		/**
		 * 普通
		 */
		COMMON
	}

	/**
	 * Only its getter and setter touch this field; neither frame carries it.
	 */
	public HeatType heatType = HeatType.COMMON;
	public HeatType getHeatType() {
		return heatType;
	}

	public void setHeatType(HeatType heatType) {
		this.heatType = heatType;
	}

	public boolean isIsHeating() {
		return IsHeating;
	}

	public void setIsHeating(boolean isHeating) {
		IsHeating = isHeating;
	}

	public HeatDevice(Context ctx) {
		super(ctx);
	}
	public HeatDevice(Context ctx, String hexPacket) {
		super(ctx, hexPacket);
	}

	@Override
	public void changeMode(String mode) {
		setMode(mode);
		commit(null);
	}

	@Override
	protected String getDataFieldTypeOne() {
		StringBuffer sb = new StringBuffer();
		sb.append(TmpUtils.tptToData(getInnerTpt()));//内部温度
		sb.append(TmpUtils.tptToData(getExternalTpt()));//外部温度
		Log4j.i("加热状态 " + isIsHeating() + "");
		// Heating is sent only as "01" or "00". On parse, any value other than "01" reads as
		// false.
		if (isIsHeating()) {
			sb.append("01");//加热状态
		} else {
			sb.append("00");//加热状态
		}
		sb.append(DataTypeConverter.DecConvertHex(getAlarmStatus()));//报警状况
		sb.append(DataTypeConverter.DecConvertHex(getSignalStrenth()));//信号强度
		sb.append(DataTypeConverter.DecConvertHex(getRFSignalStrenth()));//RF信号强度
		sb.append(DataTypeConverter.DecConvertHex(getBatteryStrenth()));//电池强度
		sb.append(DataTypeConverter.DecConvertHex(getCurrentStrength()));//电流
		sb.append(DataTypeConverter.DecConvertHex(getVoltage()));//电压
		// Power is always sent as a single "FF" byte whatever getPower holds. The eight reserved0
		// characters follow it, filling the span setTypeOneData stores as reserved0.
		sb.append("FF");//功率
		// Fields never read are sent as zeros of their width, and a mode never read ("0") as "00"
		sb.append(orDefault(getReserved0(), "00000000"));//预留
		sb.append(getPowerOn() ? "01" : "00");//开关机
		sb.append(TmpUtils.tptToData(getTptSetting()));//当前温度设定
		// Mode and smart mode are appended as raw strings, so each must already be a two-character
		// hex code once read.
		sb.append(getMode().equals("0") ? "00" : getMode());//运行模式
		sb.append(TmpUtils.tptToData(getComfortableModeTpt()));//预设舒睡温度设定
		sb.append(TmpUtils.tptToData(getSaveEnergyModeTpt()));//预设起床温度设定
		// Fills the byte setTypeOneData reads at 38-40 and discards.
		sb.append("FF");// reserved
		sb.append(TmpUtils.tptToData(getOutsideModeTpt()));//预设离家-睡眠温度设定
		sb.append(TmpUtils.tptToData(getProgramModeTpt()));//预设-加热温度设定
		sb.append(TmpUtils.tptToData(getTptLowProtected()));//低防温度设定
		sb.append(TmpUtils.tptToData(getTptHightProtected()));//高防温度设定
		// On parse, any value other than "00" counts as locked.
		sb.append(getLock() ? "01" : "00");//开关锁
		sb.append(DataTypeConverter.DecConvertHex(getLanStatus()));//联网状态
		sb.append(orDefault(getSmartMode(), "00"));//智能模式
		sb.append(orDefault(getReserved(), "")); //预留
		Log4j.i("getDataFieldTypeOne = " + sb.toString());
		return sb.toString();
	}
	@Override
	protected String getDataFieldTypeTwo() {
		// Field order matches the offsets setTypeTwoData reads, but without the six leading
		// characters it skips.
		StringBuffer sb = new StringBuffer();
		sb.append(TmpUtils.tptToData(getTptCalibrated()));//温度校正值
		sb.append(TmpUtils.tptToData(getMaxTptSetting()));//上限温度
		sb.append(TmpUtils.tptToData(getMinTptSetting()));//下限温度
		sb.append(DataTypeConverter.DecConvertHex(getSensorType()));//传感器类型
		sb.append(DataTypeConverter.DecConvertHex(getSensorExtenal()));//外设配置
		sb.append(DataTypeConverter.DecConvertHex(getFrequency()));//频率模式
		sb.append(DataTypeConverter.DecConvertHex(getBackTime()));//背光时间
		sb.append(DataTypeConverter.DecConvertHex(getBackLight()));//背光模式
		sb.append(DataTypeConverter.DecConvertHex(getLedType()));//LED模式
		sb.append(orDefault(getReserved2(), ""));//预留
		Log4j.i("getDataFieldTypeTwo = " + sb.toString());
		return sb.toString();
	}

	@Override
	public void setTypeOneData(String data) {
		Log4j.e("加热状态 setTypeOneData " + getDeviceEntity().getSlaveid()  + " = " + data);
		// Data of six characters or fewer leaves every field unchanged. Offsets below count within
		// data1, the text after the first six characters.
		if(data.length() <= 6) return;
		String data1 = data.substring(6);
		{
			//内部温度
			String tx_tpt = data1.substring(0,2);
			float itpt = TmpUtils.DataToTpt(tx_tpt);
			setInnerTpt(itpt);
		}
		{
			String tx_tpt = data1.substring(2, 4);
			float itpt = TmpUtils.DataToTpt(tx_tpt);
			setExternalTpt(itpt);
		}
		{
			String heatingStatus = data1.substring(4, 6);//加热状态
			Log4j.i("get 加热状态 " + heatingStatus);
			if(heatingStatus.equals("01")) {
				setIsHeating(true);
			} else {
				setIsHeating(false);
			}
		}
		{
			//报警状况
			String alarmStatus = data1.substring(6, 8);//报警状况
			setAlarmStatus((int) DataTypeConverter.HexConverDec(alarmStatus));
		}
		{
			String signalStrenth = data1.substring(8, 10);
			setSignalStrenth((int)DataTypeConverter.HexConverDec(signalStrenth));
			Log4j.i("signal = " + (int)DataTypeConverter.HexConverDec(signalStrenth));
		}

		{
			String rfSignalStrenth = data1.substring(10, 12);
			setRFSignalStrenth((int)DataTypeConverter.HexConverDec(rfSignalStrenth));
		}

		{
			String batteryStrength = data1.substring(12, 14);
			setBatteryStrength((int)DataTypeConverter.HexConverDec(batteryStrength));
		}

		{
			String currentStrength = data1.substring(14, 16);
			setCurrentStrength((int)DataTypeConverter.HexConverDec(currentStrength));
		}

		{
			String voltage = data1.substring(16, 18);
			setVoltage((int)DataTypeConverter.HexConverDec(voltage));
		}

		{
			String power1 = data1.substring(18, 20);
			String power2 = data1.substring(20, 22);
			int p1 = (int) DataTypeConverter.HexConverDec(power1);
			int p2 = (int) DataTypeConverter.HexConverDec(power2);
			// Two bytes, high first: "01F4" gives 1*256+244 = 500, and "FFFF" (65535) is stored as
			// 0.
			int p = p1 * 256 + p2;
			if (p == 65535) {
				setPower(0);
			} else {
				setPower(p);
			}
		}

		{
			// reserved0 spans characters 20-28, so its first byte is the same byte read as the low
			// half of power above.
			String reserved = data1.substring(20, 28);
			setReserved0(reserved);
		}
		// A 28-character body carries status only, so every setting below keeps its previous
		// value. A shorter body throws StringIndexOutOfBoundsException at the substrings above.
		if(data1.length() == 28) {
			return;
		}
		{
			String powerOn = data1.substring(28, 30);//开关机标识
			if (powerOn.equals("01")) {
				setPowerOn(true); //开
			} else {
				setPowerOn(false);
			}
		}
		{
			
			String temp = data1.substring(30, 32);
			setTptSetting(TmpUtils.DataToTpt(temp));//温度设定
		}
		{
			String temp = data1.substring(32, 34);
			// Stored as the raw two-character code without any check.
			setMode(temp);
		}
		{
			String configZero = data1.substring(34, 36);
			// An "FF" byte leaves the preset unchanged, so it keeps its earlier value or its
			// default: 20 for comfortable, save energy and program, and 0 for outside.
			if(!configZero.equals("FF")) {
				setComfortableModeTpt(TmpUtils.DataToTpt(configZero));
			}			
		}
		{
			String configOne = data1.substring(36, 38);
			if(!configOne.equals("FF")) {
				setSaveEnergyModeTpt(TmpUtils.DataToTpt(configOne));
			}
		}
		{
			// Read but never stored; getDataFieldTypeOne always sends "FF" in this position.
			String configTwo = data1.substring(38, 40);//被占用
		}
		{
			String configThree = data1.substring(40, 42);
			if(!configThree.equals("FF")) {
				setOutsideModeTpt(TmpUtils.DataToTpt(configThree));
			}
		}
		{
			String configFour = data1.substring(42, 44);
			if(!configFour.equals("FF")) {
				setProgramModeTpt(TmpUtils.DataToTpt(configFour));
			}
		}
		{
			String lowTemperature = data1.substring(44, 46);
			setTptLowProtected(TmpUtils.DataToTpt(lowTemperature));
		}
		{
			String highTemperature = data1.substring(46, 48);
			setTptHightProtected(TmpUtils.DataToTpt(highTemperature));
		}
		{
			String lock = data1.substring(48, 50);
			if(lock.equals("00")) {
				setLock(false); //锁开
			} else {
				setLock(true); //锁关
			}
		}
		{
			String lanStatus = data1.substring(50, 52);
			setLanStatus((int)DataTypeConverter.HexConverDec(lanStatus));
		}
		{
			//智能模式
			String smartMode = data1.substring(52, 54);
			setSmartMode(smartMode);
		}
		{
			// Everything after the smart-mode byte, possibly empty, is kept so getDataFieldTypeOne
			// can append it unchanged.
			String reserved = data1.substring(54);
			setReserved(reserved);
		}
	}

	@Override
	public void setTypeTwoData(String data) {
		Log4j.e("setTypeTwoData " + getDeviceEntity().getSlaveid() + " = " + data);
		// Offsets here count from the start of data, so the six leading characters are skipped in
		// place rather than stripped. Data longer than six but shorter than 24 characters throws
		// StringIndexOutOfBoundsException.
		if(data.length() <= 6) return;
		{
			//温度校正值
			String temp = data.substring(6, 8);
			setTptCalibrated(TmpUtils.DataToTpt(temp));
		}
		{
			//上限参数
			String temp = data.substring(8, 10);
			setMaxTptSetting(TmpUtils.DataToTpt(temp));
		}
		{
			//下限参数
			String temp = data.substring(10, 12);
			setMinTptSetting(TmpUtils.DataToTpt(temp));
		}
		{
			//传感器类型
			String temp = data.substring(12, 14);
			setSensorType((int)HexHelper.HexConverDec(temp));
		}
		{
			//传感配置
			String temp = data.substring(14, 16);
			setSensorExtenal((int)HexHelper.HexConverDec(temp));
		}
		{
			//频率模式
			String temp = data.substring(16, 18);
			setFrequency((int)HexHelper.HexConverDec(temp));
		}
		{
			//背光时间
			String temp = data.substring(18, 20);
			setBackTime((int)HexHelper.HexConverDec(temp));
		}
		{
			//背光模式
			String temp = data.substring(20, 22);
			setBackLight((int)HexHelper.HexConverDec(temp));
		}
		{
			//LED模式
			String temp = data.substring(22, 24);
			setLedType((int)HexHelper.HexConverDec(temp));
		}
		{
			String reserved = data.substring(24);
			setReserved2(reserved);
		}

	}
	/**
	 * 环境温度
	 */
	private float externalTpt;

	/**
	 * 高防温度设定
	 */
	private float tptHightProtected;
	/**
	 * 温度校正值
	 */
	private float tptCalibrated;

	/**
	 * 传感器类型
	 */
	private int sensorType;
	/**
	 * 背光
	 */
	private int backLight;
	private int backTime;
	private int sensorExtenal;
	private int frequency;
	private int ledType;
	/**
	 * Comfortable, save-energy and program presets start at 20, and the outside preset (held in
	 * tptEnomicMode) starts at 0. These values are sent until a non-"FF" byte is parsed.
	 */
	private float tptComfortableMode = 20;
	private float tptEnomicMode;
	/**
	 * Reached only through its own getter and setter; neither frame carries it.
	 */
	private float tptEntertainmentMode;
	private float tptSaveEnergyMode = 20;
	private float tptProgramMode = 20;

	/**
	 * Raw two-character smart-mode code, followed by the trailing type-one text that comes after
	 * it.
	 */
	private String smartMode;
	private String reserved;


	public float getExternalTpt() {
		return externalTpt;
	}

	public void setExternalTpt(float externalTpt) {
		this.externalTpt = externalTpt;
	}

	public float getTptHightProtected() {
		return tptHightProtected;
	}

	public void setTptHightProtected(float tptHightProtected) {
		this.tptHightProtected = tptHightProtected;
	}

	public float getTptCalibrated() {
		return tptCalibrated;
	}

	public void setTptCalibrated(float tptCalibrated) {
		this.tptCalibrated = tptCalibrated;
	}

	public int getSensorType() {
		return sensorType;
	}

	public void setSensorType(int sensorType) {
		this.sensorType = sensorType;
	}

	public int getBackLight() {
		return backLight;
	}

	public void setBackLight(int backLight) {
		this.backLight = backLight;
	}

	public int getBackTime() {
		return backTime;
	}

	public void setBackTime(int backTime) {
		this.backTime = backTime;
	}

	public int getSensorExtenal() {
		return sensorExtenal;
	}

	public void setSensorExtenal(int sensorExtenal) {
		this.sensorExtenal = sensorExtenal;
	}

	public int getFrequency() {
		return frequency;
	}

	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}

	public int getLedType() {
		return ledType;
	}

	public void setLedType(int ledType) {
		this.ledType = ledType;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public void setComfortableModeTpt(float tpt) {
		this.tptComfortableMode = tpt;
	}

	public float getComfortableModeTpt() {
		return tptComfortableMode;
	}

	/**
	 * The outside-mode setter and getter read and write tptEnomicMode.
	 */
	public void setOutsideModeTpt(float tpt) {
		this.tptEnomicMode = tpt;
	}

	public float getOutsideModeTpt() {
		return tptEnomicMode;
	}

	public void setEntertainmentModeTpt(float tpt) {
		this.tptEntertainmentMode = tpt;
	}

	public float getEntertainmentModeTpt() {
		return tptEntertainmentMode;
	}

	public void setSaveEnergyModeTpt(float tpt) {
		this.tptSaveEnergyMode = tpt;
	}

	public float getSaveEnergyModeTpt() {
		return tptSaveEnergyMode;
	}

	public void setProgramModeTpt(float tpt) {
		this.tptProgramMode = tpt;
	}

	public float getProgramModeTpt() {
		return tptProgramMode;
	}

	/**
	 * Raw hex copied from characters 20-28 of the type-one body.
	 */
	private String reserved0;

	public void setReserved0(String r) {
		reserved0 = r;
	}

	public String getReserved0() {
		return reserved0;
	}

	/**
	 * Raw hex from offset 24 of the type-two data on, appended back by getDataFieldTypeTwo.
	 */
	private String reserved2;

	public String getReserved2() {
		return reserved2;
	}

	public void setReserved2(String reserved2) {
		this.reserved2 = reserved2;
	}
	public void setReserved(String r) {
		reserved = r;
	}

	public String getReserved() {
		return reserved;
	}

	public void setSmartMode(String m) {
		smartMode = m;
	}

	public String getSmartMode() {
		return smartMode;
	}
}
