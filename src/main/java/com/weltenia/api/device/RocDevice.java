/*
 * Carries the season in both directions: it is written into the outgoing type-one field and read
 * back from an incoming payload.
 */
package com.weltenia.api.device;

import android.content.Context;

import com.weltenia.api.util.HexHelper;

/**
 * 带季节 (冬/夏) 的壁挂炉; 季节在类型0x01数据区的第18字节 (开关与设定温度之间)
 */
public class RocDevice extends BoilerDevice {
	/** 0 冬季, 1 夏季 */
	private int season;

	public RocDevice(Context context) {
		super(context);
	}

	public int getSeason() {
		return season;
	}

	public void setSeason(int season) {
		this.season = season;
	}

	@Override
	protected String getDataFieldTypeOne() {
		String data = super.getDataFieldTypeOne();
		// Offsets count hex characters, so characters 34 and 35 are that byte; season 1 becomes
		// "01" and the length is unchanged, and a field shorter than 36 characters goes out as it
		// was.
		if (data.length() >= 36) {
			data = data.substring(0, 34) + HexHelper.DecConvertHex(season) + data.substring(36);
		}
		return data;
	}

	@Override
	public void setTypeOneData(String payload) {
		super.setTypeOneData(payload);
		// In the payload the season sits at characters 40 and 41; a shorter payload leaves the
		// previous season in place.
		if (payload.length() >= 42) {
			season = (int) HexHelper.HexConverDec(payload.substring(40, 42));
		}
	}
}
