/*
 * Turns touches on a DragSortListView into drags and supplies the floating row. On ACTION_DOWN,
 * handleHit finds the row under the finger and checks that the finger is on its drag handle.
 * dragInitMode then decides whether startDrag runs at once, after the touch slop is crossed, or
 * after the long-press timeout. startDrag hands the row and the finger offset to the list, which
 * handles the rest of the gesture itself. The float is a bitmap snapshot of the row, kept inside
 * the list's vertical bounds.
 */
package com.weltenia.smarthome.draglv;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * DragSortListView 的触摸监听与浮动视图: 按下行内的拖动把手 (setDragHandleId) 后, 按 dragInitMode
 * (按下即拖, 移动超过阈值后拖, 或长按后拖) 开始拖动; 浮动视图是该行的截图.
 * 删除行 (removeEnabled/removeMode) 不在本列表中实现, 唯一的调用者关闭了它.
 */
public class DragSortController implements View.OnTouchListener, DragSortListView.FloatViewManager {
    /** dragInitMode */
    public static final int ON_DOWN = 0;
    public static final int ON_DRAG = 1;
    public static final int ON_LONG_PRESS = 2;
    /** removeMode */
    public static final int CLICK_REMOVE = 0;
    public static final int FLING_REMOVE = 1;

    private final DragSortListView mDslv;
    /**
     * Vertical distance in pixels the finger must move before ON_DRAG starts a drag or the other
     * modes drop the pending hit.
     */
    private final int mTouchSlop;
    private int mDragHandleId;
    private boolean mRemoveEnabled;
    private boolean mSortEnabled = true;
    private int mDragInitMode = ON_DOWN;
    private int mRemoveMode = FLING_REMOVE;

    /**
     * Adapter position of the row pressed on its handle in the current gesture, or
     * INVALID_POSITION when there is none. startDrag and the end-of-gesture paths clear it, so a
     * row is dragged at most once per press.
     */
    private int mHitPos = AdapterView.INVALID_POSITION;
    private int mDownY;
    /**
     * Distance from the top of the hit row to the finger, set by handleHit and passed to startDrag
     * so the float keeps the same grip.
     */
    private int mOffsetY;
    /**
     * Posted on ACTION_DOWN in ON_LONG_PRESS mode. It is removed on movement past the slop or when
     * the gesture ends, so it fires only for a press held still.
     */
    private final Runnable mLongPress = new Runnable() {
        @Override
        public void run() {
            startDrag();
        }
    };

    public DragSortController(DragSortListView dslv) {
        mDslv = dslv;
        mTouchSlop = ViewConfiguration.get(dslv.getContext()).getScaledTouchSlop();
    }

    public void setDragHandleId(int id) {
        mDragHandleId = id;
    }

    public void setRemoveEnabled(boolean enabled) {
        mRemoveEnabled = enabled;
    }

    public void setSortEnabled(boolean enabled) {
        mSortEnabled = enabled;
    }

    public void setDragInitMode(int mode) {
        mDragInitMode = mode;
    }

    public void setRemoveMode(int mode) {
        mRemoveMode = mode;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // Once the list is dragging it handles events itself. Because this method always returns
        // false, the list also keeps its own touch handling.
        if (!mDslv.isDragEnabled() || mDslv.isDragging()) {
            return false;
        }
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = y;
                // With sorting off no row is ever hit, so no mode can start a drag.
                mHitPos = mSortEnabled ? handleHit((int) ev.getX(), y) : AdapterView.INVALID_POSITION;
                if (mHitPos != AdapterView.INVALID_POSITION) {
                    if (mDragInitMode == ON_DOWN) {
                        startDrag();
                    } else if (mDragInitMode == ON_LONG_PRESS) {
                        mDslv.postDelayed(mLongPress, ViewConfiguration.getLongPressTimeout());
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Only vertical movement counts. Example: slop 16 px, down at y=100, move to y=120
                // gives 20 > 16. In ON_DRAG mode the drag starts; in ON_LONG_PRESS mode the
                // pending long press is cancelled and the hit dropped, so the gesture stays a
                // scroll.
                if (mHitPos != AdapterView.INVALID_POSITION && Math.abs(y - mDownY) > mTouchSlop) {
                    mDslv.removeCallbacks(mLongPress);
                    if (mDragInitMode == ON_DRAG) {
                        startDrag();
                    } else {
                        mHitPos = AdapterView.INVALID_POSITION;
                    }
                }
                break;
            // Up, cancel and every other action end the gesture, clearing both the pending long
            // press and the hit.
            default:
                mDslv.removeCallbacks(mLongPress);
                mHitPos = AdapterView.INVALID_POSITION;
                break;
        }
        return false;
    }

    /**
     * Also run by the long-press runnable. The position check makes a repeated call do nothing,
     * and clearing the hit afterwards stops a second start in the same gesture.
     */
    private void startDrag() {
        if (mHitPos != AdapterView.INVALID_POSITION) {
            mDslv.startDrag(mHitPos, mOffsetY);
            mHitPos = AdapterView.INVALID_POSITION;
        }
    }

    /** 按在某行的拖动把手上时返回该行位置, 并记下手指距行顶的距离 */
    private int handleHit(int x, int y) {
        int pos = mDslv.pointToPosition(x, y);
        if (pos == AdapterView.INVALID_POSITION) {
            return pos;
        }
        // pointToPosition gives an adapter position; subtracting the first visible position gives
        // the child index.
        View row = mDslv.getChildAt(pos - mDslv.getFirstVisiblePosition());
        // A handle id of 0 makes the whole row the handle.
        View handle = mDragHandleId == 0 ? row : row.findViewById(mDragHandleId);
        if (handle == null || handle.getVisibility() != View.VISIBLE) {
            return AdapterView.INVALID_POSITION;
        }
        // The handle's bounds are moved into list coordinates so they can be compared with the
        // touch point, which is also in list coordinates.
        Rect r = new Rect(0, 0, handle.getWidth(), handle.getHeight());
        mDslv.offsetDescendantRectToMyCoords(handle, r);
        // Stored even when the touch misses the handle, but only used when a position is returned.
        mOffsetY = y - row.getTop();
        return r.contains(x, y) ? pos : AdapterView.INVALID_POSITION;
    }

    @Override
    public View onCreateFloatView(int position) {
        View row = mDslv.getChildAt(position - mDslv.getFirstVisiblePosition());
        // Snapshot at the row's current size in ARGB_8888, so the float looks like the row while
        // the real row is hidden.
        Bitmap bitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(bitmap));
        ImageView floatView = new ImageView(mDslv.getContext());
        floatView.setImageBitmap(bitmap);
        return floatView;
    }

    /** 浮动视图不离开列表的上下边界 */
    @Override
    public void onDragFloatView(View floatView, Point location, Point touch) {
        // Example: list 800 px, float 100 px, max 700; a location.y of -30 becomes 0 and 750
        // becomes 700. If the float is taller than the list, max is negative and y becomes 0.
        int max = mDslv.getHeight() - floatView.getHeight();
        location.y = Math.max(0, Math.min(location.y, max));
    }

    /**
     * Drops the snapshot bitmap from the ImageView when the drag ends.
     */
    @Override
    public void onDestroyFloatView(View floatView) {
        ((ImageView) floatView).setImageDrawable(null);
    }
}
