/*
 * Shows a two-button dialog with a caller-supplied title and message. The positive button opens a
 * fixed URL with whatever app handles ACTION_VIEW for it, and the negative button only closes the
 * dialog.
 */
package com.weltenia.smarthome.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.weltenia.smarthome.R;

/**
 * 有新版本时的提示: 立即安装打开下载地址 (apk_url), 或以后再说
 */
public class UpdateUtil {

    public static void showHasUpdate(final Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.install_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The URL comes from a string resource, not from the arguments, so
                        // changing the target means editing that resource.
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(context.getString(R.string.apk_url))));
                    }
                })
                .setNegativeButton(R.string.install_later, null)
                .show();
    }
}
