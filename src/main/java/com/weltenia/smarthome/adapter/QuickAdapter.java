/*
 * Generic RecyclerView adapter: onCreateViewHolder inflates the layout the subclass picks for each
 * view type, and onBindViewHolder passes the item at that position to convert. The VH holder
 * caches child views by id, so repeated binds skip the view-tree search. VH also wraps setting
 * text and loading images through Glide with a placeholder.
 */
package com.weltenia.smarthome.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.weltenia.smarthome.R;

import java.util.List;

/**
 * 通用 RecyclerView 适配器: 子类给出行布局 (getLayoutId) 并填充每一行 (convert)
 */
public abstract class QuickAdapter<T> extends RecyclerView.Adapter<QuickAdapter.VH> {

    private final List<T> mDatas;

    public QuickAdapter(List<T> datas) {
        mDatas = datas;
    }

    /**
     * Called from onCreateViewHolder with the view type; must return a layout resource id.
     */
    public abstract int getLayoutId(int viewType);

    public abstract void convert(VH holder, T data, int position);

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VH(LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false));
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        convert(holder, mDatas.get(position), position);
    }

    @Override
    public int getItemCount() {
        // null data counts as zero rows.
        return mDatas == null ? 0 : mDatas.size();
    }

    public static class VH extends RecyclerView.ViewHolder {

        /**
         * Child views keyed by resource id, filled lazily by getView and kept for the holder's
         * lifetime.
         */
        private final SparseArray<View> mViews = new SparseArray<>();

        public VH(View itemView) {
            super(itemView);
        }

        /**
         * The first call for an id searches itemView and stores the result, and later calls return
         * the stored view. An id that is not found stores null, so every later call searches
         * again. The cast is unchecked, so asking for the wrong view type fails where the result
         * is used, not here.
         */
        @SuppressWarnings("unchecked")
        public <V extends View> V getView(int id) {
            View v = mViews.get(id);
            if (v == null) {
                v = itemView.findViewById(id);
                mViews.put(id, v);
            }
            return (V) v;
        }

        public void setText(int id, String text) {
            TextView tv = getView(id);
            tv.setText(text);
        }

        /** 头像, 无图时为默认头像 */
        public void setImageView(Context context, int id, String url) {
            ImageView iv = getView(id);
            // The default avatar shows while the url loads.
            Glide.with(context).load(url).placeholder(R.drawable.default_avatar).into(iv);
        }

        /** 设备图片, 无图时为默认设备图 */
        public void setDeviceImageView(Context context, int id, String url) {
            ImageView iv = getView(id);
            // Same as setImageView but with the default device picture as the placeholder.
            Glide.with(context).load(url).placeholder(R.drawable.default_device).into(iv);
        }
    }
}
