/*
 * Family member record that can be passed between screens through a Parcel. The Parcel constructor
 * and writeToParcel handle the same seven fields in the same order. friendTag and shareCount can
 * be changed locally after loading, and the person flag separates real members from the
 * placeholder cell.
 */
package com.weltenia.smarthome.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 家庭成员 (好友), 字段名即服务器json的键. person 为 false 时表示"添加成员"的格子
 */
public class ShareUser implements Parcelable {

    private String userId;
    private String friendId;
    private String friendName;
    private String friendTag;
    private String friendPicture;
    private int shareCount;
    /**
     * Defaults to true, so an instance built by the no-arg constructor counts as a real member;
     * only setPerson(false) makes the placeholder.
     */
    private boolean person = true;

    public ShareUser() {
    }

    protected ShareUser(Parcel in) {
        userId = in.readString();
        friendId = in.readString();
        friendName = in.readString();
        friendTag = in.readString();
        friendPicture = in.readString();
        shareCount = in.readInt();
        // The boolean travels as a byte, 1 for true and 0 for false, matching writeToParcel; any
        // nonzero byte reads as true.
        person = in.readByte() != 0;
    }

    public static final Creator<ShareUser> CREATOR = new Creator<ShareUser>() {
        @Override
        public ShareUser createFromParcel(Parcel in) {
            return new ShareUser(in);
        }

        @Override
        public ShareUser[] newArray(int size) {
            return new ShareUser[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order here must stay identical to the Parcel constructor: userId, friendId, friendName,
        // friendTag, friendPicture, shareCount, then person.
        dest.writeString(userId);
        dest.writeString(friendId);
        dest.writeString(friendName);
        dest.writeString(friendTag);
        dest.writeString(friendPicture);
        dest.writeInt(shareCount);
        dest.writeByte((byte) (person ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getUserId() {
        return userId;
    }

    public String getFriendId() {
        return friendId;
    }

    public String getFriendName() {
        return friendName;
    }

    public String getFriendTag() {
        return friendTag;
    }

    public void setFriendTag(String friendTag) {
        this.friendTag = friendTag;
    }

    public String getFriendPicture() {
        return friendPicture;
    }

    public int getShareCount() {
        return shareCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public boolean isPerson() {
        return person;
    }

    public void setPerson(boolean person) {
        this.person = person;
    }
}
