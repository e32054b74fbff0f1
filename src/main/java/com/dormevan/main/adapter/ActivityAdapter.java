/*
 * Lists Parse records in the order of the list it is given. Each row is the platform's one-line
 * item, showing the record's message field. A recycled row is reused instead of being inflated
 * again.
 */
package com.dormevan.main.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.parse.ParseObject;

import java.util.List;

/**
 * One row an Activity record, showing its message.
 */
public class ActivityAdapter extends BaseAdapter {

    private List<ParseObject> activities;

    public ActivityAdapter(List<ParseObject> activities) {
        this.activities = activities;
    }

    @Override
    public int getCount() {
        return activities.size();
    }

    @Override
    public Object getItem(int position) {
        return activities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an id follows the position and not the record
        // when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is cast straight to TextView, which holds because this adapter only ever
        // inflates simple_list_item_1.
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
        row.setText(activities.get(position).getString("message"));
        return row;
    }
}
