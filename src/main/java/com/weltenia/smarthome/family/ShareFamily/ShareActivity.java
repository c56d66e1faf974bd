/*
 * Hosts UserListFragment and acts as a key translator: it reads the device extras from its Intent
 * and copies them into a fresh argument Bundle under the names the fragment reads.
 */
package com.weltenia.smarthome.family.ShareFamily;

import android.os.Bundle;

import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.fragment.UserListFragment;
import com.weltenia.smarthome.utils.ActivityUtils;

/**
 * 把一台设备共享给好友: 设备详情界面带 equipmentid, mac, slaveid, equipName 打开,
 * 好友列表 (UserListFragment) 以 id, mac, slaveid, deviceName 读取
 */
public class ShareActivity extends BaseActivity {

    @Override
    protected void onInit() {
        super.onInit();
        setContentView(R.layout.activity_fragment);
    }

    @Override
    protected void onInitViews() {
        super.onInitViews();
        Bundle args = new Bundle();
        // Keys differ between the two sides (equipmentid becomes id, equipName becomes
        // deviceName); a missing extra is copied as null.
        args.putString("id", getIntent().getStringExtra("equipmentid"));
        args.putString("mac", getIntent().getStringExtra("mac"));
        args.putString("slaveid", getIntent().getStringExtra("slaveid"));
        args.putString("deviceName", getIntent().getStringExtra("equipName"));
        UserListFragment fragment = UserListFragment.newInstance();
        fragment.setArguments(args);
        ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), fragment, R.id.container);
    }
}
