/*
 * Holds EventBus event types; FriendListEvent carries one string, fixed when it is constructed and
 * read back through getDevice.
 */
package com.weltenia.smarthome;

/**
 * EventBus 事件
 */
public class EventType {

    /** 删除了一个好友: 带好友的id */
    public static class FriendListEvent {
        private final String device;

        public FriendListEvent(String device) {
            this.device = device;
        }

        public String getDevice() {
            return device;
        }
    }
}
