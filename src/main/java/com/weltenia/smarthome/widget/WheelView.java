/*
 * Builds a vertical picker from a ScrollView that holds one fixed-height TextView per item. The
 * list is padded with offset blank rows at each end so the first and last real items can reach the
 * middle row. Selection and scroll position are tied as selection = scrollY / itemHeight, rounded
 * and clamped. A touch ending snaps to that row, layout applies a pending scroll, and
 * onScrollChanged keeps the selection and highlight in step.
 */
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
 * 停止滚动时对齐到最近一行并回调 OnWheelViewListener. 选中项在 setItems 前后设置都保留,
 * 列表外的位置落到最近的一端, 布局后滚动到它; 滚动后中间一行即为选中项
 */
public class WheelView extends ScrollView {

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }

    /**
     * Given in dp and converted to pixels once in the constructor using screen density, e.g. 40 ×
     * 2.0 = 80 px.
     */
    private static final int ITEM_HEIGHT_DP = 40;
    private final LinearLayout views;
    private final List<String> items = new ArrayList<>();
    /**
     * Must be set before setItems, which uses it to compute both the padding rows and the view
     * height.
     */
    private int offset = 1;
    /** 选中项的位置, 从 0 起, 不含上方的空行 */
    private int selection;
    /** 布局后还要滚动到选中项 */
    private boolean scrollPending;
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
        // Example: offset 1 with ["a","b"] gives ["", "a", "b", ""], four rows.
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
        // The height shows exactly 2·offset+1 rows, e.g. offset 1 gives 3 rows. This needs layout
        // params to already exist on the view.
        getLayoutParams().height = itemHeight * (offset * 2 + 1);
        // Re-clamps a selection made before items existed, e.g. 5 with 3 real items becomes 2.
        selection = nearestRow(selection);
        // The scroll is applied in onLayout once the new rows are measured. Until then
        // onScrollChanged is ignored, so it cannot overwrite the selection.
        scrollPending = true;
        refreshItems();
    }

    /** position 从 0 起, 不含上方的空行 */
    public void setSeletion(int position) {
        // Before setItems the position is kept unclamped; setItems clamps it later.
        selection = items.isEmpty() ? position : nearestRow(position);
        // Before the first layout, onLayout also places the selection with scrollTo. The |= keeps
        // a pending flag already set by setItems.
        scrollPending |= !isLaidOut();
        // Row r's top edge is r·itemHeight, which puts real row r in the middle slot. Example: 80
        // px rows and selection 2 give y = 160.
        final int y = selection * itemHeight;
        // Posted so the smooth scroll runs after the current touch handling and layout.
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
        // Adding offset skips the leading blank rows.
        return items.get(selection + offset);
    }

    public int getSeletedIndex() {
        return selection;
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // On release, snaps to the row nearest the current scroll. Example: scrollY 130 with
            // 80 px rows gives 1.625, which rounds to row 2. The listener is notified here as
            // well.
            setSeletion(rowAt(getScrollY()));
        }
        return handled;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (scrollPending) {
            scrollPending = false;
            scrollTo(0, selection * itemHeight);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Skipped while a layout-time scroll is pending, so an intermediate scroll position does
        // not replace the selection.
        if (!scrollPending && !items.isEmpty()) {
            selection = rowAt(t);
            refreshItems();
        }
    }

    /** 滚动到 y 时中间一行的位置, 从 0 起 */
    private int rowAt(int y) {
        // Rounding picks the nearer row, so scrolling past half a row moves to the next one.
        return nearestRow(Math.round(y / (float) itemHeight));
    }

    /** 列表中离 row 最近的一行, 从 0 起 */
    private int nearestRow(int row) {
        // The upper bound is the number of real items minus one. With no real items the bound is
        // negative, and max brings it to 0.
        return Math.max(0, Math.min(row, items.size() - offset * 2 - 1));
    }

    private void refreshItems() {
        // Only the middle (selected) row is fully opaque; all other rows are dimmed to 0.4.
        for (int i = 0; i < views.getChildCount(); i++) {
            ((TextView) views.getChildAt(i)).setAlpha(i == selection + offset ? 1f : 0.4f);
        }
    }

    private void notifySelected() {
        if (listener != null) {
            listener.onSelected(getSeletedIndex(), getSeletedItem());
        }
    }
}
