/*
 * Fields that every device shares; BaseWifiDev.isMe matches against its handle.
 */
package com.ixnezo.wukit.clibinterface;

public class ClibCommonDevInfo {
    public int handle;
    public long sn;
    public byte sub_type;
    public byte ext_type;
    public String nickname;
    public ClibModuleVersion version;
}
