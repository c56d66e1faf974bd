/*
 * Saves bitmaps either as a PNG under Constants.APP_DIR, when external storage is mounted, or as a
 * new media-store entry. The Uri helpers turn a picked image's file Uri into a content Uri, or
 * turn any Uri into a path through SDcardUtil.
 */
package com.weltenia.smarthome.utils;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.weltenia.smarthome.config.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具: 保存到SD卡或系统相册, 选取图片的Uri与文件路径
 */
public class ImageUtil {

    /**
     * 保存为 APP_DIR/image_时间.png
     */
    public static boolean saveImageToSdcard(Bitmap bitmap, Context context) {
        if (!SDcardUtil.sdcardExists()) {
            return false;
        }
        File dir = new File(Constants.APP_DIR);
        // Its result is ignored because false also means the folder already exists; a real failure
        // shows up as an IOException when the stream opens, and that returns false.
        dir.mkdirs();
        File file = new File(dir, "image_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Returns compress's own result, so a failed encode reports false even without an
            // exception.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 插入系统相册
     */
    public static boolean saveImageToCamera(Bitmap bitmap, Context context) {
        String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap,
                "image_" + System.currentTimeMillis(), null);
        // insertImage returns null when the media store rejects the insert.
        return url != null;
    }

    /**
     * 选图结果为文件Uri时, 换成媒体库中的content Uri (查不到则原样返回)
     */
    public static Uri getUri(Context context, Intent intent) {
        Uri uri = intent.getData();
        if (uri == null || !"file".equals(uri.getScheme())) {
            return uri;
        }
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?",
                new String[]{uri.getPath()}, null);
        if (cursor == null) {
            return uri;
        }
        try {
            // The first matching row's _ID is appended, so id 42 gives .../images/media/42; with
            // no row, the file Uri is returned unchanged.
            return cursor.moveToFirst()
                    ? ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)) : uri;
        } finally {
            cursor.close();
        }
    }

    public static String getFilePathByFileUri(Context context, Uri uri) {
        return SDcardUtil.getAbsoluteFilePath(context, uri);
    }
}
