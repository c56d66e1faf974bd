/*
 * onSuccess may throw JSONException so handlers can parse directly; onError carries no details.
 */
package com.weltenia.smarthome.network;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rest请求的回调, 在主线程执行
 */
public interface Callback {

    void onSuccess(JSONObject rawJsonObj, int state, String msg) throws JSONException;

    void onFailure(JSONObject rawJsonObj, int state, String msg);

    void onError();
}
