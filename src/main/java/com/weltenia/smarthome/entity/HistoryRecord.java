/*
 * Monthly usage entries, one per month. Every value is held as a String, so callers must parse
 * numbers themselves before doing arithmetic.
 */
package com.weltenia.smarthome.entity;

import java.util.List;

/**
 * 历史能耗: 每月的开机时长 (countTime), 用电量 (countEnergy) 与电费 (sumCharge)
 */
public class HistoryRecord {

    private List<RecordItem> dataList;

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<RecordItem> getDataList() {
        return dataList;
    }

    public static class RecordItem {
        private String month;
        private String countTime;
        private String countEnergy;
        private String sumCharge;

        public String getMonth() {
            return month;
        }

        public String getCountTime() {
            return countTime;
        }

        public String getCountEnergy() {
            return countEnergy;
        }

        public String getSumCharge() {
            return sumCharge;
        }
    }
}
