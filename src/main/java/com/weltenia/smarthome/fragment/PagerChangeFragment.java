/*
 * Builds a swipeable set of pages from a list of titles, each page a vertical layout with an
 * optional animated image above a centred line of text, plus one indicator dot per page in the dot
 * strip. The titles and images come only through the setters, so one of them must be called before
 * the view is created, or the title loop fails on a null list. The page views go to
 * PagerChangeAdapter, and a page-change listener keeps exactly the dot matching the selected page
 * shown as focused.
 */
package com.weltenia.smarthome.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltenia.smarthome.R;
import com.weltenia.smarthome.adapter.PagerChangeAdapter;
import com.weltenia.smarthome.widget.ChangePageTransformer;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

/**
 * 每页是一张可选的动图和一行文本，底部带指示点
 */

public class PagerChangeFragment extends Fragment {

    private ViewPager mViewpager;
    private LinearLayout mLinearLayout;
    private PagerChangeAdapter myPagerAdapter;
    private ChangePageTransformer mPageTransformer;
    private List<View> mViews;
    private List<ImageView> mDots;
    private List<String> titles;
    /**
     * Raw list read by page index and cast to Integer, so each entry must be a drawable resource
     * ID, with at least as many entries as there are titles.
     */
    private List mImages;


    public static PagerChangeFragment newInstance() {
        return new PagerChangeFragment();
    }


    public void setTitles(List<String> titles) {
        this.titles = titles;
    }

    /**
     * Images are paired with titles by position: image i is shown above title i.
     */
    public void setTitles(List<String> mTitles, List images) {
        this.titles = mTitles;
        mImages = images;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pagerchange, container, false);
        mViewpager = (ViewPager) view.findViewById(R.id.viewpager);
        mLinearLayout = (LinearLayout) view.findViewById(R.id.linearlayout_dot);


        // Screen width sizes the page content: with a width of 1080 px the image is 720 x 720 px
        // (2/3 width, square) and the text box is 900 px wide (5/6 width).
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);


        mViews = new ArrayList<>();
        // Runs once per title, so an empty list gives no pages and no dots.
        for (int i = 0; i <= titles.size() - 1; i++) {
            TextView view1 = new TextView(getActivity());
            LinearLayout.LayoutParams layoutLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutLp.gravity = Gravity.CENTER_HORIZONTAL;
            view1.setGravity(Gravity.CENTER_HORIZONTAL);
            // The same 30 dp top gap is applied to the page layout, the image and the text,
            // spacing them vertically.
            int top = Dp2Px(getActivity(), 30);
            layoutLp.setMargins(0, top, 0, 0);
            LinearLayout layout = new LinearLayout(getActivity());
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setLayoutParams(layoutLp);
            if (mImages != null) {
                GifImageView gifImageView = new GifImageView(getActivity());
                LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(dm.widthPixels * 2 / 3, dm.widthPixels * 2 / 3);
                imageLp.gravity = Gravity.CENTER_HORIZONTAL;
                imageLp.setMargins(0, top, 0, 0);
                gifImageView.setLayoutParams(imageLp);
                gifImageView.setImageResource((Integer) mImages.get(i));
                layout.addView(gifImageView);
            }
            LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(dm.widthPixels * 5 / 6, ViewGroup.LayoutParams.WRAP_CONTENT);
            textLp.gravity = Gravity.CENTER_HORIZONTAL;
            textLp.setMargins(0, top, 0, 0);
            view1.setLayoutParams(textLp);

            String textstr = titles.get(i);
            view1.setText(textstr);
            layout.addView(view1);
            mViews.add(layout);
        }


        mDots = new ArrayList<ImageView>();
        // One dot is made per page, so a page position always indexes its own dot.
        for (int i = 0; i < mViews.size(); i++) {

            ImageView dot = new ImageView(getActivity());

            int w = Dp2Px(getActivity(), 10);
            int h = Dp2Px(getActivity(), 10);
            int m = Dp2Px(getActivity(), 10);
            LinearLayout.LayoutParams layoutParams_dot_selector = new LinearLayout.LayoutParams(w, h);
            layoutParams_dot_selector.setMargins(m, m, m, m);

            dot.setLayoutParams(layoutParams_dot_selector);


            dot.setImageResource(R.drawable.ic_dot_normal);

            mLinearLayout.addView(dot);
            mDots.add(dot);
        }
        // With exactly one page the single dot is left in the normal state rather than
        // highlighted.
        if (mViews.size() != 1) {
            mDots.get(0).setImageResource(R.drawable.ic_dot_focused);
        }

        myPagerAdapter = new PagerChangeAdapter(mViews);
        mViewpager.setAdapter(myPagerAdapter);

        mViewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every dot is reset before the selected one is focused, so the previously focused
                // dot never stays highlighted.
                for (ImageView dot : mDots) {
                    dot.setImageResource(R.drawable.ic_dot_normal);
                }
                mDots.get(position).setImageResource(R.drawable.ic_dot_focused);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        return view;
    }


    /**
     * Converts dp to pixels with the screen density, adding 0.5 before truncating to round to the
     * nearest pixel: at density 1.5, 10 dp gives 15.5, which becomes 15; at density 2.0, 30 dp
     * gives 60.
     */
    public int Dp2Px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
