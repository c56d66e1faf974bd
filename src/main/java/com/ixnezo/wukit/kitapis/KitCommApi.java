/*
 * Kit-level device calls addressed by handle; BaseWifiDev offers per-device forms of logout,
 * rename, the password calls, reboot, version check and update. delDev accepts either a handle or
 * a device name, and getAllUsers returns handles as ints.
 */
package com.ixnezo.wukit.kitapis;

import com.ixnezo.wukit.clibinterface.ClibModuleVersion;
import com.ixnezo.wukit.kits.BaseKit;

public interface KitCommApi {
    int addDev(String devName, String passwd);

    int delDev(int handle);

    int delDev(String devName);

    int logout(int handle);

    int rename(int handle, String newName);

    boolean isSamePasswd(int handle, String pwd);

    int modPasswd(int handle, String newPasswd);

    int reboot(int handle);

    long getSn(int handle);

    BaseKit.DevType getDevType(int handle);

    int getLastErr(int handle);

    String getNickName(int handle);

    int[] getAllUsers();

    ClibModuleVersion getVersionInfo(int handle);

    int versionCheck(int handle, int language);

    int update(int handle, String imgPath);
}
