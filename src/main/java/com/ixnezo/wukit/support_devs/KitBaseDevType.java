/*
 * Describes one family of devices by parallel lists of accepted subtypes and, for each subtype,
 * accepted extension types; helpers ask isMyType to pick the family, then call getDevInfo or
 * generateDev, which subclasses override to build device objects from a native handle.
 */
package com.ixnezo.wukit.support_devs;

import com.ixnezo.wukit.dev.BaseWifiDev;
import com.ixnezo.wukit.devdata.BaseWifiDevInfo;

import java.util.BitSet;

public class KitBaseDevType {
    public static  final int UNKOWN_SUBTYPE=0xFF;
    public static  final int UNKOWN_EXTTYPE=0XFF;
    protected int[] subTypes;
    /**
     * Row i lists the extension types accepted for subTypes[i]; a null table accepts any extension
     * type.
     */
    protected int[][] extTypes;
    // Bit positions of the info flags passed to the native SDK
    public static enum INFO_BIT
    {
        INFO_BIT_COMMON,
        INFO_BIT_TIMER,
        INFO_BIT_ELEC,
        INFO_BIT_LED,
        INFO_BIT_SMART,
        INFO_BIT_AIRPLUG,
        INFO_BIT_EPLUG,
        INFO_BIT_UDP_COMMON,
        INFO_BIT_UDP_DEV,
        INFO_BIT_EH_WK,
    }

    protected KitBaseDevType(int[] devTypes, int[][] devExtTypes){
        subTypes=devTypes;
        extTypes=devExtTypes;
    }
    /**
     * Returns false for subtype 0xFF; with subTypes {21,22} and rows of 1 to 5, (22,3) matches the
     * second row and returns true, while (22,9) returns false.
     */
    public boolean isMyType(int subType,int extType) {
        if(subTypes==null||subType==UNKOWN_SUBTYPE) {
            return false;
        }
        for (int i=0;i<subTypes.length;i++) {
            if(subType == subTypes[i]) {
                if (extTypes == null) {
                    return true;
                }
                for(int j=0;j<extTypes[i].length;j++) {
                    if(extType == extTypes[i][j]) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    public BaseWifiDevInfo getDevInfo(int h) {
        return null;
    }
    public BitSet getInfoFlag() {
        return null;
    }
    public BaseWifiDev generateDev(int h) {
        return null;
    }
}
