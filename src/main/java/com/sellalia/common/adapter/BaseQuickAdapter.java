/*
 * Adapts a private copy of the items to list rows. getView asks the subclass's getAdapterHelper
 * for a row holder, using the layout from getLayoutId, and then passes it with the item to
 * convert. With a MultiItemTypeSupport, the layout and view type for each position come from that
 * object; without one, every row uses layoutResId and type 0. addAll, replaceAll and clear change
 * the copy and then call notifyDataSetChanged.
 */
package com.sellalia.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over its own copy of the items; convert binds one item to its row.
 */
public abstract class BaseQuickAdapter<T, H extends BaseAdapterHelper> extends BaseAdapter {
    protected final Context context;
    protected final int layoutResId;
    protected final List<T> data;
    protected MultiItemTypeSupport<T> multiItemTypeSupport;

    public BaseQuickAdapter(Context context, int layoutResId) {
        this(context, layoutResId, null);
    }

    public BaseQuickAdapter(Context context, int layoutResId, List<T> data) {
        this.context = context;
        this.layoutResId = layoutResId;
        // The list is copied, so later changes to the caller's list do not appear until addAll or
        // replaceAll is called; null starts an empty list.
        this.data = data == null ? new ArrayList<>() : new ArrayList<>(data);
    }

    public BaseQuickAdapter(Context context, List<T> data, MultiItemTypeSupport<T> multiItemTypeSupport) {
        // The layout id 0 is never used for rows, because getLayoutId asks multiItemTypeSupport
        // whenever it is set.
        this(context, 0, data);
        this.multiItemTypeSupport = multiItemTypeSupport;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        // A position past the end gives null instead of throwing; a negative position still
        // throws.
        return position >= data.size() ? null : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * With several layouts the callers' types run from 1 to the count, so one more slot is kept.
     */
    @Override
    public int getViewTypeCount() {
        if (multiItemTypeSupport != null) {
            // Example: a support object with types 1 and 2 reports 2; returning 3 keeps type 2
            // below the count, as ListView requires.
            return multiItemTypeSupport.getViewTypeCount() + 1;
        }
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (multiItemTypeSupport != null) {
            return multiItemTypeSupport.getItemViewType(position, data.get(position));
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        H helper = getAdapterHelper(position, convertView, parent);
        convert(helper, getItem(position));
        return helper.getView();
    }

    protected int getLayoutId(int position) {
        if (multiItemTypeSupport != null) {
            return multiItemTypeSupport.getLayoutId(position, data.get(position));
        }
        return layoutResId;
    }

    protected abstract void convert(H helper, T item);

    protected abstract H getAdapterHelper(int position, View convertView, ViewGroup parent);

    /**
     * This is the live list, not a copy; a change made through it needs notifyDataSetChanged from
     * the caller.
     */
    public List<T> getData() {
        return data;
    }

    public void addAll(List<T> items) {
        data.addAll(items);
        notifyDataSetChanged();
    }

    public void replaceAll(List<T> items) {
        data.clear();
        data.addAll(items);
        notifyDataSetChanged();
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }
}
