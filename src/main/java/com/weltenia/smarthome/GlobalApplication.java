/*
 * onCreate builds the process-wide state in a fixed order: the static instance and PREF_MANAGER,
 * then the shared OkHttpClient, then the device SDK with its connection service, and last the kit.
 * getInstance and PREF_MANAGER stay null until onCreate has run. Every setToken also copies the
 * token into the SDK, so both keep the same value.
 */
package com.weltenia.smarthome;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ixnezo.wukit.support_devs.wukong.AirplugKit;
import com.ixnezo.wukit.utils.KitShareData;
import com.weltenia.api.SdkApplication;
import com.weltenia.api.config.Config;
import com.weltenia.api.service.ConnectService;
import com.weltenia.smarthome.entity.User;

import java.util.Map;

import okhttp3.OkHttpClient;

/**
 * 应用入口: 偏好设置, 当前用户与token, 共用的http客户端
 */
public class GlobalApplication extends Application {

    public static String URL_ABOUT = "http://www.home-service.example/about.html";

    public static PrefManager PREF_MANAGER;

    private static GlobalApplication instance;

    private User user;
    private String token;
    private OkHttpClient httpClient;

    public static GlobalApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Both are set before startSdk, which reads PREF_MANAGER for the server address.
        instance = this;
        PREF_MANAGER = new PrefManager(getSharedPreferences("smarthome", Context.MODE_PRIVATE));
        httpClient = new OkHttpClient();
        startSdk();
        KitShareData.kit.init(this);
    }

    /** The IR plug kit (the EH air-plug kit, see KitConfig), started with the app. */
    public static AirplugKit getKit() {
        // If KitShareData.kit is not an AirplugKit, this cast throws ClassCastException.
        return (AirplugKit) KitShareData.kit;
    }

    /** 启动设备SDK: TCP服务器地址取偏好 ets (DebuggerActivity 写入), 默认为 SDK 自带的地址 */
    public void startSdk() {
        SdkApplication.getInstance(this);
        // Assigned before startService so the connection service sees the chosen address.
        Config.TCP_SERVER_IP = PREF_MANAGER.getString("ets", Config.TCP_SERVER_IP);
        startService(new Intent(this, ConnectService.class));
    }

    /**
     * Null until setUser is called; nothing in this class restores it.
     */
    public User getUser_2() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
        SdkApplication.getInstance().setToken(token);
    }

    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    /**
     * 偏好设置, 每次写入立即保存
     */
    public static class PrefManager {
        private final SharedPreferences sp;

        /**
         * Package-private, so only code in this package builds one; onCreate does.
         */
        PrefManager(SharedPreferences sp) {
            this.sp = sp;
        }

        public String getString(String key, String def) {
            return sp.getString(key, def);
        }

        public void putString(String key, String value) {
            // commit writes synchronously on the calling thread, and its success result is
            // ignored.
            sp.edit().putString(key, value).commit();
        }

        public int getInt(String key, int def) {
            return sp.getInt(key, def);
        }

        public void putInt(String key, int value) {
            sp.edit().putInt(key, value).commit();
        }

        public boolean getBoolean(String key, boolean def) {
            return sp.getBoolean(key, def);
        }

        public void putBoolean(String key, boolean value) {
            sp.edit().putBoolean(key, value).commit();
        }

        public void remove(String key) {
            sp.edit().remove(key).commit();
        }

        public void apply() {
            sp.edit().apply();
        }

        public Map<String, ?> getAll() {
            return sp.getAll();
        }
    }
}
