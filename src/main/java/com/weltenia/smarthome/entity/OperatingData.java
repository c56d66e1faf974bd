/*
 * Read-only row of a device operation log: when it happened, who did it (nickname and username)
 * and an action code with its data string, both left unparsed for the caller.
 */
package com.weltenia.smarthome.entity;

/**
 * 设备操作记录 (log/equipment/action 的一行): 时间, 操作者, 动作代码与其数据
 */
public class OperatingData {
    private long createTime;
    private String nickName;
    private String userName;
    private String action;
    private String data;

    public long getCreateTime() {
        return createTime;
    }

    public String getNickName() {
        return nickName;
    }

    public String getUserName() {
        return userName;
    }

    public String getAction() {
        return action;
    }

    public String getData() {
        return data;
    }
}
