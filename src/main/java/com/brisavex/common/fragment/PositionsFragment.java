/*
 * Shows the option positions on the order page and links the selected one to the order form.
 * loadColumns reads the column layout once. onResume, onHiddenChanged and setRefreshFlag all lead
 * to refreshData, which sends the query with this fragment's handler. handleResponse passes the
 * reply to loadPositions, which rebuilds positionList and keeps the earlier selection if it can. A
 * tap selects a row and reports it to the host through the listener. The host sends prices and
 * margins back through updatePriceInfo and updateUnitMargin. positionList and selectedPosition are
 * shared by the adapter and by the summary line that updateOrderInfo builds.
 */
package com.brisavex.common.fragment;

import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.TradePosition;
import com.sellalia.common.net.MDBF;
import com.sellalia.options.R;
import com.sellalia.utils.L;
import com.sellalia.utils.STD;

import java.util.ArrayList;
import java.util.List;

/**
 * 下单页的持仓标签：查询 [146,218] 期权持仓，列取自 opt_期权持仓列表（c1 为合约名称列）。
 * 点选一行把该持仓交给下单页，下单页再把当前价格、保证金等回传到选中行下方的提示里
 */
public class PositionsFragment extends BaseFragment {
    private static final String TAG = PositionsFragment.class.getSimpleName();

    private ListView listView;
    private TextView nameHeaderView;
    private LinearLayout headerLayout;
    private TextView resultView;
    private TextView orderInfoView;

    /**
     * Reply field numbers for the columns after the first, in header order. The adapter makes one
     * cell per key.
     */
    private final List<Integer> columnKeys = new ArrayList<>();
    /**
     * Reply field of the first, name column. While it is 0, no name value is stored in
     * reponseValues.
     */
    private int nameKey;
    /**
     * Reply column holding the position side (ccfx in the config); 0 when unset.
     */
    private int positionDirection;
    private final List<PositionInfo> positionList = new ArrayList<>();
    private final PositionListAdapter adapter = new PositionListAdapter();
    private OnOptionsInfoListener optionsInfoListener;

    /**
     * Set by the order page when positions may have changed; the next time the tab is shown the
     * list is queried again.
     */
    private boolean refreshFlag = false;
    /**
     * Either null or an entry of the current positionList. A reload or an empty reply replaces it.
     */
    private PositionInfo selectedPosition;

    // Values handed over by the order page for the selected position.
    private String currentPrice = "";
    private int priceKind;
    private String positionBzj = "";
    private String positionKysl = "";
    private String orderPrice = "";

    /**
     * Callbacks to the order page that hosts this tab.
     */
    public interface OnOptionsInfoListener {
        void loadPositionInfo(PositionInfo positionInfo);

        void updateAccountInfo(MDBF mdbf);

        String getMeltCeilingTip(int orderType);

        void onSelectPosition(PositionInfo positionInfo, boolean isPositionTransfer);

        double getBzj(int num);

        void onPositionsLoaded(List<PositionInfo> list);
    }

    public void setOnOptionsInfoListener(OnOptionsInfoListener listener) {
        this.optionsInfoListener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_positions;
    }

    @Override
    public void initData() {
        listView = rootView.findViewById(R.id.lv_positions);
        nameHeaderView = rootView.findViewById(R.id.tv_name);
        headerLayout = rootView.findViewById(R.id.ll_title_group);
        resultView = rootView.findViewById(R.id.tv_result);
        orderInfoView = rootView.findViewById(R.id.tv_order_info);
    }

    @Override
    public void initView() {
        loadColumns();
        listView.setAdapter(adapter);
        // The item position indexes positionList directly, because the titles sit in a separate
        // layout and not in a list header.
        listView.setOnItemClickListener((parent, view, position, id) -> selectPosition(positionList.get(position)));
    }

    /**
     * c1 names the contract column; every later column gets a quarter of the screen width.
     */
    private void loadColumns() {
        iniFile = app.getTradeCfg();
        columnKeys.clear();
        int count = iniFile.ReadInt("opt_期权持仓列表", "cn", 0);
        positionDirection = iniFile.ReadInt("opt_期权持仓列表", "ccfx", 0);
        for (int i = 0; i < count; i++) {
            String value = iniFile.ReadString("opt_期权持仓列表", "c" + (i + 1), "");
            String title = STD.getValue(value, 1, ',');
            int filedKey = STD.getValueInt(STD.getValue(value, 3, ','), 1, ':');
            if (i == 0) {
                nameKey = filedKey;
                nameHeaderView.setText(title);
                continue;
            }
            TextView titleView = new TextView(context);
            // Header cells and row cells both use screenWidth / 4, so they line up. On a 1080 px
            // screen each column is 270 px.
            titleView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 4, LinearLayout.LayoutParams.MATCH_PARENT));
            titleView.setGravity(Gravity.CENTER);
            titleView.setText(title);
            titleView.setTextColor(getResources().getColor(R.color.text_gray));
            headerLayout.addView(titleView);
            columnKeys.add(filedKey);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden tab does not query on resume. It queries when shown only if refreshFlag was set
        // in the meantime.
        if (!isHidden()) {
            refreshData();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && refreshFlag) {
            refreshData();
        }
    }

    /**
     * Queries the option positions; the 218 reply comes back through handleResponse.
     */
    public void refreshData() {
        // The flag is cleared before the login check, so a refresh skipped for lack of login is
        // not retried when the tab is next shown.
        refreshFlag = false;
        if (app == null || !app.isTradeLogin || app.mTradeqqNet == null) {
            return;
        }
        if (mainHandler == null) {
            initMainHandler();
        }
        AccountInfo.BasicInfo info = app.qqAccountInfo.mBasicInfo;
        TradePosition bean = new TradePosition();
        bean.zjzh = info.ZJZH;
        bean.tradePwd = info.PassWord;
        // The handler is attached before each send because other screens also use the trade link.
        app.mTradeqqNet.setHandler(mainHandler);
        app.mTradeqqNet.sendPositionRequest218(bean);
    }

    /**
     * A visible tab queries at once; a hidden one waits until it is shown.
     */
    public void setRefreshFlag(boolean refreshFlag) {
        this.refreshFlag = refreshFlag;
        // A tab that is hidden or not resumed keeps the flag, and onHiddenChanged acts on it
        // later.
        if (refreshFlag && isAdded() && !isHidden() && resumed) {
            refreshData();
        }
    }

    @Override
    public void handleResponse(Message msg) {
        L.i(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        // Only arg1 is checked here, with no arg2 filter.
        if (msg.arg1 != 218) {
            return;
        }
        if (msg.what == 100 && msg.obj instanceof MDBF) {
            loadPositions((MDBF) msg.obj);
        } else if (msg.what == 102) {
            selectedPosition = null;
            positionList.clear();
            showList();
            if (optionsInfoListener != null) {
                optionsInfoListener.onPositionsLoaded(positionList);
            }
        }
    }

    private void loadPositions(MDBF reader) {
        if (getActivity() == null) {
            return;
        }
        // The selection is saved by contract code and side before the old objects are discarded,
        // so it can be matched in the new rows.
        String selectedCode = selectedPosition == null ? null : selectedPosition.hydm;
        int selectedType = selectedPosition == null ? -1 : selectedPosition.type;
        selectedPosition = null;
        positionList.clear();
        int count = reader.getRecordCount();
        for (int i = 0; i < count; i++) {
            reader.moveToRow(i);
            PositionInfo info = new PositionInfo();
            info.tradeMarket = reader.getInt(7);
            info.gdzh = reader.getString(5);
            info.hydm = reader.getString(20);
            info.hyName = reader.getString(22);
            info.hyType = reader.getString(23);
            info.typeName = reader.getString(27);
            info.bdFlag = reader.getInt(28);
            info.bdName = reader.getString(29);
            info.kysl = reader.getString(31);
            info.fdyk = reader.getString(32);
            info.bzj = reader.getString(33);
            info.num = reader.getString(34);
            // num and sjcc both read field 34.
            info.sjcc = reader.getString(34);
            info.cjsz = reader.getString(35);
            info.CBJ = reader.getString(40);
            info.nowPrice = reader.getString(41);
            info.type = reader.getInt(positionDirection);
            info.isHasPosition = true;
            if (nameKey != 0) {
                info.reponseValues.put(nameKey, reader.getString(nameKey).trim());
            }
            for (Integer key : columnKeys) {
                info.reponseValues.put(key, reader.getString(key).trim());
            }
            // Rows without a positive holding are left out.
            double holding;
            // Example: sjcc "5" is kept, while "0", "" or text that is not a number gives 0 and
            // the row is skipped. A selected position whose holding drops to zero therefore loses
            // its selection.
            try {
                holding = Double.parseDouble(info.sjcc);
            } catch (Exception e) {
                holding = 0;
            }
            if (holding <= 0) {
                continue;
            }
            // The previous selection survives a refresh when the same contract and side are held.
            if (TextUtils.equals(selectedCode, info.hydm) && selectedType == info.type) {
                info.isSelected = true;
                selectedPosition = info;
            }
            positionList.add(info);
        }
        showList();
        if (optionsInfoListener != null) {
            optionsInfoListener.onPositionsLoaded(positionList);
        }
    }

    private void showList() {
        resultView.setVisibility(positionList.isEmpty() ? View.VISIBLE : View.GONE);
        listView.setVisibility(positionList.isEmpty() ? View.GONE : View.VISIBLE);
        adapter.notifyDataSetChanged();
        // Refreshes the summary line, so it hides when a reload drops the selection.
        updateOrderInfo();
    }

    private void selectPosition(PositionInfo info) {
        for (PositionInfo item : positionList) {
            // Compares by identity, so exactly one entry (the tapped one) is marked.
            item.isSelected = item == info;
        }
        selectedPosition = info;
        adapter.notifyDataSetChanged();
        if (optionsInfoListener != null) {
            optionsInfoListener.onSelectPosition(info, true);
        }
        updateOrderInfo();
    }

    /**
     * Called by the order page whenever its price or contract changes.
     */
    public void updatePriceInfo(String currentPrice, int priceKind, String positionBzj, String positionKysl,
                                String orderPrice, StockInfo stockInfo) {
        this.currentPrice = currentPrice;
        this.priceKind = priceKind;
        this.positionBzj = positionBzj;
        this.positionKysl = positionKysl;
        this.orderPrice = orderPrice;
        // Only the selected position of the contract on the order page is described.
        if (selectedPosition != null && stockInfo != null && !TextUtils.equals(stockInfo.zqdm, selectedPosition.hydm)) {
            return;
        }
        updateOrderInfo();
    }

    /**
     * Stores the unit margin of one contract on every position of that contract.
     */
    public void updateUnitMargin(String code, String margin) {
        // Every position with that code gets the margin, for example both sides of one contract.
        for (PositionInfo info : positionList) {
            if (TextUtils.equals(info.hydm, code)) {
                info.dwbzj = margin;
            }
        }
        adapter.notifyDataSetChanged();
        updateOrderInfo();
    }

    private void updateOrderInfo() {
        // Null before initData has run.
        if (orderInfoView == null) {
            return;
        }
        if (selectedPosition == null) {
            orderInfoView.setVisibility(View.GONE);
            return;
        }
        StringBuilder sb = new StringBuilder(selectedPosition.hyName == null ? "" : selectedPosition.hyName);
        // The host's available quantity is preferred. When it is empty, the position's own kysl is
        // used.
        sb.append("  可用:").append(TextUtils.isEmpty(positionKysl) ? selectedPosition.kysl : positionKysl);
        if (!TextUtils.isEmpty(currentPrice)) {
            sb.append("  现价:").append(currentPrice);
        }
        if (!TextUtils.isEmpty(orderPrice)) {
            sb.append("  委托价:").append(orderPrice);
        }
        // Example: positionBzj "0" and dwbzj "120.5" show 120.5. When both are empty, the margin
        // part is left out.
        String bzj = TextUtils.isEmpty(positionBzj) || "0".equals(positionBzj) ? selectedPosition.dwbzj : positionBzj;
        if (!TextUtils.isEmpty(bzj)) {
            sb.append("  保证金:").append(bzj);
        }
        orderInfoView.setText(sb.toString());
        orderInfoView.setVisibility(View.VISIBLE);
    }

    private class PositionListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return positionList.size();
        }

        @Override
        public Object getItem(int position) {
            return positionList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Cells are built once per new row view, one for each column key known at that moment.
            // The loop below is bounded by the child count as well.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.ql_item_listview_positions, parent, false);
                LinearLayout group = convertView.findViewById(R.id.ll_group);
                for (int i = 0; i < columnKeys.size(); i++) {
                    TextView textView = new TextView(context);
                    textView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 4, LinearLayout.LayoutParams.MATCH_PARENT));
                    textView.setGravity(Gravity.CENTER);
                    group.addView(textView);
                }
            }
            PositionInfo info = positionList.get(position);
            convertView.setBackgroundColor(getResources().getColor(info.isSelected ? R.color.bg_gray : R.color.ql_page_bg));
            TextView nameView = convertView.findViewById(R.id.tv_name);
            nameView.setText(info.hyName);
            nameView.setTextColor(getResources().getColor(R.color.ql_text_main));
            LinearLayout group = convertView.findViewById(R.id.ll_group);
            for (int i = 0; i < columnKeys.size() && i < group.getChildCount(); i++) {
                TextView textView = (TextView) group.getChildAt(i);
                String value = info.reponseValues.get(columnKeys.get(i));
                // Columns with no value show "--".
                textView.setText(TextUtils.isEmpty(value) ? "--" : value);
                textView.setTextColor(getResources().getColor(R.color.ql_text_main));
            }
            return convertView;
        }
    }
}
