/*
 * Read-only user record with user name, nickname, picture url and address. Being Parcelable, it
 * can be passed between screens in a Parcel and rebuilt field by field in the same order.
 */
package com.weltenia.smarthome.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 按手机号查到的用户 (user/list), 字段名即服务器json的键
 */
public class FriendUser implements Parcelable {

    private String userName;
    private String nickName;
    private String picUrl;
    private String address;

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one order without
     * the other shifts every value into the wrong field.
     */
    protected FriendUser(Parcel in) {
        userName = in.readString();
        nickName = in.readString();
        picUrl = in.readString();
        address = in.readString();
    }

    /**
     * Parcelable requires this static CREATOR to rebuild instances and to make typed arrays.
     */
    public static final Creator<FriendUser> CREATOR = new Creator<FriendUser>() {
        @Override
        public FriendUser createFromParcel(Parcel in) {
            return new FriendUser(in);
        }

        @Override
        public FriendUser[] newArray(int size) {
            return new FriendUser[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userName);
        dest.writeString(nickName);
        dest.writeString(picUrl);
        dest.writeString(address);
    }

    /**
     * Returns 0 because the parcel holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getUserName() {
        return userName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getAddress() {
        return address;
    }
}
