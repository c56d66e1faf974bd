/*
 * One stateless transform, applied to each page on every scroll frame.
 */
package com.weltenia.smarthome.widget;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 引导页切换效果: 离开中间的页面缩小变淡
 */
public class ChangePageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;

    @Override
    public void transformPage(View page, float position) {
        // At position 0, scale and alpha are both 1; at ±1, scale is 0.85 and alpha is 0.5; alpha
        // reaches 0 at ±2.
        float scale = Math.max(MIN_SCALE, 1 - Math.abs(position) * (1 - MIN_SCALE));
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(Math.max(0f, 1 - Math.abs(position) / 2));
    }
}
