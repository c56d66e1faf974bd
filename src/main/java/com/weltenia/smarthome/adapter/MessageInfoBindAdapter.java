/*
 * Lists the equipment attached to a share request, one equipment name per row, using the
 * platform's one-line text row layout. The list is stored by reference, so the caller owns it and
 * any change to it shows on the next redraw.
 */
package com.weltenia.smarthome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weltenia.smarthome.entity.MessageInfo_toBind;

import java.util.List;

/**
 * 分享请求里的设备, 每行一个设备名
 */
public class MessageInfoBindAdapter extends BaseAdapter {

    private final List<MessageInfo_toBind.EquipmentsBean> mEquipments;
    private final Context mContext;

    public MessageInfoBindAdapter(List<MessageInfo_toBind.EquipmentsBean> equipments, Context context) {
        mEquipments = equipments;
        mContext = context;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list shows nothing instead of failing; getItem
        // and getView are only reached when the count is above zero.
        return mEquipments == null ? 0 : mEquipments.size();
    }

    @Override
    public Object getItem(int position) {
        return mEquipments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The root of simple_list_item_1 is itself a TextView, which is why a new or recycled
            // row can be cast directly below.
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(mEquipments.get(position).getEquipmentName());
        return convertView;
    }
}
