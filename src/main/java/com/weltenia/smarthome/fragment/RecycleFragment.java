/*
 * Base for paged list fragments. onCreateView inflates a shared layout, wires the RecyclerView to
 * the subclass's adapter, routes taps and long presses to launchActivity and onLongClick, and
 * triggers the first load. Paging state lives in mStart and mCount, which subclasses use in
 * loadingData. The base calls it with refresh true once per view, then false on each load-more.
 */
package com.weltenia.smarthome.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltenia.smarthome.R;
import com.weltenia.smarthome.common.BaseAdapter;
import com.weltenia.smarthome.widget.LoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页列表: 打开时加载第一页(mStart从0起, 每页mCount条), 上拉加载下一页; 点击/长按交给子类
 */
public abstract class RecycleFragment<T> extends Fragment {

    protected List<T> mDatas = new ArrayList<>();
    protected BaseAdapter mAdapter;
    protected int mStart = 0;
    protected int mCount = 10;
    /**
     * Left for subclasses to show or hide; the base only looks it up.
     */
    protected TextView mEmpty_text;
    protected LoadMoreRecyclerView mRecyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recycle, container, false);
        mEmpty_text = (TextView) view.findViewById(R.id.empty_text);
        mRecyclerView = (LoadMoreRecyclerView) view.findViewById(R.id.recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // getAdapter must also assign mAdapter, because the next line uses that field rather than
        // the returned value; otherwise setOnItemClickLister hits null.
        mRecyclerView.setAdapter(getAdapter());
        mAdapter.setOnItemClickLister(new BaseAdapter.OnRecItemClickLister() {
            @Override
            public void onItemClick(View view, int position) {
                launchActivity(position);
            }

            @Override
            public void onItemLongClick(View view, int position) {
                onLongClick(position);
            }
        });
        mRecyclerView.setOnLoadMoreListener(new LoadMoreRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The arguments are re-read each time; the base never changes mStart, so the
                // subclass must advance it or the same page repeats.
                loadingData(getArguments(), false);
            }
        });
        // The first load runs on every view creation, so coming back from the back stack reloads
        // from whatever mStart holds.
        loadingData(getArguments(), true);
        return view;
    }

    /** 请求第mStart页; refresh时替换已有数据 */
    protected abstract void loadingData(Bundle args, Boolean refresh);

    protected abstract BaseAdapter getAdapter();

    protected abstract void launchActivity(int position);

    protected abstract void onLongClick(int position);

    public abstract void sortByTime(List data);
}
