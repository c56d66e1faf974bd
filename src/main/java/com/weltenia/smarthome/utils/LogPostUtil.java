/*
 * Sends one operation record per call as a fire-and-forget POST. The four values go as request
 * parameters, success is ignored, and failures are only logged, with no retry.
 */
package com.weltenia.smarthome.utils;

import com.weltenia.api.util.Log4j;
import com.weltenia.smarthome.network.Callback;
import com.weltenia.smarthome.network.Rest;

import org.json.JSONObject;

/**
 * 把用户对设备的操作写进云端的操作记录 (log/equipment/action).
 * action: 1 开关, 3 模式, 4 童锁; data 为该动作的值
 */
public class LogPostUtil {

    public static void Post(String userId, String equipmentId, String action, String data) {
        Rest rest = new Rest("log/equipment/action");
        rest.addParam("userId", userId);
        rest.addParam("equipmentId", equipmentId);
        rest.addParam("action", action);
        rest.addParam("data", data);
        // The call returns before the request finishes, so callers learn nothing of the outcome.
        rest.post(new Callback() {
            @Override
            public void onSuccess(JSONObject rawJsonObj, int state, String msg) {
            }

            @Override
            public void onFailure(JSONObject rawJsonObj, int state, String msg) {
                Log4j.i("log post failed: " + msg);
            }

            @Override
            public void onError() {
                // onError carries no message, so only a fixed line is logged.
                Log4j.i("log post failed");
            }
        });
    }
}
