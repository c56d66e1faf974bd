/*
 * A vertical two-child layout that hides the second child after inflation. On smoothOpen it hides
 * the first child, shows the second and can fade it in.
 */
package com.weltenia.smarthome.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 上下两页: 先显示第一个子视图 (前页), smoothOpen 后显示第二个子视图 (详情页)
 */
public class SlideDetailsLayout extends LinearLayout {

    public SlideDetailsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // With a single child nothing is hidden, but smoothOpen still needs a second child to
        // exist.
        if (getChildCount() > 1) {
            getChildAt(1).setVisibility(GONE);
        }
    }

    /** 打开详情页; smooth 为 true 时以渐显过渡 */
    public void smoothOpen(boolean smooth) {
        getChildAt(0).setVisibility(GONE);
        getChildAt(1).setVisibility(VISIBLE);
        if (smooth) {
            // Starting from alpha 0 is needed, otherwise the animation to 1 has nothing to fade.
            getChildAt(1).setAlpha(0f);
            getChildAt(1).animate().alpha(1f).start();
        }
    }
}
