/*
 * Read-only holder for the push settings; every value stays a string, so callers compare the
 * switches against "1" or "0" and parse the do-not-disturb times themselves.
 */
package com.weltenia.smarthome.entity;

/**
 * 消息推送设置, 字段名即服务器json的键; 开关为 "1" 或 "0", 免打扰时间为 "HH:mm"
 */
public class MessageSetting {

    private String systemMessage;
    private String family;
    private String equipmentShare;
    private String noDisturb;
    private String beginTime;
    private String endTime;

    public String getSystemMessage() {
        return systemMessage;
    }

    public String getFamily() {
        return family;
    }

    public String getEquipmentShare() {
        return equipmentShare;
    }

    public String getNoDisturb() {
        return noDisturb;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
