/*
 * Lets the user set three temperature presets of a plug device (energy saving, comfortable and
 * outside) with seek bars, and opens a program chart page. onInit finds the device from the MAC
 * extras in the launching intent. onFindViews then uses that device to position each slider and
 * attaches listeners. Each listener updates its label while the slider moves and writes the value
 * back to the device when it is released. Every slider shares one mapping between progress 0–100
 * and the MIN_TEMP–MAX_TEMP range.
 */
package com.weltenia.smarthome.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.weltenia.api.device.DeviceManager;
import com.weltenia.api.device.PlugDevice;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.utils.UmengUtil;
import com.weltenia.smarthome.widget.ActionBar;
import com.weltenia.smarthome.network.Rest;

import java.util.HashMap;

public class QuickSettingsPlugActivity extends BaseActivity implements View.OnClickListener {

	private ActionBar mActionBar;

	/**
	 * Gateway MAC from the "mac" intent extra; with mSlaveMac it forms the device lookup key.
	 */
	protected String mDeviceMac;

	protected String mSlaveMac;

	protected PlugDevice device;

	private View mProgramView;

	private SeekBar sbComfortable;

	private SeekBar sbOut;

	private SeekBar sbSaving;

	private TextView tvComfortableTpt;

	private TextView tvOutTpt;

	private TextView tvSavingTpt;
	
	private SeekBar sbHotwater;
	private TextView tvHotwater;

	/**
	 * MIN_TEMP and MAX_TEMP bound the 0–100 slider scale, so each progress step is 30/100 of a
	 * degree before truncation.
	 */
	private int MIN_TEMP = 5;

	private int MAX_TEMP = 35;
	
	@Override
	protected void onInit() {
		super.onInit();
		setContentView(R.layout.activity_quick_settings);

		mDeviceMac = getIntent().getStringExtra("mac");
		mSlaveMac = getIntent().getStringExtra("slaveMac");

		// Dashes are stripped from both MACs before they are joined, so "AA-BB" and "CC-DD" give
		// the key "AABBCCDD".
		String deviceKey = mDeviceMac.replace("-", "") + mSlaveMac.replace("-", "");
		device = (PlugDevice) DeviceManager.getSmartDevice(deviceKey);

		// An unknown key yields null, so the screen shows a toast and closes instead of editing a
		// device.
		if (device == null) {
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
		// Converts the stored temperature to slider progress with integer arithmetic: 20 gives
		// (20-5)*100/30 = 50.
		float progressSaveing = ((int) device.getSaveEnergyModeTpt() - MIN_TEMP) * 100 / (MAX_TEMP - MIN_TEMP);
		sbSaving.setProgress((int) progressSaveing);
		sbSaving.setMax(100);
		tvSavingTpt.setText(String.valueOf((int) device.getSaveEnergyModeTpt()));
		// The listener is attached after setProgress, so the initial position does not fire it.
		// That is why the label is set directly from the device value.
		sbSaving.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Maps progress back to degrees with truncating integer division: 50 gives
				// 5+1500/100 = 20, and 33 gives 5+990/100 = 14.
				int degree = MIN_TEMP + seekBar.getProgress() * (MAX_TEMP - MIN_TEMP) / 100;
				device.setSaveEnergyModeTpt(degree);
				// The device is committed only when the finger lifts, not on every progress
				// change.
				device.commit(null);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only refreshes the label during dragging; the device is not changed until
				// onStopTrackingTouch.
				int degree = MIN_TEMP + (MAX_TEMP - MIN_TEMP) * progress / 100;

				tvSavingTpt.setText(String.valueOf(degree));
			}
		});

		tvComfortableTpt = (TextView) findViewById(R.id.tvComfortableTpt);
		sbComfortable = (SeekBar) findViewById(R.id.sbComfortable);
		// Same mapping as the saving slider, applied to the comfortable-mode temperature.
		float progressComfit = ((int) device.getComfortableModeTpt() - MIN_TEMP) * 100 / (MAX_TEMP - MIN_TEMP);
		sbComfortable.setProgress((int) progressComfit);
		sbComfortable.setMax(100);
		tvComfortableTpt.setText(String.valueOf((int) device.getComfortableModeTpt()));
		sbComfortable.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int degree = MIN_TEMP + seekBar.getProgress() * (MAX_TEMP - MIN_TEMP) / 100;
				device.setComfortableModeTpt(degree);
				device.commit(null);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int degree = MIN_TEMP + (MAX_TEMP - MIN_TEMP) * progress / 100;

				tvComfortableTpt.setText(String.valueOf(degree));
			}
		});

		tvOutTpt = (TextView) findViewById(R.id.tvOutTpt);
		sbOut = (SeekBar) findViewById(R.id.sbOut);
		// Same mapping again, for the outside-mode temperature.
		float progressOutdoor = ((int) device.getOutsideModeTpt() - MIN_TEMP) * 100 / (MAX_TEMP - MIN_TEMP);
		sbOut.setProgress((int) progressOutdoor);
		sbOut.setMax(100);
		tvOutTpt.setText(String.valueOf((int) device.getOutsideModeTpt()));
		sbOut.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int degree = MIN_TEMP + seekBar.getProgress() * (MAX_TEMP - MIN_TEMP) / 100;
				device.setOutsideModeTpt(degree);
				device.commit(null);

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int degree = MIN_TEMP + (MAX_TEMP - MIN_TEMP) * progress / 100;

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
			// The app's language resource is passed to the chart page so it matches the UI
			// language.
			String language = getString(R.string.app_language);

			// The query carries the equipment id and the device's min and max temperature
			// settings, so the chart uses the same bounds as the device.
			String url = "http://api2.vendor.example/chart.jsp?id=" + device.getDeviceEntity().getEquipmentid() + "&min="
					+ device.getMinTptSetting() + "&max=" + device.getMaxTptSetting() + "&language=" + language;

			Bundle bundle = new Bundle();
			// The raw URL is passed through Rest.webUrl before the web view receives it.
			bundle.putString("url", Rest.webUrl(url));
			bundle.putString("title", getString(R.string.program));
			// "vertScreen" false is handed to WebViewActivity along with the URL and title.
			bundle.putBoolean("vertScreen", false);
			launch(this, WebViewActivity.class, bundle);

			// Records an analytics event tagged with the device's product type after the chart
			// page is launched.
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("device", device.getDeviceEntity().getPrdtype());
			UmengUtil.Event(this, UmengUtil.UmengEventId.EventProgram, params);
			
			break;
		} 
	}

}
