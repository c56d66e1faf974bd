/*
 * Shows and controls one ventilation device, found in DeviceManager by the mac and slaveMac
 * extras. onInit registers a receiver for smartdevice.data.change broadcasts, and each broadcast
 * reruns onInitViews to redraw every view from the NewWindDevice's current fields. User actions go
 * the other way: the power toggle, the three mode views and the two seekbars write into that same
 * NewWindDevice object and call commit to send it, logging only the outcome. transForm turns grade
 * codes 0x0 and 0x11 through 0xAA into levels 0 to 10, and transForm2 turns seekbar progress back
 * into codes. Shown or chosen modes are saved with SPUtils under NEWWIND_MODE.
 */
package com.weltenia.smarthome.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.weltenia.api.device.AbstractSmartDevice;
import com.weltenia.api.device.DeviceManager;
import com.weltenia.api.device.NewWindDevice;
import com.weltenia.api.device.SmartDevice;
import com.weltenia.api.util.DataSendDelegate;
import com.weltenia.api.util.Log4j;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.utils.SPUtils;

public class NewWindDetailActivity extends BaseActivity implements View.OnClickListener {
    protected String mDeviceMac;
    protected String mSlaveMac;
    protected SmartDevice mDevice;
    private NewWindDevice mWindDevice;
    private NewWindDataChangeReceiver mReceiver;
    /**
     * Preference key under which the mode code (0x11, 0x22 or 0x33) is stored whenever one of
     * those modes is shown or chosen.
     */
    private static final String NEWWIND_MODE = "newwind_mode";

    private TextView mTiming;
    private TextView mContinuous;
    private TextView mSmart;
    private TextView mShutdown;
    /**
     * Copy of the device's power flag. onClick handles mode clicks only while it is true, and null
     * counts as off.
     */
    private Boolean mPower_status;

    private SeekBar mNewwind;
    private SeekBar mExhaust;
    private CheckBox mAuxilheat;
    private CheckBox mAnion;
    private CheckBox mFilter;
    private TextView mPm;
    private TextView mPm_grade;
    private TextView mCo2_grade;
    private TextView mCo2;
    private TextView mIndoor_temp;
    private TextView mIndoor_humidity;
    private TextView mOutdoor_temp;
    private TextView mOutdoor_humidity;
    private TextView mNewwind_grade;
    private TextView mExhaust_grade;
    /**
     * Colour set by the last getGrade call. The PM and CO2 grades share it, so each must read it
     * right after its own getGrade call.
     */
    private int color_temp;


    @Override
    protected void onInit() {
        super.onInit();
        setContentView(R.layout.acitivty_newwind_detail);

        // The receiver is registered here and unregistered in onDestroy, so it stays active for
        // the activity's whole life.
        mReceiver = new NewWindDataChangeReceiver();
        IntentFilter intentFilter =  new IntentFilter();
        intentFilter.addAction("smartdevice.data.change");
        registerReceiver(mReceiver, intentFilter);
    }

    @Override
    protected void onFindViews() {
        super.onFindViews();

        mSmart = (TextView) findViewById(R.id.smart);
        mTiming = (TextView) findViewById(R.id.timing);
        mContinuous = (TextView) findViewById(R.id.continuous);
        mSmart.setOnClickListener(this);
        mTiming.setOnClickListener(this);
        mContinuous.setOnClickListener(this);

        mShutdown = (TextView) findViewById(R.id.shutdown);
        mShutdown.setOnClickListener(this);

        mAuxilheat = (CheckBox) findViewById(R.id.auxilheat);
        mAnion = (CheckBox) findViewById(R.id.anion);
        mFilter = (CheckBox) findViewById(R.id.filter);
        mPm = (TextView) findViewById(R.id.pm);
        mCo2 = (TextView) findViewById(R.id.co2);
        mPm_grade = (TextView) findViewById(R.id.pm_grade);
        mCo2_grade = (TextView) findViewById(R.id.co2_grade);
        mIndoor_temp = (TextView) findViewById(R.id.indoor_temp);
        mIndoor_humidity = (TextView) findViewById(R.id.indoor_humidity);
        mOutdoor_temp = (TextView) findViewById(R.id.outdoor_temp);
        mOutdoor_humidity = (TextView) findViewById(R.id.outdoor_humidity);

        TextView title = (TextView) findViewById(R.id.title);
        title.setText("新风空气系统");
        findViewById(R.id.back_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The seekbars and their listeners are set up here, before onInitViews fills them with
        // device data.
        initSeekbar();
    }

    @Override
    protected void onInitViews() {
        super.onInitViews();

        // Both extras are required because replace is called on them directly. The key strips the
        // dashes from each and joins them, e.g. "AA-BB" and "01-02" give "AABB0102".
        mDeviceMac = getIntent().getStringExtra("mac");
        mSlaveMac = getIntent().getStringExtra("slaveMac");

        String deviceKey = mDeviceMac.replace("-", "") + mSlaveMac.replace("-", "");
        mDevice = DeviceManager.getSmartDevice(deviceKey);
        // If the lookup returns any other type, mWindDevice keeps its previous value; on the first
        // call that is null, and nothing below is drawn.
        if(mDevice instanceof  NewWindDevice){
            mWindDevice = (NewWindDevice)mDevice;
            Log4j.i("mWindDevice_true");
        }
        if(mWindDevice != null){
            mPower_status =  mWindDevice.getPower_status();
            // A null power flag is treated like off: mode views are deselected and made
            // unclickable.
            if(mPower_status != null && mPower_status  ){
                mShutdown.setSelected(true);
                clickState(true);

                // Only the three known mode codes select a view and get saved. Any other code,
                // such as the 0xFF sent at power-on, leaves all three unselected.
                switch (mWindDevice.getMode_status()){
                    case 0x11:
                        mSmart.setSelected(true);
                        SPUtils.put(this,NEWWIND_MODE,mWindDevice.getMode_status());
                        break;
                    case 0x22:
                        mTiming.setSelected(true);
                        SPUtils.put(this,NEWWIND_MODE,mWindDevice.getMode_status());
                        break;
                    case 0x33:
                        mContinuous.setSelected(true);
                        SPUtils.put(this,NEWWIND_MODE,mWindDevice.getMode_status());
                        break;
                }
            } else {
                mShutdown.setSelected(false);
                resetSelected();
                clickState(false);
            }

            if(mWindDevice.getAuxil_heat_status() != null && mWindDevice.getAuxil_heat_status()){
                mAuxilheat.setChecked(true);
            }
            // These boxes only reflect device state; setClickable(false) stops the user from
            // toggling them.
            mAuxilheat.setClickable(false);

            if(mWindDevice.getAnion_status() != null && mWindDevice.getAnion_status()){
                mAnion.setChecked(true);
            }
            mAnion.setClickable(false);

            if(mWindDevice.getFilter_change_status() != null && mWindDevice.getFilter_change_status()){
                mFilter.setChecked(true);
            }
            mFilter.setClickable(false);

            //PM2.5浓度
            String pm = getString(R.string.pm, mWindDevice.getPM_concentration()*2);
            // The raw value is doubled for display, so 35 shows as 70. CO2 below is multiplied by
            // 20, so 30 shows as 600.
            mPm.setText(pm);
            String grade =  getGrade( mWindDevice.getPM_grade());
            // getGrade has to run before setTextColor because getGrade is what sets color_temp.
            mPm_grade.setTextColor(color_temp);
            mPm_grade.setText(grade);

            //CO2浓度
            String co2 = getString(R.string.co2, mWindDevice.getCO2_concentration()*20);
            mCo2.setText(co2);
            grade =  getGrade( mWindDevice.getC02_grade());
            mCo2_grade.setTextColor(color_temp);
            mCo2_grade.setText(grade);

            //温度
            mIndoor_temp.setText(getString(R.string.indoor_temp, mWindDevice.getIndoor_temp()));
            mIndoor_humidity.setText(getString(R.string.indoor_humidity, mWindDevice.getIndoor_humidity_percent()));
            mOutdoor_temp.setText(getString(R.string.outdoor_temp, mWindDevice.getOutdoor_temp()));
            mOutdoor_humidity.setText(getString(R.string.outdoor_humidity, mWindDevice.getOutdoor_humidity_percent()));

            //进风风速及档位
            mNewwind.setProgress(transForm(mWindDevice.getWind_grade()) * 10);
            mExhaust.setProgress(transForm(mWindDevice.getExhaust_wind_grade()) * 10);
            // The grade labels are found only here, after mWindDevice is set, and the seekbar
            // listeners return early until mWindDevice is set, so the listeners never reach these
            // labels before they are found.
            mNewwind_grade = (TextView) findViewById(R.id.newwind_grade_text);
            mNewwind_grade.setText( getString(R.string.grade ,transForm(mWindDevice.getWind_grade())));
            mExhaust_grade = (TextView) findViewById(R.id.exhaust_grade_text);
            mExhaust_grade.setText( getString(R.string.grade , transForm(mWindDevice.getExhaust_wind_grade())));
        }
    }

    /**
     * Maps a two-character grade code to a label and, as a side effect, sets color_temp: "00"
     * green, "01" yellow, "10" orange, "11" red. Any other code returns the same label as "01" and
     * does not touch color_temp.
     */
    private String getGrade(String grade){
        String strGrade = "";
        switch (grade){
            case "00":
                strGrade = "优";
                color_temp = ContextCompat.getColor(NewWindDetailActivity.this, R.color.greed_newwind);
                break;
            case "01":
                strGrade = "良";
                color_temp = ContextCompat.getColor(NewWindDetailActivity.this, R.color.yellow_newwind);
                break;
            case "10":
                strGrade = "中";
                color_temp = ContextCompat.getColor(NewWindDetailActivity.this, R.color.orange_newwind);
                break;
            case "11":
                strGrade = "差";
                color_temp = ContextCompat.getColor(NewWindDetailActivity.this, R.color.red_newwind);
                break;
            default:
                strGrade = "良";
                break;
        }
        return strGrade;
    }

    /**
     * Code 0x0 gives level 0, and codes 0x11 through 0xAA give levels 1 through 10 in steps of
     * 0x11. Any code outside this set also returns 0.
     */
    private int transForm(int status ){
        int progress = 0;
        switch (status){
            case 0x0:
                progress = 0;
                break;
            case 0x11:
                progress = 1;
                break;
            case 0x22:
                progress = 2;
                break;
            case 0x33:
                progress = 3;
                break;
            case 0x44:
                progress = 4;
                break;
            case 0x55:
                progress = 5;
                break;
            case 0x66:
                progress = 6;
                break;
            case 0x77:
                progress = 7;
                break;
            case 0x88:
                progress = 8;
                break;
            case 0x99:
                progress = 9;
                break;
            case 0xAA:
                progress = 10;
                break;
        }
        return progress;
    }

    /**
     * Reverse of transForm, rounding progress up to the next level: 0 gives 0x0, 1 to 10 give
     * 0x11, 25 gives 0x33, and 91 to 100 give 0xAA. Progress above 100 returns 0.
     */
    private int transForm2(int progress ){
        int status = 0;
        if (progress == 0) status = 0x0;
        else if (progress <= 10) status = 0x11;
        else if (progress <= 20 && progress > 10) status = 0x22;
        else if (progress <= 30 && progress > 20) status = 0x33;
        else if (progress <= 40 && progress > 30) status = 0x44;
        else if (progress <= 50 && progress > 40) status = 0x55;
        else if (progress <= 60 && progress > 50) status = 0x66;
        else if (progress <= 70 && progress > 60) status = 0x77;
        else if (progress <= 80 && progress > 70) status = 0x88;
        else if (progress <= 90 && progress > 80) status = 0x99;
        else if (progress <= 100 && progress > 90) status = 0xAA;
        return status;
    }

    private void initSeekbar(){
        mNewwind = (SeekBar)findViewById(R.id.newwind);
        mExhaust = (SeekBar)findViewById(R.id.exhaust);

        // Only onStopTrackingTouch acts, so one command is sent per drag, when the finger lifts,
        // rather than one on every progress step.
        mNewwind.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mWindDevice == null) return;
                int progress = mNewwind.getProgress();
                // The code is stored first and the label reads it back through transForm, so the
                // label shows the stored level. E.g. progress 25 stores 0x33 and the label shows
                // 3, while the bar stays at 25 until the next redraw sets it to 30.
                mWindDevice.setWind_grade(transForm2(progress));
                mNewwind_grade.setText( getString(R.string.grade , transForm(mWindDevice.getWind_grade())));
                mWindDevice.commit(new DataSendDelegate() {
                    @Override
                    public void notifyTcpPacketSendSucceed(Object o) {
                        Log4j.e("datas_success");
                    }

                    @Override
                    public void notifyTcpPacketFailed(AbstractSmartDevice.DeviceStatus deviceStatus) {
                        Log4j.e("datas_false");
                    }
                });
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekbar, int progress, boolean isFromUser) {
            }

        });
        // Same flow as mNewwind, but writes setExhaust_wind_grade and updates mExhaust_grade.
        mExhaust.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mWindDevice == null) return;
                int progress = mExhaust.getProgress();
                mWindDevice.setExhaust_wind_grade(transForm2(progress));
                mExhaust_grade.setText( getString(R.string.grade , transForm(mWindDevice.getExhaust_wind_grade())));
                mWindDevice.commit(new DataSendDelegate() {
                    @Override
                    public void notifyTcpPacketSendSucceed(Object o) {
                        Log4j.e("datas_2_success");
                    }

                    @Override
                    public void notifyTcpPacketFailed(AbstractSmartDevice.DeviceStatus deviceStatus) {
                        Log4j.e("datas_2_false");
                    }
                });
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekbar, int progress, boolean isFromUser) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.shutdown:
                // The shutdown view's selected state acts as the power toggle: selected means on.
                if (mShutdown.isSelected()) {
                    mShutdown.setSelected(false);
                    // Turning off deselects the mode views and makes them unclickable before the
                    // command is sent.
                    mWindDevice.setPower_status(false);
                    mPower_status = false;
                    resetSelected();
                    clickState(false);
                } else {
                    mShutdown.setSelected(true);
                    mWindDevice.setPower_status(true);
                    mPower_status = true;
                    clickState(true);
                    resetSelected();
                    // Turning on clears any mode selection and sends mode 0xFF, so no mode view
                    // shows as selected.
                    mWindDevice.setMode_status(0xFF);
                }
                // commit runs for both directions and sends the updated device fields. Success and
                // failure are only logged, so the screen keeps the new state even if sending
                // fails.
                mWindDevice.commit(new DataSendDelegate() {
                    @Override
                    public void notifyTcpPacketSendSucceed(Object object) {
                        Log4j.e("datas_success = "+object);
                    }

                    @Override
                    public void notifyTcpPacketFailed(AbstractSmartDevice.DeviceStatus deviceStatus) {
                        Log4j.e("datas_fail");
                    }
                });
                break;
            default:
                // Clicks reaching this branch, here the three mode views, are ignored unless
                // mPower_status is true.
                if (mPower_status != null && mPower_status) {
                    clickState(true);
                    switch (view.getId()) {
                        case R.id.smart:
                            resetSelected();
                            mSmart.setSelected(true);
                            mWindDevice.setMode_status(0x11);
                            SPUtils.put(this,NEWWIND_MODE,mWindDevice.getMode_status());
                            break;
                        case R.id.timing:
                            resetSelected();
                            mTiming.setSelected(true);
                            mWindDevice.setMode_status(0x22);
                            SPUtils.put(this,NEWWIND_MODE,mWindDevice.getMode_status());
                            break;
                        case R.id.continuous:
                            resetSelected();
                            mContinuous.setSelected(true);
                            mWindDevice.setMode_status(0x33);
                            SPUtils.put(this,NEWWIND_MODE,mWindDevice.getMode_status());
                            break;
                    }
                    // Each mode choice is first saved to preferences and then sent to the device
                    // with commit.
                    mWindDevice.commit(new DataSendDelegate() {
                        @Override
                        public void notifyTcpPacketSendSucceed(Object object) {
                            Log4j.e("datas = success");
                        }

                        @Override
                        public void notifyTcpPacketFailed(AbstractSmartDevice.DeviceStatus deviceStatus) {
                            Log4j.e("datas = fail");
                        }
                    });
                }
        }

    }


    /**
     * Callers run this before selecting at most one mode view, which keeps the mode choice
     * exclusive.
     */
    private void resetSelected(){
        mSmart.setSelected(false);
        mTiming.setSelected(false);
        mContinuous.setSelected(false);
    }

    /**
     * Enables or disables clicks on all three mode views together, in step with the power state.
     */
    private void clickState(Boolean ontouch){
        if(ontouch){
            mSmart.setClickable(true);
            mTiming.setClickable(true);
            mContinuous.setClickable(true);
        }else{
            mSmart.setClickable(false);
            mTiming.setClickable(false);
            mContinuous.setClickable(false);
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registerReceiver call in onInit; without it the registration would outlive
        // the activity.
        unregisterReceiver(mReceiver);
    }

    /**
     * Every matching broadcast redraws the whole screen by rerunning onInitViews. The intent is
     * not read, so this happens whichever device the broadcast concerned.
     */
    class NewWindDataChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            NewWindDetailActivity.this.onInitViews();
        }
    }
}
