/*
 * Holds one device's info and forwards each command to CLib with the handle read from
 * devInfo.commonInfo at call time, passing the native result through KitRs.clibRsMap. After
 * setDevInfo swaps the info, later calls use the new handle. A null info or commonInfo throws
 * NullPointerException.
 */
package com.ixnezo.wukit.dev;

import com.ixnezo.clib.CLib;
import com.ixnezo.wukit.clibinterface.ClibModuleVersion;
import com.ixnezo.wukit.devdata.BaseWifiDevInfo;
import com.ixnezo.wukit.kits.KitRs;
import com.ixnezo.wukit.user.KitUser;
import com.ixnezo.wukit.user.KitUserManager;

/**
 * A logged-in Wi-Fi device; its handle is the handle of the user it was logged in with.
 */
public class BaseWifiDev {
    protected BaseWifiDevInfo devInfo;

    public BaseWifiDev(BaseWifiDevInfo info) {
        devInfo = info;
    }

    public BaseWifiDevInfo getDevInfo() {
        return devInfo;
    }

    public void setDevInfo(BaseWifiDevInfo info) {
        devInfo = info;
    }

    public boolean isMe(int handle) {
        return devInfo.commonInfo.handle == handle;
    }

    public int logout() {
        return KitRs.clibRsMap(CLib.ClUserLogout(devInfo.commonInfo.handle));
    }

    public int rename(String name) {
        return KitRs.clibRsMap(CLib.ClSetNickName(devInfo.commonInfo.handle, name));
    }

    /**
     * Looks up the user with the same handle. Returns false when no user is found or pwd is null;
     * otherwise the passwords must match exactly, case included.
     */
    public boolean isSamePasswd(String pwd) {
        KitUser user = KitUserManager.getInstance().findUser(devInfo.commonInfo.handle);
        return user != null && pwd != null && pwd.equals(user.userInfo.passwd);
    }

    public int modPasswd(String pwd) {
        return KitRs.clibRsMap(CLib.ClUserModifyPasswd(devInfo.commonInfo.handle, pwd));
    }

    public int reboot() {
        return KitRs.clibRsMap(CLib.ClDevReboot(devInfo.commonInfo.handle));
    }

    /**
     * Reads only the cached info and makes no library call, so the value is as fresh as the last
     * setDevInfo or change to commonInfo.
     */
    public String getNickName() {
        return devInfo.commonInfo.nickname;
    }

    public ClibModuleVersion getVersionInfo() {
        return devInfo.commonInfo.version;
    }

    public int versionCheck(int language) {
        return KitRs.clibRsMap(CLib.ClDevVersionCheck(devInfo.commonInfo.handle, language));
    }

    public int update(String imgPath) {
        return KitRs.clibRsMap(CLib.ClDevUpdate(devInfo.commonInfo.handle, imgPath));
    }
}
