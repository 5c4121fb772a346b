/*
 * Shows the given usernames as single-line text rows in list order, reading the passed list
 * directly, so each item id is its position.
 */
package com.eldevex.jdsdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 登录界面下拉框中已注册的用户名
 */
public class UserListAdapter extends BaseAdapter {
    private Context context;
    private List<String> usernames;

    public UserListAdapter(Context context, List<String> usernames) {
        this.context = context;
        this.usernames = usernames;
    }

    @Override
    public int getCount() {
        return usernames.size();
    }

    @Override
    public Object getItem(int position) {
        return usernames.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated from the platform's single-line layout only when there is no view to
        // reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(usernames.get(position));
        return convertView;
    }
}
