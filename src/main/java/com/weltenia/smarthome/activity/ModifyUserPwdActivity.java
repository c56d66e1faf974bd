/*
 * Lets a signed-in user change their password. onFindViews wires the submit button to onClick.
 * onClick checks the three fields in order and stops at the first problem with a toast. It then
 * sends a PUT to user/modifypwd carrying the stored user id and name and MD5 digests of the old
 * and new passwords. The Callback closes the screen on success; otherwise it shows the server's
 * message or a fixed failure text.
 */
package com.weltenia.smarthome.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.weltenia.api.util.Log4j;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.network.Callback;
import com.weltenia.smarthome.network.Rest;
import com.weltenia.smarthome.utils.Md5Util;
import com.weltenia.smarthome.widget.ActionBar;

import org.json.JSONObject;

public class ModifyUserPwdActivity extends BaseActivity implements View.OnClickListener {

    protected ActionBar mActionBar;
    protected EditText mPwdEt;
    protected EditText mNewPwdEt;
    protected EditText mNewPwdEt2;
    protected Button mSubmitBtn;

    @Override
    protected void onInit() {
        super.onInit();
        // onFindViews looks views up by id in this layout, so the layout has to be set before that
        // lookup runs.
        setContentView(R.layout.activity_modify_pwd);
    }

    @Override
    protected void onFindViews() {
        super.onFindViews();
        mActionBar = (ActionBar) findViewById(R.id.actionbar);
        mActionBar.setTitle(R.string.change_password);

        mPwdEt = (EditText) findViewById(R.id.pwd);
        mNewPwdEt = (EditText) findViewById(R.id.password);
        mNewPwdEt2 = (EditText) findViewById(R.id.password2);
        // The id sumbit is the submit button's id in the layout, and onClick matches on it again.
        mSubmitBtn = (Button) findViewById(R.id.sumbit);
        mSubmitBtn.setOnClickListener(this);
    }

    @Override
    protected void onInitViews() {
        super.onInitViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sumbit:
                final String pwd = mPwdEt.getText().toString();
                final String password = mNewPwdEt.getText().toString();
                final String password2 = mNewPwdEt2.getText().toString();
                // Checks run in this order: old password, new password, confirmation, then
                // equality. Only the first failing check is reported, and nothing is sent until
                // all pass. TextUtils.isEmpty treats null and an empty field alike, so
                // whitespace-only input passes.
                if(TextUtils.isEmpty(pwd)) {
                    toast(getString(R.string.pls_input_lod_password));
                    return;
                }
                if(TextUtils.isEmpty(password)) {
                    toast(getString(R.string.pls_input_new_password));
                    return;
                }
                if(TextUtils.isEmpty(password2)) {
                    toast(getString(R.string.pls_input_new_password));
                    return;
                }
                // Only an exact, case-sensitive match passes, so "abc" against "abc " is rejected
                // here.
                if(!password.equals(password2)) {
                    toast(getString(R.string.pls_input_same_password));
                    return;
                }

                // Both values are read from preferences with a default; if a key is absent, the
                // default is sent as it is.
                String username = GlobalApplication.getInstance().PREF_MANAGER.getString("username", "");
                String userid = GlobalApplication.getInstance().PREF_MANAGER.getString("userid", "");
                Rest rest = new Rest("user/modifypwd");
                rest.addParam("userId", userid);
                rest.addParam("userName", username);
                // Neither password is sent as typed; both go through Md5Util.MD5Encode first.
                rest.addParam("oldPwd", Md5Util.MD5Encode(pwd));
                rest.addParam("newPwd", Md5Util.MD5Encode(password));
                // The screen stays open until onSuccess calls finish, so after a failure the typed
                // values remain for another try.
                rest.put(new Callback() {
                    @Override
                    public void onSuccess(JSONObject rawJsonObj, int stateCode, String message) {
                        toast(getString(R.string.change_password_success));
                        finish();
                    }

                    @Override
                    public void onFailure(JSONObject rawJsonObj, int stateCode, String message) {
                        // onFailure logs the raw response and shows the server's message. onError
                        // has no message, so a fixed string is shown instead.
                        Log4j.i(rawJsonObj.toString());
                        toast(message);
                    }

                    @Override
                    public void onError() {
                        Log4j.i("onError");
                        toast(getString(R.string.change_password_fail));
                    }
                });
                break;
        }
    }
}
