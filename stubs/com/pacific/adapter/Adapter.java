// Stand-in for com.pacific.adapter.Adapter (the "adapter" library by thepacific, not served by Maven Central).
package com.pacific.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter that inflates one row layout and lets the subclass bind each item through an
 * AdapterHelper. The adapter keeps its own copy of the items, so replaceAll may be given the
 * list it was built from.
 */
public abstract class Adapter<T> extends BaseAdapter {

    private final Context context;
    private final int[] layoutResIds;
    private final List<T> data = new ArrayList<>();

    public Adapter(Context context, int... layoutResIds) {
        this(context, null, layoutResIds);
    }

    public Adapter(Context context, List<T> data, int... layoutResIds) {
        this.context = context;
        this.layoutResIds = layoutResIds;
        if (data != null) {
            this.data.addAll(data);
        }
    }

    /** Binds one item to the row views held by helper. */
    protected abstract void convert(AdapterHelper helper, T item);

    /** Replaces all items with those of elem and redraws the list. */
    public void replaceAll(List<T> elem) {
        List<T> copy = elem == null ? new ArrayList<T>() : new ArrayList<>(elem);
        data.clear();
        data.addAll(copy);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdapterHelper helper;
        if (convertView == null) {
            // Every caller gives a single row layout, so the first one is used for all rows.
            View itemView = LayoutInflater.from(context).inflate(layoutResIds[0], parent, false);
            helper = new AdapterHelper(itemView);
            itemView.setTag(helper);
        } else {
            helper = (AdapterHelper) convertView.getTag();
        }
        convert(helper, getItem(position));
        return helper.getItemView();
    }
}
