/*
 * Shows any list as rows of ChoiceListItemView, each row showing its item's toString() text. A
 * null list gives zero rows and null items, and every item id is 0.
 */
package com.zennetra.picamera.nvrsetting;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class GenericListAdapter<T> extends BaseAdapter {
    private Context context;
    private List<T> items;

    public GenericListAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }


    @Override
    public int getCount() {
        return null == items ? 0: items.size();
    }

    @Override
    public Object getItem(int position) {
        return null == items ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh view is built on every call, and convertView is never reused.
        ChoiceListItemView view = new ChoiceListItemView(context, null);
        view.setText(items.get(position).toString());
        return view;
    }
}
