/*
 * Hosts AddFragment with no arguments, so the fragment opens in phone search mode; the activity
 * sets the shared container layout and holds no state of its own.
 */
package com.weltenia.smarthome.family.familyAdd;

import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.utils.ActivityUtils;

/**
 * 添加家庭成员: 按手机号查找用户 (AddFragment)
 */
public class FamilyAddActivity extends BaseActivity {

    @Override
    protected void onInit() {
        super.onInit();
        setContentView(R.layout.activity_fragment);
    }

    @Override
    protected void onInitViews() {
        super.onInitViews();
        ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), AddFragment.newInstance(), R.id.container);
    }
}
