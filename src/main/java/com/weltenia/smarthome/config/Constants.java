/*
 * Fixed paths in an app folder on external storage, for the camera and crop temporary files and
 * for images compressed before upload, plus English month names in moths.
 */
package com.weltenia.smarthome.config;

import android.os.Environment;

/**
 * 应用常量: 拍照与裁剪的临时文件, 上传前压缩的文件, 月份名
 */
public class Constants {

    /**
     * Computed once, when the class is first loaded.
     */
    public static final String APP_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/smarthome";

    // 拍照的临时文件
    public static final String DISH_TMP_FILE = APP_DIR + "/tmp.jpg";
    // 裁剪后的文件
    public static final String DISH_CROP_FILE = APP_DIR + "/crop.jpg";

    public static final String[] moths = {"January", "February", "March", "April", "May", "June",
            "July", "August", "September", "October", "November", "December"};

    // 上传前压缩后的文件
    public static String getCompressFile(String key) {
        // The key "avatar" gives APP_DIR + "/compress_avatar.png", so the same key always reuses
        // the same file.
        return APP_DIR + "/compress_" + key + ".png";
    }
}
