/*
 * Supplies the row holders for BaseQuickAdapter. getAdapterHelper reuses or creates a
 * BaseAdapterHelper for the layout that getLayoutId picks, and the constructors only forward their
 * arguments.
 */
package com.sellalia.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A BaseQuickAdapter whose rows are plain BaseAdapterHelpers.
 */
public abstract class QuickAdapter<T> extends BaseQuickAdapter<T, BaseAdapterHelper> {

    public QuickAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
    }

    public QuickAdapter(Context context, int layoutResId, List<T> data) {
        super(context, layoutResId, data);
    }

    public QuickAdapter(Context context, MultiItemTypeSupport<T> multiItemTypeSupport) {
        // Passing null data makes BaseQuickAdapter start with an empty list.
        super(context, null, multiItemTypeSupport);
    }

    public QuickAdapter(Context context, List<T> data, MultiItemTypeSupport<T> multiItemTypeSupport) {
        super(context, data, multiItemTypeSupport);
    }

    @Override
    protected BaseAdapterHelper getAdapterHelper(int position, View convertView, ViewGroup parent) {
        // BaseAdapterHelper.get reuses convertView's helper only when its layoutId matches, so
        // rows of different layouts are not mixed.
        return BaseAdapterHelper.get(context, convertView, parent, getLayoutId(position), position);
    }
}
