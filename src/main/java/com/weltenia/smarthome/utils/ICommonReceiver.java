/*
 * One method that receives each Intent along with the Context it arrived in.
 */
package com.weltenia.smarthome.utils;

import android.content.Context;
import android.content.Intent;

/**
 * BaseActivity公共广播的接收者
 */
public interface ICommonReceiver {

    void onReceive(Context context, Intent intent);
}
