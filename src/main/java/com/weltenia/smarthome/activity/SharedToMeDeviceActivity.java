/*
 * Reuses the parent's fetch and list but shows the complementary set, every device the parent
 * filter rejects, under its own title.
 */
package com.weltenia.smarthome.activity;

import com.weltenia.smarthome.R;
import com.weltenia.smarthome.entity.ShareDevice;

/**
 * 别人共享给我的设备 (permissions 不为 "1"), 从家庭界面的共享数进入
 */
public class SharedToMeDeviceActivity extends MyDeviceListActivity {

    @Override
    protected int getTitleRes() {
        return R.string.shared_to_me;
    }

    @Override
    protected boolean isListed(ShareDevice device) {
        return !super.isListed(device);
    }
}
