package com.sellalia.stock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellalia.hstrade.R;

/**
 * Placeholder for the stock order screen's five-level list while no quote is loaded: the ten
 * level labels (卖五..卖一, 买一..买五) with "- - - -" for price and volume.
 */
public class ResetTradeAdapter extends BaseAdapter {
    private static final String[] LABELS = {"卖五", "卖四", "卖三", "卖二", "卖一",
            "买一", "买二", "买三", "买四", "买五"};
    private static final String EMPTY = "- - - -";

    private final Context context;

    public ResetTradeAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return LABELS.length;
    }

    @Override
    public Object getItem(int position) {
        return LABELS[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.ql_item_subject_lst_new, parent, false);
        }
        ((TextView) view.findViewById(R.id.tv_item_sub_sell)).setText(LABELS[position]);
        ((TextView) view.findViewById(R.id.tv_item_sub_num)).setText(EMPTY);
        ((TextView) view.findViewById(R.id.tv_item_sub_dj)).setText(EMPTY);
        // Same divider as the live list: under the fifth row, between sell and buy levels.
        view.findViewById(R.id.divider_line).setVisibility(position == 4 ? View.VISIBLE : View.GONE);
        return view;
    }
}
