/*
 * A CountDownTimer that disables the given button and shows the remaining seconds on each tick.
 * When the time runs out, it re-enables the button with the plain label; the caller starts it with
 * start().
 */
package com.weltenia.smarthome.utils;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.Button;

import com.weltenia.smarthome.R;

/**
 * 获取验证码按钮的倒计时, 计时期间按钮不可点
 */
public class TimeCountUtil extends CountDownTimer {

    private final Activity mActivity;
    private final Button mButton;

    public TimeCountUtil(Activity activity, long millisInFuture, long countDownInterval, Button button) {
        super(millisInFuture, countDownInterval);
        mActivity = activity;
        mButton = button;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mButton.setEnabled(false);
        // Integer division floors, so 59999 ms left shows as 59.
        mButton.setText(mActivity.getString(R.string.get_vcode_again, millisUntilFinished / 1000));
    }

    @Override
    public void onFinish() {
        mButton.setEnabled(true);
        mButton.setText(R.string.get_vcode);
    }
}
