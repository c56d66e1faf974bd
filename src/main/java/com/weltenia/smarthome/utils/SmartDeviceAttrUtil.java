/*
 * Picks a default display name from the device's runtime class.
 */
package com.weltenia.smarthome.utils;

import android.content.Context;

import com.weltenia.api.device.AirDevice;
import com.weltenia.api.device.AirKingDevice;
import com.weltenia.api.device.AirMediaDevice;
import com.weltenia.api.device.AirOsdDevice;
import com.weltenia.api.device.AirOsdTzDevice;
import com.weltenia.api.device.BoilerDevice;
import com.weltenia.api.device.PlugDevice;
import com.weltenia.api.device.PowerDistributer;
import com.weltenia.api.device.SmartDevice;
import com.weltenia.smarthome.R;

/**
 * 设备的属性: 未命名设备的默认名称
 */
public class SmartDeviceAttrUtil {

    public static String getSmartDeviceDefName(Context context, SmartDevice device) {
        // The checks run in order, so the five air-conditioner classes are matched before the
        // others; a device that matches none of them, or null, falls through to the last line.
        if (device instanceof AirDevice || device instanceof AirKingDevice || device instanceof AirMediaDevice
                || device instanceof AirOsdDevice || device instanceof AirOsdTzDevice) {
            return context.getString(R.string.air_conditioner);
        }
        if (device instanceof PlugDevice) return context.getString(R.string.plug);
        if (device instanceof BoilerDevice) return context.getString(R.string.boiler);
        if (device instanceof PowerDistributer) return context.getString(R.string.power_manager);
        // The thermostat name is the catch-all, so a device class not named above shows as a
        // thermostat.
        return context.getString(R.string.thermostat);
    }
}
