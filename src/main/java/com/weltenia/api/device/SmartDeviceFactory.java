/*
 * Builds a new SmartDevice implementation for a numeric device-type code, bound to the given
 * Android Context. The int overload compares the code against each value from
 * AbstractSmartDevice.DeviceType in turn and returns on the first match. Several codes share one
 * class, so HeatDevice instances are told their heat variant and MultiSmartDevice instances keep
 * the exact code they were made for. The String overload converts its argument to an int and
 * delegates, so both entry points give the same kind of device for the same code. An unknown code
 * yields null, which callers must handle.
 */
package com.weltenia.api.device;

import android.content.Context;

import com.weltenia.api.util.HexHelper;
import com.weltenia.api.util.Log4j;

public class SmartDeviceFactory {

	/**
	 * Every call constructs a fresh object and nothing is cached, so two calls with the same code
	 * return distinct instances. If two DeviceType entries ever reported the same number, the
	 * earlier branch in this chain would win.
	 */
	public static SmartDevice getSmartDeviceInstance(int deviceType, Context context) {
		if (deviceType == AbstractSmartDevice.DeviceType.HeatType.getType()) {
			HeatDevice device = new HeatDevice(context);
			// Three heat codes share HeatDevice and differ only in this variant: COMMON here, ELEC
			// and WATER further down.
			device.setHeatType(HeatDevice.HeatType.COMMON);
			return device;
		} else if (deviceType == AbstractSmartDevice.DeviceType.AirType.getType()) {
			AirDevice device = new AirDevice(context);
			return device;
		} else if (deviceType == AbstractSmartDevice.DeviceType.HostType.getType()) {
			// HostType, HostEthernetType, HostGprsType and ColorHostType all produce
			// MultiSmartDevice, and storing the incoming code is what tells these instances apart
			// afterwards.
			MultiSmartDevice device = new MultiSmartDevice(context);
			device.setDeviceType(deviceType);
			return device;
		} else if (deviceType == AbstractSmartDevice.DeviceType.HostEthernetType.getType()) {
			MultiSmartDevice device = new MultiSmartDevice(context);
			device.setDeviceType(deviceType);
			return device;
		} else if (deviceType == AbstractSmartDevice.DeviceType.HostGprsType.getType()) {
			MultiSmartDevice device = new MultiSmartDevice(context);
			device.setDeviceType(deviceType);
			return device;
		} else if (deviceType == AbstractSmartDevice.DeviceType.PluginType.getType()) {
			// PluginType and PluginTypeStrong both map to PluginDevice with no extra setting, so
			// the two codes give objects that look the same once built.
			PluginDevice device = new PluginDevice(context);
			return device;
		} else if (deviceType == AbstractSmartDevice.DeviceType.HeadType.getType()) {
			HeaderDevice device = new HeaderDevice(context);
			return device;
		} else if (deviceType == AbstractSmartDevice.DeviceType.PluginTypeStrong.getType()) {
			PluginDevice device = new PluginDevice(context);
			return device;
		} else if (deviceType == AbstractSmartDevice.DeviceType.BoilerType.getType()) {
			BoilerDevice device = new BoilerDevice(context);
			return device;
		} else if (deviceType == AbstractSmartDevice.DeviceType.RocType.getType()) {
			RocDevice device = new RocDevice(context);
			return device;
		} else if (deviceType == AbstractSmartDevice.DeviceType.PowerType.getType()) {
			PowerDistributer device = new PowerDistributer(context);
			return device;
		} else if (deviceType == AbstractSmartDevice.DeviceType.HeatElecType.getType()) {
			HeatDevice device = new HeatDevice(context);
			device.setHeatType(HeatDevice.HeatType.ELEC);
			return device;
		} else if (deviceType == AbstractSmartDevice.DeviceType.HeatWaterType.getType()) {
			HeatDevice device = new HeatDevice(context);
			device.setHeatType(HeatDevice.HeatType.WATER);
			return device;
		} else if (deviceType == AbstractSmartDevice.DeviceType.Dispatcher.getType()) {
			DispatcherDevice device = new DispatcherDevice(context);
			return device;
		} else if (deviceType == AbstractSmartDevice.DeviceType.AirOsdType.getType()) {
			AirOsdDevice device = new AirOsdDevice(context);
			return device;
		} else if (deviceType == AbstractSmartDevice.DeviceType.AirOsdTzType.getType()) {
			AirOsdTzDevice device = new AirOsdTzDevice(context);
			return device;
		} else if (deviceType == AbstractSmartDevice.DeviceType.AirMediaType.getType()) {
			AirMediaDevice device = new AirMediaDevice(context);
			return device;
		} else if (deviceType == AbstractSmartDevice.DeviceType.AirKingType.getType()) {
			AirKingDevice device = new AirKingDevice(context);
			return device;
		} else if (deviceType == AbstractSmartDevice.DeviceType.LolutBjType.getType()) {
			LolutDemoDevice device = new LolutDemoDevice(context);
			return device;
		} else if (deviceType == AbstractSmartDevice.DeviceType.AirPureType.getType()) {
			AirPureDevice device = new AirPureDevice(context);
			return device;
		} else if (deviceType == AbstractSmartDevice.DeviceType.WaterPureType.getType()) {
			WaterPureDevice device = new WaterPureDevice(context);
			return device;
		} else if (deviceType == AbstractSmartDevice.DeviceType.HotWaterType.getType()) {
			HotWaterDevice device = new HotWaterDevice(context);
			return device;
		} else if (deviceType == AbstractSmartDevice.DeviceType.ColorHostType.getType()) {
			MultiSmartDevice device = new MultiSmartDevice(context);
			device.setDeviceType(deviceType);
			return device;
		} else if (deviceType == AbstractSmartDevice.DeviceType.ColorVirtualHeatType.getType()) {
			// ColorVirtualHeatType and the four slave codes below all become electric-variant
			// HeatDevice instances, exactly as HeatElecType does.
			HeatDevice device = new HeatDevice(context);
			device.setHeatType(HeatDevice.HeatType.ELEC);
			return device;
		} else if (deviceType == AbstractSmartDevice.DeviceType.WhiteSlaveType.getType()) {
			HeatDevice device = new HeatDevice(context);
			device.setHeatType(HeatDevice.HeatType.ELEC);
			return device;
		} else if (deviceType == AbstractSmartDevice.DeviceType.RectSlaveOneType.getType()) {
			HeatDevice device = new HeatDevice(context);
			device.setHeatType(HeatDevice.HeatType.ELEC);
			return device;
		} else if (deviceType == AbstractSmartDevice.DeviceType.RectSlaveTwoType.getType()) {
			HeatDevice device = new HeatDevice(context);
			device.setHeatType(HeatDevice.HeatType.ELEC);
			return device;
		} else if (deviceType == AbstractSmartDevice.DeviceType.RoundSlaveOneType.getType()) {
			HeatDevice device = new HeatDevice(context);
			device.setHeatType(HeatDevice.HeatType.ELEC);
			return device;
		} else if (deviceType == AbstractSmartDevice.DeviceType.PlugType.getType()) {
			PlugDevice device = new PlugDevice(context);
			return device;
		}else if (deviceType == AbstractSmartDevice.DeviceType.NewWindType.getType()) {
			NewWindDevice device = new NewWindDevice(context);
			return device;
		}
		// Reached for any code not matched above, including zero or negative values; no exception
		// is raised.
		return null;

	}

	/**
	 * The string is turned into a number by HexHelper.HexConverDec and narrowed to int by the cast
	 * before the int overload decides the device class.
	 */
	public static SmartDevice getSmartDeviceInstance(String deviceType, Context context) {
		int type = (int) HexHelper.HexConverDec(deviceType);
		// The raw string and the converted number are both logged, so a null result can be traced
		// back to the input that produced it.
		Log4j.i("devicetype=" + deviceType);
		Log4j.i("type=" + type);
		return getSmartDeviceInstance(type, context);
	}

}
