/*
 * Holds the state shared by smart devices: a context, some header values of a hex packet (token,
 * server protocol version, command) and the device's identity entity. parseHexString reads a
 * hex-encoded header at fixed character offsets and stores part of it through setters, and the
 * hex-string constructor runs it while the object is being built. DeviceType maps each device kind
 * to a numeric code and its eight-digit hex form, and getDeviceTypeFullValue checks a code against
 * that table.
 */
package com.weltenia.api.device;

import android.content.Context;

import com.weltenia.api.config.Constants;
import com.weltenia.api.util.HexHelper;

public class AbstractSmartDevice {

    /**
     * 智能设备类型
     */
    public enum DeviceType {

        /**
         * Each constant pairs a numeric code with the same code written as eight uppercase hex
         * digits, e.g. 0x0201 with "00000201" and 0x0C000002 with "0C000002".
         */
        HeatType(0x0001, "00000001"),
        HostType(0x0201, "00000201"),
        AirType(0x0101, "00000101"),
        PluginType(0x00040001, "00040001"),
        PluginTypeStrong(0x00040002, "00040002"),
        HeadType(0x0401, "00000401"),
        BoilerType(0x00020001, "00020001"),
        RocType(0x00060001, "00060001"),
        PowerType(0x00000003, "00000003"),
        HeatElecType(0x00000002, "00000002"),
        HeatWaterType(0x00000004, "00000004"),
        Dispatcher(0x00000005, "00000005"),
        AirOsdType(0x00080001, "00080001"),
        AirOsdTzType(0x00080002, "00080002"),
        AirKingType(0x00070101, "00070101"),
        AirMediaType(0x00070001, "00070001"),

        LolutBjType(0x11223344, "11223344"),
        AirPureType(0x11223355, "11223355"),
        WaterPureType(0x11223366, "11223366"),
        HotWaterType(0x11223377, "11223377"),

        HostEthernetType(0x0203, "00000203"),
        HostGprsType(0x0204, "00000204"),
        ColorHostType(0x01000201, "01000201"),

        ColorVirtualHeatType(0x01000002, "01000002"),
        WhiteSlaveType(0x06000002, "06000002"),
        RectSlaveOneType(0x09000002, "09000002"),
        RectSlaveTwoType(0x0C000002, "0C000002"),
        RoundSlaveOneType(0x0F000002, "0F000002"),
        PlugType(0x10000002, "10000002"),
        NewWindType(0x00020005,"00020005");

        private final int type;
        private final String typeString;

        DeviceType(int type, String typeString) {
            this.type = type;
            this.typeString = typeString;
        }

        public int getType() {
            return type;
        }

        public String getTypeString() {
            return typeString;
        }


    }

    protected Context mContext;

    /**
     * Starts as the shared app token, and parseHexString overwrites it with the token read from a
     * packet.
     */
    private String token = Constants.APP_TOKEN;

    protected String cmdField;
    protected String dataField;
    protected String crcToken;
    protected DeviceEntity deviceEntity;
    protected int serverProtVersion;
    // 注册反馈字段
    protected int cmd;
    protected int flag;
    protected int ack;

    private int packIndex;

    /**
     * Leaves mContext null until setContext is called.
     */
    protected AbstractSmartDevice() {

    }

    //获取设备类型值
    public static String getDeviceTypeFullValue(int value) {
        // A code found in DeviceType is converted through HexHelper. Any unknown code, e.g.
        // 0x9999, falls through to "00000001", the same string as HeatType.
        for (DeviceType deviceType : DeviceType.values()) {
            if (deviceType.getType() == value) {
                return HexHelper.DecConvertHex(value);
            }
        }
        return "00000001";
    }

    public void setContext(Context ctx) {
        mContext = ctx;
    }

    protected AbstractSmartDevice(Context ctx) {
        mContext = ctx;
    }

    /**
     * Runs parseHexString during construction, so the string must already hold a full header of at
     * least 52 hex characters.
     */
    protected AbstractSmartDevice(Context ctx, String hexString) {
        mContext = ctx;
        parseHexString(hexString);
    }

    public Context getContext() {
        return mContext;
    }

    protected DeviceStatus status;

    /**
     * 获取各个类中解析的共用部分--bosever
     *
     * @param hexString
     */
    protected void parseHexString(String hexString) {
        // 包头

        int f1 = (int) HexHelper.HexConverDec(hexString.substring(0, 2));

        // Offsets count hex characters, two per byte. The token is chars 4–12 (four bytes),
        // crcToken 18–30 and crc 30–42 (six bytes each), cmd 46–48, and everything from 52 on is
        // the command field. A string shorter than 52 characters throws
        // StringIndexOutOfBoundsException.
        int f2 = (int) HexHelper.HexConverDec(hexString.substring(2, 4));

        String token = hexString.substring(4, 12);

        int f3 = (int) HexHelper.HexConverDec(hexString.substring(12, 14));

        int f4 = (int) HexHelper.HexConverDec(hexString.substring(14, 16));

        int serverProtVersion = (int) HexHelper.HexConverDec(hexString.substring(16, 18));

        String crcToken = hexString.substring(18, 30);

        String crc = hexString.substring(30, 42);

        int f5 = (int) HexHelper.HexConverDec(hexString.substring(42, 44));

        int f6 = (int) HexHelper.HexConverDec(hexString.substring(44, 46));

        int cmd = (int) HexHelper.HexConverDec(hexString.substring(46, 48));

        int f7 = (int) HexHelper.HexConverDec(hexString.substring(48, 50));

        int f8 = (int) HexHelper.HexConverDec(hexString.substring(50, 52));

        String cmdfield = hexString.substring(52);

        // Of the values read above, only the token, protocol version and command are stored,
        // through overridable setters; the crcToken field is not set by parsing.
        setToken(token);

        setServerProtVersion(serverProtVersion);

        setCmd(cmd);
    }

    public DeviceEntity getDeviceEntity() {
        return deviceEntity;
    }

    public void setDeviceEntity(DeviceEntity deviceEntity) {
        this.deviceEntity = deviceEntity;
    }

    /**
     * Builds a new entity for a master device with the slave id fixed to "00-00"; use the
     * four-argument form for a specific slave.
     */
    public void setDeviceEntity(String keyType, String keyMac, String keyValidatecode) {
        DeviceEntity de = new DeviceEntity();
        de.setMac(keyMac);
        de.setValidatecode(keyValidatecode);
        de.setPrdtype(keyType);
        de.setSlaveid("00-00");
        setDeviceEntity(de);
    }

    /**
     * Replaces any previous entity with a new one built from the given values, none of which are
     * checked.
     */
    public void setDeviceEntity(String keyType, String keyMac, String keyValidatecode, String keySlaveid) {
        DeviceEntity de = new DeviceEntity();
        de.setMac(keyMac);
        de.setValidatecode(keyValidatecode);
        de.setPrdtype(keyType);
        de.setSlaveid(keySlaveid);
        setDeviceEntity(de);
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getCmdField() {
        return cmdField;
    }

    public void setCmdField(String cmdField) {
        this.cmdField = cmdField;
    }

    public String getDataField() {
        return dataField;
    }

    public void setDataField(String dataField) {
        this.dataField = dataField;
    }

    public int getServerProtVersion() {
        return serverProtVersion;
    }

    public void setServerProtVersion(int serverProtVersion) {
        this.serverProtVersion = serverProtVersion;
    }

    public String getCrcToken() {
        return crcToken;
    }

    public void setCrcToken(String crcToken) {
        this.crcToken = crcToken;
    }

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public DeviceStatus getStatus() {
        return status;
    }

    public void setStatus(DeviceStatus status) {
        this.status = status;
    }

    public int getPackIndex() {
        return packIndex;
    }

    public void setPackIndex(int packIndex) {
        this.packIndex = packIndex;
    }

    public int getAck() {
        return ack;
    }

    public void setAck(int ack) {
        this.ack = ack;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    /**
     * Values for the status field, which only setStatus changes in this class.
     */
    public enum DeviceStatus {
        START, CONNECTTED, OFFLINE, FAIL
    }
}
