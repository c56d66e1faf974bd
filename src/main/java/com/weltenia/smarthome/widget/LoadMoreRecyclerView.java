/*
 * Calls a listener once when an enabled list is scrolled down to its end, then stays quiet. It
 * fires again only after setLoadMoreEnable, which sets the switch and clears the in-progress flag.
 */
package com.weltenia.smarthome.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 上拉加载更多: 允许时, 向上滑到底部就请求下一页, 直到下一次setLoadMoreEnable
 */
public class LoadMoreRecyclerView extends RecyclerView {

    private boolean mLoadMoreEnable;
    private boolean mLoading;
    private OnLoadMoreListener mListener;

    public LoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadMoreEnable(boolean enable) {
        mLoadMoreEnable = enable;
        // Any call, even with false, ends the current load, so the next time the bottom is reached
        // the listener can fire again.
        mLoading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mListener = listener;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // dy > 0 ignores upward scrolls and passes with no movement. canScrollVertically(1)
        // returning false means the bottom edge has been reached.
        if (mLoadMoreEnable && !mLoading && mListener != null && dy > 0 && !canScrollVertically(1)) {
            mLoading = true;
            mListener.onLoadMore();
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
