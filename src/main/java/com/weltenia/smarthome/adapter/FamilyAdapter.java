/*
 * Binds family member rows through QuickAdapter, keeping the same list instance the base adapter
 * was given. setDatas replaces that list's contents in place and supplies the context that convert
 * needs for strings and images.
 */
package com.weltenia.smarthome.adapter;

import android.content.Context;

import com.weltenia.smarthome.R;
import com.weltenia.smarthome.entity.ShareUser;

import java.util.ArrayList;
import java.util.List;

/**
 * 家庭成员列表的行: 称呼, 共享设备数, 头像
 */
public class FamilyAdapter extends QuickAdapter<ShareUser> {

    private final List<ShareUser> mUsers;
    private Context mContext;

    public FamilyAdapter() {
        this(new ArrayList<ShareUser>());
    }

    private FamilyAdapter(List<ShareUser> users) {
        super(users);
        mUsers = users;
    }

    public void setDatas(List<ShareUser> users, Context context) {
        // convert reads mContext, so setDatas must run before any row is bound or the string
        // lookup fails.
        mContext = context;
        mUsers.clear();
        mUsers.addAll(users);
        notifyDataSetChanged();
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_family;
    }

    @Override
    public void convert(VH holder, ShareUser data, int position) {
        holder.setText(R.id.item_familyTag, data.getFriendTag() == null ? "" : data.getFriendTag());
        holder.setText(R.id.item_deviceNum, mContext.getString(R.string.share_device_cnt, data.getShareCount()));
        holder.setImageView(mContext, R.id.item_avatar, data.getFriendPicture());
    }
}
