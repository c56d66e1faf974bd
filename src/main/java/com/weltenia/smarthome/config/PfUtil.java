package com.weltenia.smarthome.config;

import com.weltenia.smarthome.GlobalApplication;

/**
 * 渠道与功能的配置值 (如 "elec": 是否显示能耗), 存于应用的偏好
 */
public class PfUtil {
    private static final PfUtil INSTANCE = new PfUtil();

    public static PfUtil getInstance() {
        return INSTANCE;
    }

    public String getString(String key, String def) {
        return GlobalApplication.PREF_MANAGER.getString(key, def);
    }
}
