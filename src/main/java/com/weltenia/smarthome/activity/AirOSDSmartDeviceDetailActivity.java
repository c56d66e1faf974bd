/*
 * Shows and edits one AirOsd device's mode through four radio buttons, following the same onInit,
 * onFindViews and onInitViews steps as the other air detail screens. The mode group's listener is
 * attached in onFindViews. onInitViews detaches it while it restores the stored code and then
 * attaches it again. Each pick writes a code (00 wind, 01 cold, 02 hot, 03 auto), commits it and
 * refreshes controlView with the device. The program row opens the same web chart as the other
 * screens.
 */
package com.weltenia.smarthome.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.weltenia.api.device.AirOsdDevice;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.utils.UmengUtil;
import com.weltenia.smarthome.network.Rest;

import java.util.HashMap;

public class AirOSDSmartDeviceDetailActivity extends SmartDeviceDetailActivity
        implements RadioGroup.OnCheckedChangeListener {

    /**
     * Its checked-change listener is this activity, set in onFindViews and reset in onInitViews.
     */
    protected RadioGroup mModeGroup;

    protected RadioButton mCodeModeButton;

    protected RadioButton mHotModeButton;

    protected RadioButton mWindModeButton;

    protected RadioButton mAutoModeButton;

    protected View mEnergyView;

    protected View mQuickSettingsView;

    protected RadioGroup mSpeedGroupView;

    @Override
    protected void onInit() {
        super.onInit();

        // The layout set here supplies every id that onFindViews looks up.
        setContentView(R.layout.activity_smartdevice_detail_air_osd);
    }

    @Override
    protected void onFindViews() {
        super.onFindViews();

        mModeGroup = (RadioGroup) findViewById(R.id.modes_group);
        mCodeModeButton = (RadioButton) findViewById(R.id.cold);
        mHotModeButton = (RadioButton) findViewById(R.id.hot);
        mWindModeButton = (RadioButton) findViewById(R.id.wind);
        mAutoModeButton = (RadioButton) findViewById(R.id.auto);
        // Attached as soon as the group is found; onInitViews removes it only for the length of
        // its restore.
        mModeGroup.setOnCheckedChangeListener(this);

        mEnergyView = findViewById(R.id.active_power_item);
        mEnergyView.setOnClickListener(this);

        mQuickSettingsView = findViewById(R.id.program_item);
        // Both rows send taps to onClick, which handles only program_item itself.
        mQuickSettingsView.setOnClickListener(this);

        mSpeedGroupView = (RadioGroup) findViewById(R.id.speed_group);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.program_item) {
            // The query holds the equipment id and the min and max Tpt settings; WebViewActivity
            // gets the Rest.webUrl form of it.
            String url = "http://api2.device-cloud.example/chart.jsp?id=" + mDevice.getDeviceEntity().getEquipmentid() + "&min=" + mDevice.getMinTptSetting() + "&max=" + mDevice.getMaxTptSetting();

            Bundle bundle = new Bundle();
            bundle.putString("url", Rest.webUrl(url));
            bundle.putString("title", getString(R.string.program));
            bundle.putBoolean("vertScreen", false);
            launch(this, WebViewActivity.class, bundle);

            HashMap<String,String> params = new HashMap<String,String>();
            // The analytics event records the device's product type.
            params.put("device", mDevice.getDeviceEntity().getPrdtype());
            UmengUtil.Event(this,UmengUtil.UmengEventId.EventProgram,params);

            // Closes the end-side drawer after launching the page.
            mDrawerLayout.closeDrawer(Gravity.END);
        }
    }

    @Override
    protected void onInitViews() {
        super.onInitViews();

        // Throws ClassCastException if mDevice is any other device type.
        final AirOsdDevice airSmartDevice = (AirOsdDevice) mDevice;
        String mode = airSmartDevice.getMode();
        // "FF" means unknown mode. Codes 0 to 3 map to wind, cold, hot and auto, and other codes
        // leave the group unchecked. The listener is detached while the mode is restored, so the
        // mode just read is not committed back to the device.
        mModeGroup.setOnCheckedChangeListener(null);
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
        mModeGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup buttonView, int id) {
        // Each case sets the code, commits it, then passes the updated device to
        // controlView.initData. Codes match the restore switch: hot sets "02", which is read back
        // as 2 and checked as hot.
        final AirOsdDevice airSmartDevice = (AirOsdDevice)mDevice;
        switch (id) {
            case R.id.auto:
                airSmartDevice.setMode("03");
                airSmartDevice.commit(null);
                controlView.initData(mDevice);
                break;
            case R.id.cold:
                airSmartDevice.setMode("01");
                airSmartDevice.commit(null);
                controlView.initData(mDevice);
                break;
            case R.id.hot:
                airSmartDevice.setMode("02");
                airSmartDevice.commit(null);
                controlView.initData(mDevice);
                break;
            case R.id.wind:
                airSmartDevice.setMode("00");
                airSmartDevice.commit(null);
                controlView.initData(mDevice);
                break;
            default:
                break;
        }

        // Reached for every id, including unmatched ones that change nothing.
        notifySmartDeviceDataChanged();
    }
}
