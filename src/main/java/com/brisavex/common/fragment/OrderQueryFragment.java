/*
 * Shows a horizontally scrollable table of option query results, either same-day orders, same-day
 * trades or history trades, chosen by the query_child_type argument, and lets the user pick a row
 * to drive order entry. initView reads the column layout from a trade config section. initFields,
 * onResume and reconnect events send a query through TradeNetProcess. Replies arrive as
 * ResponseEvent, are filtered by func and subfunc, and handleResponse parses them into queryInfos
 * (loadOrders) or positionInfos (loadPositions). Selection lives in each item's isSelected flag
 * plus selectedIndex and selectedInfo, and is reported to an OnQueryInfoClickListener, while
 * scrollViews keeps the header and every row scrolling together.
 */
package com.brisavex.common.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.seldato.skin.manager.loader.SkinManager;
import cn.seldato.skin.manager.util.StringUtils;

import com.google.gson.Gson;
import com.brisavex.common.adapter.OrderQueryAdapter;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.TMenu;
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.common.bean.TradePosition;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.TradeNetProcess;
import com.sellalia.common.view.LinkageHScrollView;
import com.sellalia.options.R;
import com.sellalia.utils.L;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.STD;
import com.sellalia.utils.TextSizeUtils;
import com.sellalia.utils.TradeUtilQQ;

import io.reactivex.Flowable;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrderQueryFragment extends BaseFragment implements LinkageHScrollView.OnScrollViewListener, OrderQueryAdapter.OnItemClickListener {
    private final static String LOG_TAG = OrderQueryFragment.class.getSimpleName();
    private RelativeLayout bufferLayout;
    protected ProgressBar progressBar;
    protected TextView resultView;
    private LinkageHScrollView headerScroll;
    private ListView listView;
    private TextView nameView;
    private LinearLayout groupLayout;
    /**
     * Field keys of the second and later configured columns, in config order; loadOrders reads
     * each of them into FiledList and the adapter receives the same list.
     */
    private List<Integer> columnKeys = new ArrayList<>();
    /**
     * Field key of the first configured column, whose value loadOrders reads into hyName for the
     * fixed name column.
     */
    private int nameFieldKey;
    private int queryChildType;//查询类型(当日委托、当日成交、历史成交)
    /**
     * Every scroll view that moves in step with the others; initData puts the header in first, and
     * rows are added later through bindScrollView.
     */
    protected List<LinkageHScrollView> scrollViews = new ArrayList<>();
    private int dividerColor;
    /**
     * Read from the func1 entry of the config section; used both to send the query and to
     * recognise its reply in onEvent.
     */
    private int func, subfunc;
    private OrderQueryAdapter adapter;
    /**
     * Position in queryInfos of the highlighted row, or -1 for none; loadOrders resets it on every
     * reload.
     */
    private int selectedIndex = -1;
    private OnQueryInfoClickListener clickListener = null;
    private List<OrderQueryInfo> queryInfos = new ArrayList<>();
    /**
     * Order last picked by the user; selectPosition marks positions whose hydm equals its zqdm,
     * and a type 6 event clears it.
     */
    private OrderQueryInfo selectedInfo;
    private TMenu mTMenu;
    private List<PositionInfo> positionInfos = new ArrayList<>();

    public static OrderQueryFragment newInstance(Bundle args) {
        OrderQueryFragment fragment = new OrderQueryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs nameView, groupLayout and dividerColor, which initData sets, so it relies on initData
     * having run first. It takes func from part 1 and subfunc from part 2 of the comma-separated
     * func1 entry, then reads cn column entries c1, c2 and so on. Each entry gives header text as
     * part 1, and part 3 holds a colon-separated value whose first piece is the field key.
     */
    private void initColumns(String title) {
        iniFile = app.getTradeCfg();
        String value = iniFile.ReadString(title, "func1", "");
        func = STD.getValueInt(value, 1, ',');
        subfunc = STD.getValueInt(value, 2, ',');
        int colCount = iniFile.ReadInt(title, "cn", 0);
        for (int i = 0; i < colCount; i++) {
            String key = "c" + (i + 1);
            value = iniFile.ReadString(title, key, "");
            String name = STD
                    .getValue(value, 1, ',');
            key = STD.getValue(value, 3, ',');
            int filed = STD.getValueInt(key, 1, ':');
            L.i(LOG_TAG, "filedKey:" + filed);
            // The first column becomes the fixed name column; each other column gets a header cell
            // screenWidth / 5 wide, so on a 1080 pixel screen each cell is 216 pixels and five fit
            // across before scrolling.
            if (i != 0) {
                TextView view = new TextView(context);
                view.setLayoutParams(new LinearLayout.LayoutParams(
                        screenWidth / 5, LinearLayout.LayoutParams.MATCH_PARENT));
                view.setGravity(Gravity.CENTER);
                view.setText(name);
                view.setTextColor(getResources().getColor(R.color.text_gray));
                TextSizeUtils.setTextSize(view, context, R.dimen.page_center_list_control_size);
                view.setBackgroundColor(dividerColor);
                groupLayout.addView(view);
                columnKeys.add(filed);
            } else {
                nameFieldKey = filed;
                nameView.setText(name);
            }
        }
    }

    /**
     * Does nothing until the trade login flag is set; type 14 sends the date range stored in the
     * arguments, and any other type sends a query with subfunc.
     */
    public void initFields() {
        if (app.isTradeLogin) {
            if (queryChildType == 14)
                queryHistory(getArguments().getString("startdate"), getArguments().getString("enddate"));
            else
                queryPositions(subfunc);
        }
    }

    /**
     * Shows the spinner and hides the list until a reply arrives. It points the shared trade
     * connection at mainHandler, then sends the account id and password from the account's basic
     * info together with the date range.
     */
    public void queryHistory(String startdate, String endDate) {
        setLoadingState(true, true);
        listView.setVisibility(View.GONE);
        L.i(LOG_TAG, "startDate:" + startdate + " endDate:" + endDate);
        app.mTradeqqNet.setHandler(mainHandler);
        TradeBaseBean mQueryBean = new TradeBaseBean();
        AccountInfo.BasicInfo bi = app.qqAccountInfo.mBasicInfo;
        mQueryBean.zjzh = bi.ZJZH;
        mQueryBean.tradePwd = bi.PassWord;
        mQueryBean.dataStart = startdate;
        mQueryBean.dataStop = endDate;
        TradeNetProcess.queryHistory(app.mTradeqqNet, mQueryBean, func, subfunc);
    }

    /**
     * Same request as queryHistory but without a date range, sent through the same
     * TradeNetProcess.queryHistory call with func and the given subfunc.
     */
    public void queryPositions(int subfunc) {
        setLoadingState(true, true);
        listView.setVisibility(View.GONE);
        app.mTradeqqNet.setHandler(mainHandler);
        TradeBaseBean position = new TradeBaseBean();
        AccountInfo.BasicInfo bi = app.qqAccountInfo.mBasicInfo;
        position.zjzh = bi.ZJZH;
        position.tradePwd = bi.PassWord;
        TradeNetProcess.queryHistory(app.mTradeqqNet, position, func, subfunc);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent event) {
        int type = event.getType();
        int what = event.getWhat();
        int arg1 = event.getArg1();
        Object obj = event.getObj();
        Message msg = new Message();
        msg.arg1 = arg1;
        msg.arg2 = event.getArg1();
        msg.obj = obj;
        msg.what = what;
        L.i(LOG_TAG, "onEvent--->type:" + type + "--->[" + what + "," + arg1 + "]");

        if (type == 1) {
            if ((event.getArg2() == func && arg1 == subfunc) || arg1 == 218) {
                handleResponse(msg);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            initFields();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isResumed() && !isHidden())
            if (app.isTradeLogin) {
                if (queryChildType == 14)
                    queryHistory(getArguments().getString("startdate"), getArguments().getString("enddate"));
                else
                    queryPositions(subfunc);
            }
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_order_query;
    }

    @Override
    public void initView() {
        queryChildType = getArguments().getInt("query_child_type");
        switch (queryChildType) {
            case 10:
                initColumns("opt_期权当日委托");
                break;
            case 12:
                initColumns("opt_期权当日成交");
                break;
            case 14:
                initColumns("opt_期权历史成交");
                break;
            default:
                break;
        }
    }

    @Override
    public void initData() {
        dividerColor = SkinManager.getInstance().getColor(R.color.ql_divider);
        nameView = (TextView) rootView.findViewById(R.id.tv_name);
        nameView.setBackgroundColor(dividerColor);
        headerScroll = (LinkageHScrollView) rootView.findViewById(R.id.lhsv);
        bindScrollView(headerScroll);
        groupLayout = (LinearLayout) rootView.findViewById(R.id.ll_group);
        listView = (ListView) rootView.findViewById(R.id.lv_query);
        bufferLayout = (RelativeLayout) rootView.findViewById(R.id.rl_buffer);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pb);
        resultView = (TextView) rootView.findViewById(R.id.tv_result);
        if (app.mTMenu.menuList.isEmpty()) {
            Gson gson = new Gson();
            mTMenu = gson.fromJson(app.spUtils.getString("txbj_menu"), TMenu.class);
        } else {
            mTMenu = app.mTMenu;
        }
    }

    public void setClickListener(OnQueryInfoClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Three states. While loading, the buffer shows the spinner. When done with result true, the
     * buffer shows the result text. When done with result false, the buffer is hidden so the list
     * is seen. loadOrders passes queryInfos.isEmpty(), so the result text appears only when no
     * rows came back.
     */
    protected void setLoadingState(boolean loading, boolean result) {
        if (loading) {
            bufferLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            resultView.setVisibility(View.GONE);
        } else {
            if (result) {
                bufferLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                resultView.setVisibility(View.VISIBLE);
            } else {
                bufferLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                resultView.setVisibility(View.GONE);
            }
        }
    }

    @SuppressLint("CheckResult")
    private void loadPositions(MDBF reader) {
        positionInfos.clear();
        int ccfxPos = iniFile.ReadInt("opt_期权下单持仓列表", "ccfx", 0);
        Observable.range(0, reader.getRecordCount())
                .flatMap(integer -> {
                    // Every read below refers to the current row, so the cursor must be moved
                    // first.
                    reader.moveToRow(integer);
                    PositionInfo positionInfo = new PositionInfo();
                    positionInfo.hyName = reader.getString(22).trim();
                    positionInfo.type = reader.getInt(ccfxPos);
                    positionInfo.tradeMarket = reader.getInt(7);
                    positionInfo.gdzh = reader.getString(5);
                    positionInfo.kysl = reader.getString(31);
                    positionInfo.hydm = reader.getString(20);
                    positionInfo.typeName = reader.getString(27);
                    positionInfo.fdyk = reader.getString(32);
                    positionInfo.isHasPosition = true;
                    positionInfo.num = reader.getString(34);
                    positionInfo.hyType = reader.getString(23);
                    positionInfo.bdFlag = reader.getInt(28);
                    positionInfo.bdName = reader.getString(29);
                    positionInfo.bdNum = reader.getString(54);
                    positionInfo.CBJ = reader.getString(40);
                    positionInfo.buyCb = reader.getString(36);
                    positionInfo.bzj = reader.getString(33);
                    positionInfo.sjcc = reader.getString(34);
                    positionInfo.xj = reader.getString(41);
                    positionInfo.nowPrice = reader.getString(41);
                    positionInfo.ccjj = reader.getString(48);
                    // When closed-position data is hidden, a row is dropped unless sjcc is a
                    // number above zero: "0" or "" is dropped, while "3" is kept.
                    if (!SPUtils.getInstance(context).isShowPingCangData()) {
                        if (StringUtils.isEmpty(positionInfo.sjcc) || !StringUtils.isNumeric(positionInfo.sjcc)) {
                            return Observable.empty();
                        } else if (!(Double.parseDouble(positionInfo.sjcc) > 0)) {
                            return Observable.empty();
                        }
                    }
                    return Observable.just(positionInfo);
                }).subscribe(positionInfo -> positionInfos.add(positionInfo), throwable -> {
            L.e(throwable.getMessage());
        }, () -> {
            selectPosition();
        });
    }

    @SuppressLint("CheckResult")
    private void selectPosition() {
        if (selectedInfo == null) return;
        AtomicReference<PositionInfo> pos = new AtomicReference<>();
        Observable.fromIterable(positionInfos)
                .map(positionInfo -> {
                    positionInfo.isSelected = false;
                    return positionInfo;
                })
                .filter(positionInfo -> TextUtils.equals(positionInfo.hydm, selectedInfo.zqdm))
                .map(positionInfo -> {
                    positionInfo.isSelected = true;
                    return positionInfo;
                })
                .subscribe(pos::set, throwable -> {
                    L.e(throwable.getMessage());
                }, () -> {
                    if (clickListener != null) {
                        if (pos.get() != null) {
                            clickListener.onPositionSelected(pos.get());
                        } else {
                            clickListener.onPositionSelected(null);
                        }
                    }
                });
    }

    @Override
    public void onMultiEvent(MultiEvent mEvent) {
        super.onMultiEvent(mEvent);
        if (!isHidden() && mEvent.getType() == 8) {
            onResume();
        }
    }

    @SuppressLint("CheckResult")
    @Override
    public void onEvent(MultiEvent mEvent) {
        super.onEvent(mEvent);
        if (mEvent.getType() == 3) {
            if (mEvent.getData() instanceof String && TextUtils.equals("DisconnectQQSucceed", (String) mEvent.getData())) {
                if (app.isTradeLogin && !isHidden() && resumed) {
                    if (queryChildType == 14)
                        queryHistory(getArguments().getString("startdate"), getArguments().getString("enddate"));
                    else
                        queryPositions(subfunc);
                }
            }
        } else {
            if (isHidden()) return;
            if (mEvent.getType() == 6) {
                // Cleared first so selectPosition cannot match positions against an order picked
                // before the contract changed.
                selectedInfo = null;
                ZxStockInfo hyInfo = TradeUtilQQ.getCurHyInfo();
                if (hyInfo == null) return;
                AtomicBoolean selected = new AtomicBoolean(false);
                // Clears every flag and keeps rows whose hyName equals the contract name. collect
                // stores only the first match, since it puts only into an empty map, so at most
                // one row is chosen: with two rows of the same name, the earlier one wins. The
                // chain runs synchronously, so selected is already final when the check below
                // reads it.
                Observable.fromIterable(queryInfos)
                        .map(orderQueryInfo -> {
                            orderQueryInfo.isSelected = false;
                            return orderQueryInfo;
                        })
                        .filter(orderQueryInfo -> TextUtils.equals(hyInfo.name, orderQueryInfo.hyName))
                        .collect((Callable<HashMap<String, OrderQueryInfo>>) HashMap::new, (hashMap, orderQueryInfo) -> {
                            if (hashMap.isEmpty()) {
                                hashMap.put(orderQueryInfo.zqdm, orderQueryInfo);
                            }
                        })
                        .subscribe(hashMap -> Observable.fromIterable(hashMap.values())
                                .subscribe(orderQueryInfo -> {
                                    selected.set(true);
                                    orderQueryInfo.isSelected = true;
                                    adapter.notifyDataSetChanged();
                                    int index = TradeUtilQQ.getListIndex(queryInfos, orderQueryInfo);
                                    if (index != -1) onItemClick(orderQueryInfo, index);
                                }));
                // With no match the flags were still cleared, so the list is redrawn here to drop
                // the old highlight.
                if (!selected.get() && adapter != null) adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void handleResponse(Message msg) {
        L.i(LOG_TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            case 102:
                setLoadingState(false, true);
                listView.setVisibility(View.VISIBLE);
                break;
            case 100:
                if (16 == func && msg.arg1 == subfunc) {
                    if (msg.obj instanceof MDBFNew)
                        loadOrders((MDBFNew) msg.obj);
                } else if (msg.arg1 == 218) {
                    if (!isHidden()) loadPositions((MDBF) msg.obj);
                }
                listView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @SuppressLint("CheckResult")
    public void bindScrollView(final LinkageHScrollView newScroll) {
        newScroll.setOnScrollViewListener(this);
        AtomicBoolean atomicBoolean = new AtomicBoolean(false);
        if (scrollViews.isEmpty()) {
            scrollViews.add(newScroll);
        } else {
            Flowable.fromIterable(scrollViews)
                    .map(linkageHScrollView -> linkageHScrollView.equals(newScroll))
                    .subscribe(aBoolean -> {
                        if (aBoolean) {
                            atomicBoolean.set(true);
                        }
                    }, throwable -> {
                        L.e(throwable.getMessage());
                    }, () -> {
                        if (!atomicBoolean.get()) {
                            newScroll.post(() -> newScroll.scrollTo(headerScroll.lastScrollX, headerScroll.lastScrollY));
                            scrollViews.add(newScroll);
                        }
                    });
        }
    }

    @Override
    public void onScrollChanged(LinkageHScrollView scrollView, int x, int y, int oldx, int oldy) {
        for (LinkageHScrollView linkageHScrollView : scrollViews) {
            if (scrollView != linkageHScrollView) { // 防止重复滑动
                linkageHScrollView.scrollTo(x, y);
            }
        }
    }

    /**
     * Returns early when detached, since the adapter needs the activity. Each reader row becomes
     * one OrderQueryInfo whose FiledList maps column keys to trimmed text. For type 10 it also
     * reads the code and flags and preselects the first row that matches the current contract.
     */
    private void loadOrders(MDBFNew reader) {
        if (getActivity() == null) return;
        queryInfos.clear();
        selectedIndex = -1;
        OrderQueryInfo selInfo = null;
        int orderCount = reader.getRecordCount();
        for (int i = 0; i < orderCount; i++) {
            reader.moveToRow(i);
            OrderQueryInfo order = new OrderQueryInfo();
            order.hyName = reader.getString(nameFieldKey);
            order.market = reader.getInt(22);
            if (queryChildType == 10) {
                order.zqdm = reader.getString(736);
                order.hyType = reader.getString(1704);
                order.posType = reader.getInt(1032);
                order.bdFlag = reader.getInt(1751);
                if (selectedIndex < 0) {
                    ZxStockInfo hyInfo = TradeUtilQQ.getCurHyInfo();
                    if (hyInfo != null) {
                        // Order market 1 maps to 18 and any other value maps to 19. For example, a
                        // row with market 1 and the same zqdm matches a current contract whose
                        // market is 18. The selectedIndex < 0 guard lets only the first match be
                        // chosen.
                        byte market = (byte) (order.market == 1 ? 18 : 19);
                        if (TextUtils.equals(order.zqdm, hyInfo.zqdm) && hyInfo.market == market) {
                            order.isSelected = true;
                            selInfo = order;
                            selectedIndex = i;
                        }
                    }
                }
            }
            // 合约名为空时，按字段183从菜单中取名称
            if (nameFieldKey == 737 && StringUtils.isEmpty(order.hyName.trim()) && mTMenu != null && mTMenu.menuList.size() > 0) {
                // The loop does not stop at a match, so if several menu entries share a code, the
                // last one sets the name.
                for (TypeTmenu typeTmenu : mTMenu.menuList) {
                    if (typeTmenu.code.equals(reader.getString(183))) {
                        order.hyName = typeTmenu.name;
                        order.FiledList.put(737, typeTmenu.name);
                    }
                }
            }
            for (int col : columnKeys) {
                String value = reader.getString(col).trim();
                order.FiledList.put(col, value);
                // Example: the status does not contain 开仓 or 平仓, field 1998 is empty and field
                // 1750 is "2", so 平仓 is appended. Field 1750 "G" replaces the status with 合约持仓调整,
                // and any other 1750 value appends the empty 1998 text.
                if (col == 220) {
                    // 状态后追加开平仓类型
                    value = reader.getString(col).trim();
                    String temp = "开仓";
                    if (value.contains("开仓") || value.contains("平仓")) {
                        temp = "";
                    } else {
                        String jKind = reader.getString(1998);
                        if (StringUtils.isEmpty(jKind)) {
                            String hskind = reader.getString(1750);
                            if ("1".equals(hskind)) {
                                temp = "开仓";
                            } else if ("2".equals(hskind)) {
                                temp = "平仓";
                            } else if ("G".equals(hskind)) {
                                temp = "合约持仓调整";
                                value = "";
                            } else {
                                temp = jKind;
                            }
                        } else {
                            temp = jKind;
                        }
                    }
                    value = value + temp;
                    order.FiledList.put(col, value);
                }
                // Runs whenever column 737 is configured, even when it is not the name field. It
                // checks the raw column text, not the status text built above.
                if (col == 737 && StringUtils.isEmpty(value.trim()) && mTMenu != null && mTMenu.menuList.size() > 0) {
                    for (TypeTmenu typeTmenu : mTMenu.menuList) {
                        if (typeTmenu.code.equals(reader.getString(183))) {
                            order.hyName = typeTmenu.name;
                            order.FiledList.put(737, typeTmenu.name);
                        }
                    }
                }
            }
            if (!TextUtils.isEmpty(order.zqdm)) {
                order.zqdm = order.zqdm.trim();
            }
            if (!TextUtils.isEmpty(order.hyName)) {
                order.hyName = order.hyName.trim();
            }
            queryInfos.add(order);
        }

        // An empty result shows the result text; otherwise the buffer is hidden and the list
        // shows.
        setLoadingState(false, queryInfos.isEmpty());
        // Created once and reused on later loads; this fragment serves as both listener arguments.
        if (adapter == null) {
            adapter = new OrderQueryAdapter(getActivity(), screenWidth, columnKeys, this, this);
            listView.setAdapter(adapter);
        }
        adapter.setData(queryInfos);
        // Reports the preselected row as if the user had tapped it, which also makes it
        // selectedInfo.
        if (selInfo != null && selectedIndex != -1) {
            onItemClick(selInfo, selectedIndex);
        }
    }

    @SuppressLint("CheckResult")
    @Override
    public void onItemClick(OrderQueryInfo item, int position) {
        if (queryChildType == 10 && clickListener != null) {
            String state = item.FiledList.get(220), lockState = "锁定";
            if (TextUtils.equals(state, lockState) || TextUtils.equals(state, "解锁")) {
                showErrorDialog("不能选择标的下单");
            } else {
                this.selectedInfo = item;
                StockInfo hyInfo = new StockInfo();
                hyInfo.zqmc = item.hyName;
                hyInfo.zqmc_qq = item.hyName;
                hyInfo.zqdm = item.zqdm;
                hyInfo.market = (byte) (item.market == 1 ? 18 : 19);
                clickListener.onStockSelected(hyInfo);
                List<OrderQueryInfo> orderQueryInfos = adapter.getData();
                Observable.fromIterable(orderQueryInfos)
                        .subscribe(orderQueryInfo -> orderQueryInfo.isSelected = false);
                if (selectedIndex >= 0) {
                    orderQueryInfos.get(selectedIndex).isSelected = false;
                }
                orderQueryInfos.get(position).isSelected = true;
                selectedIndex = position;
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * onItemClick calls onStockSelected with the picked order, and selectPosition calls
     * onPositionSelected with the matching position or null.
     */
    public interface OnQueryInfoClickListener {
        void onStockSelected(StockInfo hyInfo);

        void onPositionSelected(PositionInfo item);
    }
}
