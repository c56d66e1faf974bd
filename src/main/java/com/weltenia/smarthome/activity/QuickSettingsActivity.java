/*
 * Lets the user set a heating device's three preset temperatures, for saving, comfortable and
 * outside mode, with one seek bar each. Each bar runs from 0 to 100 and maps linearly onto
 * MIN_TEMP..MAX_TEMP. While a bar is dragged, its label follows it, and the device is updated and
 * committed only when the drag ends. A separate row opens a web page for the device's program,
 * passing its equipment id and temperature limits, and logs an analytics event.
 */
package com.weltenia.smarthome.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.weltenia.api.device.DeviceManager;
import com.weltenia.api.device.HeatDevice;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.utils.UmengUtil;
import com.weltenia.smarthome.widget.ActionBar;
import com.weltenia.smarthome.network.Rest;

import java.util.HashMap;

public class QuickSettingsActivity extends BaseActivity implements View.OnClickListener {

    private ActionBar mActionBar;
    private TextView tvSavingTpt;
    private TextView tvComfortableTpt;
    private TextView tvOutTpt;
    private TextView tvHotwater;
    private SeekBar sbSaving;
    private SeekBar sbComfortable;
    private SeekBar sbOut;
    private SeekBar sbHotwater;
    protected HeatDevice device;
    /**
     * Limits of the seek-bar mapping: progress 0 is 5 degrees and progress 100 is 35, a span of
     * 30.
     */
    private int MIN_TEMP = 5;
    private int MAX_TEMP = 35;
    protected String mDeviceMac;
    protected String mSlaveMac;
    private View mProgramView;

    @Override
    protected void onInit() {
        super.onInit();
        setContentView(R.layout.activity_quick_settings);
        mDeviceMac = getIntent().getStringExtra("mac");
        mSlaveMac = getIntent().getStringExtra("slaveMac");
        // Same key rule as the power screens: both addresses without dashes, joined together, so
        // both extras must be present.
        String deviceKey = mDeviceMac.replace("-", "") + mSlaveMac.replace("-", "");
        device = (HeatDevice) DeviceManager.getSmartDevice(deviceKey);
        // A missing device closes the screen, and BaseActivity then sets up no views.
        if (null == device) {
            toast(getString(R.string.no_device));
            finish();
        }
    }

    @Override
    protected void onFindViews() {
        super.onFindViews();

        mActionBar = (ActionBar) findViewById(R.id.actionbar);
        mActionBar.setTitle(R.string.quick_mode_setting);

        mProgramView = findViewById(R.id.layout_custom_settings);
        mProgramView.setOnClickListener(this);

        tvSavingTpt = (TextView) findViewById(R.id.tvSavingTpt);
        sbSaving = (SeekBar) findViewById(R.id.sbSaving);

        // Degree to progress is (t - 5) * 100 / 30 in integer arithmetic, with the temperature
        // truncated to int first. So 20 degrees gives 1500/30 = 50, and 21 gives 1600/30 = 53.
        float progressSaveing = (((int) this.device.getSaveEnergyModeTpt() - MIN_TEMP) * 100) / (MAX_TEMP - MIN_TEMP);
        sbSaving.setProgress((int) progressSaveing);
        sbSaving.setMax(100);
        tvSavingTpt.setText(String.valueOf((int) device.getSaveEnergyModeTpt()));
        sbSaving.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress to degree is 5 + progress * 30 / 100, truncated, so progress 50 to 53
                // all give 20 and progress 100 gives 35. Only this release handler changes the
                // device and commits it.
                int degree = MIN_TEMP + (seekBar.getProgress() * (MAX_TEMP - MIN_TEMP)) / 100;
                device.setSaveEnergyModeTpt(degree);
                device.commit(null);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same formula as the release handler, so the label shows the degree that will be
                // committed when the drag ends.
                int degree = MIN_TEMP + ((MAX_TEMP - MIN_TEMP) * progress) / 100;
                tvSavingTpt.setText(String.valueOf(degree));
            }
        });

        tvComfortableTpt = (TextView) findViewById(R.id.tvComfortableTpt);
        sbComfortable = (SeekBar) findViewById(R.id.sbComfortable);

        // Same mapping as the saving bar, applied to the comfortable preset.
        float progressComfit = (((int) device.getComfortableModeTpt() - MIN_TEMP) * 100) / (MAX_TEMP - MIN_TEMP);
        sbComfortable.setProgress((int) progressComfit);
        sbComfortable.setMax(100);
        tvComfortableTpt.setText(String.valueOf((int) device.getComfortableModeTpt()));
        sbComfortable.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Committed on release like the saving bar, but through setComfortableModeTpt.
                int degree = MIN_TEMP + (seekBar.getProgress() * (MAX_TEMP - MIN_TEMP)) / 100;
                device.setComfortableModeTpt(degree);
                device.commit(null);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int degree = MIN_TEMP + ((MAX_TEMP - MIN_TEMP) * progress) / 100;
                tvComfortableTpt.setText(String.valueOf(degree));
            }
        });

        tvOutTpt = (TextView) findViewById(R.id.tvOutTpt);
        sbOut = (SeekBar) findViewById(R.id.sbOut);

        // Same mapping again for the outside preset; its handlers below commit through
        // setOutsideModeTpt.
        float progressOutdoor = (((int) device.getOutsideModeTpt() - MIN_TEMP) * 100) / (MAX_TEMP - MIN_TEMP);
        sbOut.setProgress((int) progressOutdoor);
        sbOut.setMax(100);
        tvOutTpt.setText(String.valueOf((int) device.getOutsideModeTpt()));
        sbOut.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int degree = MIN_TEMP + (seekBar.getProgress() * (MAX_TEMP - MIN_TEMP)) / 100;
                device.setOutsideModeTpt(degree);
                device.commit(null);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int degree = MIN_TEMP + ((MAX_TEMP - MIN_TEMP) * progress) / 100;
                tvOutTpt.setText(String.valueOf(degree));
            }
        });
    }

    @Override
    protected void onInitViews() {
        super.onInitViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.layout_custom_settings:
            String language = getString(R.string.app_language);
            // The page receives the equipment id, the device's min and max temperature settings
            // and the app's language string as query parameters. The whole URL then goes through
            // Rest.webUrl before it is handed to WebViewActivity.
            String url = "http://api2.homecontrol.example/chart.jsp?id=" + device.getDeviceEntity().getEquipmentid() + "&min=" + device.getMinTptSetting() + "&max=" + device.getMaxTptSetting() + "&language=" + language;
            Bundle bundle = new Bundle();
            bundle.putString("url", Rest.webUrl(url));
            bundle.putString("title", this.getString(R.string.program));
            bundle.putBoolean("vertScreen", false);
            launch(this, WebViewActivity.class, bundle);
            // The analytics event records the device's product type under the "device" key.
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("device", device.getDeviceEntity().getPrdtype());
            UmengUtil.Event(this, UmengUtil.UmengEventId.EventProgram, params);
            break;
        }
    }

}
