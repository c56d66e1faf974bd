/*
 * A LinearLayout with only the inflation constructor, adding no behaviour of its own.
 */
package com.weltenia.smarthome.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 空调详情界面的滚动区域 (字段声明用到, 界面未使用)
 */
public class ScrollLayout extends LinearLayout {

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
