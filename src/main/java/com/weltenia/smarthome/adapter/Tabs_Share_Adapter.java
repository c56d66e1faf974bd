/*
 * Two-page adapter for the share screen: page 0 is a ShareFragment and page 1 a SharedFragment,
 * both built for the same friend id and name. instantiateItem keeps a reference to whichever
 * fragment the manager returns, so update can refresh one page after the other has changed what is
 * shared.
 */
package com.weltenia.smarthome.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.weltenia.smarthome.family.familyShare.FragmentListener;
import com.weltenia.smarthome.family.familyShare.ShareFragment;
import com.weltenia.smarthome.family.familyShare.SharedFragment;

/**
 * 共享页的两个标签: 0 可共享的设备, 1 已共享的设备
 */
public class Tabs_Share_Adapter extends FragmentPagerAdapter {

    private final String mFriendid;
    private final String mFriendName;
    /**
     * Set in instantiateItem; stays null until that page has been instantiated.
     */
    private ShareFragment mShareFragment;
    private SharedFragment mSharedFragment;

    /** 子页面通过 onAttach 取得宿主作为 listener */
    public Tabs_Share_Adapter(FragmentManager fm, FragmentListener listener, String friendid, String friendName) {
        super(fm);
        mFriendid = friendid;
        mFriendName = friendName;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return ShareFragment.newInstance(mFriendid, mFriendName);
        }
        return SharedFragment.newInstance(mFriendid, mFriendName);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super may return a fragment that the FragmentManager restored instead of one from
        // getItem, so the references are taken here and not in getItem.
        Object fragment = super.instantiateItem(container, position);
        if (position == 0) {
            mShareFragment = (ShareFragment) fragment;
        } else {
            mSharedFragment = (SharedFragment) fragment;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

    /** item 1: 新共享了设备, 刷新已共享列表; 0: 取消了共享, 刷新可共享列表 */
    public void update(int item) {
        // A page that has not been created yet is skipped, and any item other than 0 or 1 does
        // nothing.
        if (item == 1 && mSharedFragment != null) {
            mSharedFragment.update();
        } else if (item == 0 && mShareFragment != null) {
            mShareFragment.update();
        }
    }
}
