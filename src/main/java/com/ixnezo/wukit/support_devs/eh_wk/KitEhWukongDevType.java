/*
 * Fetches extended airplug info from the native SDK with this family's flag set and wraps it in an
 * EhAirplugDev.
 */
package com.ixnezo.wukit.support_devs.eh_wk;

import com.ixnezo.clib.CLib;
import com.ixnezo.wukit.support_devs.KitBaseDevType;

import java.util.BitSet;

public class KitEhWukongDevType extends KitBaseDevType {
    public KitEhWukongDevType(int[] devTypes, int[][] devExtTypes) {
        super(devTypes, devExtTypes);
    }

    @Override
    public BitSet getInfoFlag() {
        BitSet flag=new BitSet();
        for(int i=0;i< INFO_BIT.INFO_BIT_EPLUG.ordinal();i++) {
            flag.set(i);
        }
        flag.set(INFO_BIT.INFO_BIT_EH_WK.ordinal());
        return flag;
    }

    @Override
    public EhAirplugInfo getDevInfo(int h) {
        EhAirplugInfo airplugInfo = CLib.ClSdkGetDevEhAirplug(h, getInfoFlag());
        return airplugInfo;
    }

    @Override
    public EhAirplugDev generateDev(int h) {
        EhAirplugInfo info=getDevInfo(h);
        if(info!=null) {
            return new EhAirplugDev(info);
        }
        return null;
    }
}
