/*
 * Handles a scanned code when adding a device: the decoded text is checked, a GET looks it up to
 * get a MAC, and that MAC is bound to the signed-in user and the current group. onDecoded starts
 * the chain, getMac calls bindSmartDevice once a MAC arrives, and a successful bind broadcasts the
 * new device and closes the screen. The user id and group are read from
 * GlobalApplication.PREF_MANAGER. Failures show a toast or alert and leave the activity open.
 */
package com.weltenia.smarthome.activity;

import android.content.Intent;
import android.widget.Toast;

import com.weltenia.api.device.DeviceEntity;
import com.weltenia.api.util.Log4j;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.entity.Tag;
import com.weltenia.smarthome.network.Callback;
import com.weltenia.smarthome.network.Rest;
import com.weltenia.smarthome.utils.JsonUtil;
import com.weltenia.smarthome.utils.StringUtils;
import com.zxing.activity.CaptureActivity;
import com.zxing.camera.CameraManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanToAddFailedDeviceActivity extends CaptureActivity {

    protected boolean mSmartDeviceOnline;

    private int queryCount = 0;
    private int queryMax = 40;

    @Override
    public void onDecoded(String resultString) {
        // The preview and camera driver are shut down before the result is checked, so even the
        // invalid-length branch leaves the screen with no running scanner and without calling
        // finish.
        CameraManager.get().stopPreview();
        CameraManager.get().closeDriver();
        if (resultString.equals("")) {
            Toast.makeText(this, R.string.scan_fail, Toast.LENGTH_SHORT)
                    .show();
            finish();
        } else if (resultString != null && resultString.length() == 14) {
            getMac(resultString);
        } else {
            Toast.makeText(this, R.string.invalid_mac, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * runOnUiThread lets the network callbacks below call this from any thread.
     */
    protected void toast(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ScanToAddFailedDeviceActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Looks the serial number up with a GET on equipment/prdno/<sn>. Binding starts only if the
     * response data object holds a mac key; otherwise nothing further happens and the activity
     * stays open.
     */
    protected void getMac(String sn) {
        Rest rest = new Rest("equipment/prdno/" + sn);
        rest.get(new Callback() {

            @Override
            public void onSuccess(JSONObject rawJsonObj, int state,
                                  String msg) {
                hideProgressDialog();
                // Success is shown once the binding succeeds.
                Log4j.i(rawJsonObj.toString());

                try {
                    JSONObject data = rawJsonObj.getJSONObject("data");
                    if (data.has("mac")) {
                        String mac = data.getString("mac");
                        toast(mac);
                        bindSmartDevice(mac);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(JSONObject rawJsonObj, int state,
                                  String msg) {
                Log4j.i(rawJsonObj.toString());
                hideProgressDialog();
                alert(msg);
            }

            @Override
            public void onError() {
                hideProgressDialog();
                Log4j.i("onError");
                toast(getString(R.string.add_device_fail));
            }
        });
    }

    /**
     * Posts the binding with the MAC reformatted by StringUtils.splitMacWithLine, the stored user
     * id (an empty string if none is stored), the current group id and the customer code from
     * resources.
     */
    protected void bindSmartDevice(String mac) {
        Tag tag = getCurrentTag();
        GlobalApplication.getInstance();
        String userid = GlobalApplication.PREF_MANAGER.getString("userid", "");
        Rest rest = new Rest("equipment/bind");
        rest.addParam("mac", StringUtils.splitMacWithLine(mac));
        rest.addParam("slaveId", "00-00");//默认从机号为0
        rest.addParam("userId", userid);
        rest.addParam("tagId", tag.getTagid() + "");
        rest.addParam("customerCode", getString(R.string.customerid));
        rest.post(new Callback() {

            @Override
            public void onSuccess(JSONObject rawJsonObj, int state,
                                  String msg) {
                hideProgressDialog();
                toast(getString(R.string.add_device_success));
                Log4j.i(rawJsonObj.toString());
                try {
                    // The data object is mapped to a DeviceEntity and sent as the data extra of
                    // the broadcast. A JSONException here skips both the broadcast and finish.
                    String data = rawJsonObj.getJSONObject("data").toString();
                    DeviceEntity entity = JsonUtil.jsonStringToObject(
                            data, DeviceEntity.class);
                    //广播通知已添加设备
                    Intent intent = new Intent("smartdevice.added.notify");
                    intent.putExtra("data", entity);
                    sendBroadcast(intent);
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(JSONObject rawJsonObj, int state,
                                  String msg) {
                Log4j.i(rawJsonObj.toString());
                hideProgressDialog();
                alert(msg);
            }

            @Override
            public void onError() {
                hideProgressDialog();
                Log4j.i("onError");
                toast(getString(R.string.add_device_fail));
            }
        });
    }

    /**
     * Rebuilds the current group from preferences; if none is saved it returns id 0 with the
     * localized all name.
     */
    private Tag getCurrentTag() {
        int tagid = GlobalApplication.PREF_MANAGER.getInt("tagid", 0);
        String tagname = GlobalApplication.PREF_MANAGER.getString("tagname", getString(R.string.all));
        Tag tag = new Tag();
        tag.setTagId(tagid);
        tag.setTagName(tagname);
        return tag;
    }

}
