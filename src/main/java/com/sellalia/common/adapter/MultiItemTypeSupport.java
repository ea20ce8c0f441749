package com.sellalia.common.adapter;

/**
 * Lets a QuickAdapter show rows of several layouts. Callers number their view types from 1.
 */
public interface MultiItemTypeSupport<T> {

    int getLayoutId(int position, T t);

    int getViewTypeCount();

    int getItemViewType(int position, T t);
}
