/*
 * Shows the detail screen for a heating device or smart plug. It lets the user switch the
 * operating mode, see a program temperature chart, share the device and edit its power rate.
 * onFindViews wires the views, and onInitViews reads the device mode and checks the matching radio
 * button before attaching the listener. onResume fetches program data, and reloadProgramView
 * decodes it into the chart and description. User picks go through onCheckedChanged, which sets
 * the mode temperature and sends a two-digit mode code, while device-side changes arrive in
 * onModeChanged, which syncs the buttons and texts; the manual flag links onTmpChanged and
 * onCheckedChanged.
 */
package com.weltenia.smarthome.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.weltenia.api.device.HeatDevice;
import com.weltenia.api.device.PlugDevice;
import com.weltenia.api.device.SmartDevice;
import com.weltenia.api.util.HexHelper;
import com.weltenia.api.util.Log4j;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.config.PfUtil;
import com.weltenia.smarthome.entity.DataElcEntity;
import com.weltenia.smarthome.entity.OperatingData;
import com.weltenia.smarthome.family.ShareFamily.ShareActivity;
import com.weltenia.smarthome.network.Rest;
import com.weltenia.smarthome.utils.ChartDateUtil;
import com.weltenia.smarthome.utils.DateUtil;
import com.weltenia.smarthome.utils.JsonUtil;
import com.weltenia.smarthome.utils.LogPostUtil;
import com.weltenia.smarthome.utils.UmengUtil;
import com.weltenia.smarthome.utils.Utils;
import com.weltenia.smarthome.widget.CircleChartView;
import com.weltenia.smarthome.widget.SlideDetailsLayout;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeatSmartDeviceDetailActivity extends SmartDeviceDetailActivity
		implements RadioGroup.OnCheckedChangeListener {
	/**
	 * Holds the four mode buttons; manual mode (code 2) has no button of its own, so it is shown
	 * as no selection, id -1.
	 */
	protected RadioGroup mModeGroup;

	protected RadioButton mJienengModeButton;

	protected RadioButton mFitableModeButton;

	protected RadioButton mOutsideModeButton;

	protected RadioButton mProgramModeButton;

	protected CheckBox mDeviceLockButton, mChildLockButton;

	protected View mEnergyHistoryView;

	protected View mQuickSettingsView;

	protected View mEnergyView;

	/**
	 * Set in onInitViews when mDevice is a HeatDevice; the mode handlers read it only while
	 * isHeatDevice is true.
	 */
	private HeatDevice mHeatSmartDevice;

	/**
	 * Set in onInitViews when mDevice is a PlugDevice; read by the mode handlers when isHeatDevice
	 * is false.
	 */
	private PlugDevice mPlugSmartDevice;

	/**
	 * Raw program string copied from the device in reloadProgramView; it stays null until a fetch
	 * succeeds, and the program branches treat null as no curve set.
	 */
	private String mProgramData;
	private TextView mContent_mode, mTitle_template;
	private LinearLayout mLinearlayout;
	private TextView mNext_template;
	/**
	 * 圆弧到显示图表
	 */
	private CircleChartView mChart;
	/**
	 * 图表布局
	 */
	private LinearLayout mChartContent, mAdvanced_set;
	/**
	 * Boxed flag set in onInitViews from the device's runtime type; the mode handlers use it to
	 * choose between mHeatSmartDevice and mPlugSmartDevice.
	 */
	private Boolean isHeatDevice;
	private LinearLayout mShareDevice;

	/**
	 * Minimum program string length both decoders require before parsing; shorter data leaves
	 * every view unchanged.
	 */
	static final int DATALENGTH = 172;

	@Override
	protected void onInit() {
		super.onInit();
		// Sets the heat-specific layout that the view ids looked up in onFindViews belong to.
		setContentView(R.layout.activity_smartdevice_detail_heat);
	}

	protected void onFindViews() {
		super.onFindViews();

		mModeGroup = findViewById(R.id.modes_group);

		mJienengModeButton = findViewById(R.id.jieneng);
		mFitableModeButton = findViewById(R.id.fitable);
		mOutsideModeButton = findViewById(R.id.outside);
		mProgramModeButton = findViewById(R.id.program);
		mChildLockButton = findViewById(R.id.child_lock);
		mDeviceLockButton = findViewById(R.id.device_on);

		String energy = getString(R.string.energy_flag);

		// Boolean.valueOf yields true only for the text "true" in any letter case; any other
		// resource value leaves mSetExternLayout as it is.
		if (Boolean.valueOf(energy)) {
			mSetExternLayout.setVisibility(View.VISIBLE);
		}

		mQuickSettingsView = findViewById(R.id.quick_item);
		mQuickSettingsView.setOnClickListener(this);
		/**
		 * qhd 渠道隐藏快速设置和模式
		 */
		String app_channel = getString(R.string.app_channel);
		if (app_channel.equals("qhd")) {
			mQuickSettingsView.setVisibility(View.GONE);
			mChildrenLockView.setEnabled(false);
			mModeGroup.setVisibility(View.GONE);
		}

		mEnergyView = findViewById(R.id.active_power_item);
		mEnergyView.setOnClickListener(this);
		mEnergyHistoryView = findViewById(R.id.history_power_item);
		mEnergyHistoryView.setOnClickListener(this);

		mShareDevice = findViewById(R.id.share_item);
		// Sharing is offered only when the device entity's permissions string is exactly "1".
		if (mDevice.getDeviceEntity().getPermissions().equals("1")) {
			mShareDevice.setVisibility(View.VISIBLE);
		} else {
			mShareDevice.setVisibility(View.GONE);
		}
		mShareDevice.setOnClickListener(this);

		mContent_mode = findViewById(R.id.content_mode);
		mLinearlayout = findViewById(R.id.linearlayout_text);
		mTitle_template = findViewById(R.id.title_template);
		TextView room_template = findViewById(R.id.room_template);
		// Pattern "#.#" keeps at most one decimal and drops a trailing zero: 20.5 shows "20.5",
		// 20.0 shows "20".
		DecimalFormat df3 = new DecimalFormat("#.#");
		mTitle_template.setText(df3.format(mDevice.getTptSetting()));
		room_template.setText(getString(R.string.inner_temp, String.valueOf(mDevice.getInnerTpt())));

		String children = getString(R.string.children_lock_flag);
		if (!Boolean.valueOf(children)) {
			findViewById(R.id.lockView).setVisibility(View.GONE);
		}
		String isE = PfUtil.getInstance().getString("elec", "");
		boolean common_version = Boolean
				.valueOf(getString(R.string.common_version));
		// The two power items are hidden by one of two rules: with common_version true, when the
		// stored "elec" preference is "0"; otherwise, when the energy flag is not "true".
		if (common_version) {
			if (isE.equals("0")) {
				findViewById(R.id.active_power_item).setVisibility(View.GONE);
				findViewById(R.id.history_power_item).setVisibility(View.GONE);
			}
		} else {

			if (!Boolean.valueOf(energy)) {
				findViewById(R.id.active_power_item).setVisibility(View.GONE);
				findViewById(R.id.history_power_item).setVisibility(View.GONE);
			}

		}
		mNext_template = findViewById(R.id.next_template);

		// 圆弧形表格
		mChart = findViewById(R.id.chart);
		mChartContent = findViewById(R.id.chartContent);

		// 滑动控制
		ImageView imageView = findViewById(R.id.image);
		final SlideDetailsLayout slideDetailsLayout = findViewById(
				R.id.slidedetails);
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				slideDetailsLayout.smoothOpen(true);
			}
		});
		mAdvanced_set = findViewById(R.id.advanced_set);

		// Advanced settings open PlugSettingActivity with the device mac and slave id; onInitViews
		// hides this entry for heat devices.
		mAdvanced_set.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle args = new Bundle();
				args.putString("mac", mDevice.getDeviceEntity().getMac());
				args.putString("slaveMac", mDevice.getDeviceEntity().getSlaveid());
				launch(HeatSmartDeviceDetailActivity.this,
						PlugSettingActivity.class, args);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 获取程序，用来判断图表显示
		mDevice.getDeviceProgramData(new com.weltenia.api.util.Callback() {

			public void onSuccess(Object obj) {
				// reloadProgramView updates views, so it is posted to the main looper instead of
				// running in the callback's thread.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						reloadProgramView();
					}

				});
			}

			@Override
			public void onFail(Object obj) {

			}
		});

	}

	/**
	 * Decodes the program by its first two characters: "08" or "01" use the host decoders, "04"
	 * the context-taking pair, and any other prefix changes nothing. For a known prefix the
	 * next-segment text and chart are refreshed, and the mode description is refreshed only while
	 * the program button is checked.
	 */
	protected void reloadProgramView() {
		mProgramData = mDevice.getProgramData();
		Log4j.i(">>>>>>>>>>>>>>>>>>>" + mProgramData);

		if (mProgramData == null)
			return;
		// 程序编码长度不足时，解析程序编码会越界。
		if (mProgramData.length() < DATALENGTH) {
			return;
		}
		String codeNum = mProgramData.substring(0, 2);
		// 主机程序编码
		if ("08".equals(codeNum) || "01".equals(codeNum)) {
			// 获取当前段时间时间和温度
			List<DataElcEntity> entity = ChartDateUtil.getHostDate(mProgramData);
			// 获取下一阶段时间和温度,分隔
			String next = ChartDateUtil.getNextHostDate(mProgramData);
			// The next-segment string has the form "a-b" and next_temp receives the second part
			// first; " - " marks that the last segment has passed, and splitting it still gives
			// two elements, " " and " ".
			String[] nextMess = next.split("-");
			// 设置显示模式和描述
			mNext_template.setText(
					getString(R.string.next_temp, nextMess[1], nextMess[0]));
			// Only rewritten in program mode, so the other modes keep their own description.
			if (((RadioButton) this.findViewById(R.id.program)).isChecked()) {
				if (entity.size() == 0) {
					// 当前程序无编码
					mContent_mode.setText(getString(R.string.no_set_curve));
				} else if (next.equals(" - ")) {
					// 当前时间已经大于程序的结束时间
					mContent_mode.setText(getString(R.string.last_curve));
				} else {
					mContent_mode.setText(
							getString(R.string.next_temp, nextMess[1], nextMess[0]));
				}
			}
			// 绘制图表
			mChart.setEntityList(entity);
		} else if ("04".equals(codeNum)) {
			// 获取当前段时间时间和温度
			List<DataElcEntity> list = ChartDateUtil.getDate(this, mProgramData);
			// 获取下一时间温度(时间/温度)
			String nextDatas = ChartDateUtil.getNextDate(this, mProgramData);
			// Same "a-b" layout and " - " end marker as in the host branch.
			String[] nextTimeTmp = nextDatas.split("-");
			// 设置显示模式和描述
			mNext_template.setText(
					getString(R.string.next_temp, nextTimeTmp[1], nextTimeTmp[0]));
			if (((RadioButton) this.findViewById(R.id.program)).isChecked()) {
				if (list.size() == 0) {
					// 无程序段
					mContent_mode.setText(getString(R.string.no_set_curve));
				} else if (nextDatas.equals(" - ")) {
					// 当段程序结束
					mContent_mode.setText(getString(R.string.last_curve));
				} else {
					// 显示下一阶段时间和温度
					mContent_mode.setText(getString(R.string.next_temp,
							nextTimeTmp[1], nextTimeTmp[0]));
				}
			}
			// 绘制图表
			mChart.setEntityList(list);
		}
	}

	/**
	 * Requests the device's recent action log (count 3, start 1) for the current user and appends
	 * one text row per entry to mLinearlayout; failures and errors are ignored.
	 */
	private void getData() {
		String equipmentid = mDevice.getDeviceEntity().getEquipmentid();
		String userid = GlobalApplication.getInstance().getUser_2().getUserid();
		Rest rest = new Rest("log/equipment/action");
		rest.addParam("userId", userid);
		rest.addParam("count", 3);
		rest.addParam("start", 1);
		rest.addParam("equipmentId", equipmentid);
		rest.get(new com.weltenia.smarthome.network.Callback() {
			@Override
			public void onSuccess(JSONObject rawJsonObj, int state, String msg)
					throws JSONException {
				JSONArray date = rawJsonObj.getJSONObject("data")
						.getJSONArray("dataList");
				List<OperatingData> list = JsonUtil
						.jsonArrayStringToList(date.toString(), OperatingData.class);
				// Each following row is 0.2 more transparent: the first three rows get alpha 1.0,
				// 0.8 and 0.6.
				Float f = 1.0f;
				LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				for (OperatingData operatingData : list) {
					StringBuilder sb = new StringBuilder();
					// Row text is time, nickname, mode name and mode data, joined by two spaces.
					sb.append(DateUtil.stampToHour(operatingData.getCreateTime()) + "  ");
					sb.append(operatingData.getNickName() + "  ");
					sb.append(Utils.getMode(operatingData.getAction()) + "  ");
					sb.append(Utils.getModeData(operatingData.getAction(),
							operatingData.getData(), 1));
					TextView textView = new TextView(HeatSmartDeviceDetailActivity.this);
					textView.setAlpha(f);
					textView.setLayoutParams(mLayoutParams);
					textView.setPadding(60, 5, 0, 2);

					textView.setText(sb);
					f -= 0.2f;
					// Rows are only appended here, never removed.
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

	@Override
	public void onClick(View v) {
		// super.onClick runs first for every id; the cases below add this screen's own items.
		super.onClick(v);
		Bundle args = new Bundle();
		switch (v.getId()) {
		case R.id.history_power_item:
			/**
			 * 进入能耗统计页面
			 */
			args.putString("userid", GlobalApplication.getInstance().getUser_2().getUserid());
			args.putString("equipid", mDevice.getDeviceEntity().getEquipmentid());
			// The energy report gets an empty group id and type "switchtime".
			args.putString("groupid", "");
			args.putString("type", "switchtime");
			launch(this, EnergyReportActivity.class, args);
			break;
		case R.id.quick_item:
			args.putString("mac", mDevice.getDeviceEntity().getMac());
			args.putString("slaveMac", mDevice.getDeviceEntity().getSlaveid());
			// Plugs and heating devices use different quick-settings screens; the end drawer is
			// closed after launching.
			if (mDevice instanceof PlugDevice) {
				launch(this, QuickSettingsPlugActivity.class, args);
			} else {
				launch(this, QuickSettingsActivity.class, args);
			}
			mDrawerLayout.closeDrawer(Gravity.END);
			break;
		case R.id.share_item: {
			// The share screen uses its own extra names, for example "slaveid" rather than
			// "slaveMac".
			Intent intent = new Intent(this, ShareActivity.class);
			intent.putExtra("equipmentid",
					mDevice.getDeviceEntity().getEquipmentid());
			intent.putExtra("mac", mDevice.getDeviceEntity().getMac());
			intent.putExtra("slaveid", mDevice.getDeviceEntity().getSlaveid());
			intent.putExtra("equipName", mDevice.getDeviceEntity().getEquipmentname());
			startActivity(intent);
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Loads the action log, resolves the concrete device type and checks the button for the
	 * current mode. The listener is attached last, so these first checks send no mode change back
	 * to the device.
	 */
	@Override
	protected void onInitViews() {
		super.onInitViews();
		getData();
		String mode = "";
		if (this.mDevice instanceof HeatDevice) {

			isHeatDevice = true;
			this.mHeatSmartDevice = (HeatDevice) this.mDevice;
			mode = mHeatSmartDevice.getMode();

			// Water-type heating devices hide both power items.
			if (this.mHeatSmartDevice.getHeatType() == HeatDevice.HeatType.WATER) {
				this.mEnergyView.setVisibility(View.GONE);
				this.mEnergyHistoryView.setVisibility(View.GONE);
			}
		} else if (this.mDevice instanceof PlugDevice) {

			isHeatDevice = false;
			this.mPlugSmartDevice = (PlugDevice) this.mDevice;
			mode = mPlugSmartDevice.getMode();
		}
		/**
		 * 如果是取暖型，隐藏子模块
		 */
		if (isHeatDevice) {
			// Only plugs keep the advanced settings entry.
			mAdvanced_set.setVisibility(View.GONE);
		}
		// The mode is a two-character code; "04" gives 4 and selects program mode, and codes
		// outside 0 to 4 leave the views untouched.
		int mode_num = (int) HexHelper.HexConverDec(mode);

		switch (mode_num) {
		case 0:
			mModeGroup.check(R.id.fitable);
			mContent_mode.setText(getString(R.string.comfort_desc));
			mChartContent.setVisibility(View.GONE);
			break;

		case 1:
			mModeGroup.check(R.id.jieneng);
			mContent_mode.setText(getString(R.string.energy_desc));
			mChartContent.setVisibility(View.GONE);
			break;
		// Manual mode has no button, so nothing is checked.
		case 2:
			mChartContent.setVisibility(View.GONE);
			mContent_mode.setText(getString(R.string.hand_mode));
			break;
		case 3:
			mModeGroup.check(R.id.outside);
			mContent_mode.setText(getString(R.string.gout_desc));
			mChartContent.setVisibility(View.GONE);
			break;
		case 4:
			mModeGroup.check(R.id.program);

			mChartContent.setVisibility(View.VISIBLE);
			// Until reloadProgramView has loaded data, the no-curve text shows; it is overwritten
			// once program data arrives.
			if (mProgramData == null) {
				mContent_mode.setText(getString(R.string.no_set_curve));
			}
			break;
		default:
			break;
		}

		this.mModeGroup.setOnCheckedChangeListener(this);
	}

	/**
	 * Shows a dialog prefilled with the current power rate. OK sends the new value to
	 * equipment/update and on success stores it in the device entity; Cancel only closes.
	 */
	@Override
	protected void setExternData() {
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_add_extern,
				null);
		final EditText userNameTv = view.findViewById(R.id.name);
		userNameTv.setText("" + mDevice.getDeviceEntity().getPowerrate());
		// 创建一个AlertDialog对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.set_extern_info_title);
		builder.setView(view);
		builder.create();
		// builder.show() returns the dialog being displayed, and both button handlers dismiss that
		// instance.
		final AlertDialog dialog = builder.show();
		// 确定按钮
		view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String ps = userNameTv.getText().toString();
				// Empty input only shows a hint and keeps the dialog open.
				if (TextUtils.isEmpty(ps)) {
					toast(getString(R.string.pls_input_extern_info));
					return;
				}

				final String value = userNameTv.getText().toString();
				String userid = GlobalApplication.getInstance().PREF_MANAGER
						.getString("userid", "");

				Rest rest = new Rest("equipment/update");
				rest.addParam("id", mEquipmentid);
				rest.addParam("userId", userid);
				rest.addParam("mac", mDeviceMac);
				rest.addParam("slaveId", mSlaveMac);
				rest.addParam("powerRate", value);
				rest.post(new com.weltenia.smarthome.network.Callback() {

					@Override
					public void onSuccess(JSONObject rawJsonObj, int state, String msg) {
						toast(getString(R.string.change_device_info_success));
						// The local entity changes only after the server accepts, so a failed
						// request keeps the old rate.
						mDevice.getDeviceEntity().setPowerrate(Float.parseFloat(value));
					}

					@Override
					public void onFailure(JSONObject rawJsonObj, int state, String msg) {
						Log4j.i(rawJsonObj.toString());
						toast(msg);
					}

					@Override
					public void onError() {
						toast(getString(R.string.change_device_info_fail));
					}
				});
				// The dialog closes right after the request is sent; the outcome arrives later as
				// a toast.
				dialog.dismiss();
			}
		});
		// 取消按钮
		view.findViewById(R.id.cancel)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * Shows the set temperature rounded to a whole number: 21.5 rounds to 22 and displays "22".
	 */
	protected void changeTpt() {
		DecimalFormat df3 = new DecimalFormat("#.#");
		mTitle_template.setText(df3.format(Math.round(mDevice.getTptSetting())));
	}

	/**
	 * For each mode button it applies that mode's stored temperature, sends its code ("00", "01",
	 * "03" or "04"), refreshes title and description and logs the change. When manual is set, the
	 * switch is skipped and the flag cleared, but the common tail after it still runs.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// onTmpChanged sets manual just before clearing the group, so the resulting callback with
		// id -1 does not send another mode code.
		if (manual) {
			manual = false;
		} else {

		switch (checkedId) {
		case R.id.fitable:
			float comfortableModeTpt = isHeatDevice
					? mHeatSmartDevice.getComfortableModeTpt()
					: mPlugSmartDevice.getComfortableModeTpt();
			mDevice.setTptSetting(comfortableModeTpt);
			mDevice.changeMode("00");
			changeTpt();

			mContent_mode.setText(getString(R.string.comfort_desc));
			// The last argument repeats the mode number without its leading zero.
			LogPostUtil.Post(mUserid, mEquipmentid, "3", "0");
			mChartContent.setVisibility(View.GONE);
			break;

		case R.id.jieneng:
			float saveEnergyModeTpt = isHeatDevice
					? mHeatSmartDevice.getSaveEnergyModeTpt()
					: mPlugSmartDevice.getSaveEnergyModeTpt();
			mDevice.setTptSetting(saveEnergyModeTpt);
			mDevice.changeMode("01");
			changeTpt();

			mContent_mode.setText(getString(R.string.energy_desc));
			LogPostUtil.Post(mUserid, mEquipmentid, "3", "1");
			mChartContent.setVisibility(View.GONE);
			break;

		case R.id.outside:
			float outsideModeTpt = isHeatDevice
					? mHeatSmartDevice.getOutsideModeTpt()
					: mPlugSmartDevice.getOutsideModeTpt();
			mDevice.setTptSetting(outsideModeTpt);
			mDevice.changeMode("03");
			changeTpt();
			mContent_mode.setText(getString(R.string.gout_desc));
			LogPostUtil.Post(mUserid, mEquipmentid, "3", "3");
			mChartContent.setVisibility(View.GONE);
			break;
		case R.id.program: {

			float programTpt = isHeatDevice
					? mHeatSmartDevice.getProgramModeTpt()
					: mPlugSmartDevice.getProgramModeTpt();
			mDevice.setTptSetting(programTpt);
			mDevice.changeMode("04");
			changeTpt();
			LogPostUtil.Post(mUserid, mEquipmentid, "3", "4");
			// 加载表格布局
			mChartContent.setVisibility(View.VISIBLE);
			// With no program loaded yet, the user is asked to set today's curve instead of
			// decoding.
			if (mProgramData == null) {
				show();
			} else if (mProgramData.length() >= DATALENGTH) {
				// Same decoding as reloadProgramView, including its length check.
				String codeNum = mProgramData.substring(0, 2);
				// 主机程序编码
				if ("08".equals(codeNum) || "01".equals(codeNum)) {
					// 获取下一阶段时间和温度，分隔
					String next = ChartDateUtil.getNextHostDate(mProgramData);
					// 获取当前段时间时间和温度
					List<DataElcEntity> entity = ChartDateUtil
							.getHostDate(mProgramData);
					String[] nextMess = next.split("-");
					// Unlike reloadProgramView, this branch only updates the description; the
					// chart keeps the list it was last given.
					if (entity.size() == 0) {
						mContent_mode.setText(getString(R.string.no_set_curve));
					} else if (next.equals(" - ")) {
						mContent_mode.setText(getString(R.string.last_curve));
					} else {
						mContent_mode.setText(getString(R.string.next_temp,
								nextMess[1], nextMess[0]));

					}

				} else if ("04".equals(codeNum)) {

					List<DataElcEntity> list1 = ChartDateUtil.getDate(this, mProgramData);

					// 获取下一时间温度(时间/温度)
					String nextDatas = ChartDateUtil.getNextDate(this,
							mProgramData);
					String[] nextTimeTmp = nextDatas.split("-");
					if (list1.size() == 0) {
						mContent_mode.setText(getString(R.string.no_set_curve));
					} else if (nextDatas.equals(" - ")) {
						mContent_mode.setText(getString(R.string.last_curve));
					} else {
						mContent_mode.setText(getString(R.string.next_temp,
								nextTimeTmp[1], nextTimeTmp[0]));
					}
				}
			}
		}
		break;
		}
		}
		// This tail runs after every selection change, including the manual and unmatched cases,
		// so the control view and degree text follow mDevice.
		this.controlView.initData(mDevice);
		// Plain string conversion, unlike the title texts, which use "#.#".
		mDegreeTv.setText("" + mDevice.getTptSetting());
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("device", mDevice.getDeviceEntity().getPrdtype());
		// Records an analytics event tagged with the device's product type.
		UmengUtil.Event(this, UmengUtil.UmengEventId.EventChangeMode, map);
		notifySmartDeviceDataChanged();
	}

	/**
	 * 提示设置今日的预设曲线。
	 */
	private void show() {
		// Asks whether to set today's preset curve. The negative button only closes; the positive
		// one opens the chart web page in WebViewActivity and records an analytics event.
		AlertDialog alert = new AlertDialog.Builder(this)
				.setTitle("\u6e29\u99a8\u63d0\u793a")
				.setMessage("\u60a8\u8fd8\u672a\u8bbe\u7f6e\u4eca\u65e5\u7684\u9884\u8bbe\u66f2\u7ebf\uff0c"
						+ "\u73b0\u5728\u662f\u5426\u9700\u8981\u8bbe\u7f6e\uff1f")
				.setNegativeButton("\u4e0b\u6b21\u518d\u8bf4",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setPositiveButton("\u9a6c\u4e0a\u8bbe\u7f6e",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								String string = getString(R.string.app_language);

								// The query carries the equipment id, the min and max temperature
								// settings and the app language, and is passed through Rest.webUrl
								// before reaching the web view screen.
								String url = "http://api.vendor.example/chart.jsp?id="
										+ mDevice.getDeviceEntity().getEquipmentid() + "&min="
										+ mDevice.getMinTptSetting() + "&max="
										+ mDevice.getMaxTptSetting() + "&language=" + string;

								Bundle args = new Bundle();
								args.putString("url", Rest.webUrl(url));
								args.putString("title", getString(R.string.program));
								// The web view is opened with vertScreen set to false.
								args.putBoolean("vertScreen", false);
								launch(HeatSmartDeviceDetailActivity.this,
										WebViewActivity.class, args);

								HashMap<String, String> map = new HashMap<String, String>();
								map.put("device", mDevice.getDeviceEntity().getPrdtype());
								UmengUtil.Event(HeatSmartDeviceDetailActivity.this,
										UmengUtil.UmengEventId.EventProgram, map);

							}
						}).create();
		alert.show();
	}

	/**
	 * Set by onTmpChanged right before it clears the radio group and reset by the next
	 * onCheckedChanged, so it covers exactly one callback.
	 */
	protected boolean manual = false;

	/**
	 * If a mode button was selected, a manual temperature change sends mode "02" and clears the
	 * selection. It then hides the chart and shows the rounded temperature in the title.
	 */
	protected void onTmpChanged(float tpt) {
		super.onTmpChanged(tpt);
		DecimalFormat df3 = new DecimalFormat("#.#");
		if (mModeGroup.getCheckedRadioButtonId() != -1) {
			mDevice.changeMode("02");
			manual = true;
			// Clearing fires onCheckedChanged with -1; manual must already be true so that call
			// skips the mode switch.
			mModeGroup.check(-1);
			mContent_mode.setText(getString(R.string.hand_mode));
		}
		if (mChartContent.getVisibility() != View.GONE) {
			mChartContent.setVisibility(View.GONE);
		}
		mTitle_template.setText(df3.format(Math.round(tpt)));
	}

	/**
	 * Syncs the screen with a mode reported by the device, using the same 0 to 4 mapping as
	 * onInitViews. A button is checked only when it is not already checked; since the listener is
	 * attached, a new check runs onCheckedChanged.
	 */
	@Override
	protected void onModeChanged(SmartDevice device) {
		String mode = "";
		if (isHeatDevice) {
			mode = mHeatSmartDevice.getMode();
		} else {
			mode = mPlugSmartDevice.getMode();
		}
		int mode_num = (int) HexHelper.HexConverDec(mode);
		Log4j.i("SmartDevice----->" + mode_num);
		switch (mode_num) {
		case 0:
			if (!mFitableModeButton.isChecked()) {
				mFitableModeButton.setChecked(true);
			}
			mChartContent.setVisibility(View.GONE);
			mContent_mode.setText(getString(R.string.comfort_desc));
			break;
		case 1:
			if (!mJienengModeButton.isChecked()) {
				mJienengModeButton.setChecked(true);
			}
			mChartContent.setVisibility(View.GONE);
			mContent_mode.setText(getString(R.string.energy_desc));
			break;

		case 2:
			mContent_mode.setText(getString(R.string.hand_mode));
			mChartContent.setVisibility(View.GONE);
			DecimalFormat df3 = new DecimalFormat("#.#");

			// Manual mode also refreshes the title from the reported setting, formatted without
			// rounding.
			mTitle_template.setText(df3.format(device.getTptSetting()));
			if (mModeGroup.getCheckedRadioButtonId() != -1) {
				// Here manual stays false, so onCheckedChanged gets -1, matches no case and runs
				// only its common tail.
				mModeGroup.check(-1);
			}
			break;
		case 3:
			if (!mOutsideModeButton.isChecked()) {
				mOutsideModeButton.setChecked(true);
			}
			mChartContent.setVisibility(View.GONE);
			mContent_mode.setText(getString(R.string.gout_desc));
			break;
		case 4:
			if (!mProgramModeButton.isChecked()) {
				mProgramModeButton.setChecked(true);
			}
			mChartContent.setVisibility(View.VISIBLE);
			if (mProgramData == null) {
				mContent_mode.setText(getString(R.string.no_set_curve));
			}
			break;
		default:
			break;
		}
	}

}
