/*
 * Signs the user in, either from the login button or from a "com.weltenia.login" broadcast, by
 * passing a username and plain password to login, which posts the password's MD5 digest and the
 * customer code through Rest. On success, the parsed User and token go into GlobalApplication, and
 * the name, id and digest go into PREF_MANAGER. An "account"+username entry is also added if one
 * is absent. The screen then opens the second registration step or the slide menu and finishes.
 * The register view and the forget-password link both open RegesterActivity, the latter with a
 * "forget" flag.
 */
package com.weltenia.smarthome.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.weltenia.api.util.Log4j;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.entity.User;
import com.weltenia.smarthome.network.Callback;
import com.weltenia.smarthome.network.Rest;
import com.weltenia.smarthome.utils.ICommonReceiver;
import com.weltenia.smarthome.utils.Md5Util;
import com.weltenia.smarthome.utils.UmengUtil;
import com.weltenia.smarthome.widget.ActionBar;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */

public class LoginActivity extends BaseActivity implements View.OnClickListener, ICommonReceiver {

    private EditText mUserTv;
    private Button mLoginBtn;
    private EditText mPwdTv;
    private ActionBar mActionBar;

    @Override
    protected void onInit() {
        super.onInit();
        setContentView(R.layout.activity_login);
        // Registers the login action that onReceive handles, with this activity as the receiver.
        registerCommonReceiverAction("com.weltenia.login");
        registerCommonReceiver(this);
    }

    @Override
    protected void onFindViews() {
        super.onFindViews();
        mActionBar = (ActionBar) findViewById(R.id.actionbar);
        mActionBar.setTitle(R.string.login);
        ImageView backView = mActionBar.getBackView();
        // When getUser_2 returns null the back arrow is hidden, leaving this screen no way back.
        if (GlobalApplication.getInstance().getUser_2() == null) {
            backView.setVisibility(View.GONE);
        }

        // The action bar's submit view becomes the register link, and onClick matches it by
        // R.id.submit_action.
        mActionBar.getSumbitView().setText(R.string.register);
        mActionBar.getSumbitView().setOnClickListener(this);

        mUserTv = (EditText) findViewById(R.id.username);
        mPwdTv = (EditText) findViewById(R.id.password);
        mLoginBtn = (Button) findViewById(R.id.login);
        mLoginBtn.setOnClickListener(this);

        findViewById(R.id.forgetPassword).setOnClickListener(this);

        getString(R.string.app_language);
    }

    @Override
    protected void onInitViews() {
        super.onInitViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login:
                String username = mUserTv.getText().toString();
                String pwd = mPwdTv.getText().toString();
                // The dialog stays up until one of login's three callbacks hides it.
                showProgressDialog("", getString(R.string.submiting));
                com.weltenia.smarthome.utils.UmengUtil.Event(this, UmengUtil.UmengEventId.EventLogin, new HashMap<String, String>());
                login(username, pwd);
                break;
            case R.id.submit_action:
                launch(this, RegesterActivity.class, null);
                break;
            case R.id.forgetPassword:
                Bundle bundle = new Bundle();
                bundle.putBoolean("forget", true);
                launch(this, RegesterActivity.class, bundle);
                break;
        }
    }

    /**
     * Callers pass the plain password, which is hashed here, so onClick and onReceive never hash
     * it themselves.
     */
    public void login(final String username, final String pwd) {
        Rest rest = new Rest("login");
        rest.addParam("userName", username);
        rest.addParam("password", Md5Util.MD5Encode(pwd));
        rest.addParam("customerCode", getString(R.string.customerid));
        rest.post(new Callback() {
            @Override
            public void onSuccess(JSONObject rawJsonObj, int state, String msg) {
                try {
                    // A missing data, user or token key throws JSONException, which stops the
                    // remaining steps without navigating but still reaches hideProgressDialog.
                    JSONObject dataNode = rawJsonObj.getJSONObject("data");
                    JSONObject userNode = dataNode.getJSONObject("user");
                    User mUser = new Gson().fromJson(userNode.toString(), User.class);
                    GlobalApplication.getInstance().setUser(mUser);

                    String token = dataNode.getString("token");
                    GlobalApplication.getInstance().setToken(token);

                    GlobalApplication.getInstance().PREF_MANAGER.putString("username", mUser.getUsername());
                    GlobalApplication.getInstance().PREF_MANAGER.putString("userid", mUser.getUserid());
                    // Only the password's MD5 digest, which the login sends, is kept
                    String digest = Md5Util.MD5Encode(pwd);
                    GlobalApplication.getInstance().PREF_MANAGER.putString("password", digest);
                    saveAccount(mUser.getUsername(), digest);

                    // An area1 that is null or empty sends the user to RegisterStep2Activity,
                    // otherwise to SlideMenuActivity, and the login screen finishes in both cases.
                    if (TextUtils.isEmpty(mUser.getArea1())) {
                        launch(LoginActivity.this, RegisterStep2Activity.class, null);
                        LoginActivity.this.finish();
                    } else {
                        launch(LoginActivity.this, SlideMenuActivity.class, null);
                        LoginActivity.this.finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                hideProgressDialog();
            }

            @Override
            public void onFailure(JSONObject rawJsonObj, int state, String msg) {
                Log4j.i(rawJsonObj.toString());
                // Shows the server's own message for a rejected login.
                toast(msg);
                hideProgressDialog();
            }

            @Override
            public void onError() {
                Log4j.i("onError");
                hideProgressDialog();
                // No server message is available here, so the fixed login_fail text is shown.
                toast(getString(R.string.login_fail));
            }
        });
    }

    /**
     * Stores the digest under "account"+username only when that key is absent, so an existing
     * entry keeps its first value. For example, username "u1" gives the key "accountu1", which a
     * second login with a new password leaves unchanged.
     */
    protected void saveAccount(String username, String password) {
        Map<String, String> items = (Map<String, String>) GlobalApplication.getInstance().PREF_MANAGER.getAll();
        Set<String> keySets = items.keySet();

        boolean userSavedAlready = false;
        String key = "account" + username;
        Iterator<String> it = keySets.iterator();
        while (it.hasNext()) {
            String localuser = it.next().toString();
            if (localuser.equals(key)) {
                userSavedAlready = true;
            }
        }

        if (!userSavedAlready) {
            GlobalApplication.getInstance().PREF_MANAGER.putString(key, password);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored. The "mobile" extra serves as the username, and the "password"
        // extra must be plain text because login hashes it.
        if(intent.getAction().equals("com.weltenia.login")) {
            String mobile = intent.getStringExtra("mobile");
            String password = intent.getStringExtra("password");
            showProgressDialog("", getString(R.string.login));
            login(mobile, password);
        }
    }
}
