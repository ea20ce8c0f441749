/*
 * Shows rows of option trading statistics in a list. Each row has a type label and three value
 * columns, and its height, text colours and background colours all come from its
 * StatisticsItemData. The adapter keeps its own list, filled by the constructor and replaced by
 * setItems, and getView reads that list by position. Values pass through formatValue, which turns
 * numeric strings into formatted amounts unless the row type or the column says to keep the raw
 * text.
 */
package com.sellalia.statistics.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.seldato.skin.manager.util.StringUtils;

import com.sellalia.R;
import com.sellalia.statistics.bean.StatisticsItemData;
import com.sellalia.utils.ViewHolderUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 期权交易统计
 */
public class OptionTransactionStatisticsAdapter extends BaseAdapter {

    /**
     * Own list, so adding to or removing from the caller's list later does not show here until
     * setItems is called; it holds the same element objects.
     */
    private final List<StatisticsItemData> statisticsItems = new ArrayList<>();
    private final Activity activity;

    public OptionTransactionStatisticsAdapter(Activity activity, List<StatisticsItemData> items) {
        this.statisticsItems.addAll(items);
        this.activity = activity;
    }

    public void setItems(List<StatisticsItemData> newItems) {
        statisticsItems.clear();
        statisticsItems.addAll(newItems);
        // Tells the attached list to query getCount and getView again for the new contents.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return statisticsItems.size();
    }

    @Override
    public StatisticsItemData getItem(int position) {
        return statisticsItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates only when no recycled row is offered; a recycled row still carries the
            // previous item's text and colours, so every field below must be set on each call.
            convertView = LayoutInflater.from(activity).inflate(R.layout.trade_statistics_transaction_item, parent, false);
        }
        LinearLayout llParent = (LinearLayout) ViewHolderUtils.get(convertView, R.id.linearLayout);
        TextView tvType = (TextView) ViewHolderUtils.get(convertView, R.id.tv_type);
        TextView tvRengou = (TextView) ViewHolderUtils.get(convertView, R.id.tv_rengou);
        TextView tvRengu = (TextView) ViewHolderUtils.get(convertView, R.id.tv_rengu);
        TextView tvAll = (TextView) ViewHolderUtils.get(convertView, R.id.tv_all);
        StatisticsItemData item = getItem(position);

        int width = LinearLayout.LayoutParams.MATCH_PARENT;
        // Row height comes from the data in pixels, while the width always fills the parent.
        int height = item.getHeight();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        llParent.setLayoutParams(layoutParams);

        tvType.setText(item.getType());
        // Only the all-values column passes true, so the four types listed in formatValue keep
        // their raw text in that column only and are still formatted in the other two.
        tvRengou.setText(formatValue(item.getType(), item.getRenGouValue(), false));
        tvRengu.setText(formatValue(item.getType(), item.getRenGuValue(),false ));
        tvAll.setText(formatValue(item.getType(), item.getAllValue(), true));

        // These must be colour ints, not resource ids, since setTextColor and setBackgroundColor
        // take the colour value itself.
        int textColorType = item.getTextColorType();
        int textColorRengou = item.getTextColorRenGou();
        int textColorRengu = item.getTextColorRenGu();
        int textColorAll = item.getTextColorAll();

        int bgType = item.getBgType();
        int bgRengou = item.getBgRenGou();
        int bgRengu = item.getBgRenGu();
        int bgAll = item.getBgAll();

        tvType.setTextColor(textColorType);
        tvRengou.setTextColor(textColorRengou);
        tvRengu.setTextColor(textColorRengu);
        tvAll.setTextColor(textColorAll);

        tvType.setBackgroundColor(bgType);
        tvRengou.setBackgroundColor(bgRengou);
        tvRengu.setBackgroundColor(bgRengu);
        tvAll.setBackgroundColor(bgAll);
        return convertView;
    }

    /**
     * Returns v unchanged when type or v is null or empty, or when type is "0" or the excluded
     * volatility label; e.g. type "A" with v "-12.5" and ali false matches the decimal pattern and
     * becomes formatAmount(-12.5), while v "N/A" stays "N/A".
     */
    private String formatValue(String type, String v, boolean ali) {
        if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(v) && !"0".equals(type) && !"隐含波动率".equals(type)) {
            if (ali && (TextUtils.equals("总成交量", type) || TextUtils.equals("总成交额", type) || TextUtils.equals("最痛点位", type) || TextUtils.equals("总持仓量", type))) {
                return v;
            }
            // isDecimal also accepts a trailing d or D, which Double.parseDouble accepts as well,
            // so any string that passes parses without error; e.g. "3d" and ".5" become
            // formatAmount(3.0) and formatAmount(0.5).
            return (isInteger(v) || isDecimal(v)) ? StringUtils.formatAmount(Double.parseDouble(v)) : v;
        } else {
            return v;
        }
    }

    private boolean isDecimal(String v) {
        // Optional sign, then digits with an optional dot and fraction, or a fraction with a
        // leading dot, then an optional d/D; exponents and grouping commas do not match, so "1e3"
        // or "1,000" stay as text.
        Pattern pattern = Pattern.compile("^[-\\+]?(\\d+[.]?\\d*|[.]\\d+)[dD]?$");
        return pattern.matcher(v).matches();
    }

    private boolean isInteger(String v) {
        // Optional sign followed by one or more digits and nothing else.
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]+$");
        return pattern.matcher(v).matches();
    }
}
