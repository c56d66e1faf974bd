/*
 * Shows the signed-in user's QR code and lets the user save it or open the scan screen. The code
 * text is the stored username and the customerid string joined by a comma, drawn at the screen's
 * width in pixels. onInitViews builds the code after onFindViews has found the image view. Saving
 * copies what the image view currently draws and writes it out through ImageUtil.
 */
package com.weltenia.smarthome.activity;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.zxing.WriterException;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.utils.BitmapUtil;
import com.weltenia.smarthome.utils.ImageUtil;

public class QrCodeActivity extends BaseActivity implements View.OnClickListener {
    private Button mSaveBtn;
    private Button mScan;
    private ImageView mCodeIv;
    private Bitmap mBitmap;

    @Override
    protected void onInit() {
        super.onInit();
        setContentView(R.layout.activity_qrcode);
        setTitle(getString(R.string.my_code));
    }

    @Override
    protected void onFindViews() {
        super.onFindViews();
        mCodeIv = (ImageView) findViewById(R.id.code);
        // The save button depends on this, because it copies the bitmap from this view's drawing
        // cache.
        mCodeIv.setDrawingCacheEnabled(true);
        mSaveBtn = (Button) findViewById(R.id.save);
        mScan = (Button) findViewById(R.id.scan);
        mSaveBtn.setOnClickListener(this);
        mScan.setOnClickListener(this);
    }

    @Override
    protected void onInitViews() {
        super.onInitViews();
        showQRcode();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.save:
            // mBitmap stays null when QR creation threw, and in that case nothing is saved.
            if (mBitmap != null) {
                mBitmap = Bitmap.createBitmap(mCodeIv.getDrawingCache());
                boolean result = ImageUtil.saveImageToSdcard(mBitmap, this);
                ImageUtil.saveImageToCamera(mBitmap, this);
                // Only the sdcard save decides which toast appears; the result of the camera save
                // is not checked.
                toast(getString(result ? R.string.image_save_success : R.string.image_save_fail));
            }
            break;
        case R.id.scan:
            launch(this, ScanCodeActivity.class, null);
            break;
        }

    }

    private void showQRcode() {
        GlobalApplication.getInstance();
        String userName = GlobalApplication.PREF_MANAGER.getString("username", "");
        String customerid = this.getResources().getString(R.string.customerid);
        StringBuilder sb = new StringBuilder();
        // E.g. username "user" and customerid "42" give "user,42". With no stored username, the
        // text starts with the comma.
        sb.append(userName).append(",").append(customerid);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int mScreenWidth = dm.widthPixels;
        try {
            mBitmap = BitmapUtil.createQRCode(sb.toString(), mScreenWidth);
        } catch (WriterException e) {
            // On failure the bitmap stays null, and the image view keeps whatever it showed
            // before, because the image is set only when non-null.
            e.printStackTrace();
        }
        if (null != mBitmap) mCodeIv.setImageBitmap(mBitmap);
    }
    
}
