/*
 * Holds one device record as plain fields with getters and setters, and carries it across Android
 * component or process boundaries through Parcelable. writeToParcel and the Parcel constructor
 * form a pair that must list the same fields with the same types in the same order. CREATOR
 * rebuilds instances by calling that constructor. getIndoortemperature is the one accessor that
 * changes what it returns, giving "0" when the stored text is null or empty.
 */
package com.weltenia.api.device;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Implements Parcelable directly with no superclass, so its Parcel layout is made up only of the
 * fields handled in writeToParcel.
 */
public class DeviceEntity implements Parcelable{
    private String slaveid;
    private String insideip;
    private String outsideip;
    private int tagid;
    private String updatetime;
    private String customercode;
    private int status;
    private String hardcode;
    private String batchnum;
    private String sn;
    private String prdtype;
    private String insideport;
    /**
     * DeviceManager compares this value to decide which devices belong under a host, so it must be
     * non-null for every device stored there.
     */
    private String mac;
    private String hardversion;
    private String prdno;
    /**
     * Kept as a long and parcelled with writeLong and readLong; writing it with a different type
     * would shift every field read after it.
     */
    private long createtime;
    private int userstatus;
    private String validatecode;
    private String equipmentid;
    private String equipmentname;
    private String name;
    private String permissions;
    private String softversion;
    private String softcode;
    private String bootloaderversion;
    private String postprdtype;
    private String equipmenturl;
    private String indoortemperature;
    private String mode;
    private int running;

    /**
     * powerrate is written to and read from the Parcel last, after running.
     */
    private float powerrate;

    public float getPowerrate() {
        return powerrate;
    }

    public void setPowerrate(float powerrate) {
        this.powerrate = powerrate;
    }

    public String getSlaveid() {
        return slaveid;
    }

    public String getInsideip() {
        return insideip;
    }

    public String getOutsideip() {
        return outsideip;
    }

    public int getTagid() {
        return tagid;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public String getCustomercode() {
        return customercode;
    }

    public int getStatus() {
        return status;
    }

    public String getHardcode() {
        return hardcode;
    }

    public String getBatchnum() {
        return batchnum;
    }

    public String getSn() {
        return sn;
    }

    public String getPrdtype() {
        return prdtype;
    }

    public String getInsideport() {
        return insideport;
    }

    public String getMac() {
        return mac;
    }

    public String getHardversion() {
        return hardversion;
    }

    public String getPrdno() {
        return prdno;
    }

    public long getCreatetime() {
        return createtime;
    }

    public int getUserstatus() {
        return userstatus;
    }

    public String getValidatecode() {
        return validatecode;
    }

    public String getEquipmentid() {
        return equipmentid;
    }

    public String getEquipmentname() {
        return equipmentname;
    }

    public String getName() {
        return name;
    }

    public String getPermissions() {
        return permissions;
    }

    public String getSoftversion() {
        return softversion;
    }

    public String getSoftcode() {
        return softcode;
    }

    public String getBootloaderversion() {
        return bootloaderversion;
    }

    public String getPostprdtype() {
        return postprdtype;
    }

    public String getEquipmenturl() {
        return equipmenturl;
    }

    public void setSlaveid(String slaveid) {
        this.slaveid = slaveid;
    }

    public void setInsideip(String insideip) {
        this.insideip = insideip;
    }

    public void setOutsideip(String outsideip) {
        this.outsideip = outsideip;
    }

    public void setTagid(int tagid) {
        this.tagid = tagid;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public void setCustomercode(String customercode) {
        this.customercode = customercode;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setHardcode(String hardcode) {
        this.hardcode = hardcode;
    }

    public void setBatchnum(String batchnum) {
        this.batchnum = batchnum;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setPrdtype(String prdtype) {
        this.prdtype = prdtype;
    }

    public void setInsideport(String insideport) {
        this.insideport = insideport;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setHardversion(String hardversion) {
        this.hardversion = hardversion;
    }

    public void setPrdno(String prdno) {
        this.prdno = prdno;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public void setUserstatus(int userstatus) {
        this.userstatus = userstatus;
    }

    public void setValidatecode(String validatecode) {
        this.validatecode = validatecode;
    }

    public void setEquipmentid(String equipmentid) {
        this.equipmentid = equipmentid;
    }

    public void setEquipmentname(String equipmentname) {
        this.equipmentname = equipmentname;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPermissions(String permissions) {
        this.permissions = permissions;
    }

    public void setSoftversion(String softversion) {
        this.softversion = softversion;
    }

    public void setSoftcode(String softcode) {
        this.softcode = softcode;
    }

    public void setBootloaderversion(String bootloaderversion) {
        this.bootloaderversion = bootloaderversion;
    }

    public void setPostprdtype(String postprdtype) {
        this.postprdtype = postprdtype;
    }

    public void setEquipmenturl(String equipmenturl) {
        this.equipmenturl = equipmenturl;
    }

    public String getIndoortemperature() {
        // Null or empty text yields "0", so callers that parse it as a number get zero; the raw
        // field, including null, is what writeToParcel sends.
        return indoortemperature !=null && !indoortemperature.isEmpty()?indoortemperature:"0";
    }

    public void setIndoortemperature(String indoortemperature) {
        this.indoortemperature = indoortemperature;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public int getRunning() {
        return running;
    }

    public void setRunning(int running) {
        this.running = running;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The sequence of writes is the wire format: thirty-one fields in declaration order. The
        // Parcel constructor must read the same types in the same order, or every later field
        // shifts.
        dest.writeString(this.slaveid);
        dest.writeString(this.insideip);
        dest.writeString(this.outsideip);
        // tagid is the first int in the sequence; the constructor must use readInt at the same
        // position.
        dest.writeInt(this.tagid);
        dest.writeString(this.updatetime);
        dest.writeString(this.customercode);
        dest.writeInt(this.status);
        dest.writeString(this.hardcode);
        dest.writeString(this.batchnum);
        dest.writeString(this.sn);
        dest.writeString(this.prdtype);
        dest.writeString(this.insideport);
        dest.writeString(this.mac);
        dest.writeString(this.hardversion);
        dest.writeString(this.prdno);
        // createtime is the only long in the sequence.
        dest.writeLong(this.createtime);
        dest.writeInt(this.userstatus);
        dest.writeString(this.validatecode);
        dest.writeString(this.equipmentid);
        dest.writeString(this.equipmentname);
        dest.writeString(this.name);
        dest.writeString(this.permissions);
        dest.writeString(this.softversion);
        dest.writeString(this.softcode);
        dest.writeString(this.bootloaderversion);
        dest.writeString(this.postprdtype);
        dest.writeString(this.equipmenturl);
        // indoortemperature is sent as stored, so a null stays null after a round trip even though
        // the getter reports "0".
        dest.writeString(this.indoortemperature);
        dest.writeString(this.mode);
        dest.writeInt(this.running);
        dest.writeFloat(this.powerrate);
    }

    /**
     * Leaves every String null and every number 0 until setters fill them in.
     */
    public DeviceEntity() {
    }

    /**
     * Mirrors writeToParcel read for read: strings with readString, tagid, status, userstatus and
     * running with readInt, createtime with readLong and powerrate with readFloat.
     */
    protected DeviceEntity(Parcel in) {
        this.slaveid = in.readString();
        this.insideip = in.readString();
        this.outsideip = in.readString();
        this.tagid = in.readInt();
        this.updatetime = in.readString();
        this.customercode = in.readString();
        this.status = in.readInt();
        this.hardcode = in.readString();
        this.batchnum = in.readString();
        this.sn = in.readString();
        this.prdtype = in.readString();
        this.insideport = in.readString();
        this.mac = in.readString();
        this.hardversion = in.readString();
        this.prdno = in.readString();
        this.createtime = in.readLong();
        this.userstatus = in.readInt();
        this.validatecode = in.readString();
        this.equipmentid = in.readString();
        this.equipmentname = in.readString();
        this.name = in.readString();
        this.permissions = in.readString();
        this.softversion = in.readString();
        this.softcode = in.readString();
        this.bootloaderversion = in.readString();
        this.postprdtype = in.readString();
        this.equipmenturl = in.readString();
        this.indoortemperature = in.readString();
        this.mode = in.readString();
        // running and powerrate are the last two values; a new field has to go into both methods
        // at the same position.
        this.running = in.readInt();
        this.powerrate = in.readFloat();
    }

    public static final Creator<DeviceEntity> CREATOR = new Creator<DeviceEntity>() {
        @Override
        public DeviceEntity createFromParcel(Parcel source) {
            // The Parcel's read position must be at the start of a record written by
            // writeToParcel.
            return new DeviceEntity(source);
        }

        @Override
        public DeviceEntity[] newArray(int size) {
            // Only allocates the array; every slot starts out null.
            return new DeviceEntity[size];
        }
    };
}
