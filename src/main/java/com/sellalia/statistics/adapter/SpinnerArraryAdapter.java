/*
 * Supplies a spinner with a fixed array of strings, writing each one into the tv_value TextView of
 * one layout for the closed spinner and of another layout for the drop-down rows. The constructors
 * offer three setups: the default pair of layouts, the defaults plus a drop-down text size, or a
 * caller-given pair of layouts. getCount and getItem read the stored array rather than the
 * superclass list.
 */
package com.sellalia.statistics.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sellalia.R;
import com.sellalia.utils.ViewHolderUtils;

public class SpinnerArraryAdapter extends ArrayAdapter {

    private Context context;
    private String[] items;
    private int itemLayout = R.layout.trade_statistics_spinner_item;
    private int dropDownLayout = R.layout.trade_statistics_spinner_drop_down_item;
    /**
     * Zero means the drop-down keeps its layout's text size; only the second constructor sets
     * another value.
     */
    private int textSize = 0;

    public SpinnerArraryAdapter(Context context, String[] items) {
        // The layout passed up is not the one used for display, since getView and getDropDownView
        // both inflate itemLayout and dropDownLayout themselves.
        super(context, android.R.layout.simple_spinner_item, items);
        this.context = context;
        this.items = items;
    }

    public SpinnerArraryAdapter(Context context, String[] items, int textSize) {
        super(context, android.R.layout.simple_spinner_item, items);
        this.context = context;
        this.items = items;
        this.textSize = textSize;
    }

    public SpinnerArraryAdapter(Context context, String[] items, int itemLayout, int dropDownLayout) {
        super(context, itemLayout, items);
        this.context = context;
        this.items = items;
        this.itemLayout = itemLayout;
        this.dropDownLayout = dropDownLayout;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public String getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(itemLayout, parent, false);
        }
        // Every item layout must contain a TextView with id tv_value, because setText is called on
        // the result without a check.
        TextView tvValue = (TextView) ViewHolderUtils.get(convertView, R.id.tv_value);
        tvValue.setText(items[position]);
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(dropDownLayout, parent, false);
        }
        // Every drop-down layout must contain a tv_value TextView; findViewById returns null
        // otherwise.
        TextView tvValue = (TextView) convertView.findViewById(R.id.tv_value);
        tvValue.setText(items[position]);
        // Applied only to drop-down rows; TextView.setTextSize(float) reads the value as scaled
        // pixels (sp).
        if (textSize != 0) {
            tvValue.setTextSize(textSize);
        }
        return convertView;
    }
}
