/*
 * Models one air-conditioner plug. Its public fields hold the last known state: electricity
 * statistics, power, mode, temperature, wind, LED, smart on/off/sleep settings and timers. Most
 * command methods pass the handle field and their arguments straight to one CLib static and return
 * its result as is, so handle must be set before they are used. getElecValueByMonth, get_price and
 * get_time_str instead compute from elec_stat_info, which must be non-null when they run. The
 * short SAE_ constants are event codes that lie between SAE_BEGIN and SAE_END.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.ixnezo.wukit.clibinterface.ClibAirconSmartOffParam;
import com.ixnezo.wukit.clibinterface.ClibAirconSmartOnParam;
import com.ixnezo.wukit.clibinterface.ClibAirconSmartSleepParam;
import com.ixnezo.wukit.clibinterface.ClibAirplugMatchState;
import com.ixnezo.wukit.clibinterface.ClibElecDaysInfo;
import com.ixnezo.wukit.clibinterface.ClibElecItem;
import com.ixnezo.wukit.clibinterface.ClibElecStat;

public class AirPlug {

	/**
	 * getElecValueByMonth, get_price and get_time_str read this field without a null check.
	 */
	public ClibElecStat elec_stat_info;
	public ClibElecItem total_elec;
	public ClibElecItem period_elec;
	public ClibElecDaysInfo elec_days_info;
	public ClibElecItem last_on_elec;
	
	/**
	 * Passed as the first argument of every CLib call in this class.
	 */
	public int    handle;
	public boolean  onoff;
	public int  mode;
	public int  temp;
	public int  wind;
	public int  wind_direct;
	public boolean air_led_on_off;
	public int air_led_smart_on_off;
	public int led_color_on;
	public int led_color_off;
	public int room_temp;
	
	
	public boolean smart_on_enable;
	public ClibAirconSmartOnParam smart_on_info;

	public boolean smart_off_enable;
	public ClibAirconSmartOffParam smart_off_info;

	public boolean smart_sleep_enable;
	public ClibAirconSmartSleepParam smart_sleep_info;
	
	public int cur_power;
	public int cur_milli_power;
	
	
	public int timer_count;
	public AirplugTimer[] timers;
	public boolean is_support_period_timer;
	public AirplugPeriodTimer[] period_timers;

	public boolean is_support_led_color;
	public int on_minute;
	public int next_on_day;
	public int next_on_hour;
	public int next_on_min;
	public int off_minute;
	public int next_off_day;
	public int next_off_hour;
	public int next_off_min;
	public boolean on_effect;
	public boolean off_effect;
	
	/**
	 * ON is 0, OFF is 1 and SMART is 2. The int overload of SaAirCtrlLedPower forwards its value
	 * without mapping it.
	 */
	public static final int  AIRPLUG_LED_OFF =1;
	public static final int  AIRPLUG_LED_ON = 0;
	public static final int AIRPLUG_LED_SMART = 2;
	
	/**
	 * Named bounds 16 and 30. SaAirCtrlTemp forwards its byte without checking it against them.
	 */
	public static final byte AIRPLUG_TEMPER_LOW = 16;
	public static final byte AIRPLUG_TEMPER_MAX = 30;
	
	/**
	 * Success codes run from 1201 to 1216 and failure codes from 1250 to 1262, all inside the
	 * 1200–1299 span. SAE_AIR_CTRL_FAILED (1251) and SAE_AIR_CTRL_NOT_MATCH (1261) are declared
	 * apart from the other failures but fall in the same block.
	 */
	public static final short SAE_BEGIN  = 1200;
	
	public static final short SAE_INFO_MODIFY  = 1201;
	public static final short SAE_AIR_CTRL_OK  = 1202;
	public static final short SAE_MODIFY_TIMER_OK = 1203;

	public static final short SAE_MODIFY_PRICE_OK = 1204;
	public static final short SAE_MODIFY_PERIOD_OK = 1205;
	public static final short SAE_CTRL_LED_OK = 1206;
	public static final short SAE_DEL_TIMER_OK = 1207;
	public static final short SAE_SMART_CTRL_OK = 1208;
	public static final short SAE_CODE_MATCH_DEV_READY_OK = 1209;
	public static final short SAE_CODE_MATCH_DEV_RECV_CODE = 1210;
	public static final short SAE_CODE_MATCH_STAT_MODIFY = 1211;
	public static final short SAE_CODE_MATCH_STOP_OK = 1212;
	public static final short SAE_CODE_MATCH_OK = 1213;
	public static final short SAE_SET_NICK_NAME_OK = 1214;
	
	public static final short SAE_DEV_POWER_NOTIFY = 1215;
	public static final short SAE_CRT_LED_COLOR_OK = 1216;
	
	public static final short SAE_END = 1299;
	
	public static final short SAE_MODIFY_TIMER_FAILED = 1250;
	public static final short SAE_MODIFY_PRICE_FAILED = 1252;
	public static final short SAE_MODIFY_PERIOD_FAILED = 1253;
	public static final short SAE_CTRL_LED_FAILED = 1254;
	public static final short SAE_DEL_TIMER_FAILED = 1255;
	public static final short SAE_SMART_CTRL_FAILED = 1256;
	public static final short SAE_CODE_MATCH_START_FAILED = 1257;
	public static final short SAE_CODE_MATCH_STOP_FAILED = 1258;
	public static final short SAE_CODE_MATCH_FAILED = 1259;
	public static final short SAE_SET_NICK_NAME_FAILED = 1260;
	public static final short SAE_CTRL_LED_COLOR_FAILED = 1262;
	
	
	public static final short SAE_AIR_CTRL_FAILED = 1251;
	
	public static final short SAE_AIR_CTRL_NOT_MATCH = 1261;
	
	
	
	/**
	 * Each of the mode, wind and wind-direction groups starts with its AUTO value at 0.
	 */
	public static final byte CL_AC_MODE_AUTO = 0;
	public static final byte CL_AC_MODE_COLD = 1;
	public static final byte CL_AC_MODE_AREFACTION = 2;
	public static final byte CL_AC_MODE_WIND = 3;
	public static final byte CL_AC_MODE_HOT = 4;
	
	public static final byte CL_AC_WIND_AUTO = 0;
	public static final byte CL_AC_WIND_HIGH = 1;
	public static final byte CL_AC_WIND_MIDD = 2;
	public static final byte CL_AC_WIND_LOW  = 3;

	public static final byte CL_AC_DIR_AUTO = 0;
	public static final byte CL_AC_DIR_1    = 1;
	public static final byte CL_AC_DIR_2    = 2;
	public static final byte CL_AC_DIR_3    = 3;
	

	/**
	 * The values 0 to 4 line up with the type cases of get_price: 0 is the integer part of the
	 * total, 1 its remainder, 2 the total as a float, 3 peak only and 4 valley only.
	 */
	public static final byte ELECTRIC_TOTAL_INT = 0;
	public static final byte ELECTRIC_TOTAL_DECI = 1;
	public static final  byte ELECTRIC_TOTAL = 2;
	public static final  byte ELECTRIC_PEAK = 3;
	public static final  byte ELECTRIC_VALLEY = 4;
	
	public static final byte AIR_LED_DEFAULT_COLOR = 0;
	public static final byte AIR_LED_RED_COLOR = 1;
	public static final byte AIR_LED_GREEN_COLOR = 2;
	public static final byte AIR_LED_BLUE_COLOR = 3;
	public static final byte AIR_LED_YELLOW_COLOR = 4;
	public static final byte AIR_LED_PURPLE_COLOR = 5;
	public static final byte AIR_LED_LIGHT_BLUE_COLOR = 6;
	public static final byte AIR_LED_WHITE_COLOR = 7;
	
	// type: 1 = peak, 2 = valley, anything else = normal
	public int getElecValueByMonth(int type, int month){
		int ret = 0;
		// Only months above 12 are turned away with 0. Any other value indexes the month arrays
		// directly, so it must fit their length.
		if(month > 12)
			return 0;
		if(type == 1)
			ret = elec_stat_info.month_peak[month];
		else if(type == 2)
			ret = elec_stat_info.month_valley[month];
		else 
			ret = elec_stat_info.month_normal[month];	
		return ret;
	}
	


	/**
	 * Maps true to 1 and false to 0, then makes the same CLib call as the int overload below.
	 */
	@Deprecated
	public int SaAirCtrlLedPower(boolean onoff){
		int ion_off = 0;
		if(onoff)
			ion_off = 1;
		return CLib.ClSaAirCtrlLedPower(handle, ion_off);
	}
	public int StartCodeMatch(boolean is_allway_match, int timeout){
		return CLib.ClStartCodeMatch(handle, is_allway_match, timeout);
	}
	
	public int StopCodeMatch( ){
		return CLib.ClStopCodeMatch(handle);
	}
	public ClibAirplugMatchState GetCodeMatchState() {
		return CLib.ClGetCodeMatchStateV2(handle);
	}
	
	public int SaAirCtrlPower(Context context, boolean onoff){
		return CLib.ClSaAirCtrlPower(handle, onoff);
	}
	public int SaAirCtrlMode(Context context, byte mode){

		return CLib.ClSaAirCtrlMode(handle, mode);
	}
	public int SaAirCtrlTemp(Context context, byte temp){
		return CLib.ClSaAirCtrlTemp(handle, temp);
	}
	public int SaAirCtrlWind(Context context, byte wind){

		return CLib.ClSaAirCtrlWind(handle, wind);
	}
	public int SaAirCtrlWindDirect(Context context, byte wind_direct){

		return CLib.ClSaAirCtrlWindDirect(handle, wind_direct);
	}
	public int SaAirCtrlLedPower(int onoff){	
		return CLib.ClSaAirCtrlLedPower(handle, onoff);
	}
	public int SaAirSetPeakTime(short beginTime, short lastMinu){
		return CLib.ClSaAirSetPeakTime(handle, beginTime, lastMinu);
	}
	public int SaAirSetValleyTime(short beginTime, short lastMinu){
		return CLib.ClSaAirSetValleyTime(handle, beginTime, lastMinu);
	}
	public int SaAirSetPeakPrice(int price){
		return CLib.ClSaAirSetPeakPrice(handle, price);
	}
	public int SaAirSetValleyPrice(int price){
		return CLib.ClSaAirSetValleyPrice(handle, price);
	}
	public int SaAirSetNormalPrice(int price){
		return CLib.ClSaAirSetNormalPrice(handle, price);
	}	
	/**
	 * Returns -1 without calling CLib when ptimer is not an AirplugTimer, which includes null,
	 * since instanceof is false for null.
	 */
	public int SaAirModifyTimer(DevTimer ptimer){
		if(!(ptimer instanceof AirplugTimer))
			return -1;
		return CLib.ClSaAirModifyTimer(handle, (AirplugTimer) ptimer);
	}
	public int SaAirDeleteTimer(byte timerID){
		return CLib.ClSaAirDeleteTimer(handle, timerID);
	}
	public int RefreshAirPlugTimer() {
		return 0;
	}
	
	public int SaAirSetSmartPowerON(boolean onoff) {
		return CLib.ClSaAirSetSmartPowerON(handle, onoff);
	}
	public int SaAirSetSmartPowerOFF(boolean onoff) {
		return CLib.ClSaAirSetSmartPowerOFF(handle, onoff);
	}
	public int SaAirSetSmartSleep(boolean onoff) {
		return CLib.ClSaAirSetSmartSleep(handle, onoff);
	}
	public int SaAirSetSmartPowerONDetail(ClibAirconSmartOnParam infoOn){
		return CLib.ClSaAirSetSmartOnParam(handle, infoOn);
	}
	public int SaAirSetSmartPowerOFFDetail(ClibAirconSmartOffParam infoOff){
		return CLib.ClSaAirSetSmartPowerOffParam(handle, infoOff);
	}
	public int SaAirSetSmartSleepDetail(ClibAirconSmartSleepParam infoSleep){
		return CLib.ClSaAirSetSmartSleepParam(handle, infoSleep);
	}
	public int ElecClear( ){
		return CLib.ClElecClear(handle, 0);
	}
	public int RefreshAirPlugElecInfo( ){
		return CLib.ClRefreshElecInfo(handle);
	}
	
	public int SaAirSetLedColor(int do_on, int do_off){
		return CLib.ClSaAirSetLedColor(handle, do_on, do_off);
	}
	/**
	 * Returns 0 for a month outside 0..month_peak.length-1. The same month then indexes
	 * month_valley, so that array must be at least as long as month_peak.
	 */
	public float get_price(int month, int type) {
		if(month < 0 || month >= elec_stat_info.month_peak.length ) 
			return 0;
		int peak = elec_stat_info.month_peak[month];
		int valley = elec_stat_info.month_valley[month];
		// Integer division by 100 drops the last two digits of each monthly reading before
		// pricing.
		int price_peak = peak/100;
		int price_valley = valley/100;
		
		// These locals take the field names' words but hold costs: the field price times the
		// scaled reading, divided by 10. Example: peak 1234, valley 560, peak_price 8 and
		// valley_price 5 give 12 and 5, then 8*12/10 = 9 and 5*5/10 = 2, so the sum is 11.
		int peak_price = elec_stat_info.peak_price * price_peak / 10;
		int valley_price = elec_stat_info.valley_price * price_valley / 10;
		int value = 0;
		// The type picks the form of the result. With a sum of 11, type 0 gives 11/100 = 0, type 1
		// gives 11%100 = 11 and type 2 gives 0.11. Types 3 and 4 give peak or valley alone over
		// 100, and any other type gives 0.
		if(type == 0) {		
			value = (peak_price+valley_price) / 100;
			return value;
		} else if(type == 1) {
			value = (peak_price+valley_price) % 100;
			return value;
		} else if(type == 2) {
			return (peak_price+valley_price) / 100.0f;
		} else if(type == 3) {
			return peak_price/100.0f;
		} else if(type == 4) {
			return (valley_price / 100.0f);
		}		
		return 0;
	}
	/**
	 * true reads peak_time and false reads valley_time. The result is "H:MM~H:MM", where the end
	 * is begin_minute plus last_minute.
	 */
	public String get_time_str(boolean is_begin) {
		int hour, min, last_hour, last_min;
		String sstart, send, time;
		int _start, _last;
		if(is_begin) {
			_start = elec_stat_info.peak_time.begin_minute;
			_last = elec_stat_info.peak_time.last_minute;
		} else {
			_start = elec_stat_info.valley_time.begin_minute;
			_last = elec_stat_info.valley_time.last_minute;
		}
		// Example: begin 1380 and last 120 give a start of 23:00 and an end of 1500 minutes, which
		// is 25:00 before the wrap below.
		hour = _start/60;
		min = _start%60;
		last_hour = (_start+_last) /60;
		last_min = (_start+_last) %60;
		
		sstart = "" + min;
		send = "" + last_min;
		// Subtracting 24 once turns 25:00 into 1, so that example prints "23:00~1:00". Hours are
		// not zero-padded.
		if(last_hour >= 24)
			last_hour -= 24;
		if(hour >= 24)
			hour -= 24;
		// Only minutes below 10 get a leading zero, so 0 becomes "00".
		if(min < 10) 
			sstart = "0" + min;
		if(last_min < 10) 
			send = "0" + last_min;	
		time = "" + hour + ":" + sstart + "~" + last_hour + ":" +send;
		return time;
	}
}
