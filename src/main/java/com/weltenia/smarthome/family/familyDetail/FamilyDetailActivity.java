/*
 * Shows FamilyDetailFragment and lets it swap in the next screen. The Intent extras pass straight
 * through as the fragment's arguments, and the button callback replaces the container's content
 * with whatever fragment the detail screen supplies.
 */
package com.weltenia.smarthome.family.familyDetail;

import android.support.v4.app.Fragment;
import android.view.View;

import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.utils.ActivityUtils;

/**
 * 成员详情: FamilyDetailFragment 带 family 参数; 按钮给出的 fragment (添加为家庭成员) 换入同一容器
 */
public class FamilyDetailActivity extends BaseActivity {

    @Override
    protected void onInit() {
        super.onInit();
        setContentView(R.layout.activity_fragment);
    }

    @Override
    protected void onInitViews() {
        super.onInitViews();
        FamilyDetailFragment fragment = FamilyDetailFragment.newInstance();
        // Passes the whole extras Bundle as arguments, so the fragment sees the same family key
        // the caller put in.
        fragment.setArguments(getIntent().getExtras());
        fragment.setOnButtonClick(new FamilyDetailFragment.OnButtonClick() {
            @Override
            public void onClick(View view, Fragment next) {
                // addToBackStack makes Back return to the detail screen instead of leaving the
                // activity.
                getSupportFragmentManager().beginTransaction().replace(R.id.container, next)
                        .addToBackStack(null).commit();
            }
        });
        ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), fragment, R.id.container);
    }
}
