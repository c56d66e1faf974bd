/*
 * Keeps a process-wide map of devices by string key. On each insertion it links host devices
 * (MultiSmartDevice) with the ordinary devices whose entity MAC matches, in both directions.
 * Linking runs from whichever side is inserted second, so the order in which a host and its
 * children arrive does not matter.
 */
package com.weltenia.api.device;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 设备缓存；同一 MAC 下的子设备挂到主机 MultiSmartDevice 的子设备集合中
 */
public class DeviceManager {
    /**
     * A ConcurrentHashMap, so iterating its key set while other threads insert does not throw.
     */
    protected static final Map<String, SmartDevice> DEVICE_MAP = new ConcurrentHashMap<>();

    public static SmartDevice getSmartDevice(String mac){
        if (DEVICE_MAP.containsKey(mac)){
            return DEVICE_MAP.get(mac);
        }
        return null;
    }

    public static SmartDevice getDevice(String mac, String slaveId){
        // Hyphens are stripped and the two parts joined: "AA-BB" with "00-01" gives the key
        // "AABB0001".
        String deviceKey = mac.replace("-", "") + slaveId.replace("-", "");
        return getSmartDevice(deviceKey);
    }

    public static void putDevice(String productId, SmartDevice smartDevice){
        // Appends "0000" to the product id to form the key.
        String deviceKey = productId + "0000";
        putBaseDevice(deviceKey, smartDevice);
    }

    public static void putBaseDevice(String key, SmartDevice smartDevice){
        DEVICE_MAP.put(key, smartDevice);
        if (smartDevice instanceof MultiSmartDevice){
            MultiSmartDevice multiSmartDevice = (MultiSmartDevice) smartDevice;
            // equals is called on each stored device's entity MAC, so each must be non-null; hosts
            // and devices already in the list are skipped, which keeps re-insertion from adding
            // duplicates.
            for (String nextKey : DEVICE_MAP.keySet()){
                SmartDevice nextDevice = DEVICE_MAP.get(nextKey);
                String nextMac = nextDevice.getDeviceEntity().getMac();
                String hostMac = multiSmartDevice.getDeviceEntity().getMac();
                boolean isMultiDevice = nextDevice instanceof MultiSmartDevice;
                boolean contains = multiSmartDevice.getSmartDevices().contains(nextDevice);
                if (nextMac.equals(hostMac) && !isMultiDevice && !contains) {
                    multiSmartDevice.getSmartDevices().add(nextDevice);
                    nextDevice.setMultiSmartDevice(multiSmartDevice);
                }
            }
            return;
        }
        for (String nextKey : DEVICE_MAP.keySet()){
            SmartDevice nextDevice = DEVICE_MAP.get(nextKey);
            if (nextDevice instanceof MultiSmartDevice){
                MultiSmartDevice multiSmartDevice = (MultiSmartDevice) nextDevice;
                String hostMac = nextDevice.getDeviceEntity().getMac();
                String deviceMac = smartDevice.getDeviceEntity().getMac();
                boolean contains = multiSmartDevice.getSmartDevices().contains(smartDevice);
                if (deviceMac.equals(hostMac) && !contains) {
                    multiSmartDevice.getSmartDevices().add(smartDevice);
                    smartDevice.setMultiSmartDevice(multiSmartDevice);
                }
            }
        }
    }

    public static Map<String, SmartDevice> getAllSmartDevices() {
        // Returns the live map itself, so entries that callers put into it directly skip the
        // linking done in putBaseDevice.
        return DEVICE_MAP;
    }

}
