/*
 * Lists devices with one switch per row showing whether each device is under power control, stored
 * on the device as a two-character code. A tap flips the code, calls commit on the first
 * PowerDistributer among the devices of the item's multi-device, redraws the list and asks the
 * hosting PowerDeviceListActivity to refresh its text. The context must therefore be that
 * activity.
 */
package com.weltenia.smarthome.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltenia.api.device.MultiSmartDevice;
import com.weltenia.api.device.PowerDistributer;
import com.weltenia.api.device.SmartDevice;
import com.weltenia.api.util.Log4j;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.activity.PowerDeviceListActivity;

import java.util.Iterator;
import java.util.List;

public class PowerAssoDeviceListAdapter extends BaseAdapter {

    protected Context mContext;
    protected LayoutInflater mInflater;
    protected List<SmartDevice> mDataList;

    class Holder {
        TextView tagTv;
        ImageView checkView;
    }

    /**
     * Leaves the context, inflater and list null, so the adapter cannot draw rows until they are
     * set.
     */
    public PowerAssoDeviceListAdapter() {

    }

    public PowerAssoDeviceListAdapter(Context context, List<SmartDevice> datalist) {
        this.mContext = context;
        this.mDataList = datalist;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SmartDevice item = mDataList.get(position);
        Holder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_asso_device_item, parent, false);
            holder = new Holder();
            holder.tagTv = (TextView) convertView.findViewById(R.id.name);
            holder.checkView = (ImageView) convertView.findViewById(R.id.check);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        String name = item.getDeviceEntity().getEquipmentname();
        // An empty name falls back to the generic thermostat label.
        holder.tagTv.setText(TextUtils.isEmpty(name) ? mContext.getString(R.string.thermostat) : name);
        String status = item.getPowerControlled();
        Log4j.e(item.getDeviceEntity().getSlaveid() + "  " + status);
        // Among two-character codes only "FF" shows off and every other code shows on; null or any
        // other length also shows off.
        if (status != null && status.length() == 2) {
            if (status.equals("FF")) {
                holder.checkView.setImageResource(R.mipmap.switch_off);
            } else {
                holder.checkView.setImageResource(R.mipmap.switch_on);
            }
        } else {
            holder.checkView.setImageResource(R.mipmap.switch_off);
        }
        holder.checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the code: "FF" becomes "00", any other value becomes "FF", and null
                // becomes "00", i.e. on, since a null code was drawn as off.
                String status = item.getPowerControlled() == null ? "00" : (item.getPowerControlled().equals("FF") ? "00" : "FF");
                item.setPowerControlled(status);

                // Without a multi-device the new code stays on the item, but nothing is committed
                // and the row is not redrawn.
                MultiSmartDevice mDeviceEntity = item.getMultiSmartDevice();
                if (mDeviceEntity == null) {
                    return;
                }
                Iterator<SmartDevice> itr = mDeviceEntity.getSmartDevices().iterator();
                SmartDevice temp = null;
                while (itr.hasNext()) {
                    temp = itr.next();
                    // commit(null) is called on the first PowerDistributer only, and the method
                    // returns right after; if there is none, nothing is committed or redrawn.
                    if (temp instanceof PowerDistributer) {
                        temp.commit(null);
                        notifyDataSetChanged();

                        // The cast throws ClassCastException if the adapter was built with any
                        // other context.
                        PowerDeviceListActivity mPowerDeviceListActivity = (PowerDeviceListActivity) mContext;
                        mPowerDeviceListActivity.setTextViews();
                        return;
                    }
                }
            }
        });
        return convertView;
    }

}
