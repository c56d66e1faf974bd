/*
 * Turns share outcomes into short toasts naming the platform: start is ignored, and success, error
 * and cancel each use their own string.
 */
package com.weltenia.smarthome.listener;

import android.app.Activity;
import android.widget.Toast;

import com.weltenia.smarthome.R;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.lang.ref.WeakReference;

/**
 * 分享结果的提示
 */
public class CustomShareListener implements UMShareListener {

    /**
     * A weak reference, so a pending share callback does not keep a finished activity alive; show
     * skips the toast once the activity is gone.
     */
    private final WeakReference<Activity> mActivity;

    public CustomShareListener(Activity activity) {
        mActivity = new WeakReference<>(activity);
    }

    private void show(int resId, SHARE_MEDIA platform) {
        Activity activity = mActivity.get();
        if (activity != null) {
            // Each string takes the platform's toString as its format argument.
            Toast.makeText(activity, activity.getString(resId, platform.toString()), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onStart(SHARE_MEDIA platform) {
    }

    @Override
    public void onResult(SHARE_MEDIA platform) {
        show(R.string.share_platform_success, platform);
    }

    @Override
    public void onError(SHARE_MEDIA platform, Throwable t) {
        show(R.string.share_platform_fail, platform);
    }

    @Override
    public void onCancel(SHARE_MEDIA platform) {
        show(R.string.share_cancel, platform);
    }
}
