/*
 * Shows rows of quote cells, with one fixed-width TextView per entry of columnIndexes, each filled
 * from the row's SparseArray by that entry. setData replaces all rows and refreshes the list.
 * getView creates the cells once per new view and bindRow fills them, either in list order or
 * mirrored from right to left. The value under key 182 also decides the row's background color.
 */
package com.sellalia.hq.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.seldato.skin.manager.loader.SkinManager;
import cn.seldato.skin.manager.util.StringUtils;

import com.sellalia.R;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.hq.activity.QLTrendKlineActivity;
import com.sellalia.hq.activity.TxbjActivity;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.utils.NumberUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 行情列表的adapter
 * 按列宽和列数创建子view
 */

public class TAdapterNew extends BaseAdapter {

	private final Context context;
	private final List<SparseArray<StockItemData>> rowData = new ArrayList<>();
	private final int columnWidth;
	private final List<Integer> columnIndexes;
	private int columnCount = 0;
	/**
	 * When true, the first column index is drawn in the rightmost cell.
	 */
	private boolean reverseOrder = true;

	public TAdapterNew(final Context context,
								   final List<Integer> columnIndexes,
								   final int columnWidth,
								   boolean reverseOrder) {
		this.context = context;
		this.columnWidth = columnWidth;
		this.columnIndexes = columnIndexes;
		// The cell count is fixed at construction, so later changes to columnIndexes' size are not
		// reflected in newly built rows.
		this.columnCount = columnIndexes.size();
		this.reverseOrder = reverseOrder;
	}

	public void setData(List<SparseArray<StockItemData>> rowData, int type) {
		// The incoming rows are copied into this adapter's own list, so later changes to the
		// caller's list have no effect until setData is called again.
		this.rowData.clear();
		this.rowData.addAll(rowData);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.rowData.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder = null;
		if (convertView == null) {
			viewholder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					com.sellalia.hq.R.layout.ql_item_listview_txbj_right, parent, false);
			viewholder.container = (LinearLayout) convertView
					.findViewById(com.sellalia.hq.R.id.ll_group);
			//设置tv显示
			for (int i = 0; i < columnCount; i++) {
				TextView textView = new TextView(context);
				textView.setLayoutParams(new LinearLayout.LayoutParams(columnWidth,
						ViewGroup.LayoutParams.MATCH_PARENT));
				textView.setGravity(Gravity.CENTER);// 内容居中
				applyTextSize(textView);
				viewholder.container.addView(textView);
			}
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		convertView.setTag(viewholder);
		bindRow(position, viewholder);
		return convertView;
	}

	private void bindRow(int position, ViewHolder viewholder) {
		boolean zd = false;
		TextView textView;
		SparseArray<StockItemData> rowDatum = this.rowData.get(position);
		StockItemData stockItemData = null;
		if (reverseOrder) {
			// With 3 indexes [a, b, c], cell 2 gets a, cell 1 gets b and cell 0 gets c, so the row
			// reads c, b, a.
			for (int i = columnCount - 1, j = 0; i >= 0 && j < columnCount; i--, j++) {
				textView = (TextView) viewholder.container.getChildAt(i);
				StockItemData data = rowDatum.get(columnIndexes.get(j));
				if (columnIndexes.get(j) == 182) {//182对应的数据决定整行背景色
					stockItemData = data;
				}
				// A missing value is replaced by a placeholder in the skin's main text color, so
				// every cell is always overwritten.
				if (data == null) {
					data = new StockItemData(SkinManager.getInstance().getColor(R.color.ql_text_main));
				}
				textView.setText(data.stockItem);
				textView.setTextColor(data.colorId);
			}
		} else {
			for (int i = 0; i < columnCount; i++) {
				textView = (TextView) viewholder.container.getChildAt(i);
				StockItemData data = rowDatum.get(columnIndexes.get(i));
				if (columnIndexes.get(i) == 182) {
					stockItemData = data;
				}
				if (data == null) {
					data = new StockItemData(SkinManager.getInstance().getColor(R.color.ql_text_main));
				}
				textView.setText(data.stockItem);
				textView.setTextColor(data.colorId);
			}
		}
		
		//设置item整体背景颜色
		viewholder.container.setBackgroundColor(context.getResources().getColor(com.sellalia.hq.R.color.ql_txbj_xz_default_bg));
		
		if (stockItemData != null && !StringUtils.isEmpty(stockItemData.stockItem)) {
			
			String stockItem = stockItemData.stockItem;
			// A percent sign is stripped first, so "2.5%" is tested as "2.5". If
			// StringUtils.isNumeric accepts it and the value is at least 0, the row switches to
			// the other background.
			if (stockItem.contains("%")) {
				stockItem = stockItem.replace("%", "");
			}
			
			if (StringUtils.isNumeric(stockItem)) {
				zd = NumberUtil.parseDouble(stockItem) >= 0 ? true : false;
				if (zd) {
					viewholder.container.setBackgroundColor(context.getResources().getColor(com.sellalia.hq.R.color.ql_txbj_sz_default_bg));
				}
			}
		}
	}

	private void applyTextSize(final TextView textView) {
		if (textView != null) {
			// Only these three host activities get 12 sp text; any other host keeps the TextView's
			// default size.
			if (context instanceof TxbjActivity
					|| context instanceof QLMainActivity
					|| context instanceof QLTrendKlineActivity) {
				textView.setTextSize(12);
			}
		}
	}

	/**
	 * Keeps only the cell container; the cells themselves are reached by child index.
	 */
	private static class ViewHolder {
		private LinearLayout container;
	}
}
