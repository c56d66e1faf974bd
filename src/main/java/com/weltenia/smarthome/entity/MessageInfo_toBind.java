/*
 * Holds the device list carried in a share request message; each entry is just an equipment id and
 * name, read through getters with no setters.
 */
package com.weltenia.smarthome.entity;

import java.util.List;

/**
 * 分享请求消息的messageData: 要分享的设备
 */
public class MessageInfo_toBind {

    private List<EquipmentsBean> equipments;

    public List<EquipmentsBean> getEquipments() {
        return equipments;
    }

    public static class EquipmentsBean {
        private String equipmentId;
        private String equipmentName;

        public String getEquipmentId() {
            return equipmentId;
        }

        public String getEquipmentName() {
            return equipmentName;
        }
    }
}
