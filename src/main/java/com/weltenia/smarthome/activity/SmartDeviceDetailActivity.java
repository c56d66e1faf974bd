/*
 * A device control screen that looks up one smart device by its main-board and module MACs, shows
 * its set temperature, inner temperature and dial, and drives child lock and power switches. Each
 * switch updates the device model first, then commits it. It rolls the model and box back if the
 * send fails, and reports success through a broadcast. A receiver registered for the whole life of
 * the screen redraws temperature and dial when device data change, calling hooks that are empty in
 * this class. The side drawer and clickable rows open related screens with bundles keyed by the
 * device's ids.
 */
package com.weltenia.smarthome.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltenia.api.device.AbstractSmartDevice;
import com.weltenia.api.device.AirDevice;
import com.weltenia.api.device.DeviceManager;
import com.weltenia.api.device.SmartDevice;
import com.weltenia.api.util.DataSendDelegate;
import com.weltenia.api.util.Log4j;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.utils.LogPostUtil;
import com.weltenia.smarthome.utils.SmartDeviceAttrUtil;
import com.weltenia.smarthome.utils.UmengUtil;
import com.weltenia.smarthome.widget.ThermalControlView;

import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.HashMap;

public class SmartDeviceDetailActivity extends BaseActivity implements
		View.OnClickListener {
	protected ThermalControlView controlView;
	/**
	 * Looked up from DeviceManager in onInit; all later views, switches and the receiver read and
	 * write this same object.
	 */
	protected SmartDevice mDevice;
	/**
	 * 主控板的MAC地址
	 */
	protected String mDeviceMac;

	/**
	 * 附属模块的MAC地址
	 */
	protected String mSlaveMac;
	protected TextView mDegreeTv;
	protected TextView mInnerTv;
	protected CheckBox mChildrenLockView;
	protected CheckBox mDeviceLockView;
	protected CheckBox mMainLockButton;
	protected CheckBox mApponintment;

	protected DrawerLayout mDrawerLayout;
	protected View mLeftDrawer;
	protected LinearLayout mLl_apponintment;
	private LinearLayout mOperating_recode;
	private LinearLayout mDevice_info_item;
	private View mModifyDevicePicItem;
	private View mBackView;
	private ImageView mSlideMenu;
	public LinearLayout mLinearlayout;
	public LinearLayout mSetExternLayout;
	private SmartDeviceDataChangeReceiver mReceiver;
	/**
	 * Set only while a failed commit rolls a checkbox back, so the listener ignores that
	 * programmatic change instead of sending a new command.
	 */
	private boolean mRevertingCheck;
    public String mEquipmentid; // 设备ID
    public String mUserid; // 用户ID

	@Override
	protected void onInit() {
		super.onInit();
		mDeviceMac = getIntent().getStringExtra("mac"); // 前个界面传过来的父mac地址
		mSlaveMac = getIntent().getStringExtra("slaveMac"); // 前个界面传过来的subMac地址mac
		// The key joins both MACs without dashes, e.g. "AA-BB" and "01-02" give "AABB0102".
		String deviceKey = mDeviceMac.replace("-", "")
				+ mSlaveMac.replace("-", "");
		mDevice = DeviceManager.getSmartDevice(deviceKey);
		// A toast is shown and the screen closes before its views are set up.
		if (mDevice == null) {
			toast(getString(R.string.no_device));
			finish();
		}

		// Registered whether or not the lookup succeeded, so onDestroy's unregister always has a
		// registered receiver to remove.
		mReceiver = new SmartDeviceDataChangeReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("smartdevice.data.change");
		registerReceiver(mReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

	@Override
	protected void onFindViews() {
		super.onFindViews();

		mBackView = this.findViewById(R.id.back_action);
		mBackView.setOnClickListener(this);
		// Equipment and user ids are cached here because every switch listener posts them with its
		// log entry.
		mEquipmentid = mDevice.getDeviceEntity().getEquipmentid();
		mUserid = GlobalApplication.getInstance().getUser_2().getUserid();
		// This raw title is replaced in onResume by the URL-decoded name or a default name.
		if (mDevice.getDeviceEntity().getEquipmentname() != null) {
			TextView tvtitle = (TextView) findViewById(R.id.title);
			tvtitle.setText(mDevice.getDeviceEntity().getEquipmentname());
		}
		mDegreeTv = (TextView) findViewById(R.id.degree);
		setTempView();
		mInnerTv = (TextView) findViewById(R.id.inner);
		mInnerTv.setText(this.getString(R.string.inner_temp,
				String.valueOf(mDevice.getInnerTpt())));
		controlView = (ThermalControlView) findViewById(R.id.thermalControlView);
		controlView.initData(mDevice);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mLeftDrawer = findViewById(R.id.left_drawer);
		// The shadow is set for the start edge, while the slide action opens the drawer at the end
		// edge.
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);
		mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

			@Override
			public void onDrawerStateChanged(int arg0) {

			}

			@Override
			public void onDrawerSlide(View arg0, float arg1) {

			}

			@Override
			public void onDrawerOpened(View arg0) {
			}

			@Override
			public void onDrawerClosed(View arg0) {

			}
		});

		mSlideMenu = (ImageView) findViewById(R.id.slide_action);
		mSlideMenu.setOnClickListener(this);
		mModifyDevicePicItem = this.findViewById(R.id.modify_device_item);
		mModifyDevicePicItem.setOnClickListener(this);

		mChildrenLockView = (CheckBox) findViewById(R.id.child_lock);
		mDeviceLockView = (CheckBox) findViewById(R.id.device_on);
		mApponintment = (CheckBox) findViewById(R.id.apponintment);
		mMainLockButton = (CheckBox) findViewById(R.id.device_on_main);
		mLl_apponintment = (LinearLayout) findViewById(R.id.ll_apponintment);
		mOperating_recode = (LinearLayout) findViewById(R.id.operating_recode);
		mOperating_recode.setOnClickListener(this);
		mDevice_info_item = (LinearLayout) findViewById(R.id.device_info_item);
		mDevice_info_item.setOnClickListener(this);
		mLinearlayout = (LinearLayout) findViewById(R.id.linearlayout_text);
		mSetExternLayout = (LinearLayout) findViewById(R.id.set_extern_item);
		mSetExternLayout.setOnClickListener(this);

		// Initial states are set before any listener is attached, so these setChecked calls send
		// no commands.
		mChildrenLockView.setChecked(mDevice.getLock());
		mDeviceLockView.setChecked(mDevice.getPowerOn());
		mMainLockButton.setChecked(mDevice.getPowerOn());
		((LinearLayout) mDeviceLockView.getParent()).setVisibility(View.GONE);
		mChildrenLockView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (mRevertingCheck) {
					return;
				}
				final boolean lock = mChildrenLockView.isChecked();
				// The model is changed before commit so the packet carries the new lock value; the
				// failure callback undoes both model and box.
				mDevice.setLock(lock);
				mDevice.commit(new DataSendDelegate() {

					@Override
					public void notifyTcpPacketSendSucceed(Object dataField) {
						notifySmartDeviceDataChanged();
					}

					@Override
					public void notifyTcpPacketFailed(AbstractSmartDevice.DeviceStatus status) {
						// Rolling back the box restores the previous lock value without sending it
						// again.
						mDevice.setLock(!lock);
						mRevertingCheck = true;
						mChildrenLockView.setChecked(!lock);
						mRevertingCheck = false;
					}
				});

				// A locked state posts code "4" with "0" and an unlocked state posts "4" with "1",
				// the reverse of the power switch's mapping.
				if (lock == true) {
					LogPostUtil.Post(mUserid, mEquipmentid, "4", "0");
					// 开启童锁
				} else {
					LogPostUtil.Post(mUserid, mEquipmentid, "4", "1");
				}

				HashMap<String, String> params = new HashMap<String, String>();
				params.put("lock", lock + "");
				params.put("device", mDevice.getDeviceEntity().getPrdtype());
				UmengUtil.Event(SmartDeviceDetailActivity.this, UmengUtil.UmengEventId.EventLockChild, params);
			}
		});
		mMainLockButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean arg1) {
						if (mRevertingCheck) {
							return;
						}
						final boolean on = mMainLockButton.isChecked(); // 获取对应的开关状态
						Log4j.i("设备当前状态为" + on);
						// Same optimistic pattern as the child lock: set the model, commit, and
						// revert model and box only on failure.
						mDevice.setPowerOn(on); // 设置开关的开启和开关状态
						mDevice.commit(new DataSendDelegate() {

							@Override
							public void notifyTcpPacketSendSucceed(
									Object dataField) {
								Log4j.i("开关设备成功...");
								notifySmartDeviceDataChanged(); // 广播状态变化
							}

							@Override
							public void notifyTcpPacketFailed(AbstractSmartDevice.DeviceStatus status) {
								// Rolling back the box restores the previous power state without
								// sending it again.
								mDevice.setPowerOn(!on);
								mRevertingCheck = true;
								mMainLockButton.setChecked(!on);
								mRevertingCheck = false;
								Log4j.i("开关设备失败...");
							}
						});

						// Power on posts "1" with "1", off posts "1" with "0".
						if (on == true) {
							LogPostUtil.Post(mUserid, mEquipmentid, "1", "1");
						} else {
							LogPostUtil.Post(mUserid, mEquipmentid, "1", "0");
						}

						HashMap<String, String> params = new HashMap<String, String>();
						params.put("on", on + "");
						params.put("device", mDevice.getDeviceEntity()
								.getPrdtype());
						UmengUtil.Event(SmartDeviceDetailActivity.this, UmengUtil.UmengEventId.EventLock,
								params);
					}
				});

		mDeviceLockView
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean arg1) {
						// Drives the same power state as mMainLockButton; unlike that one, its
						// failure path resets only the box, not the model, and it has no
						// mRevertingCheck guard.
						final boolean on = mDeviceLockView.isChecked(); // 获取对应的电源开关状态
						mDevice.setPowerOn(on); // 设置开关的开启和开关状态
						mDevice.commit(new DataSendDelegate() {

							@Override
							public void notifyTcpPacketSendSucceed(
									Object dataField) {
								notifySmartDeviceDataChanged(); // 广播状态变化
							}

							@Override
							public void notifyTcpPacketFailed(AbstractSmartDevice.DeviceStatus status) {
								mDeviceLockView.setChecked(!on);
							}
						});

						if (on == true) {
							LogPostUtil.Post(mUserid, mEquipmentid, "1", "1");
						} else {
							LogPostUtil.Post(mUserid, mEquipmentid, "1", "0");
						}

						HashMap<String, String> params = new HashMap<String, String>();
						params.put("on", on + "");
						params.put("device", mDevice.getDeviceEntity()
								.getPrdtype());
						UmengUtil.Event(SmartDeviceDetailActivity.this, UmengUtil.UmengEventId.EventLock,
								params);
					}
				});
	}

	class SmartDeviceDataChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log4j.i("msg=1");
			// Both flags default to false, so an intent without extras only runs onModeChanged and
			// the temperature redraw.
			boolean flag = intent.getBooleanExtra("refresh", false);
			boolean changeTpt = intent.getBooleanExtra("changeTpt", false);
			// The boiler's screen has no dial: it skips the views of this class.
			if (flag && controlView != null) {
				// 刷新重新初始化
				controlView.initData(mDevice);
			}

			// A temperature change and a mode change are exclusive here; changeTpt picks which
			// hook runs.
			if (changeTpt) {
				onTmpChanged(mDevice.getTptSetting());
			} else {
				onModeChanged(mDevice);
			}
			// Runs on every broadcast, whichever hook was chosen.
			setTempView();
		}
	}

	protected void setTempView() {
		// "#.#" keeps at most one decimal and drops a trailing zero, e.g. 26.0 shows "26" and 26.5
		// shows "26.5".
		DecimalFormat format = new DecimalFormat("#.#");
		mDegreeTv.setText(format.format(mDevice.getTptSetting()));
	}

	/**
	 * Does nothing in this class; called from the receiver with the device's current set
	 * temperature.
	 */
	protected void onTmpChanged(final float tpt) {

	}

	@Override
	protected void onInitViews() {
		super.onInitViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		String deviceName = mDevice.getDeviceEntity().getEquipmentname();
		// A null, empty or whitespace-only name falls back to the default name; otherwise the
		// stored name is URL-decoded, e.g. "Living%20Room" becomes "Living Room".
		boolean nameNull = deviceName == null || deviceName.trim().isEmpty();
		// 名称为空时显示默认名称
		((TextView) findViewById(R.id.title))
				.setText(nameNull ? getDefaultDeviceName(mDevice) : URLDecoder
						.decode(deviceName));
	}

	protected String getDefaultDeviceName(SmartDevice device) {
		return SmartDeviceAttrUtil.getSmartDeviceDefName(this, device);
	}

	@Override
	public void onClick(View v) {
		// Shared by the cases that fill it; the device info case builds its own instead.
		Bundle bundle = new Bundle();

		switch (v.getId()) {
		case R.id.back_action:
			finish();
			break;
		case R.id.slide_action:
			mDrawerLayout.openDrawer(GravityCompat.END);
			break;
		case R.id.modify_device_item:
			bundle.putString("mac", mDevice.getDeviceEntity().getMac());
			// The module id goes under "slaveMac", the same keys onInit reads, so the receiving
			// screen gets the pair in the form this one expects.
			bundle.putString("slaveMac", mDevice.getDeviceEntity().getSlaveid());
			bundle.putString("equipmentid", mDevice.getDeviceEntity()
					.getEquipmentid());

			launch(this, ChangeDeviceInfoActivity.class, bundle);
			mDrawerLayout.closeDrawer(GravityCompat.END);
			break;

		case R.id.device_info_item:
			bundle = new Bundle();
			bundle.putParcelable("deviceInfo", mDevice.getDeviceEntity());
			launch(this, DeviceInfoActivity.class, bundle);
			break;

		// Only closes the drawer; nothing is deleted here.
		case R.id.delete_item:
			mDrawerLayout.closeDrawer(GravityCompat.END);
			break;

		case R.id.active_power_item:
			// Current, voltage and power are copied as ints at click time, so the energy screen
			// sees a snapshot, not live values.
			bundle.putInt("dianliu", mDevice.getCurrentStrength());
			bundle.putInt("dianya", mDevice.getVoltage());
			bundle.putInt("power", mDevice.getPower());
			launch(this, EnergyActivity.class, bundle);
			mDrawerLayout.closeDrawer(GravityCompat.END);
			break;
		case R.id.operating_recode:
			Intent intent = new Intent(this, OperatingRecodeAcitivty.class);
			// AirDevice instances send mode 0; every other device type sends 1.
			int deviceMode = 0;
			if (mDevice instanceof AirDevice) {
				deviceMode = 0;
			} else {
				deviceMode = 1;
			}
			// 将设备id和设备类型传入到参数中
			Bundle mData = new Bundle();
			mData.putString("equipmentid", mDevice.getDeviceEntity()
					.getEquipmentid());
			mData.putInt("deviceMode", deviceMode);
			intent.putExtras(mData);
			startActivity(intent);
			break;
		case R.id.set_extern_item:
			setExternData();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Empty in this class; reached from the set_extern_item row.
	 */
	protected void setExternData()
	{
		
	}

	protected void onModeChanged(SmartDevice device) {

	}

	protected void notifySmartDeviceDataChanged() {
		// Uses a different action from the "smartdevice.data.change" this screen listens for, so
		// its own receiver does not fire on it.
		Intent intent = new Intent("smartdevice.status.change");
		intent.putExtra("type", mDevice.getDeviceEntity().getPrdtype());
		intent.putExtra("mac", mDevice.getDeviceEntity().getMac());
		sendBroadcast(intent);
	}
}
