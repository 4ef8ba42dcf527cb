/*
 * Lists Media titles, one text row each, from an internal list that only buildData and clear
 * change. Both notify the adapter, so the attached list redraws.
 */
package com.lanvovo.tvportal.play.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvovo.tvportal.play.model.Media;

import java.util.ArrayList;
import java.util.List;

public class MediaAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private final List<Media> mItems = new ArrayList<>();

    public MediaAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Media getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when the list is cleared and refilled.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given; the cast relies on simple_list_item_1 rows
        // being TextViews.
        TextView view = (TextView) (convertView != null ? convertView
                : mInflater.inflate(android.R.layout.simple_list_item_1, parent, false));
        view.setText(getItem(position).title);
        return view;
    }

    public void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }

    /** Appends a loaded page. */
    public void buildData(List<Media> page) {
        // Appends after earlier pages: a second page of 20 after a first of 20 fills positions 20
        // to 39.
        mItems.addAll(page);
        notifyDataSetChanged();
    }
}
