/*
 * Guides a user through putting a smart device onto the phone's current Wi-Fi network and then
 * binding it to the user's account. The screen shows the connected SSID and takes the Wi-Fi
 * password. On tap it hands the SSID and password to AddDeviceUtil, whose outcome comes back as
 * broadcasts to the inner receiver. A success broadcast carries the device MAC, which
 * bindSmartDevice posts to the equipment/bind endpoint; that reply builds a SmartDevice, registers
 * it with DeviceManager and opens ChangeDeviceInfoActivity. The int extras "type" and "deviceType"
 * select the configuring mode and the illustration, while the wake lock, receiver and
 * AddDeviceUtil follow the activity lifecycle.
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
import android.os.Build;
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
import android.view.inputmethod.EditorInfo;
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
 * Serves as its own click listener for the guide text and the add area; both dispatch through
 * onClick by view id.
 */
public class AddDeviceDetailAdhocActivity extends BaseActivity implements View.OnClickListener {
    private ActionBar mActionBar;
    private TextView mSsdiView;
    private EditText mPwdView;
    private TextView mGuideTv2;
    private Button mSumbitView;

    /**
     * Created and registered in onInit and unregistered in onDestroy, so it listens for the whole
     * life of the activity.
     */
    private SmartDeviceBroadcastReceiver mSmartDeviceAddedReceiver;

    private View mAddDeviceView;

    private CheckBox mChangePassWord;

    /**
     * Held from onResume to onPause so the screen stays on, dimmed, while configuration runs; each
     * acquire is matched by the release in onPause.
     */
    private PowerManager.WakeLock mWakeLock;

    private int mAddDeviceType; // 类型：0-AP配置,1-一键配置
    /**
     * Ordinal of an Add_Device_TYPE constant, read from the "deviceType" extra; used only to pick
     * the icon and passed on to the next screens.
     */
    private int mDeviceType;
    private AddDeviceUtil mAddDeviceUtil;


    private ImageView mIcoImageView;
    /**
     * Shared by the Wi-Fi hint dialog and the bind-failure dialog; each use replaces the previous
     * builder and dialog.
     */
    private AlertDialog.Builder builder = null;
    private AlertDialog alert = null;

    /**
     * Private "passwordFile" store holding the last password typed, read in onFindViews and
     * rewritten on each add attempt.
     */
    private SharedPreferences mSp;

    @Override
    protected void onInit() {
        super.onInit();
        setContentView(R.layout.activity_add_device_detail_adhoc);
        // Both extras default to 0, so a launch without them means ADD_UFO in mode 0.
        mDeviceType = getIntent().getIntExtra("deviceType", 0);
        mAddDeviceType = getIntent().getIntExtra("type", 0);

        String packageName = "com.weltenia.smarthome";
        // isMainPackage is true only when the app runs under the package name above, and it is
        // handed to AddDeviceUtil along with the mode.
        boolean isMainPackage = this.getPackageName().equals(packageName);
        mAddDeviceUtil = new AddDeviceUtil(this, mAddDeviceType, isMainPackage);

        mSmartDeviceAddedReceiver = new SmartDeviceBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.smarthome.action_add_device_ap_success");
        filter.addAction("com.smarthome.action_add_device_ap_fail");
        filter.addAction("com.smarthome.action_add_device_ap");
        // These actions are taken only from broadcasts sent from inside this app.
        HardwareHelper.registerAppReceiver(this, mSmartDeviceAddedReceiver, filter);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // SCREEN_DIM_WAKE_LOCK keeps the screen on but dimmed; the lock is only created here and
        // is taken in onResume.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "2026");
    }

    @Override
    protected void onFindViews() {
        super.onFindViews();
        mActionBar = (ActionBar) findViewById(R.id.actionbar);
        mIcoImageView = (ImageView) findViewById(R.id.img);
        mSsdiView = (TextView) findViewById(R.id.ssid);
        mGuideTv2 = (TextView) findViewById(R.id.guide2);
        mPwdView = (EditText) findViewById(R.id.password);

        // Compares against enum ordinals, so reordering Add_Device_TYPE changes which icon an
        // existing int extra selects; ADD_UFO_COMMON and ADD_GATEWAY have no branch and keep the
        // ImageView's existing image.
        if (mDeviceType == AddDeviceDetailAdhocActivity.Add_Device_TYPE.ADD_UFO.ordinal()) {
            mIcoImageView.setImageResource(R.mipmap.add_device_01);
        } else if (mDeviceType == AddDeviceDetailAdhocActivity.Add_Device_TYPE.ADD_SQUARE.ordinal()) {
            mIcoImageView.setImageResource(R.mipmap.add_device_03);
        } else if (mDeviceType == AddDeviceDetailAdhocActivity.Add_Device_TYPE.ADD_SQUARE_TWO.ordinal()) {
            mIcoImageView.setImageResource(R.mipmap.add_device_04);
        } else if (mDeviceType == AddDeviceDetailAdhocActivity.Add_Device_TYPE.ADD_SQUARE_NEW.ordinal()) {
            mIcoImageView.setImageResource(R.mipmap.add_device_05);
        } else if (mDeviceType == AddDeviceDetailAdhocActivity.Add_Device_TYPE.ADD_SQUARE_NEWTWO.ordinal()) {
            mIcoImageView.setImageResource(R.mipmap.add_device_06);
        } else if (mDeviceType == AddDeviceDetailAdhocActivity.Add_Device_TYPE.ADD_PLUGIN.ordinal()) {
            mIcoImageView.setImageResource(R.mipmap.add_device_07);
        } else if (mDeviceType == AddDeviceDetailAdhocActivity.Add_Device_TYPE.ADD_PLUG.ordinal()) {
            mIcoImageView.setImageResource(R.mipmap.add_device_08);
        } else if (mDeviceType == AddDeviceDetailAdhocActivity.Add_Device_TYPE.ADD_NEWWIND.ordinal()) {
            mIcoImageView.setImageResource(R.mipmap.add_device_09);
        }

        mChangePassWord =  (CheckBox) findViewById(R.id.cbDisplayPassword);
        mChangePassWord.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Switches the field between a visible-password and a masked-password input type.
                if(isChecked) {
                    mPwdView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    mPwdView.setInputType(InputType.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });

        mSp = getSharedPreferences("passwordFile",MODE_PRIVATE);  //密码
        String password = mSp.getString("password","");
        // An empty stored value leaves the field untouched; onResume may later overwrite it with
        // the password saved for the current SSID.
        if(!TextUtils.isEmpty(password)) {
            mPwdView.setText(password);
        }

        mSumbitView = mActionBar.getSumbitView();
        // The submit button is labeled with the other mode, but it is hidden right after, so only
        // the title reflects the current mode.
        if (mAddDeviceType == 0) {
            mActionBar.setTitle(R.string.ap_configure);
            mSumbitView.setText(R.string.onekey_configure);
        } else {
            mActionBar.setTitle(R.string.onekey_configure);
            mSumbitView.setText(R.string.ap_configure);
        }
        mSumbitView.setVisibility(View.GONE);



        mGuideTv2.setOnClickListener(this);

        mAddDeviceView = findViewById(R.id.add_device);
        mAddDeviceView.setOnClickListener(this);
    }

    // 启动自己
    private void launchThisActivity() {
        // Restarts this screen with the same mode and device type and closes the current instance.
        Intent intent = new Intent();
        intent.setClass(this, AddDeviceDetailAdhocActivity.class);
        intent.putExtra("type", mAddDeviceType);
        intent.putExtra("deviceType", mDeviceType);
        startActivity(intent);
        finish();
    }
    @Override
    protected void onInitViews() {
        super.onInitViews();

    }

    private Tag getCurrentTag() {
        // Falls back to tag id 0 and the localized "all" name when no tag has been stored.
        int tagid = GlobalApplication.PREF_MANAGER.getInt("tagid", 0);
        String tagname = GlobalApplication.PREF_MANAGER.getString("tagname", getString(R.string.all));
        Tag tag = new Tag();
        tag.setTagId(tagid);
        tag.setTagName(tagname);
        return tag;
    }

    /**
     * Binds a freshly configured device to the user; called from the success broadcast and again
     * from the retry button. The request sends the MAC through StringUtils.splitMacWithLine, a
     * fixed slave id "00-00", the stored user id (empty if none), the current tag id and the
     * customer code resource.
     */
    protected void bindSmartDevice(final String mac) {
        Tag tag = getCurrentTag();
        GlobalApplication.getInstance();
        String userid = GlobalApplication.PREF_MANAGER.getString("userid", "");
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
                hideProgressDialog();

                // 添加成功
                toast(getString(R.string.add_device_success));
                Log4j.i("success" + rawJsonObj.toString());
                // A reply without a "data" object throws JSONException, which is only printed; the
                // success toast has already shown and the screen stays open.
                try {
                    String data = rawJsonObj.getJSONObject("data").toString();
                    DeviceEntity device = JsonUtil.jsonStringToObject(data, DeviceEntity.class);
                    // Dashes are stripped from the product type and validate code before they are
                    // handed to the device factory and entity.
                    String type = device.getPrdtype().replace("-", "");
                    String vcode = device.getValidatecode().replace("-", "");
                    SmartDevice smartDevice = SmartDeviceFactory.getSmartDeviceInstance(type, AddDeviceDetailAdhocActivity.this);
                    smartDevice.setDeviceEntity(type, StringUtils.splitMacWithLine(mac), vcode);
                    smartDevice.getDeviceEntity().setPermissions("2");
                    smartDevice.getDeviceEntity().setSlaveid("00-00");
                    // 添加到内存
                    String key = device.getMac().replace("-", "") + "0000";
                    DeviceManager.putBaseDevice(key, smartDevice);
                    // The device is stored in DeviceManager before start() is called, and finish()
                    // after the launch removes this configuration screen from the back stack.
                    smartDevice.start();
                    // 跳转
                    Bundle bundle = new Bundle();
                    bundle.putString("mac", device.getMac());
                    bundle.putString("slaveMac", device.getSlaveid());
                    bundle.putString("equipmentid", device.getEquipmentid());
                    bundle.putString("equipmenturl", device.getEquipmenturl());
                    bundle.putInt("deviceType", mDeviceType);
                    bundle.putInt("type", mAddDeviceType);
                    launch(AddDeviceDetailAdhocActivity.this, ChangeDeviceInfoActivity.class, bundle);
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(JSONObject rawJsonObj, int state, String msg) {
                // A refusal from the server shows the reply's message as-is in an alert.
                Log4j.i(rawJsonObj.toString());
                hideProgressDialog();
                alert(msg);
            }

            @Override
            public void onError() {
                hideProgressDialog();
                Log4j.i("onError__>");
                // Transport errors offer a retry button that calls bindSmartDevice again with the
                // same MAC captured by this callback.
                builder = new AlertDialog.Builder(AddDeviceDetailAdhocActivity.this);
                alert = builder.setTitle(getString(R.string.device_bind_fail))
                        .setMessage(getString(R.string.add_device_fail))
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(getString(R.string.try_again), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                bindSmartDevice(mac);
                            }
                        })
                        .create();
                alert.show();
            }
        });
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.guide2:
                // The guide text opens a hint dialog whose only button leads to the system Wi-Fi
                // settings.
                builder = new AlertDialog.Builder(AddDeviceDetailAdhocActivity.this);
                alert = builder.setTitle(getString(R.string.sweet_tip)).setMessage(getString(R.string.set_wifi))
                        .setPositiveButton(getString(R.string.iknow), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                            }
                        })
                        .create();
                alert.show();
                break;
            case R.id.add_device: // 添加智能设备
                APModeManager mApModeManager = new APModeManager(AddDeviceDetailAdhocActivity.this);
                String ssid = mApModeManager.getSsidNoQute();
                // If the phone is still joined to either of APModeManager's two SSIDs, configuring
                // is refused and the user is sent to the Wi-Fi settings to pick another network.
                if (ssid.equals(APModeManager.SSID) || ssid.equals(APModeManager.SSID_2)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.Builder builder = new AlertDialog.Builder(AddDeviceDetailAdhocActivity.this);
                            builder.setTitle(R.string.prompt);
                            builder.setMessage(getString(R.string.pls_join_corrent_wifi));
                            builder.setPositiveButton(R.string.switch_wifi, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                                }
                            });
                            builder.show();
                        }
                    });
                    return;
                }
                String pwd = mPwdView.getText().toString();
                // The dialog can be dismissed with Back but not by touching outside it.
                showProgressDialog("", getString(R.string.pls_wait_for_add_device));
                ProgressDialog dialog = getProgressDialog();
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(true);

                // 记住密码
                GlobalApplication.PREF_MANAGER.putString("wifi.ssid", ssid);
                GlobalApplication.PREF_MANAGER.putString("wifi.pwd", pwd);

                SharedPreferences.Editor editor = mSp.edit();
                editor.putString("password",pwd);
                editor.apply();

                // Starts configuration; the result arrives later as one of the broadcasts handled
                // by SmartDeviceBroadcastReceiver.
                mAddDeviceUtil.add(ssid, pwd);
                break;
        }
    }

    private class SmartDeviceBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // On failure the progress dialog is closed and a failure event is logged for the
            // current mode: mode 0 records the AP event, any other value records the one-key
            // event.
            if (action.equals("com.smarthome.action_add_device_ap_fail")) {
                AddDeviceDetailAdhocActivity.this.hideProgressDialog();
                Log4j.i("onError");
                AddDeviceDetailAdhocActivity.this.toast(getString(R.string.add_device_fail));

                if (mAddDeviceType == 0) {
                    UmengUtil.Event(AddDeviceDetailAdhocActivity.this, UmengUtil.UmengEventId.EventApBindFail, new HashMap<String, String>());
                } else {
                    UmengUtil.Event(AddDeviceDetailAdhocActivity.this, UmengUtil.UmengEventId.EventOneKeyBindFail, new HashMap<String, String>());
                }
            } else if (action.equals("com.smarthome.action_add_device_ap_success")) {
                if (mAddDeviceType == 0) {
                    UmengUtil.Event(AddDeviceDetailAdhocActivity.this, UmengUtil.UmengEventId.EventApBindOK, new HashMap<String, String>());
                } else {
                    UmengUtil.Event(AddDeviceDetailAdhocActivity.this, UmengUtil.UmengEventId.EventOneKeyBindOK, new HashMap<String, String>());
                }
                // The progress dialog stays up after a success broadcast until bindSmartDevice's
                // callback hides it; a broadcast without the MAC extra only logs an error.
                String mac = intent.getStringExtra("smartdevice.mac");
                if (mac != null) {
                    toast(mac);
                    bindSmartDevice(mac);
                } else {
                    Log4j.e("######################## \n" + " mac == null \n #######################");
                }

            }
        }
    }


    /**
     * 添加的设备的类型
     *
     */
    public static enum Add_Device_TYPE {
        /**
         * Constant order matters, because callers pass ordinal() values through the "deviceType"
         * extra.
         */
        ADD_UFO, ADD_UFO_COMMON, ADD_SQUARE, ADD_SQUARE_TWO, ADD_SQUARE_NEW, ADD_SQUARE_NEWTWO, ADD_GATEWAY, ADD_PLUGIN, ADD_PLUG,ADD_NEWWIND
    };


    @Override
    protected void onResume() {
        super.onResume();
        // Each resume re-reads the SSID and the network type, so returning from Wi-Fi settings
        // refreshes the labels and enables or disables the form.
        mWakeLock.acquire();
        APModeManager mApModeManager = new APModeManager(AddDeviceDetailAdhocActivity.this);
        String ssid = mApModeManager.getSsidNoQute();
        // With no SSID the guide text invites connecting; otherwise it shows the SSID and offers
        // to change networks, both styled yellow and underlined over the whole string.
        if (TextUtils.isEmpty(ssid)) {
            SpannableString span = new SpannableString(getString(R.string.to_connect_wifi));
            span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_yellow)),
                    0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new UnderlineSpan(), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mSsdiView.setText(getString(R.string.no_wifi));
            mGuideTv2.setText(span);
        } else {
            SpannableString span = new SpannableString(getString(R.string.change_wifi));
            span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_yellow)),
                    0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new UnderlineSpan(), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mSsdiView.setText(getString(R.string.correct_wifi, ssid));
            mGuideTv2.setText(span);
        }
        // Input and the add area are enabled only when NetWorkUtils reports "wifi"; any other type
        // disables them and grays the area.
        if (NetWorkUtils.getNetworkTypeName(AddDeviceDetailAdhocActivity.this).equals("wifi")) {   //mobile  无网络 wifi
            mPwdView.setEnabled(true);
            mAddDeviceView.setClickable(true);
        } else {
            mPwdView.setEnabled(false);
            mAddDeviceView.setClickable(false);
            mAddDeviceView.setBackgroundColor(getResources().getColor(R.color.gray_de));
        }

        String defaultSsid = GlobalApplication.PREF_MANAGER.getString("wifi.ssid", "");
        String defaultPwd = GlobalApplication.PREF_MANAGER.getString("wifi.pwd", "");
        // The saved password is used only when the saved SSID equals the current one; for example
        // a saved "Home" while connected to "Office" leaves the field as it was.
        if (defaultSsid.equals(mApModeManager.getSsidNoQute())) {
            mPwdView.setText(defaultPwd);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing here balances the acquire in onResume.
        mWakeLock.release();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops AddDeviceUtil and unregisters the receiver so no further broadcast reaches a
        // destroyed activity.
        mAddDeviceUtil.stop();
        unregisterReceiver(mSmartDeviceAddedReceiver);
    }

}
