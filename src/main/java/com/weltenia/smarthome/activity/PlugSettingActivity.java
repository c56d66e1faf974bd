/*
 * Lets the user view and change three temperature values of one plug device: a calibration value,
 * an upper limit and a lower limit. onInit finds the device from the two MAC extras, and
 * onFindViews shows its current values and routes taps on three rows to onClick. onClick builds a
 * range of whole-number strings and opens a wheel dialog; confirming parses the choice to a float
 * and, by type code, calls a setter that writes the device, commits it and refreshes the row. A
 * second, bottom-aligned picker dialog uses the same type codes and setters but keeps its choice
 * in a field.
 */
package com.weltenia.smarthome.activity;

import android.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.weltenia.api.device.DeviceManager;
import com.weltenia.api.device.PlugDevice;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.widget.ActionBar;
import com.weltenia.smarthome.widget.EasyPickerView;
import com.weltenia.smarthome.widget.WheelView;

import java.util.ArrayList;
import java.util.Arrays;

public class PlugSettingActivity extends BaseActivity implements View.OnClickListener{
    private ActionBar mActionBar;

    protected String mDeviceMac, mSlaveMac;

    protected PlugDevice mDevice;

    private TextView mPlug_temp_check, mPlug_temp_top, mPlug_temp_floor;

    @Override
    protected void onInit() {
        super.onInit();
        setContentView(R.layout.activity_plug_setting);
        mActionBar = (ActionBar) findViewById(R.id.actionbar);
        mActionBar.setTitle(R.string.advance_setting);
        mDeviceMac = getIntent().getStringExtra("mac");
        mSlaveMac = getIntent().getStringExtra("slaveMac");
        // The key is both MACs joined with dashes removed, e.g. "AA-BB" and "CC-DD" give
        // "AABBCCDD"; both extras must be present, since replace is called on each.
        String deviceKey = mDeviceMac.replace("-", "") + mSlaveMac.replace("-", "");
        // The cast requires the stored device to be a PlugDevice; onFindViews reads mDevice, so
        // this lookup must run before it.
        mDevice = (PlugDevice) DeviceManager.getSmartDevice(deviceKey);
    }

    @Override
    protected void onFindViews() {
        super.onFindViews();
        mPlug_temp_check = (TextView) findViewById(R.id.plug_temp_check);
        mPlug_temp_top = (TextView) findViewById(R.id.plug_temp_top);
        mPlug_temp_floor = (TextView) findViewById(R.id.plug_temp_floor);
        // Appending "" turns the float into text, so a stored 2 shows as "2.0".
        mPlug_temp_check.setText(mDevice.getTptCalibrated()+"");
        mPlug_temp_top.setText(mDevice.getMaxTptSetting()+"");
        mPlug_temp_floor.setText(mDevice.getMinTptSetting()+"");
        findViewById(R.id.plug_contain_check).setOnClickListener(this);
        findViewById(R.id.plug_contain_top).setOnClickListener(this);
        findViewById(R.id.plug_contain_floor).setOnClickListener(this);
    }

    @Override
    protected void onInitViews() {
        super.onInitViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Each setter writes one field, commits the device, then shows the new value, so a picked "5"
     * appears as "5.0".
     */
    protected void setTptCalibrated(float value) {
        mDevice.setTptCalibrated(value);
        mDevice.commit2();
        mPlug_temp_check.setText(value+"");
    }

    protected void setMaxTptSetting(float value) {
        mDevice.setMaxTptSetting(value);
        mDevice.commit2();
        mPlug_temp_top.setText(value+"");
    }

    protected void setMinTptSetting(float value) {
        mDevice.setMinTptSetting(value);
        mDevice.commit2();
        mPlug_temp_floor.setText(value+"");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.plug_contain_check:
                // Type 0 is calibration, 1 the upper limit and 2 the lower limit; these codes must
                // match both confirm switches. The range -8..8 gives 17 choices.
                String[] array = getArray(-8,8);
                showPlugTemp(array,"",0);
                break;
            case R.id.plug_contain_top:
                String[] array1 = getArray(5,80);
                showPlugTemp(array1,"",1);
                break;
            case R.id.plug_contain_floor:
                String[] array2 = getArray(5,35);
                showPlugTemp(array2,"",2);
                break;
        }
    }

    /**
     * Returns every integer from i to j inclusive as text, so (5,35) gives 31 items "5" to "35";
     * if j is less than i, the size is zero or negative.
     */
    private String[] getArray(int i ,int j){
        int size = j-i+1;
        String[] temp = new String[size];
        int index = 0;
        for (int index1 = i;index1<=j;index1++){
            temp[index] = index1+"";
            index++;
        }
        return temp;
    }

    /**
     * Every caller passes an empty title, so the dialog shows no title text.
     */
    private void showPlugTemp(String[] array,String title,final int type) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View view = getLayoutInflater().inflate(R.layout.dialog_setting_power, null);
        final WheelView wva = (WheelView) view.findViewById(R.id.main_wv);
        builder.setTitle(title);
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();
        // The dialog is shown before its buttons and items are set; this works because the
        // handlers attach to the inflated view it already holds.
        alertDialog.show();
        view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every item comes from getArray and is an integer string, so parsing it to a
                // float succeeds.
                String selectItem = wva.getSeletedItem();
                float temp = Float.parseFloat(selectItem);
                switch (type){
                    case 0:
                        setTptCalibrated(temp);
                        break;
                    case 1:
                        setMaxTptSetting(temp);
                        break;
                    case 2:
                        setMinTptSetting(temp);
                        break;
                }
                alertDialog.dismiss();
            }
        });
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        wva.setOffset(1);
        wva.setItems(Arrays.asList(array));
        wva.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            public void onSelected(int selectedIndex, String item) {
            }
        });
    }

    /**
     * Shared by setUpDialog and the picker listeners; each setUpDialog call replaces both the
     * dialog and the later confirm target.
     */
    private AlertDialog mAlertDialog;
    private String mCurrertext;
    /**
     * Creates the dialog without showing it, so the caller must show mAlertDialog; because it is
     * not cancelable, only the ok and cancel buttons close it.
     */
    private void setUpDialog(String[] subArray, final int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View contentView = getLayoutInflater().inflate(R.layout.bottomsheet_dialog, null, false);
        builder.setView(contentView);
        builder.setCancelable(false);

        setUpPickerView(contentView,subArray,type);

        mAlertDialog = builder.create();
        // The window exists only after create, so the bottom gravity is set here.
        mAlertDialog.getWindow().setGravity(Gravity.BOTTOM);
    }

    private void setUpPickerView(View contentView, String[] subArray, final int type) {
        final EasyPickerView picker = (EasyPickerView) contentView.findViewById(R.id.qustion_picker);
        final ArrayList<String> list = new ArrayList<String>(Arrays.asList(subArray));
        picker.setDataList(list);
        picker.setOnScrollChangedListener(new EasyPickerView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int curIndex) {
            }

            @Override
            public void onScrollFinished(int curIndex) {
                // The choice is stored only when a scroll settles, so mCurrertext holds the item
                // where scrolling last stopped.
                mCurrertext = list.get(curIndex);
            }
        });
        contentView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
            }
        });
        contentView.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parses the last settled choice rather than reading the picker at tap time.
                float temp = Float.parseFloat(mCurrertext);
                switch (type){
                    case 0:
                        setTptCalibrated(temp);
                        break;
                    case 1:
                        setMaxTptSetting(temp);
                        break;
                    case 2:
                        setMinTptSetting(temp);
                        break;
                }
                mAlertDialog.dismiss();
            }
        });
    }
}
