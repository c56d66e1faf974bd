/*
 * Shows a fixed list of already-built views as pager pages. Each page's key object is the view
 * itself, so adding, matching and removing all act on that same view.
 */
package com.weltenia.smarthome.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 引导页: 每页一个已建好的视图
 */
public class PagerChangeAdapter extends PagerAdapter {
    private final List<View> mViews;

    public PagerChangeAdapter(List<View> views) {
        mViews = views;
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Page keys are the views themselves, so a plain identity check is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(mViews.get(position));
        return mViews.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Undoes the addView in instantiateItem; without it the view would still have a parent
        // when the pager asks for that page again.
        container.removeView((View) object);
    }
}
