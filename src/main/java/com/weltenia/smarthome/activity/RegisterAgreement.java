/*
 * Shows the same agreement layout as the plain agreement screen but also offers an accept button
 * that ends the screen with RESULT_OK.
 */
package com.weltenia.smarthome.activity;

import android.view.View;

import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.R;

/**
 * 注册时阅读用户协议, 同意后返回RESULT_OK
 */
public class RegisterAgreement extends BaseActivity {

    @Override
    protected void onInit() {
        super.onInit();
        setContentView(R.layout.activity_agreement);
        setTitle(getString(R.string.user_agreement));
    }

    @Override
    protected void onFindViews() {
        super.onFindViews();
        View accept = findViewById(R.id.accept);
        // Only this screen makes the accept view visible; leaving with back sets no result, so the
        // caller receives RESULT_CANCELED.
        accept.setVisibility(View.VISIBLE);
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
