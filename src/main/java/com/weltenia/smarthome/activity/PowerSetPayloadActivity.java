/*
 * Lets the user edit one device's overload power limit and send it to the device. onInit reads the
 * "mac" and "slaveMac" extras and looks up the PowerDistributer in DeviceManager. onFindViews then
 * fills the text field from that device, so it relies on onInit having run first. Saving validates
 * the text, stores the number on the device and commits it, with a progress dialog kept open until
 * a commit callback reports success or failure.
 */
package com.weltenia.smarthome.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.weltenia.api.device.AbstractSmartDevice;
import com.weltenia.api.device.DeviceManager;
import com.weltenia.api.device.PowerDistributer;
import com.weltenia.api.util.DataSendDelegate;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.widget.ActionBar;

public class PowerSetPayloadActivity extends BaseActivity implements View.OnClickListener{
    
    private ActionBar mActionBar;
    protected String mDeviceMac;
    protected String mSlaveMac;
    protected EditText mPayloadTv;
    protected PowerDistributer mDevice;

    @Override
    protected void onInit() {
        super.onInit();
        setContentView(R.layout.activity_set_payload);
        mActionBar = (ActionBar)findViewById(R.id.actionbar);
        mActionBar.setTitle(R.string.set_overload_power);
        mActionBar.getSumbitView().setText(R.string.save);
        mActionBar.getSumbitView().setOnClickListener(this);
        
        mDeviceMac = getIntent().getStringExtra("mac");
        mSlaveMac = getIntent().getStringExtra("slaveMac");
        // The lookup key is both addresses with dashes removed, joined together: "AA-BB" and
        // "01-02" give "AABB0102". Both extras must be present, since replace is called on each.
        String deviceKey = mDeviceMac.replace("-", "") + mSlaveMac.replace("-", "");
        mDevice = (PowerDistributer)DeviceManager.getSmartDevice(deviceKey);
    }
    
    @Override
    protected void onFindViews() {
        super.onFindViews();
        mPayloadTv = (EditText)findViewById(R.id.payload);
        // Prefills the field with the current limit, so saving untouched text sends the same value
        // again.
        mPayloadTv.setText(""+mDevice.getMaxPower());
    }
    
    @Override
    protected void onInitViews() {
        super.onInitViews();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.submit_action){
            String text = mPayloadTv.getText().toString();
            if(TextUtils.isEmpty(text)){
                alert(getString(R.string.input_overload_power));
                return;
            }
            // Only emptiness is checked above, so non-digit or too-long input is rejected here
            // with the range alert.
            int payload;
            try {
                payload = Integer.parseInt(text);
            } catch (NumberFormatException e) {
                alert(getString(R.string.duration_overload_power));
                return;
            }
            // The accepted range is 100 to 20000 inclusive: 99 and 20001 are refused, while 100
            // and 20000 pass.
            if(payload < 100 || payload > 20000){
                alert(getString(R.string.duration_overload_power));
                return;
            }
            // Whichever delegate callback fires hides this dialog, so each of the two paths below
            // has to call hideProgressDialog.
            showProgressDialog(true);
            mDevice.setMaxPower(payload);
            mDevice.commit(new DataSendDelegate() {
                @Override
                public void notifyTcpPacketSendSucceed(Object dataField) {
                    hideProgressDialog();
                    toast(getString(R.string.modify_success));
                }

                @Override
                public void notifyTcpPacketFailed(AbstractSmartDevice.DeviceStatus status) {
                    hideProgressDialog();
                    alert(getString(R.string.modify_fail));
                }
            });
            
        }
    }
}
