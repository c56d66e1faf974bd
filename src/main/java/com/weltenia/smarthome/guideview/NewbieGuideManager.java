/*
 * Builds a one-time tutorial overlay: callers check isNeverShowed, register target views with
 * addView, then call show. show marks the type as seen at once and attaches a full-screen
 * GuideView to the window's decor view. The overlay draws from mViews and mShapes, which must stay
 * aligned by index, and removes itself on the first tap.
 */
package com.weltenia.smarthome.guideview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;

import com.weltenia.smarthome.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 新手引导: 在界面上盖一层半透明的引导层, 框出要介绍的控件 (形状 0 圆, 其他为矩形),
 * 点一下即关闭. 每种引导 (type) 只显示一次, 记在偏好 "newbie_guide" 中
 */
public class NewbieGuideManager {

    private static final String PREF = "newbie_guide";

    private final Activity mActivity;
    private final int mType;
    private final List<View> mViews = new ArrayList<>();
    private final List<Integer> mShapes = new ArrayList<>();

    public NewbieGuideManager(Activity activity, int type) {
        mActivity = activity;
        mType = type;
    }

    public static boolean isNeverShowed(Activity activity, int type) {
        // A missing key defaults to true, so a type that was never shown reports true; the key is
        // "guide" followed by the type number.
        return activity.getSharedPreferences(PREF, Context.MODE_PRIVATE).getBoolean("guide" + type, true);
    }

    /**
     * View and shape go into the parallel lists at the same index; returning this lets calls
     * chain.
     */
    public NewbieGuideManager addView(View view, int shape) {
        mViews.add(view);
        mShapes.add(shape);
        return this;
    }

    public void show() {
        // Marks the guide as seen before it is drawn, so it will not show again even if the user
        // leaves without tapping; apply writes asynchronously.
        mActivity.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit().putBoolean("guide" + mType, false).apply();
        final ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
        final GuideView guide = new GuideView(mActivity);
        guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decor.removeView(guide);
            }
        });
        // Added to the decor view so it covers the whole window, and as a clickable full-size view
        // on top it takes every tap.
        decor.addView(guide, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** 引导层: 暗底, 每个控件一圈白框, 下方一句提示 */
    private class GuideView extends View {
        private final Paint mFrame = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final TextPaint mText = new TextPaint(Paint.ANTI_ALIAS_FLAG);

        GuideView(Context context) {
            super(context);
            mFrame.setColor(Color.WHITE);
            mFrame.setStyle(Paint.Style.STROKE);
            mFrame.setStrokeWidth(4);
            mText.setColor(Color.WHITE);
            mText.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Dims the whole overlay; the targets are only outlined, not cut out.
            canvas.drawColor(0xB0000000);
            int[] me = new int[2];
            int[] at = new int[2];
            // Each target's window position minus the overlay's own gives coordinates in the
            // overlay's frame.
            getLocationInWindow(me);
            float bottom = 0;
            for (int i = 0; i < mViews.size(); i++) {
                View v = mViews.get(i);
                v.getLocationInWindow(at);
                RectF r = new RectF(at[0] - me[0], at[1] - me[1], at[0] - me[0] + v.getWidth(), at[1] - me[1] + v.getHeight());
                if (mShapes.get(i) == 0) {
                    // The radius is half the larger side: a 100x60 view gets radius 50, centred on
                    // the view.
                    canvas.drawCircle(r.centerX(), r.centerY(), Math.max(r.width(), r.height()) / 2, mFrame);
                } else {
                    canvas.drawRect(r, mFrame);
                }
                // Tracks the lowest frame plus half its height, e.g. a view from y 200 to 300
                // gives 350; with no views, bottom stays 0 and the tip sits at the top.
                bottom = Math.max(bottom, r.bottom + r.height() / 2);
            }
            // Text wraps to the width minus 32 pixels on each side; Math.max keeps the width at
            // least 1 before layout, when getWidth may be 0.
            StaticLayout tip = new StaticLayout(getContext().getString(R.string.guide_tap_to_continue), mText,
                    Math.max(1, getWidth() - 64), Layout.Alignment.ALIGN_CENTER, 1, 0, false);
            // Moves the origin to the left margin and 24 pixels below bottom, so the tip draws
            // under the lowest frame.
            canvas.translate(32, bottom + 24);
            tip.draw(canvas);
        }
    }
}
