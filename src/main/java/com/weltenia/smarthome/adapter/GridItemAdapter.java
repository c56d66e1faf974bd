/*
 * Shows an array of image addresses as square image cells, creating a plain ImageView for each new
 * cell and loading each address with Picasso.
 */
package com.weltenia.smarthome.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * 反馈的图片(地址), 网格里每格一张
 */
public class GridItemAdapter extends BaseAdapter {

    private final Context mContext;
    private final String[] mUrls;

    public GridItemAdapter(Context context, String[] urls) {
        mContext = context;
        mUrls = urls;
    }

    @Override
    public int getCount() {
        return mUrls.length;
    }

    @Override
    public Object getItem(int position) {
        return mUrls[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView image = (ImageView) convertView;
        if (image == null) {
            image = new ImageView(mContext);
            // Converts 80 density-independent pixels to pixels, e.g. 80 times density 2.0 gives
            // 160 px per side.
            int size = (int) (80 * mContext.getResources().getDisplayMetrics().density);
            image.setLayoutParams(new AbsListView.LayoutParams(size, size));
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // Empty entries skip loading, so a recycled cell keeps whatever image it last showed.
        if (!mUrls[position].isEmpty()) {
            Picasso.with(mContext).load(mUrls[position]).into(image);
        }
        return image;
    }
}
