/*
 * Carries just the friend id; no other key of the entry is kept.
 */
package com.weltenia.smarthome.entity;

/**
 * 一台设备已共享给的好友 (user/friend/equipment)
 */
public class UserFriendEquip {

    private String friendId;

    public String getFriendId() {
        return friendId;
    }
}
