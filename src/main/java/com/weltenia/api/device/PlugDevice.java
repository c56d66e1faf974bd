/*
 * Models a plug-type thermostat whose state travels as hex text. setTypeOneData and setTypeTwoData
 * cut fixed two-character fields out of an incoming string and store them, and getDataFieldTypeOne
 * and getDataFieldTypeTwo write the same fields back in the same order. Fields the class never
 * interprets (reserved0, smartMode, reserved and reserved2) are kept as raw text after a parse and
 * echoed on output. A parse followed by a build therefore reproduces the device's body, apart from
 * a few fields the parser normalises or skips. changeMode stores a new mode code and then calls
 * commit.
 */
package com.weltenia.api.device;

import android.content.Context;

import com.weltenia.api.util.DataTypeConverter;
import com.weltenia.api.util.HexHelper;
import com.weltenia.api.util.Log4j;
import com.weltenia.api.util.TmpUtils;

public class PlugDevice extends SmartDevice {
    /**
     * Encoded as the byte "01" when true and "00" otherwise; setTypeOneData sets it true only for
     * exactly "01", so any other received byte comes back as "00".
     */
    private boolean IsHeating;
    /**
     * Only this field's own setter and getter touch it; getDataFieldTypeOne rebuilds the alarm
     * byte from the five Boolean flags in a local of the same name and never reads this field.
     */
    private int alarmStatus;
    /**
     * Kept as raw text rather than a number so the encoder can append the parsed code directly
     * without converting it.
     */
    protected String mode = "0";

    private float externalTpt;//外部温度
    private float tptHightProtected;//高温保护
    private float tptCalibrated;//矫正温度
    private int sensorType;//温控器类型
    private int sensorExtenal;//外置传感器
    private Boolean lowTptAlarm = false;//温度过低。
    private Boolean highTptAlarm = false;//温度过高。
    private Boolean tptSensorErrAlarm = false;//传感器故障。
    private Boolean relayErrAlarm = false;//继电器故障。
    private Boolean unKnowErrAlarm = false;//未知故障。
    /**
     * Each mode temperature starts at 20.0, and setTypeOneData replaces it only when the device
     * sends a byte other than "FF", so an "FF" keeps whatever value was held before.
     */
    private float tptComfortableMode = 20.0F;//舒适模式
    private float tptSaveEnergyMode = 20.0F;//节能模式
    private float tptEntertainmentMode = 20.0F;//娱乐模式
    private float tptEnomicMode = 20.0F;//离家模式
    private float tptProgramMode = 20.0F;//程序模式

    private int ledType;

    private String reserved0;
    private String reserved2;
    private String reserved;
    private String smartMode;

    /**
     * Defaults to COMMON; neither encoder nor parser in this class reads or writes it.
     */
    public HeatType heatType = HeatType.COMMON;

    public enum HeatType {
        WATER, ELEC, COMMON;
    }


    public PlugDevice(final Context context) {
        super(context);

        // Assigned after super(context) returns, so this value is the one the object holds once
        // construction ends.
        mData2Permission = true;

    }

    public PlugDevice(final Context context, final String data) {
        super(context, data);

        // Set after super(context, data) returns, as in the one-argument constructor.
        mData2Permission = true;

    }


    public void setAlarmStatus(int type) {
        this.alarmStatus = type;
    }

    public int getAlarmStatus() {
        return this.alarmStatus;
    }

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

    @Override
    public void changeMode(String mode) {
        // setMode must run before commit(null) so the commit sees the new code; the code is
        // appended to the type-one body exactly as given, so it should be two hex characters.
        setMode(mode);
        commit(null);
    }

    public Boolean getLowTptAlarm() {
        return lowTptAlarm;
    }

    public void setLowTptAlarm(Boolean lowTptAlarm) {
        this.lowTptAlarm = lowTptAlarm;
    }

    public Boolean getHighTptAlarm() {
        return highTptAlarm;
    }

    public void setHighTptAlarm(Boolean highTptAlarm) {
        this.highTptAlarm = highTptAlarm;
    }

    public Boolean getTptSensorErrAlarm() {
        return tptSensorErrAlarm;
    }

    public void setTptSensorErrAlarm(Boolean tptSensorErrAlarm) {
        this.tptSensorErrAlarm = tptSensorErrAlarm;
    }

    public Boolean getRelayErrAlarm() {
        return relayErrAlarm;
    }

    public void setRelayErrAlarm(Boolean relayErrAlarm) {
        this.relayErrAlarm = relayErrAlarm;
    }

    public Boolean getUnKnowErrAlarm() {
        return unKnowErrAlarm;
    }

    public void setUnKnowErrAlarm(Boolean unKnowErrAlarm) {
        this.unKnowErrAlarm = unKnowErrAlarm;
    }

    @Override
    protected String getDataFieldTypeOne() {
        // Builds the type-one body in the order setTypeOneData reads it: temperatures, heating
        // flag, alarm byte, signal and electrical readings, two-byte power and reserved0, then the
        // settings block from power-on state through smartMode and the trailing reserved text.
        StringBuffer buffer = new StringBuffer();

        buffer.append(TmpUtils.tptToData(getInnerTpt()));
        buffer.append(TmpUtils.tptToData(getExternalTpt()));

        if (isIsHeating()) {
            buffer.append("01");
        } else {
            buffer.append("00");
        }

        // The alarm flags start as false until setTypeOneData or the setters fill them.
        byte byte_1 = (byte) (getHighTptAlarm() ? 0x02 : 0x00);//bit1
        byte byte_2 = (byte) (getLowTptAlarm() ? 0x04 : 0x00); //bit2
        byte byte_3 = (byte) (getTptSensorErrAlarm() ? 0x08 : 0x00); //bit3
        byte byte_5 = (byte) (getRelayErrAlarm() ? 0x20 : 0x00);//bit5
        byte byte_7 = (byte) (getUnKnowErrAlarm() ? 0x80 : 0x00);//bit7

        // each flag already sits at its own bit; mask to keep the byte unsigned
        int alarmStatus = (byte_7 | byte_5 | byte_3 | byte_2 | byte_1) & 0xFF;
        // Example: high-temperature and relay flags set give 0x02 | 0x20 = 0x22, that is 34. Bits
        // 0, 4 and 6 are never set here, so any such bits received from the device are not sent
        // back.
        String str_alarmStatus = DataTypeConverter.DecConvertHex(alarmStatus);
        buffer.append(str_alarmStatus);

        buffer.append(DataTypeConverter.DecConvertHex(getSignalStrenth()));
        buffer.append(DataTypeConverter.DecConvertHex(getRFSignalStrenth()));
        buffer.append(DataTypeConverter.DecConvertHex(getBatteryStrenth()));
        buffer.append(DataTypeConverter.DecConvertHex(getCurrentStrength()));
        buffer.append(DataTypeConverter.DecConvertHex(getVoltage()));

        // The loop below left-pads with zeros up to four characters; a longer string is left as
        // is. A power of 0, which is also what a received FFFF becomes, goes out as zeros rather
        // than FFFF.
        String powerStr = DataTypeConverter.DecConvertHex(getPower());

        // power is sent as two bytes
        while (powerStr.length() < 4) {
            powerStr = "0" + powerStr;
        }

        buffer.append(powerStr);
        // Echoed verbatim from the last parse. It must be exactly 6 characters to keep later
        // offsets right; fields never read are sent as zeros of their width.
        buffer.append(orDefault(getReserved0(), "000000"));

        // From here on the fields exist only in the long form of type-one data; setTypeOneData
        // stops before them when its body is 28 characters.
        buffer.append((getPowerOn() ? "01" : "00"));

        buffer.append(TmpUtils.tptToData(getTptSetting()));
        // The mode is appended as stored, so it must already be a two-character hex code; a mode
        // never read ("0") is sent as "00".
        buffer.append(getMode().equals("0") ? "00" : getMode());

        // The five mode temperatures go out in the order they are parsed from offsets 34 to 44:
        // comfortable, save-energy, entertainment, outside (tptEnomicMode), program.
        buffer.append(TmpUtils.tptToData(getComfortableModeTpt()));
        buffer.append(TmpUtils.tptToData(getSaveEnergyModeTpt()));
        buffer.append(TmpUtils.tptToData(getEntertainmentModeTpt()));
        buffer.append(TmpUtils.tptToData(getOutsideModeTpt()));
        buffer.append(TmpUtils.tptToData(getProgramModeTpt()));
        buffer.append(TmpUtils.tptToData(getTptLowProtected()));
        buffer.append(TmpUtils.tptToData(getTptHightProtected()));

        // Always "01" or "00" here, whatever lock byte was received.
        buffer.append((getLock() ? "01" : "00"));
        buffer.append(DataTypeConverter.DecConvertHex(getLanStatus()));

        // reserved is whatever followed offset 54 in the last long body, so its length varies and
        // it closes the string.
        buffer.append(orDefault(getSmartMode(), "00"));
        buffer.append(orDefault(getReserved(), ""));
        Log4j.i("=========getDataFieldTypeOne = " + buffer.toString());
        return buffer.toString();
    }

    @Override
    protected String getDataFieldTypeTwo() {
        StringBuffer buffer = new StringBuffer();

        // Type-two body order: calibrated, maximum and minimum temperature, sensor type, external
        // sensor, three filler bytes, LED type, then reserved2.
        buffer.append(TmpUtils.tptToData(getTptCalibrated()));
        buffer.append(TmpUtils.tptToData(getMaxTptSetting()));
        buffer.append(TmpUtils.tptToData(getMinTptSetting()));

        buffer.append(DataTypeConverter.DecConvertHex(getSensorType()));
        buffer.append(DataTypeConverter.DecConvertHex(getSensorExtenal()));

        // These three "FF" bytes occupy offsets 16 to 22 of the parsed string, which
        // setTypeTwoData skips, so whatever the device sent there is replaced by FF.
        buffer.append("FF");
        buffer.append("FF");
        buffer.append("FF");

        buffer.append(DataTypeConverter.DecConvertHex(getLedType()));
        buffer.append(orDefault(getReserved2(), ""));
        Log4j.i("getDataFieldTypeTwo = " + buffer.toString());
        return buffer.toString();
    }

    @Override
    public void setTypeOneData(String data) {

        // getDeviceEntity() is dereferenced for this log line before any parsing, so it must not
        // return null.
        Log4j.e("==========setTypeOneData " + getDeviceEntity().getSlaveid() + " = " + data);
        // The first six characters are dropped, and every offset below counts into the remainder
        // data1. That remainder must be at least 28 characters or substring throws
        // StringIndexOutOfBoundsException.
        String data1 = data.substring(6);

        String innerTpt = data1.substring(0, 2);
        setInnerTpt(TmpUtils.DataToTpt(innerTpt));

        String externalTpt = data1.substring(2, 4);
        setExternalTpt(TmpUtils.DataToTpt(externalTpt));

        String IsHeating = data1.substring(4, 6);
        if (IsHeating.equals("01")) {
            setIsHeating(true);
        } else {
            setIsHeating(false);
        }

        String str_alarm = data1.substring(6, 8);
        // Example: "0A" gives 10, binary 1010, so bits 1 and 3 set the high-temperature and
        // sensor-error flags and the other three flags are cleared.
        int alarm = (int) HexHelper.HexConverDec(str_alarm);

        // getBitN yields 0 or 1
        setHighTptAlarm(getBitN(alarm, 1) == 1);//bit1
        setLowTptAlarm(getBitN(alarm, 2) == 1);//bit2
        setTptSensorErrAlarm(getBitN(alarm, 3) == 1);//bit3
        setRelayErrAlarm(getBitN(alarm, 5) == 1);//bit5
        setUnKnowErrAlarm(getBitN(alarm, 7) == 1);//bit7


        String signalStrenth = data1.substring(8, 10);
        setSignalStrenth((int) DataTypeConverter.HexConverDec(signalStrenth));

        String rfSignalStrenth = data1.substring(10, 12);
        setRFSignalStrenth((int) DataTypeConverter.HexConverDec(rfSignalStrenth));

        String batteryStrenth = data1.substring(12, 14);
        setBatteryStrength((int) DataTypeConverter.HexConverDec(batteryStrenth));

        String currentStrength = data1.substring(14, 16);
        setCurrentStrength((int) DataTypeConverter.HexConverDec(currentStrength));

        String voltage = data1.substring(16, 18);
        setVoltage((int) DataTypeConverter.HexConverDec(voltage));

        String powerFirst = data1.substring(18, 20);
        String powerLast = data1.substring(20, 22);

        int tPowerFirst = (int) DataTypeConverter.HexConverDec(powerFirst);
        int tPowerLast = (int) DataTypeConverter.HexConverDec(powerLast);

        // Big-endian two-byte value: "01" and "2C" give 1 * 256 + 44 = 300.
        int tPower = tPowerFirst * 256 + tPowerLast;
        // FFFF means no power reading
        if (tPower == 65535) {
            setPower(0);
        } else {
            setPower(tPower);
        }

        // Six raw characters are kept unparsed so getDataFieldTypeOne can write them back at the
        // same position.
        String reserved0 = data1.substring(22, 28);
        setReserved0(reserved0);

        // A 28-character body ends with reserved0, and power-on state, settings, lock, lanStatus,
        // smartMode and reserved then keep their previous values. Any other length must reach at
        // least offset 54, or substring throws.
        if(data1.length() == 28) {
            return;
        }

        String powerOn = data1.substring(28, 30);
        // Only exactly "01" means on; any other byte turns power off.
        if (powerOn.equals("01")) {
            setPowerOn(true);
        } else {
            setPowerOn(false);
        }

        String tempSettings = data1.substring(30, 32);
        setTptSetting(TmpUtils.DataToTpt(tempSettings));


        //模式码
        String mode = data1.substring(32, 34);
        // Stored unvalidated as the raw two-character code and later appended unchanged by
        // getDataFieldTypeOne.
        setMode(mode);

        String comfortableModeTpt = data1.substring(34, 36);
        if (!comfortableModeTpt.equals("FF")) {
            setComfortableModeTpt(TmpUtils.DataToTpt(comfortableModeTpt));
        }

        String saveEnergyModeTpt = data1.substring(36, 38);
        if (!saveEnergyModeTpt.equals("FF")) {
            setSaveEnergyModeTpt(TmpUtils.DataToTpt(saveEnergyModeTpt));
        }

        // entertainment mode temperature
        String entertainmentModeTpt = data1.substring(38, 40);
        if (!entertainmentModeTpt.equals("FF")) {
            setEntertainmentModeTpt(TmpUtils.DataToTpt(entertainmentModeTpt));
        }

        String enUomicModeTpt = data1.substring(40, 42);
        if (!enUomicModeTpt.equals("FF")) {
            setOutsideModeTpt(TmpUtils.DataToTpt(enUomicModeTpt));
        }

        String programModeTpt = data1.substring(42, 44);
        if (!programModeTpt.equals("FF")) {
            setProgramModeTpt(TmpUtils.DataToTpt(programModeTpt));
        }

        String tptLowProtected = data1.substring(44, 46);
        setTptLowProtected(TmpUtils.DataToTpt(tptLowProtected));

        String tptHightProtected = data1.substring(46, 48);
        setTptHightProtected(TmpUtils.DataToTpt(tptHightProtected));

        String mLock = data1.substring(48, 50);
        int i = (int) HexHelper.HexConverDec(mLock);
        // Any nonzero lock byte counts as locked; a received "02" is therefore sent back as "01".
        if (i == 0) {
            setLock(false);
        } else {
            setLock(true);
        }

        String lanStatus = data1.substring(50, 52);
        setLanStatus((int) DataTypeConverter.HexConverDec(lanStatus));

        String smartMode = data1.substring(52, 54);
        setSmartMode(smartMode);

        // Everything after offset 54 is kept whole, so reserved may be empty or of any length.
        String reserved = data1.substring(54);
        setReserved(reserved);

    }

    /**
     * @param type 表示位
     * @return 判断int型的bit是否设置。
     */
    protected int getBitN(int b, int type) {
        // Masks with 2^type and shifts the bit down: for b = 10 and type = 3, (10 & 8) >> 3 = 1.
        // The double from Math.pow is cast so the mask is an int.
        return (b & (int) Math.pow(2, type)) >> type;
    }

    @Override
    public void setTypeTwoData(String data) {

        // These offsets count from the start of data, skipping the same six leading characters
        // that setTypeOneData drops; data must be at least 24 characters.
        String calibratedTpt = data.substring(6, 8);
        setTptCalibrated(TmpUtils.DataToTpt(calibratedTpt));

        String maxTptSetting = data.substring(8, 10);
        setMaxTptSetting(TmpUtils.DataToTpt(maxTptSetting));

        String minTptSetting = data.substring(10, 12);
        setMinTptSetting(TmpUtils.DataToTpt(minTptSetting));

        String sensorType = data.substring(12, 14);
        setSensorType((int)HexHelper.HexConverDec(sensorType));

        String sensorExternal = data.substring(14, 16);
        setSensorExtenal((int)HexHelper.HexConverDec(sensorExternal));

        // Offsets 16 to 22 are never read; getDataFieldTypeTwo writes "FF" in their place.
        String ledType = data.substring(22, 24);
        setLedType((int) HexHelper.HexConverDec(ledType));

        // The remaining text after offset 24, possibly empty, is echoed at the end of the type-two
        // body.
        String reserved2 = data.substring(24);
        setReserved2(reserved2);

    }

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

    public int getSensorExtenal() {
        return sensorExtenal;
    }

    public void setSensorExtenal(int sensorExtenal) {
        this.sensorExtenal = sensorExtenal;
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
        return this.tptComfortableMode;
    }

    /**
     * Backs tptEnomicMode, the fourth mode temperature, parsed from offset 40 unless the byte is
     * "FF".
     */
    public void setOutsideModeTpt(float tpt) {
        this.tptEnomicMode = tpt;
    }

    public float getOutsideModeTpt() {
        return this.tptEnomicMode;
    }


    public void setEntertainmentModeTpt(float tpt) {
        this.tptEntertainmentMode = tpt;
    }

    public float getEntertainmentModeTpt() {
        return this.tptEntertainmentMode;
    }

    public void setSaveEnergyModeTpt(float tpt) {
        this.tptSaveEnergyMode = tpt;
    }

    public float getSaveEnergyModeTpt() {
        return this.tptSaveEnergyMode;
    }

    public void setProgramModeTpt(float tpt) {
        this.tptProgramMode = tpt;
    }

    public float getProgramModeTpt() {
        return this.tptProgramMode;
    }

    public void setReserved0(String r) {
        this.reserved0 = r;
    }

    public String getReserved0() {
        return this.reserved0;
    }

    public String getReserved2() {
        return reserved2;
    }

    public void setReserved2(String reserved2) {
        this.reserved2 = reserved2;
    }

    public void setReserved(String r) {
        this.reserved = r;
    }

    public String getReserved() {
        return this.reserved;
    }

    /**
     * Echoed as the two characters just before reserved in the type-one body, with "00" used while
     * it is null.
     */
    public void setSmartMode(String m) {
        this.smartMode = m;
    }

    public String getSmartMode() {
        return this.smartMode;
    }
}
