/*
 * Storage helpers: a mounted check, a Uri-to-path lookup that falls back to the Uri's own path,
 * and a two-pass decode that shrinks an image before writing it as PNG.
 */
package com.weltenia.smarthome.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.weltenia.smarthome.config.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * SD卡: 是否可用, Uri转文件路径, 上传前压缩图片
 */
public class SDcardUtil {

    private static final int MAX_SIDE = 640;

    public static boolean sdcardExists() {
        // A read-only mount reports a different state, so this returns false for it.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getAbsoluteFilePath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            // With no cursor or no row, uri.getPath() is the answer.
            return uri.getPath();
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : uri.getPath();
        } finally {
            cursor.close();
        }
    }

    // 按比例缩小到最长边不超过MAX_SIDE, 写入Constants.getCompressFile(key)
    public static void compressBitmap(String path, String key) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The first pass reads only the size. For a non-image file, outWidth and outHeight stay at
        // -1, the loop below does not run, and the real decode returns null.
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles until the longer side divided by sample is at most 640: 3000x2000 goes 3000,
        // 1500, 750, 375, so sample ends at 8.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("not an image: " + path);
        }
        File out = new File(Constants.getCompressFile(key));
        out.getParentFile().mkdirs();
        FileOutputStream fos = new FileOutputStream(out);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } finally {
            fos.close();
        }
    }
}
