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

import java.util.Iterator;
import java.util.List;

/**
 * 用户的设备列表: 从云端加载 (equipment/list/new), 按产品类型构造设备, 放入 DeviceManager 并启动连接
 */
public class GlobalDeviceListHandler {
    public static final String ACTION_DEVICE_ADDED_NOTIFY = "smartdevice.added.notify";

    public static void loadDeviceList(final Context context) {
        Rest rest = new Rest("equipment/list/new");
        rest.addParam("userId", GlobalApplication.PREF_MANAGER.getString("userid", ""));
        rest.get(new Callback() {
            @Override
            public void onSuccess(JSONObject rawJsonObj, int state, String msg) throws JSONException {
                List<DeviceEntity> entities = JsonUtil.jsonArrayStringToList(rawJsonObj.getJSONArray("data").toString(), DeviceEntity.class);
                for (DeviceEntity entity : entities) {
                    String key = entity.getMac().replace("-", "") + entity.getSlaveid().replace("-", "");
                    if (DeviceManager.getSmartDevice(key) != null) {
                        continue;
                    }
                    SmartDevice device = SmartDeviceFactory.getSmartDeviceInstance(entity.getPrdtype().replace("-", ""), context);
                    if (device == null) {
                        Log4j.w("unknown device type " + entity.getPrdtype());
                        continue;
                    }
                    device.setDeviceEntity(entity);
                    DeviceManager.putBaseDevice(key, device);
                    device.start();
                }
                context.sendBroadcast(new Intent(ACTION_DEVICE_ADDED_NOTIFY));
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

    /** 切换账号时丢弃红外插座设备 (由插座套件驱动) */
    public static void releasePlguinDevices() {
        Iterator<SmartDevice> it = DeviceManager.getAllSmartDevices().values().iterator();
        while (it.hasNext()) {
            if (it.next() instanceof PluginDevice) {
                it.remove();
            }
        }
    }
}
