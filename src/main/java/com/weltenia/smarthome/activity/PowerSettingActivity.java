/*
 * Shows a power distributer's overload limit, close delay and resume delay, and lets the user
 * change each one. onInit resolves the device from the "mac" and "slaveMac" extras, onFindViews
 * fills the three labels and wires the three rows, and onResume reads all three values again. The
 * power row opens PowerSetPayloadActivity with the same two extras. The two delay rows open a
 * wheel dialog whose OK button goes through setCloseDelay or setResumeDelay, which store the
 * value, commit it and update the label.
 */
package com.weltenia.smarthome.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.weltenia.api.device.DeviceManager;
import com.weltenia.api.device.PowerDistributer;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.widget.ActionBar;
import com.weltenia.smarthome.widget.WheelView;

import java.util.Arrays;

public class PowerSettingActivity extends BaseActivity implements View.OnClickListener {

    private ActionBar mActionBar;
    protected PowerDistributer mDevice;
    private TextView mResumeDelayTv;
    private TextView mCloseDelayTv;
    private TextView mPowerTv;
    protected String mDeviceMac;
    protected String mSlaveMac;

    @Override
    protected void onInit() {
        super.onInit();
        setContentView(R.layout.activity_power_setting);
        mActionBar = (ActionBar) findViewById(R.id.actionbar);
        mActionBar.setTitle(R.string.advance_setting);
        
        mDeviceMac = getIntent().getStringExtra("mac");
        mSlaveMac = getIntent().getStringExtra("slaveMac");
        // Same key rule as the payload screen: dashes are stripped from both addresses and the two
        // are joined, so both extras must be present.
        String deviceKey = mDeviceMac.replace("-", "") + mSlaveMac.replace("-", "");
        mDevice = (PowerDistributer)DeviceManager.getSmartDevice(deviceKey);
        
    }

    @Override
    protected void onFindViews() {
        super.onFindViews();

        mPowerTv = (TextView) findViewById(R.id.power);
        mCloseDelayTv = (TextView) findViewById(R.id.close_delay);
        mResumeDelayTv = (TextView) findViewById(R.id.resume_delay);

        // Power is shown with a "W" suffix, e.g. "1500W", and both delays with the localized
        // seconds string.
        mPowerTv.setText(mDevice.getMaxPower() + "W");
        mCloseDelayTv.setText(mDevice.getCloseTime() + this.getString(R.string.seconds));
        mResumeDelayTv.setText(mDevice.getResumeTime() + this.getString(R.string.seconds));

        findViewById(R.id.power_item).setOnClickListener(this);
        findViewById(R.id.close_item).setOnClickListener(this);
        findViewById(R.id.resume_item).setOnClickListener(this);
    }

    @Override
    protected void onInitViews() {
        super.onInitViews();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // Runs each time this screen comes back to the front, e.g. after PowerSetPayloadActivity
        // closes, so the labels show the device's values at that moment rather than the ones read
        // when the views were first found.
        mPowerTv.setText(mDevice.getMaxPower() + "W");
        mCloseDelayTv.setText(mDevice.getCloseTime() + this.getString(R.string.seconds));
        mResumeDelayTv.setText(mDevice.getResumeTime() + this.getString(R.string.seconds));
    }

    /**
     * Commits with a null delegate, so no result comes back and the label changes right away
     * without waiting on one. setCloseDelay and setResumeDelay follow the same pattern.
     */
    protected void setMaxPower(int max) {
        mDevice.setMaxPower(max);
        mDevice.commit(null);
        mPowerTv.setText(max + "W");
    }

    protected void setCloseDelay(int delay) {
        mDevice.setCloseTime(delay);
        mDevice.commit(null);
        mCloseDelayTv.setText(delay + this.getString(R.string.seconds));
    }

    protected void setResumeDelay(int delay) {
        mDevice.setResumeTime(delay);
        mDevice.commit(null);
        mResumeDelayTv.setText(delay + this.getString(R.string.seconds));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.power_item:
                Bundle bundle = new Bundle();
                Intent intent = new Intent();
                // Passes the same two extras so the next screen builds the same device key.
                bundle.putString("mac", mDeviceMac);
                bundle.putString("slaveMac", mSlaveMac);
                intent.setClass(this, PowerSetPayloadActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.close_item:
                showCloseTimeSetting();
                break;
            case R.id.resume_item:
                showResumeTimeSetting();
                break;
        }
    }

    /**
     * Builds the 40 wheel choices "5" to "200" in steps of 5, stored at index i/5-1: 5 goes to 0,
     * 100 to 19 and 200 to 39, which fills the array exactly.
     */
    protected void showResumeTimeSetting() {
        String[] temp = new String[40];
        for (int i = 5; i <= 200; i += 5) {
            temp[i / 5 - 1] = "" + i;
        }
        // The dialog layout holds the wheel and its own OK and Cancel buttons. They are wired to
        // the dialog returned by show, so either button can dismiss it.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_setting_power, null);
        final WheelView wva = (WheelView) view.findViewById(R.id.main_wv);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.setting_open_delay);
        builder.setView(view);
        builder.create();
        final AlertDialog dialog = builder.show();
        view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The wheel is filled only with the digit strings built above, so parseInt gets a
                // number from 5 to 200.
                String selectItem = wva.getSeletedItem();
                setResumeDelay(Integer.parseInt(selectItem));
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        wva.setOffset(1);
        wva.setItems(Arrays.asList(temp));
        wva.setOnWheelViewListener(new WheelView.OnWheelViewListener() {

            // The choice is read only when OK is pressed, so scrolling the wheel changes nothing
            // on the device.
            @Override
            public void onSelected(int selectedIndex, String item) {
            }
        });
    }

    /**
     * Same 5-to-200 wheel as the resume dialog, except that OK routes the choice to setCloseDelay.
     */
    protected void showCloseTimeSetting() {
        String[] temp = new String[40];
        for (int i = 5; i <= 200; i += 5) {
            temp[i / 5 - 1] = "" + i;
        }
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_setting_power, null);
        final WheelView wva = (WheelView) view.findViewById(R.id.main_wv);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.setting_close_delay);
        builder.setView(view);
        builder.create();
        final AlertDialog dialog = builder.show();
        view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String selectItem = wva.getSeletedItem();
                setCloseDelay(Integer.parseInt(selectItem));
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        wva.setOffset(1);
        wva.setItems(Arrays.asList(temp));
        wva.setOnWheelViewListener(new WheelView.OnWheelViewListener() {

            @Override
            public void onSelected(int selectedIndex, String item) {
            }
        });
    }

}
