/*
 * Holds a device's state as typed fields and converts it to and from a hex string made of fixed
 * byte slots. setTypeOneData cuts the incoming string into two hex characters per byte. It decodes
 * bit flags, two-bit grades, plain bytes and temperatures, and stores each one through its setter.
 * getDataFieldTypeOne reads the same getters and appends the encoded pieces in the same slot
 * order. The setters are not all independent: setMode_status also sets both power flags, so after
 * parsing the power state follows the mode byte. The second data field is empty in both
 * directions.
 */
package com.weltenia.api.device;

import android.content.Context;

import com.weltenia.api.util.DataTypeConverter;
import com.weltenia.api.util.HexHelper;
import com.weltenia.api.util.Log4j;
import com.weltenia.api.util.TmpUtils;

public class NewWindDevice extends SmartDevice {

  public NewWindDevice(Context ctx) {
    super(ctx);
    this.mData2Permission = false;
  }

  private String reserved;
  private String reserved2;
  //数据最前面的 3 个字节
  private String beforeReserved;

  //第7字节 b0
  private Boolean anion_status;

  public Boolean getAnion_status() {
    return anion_status;
  }

  public void setAnion_status(Boolean anion_status) {
    this.anion_status = anion_status;
  }

  //第7字节 b1
  private Boolean auxil_heat_status;

  public Boolean getAuxil_heat_status() {
    return auxil_heat_status;
  }

  public void setAuxil_heat_status(Boolean auxil_heat_status) {
    this.auxil_heat_status = auxil_heat_status;
  }

  //第7字节 b2
  private Boolean power_status;

  public Boolean getPower_status() {
    return power_status;
  }

  public void setPower_status(Boolean power_status) {
    this.power_status = power_status;
  }

  //第7字节 b3
  private Boolean err_status;

  public Boolean getErr_status() {
    return err_status;
  }

  public void setErr_status(Boolean err_status) {
    this.err_status = err_status;
  }

  //第7字节 b4
  private Boolean filter_change_status;

  public Boolean getFilter_change_status() {
    return filter_change_status;
  }

  public void setFilter_change_status(Boolean filter_change_status) {
    this.filter_change_status = filter_change_status;
  }

  //第7字节 b5
  private Boolean distribution_network_status;

  public Boolean getDistribution_network_status() {
    return distribution_network_status;
  }

  public void setDistribution_network_status(Boolean distribution_network_status) {
    this.distribution_network_status = distribution_network_status;
  }

  public String getReserved() {
    return reserved;
  }

  public void setReserved(String reserved) {
    this.reserved = reserved;
  }

  public String getReserved2() {
    return reserved2;
  }

  public void setReserved2(String reserved2) {
    this.reserved2 = reserved2;
  }

  public String getBeforeReserved() {
    return beforeReserved;
  }

  public void setBeforeReserved(String beforeReserved) {
    this.beforeReserved = beforeReserved;
  }


  //第7字节 b7
  private int data_tag;

  public int getData_tag() {
    return data_tag;
  }

  public void setData_tag(int data_tag) {
    this.data_tag = data_tag;
  }


  //第8字节 b0 b1
  private String C02_grade;

  public String getC02_grade() {
    return C02_grade;
  }

  public void setC02_grade(String c02_grade) {
    C02_grade = c02_grade;
  }

  //第8字节 b2 b3
  private String PM_grade;

  public String getPM_grade() {
    return PM_grade;
  }

  public void setPM_grade(String PM_grade) {
    this.PM_grade = PM_grade;
  }

  /**
   * Nonzero means the device is running; setMode_status ties the power flags to this value.
   */
  private int mode_status; // 风机工作模式
  private int err_code; //	异常警示

  public int getMode_status() {
    return mode_status;
  }



  /**
   * Derives power from the mode before storing it, so mode 0 turns power_status and the inherited
   * powerOn off, and any other value turns both on.
   */
  public void setMode_status(int mode_status) {

    if (mode_status != 0) {
      setPower_status(true);
      setPowerOn(true);
    } else {
      setPower_status(false);
      setPowerOn(false);
    }

    this.mode_status = mode_status;
  }

  public int getErr_code() {
    return err_code;
  }

  public void setErr_code(int err_code) {
    this.err_code = err_code;
  }

  private int wind_grade;

  public int getWind_grade() {
    return wind_grade;
  }

  public void setWind_grade(int wind_grade) {
    this.wind_grade = wind_grade;
  }

  private int exhaust_wind_grade;

  public int getExhaust_wind_grade() {
    return exhaust_wind_grade;
  }

  public void setExhaust_wind_grade(int exhaust_wind_grade) {
    this.exhaust_wind_grade = exhaust_wind_grade;
  }

  private int indoor_temp;

  public int getIndoor_temp() {
    return indoor_temp;
  }

  public void setIndoor_temp(int indoor_temp) {
    this.indoor_temp = indoor_temp;
  }


  private int outdoor_temp;

  public int getOutdoor_temp() {
    return outdoor_temp;
  }

  public void setOutdoor_temp(int outdoor_temp) {
    this.outdoor_temp = outdoor_temp;
  }


  private int indoor_humidity_percent;

  public int getIndoor_humidity_percent() {
    return indoor_humidity_percent;
  }

  public void setIndoor_humidity_percent(int indoor_humidity_percent) {
    this.indoor_humidity_percent = indoor_humidity_percent;
  }


  private int outdoor_humidity_percent;

  public int getOutdoor_humidity_percent() {
    return outdoor_humidity_percent;
  }

  public void setOutdoor_humidity_percent(int outdoor_humidity_percent) {
    this.outdoor_humidity_percent = outdoor_humidity_percent;
  }


  private int PM_concentration;

  public int getPM_concentration() {
    return PM_concentration;
  }

  public void setPM_concentration(int PM_concentration) {
    this.PM_concentration = PM_concentration;
  }

  private int CO2_concentration;

  public int getCO2_concentration() {
    return CO2_concentration;
  }

  public void setCO2_concentration(int CO2_concentration) {
    this.CO2_concentration = CO2_concentration;
  }

  private int heat_exchang_temp;

  public int getHeat_exchang_temp() {
    return heat_exchang_temp;
  }

  private int PM_concentration_setting;

  public int getPM_concentration_setting() {
    return PM_concentration_setting;
  }

  public void setPM_concentration_setting(int PM_concentration_setting) {
    this.PM_concentration_setting = PM_concentration_setting;
  }

  private int CO2_concentration_setting;

  public int getCO2_concentration_setting() {
    return CO2_concentration_setting;
  }

  public void setCO2_concentration_setting(int CO2_concentration_setting) {
    this.CO2_concentration_setting = CO2_concentration_setting;
  }

  public void setHeat_exchang_temp(int heat_exchang_temp) {
    this.heat_exchang_temp = heat_exchang_temp;
  }

  private int rotate_speed;

  public int getRotate_speed() {
    return rotate_speed;
  }

  public void setRotate_speed(int rotate_speed) {
    this.rotate_speed = rotate_speed;
  }

  private int exhaust_roate_speed;

  public int getExhaust_roate_speed() {
    return exhaust_roate_speed;
  }

  public void setExhaust_roate_speed(int exhaust_roate_speed) {
    this.exhaust_roate_speed = exhaust_roate_speed;
  }

  private int pre_setted_day;

  public int getPre_setted_day() {
    return pre_setted_day;
  }

  public void setPre_setted_day(int pre_setted_day) {
    this.pre_setted_day = pre_setted_day;
  }

  private int pre_surplus_day;

  public int getPre_surplus_day() {
    return pre_surplus_day;
  }

  public void setPre_surplus_day(int pre_surplus_day) {
    this.pre_surplus_day = pre_surplus_day;
  }

  private int efficient_setted_day;

  public int getEfficient_setted_day() {
    return efficient_setted_day;
  }

  public void setEfficient_setted_day(int efficient_setted_day) {
    this.efficient_setted_day = efficient_setted_day;
  }

  private int efficient_surplus_day;

  public int getEfficient_surplus_day() {
    return efficient_surplus_day;
  }

  public void setEfficient_surplus_day(int efficient_surplus_day) {
    this.efficient_surplus_day = efficient_surplus_day;
  }

  private int elec_dust_setted_day;

  public int getElec_dust_setted_day() {
    return elec_dust_setted_day;
  }

  public void setElec_dust_setted_day(int elec_dust_setted_day) {
    this.elec_dust_setted_day = elec_dust_setted_day;
  }

  private int elec_dust_surplus_day;

  public int getElec_dust_surplus_day() {
    return elec_dust_surplus_day;
  }

  public void setElec_dust_surplus_day(int elec_dust_surplus_day) {
    this.elec_dust_surplus_day = elec_dust_surplus_day;
  }

  private int type;

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }


  private int power;

  @Override
  public int getPower() {
    return power;
  }


  @Override
  public void setPower(int power) {
    this.power = power;
  }

  //按字段顺序拼接第一类数据域（十六进制字符串），顺序与 setTypeOneData 解析一致
  @Override
  protected String getDataFieldTypeOne() {
    StringBuffer buff = new StringBuffer();

    // The six status Booleans are unboxed here, so all of them must already be set, for example by
    // setTypeOneData, or this line throws NullPointerException.
    byte anion_bit = (byte) (getAnion_status() ? 1 : 0);
    byte auxil_heat_bit = (byte) (getAuxil_heat_status() ? 1 : 0);
    byte power_bit = (byte) (getPower_status() ? 0 : 1); //关机位
    byte err_bit = (byte) (getErr_status() ? 1 : 0);
    byte filter_change_bit = (byte) (getFilter_change_status() ? 1 : 0);
    byte distribution_network_bit = (byte) (getDistribution_network_status() ? 1 : 0);
    byte reserved_bit = (byte) (0);//不用
    byte data_tag_bit = (byte) (getData_tag());

    // Packs byte 7 with data_tag in bit 7, bit 6 always 0 and anion in bit 0. Example: data_tag 1,
    // anion on, power on (bit 2 = 0) and every other flag off gives 0x80 | 0x01 = 0x81.
    int first_byte = data_tag_bit << 7 | reserved_bit << 6 | distribution_network_bit << 5//最高有效位在b7  最低有效位在b0
        | filter_change_bit << 4 | err_bit << 3 | power_bit << 2 | auxil_heat_bit << 1 | anion_bit;
    String seven_byte = DataTypeConverter.DecConvertHex(first_byte);
    buff.append(seven_byte);

    //第八字节有效位 b0,b1 表示空气质量二氧化碳浓度等级；b2,b3 表示空气质量 PM2.5 等级
    String pm = getPM_grade();
    String co2 = getC02_grade();
    // Each grade is a two-character string of 0/1 digits, high bit first, as setTypeOneData builds
    // it; a shorter string or a non-digit throws here.
    byte co2_low = (byte) (Integer.parseInt(co2.substring(1, 2)));
    byte co2_high = (byte) (Integer.parseInt(co2.substring(0, 1)));
    byte pm_low = (byte) (Integer.parseInt(pm.substring(1, 2)));
    byte pm_high = (byte) (Integer.parseInt(pm.substring(0, 1)));

    // Places the CO2 grade in bits 1–0 and the PM grade in bits 3–2. Example: co2 "10", pm "11"
    // gives 1<<3 | 1<<2 | 1<<1 | 0 = 14 = 0x0E.
    int seven_grade = pm_high << 3 | pm_low << 2 | co2_high << 1 | co2_low;
    String eight_byte = DataTypeConverter.DecConvertHex(seven_grade);
    buff.append(eight_byte);

    int nine;
    // When the device is off, the mode slot is written as 0 whatever mode_status holds. On
    // parsing, mode 0 then keeps the power flags off.
    if (getPower_status()) {//开机的情况
      nine = getMode_status();
    } else {
      nine = 0;
    }
    String temp = DataTypeConverter.DecConvertHex(nine);
    buff.append(temp);

    // Bytes 10 through 18 follow in the order that setTypeOneData reads them; the string only
    // parses back if each piece fills the two hex characters the parser takes per slot.
    buff.append(DataTypeConverter.DecConvertHex(getErr_code()));
    buff.append(DataTypeConverter.DecConvertHex(getWind_grade()));
    buff.append(DataTypeConverter.DecConvertHex(getExhaust_wind_grade()));
    // Both temperatures are encoded through TmpUtils rather than plain hex, matching DataToTpt_NW
    // on the parse side.
    buff.append(TmpUtils.TptToData_NW(getIndoor_temp()));
    buff.append(TmpUtils.TptToData_NW(getOutdoor_temp()));
    buff.append(DataTypeConverter.DecConvertHex(getIndoor_humidity_percent()));
    buff.append(DataTypeConverter.DecConvertHex(getOutdoor_humidity_percent()));
    buff.append(DataTypeConverter.DecConvertHex(getPM_concentration()));
    buff.append(DataTypeConverter.DecConvertHex(getCO2_concentration()));
    // Copies back verbatim the 18 hex characters that parsing kept for bytes 19–27; if reserved
    // was never set, StringBuffer appends the text "null" instead.
    buff.append(getReserved());

    // Byte 28 carries only data_tag in bit 7 with all other bits zero, so it is written as 0x80 or
    // 0x00.
    byte bit_7 = (byte) (getData_tag());
    int fife_byte = bit_7 << 7;
    String seven_byte2 = DataTypeConverter.DecConvertHex(fife_byte);
    buff.append(seven_byte2);


    buff.append(DataTypeConverter.DecConvertHex(getHeat_exchang_temp()));
    buff.append(DataTypeConverter.DecConvertHex(getPM_concentration_setting()));
    buff.append(DataTypeConverter.DecConvertHex(getCO2_concentration_setting()));
    buff.append(DataTypeConverter.DecConvertHex(getRotate_speed()));
    buff.append(DataTypeConverter.DecConvertHex(getExhaust_roate_speed()));
    buff.append(DataTypeConverter.DecConvertHex(getPre_setted_day()));
    buff.append(DataTypeConverter.DecConvertHex(getPre_surplus_day()));
    buff.append(DataTypeConverter.DecConvertHex(getEfficient_setted_day()));
    buff.append(DataTypeConverter.DecConvertHex(getEfficient_surplus_day()));
    buff.append(DataTypeConverter.DecConvertHex(getElec_dust_setted_day()));
    buff.append(DataTypeConverter.DecConvertHex(getElec_dust_surplus_day()));
    buff.append(DataTypeConverter.DecConvertHex(getType()));
    buff.append(DataTypeConverter.DecConvertHex(getPower()));

    // Appends whatever tail followed byte 41 when the last string was parsed, unchanged.
    buff.append(getReserved2());

    // Logs the whole encoded field at error level on every call.
    Log4j.e("datas_get = " + buff.toString());
    return buff.toString();

  }

  //没有第二类数据域，返回空串
  @Override
  protected String getDataFieldTypeTwo() {
    StringBuffer buff = new StringBuffer();

    return buff.toString();
  }

  protected int getBitN(int value, int bit) {
    // This returns bit number bit of value as 0 or 1. For example, value = 10 (0b1010) with bit 1
    // gives 1, and with bit 0 gives 0.
    return ((int) (Math.pow(2, bit)) & value) >> bit;
  }

  @Override
  public void setTypeOneData(String datas) {
    Log4j.e("datas_set = " + datas);
    // The first 6 hex characters (3 bytes) are kept unparsed, and all offsets below are relative
    // to the rest. The input needs at least 6 + 42 + 28 = 76 characters, or a substring call
    // throws StringIndexOutOfBoundsException.
    setBeforeReserved(datas.substring(0, 6));
    String data = datas.substring(6);
    //第7字节设置
    int seven_byte = (int) HexHelper.HexConverDec(data.substring(0, 2));
    // Each flag of byte 7 is read with getBitN; for example 0x81 gives anion true, bit 2 = 0 so
    // power on, and data_tag 1.
    setAnion_status(((getBitN(seven_byte, 0) == 1)));
    setAuxil_heat_status((getBitN(seven_byte, 1) == 1));
    setPower_status((getBitN(seven_byte, 2) == 0));//该位为关机位，取反
    // Mirrors the same power-off bit into the inherited powerOn flag, so both stay in step.
    setPowerOn((getBitN(seven_byte, 2) == 0));
    setErr_status((getBitN(seven_byte, 3) == 1));
    setFilter_change_status(getBitN(seven_byte, 4) == 1);
    setDistribution_network_status(getBitN(seven_byte, 5) == 1);
    //reserved bit 6
    setData_tag((getBitN(seven_byte, 7) == 0) ? 0 : 1);

    //第8字节设置
    int eight_byte = (int) HexHelper.HexConverDec(data.substring(2, 4));
    // Builds the grade strings high bit first. Example: 0x0E (binary 1110) gives CO2 grade "10"
    // and PM grade "11", which getDataFieldTypeOne turns back into 0x0E.
    setC02_grade("" + getBitN(eight_byte, 1) + getBitN(eight_byte, 0));
    setPM_grade("" + getBitN(eight_byte, 3) + getBitN(eight_byte, 2));

    //第9字节
    String nine_byte = data.substring(4, 6);
    // Because setMode_status sets the power flags from the mode, the mode byte overrides what bit
    // 2 of byte 7 gave above.
    setMode_status((int) HexHelper.HexConverDec(nine_byte));

    //第10字节
    String ten_byte = data.substring(6, 8);
    setErr_code((int) HexHelper.HexConverDec(ten_byte));

    //第11字节
    setWind_grade((int) HexHelper.HexConverDec(data.substring(8, 10)));

    //第12字节
    setExhaust_wind_grade((int) HexHelper.HexConverDec(data.substring(10, 12)));

    //第13字节
    setIndoor_temp(TmpUtils.DataToTpt_NW(data.substring(12, 14)));

    //第14字节
    setOutdoor_temp(TmpUtils.DataToTpt_NW(data.substring(14, 16)));

    //第15字节
    setIndoor_humidity_percent((int) HexHelper.HexConverDec(data.substring(16, 18)));

    //第16字节
    setOutdoor_humidity_percent((int) HexHelper.HexConverDec(data.substring(18, 20)));

    //第17字节
    setPM_concentration((int) HexHelper.HexConverDec(data.substring(20, 22)));

    //第18字节
    setCO2_concentration((int) HexHelper.HexConverDec(data.substring(22, 24)));

    //第19到27字节
    setReserved(data.substring(24, 42));

    // Drops the 21 bytes already read (7 through 27), so the offsets of the second block start
    // again at 0.
    data = data.substring(42);
    //第 28 字节
    int seven_byte2 = (int) HexHelper.HexConverDec(data.substring(0, 2));
    // Sets data_tag a second time, replacing the value taken from bit 7 of byte 7.
    setData_tag(getBitN(seven_byte2, 7) != 0 ? 1 : 0);

    //第 29 字节
    setHeat_exchang_temp((int) HexHelper.HexConverDec(data.substring(2, 4)));

    //第 30 字节
    setPM_concentration_setting((int) HexHelper.HexConverDec(data.substring(4, 6)));

    //第 31 字节
    setCO2_concentration_setting((int) HexHelper.HexConverDec(data.substring(6, 8)));

    //第 32 字节
    setRotate_speed((int) HexHelper.HexConverDec(data.substring(8, 10)));

    //第 33 字节
    setExhaust_roate_speed((int) HexHelper.HexConverDec(data.substring(10, 12)));

    //第 34 字节
    setPre_setted_day((int) HexHelper.HexConverDec(data.substring(12, 14)));

    //第 35 字节
    setPre_surplus_day((int) HexHelper.HexConverDec(data.substring(14, 16)));

    //第 36 字节
    setEfficient_setted_day((int) HexHelper.HexConverDec(data.substring(16, 18)));

    //第 37 字节
    setEfficient_surplus_day((int) HexHelper.HexConverDec(data.substring(18, 20)));

    //第 38 字节
    setElec_dust_setted_day((int) HexHelper.HexConverDec(data.substring(20, 22)));

    //第 39 字节
    setElec_dust_surplus_day((int) HexHelper.HexConverDec(data.substring(22, 24)));

    //第 40 字节
    setType((int) HexHelper.HexConverDec(data.substring(24, 26)));
    //第 41 字节
    setPower((int) HexHelper.HexConverDec(data.substring(26, 28)));

    // Keeps everything after byte 41 as an unparsed tail, possibly empty, which
    // getDataFieldTypeOne appends at the end.
    setReserved2(data.substring(28));

  }

  /**
   * Discards its input; this device has only the first data field, and getDataFieldTypeTwo returns
   * an empty string to match.
   */
  @Override
  public void setTypeTwoData(String data) {
  }
}
