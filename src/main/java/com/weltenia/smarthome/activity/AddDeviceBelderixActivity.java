/*
 * The activity takes the Wi-Fi password for the phone's current network and hands the SSID and
 * password to AddDeviceUtil to set up a device in one of two modes. It then waits for a broadcast
 * with the outcome. On a success broadcast that carries a MAC, it binds the device to the current
 * user and tag through the "equipment/bind" REST call, registers and starts a SmartDevice in
 * DeviceManager, and moves on to ChangeDeviceInfoActivity. The mode and device type arrive as
 * intent extras and are passed on whenever the activity relaunches itself or hands off. A dim wake
 * lock is held from onResume to onPause.
 */
package com.weltenia.smarthome.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltenia.api.device.DeviceEntity;
import com.weltenia.api.device.DeviceManager;
import com.weltenia.api.device.SmartDevice;
import com.weltenia.api.device.SmartDeviceFactory;
import com.weltenia.api.util.APModeManager;
import com.weltenia.api.util.AddDeviceUtil;
import com.weltenia.api.util.HardwareHelper;
import com.weltenia.api.util.Log4j;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.entity.Tag;
import com.weltenia.smarthome.network.Rest;
import com.weltenia.smarthome.utils.JsonUtil;
import com.weltenia.smarthome.utils.NetWorkUtils;
import com.weltenia.smarthome.utils.StringUtils;
import com.weltenia.smarthome.utils.UmengUtil;
import com.weltenia.smarthome.widget.ActionBar;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the add-device button and the Wi-Fi guide text; the mode switch
 * in the action bar has its own anonymous listener.
 */
public class AddDeviceBelderixActivity extends BaseActivity implements View.OnClickListener {

    private ActionBar mActionBar;
    private ImageView mIcoImageView;
    private TextView mSsdiView;
    private TextView mGuideTv2;
    private EditText mPwdView;
    private CheckBox mChangePassWord;
    private SharedPreferences mSp;

    /**
     * Both dialog fields are shared by the bind-failure dialog and the Wi-Fi guide dialog, and
     * each new dialog replaces the references to the previous one.
     */
    private AlertDialog.Builder builder = null;
    private AlertDialog alert = null;

    /**
     * Created in onInit, acquired in each onResume and released in each onPause, so it is held
     * only while the screen is in the foreground.
     */
    private PowerManager.WakeLock mWakeLock;

    private View mAddDeviceView;
    /**
     * Built once in onInit with the mode fixed at that point; add starts a setup attempt and stop
     * is called from onDestroy.
     */
    private AddDeviceUtil mAddDeviceUtil;

    private Button mSumbitView;


    /**
     * 0 means AP mode and 1 means one-key mode, defaulting to 0 when the "type" extra is absent.
     * The mode switch flips it just before relaunching, and the receiver uses it to pick which
     * event id to record.
     */
    private int mAddDeviceType;

    /**
     * Read from the "deviceType" extra; this class only forwards it, to the relaunched copy of
     * itself and to ChangeDeviceInfoActivity.
     */
    private int mDeviceType;

    @Override
    protected void onInit() {
        super.onInit();
        setContentView(R.layout.activity_add_device);

        mDeviceType = getIntent().getIntExtra("deviceType", 0);
        mAddDeviceType = getIntent().getIntExtra("type", 0);

        String packageName = "com.weltenia.smarthome";

        // The last argument is true only when the running application's package name equals the
        // literal above; a build under another application id passes false.
        mAddDeviceUtil = new AddDeviceUtil(this, mAddDeviceType, getPackageName().equals(packageName) ? true : false);
        //注册广播接收者
        mSmartDeviceAddedReceiver = new SmartDeviceBroadcastReceiver();
        // Three actions are registered, but onReceive acts only on the fail and success actions,
        // so the plain "com.smarthome.action_add_device_ap" broadcast falls through both branches.
        IntentFilter smartDeviceFilter = new IntentFilter();
        smartDeviceFilter.addAction("com.smarthome.action_add_device_ap");
        smartDeviceFilter.addAction("com.smarthome.action_add_device_ap_fail");
        smartDeviceFilter.addAction("com.smarthome.action_add_device_ap_success");
        HardwareHelper.registerAppReceiver(this, mSmartDeviceAddedReceiver, smartDeviceFilter);

        PowerManager pManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // SCREEN_DIM_WAKE_LOCK keeps the screen on, dimmed, while the lock is held.
        mWakeLock = pManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "2026");

    }

    @Override
    protected void onFindViews() {
        super.onFindViews();
        mActionBar = (ActionBar) findViewById(R.id.actionbar);
        mIcoImageView = (ImageView) findViewById(R.id.img);
        mSsdiView = (TextView) findViewById(R.id.ssid);
        mGuideTv2 = (TextView) findViewById(R.id.guide2);
        mPwdView = (EditText) findViewById(R.id.password);
        mIcoImageView.setImageResource(R.mipmap.add_device_01);
        mChangePassWord = (CheckBox) findViewById(R.id.cbDisplayPassword);
        // Switching the input type between visible and hidden password lets the user check the
        // Wi-Fi password before submitting it.
        mChangePassWord.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    mPwdView.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                else
                    mPwdView.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);

            }
        });

        // The last submitted password from the private "passwordFile" store is prefilled here, but
        // onResume may overwrite it with the cached password when the cached SSID matches the
        // current network.
        mSp = getSharedPreferences("passwordFile", Context.MODE_PRIVATE);
        String password = mSp.getString("password", "");
        if (!TextUtils.isEmpty(password)) {
            mPwdView.setText(password);
        }

        // The action bar's submit button is repurposed as a mode switch, so its label always names
        // the other mode, for example "one-key" while the AP title is shown.
        mSumbitView = mActionBar.getSumbitView();

        // 0 = AP mode, 1 = one-key mode
        if(mAddDeviceType == 0){
            mActionBar.setTitle(R.string.ap_configure);
            mSumbitView.setText(R.string.onekey_configure);
        }else{
            mActionBar.setTitle(R.string.onekey_configure);
            mSumbitView.setText(R.string.ap_configure);
        }

        // Flips the mode and restarts the screen rather than updating it in place, because
        // mAddDeviceUtil was built with the old mode.
        mSumbitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mAddDeviceType == 0){
                    mAddDeviceType = 1;
                    launchThisActivity();
                }else{
                    mAddDeviceType = 0;
                    launchThisActivity();
                }

            }
        });


        mGuideTv2.setOnClickListener(this);
        mAddDeviceView = findViewById(R.id.add_device);
        mAddDeviceView.setOnClickListener(this);
    }


    /**
     * Starts a fresh instance carrying the current mode and device type, then finishes this one so
     * that its onDestroy stops the setup helper and unregisters the receiver.
     */
    private void launchThisActivity() {
        Intent intent = new Intent();
        intent.setClass(this, AddDeviceBelderixActivity.class);
        intent.putExtra("type",mAddDeviceType);
        intent.putExtra("deviceType",mDeviceType);
        startActivity(intent);
        finish();
    }



    @Override
    protected void onInitViews() {
        super.onInitViews();
    }


    /**
     * Builds the tag from the saved selection, defaulting to id 0 and the localized "all" name
     * when nothing is stored.
     */
    private Tag getCurrentTag() {
        int tagid = GlobalApplication.PREF_MANAGER.getInt("tagid", 0);
        String tagname = GlobalApplication.PREF_MANAGER.getString("tagname", getString(R.string.all));
        Tag tag = new Tag();
        tag.setTagId(tagid);
        tag.setTagName(tagname);
        return tag;
    }

    /**
     * Sends the MAC in dashed form with a fixed slave id of "00-00", the stored user id (empty if
     * none), the current tag id and the customer code. The callback either continues to the
     * device-info screen, shows the server's message, or offers a retry.
     */
    protected void bindSmartDevice(final String mac) {
        Tag tag = getCurrentTag();
        String userid = GlobalApplication.getInstance().PREF_MANAGER.getString("userid", "");
        Log4j.i("mac=" + StringUtils.splitMacWithLine(mac) + ";userid=" + userid + ";tagid=" + tag.getTagid());
        Rest rest = new Rest("equipment/bind");
        rest.addParam("mac", StringUtils.splitMacWithLine(mac));
        rest.addParam("slaveId", "00-00");
        rest.addParam("userId", userid);
        rest.addParam("tagId", "" + tag.getTagid());
        rest.addParam("customerCode", getString(R.string.customerid));
        rest.post(new com.weltenia.smarthome.network.Callback() {

            @Override
            public void onSuccess(JSONObject rawJsonObj, int state, String msg) {
                // The progress dialog is hidden before parsing, so a parse failure below leaves
                // the user on this screen with no dialog.
                hideProgressDialog();
                toast(getString(R.string.add_device_success));
                Log4j.i("success" + rawJsonObj.toString());
                try {
                    String dataStr = rawJsonObj.getJSONObject("data").toString();
                    DeviceEntity bindDeviceEntity = JsonUtil.jsonStringToObject(dataStr, DeviceEntity.class);
                    // Dashes are stripped from the product type and validation code before they
                    // are used as the factory key and the device entity values.
                    String pruductKey = bindDeviceEntity.getPrdtype().replace("-","");

                    String validatecode = bindDeviceEntity.getValidatecode().replace("-","");

                    SmartDevice mSmartdevice = SmartDeviceFactory.getSmartDeviceInstance(pruductKey, AddDeviceBelderixActivity.this);
                    mSmartdevice.setDeviceEntity(pruductKey, StringUtils.splitMacWithLine(mac), validatecode);
                    mSmartdevice.getDeviceEntity().setPermissions("2");
                    mSmartdevice.getDeviceEntity().setSlaveid("00-00");
                    // The registry key is the server-returned MAC without dashes followed by
                    // "0000", the slave id "00-00" without its dash; for example
                    // "AA-BB-CC-DD-EE-FF" becomes "AABBCCDDEEFF0000".
                    String key = bindDeviceEntity.getMac().replace("-","")  + "0000";
                    DeviceManager.putBaseDevice(key, mSmartdevice);
                    // The device is registered in DeviceManager before it is started, so it can be
                    // found under its key once running.
                    mSmartdevice.start();

                    // These values let ChangeDeviceInfoActivity edit the newly bound device; the
                    // mode and device type are passed along as well.
                    Bundle bundle = new Bundle();
                    bundle.putString("mac", bindDeviceEntity.getMac());
                    bundle.putString("slaveMac", bindDeviceEntity.getSlaveid());
                    bundle.putString("equipmentid", bindDeviceEntity.getEquipmentid());
                    bundle.putString("equipmenturl", bindDeviceEntity.getEquipmenturl());
                    bundle.putInt("deviceType", mDeviceType);
                    bundle.putInt("type", mAddDeviceType);
                    BaseActivity.launch(AddDeviceBelderixActivity.this, ChangeDeviceInfoActivity.class, bundle);
                    AddDeviceBelderixActivity.this.finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(JSONObject rawJsonObj, int state, String msg) {
                Log4j.i(rawJsonObj.toString());
                hideProgressDialog();
                alert(msg);
            }

            @Override
            public void onError() {
                hideProgressDialog();
                Log4j.i("onError__>");
                builder = new AlertDialog.Builder(AddDeviceBelderixActivity.this);
                alert = builder.setTitle(getString(R.string.device_bind_fail))
                        .setMessage(getString(R.string.add_device_fail))
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(getString(R.string.try_again), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                bindSmartDevice(mac);
                            }

                        }).create();
                alert.show();
            }
        });

    }

    @Override
    public void onClick(final View v) {

        switch (v.getId()) {
            // Reads the SSID without quotes from the current connection together with the typed
            // password; an empty password is passed on as it is.
            case R.id.add_device:
                APModeManager mApModeManager = new APModeManager(this);
                String ssid = mApModeManager.getSsidNoQute();
                String pwd = mPwdView.getText().toString();

                showProgressDialog("", getString(R.string.pls_wait_for_add_device));
                ProgressDialog mProdialog = getProgressDialog();
                // The progress dialog can be cancelled with the back button but not by touching
                // outside it.
                mProdialog.setCanceledOnTouchOutside(false);
                mProdialog.setCancelable(true);
                // The SSID and password are cached together so onResume can restore the password
                // only for this same network; the password is also kept in "passwordFile" for the
                // prefill in onFindViews.
                GlobalApplication.PREF_MANAGER.putString("wifi.ssid", ssid);
                GlobalApplication.PREF_MANAGER.putString("wifi.pwd", pwd);
                SharedPreferences.Editor editor = mSp.edit();
                editor.putString("password", pwd);
                editor.apply();
                // Starts setup; the result arrives later through SmartDeviceBroadcastReceiver, not
                // as a return value.
                mAddDeviceUtil.add(ssid, pwd);
                break;
            case R.id.guide2:
                // The guide dialog sends the user to the system Wi-Fi settings, and onResume
                // refreshes the SSID text on return.
                builder = new AlertDialog.Builder(this);
                alert = builder.setTitle(getString(R.string.sweet_tip))
                        .setMessage(getString(R.string.set_wifi))
                        .setPositiveButton(getString(R.string.iknow), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                            }

                        }).create();
                alert.show();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        mWakeLock.acquire();

        APModeManager mApModeManager = new APModeManager(this);
        String ssid = mApModeManager.getSsidNoQute();
        // With no SSID the no-Wi-Fi text and a "connect" link are shown; otherwise the SSID is
        // formatted into the correct_wifi string with a "change" link. Both links use the same
        // yellow underline styling.
        if (TextUtils.isEmpty(ssid)) {
            SpannableString content = new SpannableString(getString(R.string.to_connect_wifi));
            content.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_yellow)),
                    0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            content.setSpan(new UnderlineSpan(), 0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            mSsdiView.setText(getString(R.string.no_wifi));
            mGuideTv2.setText(content);
        } else {
            SpannableString content = new SpannableString(getString(R.string.change_wifi));
            content.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_yellow)),
                    0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            content.setSpan(new UnderlineSpan(), 0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            mSsdiView.setText(getString(R.string.correct_wifi, ssid));
            mGuideTv2.setText(content);
        }

        String networkType =  NetWorkUtils.getNetworkTypeName(this);

        // Setup is allowed only when the network type name is exactly "wifi"; any other type
        // disables the password field and the add button and grays the button.
        if (networkType.equals("wifi")){
            mPwdView.setEnabled(true);
            mAddDeviceView.setClickable(true);
        }else{
            mPwdView.setEnabled(false);
            mAddDeviceView.setClickable(false);
            mAddDeviceView.setBackgroundColor(getResources().getColor(R.color.gray_de));
        }

        String cacheSsid = GlobalApplication.PREF_MANAGER.getString("wifi.ssid", "");
        String cachePwd = GlobalApplication.PREF_MANAGER.getString("wifi.pwd", "");
        // The cached password is restored only when the cached SSID equals the current one; for
        // example, cached "HomeNet" while on "HomeNet" fills it in, while on "Office" the field
        // keeps its earlier value.
        if (cacheSsid.equals(mApModeManager.getSsidNoQute())) {
            mPwdView.setText(cachePwd);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        mWakeLock.release();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any setup in progress and unregisters the receiver registered in onInit.
        mAddDeviceUtil.stop();
        unregisterReceiver(mSmartDeviceAddedReceiver);
    }

    /**
     * Turns setup outcome broadcasts into UI feedback and an event record, and on success starts
     * the server bind.
     */
    private class SmartDeviceBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // On failure the progress dialog is hidden and a failure toast is shown.
            if (action.equals("com.smarthome.action_add_device_ap_fail")) {
                hideProgressDialog();
                Log4j.i("onError");
                toast(getString(R.string.add_device_fail));
                // The event id depends on the mode: AP events for mode 0 and one-key events for
                // any other value.
                if (mAddDeviceType == 0) {
                    UmengUtil.Event(AddDeviceBelderixActivity.this, UmengUtil.UmengEventId.EventApBindFail, new HashMap<String, String>());
                } else {
                    UmengUtil.Event(AddDeviceBelderixActivity.this, UmengUtil.UmengEventId.EventOneKeyBindFail, new HashMap<String, String>());
                }
            } else if (action.equals("com.smarthome.action_add_device_ap_success")) {
                if (mAddDeviceType == 0) {
                    UmengUtil.Event(AddDeviceBelderixActivity.this, UmengUtil.UmengEventId.EventApBindOK, new HashMap<String, String>());
                } else {
                    UmengUtil.Event(AddDeviceBelderixActivity.this, UmengUtil.UmengEventId.EventOneKeyBindOK, new HashMap<String, String>());
                }

                // The device MAC is expected in the "smartdevice.mac" extra; when present it is
                // shown as a toast and bound.
                String mac = intent.getStringExtra("smartdevice.mac");
                if(mac != null){
                    toast(mac);
                    bindSmartDevice(mac);
                }else{
                    Log4j.e(
                            "######################## \n" +
                                    " mac == null \n" +
                            " #######################");
                    // Without a MAC nothing can be bound, so only the bind-failure alert is shown.
                    alert(getString(R.string.device_bind_fail));
                }


            }

        }
    }

    /**
     * Assigned in onInit before it is registered, and used again in onDestroy to unregister.
     */
    private AddDeviceBelderixActivity.SmartDeviceBroadcastReceiver mSmartDeviceAddedReceiver;


}
