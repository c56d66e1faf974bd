package com.weltenia.smarthome.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择: 竖直滚动的文字列表, 中间一行为选中项, 上下各显示 offset 行.
 * 停止滚动时对齐到最近一行并回调 OnWheelViewListener
 */
public class WheelView extends ScrollView {

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }

    private static final int ITEM_HEIGHT_DP = 40;
    private final LinearLayout views;
    private final List<String> items = new ArrayList<>();
    private int offset = 1;
    /** 在 items (含上下的 offset 个空行) 中的位置 */
    private int selectedIndex = 1;
    private int itemHeight;
    private OnWheelViewListener listener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        views = new LinearLayout(context);
        views.setOrientation(LinearLayout.VERTICAL);
        addView(views);
        itemHeight = (int) (ITEM_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setItems(List<String> list) {
        items.clear();
        for (int i = 0; i < offset; i++) items.add("");
        items.addAll(list);
        for (int i = 0; i < offset; i++) items.add("");
        views.removeAllViews();
        for (String item : items) {
            TextView tv = new TextView(getContext());
            tv.setText(item);
            tv.setTextSize(18);
            tv.setGravity(Gravity.CENTER);
            views.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        }
        getLayoutParams().height = itemHeight * (offset * 2 + 1);
        selectedIndex = offset;
        refreshItems();
    }

    /** position 从 0 起, 不含上方的空行 */
    public void setSeletion(int position) {
        selectedIndex = position + offset;
        final int y = position * itemHeight;
        post(new Runnable() {
            @Override
            public void run() {
                smoothScrollTo(0, y);
            }
        });
        refreshItems();
        notifySelected();
    }

    public String getSeletedItem() {
        return items.get(selectedIndex);
    }

    public int getSeletedIndex() {
        return selectedIndex - offset;
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            int position = Math.round(getScrollY() / (float) itemHeight);
            position = Math.max(0, Math.min(position, items.size() - offset * 2 - 1));
            setSeletion(position);
        }
        return handled;
    }

    private void refreshItems() {
        for (int i = 0; i < views.getChildCount(); i++) {
            ((TextView) views.getChildAt(i)).setAlpha(i == selectedIndex ? 1f : 0.4f);
        }
    }

    private void notifySelected() {
        if (listener != null) {
            listener.onSelected(getSeletedIndex(), getSeletedItem());
        }
    }
}
