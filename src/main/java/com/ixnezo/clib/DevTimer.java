/*
 * Holds one device timer. Its natural order sorts only by minute of day, hour*60+minute (7:30 is
 * 450), and ignores id, week, onoff and enable.
 */
package com.ixnezo.clib;

public class DevTimer  implements Comparable<DevTimer>{
	public int id;
	public int hour;
	public int minute;
	public boolean  onoff;
	public int week;
	public boolean enable;
	
	@Override
	public int compareTo(DevTimer another) {
		int lefttime = hour * 60 + minute;
		int righttime = another.hour * 60 + another.minute;	
		if(lefttime > righttime)
			return 1;
		else if(lefttime == righttime)
			return 0;
		return -1;
	}
}
