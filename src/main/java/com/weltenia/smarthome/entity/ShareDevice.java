/*
 * Read-only device record for the share screens, plus a mutable check flag for the selection list.
 * getEquipmentId and getEquipmentPicture expose equipmentid and equipmenturl under other names.
 */
package com.weltenia.smarthome.entity;

/**
 * 可共享的设备, 字段名即服务器json的键 (与设备列表相同). check: 列表中是否勾选
 */
public class ShareDevice {

    private String equipmentid;
    private String equipmentname;
    private String equipmenturl;
    private String mac;
    private String slaveid;
    private String prdtype;
    private String permissions;
    /**
     * Starts false; only setCheck changes it in this class.
     */
    private boolean check;

    public String getEquipmentid() {
        return equipmentid;
    }

    /** 好友设备列表中的写法, 同一个id */
    public String getEquipmentId() {
        return equipmentid;
    }

    public String getEquipmentname() {
        return equipmentname;
    }

    public String getEquipmentPicture() {
        return equipmenturl;
    }

    public String getMac() {
        return mac;
    }

    public String getSlaveid() {
        return slaveid;
    }

    public String getPrdtype() {
        return prdtype;
    }

    public String getPermissions() {
        return permissions;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
