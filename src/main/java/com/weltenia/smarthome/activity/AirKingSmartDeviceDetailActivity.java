/*
 * Shows and edits one AirKing device. onInit sets the layout, onFindViews looks up views and wires
 * the smooth-wind checkbox, and onInitViews copies the device's stored mode and wind speed into
 * the radio groups before attaching their listeners. Each user change writes a two-digit code into
 * the shared mDevice, cast to AirKingDevice, and calls commit(null); mode changes also call
 * notifySmartDeviceDataChanged. Tapping the program row opens a web chart for the device and logs
 * an analytics event. Mode codes here are 00 wind, 01 hot, 02 cold, 03 auto and 07 wet.
 */
package com.weltenia.smarthome.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.weltenia.api.device.AirKingDevice;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.utils.UmengUtil;
import com.weltenia.smarthome.network.Rest;

import java.util.HashMap;

public class AirKingSmartDeviceDetailActivity extends SmartDeviceDetailActivity
        implements RadioGroup.OnCheckedChangeListener {

    /**
     * Holds the five mode buttons; this activity becomes its checked-change listener in
     * onInitViews.
     */
    protected RadioGroup mModeGroup;

    protected RadioButton mCodeModeButton;

    protected RadioButton mHotModeButton;

    protected RadioButton mWindModeButton;

    protected RadioButton mAutoModeButton;

    protected RadioButton mWetModeButton;

    protected View mEnergyView;

    protected View mQuickSettingsView;

    /**
     * Two-choice speed group: weak writes device code 01 and strong writes 05.
     */
    protected RadioGroup mSpeedGroupView;

    /**
     * Mirrors the device's wind switch: checked for "01", unchecked for any other value.
     */
    protected CheckBox mSmoothWindView;

    @Override
    protected void onInit() {
        super.onInit();

        // The layout set here supplies every id that onFindViews looks up.
        setContentView(R.layout.activity_smartdevice_detail_air_king);
    }

    @Override
    protected void onFindViews() {
        super.onFindViews();

        mModeGroup = (RadioGroup) findViewById(R.id.modes_group);
        mCodeModeButton = (RadioButton) findViewById(R.id.cold);
        mHotModeButton = (RadioButton) findViewById(R.id.hot);
        mWindModeButton = (RadioButton) findViewById(R.id.wind);
        mAutoModeButton = (RadioButton) findViewById(R.id.auto);
        mWetModeButton = (RadioButton) findViewById(R.id.wet);

        mEnergyView = findViewById(R.id.active_power_item);
        // Both rows send taps to onClick, which handles only program_item itself and leaves other
        // ids to super.onClick.
        mEnergyView.setOnClickListener(this);

        mQuickSettingsView = findViewById(R.id.program_item);
        mQuickSettingsView.setOnClickListener(this);

        mSpeedGroupView = (RadioGroup) findViewById(R.id.speed_group);

        mSmoothWindView = (CheckBox) findViewById(R.id.smooth_wind);

        // mDevice must already be an AirKingDevice here, or the cast throws ClassCastException;
        // the final local is captured by the listener below.
        final AirKingDevice airSmartDevice = (AirKingDevice) mDevice;

        // The box is set before its listener is attached, so this initial state is not committed
        // back to the device.
        if(airSmartDevice.getWindSwitch().equals("01")){
            mSmoothWindView.setChecked(true);
        }else{
            mSmoothWindView.setChecked(false);
        }
        mSmoothWindView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking writes "01" and unchecking writes "00", then commit is called with
                // null.
                airSmartDevice.setWindSwitch(isChecked?"01":"00");
                airSmartDevice.commit(null);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.program_item) {
            // The query carries the equipment id and the min and max Tpt settings; WebViewActivity
            // receives the Rest.webUrl result, not this raw string.
            String url = "http://api2.device-cloud.example/chart.jsp?id=" + mDevice.getDeviceEntity().getEquipmentid() + "&min=" + mDevice.getMinTptSetting() + "&max=" + mDevice.getMaxTptSetting();

            Bundle bundle = new Bundle();
            bundle.putString("url", Rest.webUrl(url));
            bundle.putString("title", getString(R.string.program));
            bundle.putBoolean("vertScreen", false);
            launch(this, WebViewActivity.class, bundle);

            HashMap<String,String> params = new HashMap<String,String>();
            // Tags the analytics event with the device's product type.
            params.put("device", mDevice.getDeviceEntity().getPrdtype());
            UmengUtil.Event(this,UmengUtil.UmengEventId.EventProgram,params);

            mDrawerLayout.closeDrawer(Gravity.END);
        }
    }

    @Override
    protected void onInitViews() {
        super.onInitViews();

        final AirKingDevice airSmartDevice = (AirKingDevice) mDevice;

        // "FF" skips the restore. Otherwise the two-digit code is parsed, so "07" gives 7 and
        // checks wet, while codes with no case leave the group as it is.
        String mode = airSmartDevice.getMode();
        if(!mode.equals("FF")) {
            switch (Integer.parseInt(mode)) {
                case 3:
                    mModeGroup.check(R.id.auto);
                    break;
                case 2:
                    mModeGroup.check(R.id.cold);
                    break;
                case 1:
                    mModeGroup.check(R.id.hot);
                    break;
                case 0:
                    mModeGroup.check(R.id.wind);
                    break;
                case 7:
                    mModeGroup.check(R.id.wet);
                    break;
                default:
                    break;
            }
        }
        // Attached after the check above, so restoring the stored mode in this call does not reach
        // onCheckedChanged.
        mModeGroup.setOnCheckedChangeListener(this);

        String curSpeed = airSmartDevice.getWindSpeed();

        // speeds below 5 count as weak wind
        if(curSpeed!=null&&!curSpeed.equals("FF")){
            // Example: "03" parses to 3 and checks weak, while "05" parses to 5 and checks strong.
            // A null or "FF" speed leaves the group unchanged.
            if(Integer.parseInt(curSpeed) < 5) {
                mSpeedGroupView.check(R.id.weak_wind);
            }else {
                mSpeedGroupView.check(R.id.strong_wind);
            }
        }

        // Picking weak always writes "01" and strong always writes "05". So a stored "03" becomes
        // "01" once the user switches to strong and back to weak.
        mSpeedGroupView.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                switch (id) {
                    case R.id.weak_wind:
                        airSmartDevice.setWindSpeed("01");
                        mDevice.commit(null);
                        break;
                    case R.id.strong_wind:
                        airSmartDevice.setWindSpeed("05");
                        mDevice.commit(null);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onCheckedChanged(RadioGroup buttonView, int id) {
        // Inverse of the switch in onInitViews. For example, checking cold sets "02", which parses
        // back to 2 and checks cold again.
        final AirKingDevice airSmartDevice = (AirKingDevice) mDevice;
        switch (id) {
            case R.id.auto:
                airSmartDevice.setMode("03");
                airSmartDevice.commit(null);
                break;
            case R.id.cold:
                airSmartDevice.setMode("02");
                airSmartDevice.commit(null);
                break;
            case R.id.hot:
                airSmartDevice.setMode("01");
                airSmartDevice.commit(null);
                break;
            case R.id.wind:
                airSmartDevice.setMode("00");
                airSmartDevice.commit(null);
                break;
            case R.id.wet:
                airSmartDevice.setMode("07");
                airSmartDevice.commit(null);
                break;
            default:
                break;
        }

        // Runs for every id, including ones that match no case and commit nothing.
        notifySmartDeviceDataChanged();
    }
}
