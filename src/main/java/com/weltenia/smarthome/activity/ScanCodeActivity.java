/*
 * Handles a decoded QR string by checking it is a user name plus customer id pair and, if so,
 * posting a friend request for that name. The preview is stopped first so no more frames are
 * decoded while the check or request runs; the camera driver is closed and the screen finished
 * only after the server accepts the request.
 */
package com.weltenia.smarthome.activity;

import com.weltenia.api.util.Log4j;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.network.Callback;
import com.weltenia.smarthome.network.Rest;
import com.zxing.activity.CaptureActivity;
import com.zxing.camera.CameraManager;

import org.json.JSONObject;

/**
 * 扫描他人的二维码 ("用户名,customerid", 见QrCodeActivity), 把该用户加为家庭成员
 */
public class ScanCodeActivity extends CaptureActivity {

    @Override
    public void onDecoded(String resultString) {
        CameraManager.get().stopPreview();
        String[] parts = resultString.split(",");
        // Needs exactly two comma-separated parts, a non-empty name and a second part equal to
        // this app's customerid string; name,X passes only when X equals that string.
        if (parts.length != 2 || parts[0].isEmpty() || !parts[1].equals(getString(R.string.customerid))) {
            alert(getString(R.string.scan_fail));
            return;
        }
        String friendName = parts[0];
        String username = GlobalApplication.PREF_MANAGER.getString("username", "");
        String userid = GlobalApplication.PREF_MANAGER.getString("userid", "");
        // Adding oneself is refused by comparing the scanned name with the stored user name.
        if (username.equals(friendName)) {
            toast(getString(R.string.no_add_selft));
            return;
        }
        showProgressDialog("", getString(R.string.submiting));
        Rest rest = new Rest("user/friends");
        rest.addParam("userId", userid);
        // The friend is identified by name only, with an empty friend id and group 0; the tag is
        // set to the same name.
        rest.addParam("friendId", "");
        rest.addParam("friendName", friendName);
        rest.addParam("groupId", "0");
        rest.addParam("friendTag", friendName);
        rest.post(new Callback() {
            @Override
            public void onSuccess(JSONObject rawJsonObj, int state, String msg) {
                hideProgressDialog();
                toast(getString(R.string.add_user_success));
                CameraManager.get().closeDriver();
                finish();
            }

            @Override
            public void onFailure(JSONObject rawJsonObj, int state, String msg) {
                Log4j.i(rawJsonObj.toString());
                hideProgressDialog();
                toast(msg);
            }

            @Override
            public void onError() {
                hideProgressDialog();
                toast(getString(R.string.add_user_fail));
            }
        });
    }
}
