/*
 * Each row inflates battery_attribute_selector_item_layout only when no recycled row is handed in,
 * then writes the list's string at that position into item_tv; the list and mInflater come from
 * MyBaseAdapter.
 */
package com.dalsatro.ba200.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalsatro.ba200.R;

import java.util.List;

/**
 * Shows the choices of BatteryAttributeSelectorDialog, one text per row.
 */
public class BatteryAttributeSeletorAdapter extends MyBaseAdapter<String> {

    public BatteryAttributeSeletorAdapter(List<String> list, Context context) {
        super(list, context);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // attachToRoot is false because the list view adds the row itself.
            view = mInflater.inflate(R.layout.battery_attribute_selector_item_layout, parent, false);
        }
        TextView itemTV = (TextView) view.findViewById(R.id.item_tv);
        itemTV.setText(list.get(position));
        return view;
    }
}
