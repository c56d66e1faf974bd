// Stand-in for the com.zxing.activity scanner module (not served). This host has no camera: the
// screen asks for a picture of the code (ACTION_GET_CONTENT image/*), decodes it with zxing core
// and hands the text to onDecoded(String), as the module does with a camera frame.
package com.zxing.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.R;

import java.io.IOException;
import java.io.InputStream;

public abstract class CaptureActivity extends BaseActivity {
    private static final int REQUEST_PICTURE = 0x5c;

    @Override
    protected void onInit() {
        super.onInit();
        setContentView(R.layout.activity_capture);
        setTitle(getString(R.string.scan));
    }

    @Override
    protected void onFindViews() {
        super.onFindViews();
        findViewById(R.id.pick_picture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICTURE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty pick does nothing and the screen stays open, so the user can pick
        // another picture.
        if (requestCode != REQUEST_PICTURE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        String text = decode(data.getData());
        if (text == null) {
            toast(getString(R.string.scan_fail));
        } else {
            onDecoded(text);
        }
    }

    /**
     * Any failure gives null and ends in one scan_fail toast: the file cannot be opened, it is not
     * an image, or no code is found in it. A camera scanner would instead go on decoding later
     * frames. The whole picture is read at full size, with no scaling.
     */
    private String decode(Uri picture) {
        try (InputStream in = getContentResolver().openInputStream(picture)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                return null;
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            return new MultiFormatReader().decode(binary).getText();
        } catch (IOException | NotFoundException e) {
            return null;
        }
    }

    /** The text of the code that was read. */
    public abstract void onDecoded(String resultString);
}
