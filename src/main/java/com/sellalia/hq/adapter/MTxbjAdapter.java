/*
 * Backs a quote list in which every row has a left and a right horizontally scrolling strip of
 * cells plus a central price cell. updateData copies the incoming StockInfo list and passes it to
 * STD.resetListTxData together with the adapter's left, right and display lists and the column
 * index list, then refreshes the list. getView reads the price for a row from displayList and the
 * strip cells from leftDataList and rightDataList at the same position, keyed by the values in
 * columnIndexes. Taps and long presses map a row back to one of two consecutive StockInfo entries,
 * cache its details and open a follow-up screen.
 */
package com.sellalia.hq.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.hq.R;
import com.sellalia.hq.activity.MTxbjActivity;
import com.sellalia.hq.activity.QLTrendKlineActivity;
import com.sellalia.hq.views.MCHScrollView;
import com.sellalia.main.activity.OrderActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.STD;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 *
 * 行情的ListView的adapter
 *
 */

public class MTxbjAdapter extends BaseAdapter {

	private int viewType = 0;
	/**
	 * Together with columnCount this sets the cell width totalWidth / columnCount, e.g. 1080 / 4 =
	 * 270 px, so columnCount must not be 0.
	 */
	private int totalWidth = 0;// 右侧ListView的总宽度
	private int columnCount = 0;// 每一屏显示多少列
	/**
	 * leftDataList, rightDataList and displayList are read by the same row position in getView, so
	 * all three must hold at least getCount() rows.
	 */
	private CopyOnWriteArrayList<SparseArray<StockItemData>> leftDataList = new CopyOnWriteArrayList<SparseArray<StockItemData>>(); // 左边的数据
	private CopyOnWriteArrayList<SparseArray<StockItemData>> rightDataList = new CopyOnWriteArrayList<SparseArray<StockItemData>>(); // 右边的数据
	private CopyOnWriteArrayList<StockItemData> displayList = new CopyOnWriteArrayList<StockItemData>(); // ListView显示的数据
	/**
	 * Held by reference, not copied, and reversed in place twice during every getView call.
	 */
	private List<Integer> columnIndexes; // 要显示数据的标记
	private Context context;
	private MTxbjActivity activity;	
	/**
	 * Holds two entries per list row: position * 2 and position * 2 + 1. It stays null until
	 * updateData has run with a non-null list.
	 */
	private CopyOnWriteArrayList<StockInfo> stockInfos;

	public MTxbjAdapter(Context context, int totalWidth, int columnCount,
			List<Integer> columnIndexes) {
		this.context = context;
		this.totalWidth = totalWidth;
		this.columnCount = columnCount;
		this.columnIndexes = columnIndexes;
		// Only an MTxbjActivity host gets the scroll and price views registered; any other context
		// skips that step.
		if (this.context instanceof MTxbjActivity) {
			this.activity = (MTxbjActivity) this.context;
		}
	}

	@Override
	public int getCount() {
		// displayList is created at declaration and never reassigned here, so the count is simply
		// the number of display rows.
		return displayList == null ? 0 : displayList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return viewType;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.ql_item_mlistview_txbj, parent, false);
				viewHolder = new ViewHolder();
				// 每一项由左右两个滚动容器组成
				viewHolder.leftScroll = (MCHScrollView) convertView.findViewById(R.id.item_scroll_left);
				// The value 2 is View.OVER_SCROLL_NEVER, so neither strip shows an over-scroll
				// glow.
				viewHolder.leftScroll.setOverScrollMode(2);
				viewHolder.rightScroll = (MCHScrollView) convertView.findViewById(R.id.item_scroll_right);
				viewHolder.rightScroll.setOverScrollMode(2);
				viewHolder.leftLayout = (LinearLayout) convertView.findViewById(R.id.ll_left);
				viewHolder.rightLayout = (LinearLayout) convertView.findViewById(R.id.ll_right);
				viewHolder.priceText = (TextView) convertView.findViewById(R.id.tv_zxj);

				// 左侧每个标记一格
				int leftCount = columnIndexes.size();

				// Both strips get one cell per column index, not columnCount cells; only the width
				// comes from columnCount.
				for (int i = 0; i < leftCount; i++) {
					TextView textView = new TextView(context);
					textView.setLayoutParams(new LinearLayout.LayoutParams(
							totalWidth / columnCount,
							(int) DensityUtils.dp2px(context, 40.0F)));
					textView.setGravity(Gravity.CENTER);// 内容居中
					viewHolder.leftLayout.addView(textView);
				}

				// 右侧同样每个标记一格
				for (int i = 0; i < leftCount; i++) {
					TextView textView = new TextView(context);
					// 宽度除以列数就是每一列的宽度
					textView.setLayoutParams(new LinearLayout.LayoutParams(
							totalWidth / columnCount,
							(int) DensityUtils.dp2px(context, 40.0F)));
					textView.setGravity(Gravity.CENTER);// 内容居中
					viewHolder.rightLayout.addView(textView);
				}
				// Registration happens only when a row view is first inflated, so each recycled
				// view is handed to the activity once.
				if (activity != null) {
					activity.registerScrollView(viewHolder.leftScroll,true);
					activity.registerScrollView(viewHolder.rightScroll,false);
					activity.registerPriceView(viewHolder.priceText);
				}
				// Each new left strip starts scrolled fully to its right end.
				scrollToRight(viewHolder.leftScroll);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			//设置数据
			StockItemData tempData = displayList.get(position);
			viewHolder.priceText.setText(tempData.stockItem);
			viewHolder.priceText.setTextColor(tempData.colorId);
			viewHolder.priceText.setBackgroundColor(tempData.bgColorId);

			TextView textView;
			View tempView = null;
			//左侧:标记按倒序显示
			int count = viewHolder.leftLayout.getChildCount();
			// Reversing here makes left cell i read the reversed order, so indexes [a, b, c] show
			// as c, b, a on the left. The second reverse below restores [a, b, c] for the right
			// strip. Both reversals must stay paired, or the list is left flipped for the next
			// call.
			Collections.reverse(columnIndexes);

			for (int i = 0; i < count; i++) {
				tempView = viewHolder.leftLayout.getChildAt(i);

				if (tempView instanceof TextView) {
					textView = (TextView) tempView;
					int innerColor = context.getResources().getColor(
							R.color.ql_text_main);
					int index = columnIndexes.get(i);

					// Rows without left data leave the recycled cell's earlier text in place.
					if (leftDataList.get(position) != null) {
						StockItemData data = leftDataList.get(position).get(index);
						String value = data.stockItem;
						int color = data.colorId;
						// Only the exact string "0.0000" is replaced, and only in the left strip.
						if(TextUtils.equals(value,"0.0000")){
							value="----";
						}
						textView.setText(value);
						textView.setTextColor(color);
						// A bgColorId of -1 means no background is set here, so the cell keeps
						// whatever background it already had.
						if (data.bgColorId != -1){
							textView.setBackgroundColor(
									leftDataList.get(position).get(index).bgColorId);
						}
					}
				}
			}
			//右侧:恢复原顺序
			Collections.reverse(columnIndexes);
			count = viewHolder.rightLayout.getChildCount();
			for (int i = 0; i < count; i++) {
				tempView = viewHolder.rightLayout.getChildAt(i);

				if (tempView instanceof TextView) {
					textView = (TextView) tempView;
					int innerColor = context.getResources().getColor(
							R.color.ql_text_main);
					//获取当前标注
					int index = columnIndexes.get(i);

					// Right cells follow columnIndexes in its restored, original order and show
					// values without the "0.0000" substitution.
					if (rightDataList.get(position) != null) {
						StockItemData stockItem = rightDataList.get(position).get(index);

						String value = stockItem.stockItem;
						int color = stockItem.colorId;
						textView.setText(value);
						textView.setTextColor(color);
						if (rightDataList.get(position).get(index).bgColorId != -1)
							textView.setBackgroundColor(
									rightDataList.get(position).get(index).bgColorId);
					}
				}
			}
			//点击进入二级页面
			viewHolder.leftLayout.setOnClickListener(
					new MyItemClickListener(position,true));
			// New listeners are attached on every bind, so a recycled view always opens the row it
			// currently shows. A click passes 2 and a long press passes 4 as the page index.
			viewHolder.leftLayout.setOnLongClickListener(
					new MyItemLongClickListener(position,true));
			viewHolder.rightLayout.setOnClickListener(
					new MyItemClickListener(position,false));
			viewHolder.rightLayout.setOnLongClickListener(
					new MyItemLongClickListener(position,false));

		} catch (Resources.NotFoundException e) {
			// Only a missing resource is caught. The partly bound view is still returned.
			L.e(e.getMessage());
		}
		return convertView;
	}

	/**
	 * 自动滚到到最右边
	 * 
	 * @param leftScroll
	 */
	private void scrollToRight(final MCHScrollView leftScroll) {
		// The scroll is posted after 5 ms rather than run at once, so it happens after the new row
		// has been laid out and has a width to scroll.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				leftScroll.fullScroll(View.FOCUS_RIGHT);
			}
		}, 5);
	}

	/**
	 * Holds a row's two scroll strips, their cell containers and the price cell, so recycled views
	 * skip findViewById.
	 */
	private class ViewHolder {
		public MCHScrollView leftScroll;
		public MCHScrollView rightScroll;
		public LinearLayout leftLayout;
		public LinearLayout rightLayout;
		public TextView priceText;

	}

	private class MyItemClickListener implements View.OnClickListener {
		private int position;
		private boolean isRight = true;

		private MyItemClickListener(int position,boolean isRight) {
			this.position = position;
			this.isRight = isRight;
		}

		@Override
		public void onClick(View v) {
			// A tap opens the detail page with index 2.
			openDetailPage(position, isRight, 2);
		}
	}

	private class MyItemLongClickListener implements View.OnLongClickListener {
		private int position;
		private boolean isRight = true;

		private MyItemLongClickListener(int position, boolean isRight) {
			this.position = position;
			this.isRight = isRight;
		}

		@Override
		public boolean onLongClick(View v) {
			// A long press opens the detail page with index 4, which selects the order screen when
			// the trend k-line option is on.
			openDetailPage(position, isRight, 4);
			return false;
		}
	}

	/**
	 * 打开二级页面
	 * @param position
	 * @param isRight
	 * @param index
	 */
	private void openDetailPage(int position, boolean isRight, int index) {
		// isRight true takes stockInfos[position * 2] and false takes [position * 2 + 1], e.g. row
		// 3 maps to entry 6 or 7.
		StockInfo stockInfo = new StockInfo();
		if (isRight) {
			stockInfo = stockInfos.get(position * 2);
		} else {
			stockInfo = stockInfos.get(position * 2 + 1);
		}

		ZxStockInfo info = new ZxStockInfo();
		info.name = stockInfo.zqmc_qq;
		info.market = stockInfo.market;
		info.zqdm = stockInfo.zqdm;
		// A stockType of 0 is stored as "C"; any other value is stored as "P".
		info.hytype = (stockInfo.stockType == 0) ? "C" : "P";//看涨
		info.priceTimes = stockInfo.priceTimes;//乘数
		info.zqlb = stockInfo.zqlb;
		// The selected contract is saved as JSON under "hyinfo" before the next activity is
		// started.
		SPUtils.getInstance(context).putString("hyinfo",
				new Gson().toJson(info));//缓存详情

		Intent intent = null;
		// With the trend k-line option on, index 4 leads to OrderActivity and any other index to
		// QLTrendKlineActivity. With it off, SubMainActivity always opens and receives the index
		// as "sub_index".
		if(QlMobileApp.getInstance().mConfigInfo.isShowTrendKline()) {
			//kline activity
			if(index != 4) {
				intent = new Intent(context,
						QLTrendKlineActivity.class);
			}else {
				 intent = HqUtil.getIntent(
						new Intent(context, OrderActivity.class));
			}
		} else {
			intent = new Intent(context, SubMainActivity.class);
			intent.putExtra("sub_index", index);
		}
		context.startActivity(intent);
	}

	/**
	 * The argument is copied into stockInfos; STD rebuilds the rows from this adapter's own lists.
	 */
	public void updateData(List<StockInfo> stockInfoList) {
		if (stockInfoList == null)
			return;
		// A null argument returns early and keeps the previous rows and stockInfos.
		stockInfos = new CopyOnWriteArrayList<StockInfo>(stockInfoList);
		STD.resetListTxData(context, stockInfos, leftDataList,
				rightDataList, displayList, columnIndexes);
			notifyDataSetChanged();
	}
}
