/*
 * Renders trade ticks for the detail page. setData copies the ticks and keeps the quote they
 * belong to, and getView formats each row with time, price and volume. The quote supplies both the
 * decimal scale for the integer price and the reference price each tick is compared with.
 */
package com.sellalia.hq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sellalia.common.bean.QQDetailResponse;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.hq.R;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.NumConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * 详情页成交明细：时间、成交价（与昨收或昨结比较着色）和现量（按买卖方向着色）
 */
public class DetailAdapter extends BaseAdapter {

    private final Context context;
    private final List<QQDetailResponse> details = new ArrayList<>();
    /**
     * May be null. In that case getView uses a scale of 2 and a reference price of 0.
     */
    private StockInfo stockInfo;

    public DetailAdapter(Context context) {
        this.context = context;
    }

    /**
     * Ticks must already carry absolute prices and times; the list is copied.
     */
    public void setData(List<QQDetailResponse> list, StockInfo stockInfo) {
        details.clear();
        if (list != null) {
            details.addAll(list);
        }
        this.stockInfo = stockInfo;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return details.size();
    }

    @Override
    public Object getItem(int position) {
        return details.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ql_item_trend_detail, parent, false);
            holder = new ViewHolder();
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            holder.priceView = (TextView) convertView.findViewById(R.id.tv_price);
            holder.volumeView = (TextView) convertView.findViewById(R.id.tv_volume);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        QQDetailResponse item = details.get(position);
        int normalColor = ContextCompat.getColor(context, R.color.ql_text_main);
        int upColor = ContextCompat.getColor(context, R.color.qlColorUp);
        int downColor = ContextCompat.getColor(context, R.color.qlColorDown);
        int priceTimes = stockInfo == null ? 2 : stockInfo.priceTimes;

        // Pushed ticks carry HHmmss, requested ones seconds of the day.
        holder.timeView.setText(item.isPush ? DateUtils.timeToString(item.timeHms) : DateUtils.secToTime(item.timeHms));
        // The stored price is an integer, and the quote's priceTimes is passed as both scale
        // arguments of Int2Decimal.
        holder.priceView.setText(NumConverter.Int2Decimal(item.price, priceTimes, priceTimes));
        int reference = getReferencePrice();
        // Prices above the reference are up-coloured, those below are down-coloured, and equal
        // ones are normal. Example: with a reference of 1000, a tick at 1005 is up and one at 1000
        // is normal. With no quote the reference is 0, so every positive price shows as up.
        holder.priceView.setTextColor(item.price > reference ? upColor : item.price < reference ? downColor : normalColor);
        holder.volumeView.setText(String.valueOf(item.realVol));
        // Flag 0 colours the volume up, flag 1 colours it down, and any other value leaves it
        // normal.
        holder.volumeView.setTextColor(item.flag == 0 ? upColor : item.flag == 1 ? downColor : normalColor);
        return convertView;
    }

    /**
     * Contracts compare with the previous settlement, everything else with the previous close.
     */
    private int getReferencePrice() {
        if (stockInfo == null) return 0;
        // Only option-market quotes whose zqlb is not the index type, as judged by HqUtil, use the
        // settlement price ZRJSJ.
        if (HqUtil.isQq(stockInfo.market) && !HqUtil.isQqZsType(stockInfo.zqlb)) {
            return stockInfo.ZRJSJ;
        }
        return stockInfo.yesterday;
    }

    private static class ViewHolder {
        TextView timeView;
        TextView priceView;
        TextView volumeView;
    }
}
