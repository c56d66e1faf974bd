/*
 * Shows the message center: a ViewPager filled by MessageFragmentPagerAdapter with a notice page
 * (index 0) and a request page (index 1), plus a RadioGroup of tabs kept in step with it both
 * ways. Checking a tab moves the pager, and when a swipe settles, the matching tab is checked. The
 * back view returns through onBackPressed, and destroying the screen clears the stored message
 * count.
 */
package com.weltenia.smarthome.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.ui.adapter.MessageFragmentPagerAdapter;

public class MessageCenterActivity extends BaseActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {
    /**
     * These are pager item indexes, used both to move the pager from a tab and to pick the tab
     * from the current item.
     */
    public static final int MSG_NOTICE = 0;
    public static final int MSG_REQUEST = 1;
    private RadioGroup mTabView;
    private View mBackView;
    private RadioButton mNoticeView;
    private RadioButton mRequest;

    private MessageFragmentPagerAdapter mPagerAdapter;
    private ViewPager mPager;
    private TextView mCount;//消息Count
    @Override
    protected void onInit() {
        super.onInit();
        setContentView(R.layout.activity_message_center);
    }

    @Override
    protected void onFindViews() {
        super.onFindViews();
        mCount = (TextView) findViewById(R.id.messagge_count);
        mPagerAdapter = new MessageFragmentPagerAdapter(getSupportFragmentManager());

        mPager = (ViewPager) findViewById(R.id.contentPager);
        mPager.setAdapter(mPagerAdapter);
        mPager.setCurrentItem(0);
        mPager.addOnPageChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onInitViews() {
        super.onInitViews();
        mTabView = (RadioGroup) findViewById(R.id.tab);
        mNoticeView = (RadioButton) findViewById(R.id.notice);
        mRequest = (RadioButton) findViewById(R.id.request);
        mTabView.setOnCheckedChangeListener(this);
        // Checking the notice tab fires onCheckedChanged, which calls mPager.setCurrentItem, so
        // mPager must already be set from onFindViews when this runs.
        mNoticeView.setChecked(true);
        mBackView = findViewById(R.id.back_action);
        mBackView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_action) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any id other than the two tabs falls back to the notice page.
        switch (checkedId) {
            case R.id.notice:
                mPager.setCurrentItem(MSG_NOTICE);
                break;
            case R.id.request:
                mPager.setCurrentItem(MSG_REQUEST);
                break;
            default:
                mPager.setCurrentItem(MSG_NOTICE);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // State 2 is ViewPager.SCROLL_STATE_SETTLING, so the tab is synced as a swipe lands;
        // setChecked then fires onCheckedChanged, which sets the same current item again.
        if (state == 2) {
            int currentItem = mPager.getCurrentItem();
            switch (currentItem) {
                case MSG_NOTICE:
                    mNoticeView.setChecked(true);
                    break;
                case MSG_REQUEST:
                    mRequest.setChecked(true);
                    break;
                default:
                    mNoticeView.setChecked(true);
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeCount();
    }

    private void removeCount() {
        // getPreferences reads the preference file private to this activity, so only the "count"
        // entry stored there is removed; apply writes the change in the background.
        SharedPreferences sharedPref = this.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove("count");
        editor.apply();
    }
}
