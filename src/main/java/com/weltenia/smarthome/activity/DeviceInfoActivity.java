/*
 * Shows a device's details from the DeviceEntity passed as the deviceInfo extra, formatted into
 * one text view.
 */
package com.weltenia.smarthome.activity;

import android.widget.TextView;

import com.weltenia.api.device.DeviceEntity;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.widget.ActionBar;

/**
 * 设备信息: 设备详情的抽屉带 deviceInfo (DeviceEntity) 打开
 */
public class DeviceInfoActivity extends BaseActivity {

    @Override
    protected void onInit() {
        super.onInit();
        setContentView(R.layout.activity_device_info);
    }

    @Override
    protected void onFindViews() {
        super.onFindViews();
        ((ActionBar) findViewById(R.id.actionbar)).setTitle(R.string.device_info);
        // The extra must be present; its six fields fill the format string in order: name, MAC,
        // slave id, product type, software version, hardware version.
        DeviceEntity entity = getIntent().getParcelableExtra("deviceInfo");
        ((TextView) findViewById(R.id.info)).setText(getString(R.string.device_info_text,
                entity.getEquipmentname(), entity.getMac(), entity.getSlaveid(), entity.getPrdtype(),
                entity.getSoftversion(), entity.getHardversion()));
    }
}
