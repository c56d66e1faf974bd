/*
 * Shows the user agreement: onInit inflates the agreement layout and uses the agreement string as
 * the screen title.
 */
package com.weltenia.smarthome.activity;

import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.R;

/**
 * 用户协议
 */
public class AgreemeetActivity extends BaseActivity {

    @Override
    protected void onInit() {
        super.onInit();
        setContentView(R.layout.activity_agreement);
        setTitle(getString(R.string.user_agreement));
    }
}
