/*
 * Models a wall-hung boiler whose state travels as hexadecimal text. setTypeOneData and
 * setTypeTwoData parse incoming frames into the fields and keep each frame's data area.
 * getDataFieldTypeOne and getDataFieldTypeTwo build outgoing data areas by patching those stored
 * copies with the current on/off, set-point and reset values. The control methods open, setTemp
 * and reset change a field and then call commit or commit2 from SmartDevice. All fields also go to
 * and from a Parcel in one fixed order.
 */
package com.weltenia.api.device;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.weltenia.api.util.HexHelper;
import com.weltenia.api.util.Log4j;
import com.weltenia.api.util.TmpUtils;

/**
 * 壁挂炉设备
 */
public class BoilerDevice extends SmartDevice implements IBoilerDevice {
    protected boolean statusOnOff;//开关状态
    protected boolean exception;//异常
    protected String exceptionCode;
    protected boolean fire;//状态字节 bit1
    protected boolean hotwater;//状态字节 bit0 1 热水状态
    protected int tempActive;//当前温度
    protected int tempSetting;//设定温度
    /**
     * Two hex characters placed at the start of the type-two data area; "55" asks for a reset and
     * goes back to "00" once getDataFieldTypeTwo has used it.
     */
    protected String reset = "00";//复位
    /**
     * Last received type-one data area, that is the payload without its first six hex characters;
     * getDataFieldTypeOne uses it as the template it patches.
     */
    protected String dataFieldType0;//类型0x01 数据区
    protected String dataFieldType1;//类型0x02 数据区
    protected String bathroomTmpt;

    public BoilerDevice(Context context){
        super(context);
    }

    public BoilerDevice(Context context, String mac){
        super(context, mac);
    }

    /**
     * Reads in exactly the order writeToParcel writes, after the SmartDevice part, so the two
     * methods must change together.
     */
    protected BoilerDevice(Parcel in) {
        super(in);
        this.statusOnOff = in.readByte() != 0;
        this.exception = in.readByte() != 0;
        this.exceptionCode = in.readString();
        this.fire = in.readByte() != 0;
        this.hotwater = in.readByte() != 0;
        this.tempActive = in.readInt();
        this.tempSetting = in.readInt();
        this.reset = in.readString();
        this.dataFieldType0 = in.readString();
        this.dataFieldType1 = in.readString();
        this.bathroomTmpt = in.readString();
    }

    @Override
    protected String getDataFieldTypeOne() {
        Log4j.e("壁挂炉设备数据 = " + dataFieldType0);
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(dataFieldType0);
            // Offsets count hex characters, two per byte: 32–34 is byte 16 (on/off) and 36–38 is
            // byte 18 (set-point), the same places setTypeOneData reads them. Shorter data is
            // returned unpatched, and a null field is appended as the text "null".
            if (dataFieldType0!= null && dataFieldType0.length() >= 38){
                stringBuffer.replace(32, 34, this.statusOnOff ? "01" : "00");
                stringBuffer.replace(36, 38, TmpUtils.tptToData(this.tempSetting));
                Log4j.e("类型0x00 数据内容 = " + stringBuffer.toString());
                return stringBuffer.toString();
            }

            return stringBuffer.toString();

    }

    @Override
    protected String getDataFieldTypeTwo() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(dataFieldType1);
        stringBuffer.replace(0, 2, this.reset);
        // Clearing here makes a reset one-shot: the next built data area carries "00" again unless
        // reset() is called anew.
        this.reset = "00";
        Log4j.e("类型0x01 数据内容 = " + stringBuffer.toString());
        return stringBuffer.toString();
    }

    //获取某一位状态
    protected int getBitN(int data, int n) {
        // Isolates bit n: for data 6 (binary 110) and n 1, 6 & 2 = 2, and shifting right by 1
        // gives 1.
        return (data & (int) Math.pow(2, n)) >> n;
    }

    @Override
    public void open(boolean isOpen) {
        // getDataFieldTypeOne writes statusOnOff into byte 16 of the type-one data area.
        setStatusOnOff(isOpen);
        commit(null);
    }

    public void setTemp(int val) {
        setTempSetting(val);
        commit(null);
    }

    public void reset() {
        // Uses commit2 rather than commit; getDataFieldTypeTwo writes "55" into the first byte of
        // the type-two data area.
        this.reset = "55";
        commit2();
    }

    /**
     * 设备属性值
     *
     * @param payload
     */
    @Override
    public void setTypeOneData(String payload) {
        Log4j.e("壁挂炉读取数据 0x01 =  " + payload);
        // The short-payload check only logs and parsing continues; the substrings below need at
        // least 38 payload characters (32 of data), or they throw StringIndexOutOfBoundsException.
        if(payload.length() <10){
            Log4j.e("\n\n\n\n\n 壁挂炉数据错误  \n\n\n\n\n");
        }
        // Skips the first six hex characters (three bytes) before the data area; all offsets below
        // are relative to it.
        String data = payload.substring(6);
        dataFieldType0 = data;
        Log4j.i("壁挂炉读取数据dataFieldType0 = " + dataFieldType0);
        String alarm = data.substring(0, 2);
        getBitN((int) HexHelper.HexConverDec(alarm), 0);
        String status = data.substring(2, 4);
        int status_num = (int) HexHelper.HexConverDec(status);
        // Status byte bits: for "0B" (11, binary 1011), bit 0 sets hotwater, bit 1 sets fire and
        // bit 3 sets exception.
        boolean hotWater = getBitN(status_num, 0) == 1;//热水
        boolean fire = getBitN(status_num, 1) == 1;
        boolean warter = getBitN(status_num, 2) == 1;
        this.fire = fire;
        this.hotwater = hotWater;
        boolean exception = getBitN(status_num, 3) == 1;//是否有异常
        this.exception = exception;
        // The exception byte is offset by 224 (0xE0) before being turned back into hex, so a raw
        // "01" becomes 225 before HexHelper.DecConvertHex.
        String exceptionValue = (int) HexHelper.HexConverDec(data.substring(4, 6)) + 224 + "";//异常码，偏移 0xE0
        this.exceptionCode = HexHelper.DecConvertHex(Integer.parseInt(exceptionValue));
        String tempActive = data.substring(6, 8);
        this.tempActive = (int) TmpUtils.DataToTpt(tempActive);
        String bathroomTmpt = data.substring(8, 10);
        String tempCurrent = data.substring(10, 12);
        String oilValve = data.substring(12, 14);
        String extended = data.substring(14, 24);
        String reserved = data.substring(24, 32);

        // A 32-character data area is the short form: on/off, set-point and bathroomTmpt keep
        // their previous values.
        if (data.length() == 32) {
            return;
        }

        // Only a byte of exactly 1 counts as on; any other value switches statusOnOff off.
        boolean enabled = ((int) HexHelper.HexConverDec(data.substring(32, 34))) == 1;
        this.statusOnOff = enabled;
        String schedule = data.substring(34, 36);
        String tempSettingStr = data.substring(36, 38);
        this.tempSetting = (int) TmpUtils.DataToTpt(tempSettingStr);
        String resetStr = data.substring(38, 40);
        String tempHotWaterActual = data.substring(40, 42);
        // The bathroomTmpt field takes the raw two hex characters at offset 40, unconverted.
        this.bathroomTmpt = tempHotWaterActual;
        // A data area longer than 32 characters must reach 58, or this substring throws.
        String extends2 = data.substring(42, 58);

    }

    //复位
    @Override
    public void setTypeTwoData(String payload) {
        Log4j.e("壁挂炉读取数据 0x02 =  " + payload);
        // Every type-two frame sets the set-point limits to 36 and 85.
        setMaxTptSetting(85F);
        setMinTptSetting(36F);
        // Keeps the data area for getDataFieldTypeTwo and copies its first byte into reset, which
        // replaces any pending "55".
        dataFieldType1 = payload.substring(6);
        String data = payload;
        String ref = data.substring(6, 8);
        this.reset = ref;
    }

    /**
     * 壁挂炉是否开关
     *
     * @return true 开                   false 关
     */
    @Override
    public boolean isStatusOnOff() {
        return statusOnOff;
    }

    /**
     * 设置开关状态
     *
     * @param statusOnOff
     */
    public void setStatusOnOff(boolean statusOnOff) {
        this.statusOnOff = statusOnOff;
    }

    public boolean getException() {
        return exception;
    }

    /**
     * 壁挂炉是否有异常
     *
     * @param exception
     */
    public void setException(boolean exception) {
        this.exception = exception;
    }

    public String getExceptionCode() {
        return exceptionCode;
    }

    public void setExceptionCode(String exceptionCode) {
        this.exceptionCode = exceptionCode;
    }

    /**
     * true 壁挂炉工作中          false 未工作
     *
     * @return
     */
    public boolean isFire() {
        return fire;
    }

    /**
     * 设置壁挂炉工作状态
     */
    public void setFire(boolean fire) {
        this.fire = fire;
    }

    /**
     * true  热水
     *
     * @return
     */
    public boolean isHotwater() {
        return hotwater;
    }

    /**
     * 设置热水状态
     *
     * @param hotwater
     */
    public void setHotwater(boolean hotwater) {
        this.hotwater = hotwater;
    }

    @Override
    public int getTempActive() {
        return tempActive;
    }

    public void setTempActive(int tempActive) {
        this.tempActive = tempActive;
    }

    public int getTempSetting() {
        return tempSetting;
    }

    public void setTempSetting(int tempSetting) {
        this.tempSetting = tempSetting;
    }

    public String isReset() {
        return reset;
    }

    public void setReset(String reset) {
        this.reset = reset;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte(this.statusOnOff ? (byte) 1 : (byte) 0);
        dest.writeByte(this.exception ? (byte) 1 : (byte) 0);
        dest.writeString(this.exceptionCode);
        dest.writeByte(this.fire ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hotwater ? (byte) 1 : (byte) 0);
        dest.writeInt(this.tempActive);
        dest.writeInt(this.tempSetting);
        dest.writeString(this.reset);
        dest.writeString(this.dataFieldType0);
        dest.writeString(this.dataFieldType1);
        dest.writeString(this.bathroomTmpt);
    }

    public static final Parcelable.Creator<BoilerDevice> CREATOR = new Parcelable.Creator<BoilerDevice>() {
        public BoilerDevice createFromParcel(Parcel in) {
            return new BoilerDevice(in);
        }

        public BoilerDevice[] newArray(int size) {
            return new BoilerDevice[size];
        }
    };
}
