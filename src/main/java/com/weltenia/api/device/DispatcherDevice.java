/*
 * Maps a dispatcher-type SmartDevice to and from two hex-string data frames and an Android Parcel.
 * setTypeOneData parses a type-one frame into inner temperature, heating flags, RF signal,
 * current, voltage, power and pass-through reserved text. getDataFieldTypeOne writes those values
 * back in the order the parser reads them, filling unread positions with "FF". The type-two frame
 * is not interpreted: setTypeTwoData stores it whole and getDataFieldTypeTwo returns it.
 * writeToParcel and the Parcel constructor must list the fields in the same order.
 */
package com.weltenia.api.device;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.weltenia.api.util.DataTypeConverter;
import com.weltenia.api.util.HexHelper;
import com.weltenia.api.util.Log4j;
import com.weltenia.api.util.TmpUtils;

public class DispatcherDevice extends SmartDevice {
	/**
	 * Not part of either frame; it travels only through the Parcel, where null is written as -1.
	 */
	public HeatType heatType = HeatType.COMMON;
	private boolean IsHeating;

	/**
	 * Chooses which flag getDataFieldTypeOne encodes in the heat byte: true sends IsHeating in bit
	 * 0, false sends prihibitHeating in bit 3.
	 */
	private boolean heatStatus;//要加热还是要关闭

	private boolean prihibitHeating;

	/**
	 * The eight control ids travel only through the Parcel; neither frame reads or writes them.
	 */
	private int control_id_1;
	private int control_id_2;
	private int control_id_3;
	private int control_id_4;
	private int control_id_5;
	private int control_id_6;
	private int control_id_7;
	private int control_id_8;
	/**
	 * Raw hex from the frames: reserved0 is the six characters after power, reserved is everything
	 * from body offset 28 on, and reserved2 is the entire type-two data.
	 */
	private String reserved0;
	private String reserved;
	private String reserved2;

	public int getControl_id_1() {
		return control_id_1;
	}

	public void setControl_id_1(int control_id_1) {
		this.control_id_1 = control_id_1;
	}

	public int getControl_id_2() {
		return control_id_2;
	}

	public void setControl_id_2(int control_id_2) {
		this.control_id_2 = control_id_2;
	}

	public int getControl_id_3() {
		return control_id_3;
	}

	public void setControl_id_3(int control_id_3) {
		this.control_id_3 = control_id_3;
	}

	public int getControl_id_4() {
		return control_id_4;
	}

	public void setControl_id_4(int control_id_4) {
		this.control_id_4 = control_id_4;
	}

	public int getControl_id_5() {
		return control_id_5;
	}

	public void setControl_id_5(int control_id_5) {
		this.control_id_5 = control_id_5;
	}

	public int getControl_id_6() {
		return control_id_6;
	}

	public void setControl_id_6(int control_id_6) {
		this.control_id_6 = control_id_6;
	}

	public int getControl_id_7() {
		return control_id_7;
	}

	public void setControl_id_7(int control_id_7) {
		this.control_id_7 = control_id_7;
	}

	public int getControl_id_8() {
		return control_id_8;
	}

	public void setControl_id_8(int control_id_8) {
		this.control_id_8 = control_id_8;
	}

	public boolean getPrihibitHeating() {
		return prihibitHeating;
	}

	public void setPrihibitHeating(boolean prihibitHeating) {
		this.prihibitHeating = prihibitHeating;
	}

	public boolean getHeatStatus() {
		return heatStatus;
	}

	public void setHeatStatus(boolean heatStatus) {
		this.heatStatus = heatStatus;
	}

	public DispatcherDevice(Context ctx) {
		super(ctx);
		mData2Permission = false;
	}

	public DispatcherDevice(Context ctx, String hexPacket) {
		super(ctx, hexPacket);
		mData2Permission = false;
	}

	public enum HeatType {
		/**
		 * 水暖
		 */
		WATER,
		/**
		 * 电暖
		 */
		ELEC,
		/**
		 * 普通
		 */
		COMMON
	}

	public HeatType getHeatType() {
		return heatType;
	}

	public void setHeatType(HeatType heatType) {
		this.heatType = heatType;
	}

	public boolean isIsHeating() {
		return IsHeating;
	}

	public void setIsHeating(boolean isHeating) {
		IsHeating = isHeating;
	}
	@Override
	protected String getDataFieldTypeOne() {
		StringBuffer sb = new StringBuffer();
		sb.append(TmpUtils.tptToData(getInnerTpt()));// 内部温度
		sb.append("FF");// 预留字段
		// Only one of the two flags is sent per frame. For example, heatStatus false with
		// prihibitHeating true gives 1<<3|0 = 8, and heatStatus true with IsHeating true gives
		// 0<<3|1 = 1.
		if(getHeatStatus())
		{
			byte byte_0 = (byte) (isIsHeating() ? 0x01 : 0x00);
			byte byte_3 = (byte) (0x00);
			int i=byte_3<<3|byte_0;

			sb.append(DataTypeConverter.DecConvertHex(i));// 加热状态
		}else
		{
			byte byte_3 = (byte) (getPrihibitHeating() ? 0x01 : 0x00);
			byte byte_0 = (byte) (0x00);
			int i=byte_3<<3|byte_0;

			sb.append(DataTypeConverter.DecConvertHex(i));// 阻止加热状态
		}
		sb.append("FF");// 预留字段
		sb.append("FF");// 预留字段
		sb.append(DataTypeConverter.DecConvertHex(getRFSignalStrenth()));// RF信号强度
		sb.append("FF");// 预留字段
		sb.append(DataTypeConverter.DecConvertHex(getCurrentStrength()));// 电流
		sb.append(DataTypeConverter.DecConvertHex(getVoltage()));// 电压
		// Power must lie in 0..65535 to fit four hex digits, high byte first; 500 becomes "01F4",
		// which setTypeOneData decodes as 1*256+244.
		sb.append(String.format("%04X", getPower()));// 功率 (2字节, 与解析一致)
		// The reserved strings are echoed back exactly as parsed, so unknown bytes survive a round
		// trip. Before any parse, reserved0 is sent as "FF" bytes and reserved is left out.
		sb.append(orDefault(getReserved0(), "FFFFFF"));
		sb.append(orDefault(getReserved(), ""));
		Log4j.i("getDataFieldTypeOne = " + sb.toString());
		return sb.toString();
	}
	@Override
	protected String getDataFieldTypeTwo() {
		// Returns the type-two data exactly as setTypeTwoData last stored it; this frame has no
		// fields of its own.
		StringBuffer sb = new StringBuffer();
		sb.append(getReserved2());
		Log4j.i("getDataFieldTypeTwo = " + sb.toString());
		return sb.toString();
	}

	@Override
	public void setTypeOneData(String data) {
		Log4j.e("setTypeOneData " + getDeviceEntity().getSlaveid() + " = " + data);
		// The first six characters are skipped, and every offset below counts from there. s must
		// hold at least 28 characters or substring throws StringIndexOutOfBoundsException.
		// Characters 2-4, 6-10 and 12-14 are never read.
		String s = data.substring(6);
		{
			int begin = 0;
			String tx_tpt = s.substring(begin, begin + 2);
			float itpt = TmpUtils.DataToTpt(tx_tpt);
			setInnerTpt(itpt);// 内部温度
		}
		int begin = 4;
		String temp = s.substring(begin, begin + 2);
		// Example: "09" gives 9, binary 1001, so bits 0 and 3 are both 1.
		int heat_byte = (int) HexHelper.HexConverDec(temp);
		// Bit 0 takes priority over bit 3 for heatStatus. When neither bit is set, heatStatus keeps
		// its previous value. IsHeating and prihibitHeating follow bits 0 and 3 on every frame.
		setIsHeating(getBitN(heat_byte, 0) == 1);// 加热状态
		setPrihibitHeating(getBitN(heat_byte, 3) == 1);
		if (getBitN(heat_byte, 0) == 1) {
			setHeatStatus(true);
		} else if (getBitN(heat_byte, 3) == 1) {
			setHeatStatus(false);
		}
		{
			int begin10 = 10;
			String temp2 = s.substring(begin10, begin10 + 2);
			setRFSignalStrenth((int) DataTypeConverter.HexConverDec(temp2));
		}

		{
			int begin14 = 14;
			String temp2 = s.substring(begin14, begin14 + 2);
			setCurrentStrength((int) DataTypeConverter.HexConverDec(temp2));
		}

		{
			int begin16 = 16;
			String temp2 = s.substring(begin16, begin16 + 2);
			setVoltage((int) DataTypeConverter.HexConverDec(temp2));
		}

		{
			int begin18 = 18;
			String temp2 = s.substring(begin18, begin18 + 2);
			String temp3 = s.substring(begin18 + 2, begin18 + 4);
			int high = (int) DataTypeConverter.HexConverDec(temp2);
			int low = (int) DataTypeConverter.HexConverDec(temp3);
			// Example: "01F4" gives 1*256+244 = 500, while "FFFF" (65535) is stored as 0.
			int power = high * 256 + low;
			if (power == 65535) {
				setPower(0);
			} else {
				setPower(power);
			}

		}

		{
			int begin22 = 22;
			String reserved = s.substring(begin22, begin22 + 6);
			setReserved0(reserved);
		}

		// A body of exactly 28 characters has no trailing text, and reserved then keeps its
		// previous value instead of being cleared.
		if (s.length() == 28) {
			return;
		}
		{
			int begin28 = 28;
			String reserved = s.substring(begin28);
			setReserved(reserved);
		}
	}
	@Override
	public void setTypeTwoData(String data) {
		setReserved2(data);
	}

	/**
	 * Returns bit n of param as 0 or 1 by masking with 2^n and shifting down. For param 8 and n 3:
	 * 8 & 8 = 8, and 8 >> 3 = 1.
	 */
	protected int getBitN(int param, int n) {
		int i = (param & ((int) Math.pow(2, n))) >> n;
		return i;
	}

	public void setReserved0(String r) {
		reserved0 = r;
	}

	public String getReserved0() {
		return reserved0;
	}

	public String getReserved2() {
		return reserved2;
	}

	public void setReserved2(String reserved2) {
		this.reserved2 = reserved2;
	}

	public void setReserved(String r) {
		reserved = r;
	}

	public String getReserved() {
		return reserved;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Fields follow the superclass data in this exact order, and the Parcel constructor must read
	 * them back identically. heatType is stored as its ordinal, so reordering the HeatType
	 * constants changes which value a parcelled ordinal restores.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeByte(this.IsHeating ? (byte) 1 : (byte) 0);
		dest.writeByte(this.heatStatus ? (byte) 1 : (byte) 0);
		dest.writeByte(this.prihibitHeating ? (byte) 1 : (byte) 0);
		dest.writeInt(this.control_id_1);
		dest.writeInt(this.control_id_2);
		dest.writeInt(this.control_id_3);
		dest.writeInt(this.control_id_4);
		dest.writeInt(this.control_id_5);
		dest.writeInt(this.control_id_6);
		dest.writeInt(this.control_id_7);
		dest.writeInt(this.control_id_8);
		dest.writeInt(this.heatType == null ? -1 : this.heatType.ordinal());
		dest.writeString(this.reserved0);
		dest.writeString(this.reserved);
		dest.writeString(this.reserved2);
	}

	protected DispatcherDevice(Parcel in) {
		super(in);
		this.IsHeating = in.readByte() != 0;
		this.heatStatus = in.readByte() != 0;
		this.prihibitHeating = in.readByte() != 0;
		this.control_id_1 = in.readInt();
		this.control_id_2 = in.readInt();
		this.control_id_3 = in.readInt();
		this.control_id_4 = in.readInt();
		this.control_id_5 = in.readInt();
		this.control_id_6 = in.readInt();
		this.control_id_7 = in.readInt();
		this.control_id_8 = in.readInt();
		int tmpHeatType = in.readInt();
		// -1 restores null. Any other value indexes HeatType.values().
		this.heatType = tmpHeatType == -1 ? null : HeatType.values()[tmpHeatType];
		this.reserved0 = in.readString();
		this.reserved = in.readString();
		this.reserved2 = in.readString();
	}

	/**
	 * Lets Android rebuild DispatcherDevice instances from a Parcel through the protected
	 * constructor.
	 */
	public static final Parcelable.Creator<DispatcherDevice> CREATOR = new Parcelable.Creator<DispatcherDevice>() {
		@Override
		public DispatcherDevice createFromParcel(Parcel source) {
			return new DispatcherDevice(source);
		}

		@Override
		public DispatcherDevice[] newArray(int size) {
			return new DispatcherDevice[size];
		}
	};
}
