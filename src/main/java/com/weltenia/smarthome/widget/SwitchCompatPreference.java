/*
 * A SwitchPreference subclass that only passes inflation attributes through, adding nothing to the
 * platform switch preference.
 */
package com.weltenia.smarthome.widget;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;

/**
 * 开关偏好项: 两种状态, 保存在偏好设置中
 */
public class SwitchCompatPreference extends SwitchPreference {

    public SwitchCompatPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
