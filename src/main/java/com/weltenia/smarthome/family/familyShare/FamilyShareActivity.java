/*
 * Hosts device sharing for one friend. It reads the friend id and name from the launching intent,
 * stores the id under "friendid" through SPUtils, and gives both to a Tabs_Share_Adapter that
 * backs a two-page ViewPager. A RadioGroup of two tabs and the pager keep each other in step:
 * checking a tab sets the page, and selecting a page checks its tab. Fragments report item clicks
 * through onFragmentClickListener, which passes them to the adapter.
 */
package com.weltenia.smarthome.family.familyShare;

import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.adapter.Tabs_Share_Adapter;
import com.weltenia.smarthome.utils.ActivityUtils;
import com.weltenia.smarthome.utils.SPUtils;

public class FamilyShareActivity extends BaseActivity implements ViewPager.OnPageChangeListener,RadioGroup.OnCheckedChangeListener,FragmentListener {

    private ImageView mBackImage;
    private RadioGroup mTabs;
    private RadioButton mShare;
    private RadioButton mShared;
    private ViewPager mPager;

    private String mFriendid;
    private String mFriendName;
    private Tabs_Share_Adapter mPagerAdater;

    @Override
    protected void onInit() {
        super.onInit();
        setContentView(R.layout.fragment_sharedevice);
    }

    @Override
    protected void onFindViews() {
        super.onFindViews();
        mBackImage = (ImageView) findViewById(R.id.back_action);
        mTabs = ((RadioGroup) findViewById(R.id.tabs));
        mShare = (RadioButton) findViewById(R.id.share);
        mShared = (RadioButton) findViewById(R.id.shared);
        mPager = ((ViewPager) findViewById(R.id.listpager));
    }

    @Override
    protected void onInitViews() {
        super.onInitViews();
        // The intent must carry extras with "friendid" and "friendName", as set by
        // FamilyDetailFragment's shareDevice.
        mFriendid = getIntent().getExtras().getString("friendid");
        mFriendName = getIntent().getExtras().getString("friendName");
        SPUtils.put(this,"friendid",mFriendid);

        mBackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        FragmentManager fragmentManager = getSupportFragmentManager();
        mPagerAdater = new Tabs_Share_Adapter(fragmentManager, this,mFriendid,mFriendName);
        mPager.setAdapter(mPagerAdater); //设置适配器
        mPager.setOnPageChangeListener(this);
        mPager.setCurrentItem(0);
        mTabs.setOnCheckedChangeListener(this);
        // The listener is attached first, so checking the share tab here also sets the pager to
        // page 0 through onCheckedChanged.
        mTabs.check(R.id.share);//默认 共享列表界面

    }

    /**
     * 初始化fragment
     */
    private void initFragment(){
        ShareFragment shareFragment = ShareFragment.newInstance(mFriendid,mFriendName);

        ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), shareFragment, R.id.listpager);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Page 0 checks the share tab and page 1 the shared tab; any other position falls back to
        // share.
        switch (position){
            case 0:
                mShare.setChecked(true);
            break;

            case 1:
                mShared.setChecked(true);
                break;

            default:
                mShare.setChecked(true);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) { //TabHost 形式
        // Tab ids map to pager positions: share is page 0, shared is page 1.
        switch (checkedId){
            case R.id.share:
                mPager.setCurrentItem(0);
                break;
            case R.id.shared:
                mPager.setCurrentItem(1);
                break;
        }
    }

    @Override
    public void onFragmentClickListener(int item) {
        // Passes the item a fragment reported on to the adapter's update.
        mPagerAdater.update(item);
    }
}
