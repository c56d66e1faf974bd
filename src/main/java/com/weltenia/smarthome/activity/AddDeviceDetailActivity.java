/*
 * Runs the Wi-Fi setup screen for adding a smart device: the user types the password for the
 * phone's current SSID and taps add, and AddDeviceUtil provisions the device in the mode given by
 * the "type" extra. The outcome comes back as a broadcast. On success the MAC is bound to the
 * user's account through the "equipment/bind" REST call, a SmartDevice is created, stored in
 * DeviceManager and started, and ChangeDeviceInfoActivity opens. Every success or failure is
 * reported through bindResult with the attempt counter and the ARP output read in onResume. onInit
 * must run before onFindViews because the icon and titles depend on the intent extras read there.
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
import com.weltenia.smarthome.utils.WifiConfigResultUtility;
import com.weltenia.smarthome.widget.ActionBar;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AddDeviceDetailActivity extends BaseActivity implements View.OnClickListener {

  /**
   * The "deviceType" extra is compared against these ordinals, so the order of constants matters:
   * for example ADD_SQUARE has ordinal 2 and selects add_device_03, and inserting a constant
   * before it would shift every icon mapping.
   */
  public enum Add_Device_TYPE {

    ADD_UFO,//飞碟
    ADD_UFO_COMMON,//飞碟通用
    ADD_SQUARE,//圆形方款第一代
    ADD_SQUARE_TWO,//圆形方款第二代
    ADD_SQUARE_NEW,//方形新方款
    ADD_SQUARE_NEWTWO,//方形新方款第二代
    ADD_GATEWAY,//网关
    ADD_PLUGIN,//插壁式
    ADD_PLUG,//插排
    ADD_NEWWIND,//新风
  }

  private SharedPreferences mSp;
  private ImageView mIcoImageView;
  private TextView mSsdiView;
  private EditText mPwdView;
  private CheckBox mChangePassWord;
  private TextView mGuideTv2;
  private Button mSumbitView;
  private ActionBar mActionBar;
  private AddDeviceUtil mAddDeviceUtil;
  private SmartDeviceBroadcastReceiver mSmartDeviceAddedReceiver;
  private View mAddDeviceView;
  private PowerManager.WakeLock mWakeLock;

  /**
   * Filled in each onResume from the output of "cat /proc/net/arp" and passed unchanged as the
   * last argument of postConfigResult.
   */
  protected String mWifiRounterMac;
  //添加设备配置次数，无论成功与否都+1
  protected int mConfigCounter;

  private AlertDialog.Builder builder = null;
  private AlertDialog alert = null;
  /**
   * Ordinal of Add_Device_TYPE taken from the "deviceType" extra, defaulting to 0 (ADD_UFO); it is
   * forwarded on relaunch and to the edit screen.
   */
  private int mDeviceType;
  /**
   * 0 selects the mode titled ap_configure and any other value selects onekey_configure; it is
   * passed to AddDeviceUtil and flipped by the action bar button.
   */
  private int mAddDeviceType;

  /**
   * Receives the provisioning outcome; the progress dialog shown by the add click stays up on
   * success until the server bind answers.
   */
  private class SmartDeviceBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // The analytics event is chosen by mode, then the MAC from the "smartdevice.mac" extra is
      // bound to the server.
      if (action.equals("com.smarthome.action_add_device_ap_success")) {
        if (mAddDeviceType == 0) {
          UmengUtil.Event(AddDeviceDetailActivity.this, UmengUtil.UmengEventId.EventApBindOK,
                          new HashMap<>());
        } else {
          UmengUtil.Event(AddDeviceDetailActivity.this, UmengUtil.UmengEventId.EventOneKeyBindOK,
                          new HashMap<>());
        }
        String mac = intent.getStringExtra("smartdevice.mac");
        if (mac != null) {
          toast(mac);
          bindSmartDevice(mac);
        } else {
          // With no MAC nothing is bound or reported and the progress dialog is left as it is.
          Log4j.e("######################## \n mac == null \n #######################");
        }
      } else if (action.equals("com.smarthome.action_add_device_ap_fail")) {
        hideProgressDialog();
        Log4j.i("onError");
        toast(getString(R.string.add_device_fail));

        if (mAddDeviceType == 0) {
          UmengUtil.Event(AddDeviceDetailActivity.this, UmengUtil.UmengEventId.EventApBindFail,
                          new HashMap<>());
        } else {
          UmengUtil.Event(AddDeviceDetailActivity.this, UmengUtil.UmengEventId.EventOneKeyBindFail,
                          new HashMap<>());
        }

        // A provisioning failure has no MAC, so the report sends an empty MAC with the current
        // SSID, typed password and attempt count.
        APModeManager mApModeManager = new APModeManager(AddDeviceDetailActivity.this);
        String ssid = mApModeManager.getSsidNoQute();
        String pwd = mPwdView.getText().toString();

        bindResult(ssid, pwd, "", "fail", "" + mConfigCounter);
      }
    }
  }

  @Override
  protected void onInit() {
    super.onInit();
    setContentView(R.layout.activity_add_device);

    // Both extras are read here because onFindViews uses them for the icon and titles; a missing
    // extra falls back to 0.
    mDeviceType = getIntent().getIntExtra("deviceType", 0);
    mAddDeviceType = getIntent().getIntExtra("type", 0);
    // True only when the running package name matches exactly; passed to AddDeviceUtil with the
    // mode.
    boolean isSmarthome =
        getPackageName().equals("com.weltenia.smarthome");
    mAddDeviceUtil = new AddDeviceUtil(this, mAddDeviceType, isSmarthome);

    mSmartDeviceAddedReceiver = new SmartDeviceBroadcastReceiver();

    IntentFilter filter = new IntentFilter();
    filter.addAction("com.smarthome.action_add_device_ap");
    filter.addAction("com.smarthome.action_add_device_ap_fail");
    filter.addAction("com.smarthome.action_add_device_ap_success");
    // Registered through HardwareHelper and removed in onDestroy with unregisterReceiver, so the
    // receiver lives for the whole activity.
    HardwareHelper.registerAppReceiver(this, mSmartDeviceAddedReceiver, filter);

    PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
    // 创建一个PowerManager.WakeLock 对象，该对象可以用来控制设备休眠
    mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "2026");
  }

  @Override
  protected void onFindViews() {
    super.onFindViews();
    mActionBar = (ActionBar) findViewById(R.id.actionbar);
    // In the icon chain below, ADD_UFO_COMMON and ADD_GATEWAY match no branch, so the layout's own
    // image stays for them.
    mIcoImageView = (ImageView) findViewById(R.id.img);
    mSsdiView = (TextView) findViewById(R.id.ssid);
    mGuideTv2 = (TextView) findViewById(R.id.guide2);
    mPwdView = (EditText) findViewById(R.id.password);

    //根据配网类型,改变设备图标
    if (mDeviceType == Add_Device_TYPE.ADD_UFO.ordinal()) {
      //飞碟配网
      mIcoImageView.setImageResource(R.mipmap.add_device_01);
    } else if (mDeviceType == Add_Device_TYPE.ADD_SQUARE.ordinal()) {
      //方形配网
      mIcoImageView.setImageResource(R.mipmap.add_device_03);
    } else if (mDeviceType == Add_Device_TYPE.ADD_SQUARE_TWO.ordinal()) {
      //方形配网二代
      mIcoImageView.setImageResource(R.mipmap.add_device_04);
    } else if (mDeviceType == Add_Device_TYPE.ADD_SQUARE_NEW.ordinal()) {
      //新方形配网
      mIcoImageView.setImageResource(R.mipmap.add_device_05);
    } else if (mDeviceType == Add_Device_TYPE.ADD_SQUARE_NEWTWO.ordinal()) {
      //新方形配网2代
      mIcoImageView.setImageResource(R.mipmap.add_device_06);
    } else if (mDeviceType == Add_Device_TYPE.ADD_PLUGIN.ordinal()) {
      //插座配网
      mIcoImageView.setImageResource(R.mipmap.add_device_07);
    } else if (mDeviceType == Add_Device_TYPE.ADD_PLUG.ordinal()) {
      //插排配网
      mIcoImageView.setImageResource(R.mipmap.add_device_08);
    } else if (mDeviceType == Add_Device_TYPE.ADD_NEWWIND.ordinal()) {
      //新风配网
      mIcoImageView.setImageResource(R.mipmap.add_device_09);
    }

    mChangePassWord = (CheckBox) findViewById(R.id.cbDisplayPassword);//密码可见
    mChangePassWord.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Both input types keep TYPE_CLASS_TEXT; only the variation changes between visible and
        // masked password.
        if (isChecked) {
          mPwdView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
          mPwdView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
      }
    });

    // Holds the last password typed on any network; onResume may replace it with the password
    // stored for the matching SSID.
    mSp = getSharedPreferences("passwordFile", Context.MODE_PRIVATE);
    String password = mSp.getString("password", "");
    if (!TextUtils.isEmpty(password)) {
      mPwdView.setText(password);
    }

    /**
     * 该按钮在AP配网与一键配网之间切换
     */
    mSumbitView = mActionBar.getSumbitView();

      // The title names the current mode and the button offers the other one.
      if (mAddDeviceType == 0) {
        mActionBar.setTitle(R.string.ap_configure);
        mSumbitView.setText(R.string.onekey_configure);
      } else {
        mActionBar.setTitle(R.string.onekey_configure);
        mSumbitView.setText(R.string.ap_configure);
      }
      mSumbitView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // The mode is flipped and the screen relaunched instead of updated in place, so onInit
          // runs again and builds a new AddDeviceUtil and receiver for the new mode.
          if (mAddDeviceType == 0) {
            mAddDeviceType = 1;
            launchThisActivity();
          } else {
            mAddDeviceType = 0;
            launchThisActivity();
          }
        }
      });

    mGuideTv2.setOnClickListener(this);
    mAddDeviceView = findViewById(R.id.add_device);
    mAddDeviceView.setOnClickListener(this);
  }

  private void launchThisActivity() {
    Intent intent = new Intent();
    intent.setClass(AddDeviceDetailActivity.this, AddDeviceDetailActivity.class);
    intent.putExtra("type", mAddDeviceType);
    intent.putExtra("deviceType", mDeviceType);
    startActivity(intent);
    // Finishing leaves a single copy of this screen on the back stack; its onDestroy stops the old
    // AddDeviceUtil and unregisters the old receiver.
    AddDeviceDetailActivity.this.finish();
  }

  @Override
  protected void onInitViews() {
    super.onInitViews();
  }

  /**
   * 获取当前选择分组
   */
  private Tag getCurrentTag() {
    // Reads the currently selected group from preferences, defaulting to id 0 and the "all"
    // string.
    int tagid = GlobalApplication.PREF_MANAGER.getInt("tagid", 0);
    String tagname = GlobalApplication.PREF_MANAGER.getString("tagname", getString(R.string.all));
    Tag tag = new Tag();
    tag.setTagId(tagid);
    tag.setTagName(tagname);
    return tag;
  }


  /**
   * 绑定设备至服务器
   */
  protected void bindSmartDevice(final String mac) {
    final Tag tag = getCurrentTag();
    GlobalApplication.getInstance();
    String userid = GlobalApplication.PREF_MANAGER.getString("userid", "");

    Log4j.i("mac=" + StringUtils.splitMacWithLine(mac) + ";userid=" + userid + ";tagid=" + tag.getTagid());
    Rest rest = new Rest("equipment/bind");
    // The MAC goes through splitMacWithLine before sending, and slaveId "00-00" matches the slave
    // id set on the local device below.
    rest.addParam("mac", StringUtils.splitMacWithLine(mac));
    rest.addParam("slaveId", "00-00");
    rest.addParam("userId", userid);
    rest.addParam("tagId", "" + tag.getTagid());
    rest.addParam("customerCode", getString(R.string.customerid));
    rest.post(new com.weltenia.smarthome.network.Callback() {
      @Override
      public void onSuccess(JSONObject rawJsonObj, int state, String msg) {
        hideProgressDialog();
        toast(getString(R.string.add_device_success));
        Log4j.i("success" + rawJsonObj.toString());

        //添加智能设备
        try {
          // Only the "data" object is parsed; a missing key throws JSONException and skips
          // registration, reporting and navigation.
          String data = rawJsonObj.getJSONObject("data").toString();
          DeviceEntity device = JsonUtil.jsonStringToObject(data, DeviceEntity.class);

          // Dashes are stripped from the product type before it picks the SmartDevice
          // implementation from the factory.
          String type = device.getPrdtype().replace("-", "");
          String vcode = device.getValidatecode().replace("-", "");
          SmartDevice smartDevice = SmartDeviceFactory.getSmartDeviceInstance(type, AddDeviceDetailActivity.this);

          smartDevice.setDeviceEntity(type, StringUtils.splitMacWithLine(mac), vcode);
          // The permission value "2" and slave id "00-00" are set locally on the new entity, not
          // taken from the server response.
          smartDevice.getDeviceEntity().setPermissions("2");
          smartDevice.getDeviceEntity().setSlaveid("00-00");
          // The key is the server MAC without dashes plus "0000"; for example "AA-BB-CC-DD-EE-FF"
          // gives "AABBCCDDEEFF0000".
          String deviceKey = device.getMac().replace("-", "") + "0000";
          DeviceManager.putBaseDevice(deviceKey, smartDevice);
          smartDevice.start();
          //修改设备
          Bundle bundle = new Bundle();
          bundle.putString("mac", device.getMac());
          bundle.putString("slaveMac", device.getSlaveid());
          bundle.putString("equipmentid", device.getEquipmentid());
          bundle.putString("equipmenturl", device.getEquipmenturl());
          bundle.putInt("deviceType", mDeviceType);
          bundle.putInt("type", mAddDeviceType);
          APModeManager mApModeManager = new APModeManager(AddDeviceDetailActivity.this);
          String ssid = mApModeManager.getSsidNoQute();
          String pwd = mPwdView.getText().toString();

          // The success report is sent before the edit screen opens, using the MAC from the
          // broadcast, not the one from the server.
          bindResult(ssid, pwd, mac, "success", mConfigCounter + "");

          BaseActivity.launch(AddDeviceDetailActivity.this, ChangeDeviceInfoActivity.class, bundle);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }

      @Override
      public void onFailure(JSONObject rawJsonObj, int state, String msg) {
        // Logs the raw response, hides the dialog and shows the server message before reporting
        // the failure.
        Log4j.i(rawJsonObj.toString());
        hideProgressDialog();
        alert(msg);

        APModeManager mApModeManager = new APModeManager(AddDeviceDetailActivity.this);
        String ssid = mApModeManager.getSsidNoQute();
        String pwd = mPwdView.getText().toString();

        bindResult(ssid, pwd, mac, "fail", mConfigCounter + "");
      }

      @Override
      public void onError() {
        hideProgressDialog();
        Log4j.i("onError__>");
        // Try again calls bindSmartDevice with the same MAC, so only the server bind is repeated;
        // provisioning is not rerun and the counter does not change.
        builder = new AlertDialog.Builder(AddDeviceDetailActivity.this);
        alert = builder.setTitle(getString(R.string.device_bind_fail))
                       .setMessage(getString(R.string.add_device_fail))
                       .setNegativeButton(
                           getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                          }).setPositiveButton(
                          getString(R.string.try_again), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                              AddDeviceDetailActivity.this.bindSmartDevice(mac);
                            }
                          })
                       .create();
        alert.show();

        APModeManager mApModeManager = new APModeManager(AddDeviceDetailActivity.this);
        String ssid = mApModeManager.getSsidNoQute();
        String pwd = mPwdView.getText().toString();

        bindResult(ssid, pwd, mac, "fail", mConfigCounter + "");
      }
    });
  }

  /**
   * 发送配网结果
   */
  protected void bindResult(String ssid, String password, String mac, String result, String counter) {
    //获取5G或2.4G标志
    APModeManager mApModeManager = new APModeManager(this);
    // Before Lollipop the report always says "2.4GHz"; from Lollipop on it sends the WifiInfo
    // frequency in MHz as digits, such as "2437" or "5180".
    String frequency = "2.4GHz";
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      frequency = "" + mApModeManager.getWifiManager().getConnectionInfo().getFrequency();
    }
    // Signal strength is the current connection's RSSI in dBm, sent as a string.
    String level = "" + mApModeManager.getWifiManager().getConnectionInfo().getRssi();
    // The username comes from the application's getUser_2 object and goes into the report with the
    // router ARP output.
    String user = GlobalApplication.getInstance().getUser_2().getUsername();
    WifiConfigResultUtility.postConfigResult(mac, user,
                                             GlobalApplication.getInstance().getApplicationContext(),
                                             frequency, level, ssid, password, result,
                                             counter, mWifiRounterMac);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.add_device:
        // The SSID is read when the button is tapped, so a network change after onResume is still
        // picked up.
        APModeManager mApModeManager = new APModeManager(this);
        String ssid = mApModeManager.getSsidNoQute();
        String pwd = mPwdView.getText().toString();
        showProgressDialog("", getString(R.string.pls_wait_for_add_device));
        ProgressDialog dialog = getProgressDialog();
        // Back can dismiss the dialog, but a touch outside cannot.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        // The SSID and password pair is stored so onResume can refill the password when the phone
        // is on the same network again.
        GlobalApplication.PREF_MANAGER.putString("wifi.ssid", ssid);
        GlobalApplication.PREF_MANAGER.putString("wifi.pwd", pwd);

        SharedPreferences.Editor edit = mSp.edit();
        edit.putString("password", pwd);
        edit.apply();

        // Provisioning starts here and its result arrives later through the receiver; the counter
        // is raised on every tap, success or not.
        mAddDeviceUtil.add(ssid, pwd);
        mConfigCounter++;
        break;
      case R.id.guide2:
        // The positive button opens the system Wi-Fi settings; returning fires onResume, which
        // refreshes the SSID text.
        builder = new AlertDialog.Builder(this);
        alert = builder.setTitle(getString(R.string.sweet_tip)).setMessage(getString(R.string.set_wifi))
                       .setPositiveButton(
                        getString(R.string.iknow), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                            }
                          })
                       .create();
        alert.show();
        break;
      default:
        break;
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    mWakeLock.acquire();
    // The ARP table is read again on every resume, so the value is current after the user switches
    // network in settings.
    String command = "cat /proc/net/arp";
    mWifiRounterMac = WifiConfigResultUtility.execCommand(command);

    APModeManager mApModeManager = new APModeManager(this);
    String ssid = mApModeManager.getSsidNoQute();
    // An empty SSID shows the "no wifi" text and turns the guide link into a prompt to connect.
    if (TextUtils.isEmpty(ssid)) {

      SpannableString span = new SpannableString(getString(R.string.to_connect_wifi));
      span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_yellow)), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      span.setSpan(new UnderlineSpan(), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      mSsdiView.setText(getString(R.string.no_wifi));
      mGuideTv2.setText(span);
    } else {

      SpannableString span = new SpannableString(getString(R.string.change_wifi));
      span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_yellow)), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      span.setSpan(new UnderlineSpan(), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      mSsdiView.setText(getString(R.string.correct_wifi, ssid));
      mGuideTv2.setText(span);
    }

    // Only when the network type name is exactly "wifi" are the password field and add button
    // enabled; the gray background is set only in the disabled branch.
    if (NetWorkUtils.getNetworkTypeName(this).equals("wifi")) {
      mPwdView.setEnabled(true);
      mAddDeviceView.setClickable(true);
    } else {
      mPwdView.setEnabled(false);
      mAddDeviceView.setClickable(false);
      mAddDeviceView.setBackgroundColor(getResources().getColor(R.color.gray_de));
    }

    //如果与存储的ssid一致，则显示已存储的密码
    String defaultSsid = GlobalApplication.PREF_MANAGER.getString("wifi.ssid", "");
    String defaultPwd = GlobalApplication.PREF_MANAGER.getString("wifi.pwd", "");
    // When the phone is on the stored SSID, its stored password replaces the one restored in
    // onFindViews.
    if (defaultSsid.equals(mApModeManager.getSsidNoQute())) {
      mPwdView.setText(defaultPwd);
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
    // Stops any provisioning still running before the receiver that reports its outcome is
    // removed.
    mAddDeviceUtil.stop();
    unregisterReceiver(mSmartDeviceAddedReceiver);
  }
}
