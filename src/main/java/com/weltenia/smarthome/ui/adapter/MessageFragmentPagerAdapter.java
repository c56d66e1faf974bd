/*
 * Builds a MessagesFragment per page and passes the page index as its type argument, so page order
 * decides which list each page shows.
 */
package com.weltenia.smarthome.ui.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.weltenia.smarthome.fragment.MessagesFragment;

/**
 * 消息中心的两页: 通知(type 0)和请求(type 1)
 */
public class MessageFragmentPagerAdapter extends FragmentPagerAdapter {

    public MessageFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls getItem only when the page's fragment is not already in the
        // manager, so creating a new instance here is expected.
        MessagesFragment fragment = new MessagesFragment();
        Bundle args = new Bundle();
        args.putInt("type", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
