/*
 * Lets the user edit one profile text field and saves it to the server. The intent supplies the
 * starting text ("default"), the hint and a key. On submit, a key of "nick" saves as nickName and
 * "address" as address, while any other key sends nothing. After a successful PUT the cached user
 * is updated and the screen closes.
 */
package com.weltenia.smarthome.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.weltenia.api.util.Log4j;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.entity.User;
import com.weltenia.smarthome.network.Callback;
import com.weltenia.smarthome.network.Rest;
import com.weltenia.smarthome.widget.ActionBar;

import org.json.JSONObject;

public class ModifyStringActivity extends BaseActivity implements View.OnClickListener {
    protected EditText mTextfieldEt;
    protected ActionBar mActionBar;
    protected String mDefaultText;
    /**
     * Intent key choosing the field; setUser's parameter of the same name shadows it.
     */
    protected String key;
    @Override
    protected void onInit() {
        super.onInit();
        setContentView(R.layout.activity_edit_textfield);
    }

    @Override
    protected void onFindViews() {
        super.onFindViews();
        mDefaultText = getIntent().getStringExtra("default");
        String hint = getIntent().getStringExtra("hint");
        key = getIntent().getStringExtra("key");
        mActionBar = (ActionBar) findViewById(R.id.actionbar);
        mActionBar.setTitle(R.string.modify);
        mActionBar.getSumbitView().setText(R.string.done);
        mActionBar.getSumbitView().setOnClickListener(this);

        mTextfieldEt = (EditText) findViewById(R.id.text);
        mTextfieldEt.setText(mDefaultText);
        mTextfieldEt.setHint(hint);
    }

    @Override
    protected void onInitViews() {
        super.onInitViews();
    }

    @Override
    public void onClick(View v) {
        String value = mTextfieldEt.getText().toString();
        // The empty check runs before the view id is looked at, so an empty field stops any click
        // with a prompt.
        if (TextUtils.isEmpty(value)){
            toast(getString(R.string.pls_input_content));
            return;
        }
        if (v.getId() == R.id.submit_action){
            if (key.equals("nick")){
                setUser("nickName",value);
            }else if (key.equals("address")){
                setUser("address",value);
            }
        }
    }

    protected void setUserNick() {
    }
    protected void setUserAddress() {
    }
    /**
     * 更新用户信息至服务器端
     * @param key 更新的字段名
     * @param value 更新的字段值
     */
    protected void setUser(String key,String value) {
        String userid = GlobalApplication.getInstance().PREF_MANAGER.getString("userid","");
        showProgressDialog("",getString(R.string.submiting));
        Rest rest = new Rest("user");
        rest.addParam("userId",userid);
        // The field name is sent as the parameter name, for example nickName=value.
        rest.addParam(key,value);
        rest.put(new Callback() {
            @Override
            public void onSuccess(JSONObject rawJsonObj, int state, String msg) {
                toast(getString(R.string.change_info_success));
                hideProgressDialog();
                //更新本地用户信息
                User user = GlobalApplication.getInstance().getUser_2();
                // With no cached user the local copy is skipped and, because of the return, the
                // screen stays open.
                if (user == null)
                    return;
                if (key.equals("nickName")){
                    user.setNickName(value);
                }else if (key.equals("address")){
                    user.setAddress(value);
                }
                finish();
            }

            @Override
            public void onFailure(JSONObject rawJsonObj, int state, String msg) {
                // On failure the server's message is shown and the screen stays open for another
                // try.
                Log4j.i(rawJsonObj.toString());
                toast(msg);
                hideProgressDialog();
            }

            @Override
            public void onError() {
                toast(getString(R.string.change_info_fail));
                hideProgressDialog();
            }
        });
    }

}
