/*
 * Models a power distributor whose type-one data is a fixed layout of hex fields. setTypeOneData
 * decodes temperature, run status, alarm code, signal, voltage, current, configuration and power,
 * and in the long form also mode, maximum power, close and resume times and reserved1.
 * getDataFieldTypeOne writes them back in that order. Status, alarm and the four-byte power code
 * are kept as raw text and echoed, while voltage, current and the settings are re-encoded from
 * numeric fields. Type-two data changes nothing, and the object can be written to and rebuilt from
 * an Android Parcel in a fixed field order.
 */
package com.weltenia.api.device;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.weltenia.api.util.DataTypeConverter;
import com.weltenia.api.util.HexHelper;
import com.weltenia.api.util.Log4j;
import com.weltenia.api.util.TmpUtils;

public class PowerDistributer extends SmartDevice {

    /**
     * Values of the one-byte mode field read at offset 26 and sent right after the power code.
     */
    public static final int MODE_T_PROI = 0x00;//时间优先
    public static final int MODE_P_PROI = 0x01;//功率优先
    public static final int MODE_S_PROI = 0x02;//平均优先
    public static final int MODE_CLOSED = 0xFF;//关闭模式
    public static final String BUZZER_OPEN = "01";//蜂鸣器开
    public static final String BUZZER_CLOSED = "00";//蜂鸣器关

    /**
     * status and alarm each hold two raw hex characters, copied from offsets 2 and 4 and appended
     * unchanged.
     */
    private String status;

    private String alarm;
    private int config;
    /**
     * Eight raw hex characters copied from offsets 18 to 26. The encoder sends these rather than
     * recomputing them from getPower, which holds only a tenth of the value.
     */
    private String powerCode;

    private String reserved1;
    private int mode;//模式
    private int maxPower;//最大功率
    private int closeTime;//关闭时间
    private int resumeTime;//恢复时间

    public PowerDistributer(final Context context) {
        super(context);
        // Assigned after super(...) returns, so this value is the one the object holds once
        // construction ends.
        mData2Permission = false;
    }

    public PowerDistributer(final Context context, final String data) {
        super(context, data);
        mData2Permission = false;
    }

    @Override
    protected String getDataFieldTypeOne() {
        StringBuffer buffer = new StringBuffer();

        buffer.append(TmpUtils.tptToData(getInnerTpt()));

        buffer.append(status);
        buffer.append(alarm);
        buffer.append(DataTypeConverter.DecConvertHex(getSignalStrenth()));//信号强度
        // Voltage and current go out as two bytes, high first. For example, 230 gives 230 / 256 =
        // 0 and 230 % 256 = 230, the same split setTypeOneData joins back as high * 256 + low.
        int mVoltage = getVoltage();
        int vVoltage = mVoltage/256;
        int vVoltage1 = mVoltage%256;
        buffer.append(DataTypeConverter.DecConvertHex(vVoltage));//电压高
        buffer.append(DataTypeConverter.DecConvertHex(vVoltage1));//电压低
        int ele = getCurrentStrength();
        int vele = ele/256;
        int vele1 = ele%256;
        buffer.append(DataTypeConverter.DecConvertHex(vele));//电流高
        buffer.append(DataTypeConverter.DecConvertHex(vele1));//电流低
        //接收端口模式编码（配置码）
        buffer.append(HexHelper.DecConvertHex(config));//配置码
        //功率
        buffer.append(powerCode); //4个字节功率码

        // Mode, maximum power, times and reserved1 are always written. This holds even after a
        // short 26-character parse has left them at previous or default values, so the output is
        // always the long form.
        buffer.append(HexHelper.DecConvertHex(mode));

        // maximum power as four bytes, high byte first
        int p_1 = maxPower/16777216;
        // Example: 3000 splits into 0, 0, 3000 / 256 = 11 and 3000 % 256 = 184, the bytes 00 00 0B
        // B8.
        int p_2 = (maxPower%16777216)/65536;
        int p_3 = (maxPower%16777216%65536)/256;
        int p_4 = (maxPower%16777216%65536%256);

        buffer.append(HexHelper.DecConvertHex(p_1));
        buffer.append(HexHelper.DecConvertHex(p_2));
        buffer.append(HexHelper.DecConvertHex(p_3));
        buffer.append(HexHelper.DecConvertHex(p_4));

        // Times use the same two-byte split: 300 gives 1 and 44.
        int c_closeTime = closeTime/256;
        int c_closeTime1 = closeTime%256;
        buffer.append(HexHelper.DecConvertHex(c_closeTime));
        buffer.append(HexHelper.DecConvertHex(c_closeTime1));
        int c_resumeTime = resumeTime/256;
        int c_resumeTime1 = resumeTime%256;
        buffer.append(HexHelper.DecConvertHex(c_resumeTime));
        buffer.append(HexHelper.DecConvertHex(c_resumeTime1));
        // reserved1 falls back to eight zeros when it was never parsed, keeping the long form at
        // its full length.
        buffer.append(reserved1 != null ? reserved1 : "00000000");

        Log4j.e("设置功率分配器数据: "+ buffer.toString());
        return buffer.toString();
    }

    @Override
    public void setTypeOneData(String data) {

        Log4j.e("功率分配器 0x01 =  " + data);
        // Offsets below count from data with its first six characters removed; data1 must be at
        // least 26 characters.
        String data1 = data.substring(6);
        String tInnerTpt = data1.substring(0,2);
        setInnerTpt(TmpUtils.DataToTpt(tInnerTpt));
        //运行状态
        status=data1.substring(2,4);
        //报警码
        alarm=data1.substring(4,6);

        //信号强度
        String signalStrenth = data1.substring(6, 8);
        setSignalStrenth((int) DataTypeConverter.HexConverDec(signalStrenth));

        String str_vol1 = data1.substring(8, 10);
        String str_vol2 = data1.substring(10, 12);
        // Example: "00" and "E6" give 0 * 256 + 230 = 230.
        int int_vol1 = (int) HexHelper.HexConverDec(str_vol1);
        int int_vol2 = (int) HexHelper.HexConverDec(str_vol2);

        //16进制电压：Vol1、Vol2
        int voltage = (int_vol1 * 256) + int_vol2;
        setVoltage(voltage);

        //16进制电流：Ele1、Ele2
        String str_ele1 = data1.substring(12, 14);
        String str_ele2 = data1.substring(14, 16);
        int int_ele1 = (int) HexHelper.HexConverDec(str_ele1);
        int int_ele2 = (int) HexHelper.HexConverDec(str_ele2);

        int ele = (int_ele1 * 256) + int_ele2;
        setCurrentStrength(ele);


        //接收端口模式编码（配置码）
        String str_config = data1.substring(16, 18);
        int int_config = (int) HexHelper.HexConverDec(str_config);
        config = int_config;

        //功率
        String str_power1 = data1.substring(18, 20);//功率高
        String str_power2 = data1.substring(20, 22);
        String str_power3 = data1.substring(22, 24);
        String str_power4 = data1.substring(24, 26);//功率低

        int int_power1 = (int) HexHelper.HexConverDec(str_power1);
        int int_power2 = (int) HexHelper.HexConverDec(str_power2);
        int int_power3 = (int) HexHelper.HexConverDec(str_power3);
        int int_power4 = (int) HexHelper.HexConverDec(str_power4);

        //功率
        int power = (int_power1*256*256*256) + (int_power2*256*256) + (int_power3 * 256) + int_power4;
        // The stored power is the four-byte value divided by 10 with truncation: 0x000004D2 = 1234
        // gives 123, while powerCode keeps "000004D2" for output.
        setPower(power/10);
        powerCode = data1.substring(18, 26);

        // A 26-character body carries no settings. mode, maxPower, the times and reserved1 keep
        // their previous values.
        if(data1.length() == 26) {
            return;
        }
        //模式
        mode = (int)HexHelper.HexConverDec(data1.substring(26, 28));


        //最大功率
        String str_pmax_1 = data1.substring(28, 30);
        String str_pmax_2 = data1.substring(30, 32);
        String str_pmax_3 = data1.substring(32, 34);
        String str_pmax_4 = data1.substring(34, 36);
        int int_pmax_1 = (int) HexHelper.HexConverDec(str_pmax_1);
        int int_pmax_2 = (int) HexHelper.HexConverDec(str_pmax_2);
        int int_pmax_3 = (int) HexHelper.HexConverDec(str_pmax_3);
        int int_pmax_4 = (int) HexHelper.HexConverDec(str_pmax_4);

        // Joins the four bytes high first, the reverse of the split in getDataFieldTypeOne; unlike
        // power, this value is not divided by 10.
        maxPower = (int_pmax_1*256*256*256) + (int_pmax_2*256*256) + (int_pmax_3 * 256) + int_pmax_4;

        String str_closeTime_First = data1.substring(36, 38);
        String str_closeTime_Last = data1.substring(38, 40);
        int int_closeTime_First =   (int)HexHelper.HexConverDec(str_closeTime_First);
        int int_closeTime_Last =   (int)HexHelper.HexConverDec(str_closeTime_Last);
        // closeTime and resumeTime each join two bytes: "01" and "2C" give 300.
        closeTime =  int_closeTime_First*256 + int_closeTime_Last;

        String str_resumeTime_First = data1.substring(40, 42);
        String str_resumeTime_Last = data1.substring(42, 44);
        int int_resumeTime_First =   (int)HexHelper.HexConverDec(str_resumeTime_First);
        int int_resumeTime_Last =   (int)HexHelper.HexConverDec(str_resumeTime_Last);
        resumeTime =  int_resumeTime_First*256 + int_resumeTime_Last;

        // Exactly eight characters are kept; a long body must reach offset 52 or substring throws,
        // and anything past it is ignored.
        reserved1 = data1.substring(44, 52);
    }

    /**
     * Leaves every field unchanged, whatever data holds.
     */
    @Override
    public void setTypeTwoData(String data) {
        //暂无参数
    }

    public String getAlarm() {
        return alarm;
    }

    public void setAlarm(String alarm) {
        this.alarm = alarm;
    }

    public int getConfig() {
        return config;
    }

    public void setConfig(int config) {
        this.config = config;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Sent as a single byte after powerCode; the MODE_ constants list its named values.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMaxPower() {
        return maxPower;
    }

    /**
     * Stored and sent unscaled as four bytes, high byte first.
     */
    public void setMaxPower(int maxPower) {
        this.maxPower = maxPower;
    }

    public int getCloseTime() {
        return closeTime;
    }

    /**
     * closeTime and resumeTime are each sent as two bytes, so values up to 65535 round-trip
     * exactly.
     */
    public void setCloseTime(int closeTime) {
        this.closeTime = closeTime;
    }

    public int getResumeTime() {
        return resumeTime;
    }

    public void setResumeTime(int resumeTime) {
        this.resumeTime = resumeTime;
    }


    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the base fields first, then this class's fields. The Parcel constructor below
        // reads them back in exactly this order, so any change must be made in both places.
        super.writeToParcel(dest, flags);

        dest.writeString(status);
        dest.writeString(alarm);
        dest.writeInt(config);
        dest.writeString(powerCode);
        dest.writeString(reserved1);
        dest.writeInt(mode);
        dest.writeInt(maxPower);
        dest.writeInt(closeTime);
        dest.writeInt(resumeTime);
    }

    protected PowerDistributer(Parcel in) {
        // super(in) must run first so the base fields written by super.writeToParcel are consumed
        // before this class's fields.
        super(in);

        status = in.readString();
        alarm = in.readString();
        config = in.readInt();
        powerCode = in.readString();
        reserved1 = in.readString();
        mode = in.readInt();
        maxPower = in.readInt();
        closeTime = in.readInt();
        resumeTime = in.readInt();
    }

    /**
     * Android uses this static CREATOR to rebuild PowerDistributer objects from a Parcel; newArray
     * returns an array of nulls of the requested size.
     */
    public static final Parcelable.Creator<PowerDistributer> CREATOR = new Parcelable.Creator<PowerDistributer>() {
        @Override
        public PowerDistributer createFromParcel(Parcel source) {
            return new PowerDistributer(source);
        }

        @Override
        public PowerDistributer[] newArray(int size) {
            return new PowerDistributer[size];
        }
    };
}
