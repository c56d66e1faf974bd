/*
 * Detail screen for an air-conditioning device that shows its mode, wind speed, set temperature
 * and temperature schedule, and sends the user's changes back to the device. onInit sets the
 * layout, and onFindViews binds views and starts an async request that lists the device's recent
 * actions. onInitViews reads the device state into the views before most listeners are attached,
 * so restoring the state sends nothing back. onResume refreshes the schedule data, and getNextTmp
 * stores it in mProgramData, mNextDate and mNextTime, which showNextDate reads later. User input
 * goes out through changeMode or commit, and mode changes are also posted to the log.
 */
package com.weltenia.smarthome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.weltenia.api.device.AirDevice;
import com.weltenia.api.util.Log4j;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;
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
import com.weltenia.smarthome.widget.ScrollLayout;
import com.weltenia.smarthome.widget.SlideDetailsLayout;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles both screen clicks and the mode radio group, so the onClick and onCheckedChanged methods
 * below receive events from several views.
 */
public class AirSmartDeviceDetailActivity extends SmartDeviceDetailActivity implements RadioGroup.OnCheckedChangeListener {

    protected RadioGroup mModeGroup;
    protected RadioButton mCodeModeButton;
    protected RadioButton mHotModeButton;
    protected RadioButton mWindModeButton;
    protected RadioButton mAutoModeButton;
    protected View mEnergyView;
    protected View mQuickSettingsView;
    protected RadioGroup mSpeedGroupView;
    /**
     * mTitle_template shows the set temperature, and mContent_mode shows either the mode label or
     * the schedule status, depending on mOrder_check.
     */
    private TextView mTitle_template, mContent_mode;
    private TextView mNext_template;
    private LinearLayout mShareDevice;
    private ScrollLayout mScrollLayout;
    /**
     * Checked means the device uses the scheduled temperature model "03" and unchecked means the
     * normal model "00", as written by the listener in onInitViews.
     */
    private CheckBox mOrder_check;
    private LinearLayout mChartContent;
    private CircleChartView mChart;
    /**
     * Both are filled in onInitViews and passed to LogPostUtil.Post whenever the mode changes.
     */
    public String mEquipmentid, mUserid;
    /**
     * Shared between getNextTmp, which writes all three, and showNextDate, which reads them, so
     * showNextDate only shows schedule text after a program fetch has succeeded.
     */
    private String mProgramData, mNextDate, mNextTime;

    @Override
    protected void onInit() {
        super.onInit();
        // Every findViewById call in onFindViews and onInitViews depends on this layout being set
        // first.
        setContentView(R.layout.activity_smartdevice_detail_air);
    }

    @Override
    protected void onFindViews() {
        super.onFindViews();

        mModeGroup = (RadioGroup) findViewById(R.id.modes_group);
        mCodeModeButton = (RadioButton) findViewById(R.id.cold);
        mHotModeButton = (RadioButton) findViewById(R.id.hot);
        mWindModeButton = (RadioButton) findViewById(R.id.wind);
        mAutoModeButton = (RadioButton) findViewById(R.id.auto);
        mOrder_check = (CheckBox) findViewById(R.id.order);

        // Attached here, and then detached and re-attached in onInitViews while the device's
        // current mode is applied.
        mModeGroup.setOnCheckedChangeListener(this);

        mEnergyView = findViewById(R.id.active_power_item);
        // Clicks on both rows go to onClick below, which passes each click to the base class
        // first.
        mEnergyView.setOnClickListener(this);
        mQuickSettingsView = findViewById(R.id.program_item);
        mQuickSettingsView.setOnClickListener(this);

        mSpeedGroupView = (RadioGroup) findViewById(R.id.speed_group);

        mShareDevice = (LinearLayout) findViewById(R.id.share_item);
        // Only the permission value "1" shows the share row, and any other value hides it,
        // although the click listener is still attached.
        if (mDevice.getDeviceEntity().getPermissions().equals("1")) {
            mShareDevice.setVisibility(View.VISIBLE);
        } else {
            mShareDevice.setVisibility(View.GONE);
        }
        mShareDevice.setOnClickListener(this);
        mTitle_template = (TextView) findViewById(R.id.title_template);
        TextView room_template = (TextView) findViewById(R.id.room_template);
        // "#.#" keeps at most one fraction digit and drops a trailing zero, so 24.0 shows as "24"
        // and 24.56 as "24.6".
        DecimalFormat df = new DecimalFormat("#.#");
        mTitle_template.setText(df.format(mDevice.getTptSetting()));
        room_template.setText(getString(R.string.inner_temp, String.valueOf(mDevice.getInnerTpt())));
        mContent_mode = (TextView) findViewById(R.id.content_mode);
        // Runs asynchronously, and its rows are appended to mLinearlayout only when the response
        // arrives.
        getData();

        mNext_template = (TextView) findViewById(R.id.next_template);

        mChart = (CircleChartView) findViewById(R.id.chart);
        mChartContent = (LinearLayout) findViewById(R.id.chartContent);

        ImageView image = (ImageView) findViewById(R.id.image);
        // Declared final so the anonymous click listener below can capture it.
        final SlideDetailsLayout slideDetailsLayout = (SlideDetailsLayout) findViewById(R.id.slidedetails);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slideDetailsLayout.smoothOpen(true);
            }
        });

    }


    /**
     * Requests the first page of three action-log entries for this device and user, and turns each
     * entry into one faded TextView row.
     */
    private void getData() {
        String equipmentid = mDevice.getDeviceEntity().getEquipmentid();
        String userid = GlobalApplication.getInstance().getUser_2().getUserid();
        Rest rest = new Rest("log/equipment/action");
        rest.addParam("userId", userid);
        rest.addParam("count", 3);
        rest.addParam("start", 1);
        rest.addParam("equipmentId%20", equipmentid);
        rest.get(new com.weltenia.smarthome.network.Callback() {
            @Override
            public void onSuccess(JSONObject rawJsonObj, int data, String message) throws JSONException {
                JSONObject jsonobject = rawJsonObj.getJSONObject("data");
                JSONArray jsonarray = jsonobject.getJSONArray("dataList");
                List<OperatingData> dataList = JsonUtil.jsonArrayStringToList(jsonarray.toString(), OperatingData.class);
                Log4j.i(">>>>" + dataList.toString());
                // Alpha starts at 1 and drops by 0.2 for each row, so three entries appear at 1.0,
                // 0.8 and 0.6.
                float alp = 1;
                // One LayoutParams instance is shared by every row added in this loop.
                LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                for (OperatingData dataList1 : dataList) {
                    StringBuilder sb = new StringBuilder();
                    // Each row joins the time, nickname, mode name and mode data, separated by
                    // spaces.
                    sb.append(DateUtil.stampToHour(dataList1.getCreateTime()) + " ");
                    sb.append(dataList1.getNickName() + " ");
                    sb.append(Utils.getMode(dataList1.getAction()) + " ");
                    sb.append(Utils.getModeData(dataList1.getAction(), dataList1.getData(), 0));
                    TextView textView = new TextView(AirSmartDeviceDetailActivity.this);
                    textView.setAlpha(alp);
                    textView.setLayoutParams(mLayoutParams);
                    textView.setPadding(60, 2, 0, 2);
                    textView.setText(sb);
                    alp -= 0.2F;
                    mLinearlayout.addView(textView);
                }
            }

            // On failure or error nothing is added, so the list area stays empty.
            @Override
            public void onFailure(JSONObject rawJsonObj, int data, String message) {


            }

            @Override
            public void onError() {


            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs every time the screen comes back to the foreground, so the schedule text and chart
        // follow any program change made elsewhere, such as the web chart page.
        mDevice.getDeviceProgramData(new com.weltenia.api.util.Callback() {
            @Override
            public void onSuccess(Object o) {
                // getNextTmp and showNextDate change views, so they are posted to the main thread
                // instead of running on the callback's thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // getNextTmp must run first, because showNextDate reads the mNextDate and
                        // mNextTime values it has just set.
                        getNextTmp();
                        showNextDate();
                    }
                });
            }

            @Override
            public void onFail(Object o) {

            }
        });
    }

    /**
     * The first two characters of the program string choose the parser: "08" or "01" use the
     * host-date helpers, and "04" uses the context-based ones. Any other prefix, or a null string,
     * leaves mNextDate, mNextTime and the chart as they were.
     */
    private void getNextTmp() {
        /**
         * 装数据
         */
        mProgramData = mDevice.getProgramData();
        if (mProgramData != null) {
            String strItem = mProgramData.substring(0, 2);
            if (strItem.equals("08") || strItem.equals("01")) {
                List<DataElcEntity> mEntityList = ChartDateUtil.getHostDate(mProgramData);//显示折线图数据
                mNextDate = ChartDateUtil.getNextHostDate(mProgramData);//显示下次温度预约曲线温度和执行时间
                // The two parts are passed to next_temp in reverse order, so "a-b" is formatted as
                // next_temp("b", "a").
                String[] mNextDateItem = mNextDate.split("-");
                mNextTime = getString(R.string.next_temp, mNextDateItem[1], mNextDateItem[0]);
                mNext_template.setText(mNextTime);
                mChart.setEntityList(mEntityList);
            } else if (strItem.equals("04")) {
                List<DataElcEntity> mEntityList = ChartDateUtil.getDate(this, mProgramData);
                mNextDate = ChartDateUtil.getNextDate(this, mProgramData);
                String[] mNextDateItem = mNextDate.split("-");
                mNextTime = getString(R.string.next_temp, mNextDateItem[1], mNextDateItem[0]);
                mNext_template.setText(mNextTime);
                mChart.setEntityList(mEntityList);
            }
        }


    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        switch (id) {
            // Opens the program chart page in WebViewActivity in landscape mode, with the
            // equipment id and the min and max set temperatures as query parameters. It then
            // records an analytics event and closes the end drawer.
            case R.id.program_item: {
                String url = "http://api.smarthome.example/chart.jsp?" +
                        "id=" + mDevice.getDeviceEntity().getEquipmentid() +
                        "&min=" + mDevice.getMinTptSetting() +
                        "&max=" + mDevice.getMaxTptSetting();
                Bundle bundle = new Bundle();
                bundle.putString("url", Rest.webUrl(url));
                bundle.putString("title", getString(R.string.program));
                bundle.putBoolean("vertScreen", false);
                launch(this, WebViewActivity.class, bundle);

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("device", mDevice.getDeviceEntity().getPrdtype());
                UmengUtil.Event(this, UmengUtil.UmengEventId.EventProgram, params);

                mDrawerLayout.closeDrawer(Gravity.END);

            }
            break;

            // Passes the device's identifiers to ShareActivity as extras.
            case R.id.share_item:
                Intent intent = new Intent(this, ShareActivity.class);
                intent.putExtra("equipmentid", mDevice.getDeviceEntity().getEquipmentid());
                intent.putExtra("mac", mDevice.getDeviceEntity().getMac());
                intent.putExtra("slaveid", mDevice.getDeviceEntity().getSlaveid());
                intent.putExtra("equipName", mDevice.getDeviceEntity().getEquipmentname());
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onInitViews() {
        super.onInitViews();
        mEquipmentid = mDevice.getDeviceEntity().getEquipmentid();
        mUserid = GlobalApplication.getInstance().getUser_2().getUserid();
        // The casts and calls below assume mDevice is an AirDevice.
        final AirDevice airSmartDevice = (AirDevice) mDevice;

        // "00" unchecks the schedule box, and "03" checks it and shows the program temperature.
        // Any other value leaves the box as the layout set it. The box's listener is only attached
        // further down, so these setChecked calls do not commit anything.
        String order = airSmartDevice.getCurTptModel();
        if (order != null) {
            if (order.equals("00")) {
                mOrder_check.setChecked(false);
            } else if (order.equals("03")) {
                mOrder_check.setChecked(true);
                mTitle_template.setText(airSmartDevice.getTptProgramModel() + "");
                // The title shows the raw float, such as "22.5", while mDegreeTv shows it rounded,
                // such as "23" for 22.5.
                mDegreeTv.setText(Math.round(airSmartDevice.getTptProgramModel()) + "");
            }
        }

        // The chart area follows the schedule box, which has just been set from the device state.
        if (mOrder_check.isChecked()) {
            mChartContent.setVisibility(View.VISIBLE);
        } else {
            mChartContent.setVisibility(View.GONE);
        }
        String value = airSmartDevice.getMode();
        // "FF" is treated as having no mode. Other values are parsed as decimal, so "02" becomes 2
        // and selects hot, using the same codes that onCheckedChanged sends.
        if (value != null && !value.equals("FF")) {
            int nModeValue = Integer.parseInt(value);
            mModeGroup.setOnCheckedChangeListener(null);
            switch (nModeValue) {
                case 0:
                    // mModeGroup's listener is detached around these check() calls, so restoring
                    // the mode just read from the device does not send changeMode, post a log or
                    // fire the analytics event.
                    mModeGroup.check(R.id.wind);
                    if (!mOrder_check.isChecked()) {
                        mContent_mode.setText(getString(R.string.air_wind));
                    } else {
                        // While the schedule is on, mContent_mode shows the schedule status
                        // instead of the mode name.
                        showNextDate();
                    }
                    break;
                case 1:
                    mModeGroup.check(R.id.cold);
                    if (!mOrder_check.isChecked()) {
                        mContent_mode.setText(getString(R.string.mode_cold2));
                    } else {
                        showNextDate();
                    }
                    break;
                case 2:
                    mModeGroup.check(R.id.hot);
                    if (!mOrder_check.isChecked()) {
                        mContent_mode.setText(getString(R.string.mode_hot2));
                    } else {
                        showNextDate();
                    }
                    break;
                case 3:
                    mModeGroup.check(R.id.auto);
                    if (!mOrder_check.isChecked()) {
                        mContent_mode.setText(getString(R.string.mode_auto2));
                    } else {
                        showNextDate();
                    }
                    break;
                default:
                    break;
            }
            mModeGroup.setOnCheckedChangeListener(this);
        }

        String themodes = airSmartDevice.getCurWindSpeed();
        // The parsed value indexes siteID, so "02" selects mid_wind. This happens before the speed
        // listener is attached, so restoring it sends nothing.
        if (themodes != null && !themodes.equals("FF")) {
            int nModeValue = Integer.parseInt(themodes);
            int[] siteID = {R.id.auto_wind, R.id.weak_wind, R.id.mid_wind, R.id.strong_wind};
            mSpeedGroupView.check(siteID[nModeValue]);
        }


        // Each speed button writes its code, from "00" for auto to "03" for strong, and commits it
        // to the device without a callback.
        mSpeedGroupView.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // radioButton 改变时的监听
                // 获取改变后的选中项的ID
                switch (checkedId) {
                    case R.id.auto_wind:
                        airSmartDevice.setCurWindSpeed("00");
                        mDevice.commit(null);
                        break;
                    case R.id.weak_wind:
                        airSmartDevice.setCurWindSpeed("01");
                        mDevice.commit(null);
                        break;
                    case R.id.mid_wind:
                        airSmartDevice.setCurWindSpeed("02");
                        mDevice.commit(null);
                        break;
                    case R.id.strong_wind:
                        airSmartDevice.setCurWindSpeed("03");
                        mDevice.commit(null);
                        break;
                }

            }

        });

        // Attached after the initial setChecked above, so only the user's later toggles reach the
        // device.
        mOrder_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the schedule on shows the chart and the schedule status, displays the
                // set temperature, and commits model "03".
                if (mOrder_check.isChecked()) {
                    mChartContent.setVisibility(View.VISIBLE);
                    showNextDate();
                    DecimalFormat df = new DecimalFormat("#.#");
                    mTitle_template.setText(df.format(airSmartDevice.getTptSetting()));
                    mDegreeTv.setText(df.format(airSmartDevice.getTptSetting()));//气泡温度
                    Log4j.i("---------->预约温度" + df.format(airSmartDevice.getTptSetting()));

                    airSmartDevice.setCurTptModel("03");
                    airSmartDevice.commit(null);
                } else {
                    // Turning the schedule off commits model "00", shows the program temperature,
                    // and restores the mode label from whichever mode button is checked.
                    mChartContent.setVisibility(View.GONE);
                    mTitle_template.setText(airSmartDevice.getTptProgramModel() + "");
                    mDegreeTv.setText(Math.round(airSmartDevice.getTptProgramModel()) + "");
                    Log4j.i("---------->正常温度" + airSmartDevice.getTptProgramModel());
                    airSmartDevice.setCurTptModel("00");
                    airSmartDevice.commit(null);
                    int nCheckId = mModeGroup.getCheckedRadioButtonId();
                    switch (nCheckId) {
                        case R.id.wind:
                            mContent_mode.setText(getString(R.string.air_wind));
                            break;
                        case R.id.hot:
                            mContent_mode.setText(getString(R.string.mode_hot2));
                            break;
                        case R.id.cold:
                            mContent_mode.setText(getString(R.string.mode_cold2));
                            break;
                        case R.id.auto:
                            mContent_mode.setText(getString(R.string.mode_auto2));
                            break;
                    }
                }

            }
        });


    }

    /**
     * Shows one of three states: no schedule data when either field is null, the last-curve text
     * when mNextDate is exactly " - ", and otherwise the formatted next time. Before the first
     * program fetch succeeds, it always shows the no-data text.
     */
    private void showNextDate() {
        if (mProgramData == null || mNextDate == null) {
            mContent_mode.setText(getString(R.string.no_tptdate));
        } else if (mNextDate.equals(" - ")) {
            mContent_mode.setText(getString(R.string.last_curve));
        } else {
            mContent_mode.setText(mNextTime);
        }

    }


    /**
     * Each mode button sends its device code and posts a log entry with the same digit: cold
     * "01"/"1", hot "02"/"2", wind "00"/"0", auto "03"/"3".
     */
    @Override
    public void onCheckedChanged(RadioGroup mRadioGroup, int checkedId) {
        switch (checkedId) {


            case R.id.cold:
                mDevice.changeMode("01");
                if (!mOrder_check.isChecked()) {
                    mContent_mode.setText(getString(R.string.mode_cold2));
                } else {
                    showNextDate();
                }
                LogPostUtil.Post(mUserid, mEquipmentid, "3", "1");
                break;
            case R.id.hot:
                mDevice.changeMode("02");
                if (!mOrder_check.isChecked()) {
                    mContent_mode.setText(getString(R.string.mode_hot2));
                } else {
                    showNextDate();
                }
                LogPostUtil.Post(mUserid, mEquipmentid, "3", "2");
                break;
            case R.id.wind:
                mDevice.changeMode("00");
                if (!mOrder_check.isChecked()) {
                    mContent_mode.setText(getString(R.string.air_wind));
                } else {
                    showNextDate();
                }
                LogPostUtil.Post(mUserid, mEquipmentid, "3", "0");
                break;
            case R.id.auto:
                mDevice.changeMode("03");
                if (!mOrder_check.isChecked()) {
                    mContent_mode.setText(getString(R.string.mode_auto2));
                } else {
                    showNextDate();
                }
                LogPostUtil.Post(mUserid, mEquipmentid, "3", "3");
                break;
        }

        // The analytics event and the data-changed notification run for any checkedId, even one
        // that matches no case above.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("device", mDevice.getDeviceEntity().getPrdtype());
        UmengUtil.Event(this, UmengUtil.UmengEventId.EventChangeMode, params);

        notifySmartDeviceDataChanged();
    }


    /**
     * The value is rounded to a whole number before formatting, so the title always shows an
     * integer, for example 22.6 as "23".
     */
    @Override
    protected void onTmpChanged(float tpt) {
        super.onTmpChanged(tpt);
        DecimalFormat df = new DecimalFormat("#.#");
        mTitle_template.setText(df.format(Math.round(tpt)));
    }
}
