/*
 * Drives a power distributer's control panel: an on/off switch, three mode radio buttons, power
 * readings and links to two other screens. The device is looked up in onInit from the "mac" and
 * "slaveMac" extras, and the panel redraws whenever a "smartdevice.data.change" broadcast arrives.
 * Mode 255 means off, and modes 0, 1 and 2 are the t, p and s buttons. A user change writes the
 * mode with setMode and commit, and the on/off switch also announces it with a
 * "smartdevice.status.change" broadcast. The receiver stays registered from onInit until
 * onDestroy.
 */
package com.weltenia.smarthome.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.weltenia.api.device.DeviceManager;
import com.weltenia.api.device.PowerDistributer;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.R;

/**
 * @description: 插座面板
 */
public class PowerDistDetailActivity extends BaseActivity implements View.OnClickListener {
	private SmartDeviceDataChangeReceiver mReceiver;
	private View mBackView;
	private CheckBox mBuzzerToggleView;
	protected CheckBox mDeviceOnOffView;
	protected TextView mCntView;
	protected RadioGroup mModeGroupView;
	protected String mDeviceMac;
	protected String mSlaveMac;
	protected PowerDistributer mDevice;
	protected DrawerLayout mDrawerLayout;
	protected View mLeftDrawer;
	protected TextView mToggleDescTv;
	protected TextView mModeDescTv;
	protected View mCloseDescView;
	protected View mModeSelectView;
	protected TextView mMaxPayloadView;
	private ImageView mSlideMenu;
	protected TextView mPowerView;
	@Override
	protected void onInit() {
		super.onInit();
		setContentView(R.layout.activity_smartdevice_detail_power);
		mDeviceMac = getIntent().getStringExtra("mac");
		mSlaveMac = getIntent().getStringExtra("slaveMac");
		String deviceKey = mDeviceMac.replace("-", "") + mSlaveMac.replace("-", "");
		mDevice = (PowerDistributer)DeviceManager.getSmartDevice(deviceKey);
		// When no device matches the key, the user is told and the activity is asked to finish.
		if (mDevice == null) {
			toast(getString(R.string.no_device));
			finish();
		}
		// Listens only for the data-change action. The status-change action sent by
		// notifySmartDeviceDataChanged is a different string, so this screen's own notifications
		// do not reach this receiver.
		mReceiver  = new SmartDeviceDataChangeReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("smartdevice.data.change");
		registerReceiver(mReceiver, filter);
	}

	@Override
	protected void onFindViews() {
		super.onFindViews();
		mBackView = findViewById(R.id.back_action);
		mBackView.setOnClickListener(this);
		mSlideMenu = (ImageView)findViewById(R.id.slide_action);
		mSlideMenu.setOnClickListener(this);
    TextView titleView = (TextView)findViewById(R.id.title);
    titleView.setText(R.string.power_manager);
    mBuzzerToggleView = (CheckBox) findViewById(R.id.buzzer_toggle);
    // 模式 255 表示关闭
    mBuzzerToggleView.setChecked(mDevice.getMode() != 255);
    mDeviceOnOffView = (CheckBox) findViewById(R.id.device_on);
    // The state is set before the listener is attached, so showing the stored state does not write
    // a mode back to the device.
    mDeviceOnOffView.setChecked(mDevice.getMode() != 255);
    // mModeGroupView is only assigned further down, so this listener relies on onFindViews having
    // finished before the first toggle. A setChecked call from the receiver that changes the state
    // also runs this listener.
    mDeviceOnOffView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Turning on from off re-commits the mode the radio group holds before checking
					// the device's stored mode; a device that reports itself on keeps its own mode.
					if(isChecked){
						int checkId = mModeGroupView.getCheckedRadioButtonId();
						if (mDevice.getMode() == 255) {
							onRadioChecked(checkId);
						}
						mCloseDescView.setVisibility(View.GONE);
						mModeSelectView.setVisibility(View.VISIBLE);
						// Device mode 0, 1 and any other non-255 value map to the t, p and s radio
						// buttons; check() then fires onRadioChecked, which commits that mode.
						if (mDevice.getMode() == 0) {
							mModeGroupView.check(R.id.power_t_first);
							mModeDescTv.setText(getString(R.string.power_desc_t));
						} else if (mDevice.getMode() == 1) {
							mModeGroupView.check(R.id.power_p_first);
							mModeDescTv.setText(getString(R.string.power_desc_p));
						} else {
							mModeGroupView.check(R.id.power_s_first);
							mModeDescTv.setText(getString(R.string.power_desc_s));
						}
					} else {
						// Off is stored as mode 255 and committed with no callback.
						mDevice.setMode(255);
						mDevice.commit(null);
						mCloseDescView.setVisibility(View.VISIBLE);
						mModeSelectView.setVisibility(View.GONE);
					}
					// Runs in both branches, so every toggle is broadcast with the device's type
					// and MAC.
					notifySmartDeviceDataChanged();
				}
			});
    mModeGroupView = (RadioGroup)findViewById(R.id.modes_group);
    mToggleDescTv = (TextView)findViewById(R.id.toggle_desc);
    mModeDescTv = (TextView)findViewById(R.id.mode_desc);
    mCloseDescView = findViewById(R.id.close_desc);
    mModeSelectView = findViewById(R.id.mode_selector);
   	// Runs before the radio listener is attached, so its check() here only selects a button and
   	// does not commit a mode.
   	initToggleViews();
    mModeGroupView.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// From here on, any check() that changes the selection commits the mapped mode.
				// This includes the calls in initToggleViews and in the on/off listener.
				onRadioChecked(checkedId);
			}
		});
    mCntView =(TextView)findViewById(R.id.count);
    findViewById(R.id.more_setting_item).setOnClickListener(this);
    findViewById(R.id.asso_item).setOnClickListener(this);
    mMaxPayloadView = (TextView)findViewById(R.id.max_payload);
    mMaxPayloadView.setText(getString(R.string.overload_power_value, mDevice.getMaxPower()));
    mPowerView = (TextView)findViewById(R.id.power);
    int power = mDevice.getPower();
    // Power is shown as the bare number from getPower(), with no unit.
    mPowerView.setText("" + power);
    mDrawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
    mLeftDrawer = findViewById(R.id.left_drawer);
    mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
    mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
			
			@Override
			public void onDrawerStateChanged(int newState) {
			}
			
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
			}
			
			@Override
			public void onDrawerOpened(View drawerView) {
			}
			
			@Override
			public void onDrawerClosed(View drawerView) {
			}
		});
	}
	
	/**
	 * Shows either the off description or the mode selector, based on the device's current mode.
	 * It uses the same mode-to-button mapping as the on/off listener, so mode 2 and any other
	 * value besides 0, 1 and 255 select the s button.
	 */
	protected void initToggleViews() {
	    if(mDevice.getMode() == 255){
    		mCloseDescView.setVisibility(View.VISIBLE);
    		mModeSelectView.setVisibility(View.GONE);
    	} else {
    		mCloseDescView.setVisibility(View.GONE);
    		mModeSelectView.setVisibility(View.VISIBLE);
        	if (mDevice.getMode() == 0) {
        		mModeGroupView.check(R.id.power_t_first);
        		mModeDescTv.setText(getString(R.string.power_desc_t));
        	} else if (mDevice.getMode() == 1) {
        		mModeGroupView.check(R.id.power_p_first);
        		mModeDescTv.setText(getString(R.string.power_desc_p));
        	} else {
        		mModeGroupView.check(R.id.power_s_first);
        		mModeDescTv.setText(getString(R.string.power_desc_s));
        	}
    	}
    }
	
	protected void notifySmartDeviceDataChanged() {
		Intent intent = new Intent("smartdevice.status.change");//更新设备开关状态
		intent.putExtra("type", mDevice.getDeviceEntity().getPrdtype());
		intent.putExtra("mac", mDevice.getDeviceEntity().getMac());
		sendBroadcast(intent);
	}

	/**
	 * Maps a radio button id to mode 0, 1 or 2 and commits it. Any other id, such as -1 when
	 * nothing is checked, changes nothing.
	 */
	protected void onRadioChecked(int checkId) {
	switch (checkId) {
	case R.id.power_t_first:
		mDevice.setMode(0);
		mDevice.commit(null);
		mModeDescTv.setText(getString(R.string.power_desc_t));
		break;
	case R.id.power_p_first:
		mDevice.setMode(1);
		mDevice.commit(null);
		mModeDescTv.setText(getString(R.string.power_desc_p));
		break;
	case R.id.power_s_first:
		mDevice.setMode(2);
		mDevice.commit(null);
		mModeDescTv.setText(getString(R.string.power_desc_s));
		break;
	default:
		break;
	}
	}

	@Override
	protected void onInitViews() {
		super.onInitViews();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads the maximum power each time the screen returns to the foreground, for example
		// after the settings screen opened from more_setting_item.
		mMaxPayloadView.setText(getString(R.string.overload_power_value, mDevice.getMaxPower()));
	}

	@Override
	protected void onDestroy() {
		// Nulled after unregistering so that a second pass through here does not unregister twice.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		Bundle bundle = new Bundle();
		Intent intent = new Intent();
		switch(v.getId()){
			case R.id.back_action:
				finish();
				break;
			case R.id.asso_item:
			    // Passes on the same two extras this screen was opened with, under the keys that
			    // PowerDeviceListActivity reads.
			    bundle.putString("mac", mDeviceMac);
			    bundle.putString("slaveMac", mSlaveMac);
			    intent.setClass(this, PowerDeviceListActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        break;
      case R.id.slide_action:
				mDrawerLayout.openDrawer(Gravity.END);
				break;
			case R.id.more_setting_item:
				bundle.putString("mac", mDeviceMac);
			    bundle.putString("slaveMac", mSlaveMac);
			    intent.setClass(this, PowerSettingActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
				break;
	}
}
	
	 /**
	  * An inner, non-static class, so it can reach the activity's views and device. On each
	  * broadcast it re-reads the mode and power and redraws the toggles.
	  */
	 class SmartDeviceDataChangeReceiver extends BroadcastReceiver {

			@Override
			public void onReceive(Context context, Intent intent) {
				//user switch
			    mDeviceOnOffView.setChecked(mDevice.getMode() != 255);
			    int power = mDevice.getPower();
                mPowerView.setText(""+power);
			    initToggleViews();
			}
			
	}
}
