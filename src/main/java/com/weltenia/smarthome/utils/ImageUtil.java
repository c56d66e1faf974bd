package com.weltenia.smarthome.utils;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 图片: 选图结果的Uri与文件路径
 */
public class ImageUtil {

    // 文件Uri换成媒体库的Uri(找不到时原样返回)
    public static Uri getUri(Context context, Intent data) {
        Uri uri = data.getData();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?",
                new String[]{uri.getPath()}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
                }
            } finally {
                cursor.close();
            }
        }
        return uri;
    }

    public static String getFilePathByFileUri(Context context, Uri uri) {
        return SDcardUtil.getAbsoluteFilePath(context, uri);
    }
}
