/*
 * Lists groups with a tick beside the current one. Each row inflates item_tag, sets the group
 * name, and shows the check view only when the row's tag id equals the current tag's id.
 */
package com.weltenia.smarthome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weltenia.smarthome.R;
import com.weltenia.smarthome.entity.Tag;

import java.util.List;

/**
 * 分组列表, 当前分组打勾
 */
public class TagListAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<Tag> mTags;
    private final Tag mCurrentTag;

    public TagListAdapter(Context context, List<Tag> tags, Tag currentTag) {
        mContext = context;
        mTags = tags;
        mCurrentTag = currentTag;
    }

    @Override
    public int getCount() {
        return mTags.size();
    }

    @Override
    public Object getItem(int position) {
        return mTags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_tag, parent, false);
        }
        Tag tag = mTags.get(position);
        ((TextView) convertView.findViewById(R.id.name)).setText(tag.getTagname());
        // INVISIBLE instead of GONE keeps the check's space, so names line up whether or not they
        // are ticked. The current tag must be non-null, because every row reads its id.
        convertView.findViewById(R.id.check).setVisibility(
                tag.getTagid() == mCurrentTag.getTagid() ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
