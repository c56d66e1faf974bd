/*
 * Boiler detail screen that shows a RocDevice's state and sends its commands. onInitViews paints
 * the flame, power, current and set temperature, season and error code from mDevice. onClick
 * toggles power or season, opens the reset dialog, or opens a wheel for a set temperature of 31–85
 * ℃. Each command is also logged as a UmengUtil event.
 */
package com.weltenia.smarthome.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltenia.api.device.RocDevice;
import com.weltenia.api.device.SmartDevice;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.utils.UmengUtil;
import com.weltenia.smarthome.widget.ActionBar;
import com.weltenia.smarthome.widget.WheelView;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;

public class RocDetailActivity extends SmartDeviceDetailActivity implements View.OnClickListener {
	private TextView mActiveTmpView;
	private TextView mTmpSettingView;
	private TextView mResetView;
	private ImageView mFireImageView;
	private ImageView mOnOffImageView;
	private ActionBar mActionBar;
	private TextView mErrorTv;
	private TextView mSeasonTv;
	/**
	 * Maps device error codes to localized descriptions and is filled in onInit. A code with no
	 * entry, such as "E8", is shown with the unknown-error prefix instead.
	 */
	HashMap<String,String> ERROR_TABLE=new HashMap<String,String>();
	@Override
	protected void onInit() {
		super.onInit();
		setContentView(R.layout.activity_roc_detail);
		ERROR_TABLE.put("E1", getString(R.string.error1));
		ERROR_TABLE.put("E2", getString(R.string.error2));
		ERROR_TABLE.put("E3", getString(R.string.error3));
		ERROR_TABLE.put("E4", getString(R.string.error4));
		ERROR_TABLE.put("E5", getString(R.string.error5));
		ERROR_TABLE.put("E6", getString(R.string.error6));
		ERROR_TABLE.put("E7", getString(R.string.error7));
		ERROR_TABLE.put("E9", getString(R.string.error9));
	}
	@Override
	protected void onFindViews() {
		mActionBar = (ActionBar) findViewById(R.id.actionbar);
		mActionBar.setTitle(R.string.boiler);
		mTmpSettingView = (TextView) findViewById(R.id.setting);
		mTmpSettingView.setOnClickListener(this);
		mActiveTmpView = (TextView) findViewById(R.id.tmp);
		mResetView = (TextView) findViewById(R.id.reset);
		mResetView.setOnClickListener(this);
		mFireImageView = (ImageView) findViewById(R.id.fire);
		mOnOffImageView = (ImageView) findViewById(R.id.onoff);
		mOnOffImageView.setOnClickListener(this);
		mErrorTv=(TextView) findViewById(R.id.exception);
		mSeasonTv = (TextView) findViewById(R.id.season);
		mSeasonTv.setOnClickListener(this);
	}
	
	@Override
	protected void onInitViews() {
		// mDevice comes from the parent class and is assumed to be a RocDevice; any other type
		// would fail this cast.
		RocDevice device=(RocDevice) mDevice;
		mFireImageView.setImageResource(device.isFire() ? R.mipmap.fire_state : R.mipmap.fire_state_off);
		mOnOffImageView.setImageResource(device.isStatusOnOff() ? R.mipmap.device_open : R.mipmap.device_closed);
		mActiveTmpView.setText(device.getTempActive() + "℃");
		mTmpSettingView.setText(device.getTempSetting() + "℃");
		// Season 0 is labelled winter ("冬"); every other value is labelled summer ("夏").
		boolean isWinter=device.getSeason()==0;
		mSeasonTv.setText(isWinter ? "冬" : "夏");
		boolean hasException=device.getException();
		String code=device.getExceptionCode();
		if(hasException){
			mErrorTv.setVisibility(View.VISIBLE);
			// The code is appended after the description in both cases, so it stays visible even
			// when a description was found.
			if(ERROR_TABLE.containsKey(code))
				mErrorTv.setText(getString(R.string.error_template,ERROR_TABLE.get(code))+code);
			else
				mErrorTv.setText(getString(R.string.unknown_error)+code);
		}else{
			mErrorTv.setVisibility(View.GONE);
		}
	}
	@Override
	public void onClick(View v) {
		RocDevice device=(RocDevice) mDevice;
		switch (v.getId()) {
			case R.id.reset:
				showResetDialog();
				break;
			case R.id.setting:
				showTempSetting();
				break;
			case R.id.onoff:
				// The power icon is repainted from the device's state after open(), then
				// notifySmartDeviceDataChanged lets the parent class react to the change.
				device.open(!device.isStatusOnOff());
				mOnOffImageView.setImageResource(device.isStatusOnOff() ? R.mipmap.device_open : R.mipmap.device_closed);
				notifySmartDeviceDataChanged();
				//UMENG
				{
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("device",mDevice.getDeviceEntity().getPrdtype());
					params.put("on",""+!device.isStatusOnOff());
					UmengUtil.Event(this, UmengUtil.UmengEventId.EventBoilerLock, params);
				}
				break;
			case R.id.season:
				boolean isWinter = device.getSeason()==0;
				// Toggles between 0 and 1, and any non-zero season becomes 0. commit(null) sends
				// the change without a callback, and the label is updated at once instead of
				// waiting for a device reply.
				device.setSeason(isWinter?1:0);
				device.commit(null);
				mSeasonTv.setText(isWinter ? "夏" : "冬");
				//UMENG
				{
					HashMap<String, String> params = new HashMap<String, String>();
					UmengUtil.Event(this, UmengUtil.UmengEventId.EventBoilerSeason, params);
				}
				break;
		}
	}

	@Override
	protected void setTempView() {
		DecimalFormat df=new DecimalFormat("#.#");
		mTmpSettingView.setText(((RocDevice) mDevice).getTempSetting()+ "℃");
	}

	protected void showResetDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.reset_boiler_message);
		builder.setTitle(R.string.reset_boiler);
		builder.setPositiveButton(R.string.reset, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The success toast is shown before reset() is even called, so it does not reflect
				// the device's answer.
				toast(getString(R.string.reset_success));
				((RocDevice) mDevice).reset();
				//UMENG
				{
					HashMap<String, String> params = new HashMap<String, String>();
					SmartDevice device = mDevice;
					UmengUtil.Event(RocDetailActivity.this, UmengUtil.UmengEventId.EventBoilerReset, params);
				}
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	protected void showTempSetting() {
		// Holds 55 entries, one for each degree from 31 to 85 inclusive, with index i-31. For
		// example, 31 ℃ sits at index 0 and 85 ℃ at index 54.
		final String temp[]=new String[11*5];
		for(int i=31;i<=85;i++)
			temp[i-31]=i+"℃";
		View view= LayoutInflater.from(this).inflate(R.layout.dialog_setting_temp,null);
		final WheelView wva = (WheelView) view.findViewById(R.id.main_wv);
		// The selection is set before setItems is called. A set temperature outside 31–85 lands on
		// the nearest end of the list.
		wva.setSeletion(((RocDevice) mDevice).getTempSetting()-31);
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.set_water_temp);
		builder.setView(view);
		builder.create();
		// show() creates and returns the dialog that the OK and Cancel buttons dismiss.
		final AlertDialog dialog2=builder.show();
		Button bt_test=(Button) view.findViewById(R.id.ok);
		bt_test.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String selectItem = wva.getSeletedItem();
				mTmpSettingView.setText(selectItem);
				RocDevice device=(RocDevice) mDevice;
				// The selected index is turned back into degrees by adding 31, so index 29 sends
				// 60 ℃. The same value is logged as "T".
				device.setTemp(wva.getSeletedIndex()+31);
				dialog2.dismiss();
				//UMENG
				{
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("device",mDevice.getDeviceEntity().getPrdtype());
					params.put("T",""+(wva.getSeletedIndex()+31));
					UmengUtil.Event(RocDetailActivity.this, UmengUtil.UmengEventId.EventBoilerT, params);
				}
			}
		});
		view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog2.dismiss();
			}
		});
		wva.setOffset(1);
		// Items are supplied last, after the selection and offset have been set.
		wva.setItems(Arrays.asList(temp));
		wva.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
			}
		});
	}
}
