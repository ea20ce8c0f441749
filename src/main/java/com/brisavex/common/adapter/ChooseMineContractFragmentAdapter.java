/*
 * Lists the user's saved option contracts and lets the user pick one as the current contract.
 * setStocks builds three parallel lists from the StockInfo list: display names, per-column values,
 * and the list itself. It also flags the row whose code matches the contract saved as JSON under
 * "hyinfo". getView builds one cell per column id only when it inflates a row. On later binds it
 * refills those cells and applies the selection highlight when select mode is on. A tap validates
 * the contract and saves it under "hyinfo". In select mode it then re-runs setStocks to move the
 * highlight; otherwise it opens the order screen or sets an activity result.
 */
package com.brisavex.common.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.seldato.skin.manager.util.StringUtils;

import com.google.gson.Gson;
import com.brisavex.common.fragment.ChooseMineContractFragment;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.view.HScrollViewZx;
import com.sellalia.main.activity.OrderActivity;
import com.sellalia.options.R;
import com.sellalia.options.qqtrade.bean.PositionEvent;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.HqFiledToObject;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * description: 自选合约的ListVIew Adapter
 */
public class ChooseMineContractFragmentAdapter extends BaseAdapter {

    private Context context;
    private Activity activity;
    /**
     * Row width; each column cell gets a fifth of it, so 1000 px gives 200 px cells.
     */
    private int columnWidth = 0;

    /**
     * names, stockData and stockList are filled together in setStocks, so index i of each
     * describes the same contract.
     */
    private List<String> names = new ArrayList<>();
    private List<SparseArray<StockItemData>> stockData = new ArrayList<>();
    private List<Integer> columnIds; // 列号列表
    private List<StockInfo> stockList;
    private ChooseMineContractFragment fragment;
    private boolean selectMode = false;
    public OnChooseMineContraceLisener listener;
    private ZxStockInfo selectedStock;
    public DialogUtils dialog;


    public ChooseMineContractFragmentAdapter(Context context, Activity activity, int columnWidth, List<Integer> columnIds, ChooseMineContractFragment fragment, boolean selectMode,
                                             OnChooseMineContraceLisener listener) {
        this.context = context;
        this.activity = activity;
        this.columnWidth = columnWidth;
        this.columnIds = columnIds;
        this.fragment = fragment;
        this.selectMode = selectMode;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // The count comes from names, so before setStocks runs the count is 0 and stockList is
        // never read.
        return (names == null ? 0 : names.size());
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // stockList is non-null here because setStocks assigned it before names could become
        // non-empty.
        StockInfo si = stockList.get(position);

        // 绑定缓存
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ql_item_listview_zx, parent, false);
            holder = new ViewHolder();

            // item 容器
            holder.rootLayout = (LinearLayout) convertView.findViewById(R.id.ll_main);


            // 水平滚动view
            holder.scrollView = (HScrollViewZx) convertView.findViewById(R.id.hsvc);
            holder.scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);  // 不支持过度滚动
            if (fragment != null) {
                fragment.addScrollView(holder.scrollView);
            }

            // 容器
            holder.groupLayout = (LinearLayout) convertView.findViewById(R.id.ll_group);

            // 合约名称
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);

            // Cells are created only at inflation, one per column id, and reused afterwards; the
            // fill loop below walks them by child index.
            int size = columnIds.size();
//                    初始化container布局
            for (int i = 0; i < size; i++) {
                TextView itemText = new TextView(context);
                itemText.setLayoutParams(new LinearLayout.LayoutParams(columnWidth / 5, (int) DensityUtils.dp2px(context, 40)));
                itemText.setGravity(Gravity.CENTER);
                holder.groupLayout.addView(itemText);

            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The highlight shows only in select mode; otherwise every row is white whatever
        // isCurrentSelect says.
        if (selectMode) {
            if (si != null && si.isCurrentSelect) {
                holder.rootLayout.setBackgroundColor(context.getResources().getColor(R.color.ql_divider));
            } else {
                holder.rootLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
            }
        } else {
            holder.rootLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
        }

        holder.nameView.setTextColor(context.getResources().getColor(R.color.text_red));
        holder.nameView.setText(names.get(position));
        if (si != null) {
            HqUtil.showBDMarketDrawableLeft(context, holder.nameView, si.market);
        }
        // 绑定事件
        holder.rootLayout.setOnClickListener(new MyItemClickListener(position));
        holder.rootLayout.setOnLongClickListener(new MyItemLongClickListener(position));
        holder.groupLayout.setOnClickListener(new MyItemClickListener(position));
        holder.groupLayout.setOnLongClickListener(new MyItemLongClickListener(position));

        // 设置每个竖列的值及颜色
        for (int i = 0; i < holder.groupLayout.getChildCount(); i++) {
            View view = holder.groupLayout.getChildAt(i);
            if (view instanceof TextView) {
                TextView itemText = (TextView) view;
                int columnId = columnIds.get(i);
                // Text is cleared first so a recycled cell does not keep the previous row's value
                // when this row has no entry for the column.
                itemText.setText("");
                if (stockData.get(position) != null) {
                    // stockData holds one SparseArray per row keyed by column id, so a missing id
                    // simply yields null and leaves the cell blank.
                    StockItemData sid = stockData.get(position).get(columnId);
                    if (sid != null) {
                        itemText.setText(sid.stockItem);
                        itemText.setTextColor(sid.colorId);
                    }
                }
            }
        }
        return convertView;
    }

    public static final class ViewHolder {
        public LinearLayout rootLayout;
        public LinearLayout groupLayout;
        public TextView nameView;
        public HScrollViewZx scrollView;
    }

    private class MyItemClickListener implements View.OnClickListener {
        private int position;

        private MyItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            StockInfo info = stockList.get(position);
            // Codes shorter than seven characters are refused with a notice, so a six-character
            // code stops here and an eight-character one goes on.
            if (info.zqdm.length() < 7) {
                showDialog("提示", "不能选择股票标的下单");
                return;
            }
            if (HqUtil.isZs(info.market, info.zqlb)) {
                showDialog("提示", "不能选择指数下单");
                return;
            }
            // 保存当前合约
            ZxStockInfo zxInfo = new ZxStockInfo();
            zxInfo.name = info.zqmc_qq;
            zxInfo.market = info.market;
            zxInfo.zqdm = info.zqdm;
            // stockType 0 becomes "C" and any other value becomes "P" in the saved record.
            zxInfo.hytype = (info.stockType == 0) ? "C" : "P";
            zxInfo.priceTimes = info.priceTimes;
            zxInfo.zqlb = info.zqlb;
            String ss = new Gson().toJson(zxInfo);
            // The chosen contract is written before the mode check, so it is saved in both
            // branches; getSavedStock later reads the same "hyinfo" key.
            SPUtils.getInstance(context).putString("hyinfo", ss);
            if (selectMode) {
                if (listener != null) {
                    EventBus.getDefault().post(new PositionEvent(PositionEvent.EventType.TYPE_UPDATE, null));
                }
                // 清除选中标记后重新刷新列表
                for (StockInfo info1 : stockList) {
                    info1.isCurrentSelect = false;
                }
                setStocks(stockList);
                return;
            }

            // 是否跳转到委托界面
            if (QlMobileApp.getInstance().mConfigInfo.isUseOrderActivity()) {
                Intent i = HqUtil.getIntent(new Intent(context, OrderActivity.class));
                context.startActivity(i);
            } else {
                activity.setResult(989);
            }

            // The activity is finished after either branch unless the app's configured QSID is 9.
            if (QlMobileApp.getInstance().getQSIDFromMIniFile() != 9) {
                activity.finish();
            }
        }
    }


    private class MyItemLongClickListener implements View.OnLongClickListener {

        private MyItemLongClickListener(int position) {
        }

        @Override
        public boolean onLongClick(View arg0) {
            return false;
        }
    }

    /**
     * Any exception while building or showing the dialog is logged instead of thrown; both buttons
     * only dismiss it.
     */
    public void showDialog(String title, String message) {
        try {
            dialog = new DialogUtils(activity, title, message, null, true);
            dialog.show();
            dialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    dialog.dismiss();
                }

                @Override
                public void onClickOk() {
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            L.e("BaseActivity--->DialogShow:" + e.getMessage());
        }
    }

    /**
     * 设置合约列表，并标记已保存的当前合约
     */
    public void setStocks(List<StockInfo> _stocks) {
        // The saved contract is read before the null check, so selectedStock is refreshed even
        // when _stocks is null and nothing else changes.
        selectedStock = getSavedStock();
        if (_stocks == null) {
            return;
        }

        names.clear();
        stockData.clear();
        stockList = _stocks;

        for (StockInfo si : stockList) {
            // A row is flagged only when both codes are non-empty and equal, so with no saved
            // record no row is highlighted.
            si.isCurrentSelect = selectedStock != null && !StringUtils.isEmpty(selectedStock.zqdm) && !StringUtils.isEmpty(si.zqdm) &&
                    StringUtils.isEqual(selectedStock.zqdm, si.zqdm);
            names.add(si.zqmc_qq);
            // Converts the contract's values into a SparseArray keyed by the configured column ids
            // for getView to read.
            stockData.add(HqFiledToObject.byKeyGetValue(context, si, columnIds));
        }

        notifyDataSetChanged();
    }

    public ZxStockInfo getSavedStock() {
        // Returns null when nothing is stored under "hyinfo"; otherwise the stored JSON is parsed
        // back into a ZxStockInfo.
        String lastStock = QlMobileApp.getInstance().spUtils.getString("hyinfo");
        if (!TextUtils.isEmpty(lastStock)) {
            Gson gson = new Gson();
            return gson.fromJson(lastStock, ZxStockInfo.class);
        }
        return null;
    }

    public void setSelectMode(boolean selectMode) {
    }


    public interface OnChooseMineContraceLisener {
    }
}
