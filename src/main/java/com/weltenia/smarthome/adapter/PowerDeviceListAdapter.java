/*
 * Binds a list of power-distribution devices to list rows. Each row shows an image, a name, and
 * either a control area or a status message. getView reuses row views through a Holder stored as
 * the view tag, then decides what to show, first from the app-wide SDK status and then from the
 * device's connection status. Tapping the switch icon flips power through the device and calls
 * notifyDataSetChanged so the row redraws from the device's new state. Every item in the list must
 * be a PowerDistributer, since getView casts it.
 */
package com.weltenia.smarthome.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weltenia.api.SdkApplication;
import com.weltenia.api.device.AbstractSmartDevice;
import com.weltenia.api.device.PowerDistributer;
import com.weltenia.api.device.SmartDevice;
import com.weltenia.smarthome.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 能源管理设备列表适配器
 */
public class PowerDeviceListAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied; getSmartDeviceList returns this same list, so changes made
     * through it appear after notifyDataSetChanged.
     */
    private List<SmartDevice> mDevices;
    protected LayoutInflater mInflater;
    /**
     * Used for Picasso image loads and for string lookups in getView.
     */
    private Context mContext;

    public PowerDeviceListAdapter(Context context, List<SmartDevice> list) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        mDevices = list;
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
        // The row position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Throws ClassCastException if the list holds any SmartDevice that is not a
        // PowerDistributer.
        final PowerDistributer device = (PowerDistributer) mDevices.get(position);
        Holder holder;
        // A row is inflated only when there is no recycled view; otherwise the Holder saved in its
        // tag is reused, so findViewById runs once per row view.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_power_device_linearlayout_style, parent, false);
            holder = new Holder();
            holder.deviceTv = (ImageView) convertView.findViewById(R.id.deviceImage);
            holder.deviceNameTv = (TextView) convertView.findViewById(R.id.device_name);
            holder.tempTv = (TextView) convertView.findViewById(R.id.tmp);
            holder.progress = (ProgressBar) convertView.findViewById(R.id.progress);
            holder.controlView = convertView.findViewById(R.id.control_view);
            holder.statusTv = (TextView) convertView.findViewById(R.id.status_tv);
            holder.modeIv = (ImageView) convertView.findViewById(R.id.deviceMode);
            holder.switchIv = (ImageView) convertView.findViewById(R.id.deviceToggle);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // 设备状态
        AbstractSmartDevice.DeviceStatus status = device.getStatus();
        // App-wide init failure takes priority over device status: even a CONNECTTED device then
        // shows only the init_fail text.
        if (SdkApplication.getInstance().getAppStatus() == SdkApplication.AppStatus.FAIL) {
            holder.controlView.setVisibility(View.GONE);
            holder.progress.setVisibility(View.GONE);
            holder.tempTv.setVisibility(View.GONE);
            holder.statusTv.setVisibility(View.VISIBLE);
            holder.statusTv.setText(R.string.init_fail);
        } else {
            // Every branch sets the visibility of controlView, progress and statusTv because a
            // recycled row keeps whatever visibility its previous item left.
            if (status == AbstractSmartDevice.DeviceStatus.CONNECTTED) {
                holder.controlView.setVisibility(View.VISIBLE);
                holder.progress.setVisibility(View.GONE);
                holder.statusTv.setVisibility(View.GONE);
                // 显示并设置开关状态
                if (device.getPowerOn()) {
                    holder.switchIv.setImageResource(R.mipmap.device_open);
                } else {
                    holder.switchIv.setImageResource(R.mipmap.device_closed);
                }
                // 左上角图片显示并设置为能源管理图标(根据能源管理模式)
                int mode = device.getMode();
                // Modes 0, 1 and 2 each pick their own corner icon and show the enabled text in
                // tempTv; any other value, for example 3 or -1, hides the icon and shows the
                // disabled text.
                if (mode == 1) {
                    holder.modeIv.setVisibility(View.VISIBLE);
                    holder.modeIv.setImageResource(R.mipmap.power_p_first);
                    holder.tempTv.setVisibility(View.VISIBLE);
                    holder.tempTv.setText(R.string.power_auto_config_enable);
                } else if (mode == 0) {
                    holder.modeIv.setVisibility(View.VISIBLE);
                    holder.modeIv.setImageResource(R.mipmap.power_t_first);
                    holder.tempTv.setVisibility(View.VISIBLE);
                    holder.tempTv.setText(R.string.power_auto_config_enable);
                } else if (mode == 2) {
                    holder.modeIv.setVisibility(View.VISIBLE);
                    holder.modeIv.setImageResource(R.mipmap.power_s_first);
                    holder.tempTv.setVisibility(View.VISIBLE);
                    holder.tempTv.setText(R.string.power_auto_config_enable);
                } else {
                    holder.modeIv.setVisibility(View.GONE);
                    holder.tempTv.setVisibility(View.VISIBLE);
                    holder.tempTv.setText(R.string.power_auto_config_disable);
                }
            } else if (status == AbstractSmartDevice.DeviceStatus.FAIL) {
                holder.controlView.setVisibility(View.GONE);
                holder.progress.setVisibility(View.GONE);
                holder.tempTv.setVisibility(View.GONE);
                holder.statusTv.setVisibility(View.VISIBLE);
                holder.statusTv.setText(R.string.connect_fail);
            } else if (status == AbstractSmartDevice.DeviceStatus.OFFLINE) {
                holder.controlView.setVisibility(View.GONE);
                holder.progress.setVisibility(View.GONE);
                holder.tempTv.setVisibility(View.GONE);
                holder.statusTv.setVisibility(View.VISIBLE);
                holder.statusTv.setText(R.string.device_offline);
            } else {
                // Any status other than the three above shows only the progress bar; the null
                // check covers a layout without a progress view.
                holder.controlView.setVisibility(View.GONE);
                holder.tempTv.setVisibility(View.GONE);
                if (holder.progress != null) {
                    holder.progress.setVisibility(View.VISIBLE);
                }
                holder.statusTv.setVisibility(View.GONE);
            }
        }
        // 显示图标(优先显示服务器地址)
        String pic = device.getDeviceEntity().getEquipmenturl();
        // A null, empty or whitespace-only URL falls back to the local power_item_ico drawable.
        if (pic != null && !TextUtils.isEmpty(pic.trim())) {
            Picasso.with(mContext).load(pic).into(holder.deviceTv);
        } else {
            Picasso.with(mContext)
                    .load(R.mipmap.power_item_ico)
                    .into(holder.deviceTv);
        }
        // Switch change listener
        final ImageView switchIv = holder.switchIv;
        // The listener is set on every bind, replacing the one from the row's previous item, so a
        // tap always acts on the device currently shown.
        holder.switchIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Power is toggled from the device's current value, not from the icon's image.
                device.changeStatusOn(!device.getPowerOn());
                notifyDataSetChanged();
            }
        });
        // 显示名称
        String name = device.getDeviceEntity().getEquipmentname();
        // A null or blank name falls back to the power_manager string.
        boolean isNameEmpty = name == null || name.trim().isEmpty();
        holder.deviceNameTv.setText(isNameEmpty ? mContext.getString(R.string.power_manager) : name);

        return convertView;
    }

    public List<SmartDevice> getSmartDeviceList() {
        return mDevices;
    }

    /**
     * Caches one row's child views; it is created once per inflated row and kept in that row's
     * tag.
     */
    class Holder {
        ImageView deviceTv;
        TextView deviceNameTv;

        /**
         * Shows the mode-dependent enabled or disabled text, not a temperature.
         */
        TextView tempTv;
        ProgressBar progress;
        /**
         * 控制子视图
         */
        View controlView;
        /**
         * 连接状态文本
         */
        TextView statusTv;

        /**
         * 左上角所对应的图标
         */
        ImageView modeIv;
        /**
         * Power toggle icon; its image follows getPowerOn and its click listener is rebound on
         * every getView.
         */
        ImageView switchIv;
    }
}
