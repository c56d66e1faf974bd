/*
 * Controls a two-zone blanket. right_area_info and left_area_info hold each zone's state, and each
 * command maps is_left to sector 0 (left) or 1 (right) before calling CLib with the private
 * dev_handle. Results come back as booleans, but the rules differ. getSectorInfo, powerOnOff,
 * changePowerOffTime and changeTemp fail on any nonzero code. setChartEnable and the two curve
 * setters fail only on -1.
 */
package com.ixnezo.clib;

public class ChBlanket {
	public static final int MODE_UNKNOWN = 0;
	public static final int MODE_KILL_MITES = 1;
	public static final int MODE_DEHUMIDIFY = 2;
	public static final int MODE_HOT = 3;
	public static final int MODE_SLEEP = 4;
	
	
	public static final byte minTemp = 18;
	public static final byte maxTemp = 48;
	public static final byte minPoweroffTime = 0;
	public static final byte maxPoweroffTime = 10;
	public static final byte poweroff = 0;
	public static final byte poweron = 1;
	public static final byte areaBlanketLeft = 0;
	public static final byte areaBlanketRight = 1;

	public static final int MAX_CURVE_DATA_NUM = 48;
	
	
	
	public BlanketSector right_area_info;
	public BlanketSector left_area_info;
	
	
	/**
	 * Both sector fields must be non-null. The result is true only when neither work_stat is set.
	 */
	public boolean isBothSectorOff() {
		return !(left_area_info.work_stat || right_area_info.work_stat);

	}
	
	/**
	 * True only when both sectors report no schedule, and both must be non-null.
	 */
	public boolean isNoSchedual() {		
		return left_area_info.isNoSchedual() && right_area_info.isNoSchedual();
	}


	/**
	 * Only sends the query and reports whether CLib returned 0. Neither sector field is written
	 * here.
	 */
	public boolean getSectorInfo(boolean is_left) {	
		int ret;
		if(is_left)
			ret = CLib.ClBlanketQueryInfo(dev_handle, areaBlanketLeft);
		else
			ret = CLib.ClBlanketQueryInfo(dev_handle, areaBlanketRight);
		if(ret != 0) {
			System.out.println("get scort info failed, ret = " + ret);
			return false;
		}
		return true;
	}
	
	
	public boolean powerOnOff(boolean is_left, boolean is_on) {
		
		byte sector_byte = (byte) (is_left? areaBlanketLeft :areaBlanketRight);
		byte onoff = (byte) (is_on ? poweron: poweroff);
		
		int ret = CLib.ClBlanketSetOnOff(dev_handle, sector_byte, onoff);

		return ret == 0;
	}
	
	
	public boolean changePowerOffTime(boolean is_left, byte minutes) {	
		// The literals 1 and 0 equal areaBlanketRight and areaBlanketLeft, which the other setters
		// use by name.
		byte sector = is_left == false?(byte)1:(byte)0;					
		int ret = CLib.CLBlanketSetTimer(dev_handle, sector, minutes);
		if(ret != 0) {
			System.out.println("doTempChange failed, ret = " + ret );
			return false;
		}
		return true;		
	}
	
	
	public boolean changeTemp(boolean is_left, byte temp) {	
		byte sector = is_left == false?(byte)1:(byte)0;					
		int ret = CLib.ClBlanketSetTemp(dev_handle, sector, temp);
		if(ret != 0) {
			System.out.println("doTempChange failed, ret = " + ret );
			return false;
		}
		return true;		
	}
	
	
	public boolean setChartEnable(boolean is_left, boolean is_enable) {
		byte sector_byte = (byte) (is_left? areaBlanketLeft :areaBlanketRight);
		byte enable_byte = (byte) (is_enable? (byte)1: (byte)0);
		int ret = CLib.CLBlanketSetCurveEnable(dev_handle, sector_byte, enable_byte);
		if(-1 == ret)
			return false;
		return true;
	}
	
	
	/**
	 * The temp array is passed on as given. Its length is not checked here against
	 * MAX_CURVE_DATA_NUM, nor in the half-hour variant.
	 */
	public boolean setChartHourCurve(boolean is_left, byte[] temp) {
		byte sector_byte = (byte) (is_left? areaBlanketLeft :areaBlanketRight);
		int ret = CLib.ClBlanketSetHourCurve(dev_handle, sector_byte, temp);
		if(-1 == ret)
			return false;
		return true;
	}
	public boolean setChartHalfHourCurve(boolean is_left, byte[] temp) {
		byte sector_byte = (byte) (is_left? areaBlanketLeft :areaBlanketRight);
		int ret = CLib.ClBlanketSetHalfHourCurve(dev_handle, sector_byte, temp);
		if(-1 == ret)
			return false;
		return true;
	}
	
	
	private int dev_handle;
	
}
