/*
 * Shows the accounts saved in the preference store as a list and lets the user add one through a
 * dialog, log in with one by tapping it, or delete one by long-pressing it. Each saved account is
 * a preference keyed "account" plus the username, whose value is the MD5 digest of the password.
 * onInitViews rebuilds mDataList from those keys. The adapter shows that same list object, so each
 * edit to it is followed by notifyDataSetChanged. Login posts the stored digest to the "login"
 * REST call; on success it stores the returned user and token, resets the tag selection,
 * broadcasts a notify intent and closes the activity.
 */
package com.weltenia.smarthome.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.weltenia.api.util.Log4j;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.GlobalDeviceListHandler;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.adapter.AccountListAdapter;
import com.weltenia.smarthome.entity.Account;
import com.weltenia.smarthome.entity.User;
import com.weltenia.smarthome.network.Callback;
import com.weltenia.smarthome.network.Rest;
import com.weltenia.smarthome.utils.Md5Util;
import com.weltenia.smarthome.widget.ActionBar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountMgrActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener {

    private ActionBar mActionBar;
    private ListView mAccountLv;
    /**
     * The same instance is handed to the adapter, so it must be edited in place and never
     * reassigned.
     */
    private List<Account> mDataList;
    private AccountListAdapter mAdapter;
    @Override
    protected void onInit() {
        super.onInit();
        setContentView(R.layout.activity_list);
    }

    @Override
    protected void onFindViews() {
        super.onFindViews();
        mActionBar= (ActionBar) findViewById(R.id.actionbar);
        mActionBar.setTitle(R.string.account_manager);
        // The action bar's submit view is relabelled "add"; its click reaches onClick, which
        // matches it by the submit_action id.
        mActionBar.getSumbitView().setText(R.string.add);
        mActionBar.getSumbitView().setOnClickListener(this);

        mAccountLv= (ListView) findViewById(R.id.list);
        mDataList=new ArrayList<>();
        mAdapter=new AccountListAdapter(this,mDataList);
        mAccountLv.setAdapter(mAdapter);
        mAccountLv.setOnItemClickListener(this);
        mAccountLv.setOnItemLongClickListener(this);
    }

    @Override
    protected void onInitViews() {
        super.onInitViews();
        // Cleared first so that running this again does not duplicate entries.
        mDataList.clear();
        // Every preference is read here; only keys with the account prefix are used below.
        Map<String,String> items= (Map<String, String>) GlobalApplication.getInstance().PREF_MANAGER.getAll();
        Iterator<String> keySets=items.keySet().iterator();
        while(keySets.hasNext()){
            String username= keySets.next().toString();
            // 已保存的账户以 "account" 为前缀存储
            if(username.startsWith("account")){
                String password=items.get(username);
                // An account an earlier version saved with its plain password keeps its digest instead
                if(!password.matches("[0-9a-f]{32}")){
                    password=Md5Util.MD5Encode(password);
                    GlobalApplication.getInstance().PREF_MANAGER.putString(username,password);
                }
                Account account=new Account();
                // Drops the 7-character "account" prefix, so "accountalice" becomes "alice".
                username=username.substring(7);
                account.setUsername(username);
                account.setPassword(password);

                mDataList.add(account);
            }
        }
        mAdapter.notifyDataSetChanged();
    }


    protected  void addAccount(){
        // The layout carries its own ok and cancel views, so the dialog is built without builder
        // buttons and dismissed by hand.
        final View view= LayoutInflater.from(this).inflate(R.layout.dialog_add_account,null);
        final EditText userNameTv = (EditText) view.findViewById(R.id.name);
        final EditText userPwdTv = (EditText) view.findViewById(R.id.pwd);

        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle(R.string.new_account);
        builder.setView(view);
        builder.create();
        // Kept so that both button handlers can dismiss the dialog they belong to.
        final AlertDialog dialog2=builder.show();
        view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userName = userNameTv.getText().toString();
                String userPwd = userPwdTv.getText().toString();
                // If either field is empty, the dialog stays open with a hint so the user can
                // finish typing.
                if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(userPwd)) {
                    toast(getString(R.string.hint_input_name_and_password));
                    return;
                }
                // Only stores the account locally; nothing is sent to the server until the account
                // is tapped.
                addAccountRequest(userName,userPwd);
                dialog2.dismiss();
            }
        });
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog2.dismiss();
            }
        });

    }

    protected  void addAccountRequest(final String name,final  String pwd){
        Map<String,String> items= (Map<String, String>) GlobalApplication.getInstance().PREF_MANAGER.getAll();
        Iterator<String> keySets=items.keySet().iterator();
        boolean userSavedAlready=false;
        String key="account"+name;
        // Scans every key for an exact match with the prefixed name, so the same name is never
        // stored twice.
        while(keySets.hasNext()){
            String username= keySets.next().toString();
            if (username.equals(key)){
                userSavedAlready=true;
            }
        }
        if(!userSavedAlready){
            // An account keeps only its password's MD5 digest, which the login sends
            String digest=Md5Util.MD5Encode(pwd);
            GlobalApplication.getInstance().PREF_MANAGER.putString(key,digest);
            Account account=new Account();
            account.setUsername(name);
            account.setPassword(digest);
            // Appended to the shown list directly, so the view updates without reloading from
            // preferences.
            mDataList.add(account);
            mAdapter.notifyDataSetChanged();
        }
        else{
            // 该账户之前已经保存了
            toast(getString(R.string.account_already_exist));
            return;
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.submit_action){
            addAccount();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
        // The adapter returns the Account built in onInitViews or addAccountRequest, so its
        // password is already the digest.
        final Account user=(Account)adapterView.getItemAtPosition(position);
        loginInUser(user.getUsername(),user.getPassword());
    }

    // pwd is the saved MD5 digest of the account's password
    protected void loginInUser(final String name, final String pwd){
        // Each of the three callbacks hides this dialog again.
        showProgressDialog();
        Rest rest=new Rest("login");
        rest.addParam("userName",name);
        rest.addParam("password", pwd);
        rest.addParam("customercode", getString(R.string.customerid));

        rest.post(new Callback() {
            @Override
            public void onSuccess(JSONObject rawJsonObj, int state, String msg) {
                try {
                    // The response must hold data.user and data.token; if either is missing, a
                    // JSONException skips the rest, the activity stays open, and only the progress
                    // dialog is hidden.
                    JSONObject dataNode=rawJsonObj.getJSONObject("data");
                    JSONObject userNode=dataNode.getJSONObject("user");
                    User user=new Gson().fromJson(userNode.toString(),User.class);
                    GlobalApplication.getInstance().setUser(user);
                    String token=dataNode.getString("token");
                    GlobalApplication.getInstance().setToken(token);

                    GlobalApplication.getInstance().PREF_MANAGER.putString("username",user.getUsername());
                    GlobalApplication.getInstance().PREF_MANAGER.putString("userid",user.getUserid());
                    // Stores the digest as the current password, not the text the user typed.
                    GlobalApplication.getInstance().PREF_MANAGER.putString("password",pwd);

                    GlobalDeviceListHandler.releasePlguinDevices();
                    // Saved under the username the server returned; nothing happens if that key
                    // already exists.
                    saveAccount(user.getUsername(),pwd);

                    // Resets the tag filter to id 0 with the "all" label for the newly logged-in
                    // user.
                    GlobalApplication.PREF_MANAGER.putInt("tagid",0);
                    GlobalApplication.PREF_MANAGER.putString("tagname",getString(R.string.all));

                    // 改变设备获得接入状态
                    Intent intent=new Intent("smartdevice.added.notify");
                    sendBroadcast(intent);
                    finish();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                hideProgressDialog();
            }

            @Override
            public void onFailure(JSONObject rawJsonObj, int state, String msg) {
                // Logs the raw response and shows the server's message so the user can try another
                // account.
                Log4j.i(rawJsonObj.toString());
                toast(msg);
                hideProgressDialog();
            }

            @Override
            public void onError() {
                Log4j.i("onError");
                toast(getString(R.string.login_fail));
                hideProgressDialog();
            }
        });
    }

    protected void saveAccount(final String name,final  String password){
        Map<String,String> items= (Map<String, String>) GlobalApplication.getInstance().PREF_MANAGER.getAll();
        Iterator<String> keySets=items.keySet().iterator();
        boolean userSavedAlready=false;
        String key="account"+name;
        while(keySets.hasNext()){
            String username= keySets.next().toString();
            if (username.equals(key)){
                userSavedAlready=true;
            }
        }
        // Writes nothing when the account is already stored, so an existing entry keeps its value.
        if(!userSavedAlready){
            GlobalApplication.getInstance().PREF_MANAGER.putString(key,password);
            GlobalApplication.getInstance().PREF_MANAGER.apply();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View v, final int position, long id) {
        // Captured as final so the dialog listener can build the preference key when the item is
        // chosen.
        final Account user=(Account)adapterView.getItemAtPosition(position);
        AlertDialog.Builder builder=new AlertDialog.Builder(this);

        builder.setItems(new CharSequence[] {getString(R.string.delete)},new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int pos) {
                // The menu has one entry, delete, at index 0.
                if(pos==0)
                {
                    Map<String,String> items= (Map<String, String>) GlobalApplication.getInstance().PREF_MANAGER.getAll();
                    Iterator<String> keySets=items.keySet().iterator();
                    String key="account"+user.getUsername();
                    while(keySets.hasNext()){
                        String username= keySets.next().toString();
                        if(username.equals(key)){
                            // 移除该用户
                            keySets.remove();
                            // Removes by the clicked position, which relies on mDataList being in
                            // the same order as the rows.
                            mDataList.remove(position);
                            mAdapter.notifyDataSetChanged();
                            // The stored account is deleted here; break follows because a key can
                            // match only once.
                            GlobalApplication.getInstance().PREF_MANAGER.remove(key);

                            break;
                        }
                    }
                    dialog.dismiss();
                }
            }});
        builder.show();

        // Returning true consumes the long press, so the item click and its login do not also
        // fire.
        return true;
    }
}
