/*
 * Shows shareable devices as checkbox rows. The checked state lives on each ShareDevice, so it
 * survives row recycling and the caller can read the selection from its own list. getView copies
 * the saved state into the checkbox, and a click writes it back.
 */
package com.weltenia.smarthome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.weltenia.smarthome.R;
import com.weltenia.smarthome.entity.ShareDevice;

import java.util.List;

/**
 * 可共享设备列表: 每行一个勾选框, 勾选状态记在设备上 (setCheck)
 */
public class ShareDeviceListAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<ShareDevice> mDevices;

    public ShareDeviceListAdapter(Context context, List<ShareDevice> devices) {
        mContext = context;
        mDevices = devices;
    }

    @Override
    public int getCount() {
        return mDevices.size();
    }

    @Override
    public Object getItem(int position) {
        return mDevices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_share_device, parent, false);
        }
        final ShareDevice device = mDevices.get(position);
        final CheckBox check = (CheckBox) convertView.findViewById(R.id.check);
        check.setText(device.getEquipmentname());
        // The state is restored from this row's device on every bind, so a recycled row never
        // keeps the previous device's tick.
        check.setChecked(device.isCheck());
        // Each bind installs a new listener that captures this row's device. Because it is a click
        // listener and not a check-change listener, the setChecked call above never writes back
        // into the device.
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                device.setCheck(check.isChecked());
            }
        });
        return convertView;
    }
}
