/*
 * Adapts a list of saved Account objects to rows showing only each user name, reusing a recycled
 * row when the list view supplies one. The adapter holds the caller's list itself, so the caller
 * changes that list and notifies to refresh.
 */
package com.weltenia.smarthome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weltenia.smarthome.R;
import com.weltenia.smarthome.entity.Account;

import java.util.List;

/**
 * 已保存账号列表: 每行显示用户名
 */
public class AccountListAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<Account> mAccounts;

    public AccountListAdapter(Context context, List<Account> accounts) {
        mContext = context;
        mAccounts = accounts;
    }

    @Override
    public int getCount() {
        return mAccounts.size();
    }

    @Override
    public Object getItem(int position) {
        return mAccounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated against the parent for its layout params but not attached, since the list
            // view attaches rows itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_account, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.name)).setText(mAccounts.get(position).getUsername());
        return convertView;
    }
}
