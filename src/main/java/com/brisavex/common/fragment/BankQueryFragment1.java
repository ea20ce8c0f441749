/*
 * Lists fund transfer records in a horizontally scrollable table. The "isBank" argument picks the
 * trade config section, which supplies both the column layout and the query codes. initData looks
 * up the views and initView builds the headers from the config, so initData has to run first.
 * queryTransfer then sends a history query over either the options or the stock trade connection.
 * Matching replies are turned into per-row field maps for the adapter. Registered scroll views are
 * kept in step by mirroring each scroll to the others.
 */
package com.brisavex.common.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.seldato.skin.manager.loader.SkinManager;
import cn.seldato.skin.manager.util.StringUtils;

import com.brisavex.common.adapter.BankQueryAdapter1;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.BeakQueryInfo;
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.TradeNetProcess;
import com.sellalia.common.view.LinkageHScrollView;
import com.sellalia.options.R;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.STD;

import java.util.ArrayList;
import java.util.List;

/**
 * 出入金流水查询类
 */
public final class BankQueryFragment1 extends BaseFragment implements LinkageHScrollView.OnScrollViewListener {

    private TextView nameView;
    private ListView queryListView;
    private LinkageHScrollView headerScrollView;
    private LinearLayout groupLayout;
    private List<String> titles;
    /**
     * Field keys in config order. Index 0 belongs to the fixed name column and the rest to the
     * scrolling columns.
     */
    private final List<Integer> columnKeys = new ArrayList<>();
    private List<LinkageHScrollView> scrollViews = new ArrayList<>();
    private MIniFile tradeConfig = null;
    private BankQueryAdapter1 queryAdapter;
    private List<BeakQueryInfo> queryResults = new ArrayList<>();
    /**
     * Defaults to true when no arguments are given. It picks between the "opt_银衍操作记录" and
     * "opt_银证操作记录" sections.
     */
    private boolean isBankMode = true;
    /**
     * Both codes come from the func1 entry. bankQueryArg is also what handleResponse matches
     * against arg1.
     */
    private int bankQueryWhat = 0;
    private int bankQueryArg = 0;
    private View bankListItemView;
    private int textColor;
    private int dividerColor;


    public static BankQueryFragment1 newInstance(Bundle args) {
        BankQueryFragment1 newInstance = new BankQueryFragment1();
        newInstance.setArguments(args);
        return newInstance;
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_bank_query;
    }

    @Override
    public void initView() {
        initFields();
        //初始化listView的标题
        String name;
        bankListItemView.setVisibility(View.VISIBLE);
        // Starts at 1 because column 0 is shown in nameView. Each other column gets a header a
        // quarter of the screen wide with the divider colour as its background.
        for (int i = 1; i < columnKeys.size(); i++) {
            TextView titleText = new TextView(context);
            titleText.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 4, LinearLayout.LayoutParams.MATCH_PARENT));
            titleText.setGravity(Gravity.CENTER);
            titleText.setText(titles.get(i));
            titleText.setTextColor(textColor);
            titleText.setPadding(0, 15, 0, 15);
            titleText.setBackgroundColor(dividerColor);
            titleText.setTextSize(14);
            groupLayout.addView(titleText);
        }

        if (titles != null && !titles.isEmpty()) {
            name = titles.get(0);
            nameView.setText(name);
            nameView.setTextSize(14);
        }

        queryAdapter = new BankQueryAdapter1(getActivity(), screenWidth, columnKeys, this);
        queryListView.setAdapter(queryAdapter);
        queryTransfer();
    }

    @Override
    public void initData() {
        dividerColor = SkinManager.getInstance().getColor(R.color.ql_divider);
        textColor = SkinManager.getInstance().getColor(R.color.ql_text_main);

        nameView = rootView.findViewById(R.id.tv_name);
        nameView.setBackgroundColor(dividerColor);
        headerScrollView = rootView.findViewById(R.id.lhsv);
        addScrollView(headerScrollView);

        groupLayout = rootView.findViewById(R.id.ll_group);

        queryListView = rootView.findViewById(R.id.lv_query);

        bankListItemView = rootView.findViewById(R.id.view_bank_list_item);
    }

    @Override
    public void handleResponse(Message msg) {
        // Only replies whose arg1 equals the configured query code are parsed. Other replies are
        // ignored.
        if (msg.what == 100 && msg.arg1 == bankQueryArg) {
            if (msg.obj instanceof MDBFNew) {
                parseBankList((MDBFNew) msg.obj);
            }
        }
    }

    /**
     * 初始化字段
     */
    private void initFields() {
        // The config is loaded once and reused on later calls.
        if (tradeConfig == null) {
            tradeConfig = app.getTradeCfg();
        }

        if (getArguments() != null) isBankMode = getArguments().getBoolean("isBank");

        titles = new ArrayList<>();
        new ArrayList<Integer>();
        // The keys are cleared so that rebuilding does not append duplicate columns.
        columnKeys.clear();

        String record = isBankMode ? "opt_银衍操作记录" : "opt_银证操作记录";
        // 取配置文件中列字段个数
        int count = tradeConfig.ReadInt(record, "cn", 0);

        String func = tradeConfig.ReadString(record, "func1", "");
        bankQueryWhat = STD.getValueInt(func, 1, ',');
        bankQueryArg = STD.getValueInt(func, 2, ',');

        // Entries are read from c1 to cn inclusive, each giving a title and a field key taken from
        // its third comma part, so titles and columnKeys keep the same order.
        for (int i = 1; i < count + 1; i++) {
            String key_id = "c" + i;
            String colParams = tradeConfig.ReadString(record, key_id, "");
            String name = STD.getValue(colParams, 1, ',');
            int filedKey = STD.getValueInt(STD.getValue(colParams, 3, ','), 1, ':');
            titles.add(name);
            columnKeys.add(filedKey);
        }
    }

    private void queryTransfer() {
        if (mainHandler == null) {
            initMainHandler();
        }
        // The stored transferType decides which connection is used, and it must match a logged-in
        // account. "transfer_type_qq" needs the options login and "transfer_type" needs the stock
        // login. Otherwise no request is sent and the table stays empty.
        String transferType = app.spUtils.getString("transferType");
        TradeBaseBean info = new TradeBaseBean();
        // Starts at record 1 and requests 0 records, using the configured query codes.
        info.start = 1;
        info.requesNum = 0;
        if (app.isTradeLogin && !StringUtils.isEmpty(transferType) && "transfer_type_qq".equals(transferType)) {
            app.mTradeqqNet.setHandler(mainHandler);
            info.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
            info.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
            TradeNetProcess.queryHistory(app.mTradeqqNet, info, bankQueryWhat, bankQueryArg);
        } else if (app.isGpLogin && !StringUtils.isEmpty(transferType) && "transfer_type".equals(transferType)) {
            app.mTradegpNet.setHandler(mainHandler);
            info.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
            info.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
            TradeNetProcess.queryHistory(app.mTradegpNet, info, bankQueryWhat, bankQueryArg);
        }

    }

    /**
     * 解析出入金流水
     *
     * @param bdf 响应数据
     */
    private void parseBankList(MDBFNew bdf) {
        if (getActivity() == null) {
            return;
        }
        // The same list is cleared and refilled, then passed to the adapter again.
        queryResults.clear();
        int rows = bdf.getRecordCount();

        for (int i = 0; i < rows; i++) {
            bdf.moveToRow(i);
            BeakQueryInfo infobank = new BeakQueryInfo();
            // 保存字段要显示的所有字段数据
            infobank.FiledList.clear();
            // Every configured column, including the name column, is stored under its field key.
            for (int j = 0; j < columnKeys.size(); j++) {
                int key = columnKeys.get(j);
                String value = bdf.getString(key);
                infobank.FiledList.put(key, value);
            }
            queryResults.add(infobank);
        }
        queryAdapter.setData(queryResults);
    }

    /**
     * Each registered view reports its scrolls to this fragment and is kept in line with the
     * others.
     */
    public void addScrollView(LinkageHScrollView scrollView) {
        scrollView.setOnScrollViewListener(this);
        scrollViews.add(scrollView);
    }

    @Override
    public void onScrollChanged(LinkageHScrollView scrollView, int x, int y, int oldX, int oldY) {
        for (LinkageHScrollView view : scrollViews) {
            // The view that scrolled is skipped, so it is not driven back while the user is moving
            // it.
            if (scrollView != view) {
                view.smoothScrollTo(x, y);
            }
        }
    }
}
