/*
 * Models a device with cooling and heating valves, a fan and temperature settings, whose status
 * travels as hex text. setTypeOneData and setTypeTwoData skip a six-character prefix, cut the rest
 * into fixed two-character fields and store them through setters, many inherited from SmartDevice.
 * getDataFieldTypeOne walks the type-one fields in the same order to build the outgoing string.
 * Both parsers write the shared reserved field, so the last payload parsed decides what
 * getDataFieldTypeOne writes at its end.
 */
package com.weltenia.api.device;

import android.content.Context;

import com.weltenia.api.util.DataTypeConverter;
import com.weltenia.api.util.Log4j;
import com.weltenia.api.util.TmpUtils;

public class AirDevice extends SmartDevice {

    private int outStatus;
    /**
     * This int field hides the DeviceStatus field named status declared in AbstractSmartDevice;
     * code in this class that reads status gets the int.
     */
    private int status;
    private int alarmStatus; //dataField
    private int coolingValveOutputVoltage;
    private int hotValveOutputVoltage;
    private String reserved0; //dataField

    private String mode; // 工作模式 -1
    private String curWindSpeed; // 当前风速 -1
    private String curTptModel; // 当前模式温度 -1
    private String statusProgramModel; //置当前运行模式是定时，自控、手动（不需要设置温度，只传固定值） -1
    private String reserved; // -1

    private String tptCalibrated; // 温度校准 -1
    private String sensorType; // -1
    private String externalSensorType; // 外接感应器类型
    private boolean draughtFanStatus; // 换气扇运行状 -1
    private int draughtFanModel; // 换气扇动作时间 -1
    private String coolingModelDomain;
    private String hotModelDomain;

    private String modelLimit; // -1
    private String workModel; // 工作模式 -1
    private float coolingModelTpt; // 制冷工作模式温度 -1
    private float hotModelTpt; // 制热工作模式温度 -1
    private String PIType; // 调帧技术PI -1
    private String PValue;
    private String IValue;

    private int audioSetting;
    private String backlightTime; //背光时设置
    private String backlightLuminance; //背光亮度设置
    private String ledType; //指示灯模式


    /**
     * Leaves every field at its default until the setTypeOneData or setTypeTwoData methods or the
     * setters fill them.
     */
    public AirDevice(Context ctx) {
        super(ctx);
    }

    public AirDevice(Context ctx, String hexString) {
        super(ctx, hexString);
    }

    @Override
    protected String getDataFieldTypeOne() {
        // Fields are appended as hex text in wire order, and power is always written as the
        // literal "FF", not as a stored value.
        StringBuffer result = new StringBuffer();

        result.append(TmpUtils.tptToData(getInnerTpt())); //内部温度
        result.append(DataTypeConverter.DecConvertHex(getOutStatus())); //输出状态
        result.append(DataTypeConverter.DecConvertHex(getAirStatus())); //风机状态
        result.append(DataTypeConverter.DecConvertHex(getAlarmStatus())); //告警信息
        result.append(DataTypeConverter.DecConvertHex(getSignalStrenth())); //wifi Rssi
        result.append(DataTypeConverter.DecConvertHex(getRFSignalStrenth())); //游离信号强度
        result.append(DataTypeConverter.DecConvertHex(getBatteryStrenth())); //电池电量
        result.append(DataTypeConverter.DecConvertHex(getCurrentStrength())); //电流
        result.append(DataTypeConverter.DecConvertHex(getVoltage())); //电压
        result.append("FF");//功率

        result.append(DataTypeConverter.DecConvertHex(getCoolingValveOutputVoltage())); //制冷阀输出电压
        result.append(DataTypeConverter.DecConvertHex(getHotValveOutputVoltage())); //制热阀输出电压
        // String fields that were never set are written as zeros of their field width.
        result.append(orDefault(getReserved0(), "00000000")); //预留保护信息

        // Each boolean becomes a single byte: true gives "01", false gives "00".
        result.append(getPowerOn() ? "01" : "00");
        result.append(TmpUtils.tptToData(getTptSetting())); //温度设置

        // getMode gives "00" when no mode was set; curWindSpeed, curTptModel and the other string
        // fields are given the same default here.
        result.append(getMode()); //工作模式 -1
        result.append(orDefault(getCurWindSpeed(), "00")); //当前风速 -1
        result.append(orDefault(getCurTptModel(), "00")); //当前模式温度 -1
        // Program-mode temperature, low-protection temperature, target temperature and inner
        // temperature go through TmpUtils.tptToData, matching the DataToTpt calls in
        // setTypeOneData.
        result.append(TmpUtils.tptToData(getTptProgramModel())); //程序模式温度设置-校准温度 -1
        result.append(orDefault(getStatusProgramModel(), "00")); //置当前运行模式是定时，自控、手动（不需要设置温度，只传固定值） -1
        result.append(TmpUtils.tptToData(getTptLowProtected())); //低温保护功能

        result.append(getLock() ? "01" : "00");
        result.append(DataTypeConverter.DecConvertHex(getLanStatus())); //以太网连接状态
        result.append(getSmartModel()); //智能模式
        // Reserved may be empty, in which case the string ends right after the smart-mode field.
        result.append(orDefault(getReserved(), "")); //预留兼容字段

        return result.toString();
    }

    @Override
    public void setTypeOneData(String data) {
        // The first six characters are skipped, and every offset below counts hex characters of
        // what follows, two per byte.
        String tmpData = data.substring(6);

        // Temperatures are decoded from one byte by TmpUtils.DataToTpt, while the statuses and
        // strengths below are plain hex numbers.
        setInnerTpt(TmpUtils.DataToTpt(tmpData.substring(0, 2))); //内部温度
        setOutStatus((int) DataTypeConverter.HexConverDec(tmpData.substring(2, 4))); //输出状态
        setAirStatus((int) DataTypeConverter.HexConverDec(tmpData.substring(4, 6))); //风机状态

        String tmpAlarmStatus = tmpData.substring(6, 8);
        setAlarmStatus((int) DataTypeConverter.HexConverDec(tmpAlarmStatus)); //告警信息

        String tmpSignalStrength = tmpData.substring(8, 10);
        setSignalStrenth((int) DataTypeConverter.HexConverDec(tmpSignalStrength)); //信号强度(网络链接强度)

        String tmpRFSignalStrength = tmpData.substring(10, 12);
        setRFSignalStrenth((int) DataTypeConverter.HexConverDec(tmpRFSignalStrength)); //游离信号强度(为了适应多主机)

        String tmpBatteryStrength = tmpData.substring(12, 14);
        setBatteryStrength((int) DataTypeConverter.HexConverDec(tmpBatteryStrength)); //电池电量

        String tmpCurrentStrength = tmpData.substring(14, 16);
        setCurrentStrength((int) DataTypeConverter.HexConverDec(tmpCurrentStrength)); //电流

        String tmpVoltSrength = tmpData.substring(16, 18);
        setVoltage((int) DataTypeConverter.HexConverDec(tmpVoltSrength)); //电压

        String tmpPowerHigh = tmpData.substring(18, 20);
        String tmpPowerLow = tmpData.substring(20, 22);
        int high = (int) DataTypeConverter.HexConverDec(tmpPowerHigh);
        int low = (int) DataTypeConverter.HexConverDec(tmpPowerLow);
        int power = high * 256 + low;
        // Power spans two bytes, high first: "01" and "2C" give 1*256+44 = 300, while "FF","FF"
        // gives 0xFFFF, which is stored as 0.
        if (power == 0xFFFF) {
            setPower(0);
        } else {
            setPower(power); //功率
        }

        String tmpCoolingValveOutputVoltage = tmpData.substring(20, 22);
        setCoolingValveOutputVoltage((int) DataTypeConverter.HexConverDec(tmpCoolingValveOutputVoltage)); //制冷/加热输出电压

        String tmpHotValveOutputVoltage = tmpData.substring(22, 24);
        setHotValveOutputVoltage((int) DataTypeConverter.HexConverDec(tmpHotValveOutputVoltage)); //加热/制冷输出电压

        // Reserved0 covers four bytes, characters 24 to 32, kept as raw text.
        String tmpReserved0 = tmpData.substring(24, 32);
        setReserved0(tmpReserved0); //预留兼容字段

        // A payload of exactly 32 characters after the prefix carries only the block above, and
        // the fields below keep their previous values. Otherwise at least 54 characters are
        // needed, or a substring call below throws StringIndexOutOfBoundsException.
        if (tmpData.length() == 32) return;

        // Only "01" turns power on, so any other value, e.g. "02", turns it off.
        if (tmpData.substring(32, 34).equals("01")) {
            setPowerOn(true); //电源开关
        } else {
            setPowerOn(false); // 电源开关
        }

        setTptSetting(TmpUtils.DataToTpt(tmpData.substring(34, 36))); // 目标温度

        // Mode, wind speed and current-mode temperature are stored as raw two-character text, not
        // as numbers, and written back as they are.
        setMode(tmpData.substring(36, 38)); // 工作模式 -1

        setCurWindSpeed(tmpData.substring(38, 40)); //当前风速 -1

        setCurTptModel(tmpData.substring(40, 42)); //当前模式温度 -1

        setTptProgramModel(TmpUtils.DataToTpt(tmpData.substring(42, 44)));  //程序模式温度设置-校准温度 -1

        setStatusProgramModel(tmpData.substring(44, 46)); //置当前运行模式是定时，自控、手动（不需要设置温度，只传固定值） -1

        setTptLowProtected(TmpUtils.DataToTpt(tmpData.substring(46, 48))); //低温保护温度值

        // This test runs the other way from the power byte: only "00" unlocks, so "02" turns the
        // lock on.
        if (tmpData.substring(48, 50).equals("00")) {
            setLock(false);
        } else {
            setLock(true);
        }

        String tmpLanStatus = tmpData.substring(50, 52);
        setLanStatus((int) DataTypeConverter.HexConverDec(tmpLanStatus)); //以太网接状态 0为断开 1为连接

        String tmpSmartModel = tmpData.substring(52, 54); //智能模式
        setSmartModel(tmpSmartModel);

        // Everything after the smart-mode byte, possibly empty, is kept as reserved and written
        // back unchanged by getDataFieldTypeOne.
        String tmpReserved = tmpData.substring(54);
        setReserved(tmpReserved); //预留兼容字段

    }

    @Override
    public void setTypeTwoData(String data) {
        // Needs at least 40 characters after the six-character prefix, or a substring call throws
        // StringIndexOutOfBoundsException.
        String tmpData = data.substring(6);

        // The decoded calibration is encoded back to hex by setTptCalibrated, so the field keeps
        // the wire form.
        setTptCalibrated(TmpUtils.DataToTpt(tmpData.substring(0, 2))); //温度校准值
        setMaxTptSetting(TmpUtils.DataToTpt(tmpData.substring(2, 4))); //设置允许最高温

        setMinTptSetting(TmpUtils.DataToTpt(tmpData.substring(4, 6))); //设置允许最低温

        // The sensor types and the following domain, limit, work-mode and PI fields stay as
        // two-character hex text.
        setSensorType(tmpData.substring(6, 8)); //检测类型 00 是内部传感器检测

        setExternalSensorType(tmpData.substring(8, 10)); //0外接温湿度传感器 1外接PM2.5检测器

        // The same two characters set both the fan flag and the fan time: "00" gives false and 0,
        // and "1E" gives true and 30.
        if (tmpData.substring(10, 12).equals("00")) {
            setDraughtFanStatus(false); // 换气扇状态 00是停止 01是
        } else {
            setDraughtFanStatus(true); // 换气扇状态 00是停止 01是
        }

        setDraughtFanModel((int) DataTypeConverter.HexConverDec(tmpData.substring(10, 12))); //换气扇换气时间

        setCoolingModelDomain(tmpData.substring(12, 14)); //智能自控 制冷模式 适宜

        setHotModelDomain(tmpData.substring(14, 16)); //智能自控 制热模式 适宜

        setModelLimit(tmpData.substring(16, 18)); // 智能自控 制冷上限

        setWorkModel(tmpData.substring(20, 22)); //启动兼容模式(用可以控制一拖二或，一拖多，一般为01， 0为普通模式)

        // Unlike tptCalibrated, these two temperatures are kept as decoded floats.
        setCoolingModelTpt(TmpUtils.DataToTpt(tmpData.substring(22, 24))); // 智能自控 制冷下线
        setHotModelTpt(TmpUtils.DataToTpt(tmpData.substring(24, 26))); // 智能自热 制热下线
        setPIType(tmpData.substring(26, 28)); // 调帧技术PI
        setPValue(tmpData.substring(28, 30)); // 调帧技术P值
        setIValue(tmpData.substring(30, 32)); // 调帧技术I值

        setAudioSetting((int) DataTypeConverter.HexConverDec(tmpData.substring(32, 34))); // 提示音设置

        setBacklightTime(tmpData.substring(34, 36)); //屏幕背光时间设置
        setBackLightLuminance(tmpData.substring(36, 38)); //屏幕背光亮度
        setLEDType(tmpData.substring(38, 40)); //指示灯模式

        // This overwrites the reserved value left by setTypeOneData, so a later
        // getDataFieldTypeOne writes the type-two trailing data.
        String tmpReserved = tmpData.substring(40);
        setReserved(tmpReserved); //预留兼容字段
    }

    public void setOutStatus(int status) {
        this.outStatus = status;
    }

    public int getOutStatus() {
        return this.outStatus;
    }

    /**
     * Sets the int fan status, not the inherited connection status.
     */
    public void setAirStatus(int status) {
        this.status = status;
    }

    public int getAirStatus() {
        return this.status;
    }

    public void setAlarmStatus(int status) {
        this.alarmStatus = status;
    }

    public int getAlarmStatus() {
        return alarmStatus;
    }

    /**
     * The mode string is stored unchecked before commit(null) runs, so commit sees the new value.
     */
    @Override
    public void changeMode(String mode) {
        setMode(mode);
        commit(null);
    }

    public void setCoolingValveOutputVoltage(int status) {
        this.coolingValveOutputVoltage = status;
    }

    public int getCoolingValveOutputVoltage() {
        return this.coolingValveOutputVoltage;
    }

    public void setHotValveOutputVoltage(int status) {
        this.hotValveOutputVoltage = status;
    }

    public int getHotValveOutputVoltage() {
        return this.hotValveOutputVoltage;
    }

    public void setReserved0(String status) {
        this.reserved0 = status;
    }

    public String getReserved0() {
        return this.reserved0;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getMode() {
        return mode == null ? "00" : mode;
    }

    public void setCurWindSpeed(String curWindSpeed) {
        // Only two-character values are accepted. Anything else is logged and ignored, keeping the
        // previous speed, and a null argument throws NullPointerException.
        if (curWindSpeed.length() != 2) {
            Log4j.e("请输入正确的参数");
            return;
        }
        this.curWindSpeed = curWindSpeed;
    }

    public String getCurWindSpeed() {
        return curWindSpeed;
    }

    public void setCurTptModel(String curTptModel) {
        this.curTptModel = curTptModel;
    }

    public String getCurTptModel() {
        return curTptModel;
    }

    public void setStatusProgramModel(String statusProgramModel) {
        this.statusProgramModel = statusProgramModel;
    }

    public String getStatusProgramModel() {
        return statusProgramModel;
    }

    public void setReserved(String reserved) {
        this.reserved = reserved;
    }

    public String getReserved() {
        return reserved;
    }

    public void setTptCalibrated(float tptCalibrated) {
        // Stores the encoded hex form, so getTptCalibrated returns text, not the float passed in.
        this.tptCalibrated = TmpUtils.tptToData(tptCalibrated);
    }

    public String getTptCalibrated() {
        // Returns "00" while no calibration has been stored.
        return tptCalibrated == null ? "00" : tptCalibrated;
    }


    public void setSensorType(String sensorType) {
        this.sensorType = sensorType;
    }

    public String getSensorType() {
        // Returns "00" until a sensor type is set.
        return sensorType == null ? "00" : sensorType;
    }

    public String getExternalSensorType() {
        return externalSensorType;
    }

    public void setExternalSensorType(String externalSensorType) {
        this.externalSensorType = externalSensorType;
    }

    public void setDraughtFanStatus(boolean draughtFanStatus) {
        this.draughtFanStatus = draughtFanStatus;
    }

    public boolean getDraughtFanStatus() {
        return draughtFanStatus;
    }

    public void setDraughtFanModel(int draughtFanModel) {
        this.draughtFanModel = draughtFanModel;
    }

    public int getDraughtFanModel() {
        return draughtFanModel;
    }

    public void setCoolingModelDomain(String coolingModelDomain) {
        this.coolingModelDomain = coolingModelDomain;
    }

    public String getCoolingModelDomain() {
        return coolingModelDomain;
    }

    public void setHotModelDomain(String hotModelDomain) {
        this.hotModelDomain = hotModelDomain;
    }

    public String getHotModelDomain() {
        return hotModelDomain;
    }

    public void setModelLimit(String modelLimit) {
        this.modelLimit = modelLimit;
    }

    public String getModelLimit() {
        return modelLimit;
    }

    public void setWorkModel(String workModel) {
        this.workModel = workModel;
    }

    public String getWorkModel() {
        return workModel;
    }

    public void setCoolingModelTpt(float coolingModelTpt) {
        this.coolingModelTpt = coolingModelTpt;
    }

    public float getCoolingModelTpt() {
        return coolingModelTpt;
    }

    public void setHotModelTpt(float hotModelTpt) {
        this.hotModelTpt = hotModelTpt;
    }

    public float getHotModelTpt() {
        return hotModelTpt;
    }

    public void setPIType(String PIType) {
        this.PIType = PIType;
    }

    public String getPIType() {
        return PIType;
    }

    public void setPValue(String PValue) {
        this.PValue = PValue;
    }

    public String getPValue() {
        return PValue;
    }

    public void setIValue(String IValue) {
        this.IValue = IValue;
    }

    public String getIValue() {
        return IValue;
    }

    public void setAudioSetting(int audioSetting) {
        this.audioSetting = audioSetting;
    }

    public int getAudioSetting() {
        return audioSetting;
    }

    public void setBacklightTime(String backlightTime) {
        this.backlightTime = backlightTime;
    }

    public String getBacklightTime() {
        return backlightTime;
    }

    public void setBackLightLuminance(String backlightLuminance) {
        this.backlightLuminance = backlightLuminance;
    }

    public String getBacklightLuminance() {
        return backlightLuminance;
    }

    public void setLEDType(String ledType) {
        this.ledType = ledType;
    }

    public String getLEDType() {
        return ledType;
    }
}
