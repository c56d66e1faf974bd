/*
 * Holds a list of device families and routes each question about a type pair to the first
 * registered family whose isMyType accepts it; subclasses fill the list in their constructors.
 */
package com.ixnezo.wukit.support_devs;

import com.ixnezo.wukit.dev.BaseWifiDev;
import com.ixnezo.wukit.devdata.BaseWifiDevInfo;

import java.util.ArrayList;

public class KitDevTypeHelper {
    protected ArrayList<KitBaseDevType> supportDevType = new ArrayList<KitBaseDevType>();
    public static final byte UNKOWN_TYPE=-1;
    public void clearSupportDevTYpe() {
        supportDevType.clear();
    }

    public void addSupportDevType(KitBaseDevType devType) {
        supportDevType.add(devType);
    }

    /**
     * Both bytes must be -1; one unknown byte alone returns false.
     */
    public boolean isUnkownType(byte devType,byte devSubType) {
        return (devType == UNKOWN_TYPE && devSubType==UNKOWN_TYPE);
    }

    public boolean isSupportType(int type, int subType) {
        for (KitBaseDevType devType : supportDevType) {
            if (devType.isMyType(type, subType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Registration order decides which family answers when two accept the same pair; null comes
     * back when none does, and also when the matching family's getDevInfo returns null.
     */
    public BaseWifiDevInfo getDevInfo(int h, int devType, int devSubType) {
        for (KitBaseDevType dt : supportDevType) {
            if (dt.isMyType(devType, devSubType)) {
                return dt.getDevInfo(h);
            }
        }
        return null;
    }

    public BaseWifiDev generateDev(int h, int devSubType, int devExtType) {
        for (KitBaseDevType dt : supportDevType) {
            if (dt.isMyType(devSubType, devExtType)) {
                return dt.generateDev(h);
            }
        }
        return null;
    }
}
