/*
 * Grid of images to upload with feedback. Each entry is a file path that Picasso loads, and a null
 * entry shows the add-picture tile. Rows are square ImageViews built in code, and update swaps the
 * whole list and redraws.
 */
package com.weltenia.smarthome.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.weltenia.smarthome.R;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * 反馈要上传的图片(文件路径); null项是"添加图片"格
 */
public class UploadImageAdapter extends BaseAdapter {

    private final Context mContext;
    private List<String> mData;

    public UploadImageAdapter(Context context, LinkedList<String> data) {
        mContext = context;
        mData = data;
    }

    /**
     * Replaces the list reference instead of editing the old list, then notifies so the grid
     * rebinds every cell.
     */
    public void update(List<String> data) {
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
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
            // Converts 72 dp to pixels; at density 2.0 that gives a 144 px square.
            int size = (int) (72 * mContext.getResources().getDisplayMetrics().density);
            // Uses AbsListView layout params, which the parent adapter view expects from its
            // children.
            image.setLayoutParams(new AbsListView.LayoutParams(size, size));
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        String path = mData.get(position);
        if (path == null) {
            // Also resets a recycled cell that was showing a photo back to the add tile.
            image.setImageResource(R.drawable.ic_add_picture);
        } else {
            Picasso.with(mContext).load(new File(path)).into(image);
        }
        return image;
    }
}
