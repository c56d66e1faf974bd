/*
 * A touch-driven wheel: a drag moves every item by the finger's distance from the down point.
 * Release commits the item nearest the center as mCurIndex and clears the offset. The listener
 * hears the centered index during the drag and the committed one on release. Only mCurIndex
 * carries over between gestures.
 */
package com.weltenia.smarthome.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择: 上下拖动文字列表, 松手后停在离中线最近的一项并回调onScrollFinished
 */
public class EasyPickerView extends View {

    private List<String> mDataList = new ArrayList<>();
    private int mCurIndex;
    /**
     * Pixels the current drag has moved, positive downward, and 0 between gestures.
     */
    private float mOffset;
    private float mDownY;
    private final int mItemHeight;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnScrollChangedListener mListener;

    public EasyPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mItemHeight = (int) (40 * density);
        mPaint.setTextSize(18 * density);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setDataList(List<String> dataList) {
        mDataList = dataList;
        mCurIndex = 0;
        mOffset = 0;
        invalidate();
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default height is three rows, 360 px at density 3, unless the parent's spec says
        // otherwise.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(mItemHeight * 3, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f - (mPaint.descent() + mPaint.ascent()) / 2;
        for (int i = 0; i < mDataList.size(); i++) {
            // Row i sits (i - mCurIndex) rows from the center plus the drag offset; only the row
            // within half a row of the center is drawn black.
            float y = centerY + (i - mCurIndex) * mItemHeight + mOffset;
            mPaint.setColor(Math.abs(y - centerY) < mItemHeight / 2f ? Color.BLACK : Color.GRAY);
            canvas.drawText(mDataList.get(i), getWidth() / 2f, y, mPaint);
        }
    }

    private int indexAtCenter() {
        int index = mCurIndex + Math.round(-mOffset / mItemHeight);
        // Rounding picks the nearest row: with 120 px rows, a 130 px upward drag gives offset -130
        // and round(1.08) = 1, so one row ahead; an empty list yields 0.
        return Math.max(0, Math.min(mDataList.size() - 1, index));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Measured from the down point, not from the previous move, so each gesture starts
                // again from mCurIndex.
                mOffset = event.getY() - mDownY;
                if (mListener != null) {
                    mListener.onScrollChanged(indexAtCenter());
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mCurIndex = indexAtCenter();
                mOffset = 0;
                invalidate();
                if (mListener != null) {
                    mListener.onScrollFinished(mCurIndex);
                }
                break;
        }
        // Returning true claims every event, so MOVE and UP keep arriving.
        return true;
    }

    public interface OnScrollChangedListener {
        void onScrollChanged(int curIndex);

        void onScrollFinished(int curIndex);
    }
}
