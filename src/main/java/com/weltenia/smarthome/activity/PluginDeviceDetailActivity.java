/*
 * Shows and controls one air-conditioning device, identified by the integer handle passed in the
 * launching intent, on top of the shared SmartDeviceDetailActivity screen. onInit subscribes this
 * activity to ranges of kit events, and callback answers event 4 or 402 by re-reading the device a
 * second later through onInitViews. onInitViews copies power, set temperature, room temperature,
 * swing, child lock, schedule, mode and fan gear from acGetInfo into the widgets. User input flows
 * the other way: the power box, swing box, radio groups and temperature control each call an acSet
 * method on acKit with the handle, and most also record an analytics event. onResume prompts for
 * cloud code matching when none is recorded, and onDestroy removes the event registration made in
 * onInit.
 */
package com.weltenia.smarthome.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixnezo.wukit.clibinterface.ClibAirPlugInfo;
import com.ixnezo.wukit.clibinterface.ClibAirplugCurveCtrl;
import com.ixnezo.wukit.clibinterface.ClibElecDaysInfo;
import com.ixnezo.wukit.clibinterface.ClibElecInfo;
import com.ixnezo.wukit.clibinterface.ClibElecItem;
import com.ixnezo.wukit.clibinterface.ClibElecStat;
import com.ixnezo.wukit.kitapis.KitElecApi;
import com.ixnezo.wukit.kits.WukitEventHandler;
import com.ixnezo.wukit.support_devs.wukong.AirplugKit;
import com.ixnezo.wukit.user.KitLanDev;
import com.weltenia.api.util.Log4j;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.entity.OperatingData;
import com.weltenia.smarthome.family.ShareFamily.ShareActivity;
import com.weltenia.smarthome.network.Rest;
import com.weltenia.smarthome.utils.DateUtil;
import com.weltenia.smarthome.utils.JsonUtil;
import com.weltenia.smarthome.utils.UmengUtil;
import com.weltenia.smarthome.utils.Utils;
import com.weltenia.smarthome.widget.CircleChartView;
import com.weltenia.smarthome.widget.ScrollLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginDeviceDetailActivity extends SmartDeviceDetailActivity
        implements WukitEventHandler,
        RadioGroup.OnCheckedChangeListener {

    protected View mCloudMatchView;

    protected CheckBox mShakeView;
    protected RadioGroup mModeGroup;
    protected RadioButton mCodeModeButton;
    protected RadioButton mHotModeButton;
    protected RadioButton mWindModeButton;
    protected RadioButton mAutoModeButton;
    protected RadioButton mWetModeButton;
    protected RadioGroup mWindSpeedGroup;
    protected RadioButton mWeakWindButton;
    protected RadioButton mMidWindButton;
    protected RadioButton mStrongWindButton;
    protected RadioButton mAutoWindButton;
    protected TextView mPowerTv;
    private CircleChartView mChart;
    /**
     * Device handle read from the launching intent's "handle" extra, defaulting to 0; every kit
     * call and every child screen opened from here is keyed by it.
     */
    int handle;
    ArrayList<KitLanDev> lanDevs;
    /**
     * The global kit cast to AirplugKit; all device reads (acGetInfo) and writes (acSet methods)
     * on this screen go through it.
     */
    AirplugKit acKit;
    private LinearLayout mPower_item;
    private LinearLayout mDevice_share;
    @Override
    protected void onInit() {
        super.onInit();
        setContentView(R.layout.activity_smartdevice_detail_plugin);

        handle = getIntent().getIntExtra("handle", 0);
        acKit = (AirplugKit) (GlobalApplication.getKit());
        if (acKit == null) {
            toast(this.getString(R.string.no_device));
            finish();
        }
        // The first range is registered with handle 0 and the rest with this device's handle;
        // callback acts only on event 4, from the 0–99 range, and event 402, which lies in both
        // 400–499 and 401–402, so the other events are received and ignored.
        GlobalApplication.getKit().registerEvent(100, 199, 0, this);
        GlobalApplication.getKit().registerEvent(0, 99, handle, this);
        GlobalApplication.getKit().registerEvent(400, 499, handle, this);
        GlobalApplication.getKit().registerEvent(300, 399, handle, this);
        GlobalApplication.getKit().registerEvent(401, 402, handle, this);
    }

    @Override
    protected void onFindViews() {
        super.onFindViews();
        mMainLockButton.setVisibility(View.GONE);
        mCloudMatchView = findViewById(R.id.match_item);
        // Registered with this activity so the overridden onClick below routes match_item and
        // timer_item.
        mCloudMatchView.setOnClickListener(this);
        findViewById(R.id.timer_item).setOnClickListener(this);
        mModeGroup = (RadioGroup) findViewById(R.id.modes_group);
        mCodeModeButton = (RadioButton) findViewById(R.id.cold);
        mHotModeButton = (RadioButton) findViewById(R.id.hot);
        mWindModeButton = (RadioButton) findViewById(R.id.wind);
        mAutoModeButton = (RadioButton) findViewById(R.id.auto);
        mWetModeButton = (RadioButton) findViewById(R.id.wet);
        mWindSpeedGroup = (RadioGroup) findViewById(R.id.speed_group);
        mWeakWindButton = (RadioButton) findViewById(R.id.weak_wind);
        mMidWindButton = (RadioButton) findViewById(R.id.mid_wind);
        mStrongWindButton = (RadioButton) findViewById(R.id.strong_wind);
        mAutoWindButton =(RadioButton) findViewById(R.id.auto_wind);

        mPower_item = (LinearLayout) findViewById(R.id.active_power_item);
        mPowerTv = (TextView) findViewById(R.id.power_tv);
        mPower_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                powerInfoLaunch();
            }
        });
        // Power toggle: reads on/off from the device rather than from the checkbox, sends the
        // opposite, and updates the checkbox at once instead of waiting for the device to report
        // back; when acGetInfo returns null nothing is sent and no event is logged.
        mDeviceLockView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ClibAirPlugInfo acInfo = acKit.acGetInfo(handle);
                if (acInfo != null) {
                    boolean status = acInfo.air_work_stat.onoff;
                    acKit.acSetPower(handle, !status);
                    mDeviceLockView.setChecked(!status);

                    HashMap<String, String> params = new HashMap<String, String>();
                    // The logged value is the new state, e.g. "true" when the device was off.
                    params.put("on", "" + !status);
                    params.put("device", mDevice.getDeviceEntity().getPrdtype());
                    UmengUtil.Event(PluginDeviceDetailActivity.this, UmengUtil.UmengEventId.EventLock, params);
                }
            }
        });

        mLl_apponintment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAppointment();
            }
        });

        mChildrenLockView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
            }
        });
        mDeviceLockView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
            }
        });
        mShakeView = (CheckBox) findViewById(R.id.shake);
        mDevice_share = (LinearLayout) findViewById(R.id.device_share);
        // Sharing is offered only when the entity's permissions string is exactly "1"; any other
        // value hides the entry.
        if (mDevice.getDeviceEntity().getPermissions().equals("1")) {
            mDevice_share.setVisibility(View.VISIBLE);
        } else {
            mDevice_share.setVisibility(View.GONE);
        }
        mDevice_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ShareActivity gets the entity's id, mac, slave id and name as extras, not the
                // handle.
                Intent intent = new Intent(PluginDeviceDetailActivity.this,ShareActivity.class);
                intent.putExtra("equipmentid",mDevice.getDeviceEntity().getEquipmentid());
                intent.putExtra("mac",mDevice.getDeviceEntity().getMac());
                intent.putExtra("slaveid",mDevice.getDeviceEntity().getSlaveid());
                intent.putExtra("equipName",mDevice.getDeviceEntity().getEquipmentname());
                startActivity(intent);
            }
        });
        // Swing toggle: a stored wind_direct of 0 becomes 1 and any non-zero value becomes 0, so
        // this listener only ever sends 0 or 1; the analytics event below is recorded even when
        // acGetInfo returned null.
        mShakeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ClibAirPlugInfo acInfo = acKit.acGetInfo(handle);
                if (acInfo != null) {
                    byte derect = acInfo.air_work_stat.wind_direct == 0 ? (byte) 1 : 0;
                    acKit.acSetWindDirection(handle, derect);
                    mShakeView.setChecked(derect != 0);
                }

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("device", mDevice.getDeviceEntity().getPrdtype());
                UmengUtil.Event(PluginDeviceDetailActivity.this, UmengUtil.UmengEventId.EventChangeWindDirect, params);

            }
        });

        // Energy data is optional: a kit that does not implement KitElecApi, or a null info for
        // this handle, ends the method here and leaves mCur_power and mTotalelec at 0.
        if (!(GlobalApplication.getKit() instanceof KitElecApi))
            return;

        KitElecApi elecApi = (KitElecApi) GlobalApplication.getKit();

        ClibElecInfo elecInfo = elecApi.elecGetInfo(handle);

        if (elecInfo == null)
            return;

        float cur_milli_power = elecInfo.cur_milli_power / 1000f;

        mCur_power = elecInfo.cur_power;

        ClibElecItem total = elecInfo.total_elec;

        mTotalelec = total.elec;

        ClibElecStat stat = elecInfo.elec_stat_info;

        ClibElecDaysInfo daysInfo = elecInfo.elec_days_info;

        short days_count = daysInfo.days_count;

        int nearest_data_time = daysInfo.nearest_data_time;

        short[] elec_data = daysInfo.elec_data;
    }
    private LinearLayout mLinearlayout;
    private TextView mContent_mode;
    private ScrollLayout mScrollLayout;
    private int mCur_power;
    private int mTotalelec;
    /**
     * Requests the three most recent action log entries for this equipment and user (start 1,
     * count 3) and appends one centred TextView per entry to mLinearlayout, each reading creation
     * hour, user name and the action mapped through Utils.getMode.
     */
    private void getData() {
        String equipmentid = mDevice.getDeviceEntity().getEquipmentid();
        String userid = GlobalApplication.getInstance().getUser_2().getUserid();
        Log4j.i(">>>>>>>" + equipmentid);
        Log4j.i(">>>>>>>" + userid);
        Rest rest = new Rest("log/equipment/action");
        rest.addParam("userId", userid);
        rest.addParam("count", 3);
        rest.addParam("start", 1);
        rest.addParam("equipmentId%20", equipmentid);
        rest.get(new com.weltenia.smarthome.network.Callback() {
            @Override
            public void onSuccess(JSONObject rawJsonObj, int state, String msg) throws JSONException {
                JSONObject jso = rawJsonObj.getJSONObject("data");
                JSONArray jsonArray = jso.getJSONArray("dataList");
                List<OperatingData> dataList = JsonUtil.jsonArrayStringToList(jsonArray.toString(), OperatingData.class);
                Log4j.i(">>>>" + dataList.toString());
                // Alpha drops by 0.2 per row, so three rows fade as 1.0, 0.8 and 0.6.
                Float alp = 1.0f;
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                for (OperatingData data : dataList) {
                    StringBuilder builder = new StringBuilder();
                    builder.append(DateUtil.stampToHour(data.getCreateTime()) + " ");
                    builder.append(data.getUserName() + " ");
                    builder.append(Utils.getMode(data.getAction()) + " ");
                    TextView textView = new TextView(PluginDeviceDetailActivity.this);
                    textView.setAlpha(alp);
                    textView.setLayoutParams(layoutParams);
                    textView.setGravity(Gravity.CENTER_HORIZONTAL);
                    textView.setText(builder);
                    alp -= 0.2f;
                    mLinearlayout.addView(textView);
                }

            }

            @Override
            public void onFailure(JSONObject rawJsonObj, int state, String msg) {

            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * Child screens receive only the handle and read the device through it.
     */
    private void startAppointment() {
        Bundle bundle = new Bundle();
        bundle.putInt("handle", handle);
        AppointmentActivity.launch(this, AppointmentActivity.class, bundle);
    }

    private void powerInfoLaunch() {
        Bundle bundle = new Bundle();
        bundle.putInt("handle", handle);
        PowerInfoActivity.launch(this, PowerInfoActivity.class, bundle);
    }

    /**
     * A device counts as matched when the kit sets is_match_code or a previous match recorded at
     * least one code; e.g. is_match_code false with code_num 0, or with last_match_info null, is
     * unmatched.
     */
    boolean isMatched(ClibAirPlugInfo acInfo) {
        return acInfo.is_match_code || (acInfo.last_match_info != null && acInfo.last_match_info.code_num > 0);
    }

    /**
     * Does nothing when the device info is unavailable or already matched; otherwise shows a
     * dialog that back and outside touches cannot dismiss, so the user must either open
     * CloudMatchActivity or leave this screen.
     */
    protected void showCloudMatch() {
        ClibAirPlugInfo acInfo = acKit.acGetInfo(handle);
        if (acInfo == null)
            return;

        if (!isMatched(acInfo)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.cloud_match_now_or_not);
            builder.setTitle(R.string.prompt);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.cloud_match_now, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Bundle bundle = new Bundle();
                    bundle.putInt("handle", handle);
                    Intent intent = new Intent();
                    intent.setClass(PluginDeviceDetailActivity.this, CloudMatchActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Declining closes this detail screen as well as the dialog.
                    PluginDeviceDetailActivity.this.finish();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from CloudMatchActivity without a match shows the
        // prompt again.
        showCloudMatch();
    }

    @Override
    protected void onInitViews() {
        super.onInitViews();
        // Also runs from callback after device events, so every step here must tolerate being
        // repeated.
        ClibAirPlugInfo acInfo = acKit.acGetInfo(handle);
        if (acInfo != null) {
            byte temp = acInfo.air_work_stat.temp;
            // The control view is re-initialised only when the whole-degree setting differs; e.g.
            // a device temp of 26 against a stored 24.0 stores 26, redraws the control and shows
            // "26", while 26 against 26.4 counts as equal because the cast truncates 26.4 to 26.
            if (temp != (int) mDevice.getTptSetting()) {
                mDevice.setTptSetting(temp);
                controlView.initData(mDevice);
                mDegreeTv.setText("" + Math.round(temp));
            }
        }
        if (acInfo != null) {
            mInnerTv.setText(getString(R.string.inner_temp, String.valueOf(acInfo.room_temp)));
            mDeviceLockView.setChecked(acInfo.air_work_stat.onoff);


            ClibAirplugCurveCtrl curveCtrl = acInfo.tempCurve;

            // The schedule switch is checked when the temperature curve is absent or has no nodes,
            // and unchecked when it has nodes.
            if (curveCtrl == null || curveCtrl.nodes == null || curveCtrl.nodes.length == 0)
                mApponintment.setChecked(true);
            else
                mApponintment.setChecked(false);

            byte derect = acInfo.air_work_stat.wind_direct;
            if (derect == 0)
                mShakeView.setChecked(false);
            else
                mShakeView.setChecked(true);

            byte isLock = acInfo.child_lock_value;
            // Only a child_lock_value of exactly 1 shows the lock as on.
            mChildrenLockView.setChecked(isLock == 1);
        }

        if (acInfo != null) {

            byte mode = acInfo.air_work_stat.mode;//模式
            // Mode codes map 0 auto, 1 cold, 2 wet, 3 wind, 4 hot, matching onCheckedChanged; any
            // other code leaves the group's current selection.
            switch (mode) {
                case 0:
                    mModeGroup.check(R.id.auto);
                    break;
                case 1:
                    mModeGroup.check(R.id.cold);
                    break;
                case 2:
                    mModeGroup.check(R.id.wet);
                    break;
                case 3:
                    mModeGroup.check(R.id.wind);
                    break;
                case 4:
                    mModeGroup.check(R.id.hot);
                    break;
            }
            // Gear codes outside 0–3 fall through the switch and leave the speed group as it was.
            byte wind = acInfo.air_work_stat.wind;

            // 风挡 0：自动 1：强风 2：中风 3：弱风
            switch (wind) {
                case 0:
                    mWindSpeedGroup.check(R.id.auto_wind);
                    break;
                case 1:
                    mWindSpeedGroup.check(R.id.strong_wind);
                    break;
                case 2:
                    mWindSpeedGroup.check(R.id.mid_wind);
                    break;
                case 3:
                    mWindSpeedGroup.check(R.id.weak_wind);
                    break;
            }

        }
        // Listeners are attached only after the groups are set, so the first pass does not send
        // mode or gear back to the device; on later passes they are already attached, and
        // RadioGroup.check fires them only when the checked id actually changes.
        mModeGroup.setOnCheckedChangeListener(this);
        mWindSpeedGroup.setOnCheckedChangeListener(this);
    }


    @Override
    public void onClick(View v) {
        // The base class handles its own views first; the bundle with the handle is built on every
        // click, even when neither case below matches.
        super.onClick(v);

        Bundle bundle = new Bundle();
        bundle.putInt("handle", handle);
        Intent intent = new Intent();

        switch (v.getId()) {
            case R.id.match_item:
                intent.setClass(PluginDeviceDetailActivity.this, CloudMatchActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;

            case R.id.timer_item:
                intent.setClass(this, PluginTimerListActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("device", mDevice.getDeviceEntity().getPrdtype());
                UmengUtil.Event(this, UmengUtil.UmengEventId.EventPluginTimer, params);
                break;
            default:
                break;
        }
    }

    @Override
    public void callback(int eventID, int handle2, int result) {
        switch (eventID) {

            case 4:
                // Refreshes one second after event 4 or 402, posting to the main looper so
                // onInitViews updates widgets on the UI thread; handle2 and result are not
                // compared, so such an event for any registered handle triggers a refresh.
                new Handler(this.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onInitViews();
                    }
                }, 1000);
                break;

            case 402:
                new Handler(this.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onInitViews();
                    }

                }, 1000);
                break;

            default:
                break;
        }
    }


    /*
     * 点击后事件触发
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Translates the checked button back into the codes onInitViews reads, e.g. cold sends
        // mode 1 and strong_wind sends gear 1.
        switch (checkedId) {

            case R.id.cold:
                onMode((byte) 1);
                break;

            case R.id.hot:
                onMode((byte) 4);
                break;

            case R.id.wind:
                onMode((byte) 3);
                break;

            case R.id.auto:
                onMode((byte) 0);
                break;

            case R.id.wet:
                onMode((byte) 2);
                break;

            case R.id.weak_wind:
                onWindPower((byte) 3);
                break;

            case R.id.mid_wind:
                onWindPower((byte) 2);
                break;

            case R.id.strong_wind:
                onWindPower((byte) 1);
                break;

            case R.id.auto_wind:
                onWindPower((byte) 0);
                break;
        }
        // Called after every checked change, including ids that match no case.
        notifySmartDeviceDataChanged();
    }

    /**
     * The mode is sent only when device info is available, but the analytics event is recorded
     * either way; onWindPower follows the same pattern.
     */
    protected void onMode(byte mode) {
        ClibAirPlugInfo airInfo = acKit.acGetInfo(handle);
        if (airInfo != null) {
            acKit.acSetMode(handle, mode);
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("device", mDevice.getDeviceEntity().getPrdtype());
        UmengUtil.Event(this, UmengUtil.UmengEventId.EventChangeMode, params);
    }

    @Override
    protected void onTmpChanged(float tpt) {
        // The label shows the rounded stored setting, while the device receives tpt cast to byte,
        // which truncates; e.g. tpt 25.7 sends 25.
        mDegreeTv.setText("" + Math.round(mDevice.getTptSetting()));
        ClibAirPlugInfo airInfo = acKit.acGetInfo(handle);
        if (airInfo != null) {
            acKit.acSetTemp(handle, (byte) tpt);
        }
    }

    protected void onWindPower(byte power) {
        ClibAirPlugInfo airInfo = acKit.acGetInfo(handle);
        if (airInfo != null) {
            acKit.acSetWindGear(handle, power);
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("device", mDevice.getDeviceEntity().getPrdtype());
        UmengUtil.Event(this, UmengUtil.UmengEventId.EventChangeWindStrength, params);
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the registrations made in onInit for this handler, so the kit stops calling
        // callback once the screen is destroyed.
        GlobalApplication.getKit().unRegisterEvent(this);
    }
}
