/*
 * Binds a list of smart devices to rows. Each row shows an image, a name, an optional tag, an
 * inner temperature, and either a control area or a status message. getView reuses rows through a
 * Holder kept as the view tag and sets visibility from the SDK's app status and the device's
 * connection status. It calls the displayViews hook only for connected devices and always ends
 * with displayCommonViews. Subclasses override displayViews to draw the mode and switch icons. The
 * switch updates the device optimistically: it flips power, commits, and redraws at once, then
 * reverts one second after a reported send failure.
 */
package com.weltenia.smarthome.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.weltenia.api.SdkApplication;
import com.weltenia.api.device.AbstractSmartDevice;
import com.weltenia.api.device.SmartDevice;
import com.weltenia.api.util.DataSendDelegate;
import com.weltenia.smarthome.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 温控设备列表适配器
 */
public class SmartDeviceListAdapter extends BaseAdapter {

    /**
     * Protected so subclasses can read the shared list; it is held by reference, so callers that
     * change it must call notifyDataSetChanged.
     */
    protected List<SmartDevice> mDevices;
    protected LayoutInflater mInflater;
    /**
     * Used for Picasso, for string lookups and for the failure Toast.
     */
    protected Context mContext;

    public SmartDeviceListAdapter(Context context, List<SmartDevice> list) {
        this.mContext = context;
        mDevices = list;
        mInflater = LayoutInflater.from(context);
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
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SmartDevice item = mDevices.get(position);
        Holder holder;
        // Inflates and looks up the children once per row view, then reuses the Holder stored in
        // its tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_heat_device_linearlayout_style, parent, false);
            holder = new Holder();
            holder.deviceTv = (ImageView) convertView.findViewById(R.id.deviceImage);
            holder.deviceNameTv = (TextView) convertView.findViewById(R.id.device_name);
            holder.tempTv = (TextView) convertView.findViewById(R.id.tmp);
            holder.progress = (ProgressBar) convertView.findViewById(R.id.progress);
            holder.controlView = convertView.findViewById(R.id.control_view);
            holder.statusTv = (TextView) convertView.findViewById(R.id.status_tv);
            holder.modeIv = (ImageView) convertView.findViewById(R.id.deviceMode);
            holder.switchIv = (ImageView) convertView.findViewById(R.id.deviceToggle);
            holder.tagView = (TextView) convertView.findViewById(R.id.tag);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // 设备状态
        AbstractSmartDevice.DeviceStatus status = item.getStatus();
        // tempTv visibility is not set in any branch here; displayCommonViews sets it for every
        // status.
        if (SdkApplication.getInstance().getAppStatus() == SdkApplication.AppStatus.FAIL) {
            holder.controlView.setVisibility(View.GONE);
            holder.progress.setVisibility(View.GONE);
            holder.statusTv.setVisibility(View.VISIBLE);
            holder.statusTv.setText(R.string.init_fail);
        } else if (status == AbstractSmartDevice.DeviceStatus.CONNECTTED) {
            holder.controlView.setVisibility(View.VISIBLE);
            holder.progress.setVisibility(View.GONE);
            holder.statusTv.setVisibility(View.GONE);
            // Only the connected branch lets the subclass draw the mode and switch icons.
            displayViews(item, holder.modeIv, holder.switchIv);
        } else if (status == AbstractSmartDevice.DeviceStatus.FAIL) {
            holder.controlView.setVisibility(View.GONE);
            holder.progress.setVisibility(View.GONE);
            holder.statusTv.setVisibility(View.VISIBLE);
            holder.statusTv.setText(R.string.connect_fail);
        } else if (status == AbstractSmartDevice.DeviceStatus.OFFLINE) {
            holder.controlView.setVisibility(View.GONE);
            holder.progress.setVisibility(View.GONE);
            holder.statusTv.setVisibility(View.VISIBLE);
            holder.statusTv.setText(R.string.device_offline);
        } else {
            holder.controlView.setVisibility(View.GONE);

            // Any other status hides the progress bar too, so the row shows only image, name, tag
            // and temperature.
            if (holder.progress != null) {
                holder.progress.setVisibility(View.GONE);
            }
            holder.statusTv.setVisibility(View.GONE);
        }

        // Runs for every status, including init and connection failures, so the icon, name, tag,
        // temperature and switch listener are refreshed on each bind.
        displayCommonViews(item, holder);

        return convertView;
    }

    /**
     * 子类重载此方法来实现样式的显示
     */
    protected void displayViews(SmartDevice item, ImageView modeView, ImageView switchView) {

    }

    /**
     * 显示某些风格样式均显示的视图
     */
    protected void displayCommonViews(final SmartDevice item, Holder holder) {
        // 显示图标(优先显示服务器地址)
        String pic = item.getDeviceEntity().getEquipmenturl();
        // A null, empty or whitespace-only URL falls back to the bundled default_device_ufo_1
        // image.
        if (pic != null && !TextUtils.isEmpty(pic.trim())) {
            Picasso.with(mContext).load(pic).into(holder.deviceTv);
        } else {
            Picasso.with(mContext)
                    .load(R.mipmap.default_device_ufo_1)
                    .into(holder.deviceTv);
        }
        // Switch change listener
        final ImageView switchIv = holder.switchIv;
        // Rebound on each bind so a tap acts on the item this recycled row now shows.
        holder.switchIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Captured before the flip so the failure path restores exactly this value; for
                // example, on=true is set to false, and a failed send sets it back to true.
                final boolean isOn = item.getPowerOn();
                // 设置
                item.setPowerOn(!isOn);
                // 提交
                item.commit(new DataSendDelegate() {
                    @Override
                    public void notifyTcpPacketSendSucceed(Object communicationMode) {
                        // Do nothing
                    }

                    // The revert is posted to the main looper 1000 ms later, so the adapter
                    // refresh and the Toast run on the UI thread.
                    @Override
                    public void notifyTcpPacketFailed(AbstractSmartDevice.DeviceStatus status) {
                        // 容错
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                item.setPowerOn(isOn);
                                notifyDataSetChanged();
                                Toast.makeText(mContext, R.string.network_error_fail, Toast.LENGTH_SHORT).show();
                            }
                        }, 1000L);
                    }
                });
                // 及时刷新UI
                notifyDataSetChanged();
            }
        });

        // 显示slave id前缀
        String slaveid = item.getDeviceEntity().getSlaveid();
        // Hyphens are removed before matching, so "FF-FE" becomes "FFFE" and gets the host tag.
        slaveid = slaveid.replace("-", "");
        // Tag handling runs only when the channel string resource is not "squirrel"; otherwise
        // tagView is left as it was.
        if(!mContext.getString(R.string.channel).equals("squirrel")) {
            // "FFFE" shows the host tag on red, "0000" hides the tag, and any other id shows the
            // slave tag on green.
            if (slaveid.equals("FFFE")) {
                holder.tagView.setText(R.string.host_device_tag);
                holder.tagView.setVisibility(View.VISIBLE);
                holder.tagView.setBackgroundResource(R.drawable.round_red);
            } else if (slaveid.equals("0000")) {
                holder.tagView.setVisibility(View.GONE);
            } else {
                holder.tagView.setText(R.string.slave_device_tag);
                holder.tagView.setVisibility(View.VISIBLE);
                holder.tagView.setBackgroundResource(R.drawable.round_green);
            }
        }

        // 显示标题
        String name = item.getDeviceEntity().getEquipmentname();
        boolean isNameEmpty = name == null || name.trim().isEmpty();
        // An inner temperature of exactly 0.0 hides the text; any other value is printed with
        // String.valueOf, for example 21.5 gives "21.5" inside the inner_temp string.
        if (item.getInnerTpt() == 0.0F) {
            holder.tempTv.setVisibility(View.GONE);
        } else {
            holder.tempTv.setText(mContext.getString(
                    R.string.inner_temp, String.valueOf(item.getInnerTpt())));
            holder.tempTv.setVisibility(View.VISIBLE);
        }
        // A null or blank name falls back to the thermostat string.
        holder.deviceNameTv.setText(isNameEmpty ? mContext.getString(R.string.thermostat) : name);
    }

    /**
     * Per-row cache of child views, stored as the row's tag and passed to displayCommonViews.
     */
    class Holder {
        ImageView deviceTv;
        /**
         * 设备名称
         */
        TextView deviceNameTv;
        /**
         * 当前温度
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
        ImageView switchIv;
        /**
         * Host or slave marker, filled from the slave id in displayCommonViews.
         */
        TextView tagView;
    }
}
