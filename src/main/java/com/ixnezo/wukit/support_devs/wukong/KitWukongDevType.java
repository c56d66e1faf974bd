/*
 * Describes the device type that builds AirplugDev objects. getInfoFlag sets bits 0 through 5,
 * getDevInfo passes those bits with the handle to CLib.ClSdkGetDevAirplug, and generateDev wraps
 * the result in a new AirplugDev, or returns null when CLib returns no info.
 */
package com.ixnezo.wukit.support_devs.wukong;

import com.ixnezo.clib.CLib;
import com.ixnezo.wukit.support_devs.KitBaseDevType;

import java.util.BitSet;

public class KitWukongDevType extends KitBaseDevType {
    public KitWukongDevType(int []devTypes , int [][]devExtTypes )
    {
        super(devTypes , devExtTypes)  ;

    }
    @Override
	public BitSet getInfoFlag()
	{
		BitSet flag = new BitSet() ;
		for(int i = 0 ; i< 6 ; ++i ) {
			flag.set(i);
		}
		return flag ;
	}	  
	@Override
	public AirplugInfo getDevInfo(int handle)
	{
		return CLib.ClSdkGetDevAirplug(handle, getInfoFlag()) ;
	}

	@Override
	public AirplugDev generateDev(int handle)
	{ 
		AirplugInfo info = getDevInfo(handle) ;
		if ( null != info ) {
			return new AirplugDev(info) ;
		}
		return null ;		
	}

}
