/*
 * One point of a preset curve, pairing an hour with a float value.
 */
package com.weltenia.smarthome.entity;

/**
 * 预设曲线上的一个点: 时间(小时) 与温度
 */
public class DataElcEntity {
    /**
     * Stays -1 until setTime is called, so it can mark a point whose time was never set.
     */
    private int time = -1;
    private float mFloat;

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public float getFloat() {
        return mFloat;
    }

    public void setFloat(float value) {
        this.mFloat = value;
    }
}
