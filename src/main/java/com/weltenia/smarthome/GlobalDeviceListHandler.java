/*
 * loadDeviceList sends an asynchronous GET and does all its work in the success callback: it
 * merges the returned entities into DeviceManager by keyOf, sweeps out devices that no longer
 * match, then broadcasts ACTION_DEVICE_LIST_LOADED. Failures and network errors are only logged,
 * so no broadcast follows and DeviceManager stays as it was. releasePlguinDevices stands apart and
 * only drops every PluginDevice.
 */
package com.weltenia.smarthome;

import android.content.Context;
import android.content.Intent;

import com.weltenia.api.device.DeviceEntity;
import com.weltenia.api.device.DeviceManager;
import com.weltenia.api.device.PluginDevice;
import com.weltenia.api.device.SmartDevice;
import com.weltenia.api.device.SmartDeviceFactory;
import com.weltenia.api.util.Log4j;
import com.weltenia.smarthome.network.Callback;
import com.weltenia.smarthome.network.Rest;
import com.weltenia.smarthome.utils.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 用户的设备列表: 从云端加载 (equipment/list/new), 按产品类型构造设备, 放入 DeviceManager 并启动连接;
 * 加载后 DeviceManager 只留这份列表 (及列表中主机下的从机), 名称和权限以云端为准
 */
public class GlobalDeviceListHandler {
    public static final String ACTION_DEVICE_ADDED_NOTIFY = "smartdevice.added.notify";
    /** 加载完成 */
    public static final String ACTION_DEVICE_LIST_LOADED = "smartdevice.list.loaded";

    public static void loadDeviceList(final Context context) {
        Rest rest = new Rest("equipment/list/new");
        // The saved user id, or an empty string when none is stored.
        rest.addParam("userId", GlobalApplication.PREF_MANAGER.getString("userid", ""));
        rest.get(new Callback() {
            @Override
            public void onSuccess(JSONObject rawJsonObj, int state, String msg) throws JSONException {
                // A missing "data" array throws JSONException out of this callback before any
                // device changes.
                List<DeviceEntity> entities = JsonUtil.jsonArrayStringToList(rawJsonObj.getJSONArray("data").toString(), DeviceEntity.class);
                Set<String> keys = new HashSet<>();
                for (DeviceEntity entity : entities) {
                    // The key joins mac and slave id without dashes: mac "A1-B2" with slave id
                    // "01" gives "A1B201".
                    String key = keyOf(entity);
                    keys.add(key);
                    SmartDevice known = DeviceManager.getSmartDevice(key);
                    // A known device only receives the fresh entity, for example a new name; it is
                    // not rebuilt or restarted.
                    if (known != null) {
                        known.setDeviceEntity(entity);
                        continue;
                    }
                    // Dashes are removed from the product type before the lookup; an unknown type
                    // is logged and skipped.
                    SmartDevice device = SmartDeviceFactory.getSmartDeviceInstance(entity.getPrdtype().replace("-", ""), context);
                    if (device == null) {
                        Log4j.w("unknown device type " + entity.getPrdtype());
                        continue;
                    }
                    device.setDeviceEntity(entity);
                    // Registered under its key before start runs.
                    DeviceManager.putBaseDevice(key, device);
                    device.start();
                }
                Iterator<SmartDevice> it = DeviceManager.getAllSmartDevices().values().iterator();
                while (it.hasNext()) {
                    SmartDevice device = it.next();
                    // A slave is judged by its host, so it stays as long as its host is still
                    // listed.
                    SmartDevice host = device.getMultiSmartDevice() != null ? device.getMultiSmartDevice() : device;
                    // Removes a device only when neither its own key nor its host's key came back
                    // in this load.
                    if (!keys.contains(keyOf(device.getDeviceEntity())) && !keys.contains(keyOf(host.getDeviceEntity()))) {
                        it.remove();
                    }
                }
                // Sent only after a successful load.
                context.sendBroadcast(new Intent(ACTION_DEVICE_LIST_LOADED));
            }

            @Override
            public void onFailure(JSONObject rawJsonObj, int state, String msg) {
                Log4j.e("equipment/list/new: " + msg);
            }

            @Override
            public void onError() {
                Log4j.e("equipment/list/new: network error");
            }
        });
    }

    private static String keyOf(DeviceEntity entity) {
        return entity.getMac().replace("-", "") + entity.getSlaveid().replace("-", "");
    }

    /** 切换账号时丢弃红外插座设备 (由插座套件驱动) */
    public static void releasePlguinDevices() {
        Iterator<SmartDevice> it = DeviceManager.getAllSmartDevices().values().iterator();
        while (it.hasNext()) {
            // Removal goes through the values iterator; other device types stay.
            if (it.next() instanceof PluginDevice) {
                it.remove();
            }
        }
    }
}
