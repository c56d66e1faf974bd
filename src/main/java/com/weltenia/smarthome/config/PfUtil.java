/*
 * Reads string settings from the private "pf" preferences file through the application context;
 * every getInstance call creates a new wrapper over the same file.
 */
package com.weltenia.smarthome.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.weltenia.smarthome.GlobalApplication;

/**
 * 客户配置 (官网 website, 电话 telephone, 电费 elec), 保存在偏好设置 "pf" 中
 */
public class PfUtil {

    private final SharedPreferences mPreferences;

    private PfUtil(Context context) {
        mPreferences = context.getSharedPreferences("pf", Context.MODE_PRIVATE);
    }

    public static PfUtil getInstance() {
        return new PfUtil(GlobalApplication.getInstance());
    }

    public String getString(String key, String def) {
        // Returns def when the key is not stored.
        return mPreferences.getString(key, def);
    }
}
