/*
 * Renders the strike column of the T-quote table and, while legs are being chosen for a strategy
 * order, turns rows into a picker. setBuyPositions and setSellPositions give per-row holding data,
 * whose bgColorId colours the side markers. setDisplayState decides whether rows are clickable and
 * whether prices are greyed as cached. onRowClick records the chosen rows, highlights them and
 * calls either the single-leg listener or the pair listener, and reset clears the choice.
 */
package com.sellalia.hq.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sellalia.common.bean.StockItemData;
import com.sellalia.hq.R;

import java.util.ArrayList;
import java.util.List;

/**
 * T型报价中间的行权价列。两侧的细条标出持有的认购（左）和认沽（右）合约。
 * 策略下单选腿时行可点：单腿（visible_index 0到5）点一行即回调；双腿（6到13）先点的一行为
 * 左腿、后点的为右腿，两腿选齐后回调
 */
public class TZxjAdapter extends BaseAdapter {

    public interface OnLegPolicySelectListener {
        void onLegPolicySelect(int position);
    }

    public interface OnPolicySelectListener {
        void onPolicySelect(int lPosition, int rPosition);
    }

    private final Context context;
    private final List<StockItemData> stockItems = new ArrayList<>();
    /**
     * Indexed by row, like stockItems. A shorter list leaves the later rows unmarked.
     */
    private List<StockItemData> buyPositions;
    private List<StockItemData> sellPositions;
    /**
     * -1 means legs are not being chosen and rows are inert. Values 0 to 5 pick one row, and 6 to
     * 13 pick a pair.
     */
    private int visibleIndex = -1;
    private boolean dataFromCache;
    /**
     * The chosen rows, -1 when unset. legPosition holds the single leg, and leftPosition and
     * rightPosition hold the two legs of a pair.
     */
    private int legPosition = -1;
    private int leftPosition = -1;
    private int rightPosition = -1;
    private OnLegPolicySelectListener onLegPolicySelectListener;
    private OnPolicySelectListener onPolicySelectListener;

    public TZxjAdapter(Context context) {
        this.context = context;
    }

    /**
     * One strike per row; the list is copied.
     */
    public void setStockItems(List<StockItemData> items) {
        stockItems.clear();
        if (items != null) {
            stockItems.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * visibleIndex is the page's visible_index (-1 when not choosing legs). Rows from the cache
     * are shown dimmed until live data arrives.
     */
    public void setDisplayState(int visibleIndex, boolean dataFromCache) {
        this.visibleIndex = visibleIndex;
        this.dataFromCache = dataFromCache;
        notifyDataSetChanged();
    }

    /**
     * Row i's call; null hides the left markers.
     */
    public void setBuyPositions(List<StockItemData> positions) {
        this.buyPositions = positions == null ? null : new ArrayList<>(positions);
        notifyDataSetChanged();
    }

    /**
     * Row i's put; null hides the right markers.
     */
    public void setSellPositions(List<StockItemData> positions) {
        this.sellPositions = positions == null ? null : new ArrayList<>(positions);
        notifyDataSetChanged();
    }

    /**
     * Clears the chosen legs, e.g. when another month or underlying is shown.
     */
    public void reset() {
        legPosition = -1;
        leftPosition = -1;
        rightPosition = -1;
        notifyDataSetChanged();
    }

    public void setOnLegPolicySelectListener(OnLegPolicySelectListener listener) {
        this.onLegPolicySelectListener = listener;
    }

    public void setOnPolicySelectListener(OnPolicySelectListener listener) {
        this.onPolicySelectListener = listener;
    }

    @Override
    public int getCount() {
        return stockItems.size();
    }

    @Override
    public Object getItem(int position) {
        return stockItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ql_item_txbj_zxj, parent, false);
        }
        TextView zxjView = (TextView) convertView.findViewById(R.id.tv_zxj);
        StockItemData item = stockItems.get(position);
        zxjView.setText(item.stockItem);
        // Cached data overrides every row's own colour with the secondary text colour.
        zxjView.setTextColor(dataFromCache ? ContextCompat.getColor(context, R.color.ql_text_second_views) : item.colorId);

        showPosition(convertView.findViewById(R.id.v_buy_position), buyPositions, position);
        showPosition(convertView.findViewById(R.id.v_sell_position), sellPositions, position);

        // A row is highlighted if it is any of the three chosen rows. The background is set on
        // every bind so a recycled row drops any old highlight.
        boolean selected = position == legPosition || position == leftPosition || position == rightPosition;
        convertView.setBackgroundColor(selected ? ContextCompat.getColor(context, R.color.ql_txbj_leg_selected_hqviews) : Color.TRANSPARENT);
        if (visibleIndex >= 0 && visibleIndex <= 13) {
            convertView.setOnClickListener(v -> onRowClick(position));
        } else {
            convertView.setOnClickListener(null);
            // setClickable(false) must follow, because setting a click listener, even to null,
            // marks the view clickable.
            convertView.setClickable(false);
        }
        return convertView;
    }

    private void showPosition(View marker, List<StockItemData> positions, int position) {
        // Rows beyond the end of the list, or rows with no list at all, count as not held.
        StockItemData data = positions != null && position < positions.size() ? positions.get(position) : null;
        // bgColorId stays -1 for contracts not held.
        if (data != null && data.bgColorId != -1) {
            marker.setBackgroundColor(data.bgColorId);
        } else {
            marker.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    private void onRowClick(int position) {
        // In single-leg mode each tap moves the highlight to this row and reports it at once.
        if (visibleIndex <= 5) {
            legPosition = position;
            notifyDataSetChanged();
            if (onLegPolicySelectListener != null) {
                onLegPolicySelectListener.onLegPolicySelect(position);
            }
            return;
        }
        // A third tap starts a new pair.
        if (leftPosition == -1 || rightPosition != -1) {
            // Example with visibleIndex 8: tapping row 3 sets left to 3, tapping row 7 sets right
            // to 7 and reports (3, 7), and tapping row 5 then makes 5 the new left and clears
            // right. Tapping the same row twice reports it as both legs.
            leftPosition = position;
            rightPosition = -1;
            notifyDataSetChanged();
            return;
        }
        rightPosition = position;
        notifyDataSetChanged();
        if (onPolicySelectListener != null) {
            onPolicySelectListener.onPolicySelect(leftPosition, rightPosition);
        }
    }
}
