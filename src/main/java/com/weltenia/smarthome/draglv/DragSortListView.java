/*
 * ListView that draws one row floating under the finger during a drag. startDrag gets the float
 * from the FloatViewManager, sizes it to the row and cancels the list's own touch state.
 * onTouchEvent then moves the float, scrolls near the edges and tracks the target row until
 * ACTION_UP reports the source and target to the DropListener. While dragging, the source row is
 * hidden after every layout and the float is drawn over the children. The list never reorders the
 * data itself.
 */
package com.weltenia.smarthome.draglv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * 可拖动排序的列表: DragSortController 在行的拖动把手上开始拖动, 该行浮在手指下随之移动, 靠近列表
 * 上下边缘时按 DragScrollProfile 滚动, 松手时 DropListener 得到原位置与新位置 (数据由监听者重排).
 */
public class DragSortListView extends ListView {

    /** 拖放结束: 从 from 行移到 to 行 */
    public interface DropListener {
        void drop(int from, int to);
    }

    /** 边缘滚动速度 (像素/毫秒); w 为进入边缘区域的比例 (0..1), t 为距上次滚动的毫秒数 */
    public interface DragScrollProfile {
        float getSpeed(float w, long t);
    }

    /** 生成、移动、销毁浮动的行视图 */
    public interface FloatViewManager {
        View onCreateFloatView(int position);

        void onDragFloatView(View floatView, Point location, Point touch);

        void onDestroyFloatView(View floatView);
    }

    private boolean mDragEnabled = true;
    private DropListener mDropListener;
    private DragScrollProfile mScrollProfile;
    private FloatViewManager mFloatViewManager;

    private View mFloatView;
    /**
     * Adapter position of the dragged row; it is INVALID_POSITION when idle, so showSourceRow then
     * hides nothing.
     */
    private int mSrcPos = INVALID_POSITION;
    /**
     * Adapter position currently under the finger; it becomes the drop target.
     */
    private int mFloatPos;
    /**
     * Distance from the float's top to the finger, kept constant so the float moves together with
     * the finger.
     */
    private int mTouchOffsetY;
    /**
     * Time of the last move or of the drag start; dragScroll scales the scroll distance by the
     * time elapsed since then.
     */
    private long mLastScrollTime;
    private final Point mFloatLoc = new Point();
    private final Point mTouch = new Point();

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return mDragEnabled;
    }

    public void setDropListener(DropListener l) {
        mDropListener = l;
    }

    public void setDragScrollProfile(DragScrollProfile ssp) {
        mScrollProfile = ssp;
    }

    public void setFloatViewManager(FloatViewManager manager) {
        mFloatViewManager = manager;
    }

    public boolean isDragging() {
        // The float view exists exactly while a drag is running; stopDrag clears it.
        return mFloatView != null;
    }

    /** 开始拖动 position 行, 手指在行顶部下方 deltaY 处; 拖动关闭时返回 false */
    public boolean startDrag(int position, int deltaY) {
        View row = getChildAt(position - getFirstVisiblePosition());
        // The row must be on screen, and a second start during a running drag is refused.
        if (!mDragEnabled || mFloatViewManager == null || mFloatView != null || row == null) {
            return false;
        }
        mFloatView = mFloatViewManager.onCreateFloatView(position);
        // If the manager returns no view, the drag does not start and all other state stays
        // unchanged.
        if (mFloatView == null) {
            return false;
        }
        // Measures and lays out the float at the row's exact size. The float is never added as a
        // child here, so this is the only layout it gets before dispatchDraw draws it.
        mFloatView.measure(MeasureSpec.makeMeasureSpec(row.getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(row.getHeight(), MeasureSpec.EXACTLY));
        mFloatView.layout(0, 0, row.getWidth(), row.getHeight());
        mSrcPos = mFloatPos = position;
        mTouchOffsetY = deltaY;
        mFloatLoc.set(row.getLeft(), row.getTop());
        mLastScrollTime = SystemClock.uptimeMillis();
        // 列表自身的按下/滚动状态作废
        MotionEvent cancel = MotionEvent.obtain(mLastScrollTime, mLastScrollTime, MotionEvent.ACTION_CANCEL, 0, 0, 0);
        super.onTouchEvent(cancel);
        cancel.recycle();
        showSourceRow();
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When no drag is running, every event goes to normal ListView handling.
        if (mFloatView == null) {
            return super.onTouchEvent(ev);
        }
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                mTouch.set((int) ev.getX(), y);
                // The manager may still adjust the location; DragSortController clamps it to the
                // list's bounds.
                mFloatLoc.y = y - mTouchOffsetY;
                mFloatViewManager.onDragFloatView(mFloatView, mFloatLoc, mTouch);
                dragScroll(y);
                // The target row is sampled at the list's horizontal middle, so sideways finger
                // movement does not change it.
                int pos = pointToPosition(getWidth() / 2, y);
                if (pos == INVALID_POSITION) {
                    // When the point is on no row, the target falls back to the first visible row
                    // above the list (for example y=-20) and to the last visible row otherwise.
                    pos = y < 0 ? getFirstVisiblePosition() : getLastVisiblePosition();
                }
                // The guard keeps the previous target if no position could be found.
                if (pos != INVALID_POSITION) {
                    mFloatPos = pos;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // Both values are read before stopDrag, which resets mSrcPos.
                int from = mSrcPos, to = mFloatPos;
                stopDrag();
                // Dropping a row back on its own position reports nothing.
                if (mDropListener != null && from != to) {
                    mDropListener.drop(from, to);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                stopDrag();
                break;
            default:
                break;
        }
        // Every event is consumed while dragging.
        return true;
    }

    /** 手指在上/下三分之一区域内时, 按速度曲线滚动列表 */
    private void dragScroll(int y) {
        // The elapsed time is measured on every move, even when no scroll happens, so an edge
        // scroll only uses the time since the previous move.
        long now = SystemClock.uptimeMillis();
        long dt = now - mLastScrollTime;
        mLastScrollTime = now;
        // The edge region is a third of the height at each end. Example: height 900 gives region
        // 300; y=60 gives w=(300-60)/300=0.8 scrolling up, and y=750 gives w=(750-600)/300=0.5
        // scrolling down.
        float region = getHeight() / 3f;
        if (mScrollProfile == null || region <= 0) {
            return;
        }
        float w;
        int dir;
        if (y < region) {
            w = (region - y) / region;
            dir = -1;
        } else if (y > getHeight() - region) {
            w = (y - (getHeight() - region)) / region;
            dir = 1;
        } else {
            return;
        }
        // Distance in pixels is speed (px/ms) times dt; for example, speed 0.5 and dt 16 give 8
        // px. w is capped at 1 because the finger can go past the list edge (y=-60 gives 1.2). A
        // distance that rounds to 0 does not scroll.
        int dy = Math.round(mScrollProfile.getSpeed(Math.min(w, 1f), dt) * dt);
        if (dy > 0) {
            scrollListBy(dir * dy);
        }
    }

    private void stopDrag() {
        // The manager releases the float first, then the index reset lets showSourceRow make every
        // row visible again.
        mFloatViewManager.onDestroyFloatView(mFloatView);
        mFloatView = null;
        mSrcPos = INVALID_POSITION;
        showSourceRow();
    }

    /** 拖动中的原行留空 (浮动视图代替它) */
    private void showSourceRow() {
        for (int i = 0; i < getChildCount(); i++) {
            // Child index plus the first visible position gives the adapter position, so recycled
            // rows showing other items become visible again.
            getChildAt(i).setVisibility(getFirstVisiblePosition() + i == mSrcPos ? INVISIBLE : VISIBLE);
        }
        invalidate();
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // Rows are recycled on each layout, so visibility must be reapplied; otherwise the hidden
        // slot would move to another item during scrolling.
        showSourceRow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children so it sits on top, shifted to mFloatLoc in list coordinates.
        if (mFloatView != null) {
            canvas.save();
            canvas.translate(mFloatLoc.x, mFloatLoc.y);
            mFloatView.draw(canvas);
            canvas.restore();
        }
    }
}
