/*
 * Shows and edits one AirMedia device. onInit sets the layout, onFindViews looks up views and
 * wires the two rows, and onInitViews restores the stored mode and wind speed into radio groups
 * before attaching listeners. Each user pick writes a two-digit code into mDevice, cast to
 * AirMediaDevice, and commits it; mode changes also call notifySmartDeviceDataChanged. Mode codes
 * here are 00 wind, 01 cold, 02 hot and 03 auto, with cold and hot the other way round from the
 * AirKing screen and no wet mode.
 */
package com.weltenia.smarthome.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.weltenia.api.device.AirMediaDevice;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.utils.UmengUtil;
import com.weltenia.smarthome.network.Rest;

import java.util.HashMap;

public class AirMediaSmartDeviceDetailActivity extends SmartDeviceDetailActivity
        implements RadioGroup.OnCheckedChangeListener {

    /**
     * Four mode buttons; this activity becomes the group's listener in onInitViews.
     */
    protected RadioGroup mModeGroup;

    protected RadioButton mCodeModeButton;

    protected RadioButton mHotModeButton;

    protected RadioButton mWindModeButton;

    protected RadioButton mAutoModeButton;

    protected View mEnergyView;

    protected View mQuickSettingsView;

    /**
     * Four-choice speed group whose buttons map to codes 00 to 03.
     */
    protected RadioGroup mSpeedGroupView;

    @Override
    protected void onInit() {
        super.onInit();

        setContentView(R.layout.activity_smartdevice_detail_air_media);
    }

    @Override
    protected void onFindViews() {
        super.onFindViews();

        mModeGroup = (RadioGroup) findViewById(R.id.modes_group);
        mCodeModeButton = (RadioButton) findViewById(R.id.cold);
        mHotModeButton = (RadioButton) findViewById(R.id.hot);
        mWindModeButton = (RadioButton) findViewById(R.id.wind);
        mAutoModeButton = (RadioButton) findViewById(R.id.auto);

        mEnergyView = findViewById(R.id.active_power_item);
        // Taps on both rows go to onClick, which handles only program_item in this class.
        mEnergyView.setOnClickListener(this);

        mQuickSettingsView = findViewById(R.id.program_item);
        mQuickSettingsView.setOnClickListener(this);

        mSpeedGroupView = (RadioGroup) findViewById(R.id.speed_group);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.program_item) {
            // The equipment id and the min and max Tpt settings go into the query; the bundle gets
            // the Rest.webUrl result rather than this string.
            String url = "http://api2.device-cloud.example/chart.jsp?id=" + mDevice.getDeviceEntity().getEquipmentid() + "&min=" + mDevice.getMinTptSetting() + "&max=" + mDevice.getMaxTptSetting();

            Bundle bundle = new Bundle();
            bundle.putString("url", Rest.webUrl(url));
            bundle.putString("title", getString(R.string.program));
            bundle.putBoolean("vertScreen", false);
            launch(this, WebViewActivity.class, bundle);

            HashMap<String,String> params = new HashMap<String,String>();
            // The analytics event is tagged with the product type.
            params.put("device", mDevice.getDeviceEntity().getPrdtype());
            UmengUtil.Event(this,UmengUtil.UmengEventId.EventProgram,params);

            // Closes the end-side drawer once the chart page is launched.
            mDrawerLayout.closeDrawer(Gravity.END);
        }
    }

    @Override
    protected void onInitViews() {
        super.onInitViews();

        // mDevice must be an AirMediaDevice or this cast throws; the final local is captured by
        // the speed listener below.
        final AirMediaDevice airSmartDevice = (AirMediaDevice) mDevice;
        String mode = airSmartDevice.getMode();
        // "FF" skips the restore. Otherwise, for example, "02" parses to 2 and checks hot, and
        // codes with no case leave the group as it is.
        if(!mode.equals("FF")) {
            switch (Integer.parseInt(mode)) {
                case 3:
                    mModeGroup.check(R.id.auto);
                    break;
                case 1:
                    mModeGroup.check(R.id.cold);
                    break;
                case 2:
                    mModeGroup.check(R.id.hot);
                    break;
                case 0:
                    mModeGroup.check(R.id.wind);
                    break;
                default:
                    break;
            }
        }
        // Attached only after the check, so the restore in this call is not committed back.
        mModeGroup.setOnCheckedChangeListener(this);

        String curSpeed = airSmartDevice.getWindSpeed();

        if(curSpeed!=null&&!curSpeed.equals("FF")) {
            // index is the device's speed value: 0 auto, 1 weak, 2 mid, 3 strong
            Integer[] speeds = new Integer[] { R.id.auto_wind, R.id.weak_wind, R.id.mid_wind, R.id.strong_wind };
            // Example: "02" parses to 2, selects speeds[2] and checks mid.
            int speed = Integer.parseInt(curSpeed);
            mSpeedGroupView.check(speeds[speed]);
        }

        // Inverse of the array above: each button writes its own index as a two-digit code and
        // commits, so auto gives "00" and strong gives "03".
        mSpeedGroupView.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                switch (id) {
                    case R.id.auto_wind:
                        airSmartDevice.setWindSpeed("00");
                        mDevice.commit(null);
                        break;
                    case R.id.weak_wind:
                        airSmartDevice.setWindSpeed("01");
                        mDevice.commit(null);
                        break;
                    case R.id.mid_wind:
                        airSmartDevice.setWindSpeed("02");
                        mDevice.commit(null);
                        break;
                    case R.id.strong_wind:
                        airSmartDevice.setWindSpeed("03");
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
        // Mirrors the restore switch. For example, cold sets "01", which onInitViews parses to 1
        // and checks cold again.
        final AirMediaDevice airSmartDevice = (AirMediaDevice)mDevice;
        switch (id) {
            case R.id.auto:
                airSmartDevice.setMode("03");
                airSmartDevice.commit(null);
                break;
            case R.id.cold:
                airSmartDevice.setMode("01");
                airSmartDevice.commit(null);
                break;
            case R.id.hot:
                airSmartDevice.setMode("02");
                airSmartDevice.commit(null);
                break;
            case R.id.wind:
                airSmartDevice.setMode("00");
                airSmartDevice.commit(null);
                break;
            default:
                break;
        }

        // Called for any id, even one that matched no case and committed nothing.
        notifySmartDeviceDataChanged();
    }
}
