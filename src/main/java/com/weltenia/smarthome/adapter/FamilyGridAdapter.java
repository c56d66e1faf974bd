/*
 * Renders each ShareUser as a grid cell in one of three looks decided by the entry itself, not by
 * its position. The grid shows exactly the list it is given, so empty slots and the add cell must
 * already be entries in that list.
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

import com.squareup.picasso.Picasso;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.entity.ShareUser;

import java.util.List;

/**
 * 家庭成员九宫格: 成员 (称呼, 共享设备数), 空位 (称呼), 最后一格"添加成员"
 */
public class FamilyGridAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<ShareUser> mUsers;

    public FamilyGridAdapter(Context context, List<ShareUser> users) {
        mContext = context;
        mUsers = users;
    }

    @Override
    public int getCount() {
        return mUsers.size();
    }

    @Override
    public Object getItem(int position) {
        return mUsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_family_grid, parent, false);
        }
        ShareUser user = mUsers.get(position);
        ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar);
        TextView name = (TextView) convertView.findViewById(R.id.name);
        TextView count = (TextView) convertView.findViewById(R.id.count);
        // An entry that is not a person is the add cell; it is checked first, so its user id is
        // never consulted.
        if (!user.isPerson()) {
            avatar.setImageResource(R.drawable.ic_add_member);
            name.setText(R.string.add_friend);
            count.setText("");
        } else if (user.getUserId() == null) {
            avatar.setImageResource(R.drawable.empty_member);
            name.setText(user.getFriendTag());
            count.setText("");
        } else {
            // The default avatar is set first so a recycled cell never keeps another member's
            // picture, and it stays when the picture address is null or empty.
            avatar.setImageResource(R.drawable.default_avatar);
            if (!TextUtils.isEmpty(user.getFriendPicture())) {
                Picasso.with(mContext).load(user.getFriendPicture()).into(avatar);
            }
            name.setText(user.getFriendTag());
            count.setText(mContext.getString(R.string.share_device_cnt, user.getShareCount()));
        }
        return convertView;
    }
}
