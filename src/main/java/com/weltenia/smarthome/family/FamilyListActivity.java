/*
 * Sets the shared single-container layout, then adds a new FamilyFragment into R.id.container; the
 * activity holds no state of its own and does nothing else.
 */
package com.weltenia.smarthome.family;

import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.utils.ActivityUtils;

/**
 * 主界面菜单进入的家庭成员列表 (FamilyFragment)
 */
public class FamilyListActivity extends BaseActivity {

    @Override
    protected void onInit() {
        super.onInit();
        setContentView(R.layout.activity_fragment);
    }

    @Override
    protected void onInitViews() {
        super.onInitViews();
        ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), FamilyFragment.newInstance(), R.id.container);
    }
}
