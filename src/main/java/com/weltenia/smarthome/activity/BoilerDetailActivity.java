/*
 * Shows one boiler's state and lets the user control it: flame and power icons, actual and target
 * temperature, and a fault line when the device reports an exception. onInit builds a table from
 * fault codes to text and registers a receiver for "smartdevice.data.change"; each such broadcast
 * re-runs onInitViews, which redraws every view from mDevice. Taps toggle power, open a reset
 * confirmation, or open a wheel dialog offering target temperatures of 36 to 85 ℃. A temperature
 * change is written to the device and committed at once, and the previous value is restored about
 * one second after the send reports failure.
 */
package com.weltenia.smarthome.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.weltenia.api.device.AbstractSmartDevice;
import com.weltenia.api.device.BoilerDevice;
import com.weltenia.api.util.DataSendDelegate;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.utils.UmengUtil;
import com.weltenia.smarthome.widget.ActionBar;
import com.weltenia.smarthome.widget.WheelView;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;

public class BoilerDetailActivity extends SmartDeviceDetailActivity implements
        View.OnClickListener {
    private ActionBar mActionBar;

    private TextView mTmpSettingView;
    private TextView mActiveTmpView;
    private TextView mResetView;
    private ImageView mFireImageView;
    private ImageView mOnOffImageView;

    private TextView mErrorTv;

    private SmartDeviceDataChangeReceiver mReceiver;

    /**
     * Filled once in onInit from string resources; a code that is not a key here, such as "E8", is
     * shown with the generic unknown_error text.
     */
    HashMap<String, String> ERROR_TABLE = new HashMap<String, String>();

    /**
     * The intent's contents are ignored: any broadcast with the registered action causes a full
     * redraw from the current mDevice.
     */
    class SmartDeviceDataChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            onInitViews();
        }
    }

    @Override
    protected void onInit() {
        super.onInit();

        // The layout must be set before onFindViews looks up its views by id.
        setContentView(R.layout.activity_boiler_detail);

        ERROR_TABLE.put("E1", getString(R.string.error1));
        ERROR_TABLE.put("E2", getString(R.string.error2));
        ERROR_TABLE.put("E3", getString(R.string.error3));
        ERROR_TABLE.put("E4", getString(R.string.error4));
        ERROR_TABLE.put("E5", getString(R.string.error5));
        ERROR_TABLE.put("E6", getString(R.string.error6));
        ERROR_TABLE.put("E7", getString(R.string.error7));
        ERROR_TABLE.put("E9", getString(R.string.error9));

        mReceiver = new SmartDeviceDataChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("smartdevice.data.change");
        // From here on, every matching broadcast calls onInitViews, so mDevice must already be a
        // BoilerDevice.
        registerReceiver(mReceiver, filter);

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

        mErrorTv = (TextView) findViewById(R.id.exception);
    }

    @Override
    protected void onInitViews() {
        // The cast requires mDevice to be a BoilerDevice; any other type throws
        // ClassCastException.
        BoilerDevice device = (BoilerDevice) mDevice;
        mFireImageView
                .setImageResource(device.isFire() ? R.mipmap.fire_state
                        : R.mipmap.fire_state_off);
        mOnOffImageView
                .setImageResource(device.isStatusOnOff() ? R.mipmap.device_open
                        : R.mipmap.device_closed);
        mActiveTmpView.setText(device.getTempActive() + "℃");
        mTmpSettingView.setText(device.getTempSetting() + "℃");

        boolean hasException = device.getException();
        String code = device.getExceptionCode();

        if (hasException) {
            mErrorTv.setVisibility(View.VISIBLE);
            // The code is read even when there is no exception. Example: "E3" gives error_template
            // filled with the error3 text, followed by "E3". A null code matches no key, so the
            // unknown-error branch appends the text "null".
            if (ERROR_TABLE.containsKey(code)) {
                mErrorTv.setText(getString(R.string.error_template, ERROR_TABLE.get(code)) + code);
            } else {
                mErrorTv.setText(getString(R.string.unknown_error) + code);
            }
        } else {
            mErrorTv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {

        BoilerDevice device = (BoilerDevice) mDevice;
        switch (v.getId()) {
            case R.id.setting:
                showTempSetting();
                break;

            case R.id.reset:
                showResetDialog();
                break;

            case R.id.onoff:
                // The inverse of the current status is sent, and the icon is then chosen by
                // reading isStatusOnOff() again, so it shows whatever state the device object
                // holds after open().
                device.open(!device.isStatusOnOff());
                mOnOffImageView
                        .setImageResource(device.isStatusOnOff() ? R.mipmap.device_open
                                : R.mipmap.device_closed);

                notifySmartDeviceDataChanged();

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("device", mDevice.getDeviceEntity().getPrdtype());
                // The product type and this flag are sent with the EventBoilerLock analytics
                // event. The flag is computed from the status read after the toggle.
                params.put("on", "" + !device.isStatusOnOff());
                UmengUtil.Event(this, UmengUtil.UmengEventId.EventBoilerLock, params);
                break;

            default:
                break;
        }
    }

    @Override
    protected void setTempView() {
        DecimalFormat decimalFormat = new DecimalFormat("#.#");
        mTmpSettingView.setText(((BoilerDevice) mDevice).getTempSetting()
                + "℃");
    }

    /**
     * Confirming dismisses the dialog, shows the success toast, calls device.reset() and logs
     * EventBoilerReset. Cancel only dismisses the dialog.
     */
    protected void showResetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.reset_boiler_message);
        builder.setTitle(R.string.reset_boiler);

        // Add the buttons
        builder.setPositiveButton(R.string.reset,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        toast(getString(R.string.reset_success));
                        BoilerDevice device = (BoilerDevice) mDevice;
                        device.reset();

                        UmengUtil.Event(BoilerDetailActivity.this, UmengUtil.UmengEventId.EventBoilerReset, new HashMap<String, String>());
                    }
                });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    protected void showTempSetting() {
        // There is one label per whole degree from 36 to 85, so 50 entries. Index = degree − 36,
        // so 36 ℃ is index 0 and 85 ℃ is index 49.
        String[] temp = new String[(85 - 36) + 1];
        for (int i = 36; i <= 85; i++) {
            temp[i - 36] = i + "℃";
        }

        View view = LayoutInflater.from(BoilerDetailActivity.this).inflate(
                R.layout.dialog_setting_temp, null);
        final WheelView wva = (WheelView) view.findViewById(R.id.main_wv);
        // The wheel starts on the current setting with the same offset. For example, a setting of
        // 60 selects index 24.
        wva.setSeletion(((BoilerDevice) mDevice).getTempSetting() - 36);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.set_water_temp);
        builder.setView(view);
        builder.create();

        // Kept final so the OK and cancel listeners below can dismiss this dialog.
        final AlertDialog dialog = builder.show();
        Button bt_test = (Button) view.findViewById(R.id.ok);
        bt_test.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String selectItem = wva.getSeletedItem();
                // The label updates at once with the chosen text, before the device confirms the
                // change.
                mTmpSettingView.setText(selectItem);

                final BoilerDevice device = (BoilerDevice) mDevice;
                // Captured before the overwrite so the failure callback can put it back.
                final int originalTemp = device.getTempSetting();
                // The index is converted back to degrees, so index 24 becomes 60.
                device.setTempSetting(wva.getSeletedIndex() + 36);
                device.commit(new DataSendDelegate() {
                    @Override
                    public void notifyTcpPacketSendSucceed(Object dataField) {

                    }

                    @Override
                    public void notifyTcpPacketFailed(AbstractSmartDevice.DeviceStatus error) {
                        // The callback's thread is not given here, so the revert is posted to the
                        // main looper, where touching views is allowed. It runs after 1000 ms.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                device.setTempSetting(originalTemp);
                                mTmpSettingView.setText("" + originalTemp);
                                Toast.makeText(BoilerDetailActivity.this, R.string.network_error_fail, Toast.LENGTH_SHORT).show();
                            }
                        }, 1000);
                    }
                });
                dialog.dismiss();

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("device", mDevice.getDeviceEntity().getPrdtype());
                // Logs the committed temperature in degrees with the same index + 36 mapping.
                params.put("T", "" + (wva.getSeletedIndex() + 36));
                UmengUtil.Event(BoilerDetailActivity.this, UmengUtil.UmengEventId.EventBoilerT, params);
            }
        });

        view.findViewById(R.id.cancel).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View arg0) {
                        dialog.dismiss();
                    }
                });

        wva.setOffset(1);
        // The items are the 50 labels built above; getSeletedItem returns one of these strings.
        wva.setItems(Arrays.asList(temp));
        wva.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            // 选中回调
            @Override
            public void onSelected(int selectedIndex, String item) {
            }
        });
    }
}
