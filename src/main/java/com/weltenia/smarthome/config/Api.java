package com.weltenia.smarthome.config;

/**
 * api配置
 */

public class Api {

    // json格式的post请求
    public static final String MINE_TYPE_JSON = "application/json";
    // 文件格式的post请求
    public static final String MINE_TYPE_FILE = "multipart/form-data";
    // 普通String的post请求
    public static final String MINE_TYPE_POST = "application/x-www-form-urlencoded";
    //api
    public static final String api = "http://api2.vendor.example/v2/";

    //在线
    private static final String API_ONLINE = "http://api2.vendor.example/v2/";
    //测试服务器
    private static final String API_ONLINE_DEXIANG = "http://api-dx.vendor.example/v1/";
    //本地测试
    private static final String API_LOCAL = "http://192.168.10.194:8899/pandora-service-web/v2/";
    //h5
    public static final String api_h5 = "http://api2.vendor.example/";
}
