/*
 * Turns the account's option positions into a list of combination filings that the user can pick
 * and submit. queryPositions asks for positions, and the reply reaches handleResponse, where
 * loadPositions rebuilds positionList and requests quotes tagged PAGE_ID_POSITION. quoteHandler
 * merges those quotes into the positions and calls filterCombinations, which sorts positions into
 * buy, sell and covered buckets for the current market. Pairs then pass through the
 * checkSameMarket to checkStrikePrice chain into buildCombination, which fills depositList for the
 * adapter. Tapping a row (onItemClick2) sends a fileable-amount query (arg1 112), first fetching
 * contract detail (arg1 1) for ZXJ, then opens GroupDepositDialog, whose confirm sends the order
 * (arg1 113) and posts a delayed -8 message that handleResponse treats as a refresh. The fields
 * currentDeposit, currentPosition and pendingCount carry state between these asynchronous replies.
 */
package com.brisavex.common.fragment;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.seldato.skin.manager.loader.SkinManager;
import cn.seldato.skin.manager.util.StringUtils;

import com.google.gson.Gson;
import com.brisavex.common.adapter.ZuHeShengBaoAdapter;
import com.brisavex.views.GroupDepositDialog;
import com.brisavex.views.HScrollViewZHSB;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.GroupDepositBean;
import com.sellalia.common.bean.GroupDepositInfo;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.QuerQqinforBean;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.TMenu;
import com.sellalia.common.bean.TradePosition;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.bean.ZuHeCeLueTypeData;
import com.sellalia.common.bean.ZuHeCelueType;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.view.ScrollListView;
import com.sellalia.options.R;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DecimalFormatUtil;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.NumConverter;
import com.sellalia.utils.NumberUtil;
import com.sellalia.utils.STD;
import com.sellalia.utils.TradeUtil;
import com.sellalia.utils.TradeUtilQQ;
import com.sellalia.utils.rxjava.RxTimer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 *描述：申报持仓(组合申报)
 */
public class CombinationFragment extends BaseFragment implements View.OnClickListener, ZuHeShengBaoAdapter.AdapterItemClickListener {

    private final static String TAG = CombinationFragment.class.getSimpleName();

    /**
     * Tags for quote requests: quoteHandler reads the pageId of the first returned StockInfo to
     * tell position quotes from the benchmark quote, and a type-list reply (arg1 115) is only used
     * when its pageId equals PAGE_ID_POSITION.
     */
    public static int PAGE_ID_POSITION = 106;
    public static int PAGE_ID_BENCHMARK = 107;

    private ScrollListView groupListView;
    private GridView typeGridView;//组合策略类型
    private LinearLayout titleGroupLayout;//列头

    /**
     * Read from the skin in initData and used by initFields as the header cell background, so
     * initData must have run before initView builds the header.
     */
    private int dividerColor;
    /**
     * Read from the login ini with default 0; the value 11 makes the local floating P/L use
     * format2, and any other value uses getDoubleValue2String with 3 digits.
     */
    private int exchangeCode;//券商代码
    /**
     * One record field id per configured column, in column order, merged columns included;
     * setPositionAttribute copies each of these fields into reponseValues, so a repeated id only
     * keeps its last read.
     */
    protected List<Integer> fieldKeys = new ArrayList<>();
    /**
     * Cleared and refilled on every position reply, then updated in place by each quote reply;
     * filterCombinations builds all combinations from it, and deposit entries hold references to
     * these same objects.
     */
    private final ArrayList<PositionInfo> positionList = new ArrayList<>();
    /**
     * Quote request list built in step with positionList: one entry per position with its contract
     * code and quote market.
     */
    ArrayList<StockInfo> stockList = new ArrayList<>();
    private TMenu tMenu = null;
    /**
     * Replaced wholesale by each position-page quote reply, so findMatchingStock only ever
     * searches the latest batch.
     */
    private final List<StockInfo> stockInfos = new ArrayList<>();//保存持仓合约最新的行情
    /**
     * Every horizontal scroller that scrolls in step; the header is added first, and row scrollers
     * are appended by registerScrollView, which reads the last entry's offset.
     */
    protected List<HScrollViewZHSB> scrollViews = new ArrayList<>();
    /**
     * filterCombinations only buckets positions whose tradeMarket is in the same group as this
     * value, with 18 and 1 as one group and 19 and 2 as the other; any other value leaves the buy
     * and sell lists empty.
     */
    private int marketType = 18;//市场

    private List<ZuHeCelueType> comboTypeList = new ArrayList<>();//组合策略类型
    private ZuHeCelueType selectedType = null;//选中的组合类型
    /**
     * Highlights the matching cell in typeAdapter; -1 means nothing is highlighted. The type-list
     * reply changes selectedType without touching this index.
     */
    private int selectedIndex = -1;//选中的下标
    /**
     * The same instance is handed to groupAdapter, so clearing and refilling it here is what the
     * list shows once setGroups is called again.
     */
    List<GroupDepositInfo> depositList = new ArrayList<>();

    /**
     * Row most recently tapped; the contract-detail reply, the fileable-amount reply and the
     * dialog's confirm all read it.
     */
    private GroupDepositInfo currentDeposit;
    /**
     * Set only in the ZXJ path of onItemClick2 and reset to null on every tap, so contract-detail
     * replies outside that path are ignored.
     */
    PositionInfo currentPosition;
    /**
     * Count of contract-detail replies still outstanding; onItemClick2 sets it to 1, each matching
     * reply decrements it, and the fileable-amount query is only sent when it reaches 0.
     */
    private int pendingCount = -1;//需要请求的次数
    private StockInfo currentStock;//当前选择的合约行情
    /**
     * Set from the PAGE_ID_BENCHMARK quote reply and passed to TradeUtil.getBzj; it keeps the
     * previous value until a new reply arrives.
     */
    private StockInfo benchmarkStock;//基准证券信息

    private ProgressBar progressBar;
    public HScrollViewZHSB headerScrollView;
    public HScrollViewZHSB bodyScrollView;
    private QuickAdapter<ZuHeCelueType> typeAdapter;
    ZuHeShengBaoAdapter groupAdapter;
    private TextView emptyView;

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_combination;
    }

    @Override
    public void initView() {
        // initFields adds header views to titleGroupLayout, which initData binds, so the views
        // must already be bound when this runs.
        initFields();

        // When the in-memory quote menu is empty, the menu is rebuilt from the JSON cached under
        // "txbj_menu"; quoteHandler later uses it to fill position names that arrive empty.
        if (app.mTMenu.menuList.isEmpty()) {
            tMenu = new Gson().fromJson(app.spUtils.getString("txbj_menu"), TMenu.class);
        } else {
            tMenu = app.mTMenu;//从缓存里获取报价合约列表
        }

        exchangeCode = app.getMIniFile().ReadInt("login", "qsdm", 0);

        initAdapters();
        bindListeners();

        // The adapter keeps this list instance, which filterCombinations later clears and refills.
        groupAdapter.setGroups(depositList);//设置全部合约组合

        // Both callers of selectDefaultType pass the comboTypeList field itself, so the adapter
        // and the scan below see the same list.
        selectDefaultType(comboTypeList);
    }

    @Override
    public void initData() {
        titleGroupLayout = (LinearLayout) rootView.findViewById(R.id.ll_title_group);
        groupListView = (ScrollListView) rootView.findViewById(R.id.lv_group);
        typeGridView = (GridView) rootView.findViewById(R.id.lv_type);
        headerScrollView = (HScrollViewZHSB) rootView.findViewById(R.id.hsvc);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        dividerColor = SkinManager.getInstance().getColor(R.color.ql_divider);

        // The header goes in first so the shared list is never empty once rows start registering
        // their own scrollers.
        scrollViews.add(headerScrollView);
        headerScrollView.setViews(scrollViews, this);

        emptyView = (TextView) rootView.findViewById(R.id.tv_result);
    }

    /**
     * Keeps the caller's list by reference, then reselects KS; if the adapters do not exist yet,
     * initView applies the same list later.
     */
    public void refreshComboTypes(List<ZuHeCelueType> typeList) {
        this.comboTypeList = typeList;
        L.i(TAG, "operate: refresheZuHeCelueType");
        selectDefaultType(comboTypeList);
    }

    /**
     * 刷新策略类型列表，并默认选中跨式空头
     */
    private void selectDefaultType(List<ZuHeCelueType> typeList) {
        // Before initAdapters has run, typeAdapter is null and nothing happens here; initView
        // calls this again once the adapter exists.
        if (typeAdapter != null) {
            typeAdapter.replaceAll(comboTypeList);
            // Picks the first entry whose comboCode is "KS": for types [CNSJC, KS, ZXJ]
            // selectedIndex becomes 1. If no entry matches, the previous selection is kept and no
            // filtering runs.
            for (int i = 0; i < typeList.size(); i++) {
                ZuHeCelueType type = typeList.get(i);
                if (type != null && !StringUtils.isEmpty(type.comboCode) && "KS".equals(type.comboCode)) {
                    selectedType = type;
                    selectedIndex = i;
                    // While hidden, filtering is skipped; showing the fragment requeries
                    // positions, and the quote reply then filters with this selection.
                    if (!isHidden()) {
                        filterCombinations(selectedType);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Gets quote results both as the handler given to HqUtil.request_hq_36 and through direct
     * calls from onEvent for arg1 36. Only what 100 with arg1 36 carries data; what -100, 102 and
     * 106 just hide the progress bar.
     */
    @SuppressLint("HandlerLeak")
    private final Handler quoteHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            L.i(TAG, "what:" + msg.what + " arg1:" + msg.arg1);

            switch (msg.what) {
                case 100: {
                    if (msg.arg1 == 36) {

                        List<StockInfo> stockInfos = (List<StockInfo>) msg.obj;
                        // An empty reply or a null first element is dropped, because the first
                        // element's pageId is what decides which request this reply answers.
                        if (stockInfos == null || stockInfos.isEmpty() || stockInfos.get(0)==null){
                            return;
                        }

                        if (stockInfos.get(0).pageId == PAGE_ID_POSITION) {
                            //持仓
                            CombinationFragment.this.stockInfos.clear();
                            CombinationFragment.this.stockInfos.addAll(stockInfos);

                            // Positions without a matching quote keep the values from the previous
                            // reply.
                            for (PositionInfo info : positionList) {

                                StockInfo stockInfo = findMatchingStock(info);
                                if (stockInfo == null) {
                                    continue;
                                }

                                //更新最新的现价
                                info.nowPrice = TradeUtilQQ.getPositionInfoNowPrice(stockInfo);

                                // Each quote price field is passed to NumConverter.Int2Decimal,
                                // with the quote's priceTimes given as both the second and the
                                // third argument.
                                float buyFlo = stockInfo.buy;
                                byte buyByte = stockInfo.priceTimes;
                                info.buyPrice = NumConverter.Int2Decimal(buyFlo, buyByte, buyByte);

                                float sellFlo = stockInfo.sell;
                                byte sellByte = stockInfo.priceTimes;
                                info.sellPrice = NumConverter.Int2Decimal(sellFlo, sellByte, sellByte);

                                float zrjsjFlo = stockInfo.ZRJSJ;
                                byte zrjsjByte = stockInfo.priceTimes;
                                info.zrjsjPrice = NumConverter.Int2Decimal(zrjsjFlo, zrjsjByte, zrjsjByte);

                                // xqj, which checkStrikePrice compares between legs and the spread
                                // branches of buildCombination subtract, is taken from this quote
                                // field.
                                float xqjFlo = stockInfo.zxj;
                                byte xqjByte = stockInfo.priceTimes;
                                info.xqj = NumConverter.Int2Decimal(xqjFlo, xqjByte, xqjByte);

                                //单位规模
                                info.unit = stockInfo.VOLUNIT;

                                //到期日
                                info.dqDate = String.valueOf(stockInfo.dqDate);
                                //剩余天数
                                info.dqDays = DateUtils.daysBetween(String.valueOf(stockInfo.dqDate),DateUtils.getCurDate());

                                // Local P/L is quantity × unit × price change, with the sign
                                // chosen by direction. For example, type 0, sjcc 3, nowPrice 0.25,
                                // CBJ 0.20 and unit 10000 give (0.25-0.20)×3×10000 = 1500; the
                                // same numbers on a short position give -1500.
                                if (app.mConfigInfo.isLocalMarginCalc() || app.mConfigInfo.isLocalProfitCalc()) {//本地计算浮动盈亏
                                    try {
                                        // An empty or non-positive sjcc sets fdyk to "0". A value
                                        // that cannot be parsed, such as an empty nowPrice or CBJ,
                                        // is caught and logged, and fdyk keeps its previous value.
                                        if (!TextUtils.isEmpty(info.sjcc) && Integer.parseInt(info.sjcc) > 0) {
                                            int zlcc = Integer.parseInt(info.sjcc);//总量持仓
                                            double nowPrice = Double.parseDouble(info.nowPrice);//现价
                                            double cbj = Double.parseDouble(info.CBJ);//成本
                                            short dwgm = stockInfo.VOLUNIT;//单位规模
                                            double fdyk = 0;
                                            if (info.type == 0) {//多头
                                                fdyk = (nowPrice - cbj) * zlcc * dwgm;
                                            } else {//空头
                                                fdyk = (cbj - nowPrice) * zlcc * dwgm;
                                            }
                                            if (exchangeCode == 11) {
                                                info.fdyk = DecimalFormatUtil.format2(fdyk);
                                            } else {
                                                info.fdyk = NumConverter.getDoubleValue2String(fdyk,3);
                                            }
                                        } else {
                                            info.fdyk = "0";
                                        }
                                    } catch (Exception e) {
                                        L.e(e.getMessage());
                                    }
                                }
                            }

                            // Runs after all prices are merged; for each position with an empty
                            // zqmc, the name comes from the first menu entry whose code equals
                            // zqdm.
                            for (PositionInfo info : positionList) {
                                if (TextUtils.isEmpty(info.zqmc)) {//手动设置
                                    for (TypeTmenu menu : tMenu.menuList) {
                                        if (TextUtils.equals(menu.code, info.zqdm)) {
                                            info.zqmc = menu.name;
                                            break;//改变名称后退出本循环
                                        }
                                    }
                                }
                            }

                            //重新计算现价和其他的值后，重新计算组合
                            filterCombinations(selectedType);
                        } else if (stockInfos.get(0).pageId == PAGE_ID_BENCHMARK) {
                            //基准证券信息
                            CombinationFragment.this.benchmarkStock = stockInfos.get(0);
                        }
                    }
                }
                break;
                case -100:
                case 102:
                case 106: {
                    progressBar.setVisibility(View.GONE);
                }
                break;
                default:
                    break;
            }

        }
    };

    /**
     * 初始化title栏属性
     */
    private void initFields() {
        // Section "opt_期权组合申报持仓new" has a column count "cn" and entries "c1", "c2" and so on; each
        // entry is split on ',' into a label (part 1) and a part 3 whose ':'-separated part 1 is
        // the record field id.
        iniFile = app.getTradeCfg();
        StringBuilder nameBuilder = new StringBuilder();
        int total = iniFile.ReadInt("opt_期权组合申报持仓new", "cn", 0);
        iniFile.ReadInt("opt_期权组合申报持仓new", "ccfx", 0);
        for (int i = 0; i < total; i++) {
            String colNumber = "c" + (i + 1);

            String str = iniFile.ReadString("opt_期权组合申报持仓new", colNumber, "");// 列名称
            String colunmName = STD.getValue(str, 1, ',');
            String columnStr = STD.getValue(str, 3, ',');
            int filedKey = STD.getValueInt(columnStr, 1, ':');
            L.i(TAG, "filedKey:"+filedKey+" label:"+colunmName);

            nameBuilder.append(colunmName);
            // Columns 1 and 3 are merged with the next one, so their labels get a '/' and no view
            // of their own. With six columns A to F the header reads A, B/C, D/E and F, with
            // widths 1/3 + 3×2/9 = 1 screen width.
            if(i == 1||i == 3)//与下一列合并显示
                nameBuilder.append("/");
            else{
                TextView tv = new TextView(context);
                if (i == 0) {
                    //名称column width = 1/3 screenWidth
                    tv.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 3, LinearLayout.LayoutParams.MATCH_PARENT));
                } else {
                    tv.setLayoutParams(new LinearLayout.LayoutParams(screenWidth * 2 / 9, LinearLayout.LayoutParams.MATCH_PARENT));
                }
                tv.setGravity(Gravity.CENTER);
                tv.setText(nameBuilder.toString());
                tv.setTextColor(getResources().getColor(R.color.text_gray));
                tv.setTextSize(12);
                tv.setBackgroundColor(dividerColor);
                titleGroupLayout.addView(tv);

                // Reset only after a view is emitted, so a merged label stays in the builder until
                // the next column joins it.
                nameBuilder.delete(0, nameBuilder.length());//清空转为下个字段
            }

            // Added for every column, merged ones included, so fieldKeys ends up with cn entries.
            fieldKeys.add(filedKey);
        }
    }

    private void bindListeners() {
        typeGridView.setOnItemClickListener(itemClickListener);
    }

    /**
     * typeAdapter's convert draws the highlight from selectedIndex, so any change to selectedIndex
     * needs notifyDataSetChanged for the grid to follow.
     */
    private void initAdapters() {
        groupAdapter = new ZuHeShengBaoAdapter(context, this, this);

        typeAdapter = new QuickAdapter<ZuHeCelueType>(context, R.layout.ql_item_deposit_type) {
            @Override
            protected void convert(BaseAdapterHelper helper, ZuHeCelueType item) {
                helper.setText(R.id.tv_type, item.comboName);
                // The cell at selectedIndex gets the filled background and every other cell the
                // gray one.
                helper.getView(R.id.ll_group).setBackgroundDrawable(selectedIndex == helper.getPosition() ? getResources().getDrawable(R.drawable.btn_backgroud_full) : getResources().getDrawable(R.drawable.btn_gray1_full));
            }
        };
        typeGridView.setAdapter(typeAdapter);
        typeAdapter.replaceAll(comboTypeList);

        groupListView.setAdapter(groupAdapter);
        //禁止越界滚动效果
        groupListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    public void onClick(View view) {
        view.getId();

    }

    /**
     * 切换市场
     * @param marketType
     */
    public void setMarketType(int marketType) {
        this.marketType = marketType;

        //切换市场时候先清空列表
        if (groupAdapter != null) {
            depositList.clear();
            groupAdapter.setGroups(depositList);
        }

        refreshIfVisible();
    }

    /**
     * Every refresh path funnels through here, so hidden fragments never send a position query.
     */
    private void refreshIfVisible() {
        if (!isHidden()) {
            queryPositions();
        }
    }

    @Override
    public void onEvent(MultiEvent event) {
        super.onEvent(event);
    }

    /**
     * Only event type 8 triggers a requery, and only while visible.
     */
    @Override
    public void onMultiEvent(MultiEvent event) {
        super.onMultiEvent(event);
        if (!isHidden() && event.getType() == 8) {
            refreshIfVisible();
        }
    }

    /**
     * Showing the fragment requeries positions when logged in to trading and subscribes to events;
     * hiding it unsubscribes, so onEvent(ResponseEvent) gets nothing while hidden.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        L.i(TAG, "hidden:" + hidden);
        if (!hidden) {
            if (app.isTradeLogin) {
                refreshIfVisible();//当fragment切换到可见时候，则初始化查询
            }

            registerEventBus();
        } else {
            unregisterEventBus();
        }
    }

    /**
     * Paired with onResume: events are subscribed only between resume and pause.
     */
    @Override
    public void onPause() {
        super.onPause();
        unregisterEventBus();
    }

    /**
     * refreshIfVisible still checks isHidden, so resuming while hidden subscribes without
     * querying.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (app.isTradeLogin) {
            refreshIfVisible();//当fragment切换到可见时候，则初始化查询
        }

        registerEventBus();
    }

    /**
     * Scrolls every linked scroller back to the start and puts the header back into the shared
     * list if it is missing, so later row registrations have it to copy from.
     */
    public void resetScrollPositions() {
        Iterator iter = scrollViews.iterator();
        while (iter.hasNext()) {
            HScrollViewZHSB result = (HScrollViewZHSB) iter.next();
            result.smoothScrollTo(0, 0);
        }
        if (headerScrollView != null) {
            headerScrollView.smoothScrollTo(0, 0);
            if (!scrollViews.contains(headerScrollView)) {
                scrollViews.add(headerScrollView);
            }
        }
    }

    /**
     * Shows the spinner before sending; the position reply is routed through mainHandler to
     * handleResponse. An exception, for example from missing account info, is only logged.
     */
    public void queryPositions() {
        try {
            L.i(TAG, "[16,8] 个股持仓查询");
            progressBar.setVisibility(View.VISIBLE);
            TradePosition tp = new TradePosition();
            tp.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
            tp.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;

            if (app.mTradeqqNet != null) {
                app.mTradeqqNet.setHandler(mainHandler);
                app.mTradeqqNet.sendPositionQuery(tp);
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * Repackages the bus event as a Message and dispatches it synchronously on the main thread.
     * Position and contract-detail replies (arg2 16 with arg1 8 or 1) go to handleResponse, quote
     * replies (arg1 36) go to quoteHandler, and anything else is dropped here.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent event) {
        event.getRequestCode();
        int what = event.getWhat();
        int arg1 = event.getArg1();
        int arg2 = event.getArg2();

        Message msg = new Message();
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = event.getObj();
        msg.what = what;

        if (arg2 == 16 && (arg1 == 1 ||arg1== 8)) {
            handleResponse(msg);
        } else if (arg1 == 36) {
            quoteHandler.handleMessage(msg);
        }
    }

    /**
     * 回调处理
     * @param msg
     */
    @Override
    public void handleResponse(Message msg) {
        // Every reply except the type-list reply (arg1 115) hides the spinner first.
        L.i(TAG, "what:" + msg.what + " arg1:" + msg.arg1 +(",arg2:"+msg.arg2));

        if(msg.arg1!=115){
            progressBar.setVisibility(View.GONE);
        }

        switch (msg.what) {
            // -8 is the message posted one second after an order reply, so positions are requeried
            // once the order has had time to register.
            case -8:
                refreshIfVisible();//委托后延时刷新持仓
                break;
            case 100:{
                int requestType = msg.arg1;
                // A 218 reply carrying MDBF ends handling here.
                if(requestType == 218&& msg.obj instanceof MDBF){
                    MDBF reader = (MDBF) msg.obj;
                    return;
                }

                if (msg.arg2 == 16 && msg.arg1 == 8 && msg.obj instanceof MDBFNew) {
                    //持仓查询
                    MDBFNew mdbfReader = (MDBFNew) msg.obj;
                    loadPositions(mdbfReader);
                }else if(msg.arg1 == 1&& msg.arg2 == 16&& msg.obj instanceof MDBFNew){//查询合约代码返回
                    MDBFNew mdbfReader = (MDBFNew) msg.obj;
                    String priductNo = mdbfReader.getString(736);
                    String code = mdbfReader.getString(183);//证券代码
                    String name = mdbfReader.getString(184);//证券名称
                    String dwbzj = mdbfReader.getString(1714);//单位保证金

                    if(currentPosition!=null&& !StringUtils.isEmpty(currentPosition.hydm)&&TextUtils.equals(currentPosition.hydm,priductNo)){
                        pendingCount--;
                        //找到匹配的合约,设置对应的数据
                        currentPosition.zqdm = code;
                        currentPosition.zqmc = name;
                        currentPosition.dwbzj = dwbzj;
                    }else{
                        return;//不是期望请求的合约
                    }

                    //备兑转普通时计算保证金并请求可申报数量
                    if(currentDeposit!=null&&!StringUtils.isEmpty(currentDeposit.cldm)&&TextUtils.equals(currentDeposit.cldm,"ZXJ")
                            &&currentPosition!=null&& currentDeposit.topValues !=null){

                        PositionInfo position = currentPosition;
                        // Only covered positions (bdFlag 1) continue; any other position ends
                        // handling here, with no fileable-amount query and no dialog.
                        if (position.bdFlag != 1) {
                            return;
                        }
                        currentDeposit.kysl = currentDeposit.kbsl = position.kysl;

                        if(Double.parseDouble(position.bzj)>0&&Double.parseDouble(position.kysl)>0){
                            //bzj:保证金    ；   kysl:可用数量
                            currentDeposit.dwbzjsq = NumConverter.divide(position.bzj, position.kysl,2);//单位保证金减少额
                        }else {
                            currentDeposit.dwbzjsq = position.dwbzj;//1714:单位保证金
                        }
                        currentDeposit.dwbzjsf = "0";//单位保证金释放额
                        currentDeposit.bzjsf = "0";//保证金释放额合计

                        currentDeposit.isShowbzjsq = true;//显示单位保证金减少额，不显示释放额
                        currentDeposit.isShowbzjsf = false;

                        // With a single outstanding detail request, the first matching reply
                        // brings pendingCount to 0 and sends the fileable-amount query.
                        if(pendingCount ==0){
                            requestGroupDeposit(currentDeposit);
                        }
                    }
                }else if(msg.arg1 == 112&& msg.obj instanceof MDBFNew){//组合申报可申报数量查询
                    MDBFNew mdbfReader = (MDBFNew) msg.obj;
                    String kbsl = mdbfReader.getString(825);//可申报数量
                    if(currentDeposit!=null){
                        try{
                            if (!TextUtils.isEmpty(kbsl) && NumberUtil.parseInt(kbsl) > 0) {
                                currentDeposit.kbsl = kbsl;
                            }
                            if(TextUtils.isEmpty(currentDeposit.kbsl)||NumberUtil.parseInt(currentDeposit.kbsl)<=0){
                                currentDeposit.kbsl = currentDeposit.kysl;
                            }

                            showDepositDialog(currentDeposit);
                        }catch (Exception e){
                            L.e(e.getMessage());
                        }
                    }
                }else if(msg.arg1 == 113&& msg.obj instanceof MDBFNew){//组合申报委托返回
                    MDBFNew mdbfReader = (MDBFNew) msg.obj;
                    String info = mdbfReader.getString(193);
                    if(!TextUtils.isEmpty(info)){
                        showErrorDialog("委托编号:"+info);
                    }else{
                        showErrorDialog("委托成功");
                    }
                    mainHandler.sendEmptyMessageDelayed(-8,1000L);//委托完成后刷新持仓
                }else if(msg.arg1 == 115&& msg.obj instanceof ZuHeCeLueTypeData){
                    ZuHeCeLueTypeData data = (ZuHeCeLueTypeData) msg.obj;
                    if (data.pageId == PAGE_ID_POSITION) {
                        List<ZuHeCelueType> zuHeCelueTypeList = data.zuHeCelueTypeList;
                        if (zuHeCelueTypeList == null || zuHeCelueTypeList.size() == 0)
                            return;

                        ZuHeCelueType comboMainType = data.zuHeCelueTypeList.get(0);
                        comboMainType = fillComboName(comboMainType);//填充名称（默认查询的第一个策略类型）
                        selectedType = comboMainType;

                        filterCombinations(selectedType);//处理申报（查询完默认的组合策略后）
                    }
                }
            }
            break;
            case 102:
                break;
            default: {
                progressBar.setVisibility(View.GONE);
                break;
            }
        }
    }

    /**
     * Fills comboName in place and returns the same object. An unknown code sets the name to "",
     * and a null comboCode makes the String switch throw NullPointerException, so callers must
     * supply a code.
     */
    private ZuHeCelueType fillComboName(ZuHeCelueType mainType) {
        //组合类型 CNSJC:认购牛市价差   CXSJC:认购熊市价差   PNSJC:认沽牛市价差  PXSJC:认沽熊市价差  KS:跨式空头 KKS:宽跨式空头  ZBD:普通转备兑  ZXJ:备兑转普通
        String comboName = "";//需要手动填充组合策略名称
        switch (mainType.comboCode){
            case "CNSJC":
                comboName = "认购牛市价差";
                break;
            case "CXSJC":
                comboName = "认购熊市价差";
                break;
            case "PNSJC":
                comboName = "认沽牛市价差";
                break;
            case "PXSJC":
                comboName = "认沽熊市价差";
                break;
            case "KS":
                comboName = "跨式空头";
                break;
            case "KKS":
                comboName = "宽跨式空头";
                break;
            case "ZBD":
                comboName = "普通转备兑";
                break;
            case "ZXJ":
                comboName = "备兑转普通";
                break;
        }

        mainType.comboName = comboName;
        return mainType;
    }

    /**
     * Rebuilds positionList and the matching quote request list row by row, then requests quotes
     * tagged PAGE_ID_POSITION; combinations are rebuilt only when those quotes arrive. A reply
     * with zero rows empties both lists and still sends the empty request.
     */
    public void loadPositions(MDBFNew mdb) {
        positionList.clear();
        stockList.clear();

        int count = mdb.getRecordCount();
        for (int i = 0; i < count; i++) {
            mdb.moveToRow(i);

            PositionInfo positionInfo = new PositionInfo();
            setPositionAttribute(mdb, positionInfo);
            positionList.add(positionInfo);


            StockInfo stockInfo = new StockInfo();
            stockInfo.zqdm = positionInfo.hydm;
            // Quote market is 18 for trade market 1 or 18 and 19 for everything else.
            stockInfo.market = (byte) ((positionInfo.tradeMarket == 1 || positionInfo.tradeMarket == 18) ? 18 : 19);
            stockList.add(stockInfo);
        }

        HqUtil.request_hq_36(stockList, PAGE_ID_POSITION, quoteHandler);
    }

    /**
     * Copies fixed record fields into the position and marks it as held; the custom column fields
     * from fieldKeys are stored trimmed in reponseValues.
     */
    private void setPositionAttribute(MDBFNew mdb, PositionInfo positionInfo) {
        positionInfo.tradeMarket = mdb.getInt(22);//交易所代码
        positionInfo.gdzh = mdb.getString(190); //股东账户
        positionInfo.hyName = mdb.getString(737);//合约名称
        positionInfo.hydm = mdb.getString(736);//合约代码
        positionInfo.typeName = mdb.getString(1752);//类型名称
        positionInfo.kysl = mdb.getString(212);//可用数量
        positionInfo.fdyk = mdb.getString(198);//浮动盈亏
        positionInfo.isHasPosition = true;
        positionInfo.num = mdb.getString(1753);//数量
        positionInfo.hyType = mdb.getString(1704);//合约类型
        positionInfo.contractID = mdb.getString(1758);//合约内码
        // bdFlag 1 routes a position into the covered lists, blocks it in checkBdFlag, and is
        // required by ZXJ; ZBD requires 0.
        positionInfo.bdFlag = mdb.getInt(1751);//备兑  0:非备兑  1：备兑
        positionInfo.bdName = mdb.getString(1754);//备兑类型
        positionInfo.sjcc = mdb.getString(287);//实际持仓
        positionInfo.cjsz = mdb.getString(264);//成交市值
        positionInfo.CBJ = mdb.getString(285);//成本价
        positionInfo.bzj = mdb.getString(1755);//保证金
        positionInfo.buyCb = mdb.getString(288);//买成本
        // filterCombinations puts type 0 in the buy list and type 1 in the sell list; any other
        // value joins neither.
        positionInfo.type = mdb.getInt(1032);//买卖类型
        positionInfo.xj = mdb.getString(192);//现价
        positionInfo.ccjj = mdb.getString(263);//持仓均价
        positionInfo.comboAmount = mdb.getString(2091);//可申报组合数

        //set custom fields
        for(int key:fieldKeys){
            positionInfo.reponseValues.put(key, mdb.getString(key).trim());
        }
    }

    /**
     * 委托下单
     * @param currentDeposit
     * @param amount
     */
    private void placeOrder(GroupDepositInfo currentDeposit,String amount) {
        GroupDepositBean depositBean = new GroupDepositBean();

        AccountInfo.BasicInfo mBasicInfo = app.qqAccountInfo.mBasicInfo;
        depositBean.zjzh = mBasicInfo.ZJZH;
        depositBean.passWord = mBasicInfo.PassWord;
        depositBean.market = currentDeposit.topValues.tradeMarket;

        //根据市场取主股东账号：1、2原样使用，19对应2，其余对应1
        int market = depositBean.market;
        int accountMarket;
        switch (market){
            case 1:
            case 2:
                accountMarket = market;
                break;
            case 19:
                accountMarket = 2;
                break;
            default:
                accountMarket = 1;
        }

        depositBean.gdzh = app.qqAccountInfo.getMainAccount(accountMarket);

        depositBean.comboCode = currentDeposit.cldm;//策略代码
        depositBean.comboId = "";//组合编码，不需要
        depositBean.type = currentDeposit.type;//业务类型
        depositBean.LegCode1 = currentDeposit.topValues.hydm;;//腿1代码
        depositBean.LegDirect1 = currentDeposit.topValues.type;//腿1方向
        if(currentDeposit.bottomValues!=null){
            depositBean.LegCode2 = currentDeposit.bottomValues.hydm;//腿2代码
            depositBean.LegDirect2 = currentDeposit.bottomValues.type;//腿2方向
        }
        depositBean.wtNum = amount;//委托数量

        if (app != null) {
            if (app.mTradeqqNet != null) {
                app.mTradeqqNet.setHandler(mainHandler);
                app.mTradeqqNet.sendGroupDeposit113(depositBean);
            }
        }

        L.i(depositBean.toString());
    }

    /**
     * Clears the waiting indicator and opens the filing dialog; confirming submits currentDeposit
     * as it stands at confirm time with the entered amount.
     */
    public void showDepositDialog(GroupDepositInfo depositInfo) {

        dismissProgress();

        GroupDepositDialog dialog = GroupDepositDialog.newInstance(depositInfo);
        dialog.setOnConfirmListener(amount -> placeOrder(currentDeposit, amount));
        dialog.show(getFragmentManager(), "GroupDepositDialog");
    }

    /**
     * Tapping the selected type again does nothing. A new selection resets the scrollers so new
     * rows start aligned, moves the highlight, and rebuilds combinations for the type at that
     * position.
     */
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if(selectedIndex!=position){
                if (comboTypeList == null || comboTypeList.size() <= 0) {
                    return;
                }

                resetScrollPositions();//重置滚动条

                selectedIndex = position;//设置选中的下标索引
                typeAdapter.notifyDataSetChanged();

                selectedType = comboTypeList.get(position);//当前选中的组合类型
                filterCombinations(selectedType);//处理申报
            }
        }
    };

    /**
     * A new scroller copies the offset of the last registered one, posted so it runs after layout;
     * if the last one sits at 240 px, the new one opens at 240 px. It then joins the shared list
     * so it scrolls with the rest.
     */
    public void registerScrollView(HScrollViewZHSB scrollView) {
        //与其它滚动条联动
        if (!scrollViews.isEmpty()) {
            int scrollX = scrollViews.get(scrollViews.size() - 1).getScrollX();
            if (scrollX != 0) {
                //和之前的滚动条的滚动位置保持一致
                groupListView.post(() -> scrollView.scrollTo(scrollX, 0));
            }
        }

        //把新的滚动条添加到集合中
        scrollViews.add(scrollView);
        scrollView.setViews(scrollViews, this);
    }

    /**
     * A null type returns without touching the list. Otherwise the list is rebuilt: positions are
     * bucketed, two-leg types pair every leg-1 candidate with every leg-2 candidate, one-leg types
     * take each candidate alone, and a legCount other than 1 or 2 leaves the list empty.
     */
    public void filterCombinations(ZuHeCelueType selectedType) {
        //1.遍历持仓列表，根据组合策略过滤出可判断的合约组合
        if(selectedType ==null){
            return;
        }

        depositList.clear();

        int legCount = selectedType.legCount;//腿数

        //买持仓
        List<PositionInfo> leg1BuyList = new ArrayList<>();
        //卖持仓
        List<PositionInfo> leg2SaleList = new ArrayList<>();

        //市场19/2的备兑持仓
        List<PositionInfo> sZSubscribePositions = new ArrayList<>();

        //市场18/1的备兑持仓
        List<PositionInfo> sHSubscribePositions = new ArrayList<>();

        for(PositionInfo position:positionList){
            // Positions with an empty, zero or negative kysl take no part; kysl must parse as a
            // number here.
            if(TextUtils.isEmpty(position.kysl)||!(Double.parseDouble(position.kysl)>0)){
                continue;//可用数量为0或负数的不参与运算
            }

            // Covered positions also go into a covered list by exchange, whatever marketType is,
            // and can still land in the buy or sell list below.
            if(position.bdFlag ==1){//备兑
                if (position.tradeMarket == 19|| position.tradeMarket == 2) {
                    sZSubscribePositions.add(position);
                } else if (position.tradeMarket == 18|| position.tradeMarket == 1) {
                    sHSubscribePositions.add(position);
                }
            }

            if(position.type == 0){
                if (marketType == 18 || marketType == 1) {
                    if(position.tradeMarket == 18 || position.tradeMarket == 1){
                        //添加所有买持仓
                        leg1BuyList.add(position);
                    }
                } else if (marketType == 19 || marketType == 2) {
                    if(position.tradeMarket == 19 || position.tradeMarket == 2){
                        //添加所有买持仓
                        leg1BuyList.add(position);
                    }
                }
            } else if(position.type == 1) {
                if (marketType == 18 || marketType == 1) {
                    if(position.tradeMarket == 18 || position.tradeMarket == 1){
                        //添加所有卖持仓
                        leg2SaleList.add(position);
                    }
                } else if (marketType == 19 || marketType == 2) {
                    if(position.tradeMarket == 19 || position.tradeMarket == 2){
                        //添加所有卖持仓
                        leg2SaleList.add(position);
                    }
                }
            }
        }

        // Both directions may point at the same list; with "1" and "1", both legs come from the
        // sell list, so a position can meet itself and each pair is tried in both orders.
        // checkLegPair's leg-type match and buildCombination's call/put checks decide which pairs
        // survive.
        if(legCount ==2){
            //腿1 方向: 0-买 1-卖
            String legDirect1 = selectedType.legDirect1;
            List<PositionInfo> leg1List = null;

            if ("0".equals(legDirect1)) {
                leg1List = leg1BuyList;
            } else if ("1".equals(legDirect1)) {
                leg1List = leg2SaleList;
            }

            //腿2 方向: 0-买 1-卖
            String legDirect2 = selectedType.legDirect2;
            List<PositionInfo> leg2List = null;

            if ("0".equals(legDirect2)) {
                leg2List = leg1BuyList;
            }
            if ("1".equals(legDirect2)) {
                leg2List = leg2SaleList;
            }

            if (leg1List == null || leg2List == null) {
                //腿方向既不是买也不是卖，无法配对
                return;
            }

            for (PositionInfo position1:leg1List){
                if(position1 ==null||StringUtils.isEmpty(position1.kysl)||"0".equals(position1.kysl)){
                    continue;
                }

                for (PositionInfo position2:leg2List){
                    if(position2 ==null||StringUtils.isEmpty(position2.kysl)||"0".equals(position2.kysl)){
                        continue;
                    }

                    // Each pair passes through checkPair, checkSameMarket, checkBdFlag,
                    // checkLegPair, checkSameObject, checkSameEndDate, checkSameUnit and
                    // checkStrikePrice; any failing step drops the pair silently, and only a full
                    // pass reaches buildCombination.
                    this.checkPair(selectedType,position1,position2);//成对
                }
            }
        }else if(legCount ==1){
            //只有一条腿
            if ("ZXJ".equals(selectedType.comboCode)) {//备兑转普通 使用对应市场的备兑列表
                int exchangeNum = selectedType.exchangeNum;
                if(exchangeNum == 19 || exchangeNum == 2){
                    for (PositionInfo position1:sZSubscribePositions){//第一条腿
                        if(position1 ==null||StringUtils.isEmpty(position1.kysl)||"0".equals(position1.kysl)){
                            continue;
                        }
                        this.buildCombination(selectedType,position1,null);//添加到组合里面
                    }
                }else if(exchangeNum == 18 || exchangeNum == 1){
                    for (PositionInfo position1:sHSubscribePositions){//第一条腿
                        if(position1 ==null||StringUtils.isEmpty(position1.kysl)||"0".equals(position1.kysl)){
                            continue;
                        }
                        this.buildCombination(selectedType,position1,null);//添加到组合里面
                    }
                }
            } else {
                //腿1 方向: 0-买 1-卖
                String legDirect1 = selectedType.legDirect1;
                List<PositionInfo> leg1List = null;

                if ("0".equals(legDirect1)) {
                    leg1List = leg1BuyList;
                }
                if ("1".equals(legDirect1)) {
                    leg1List = leg2SaleList;
                }

                if (leg1List == null) {
                    //腿方向既不是买也不是卖，无法配对
                    return;
                }

                for (PositionInfo position1:leg1List){
                    if(position1 ==null||StringUtils.isEmpty(position1.kysl)||"0".equals(position1.kysl)){
                        continue;
                    }
                    this.buildCombination(selectedType,position1,null);//添加到组合里面
                }
            }
        }

        // With local margin on, each row's first leg takes fdyk from the position with the same
        // hydm and type, the last match winning; second legs are not updated.
        if(app.mConfigInfo.isLocalMarginCalc()){
            //2.同步最新计算的浮动盈亏
            for(GroupDepositInfo depositInfo:depositList){
                PositionInfo mainPosition = depositInfo.topValues;
                for (PositionInfo positionInfo:positionList){
                    if(TextUtils.equals(mainPosition.hydm,positionInfo.hydm)&&mainPosition.type ==positionInfo.type){
                        mainPosition.fdyk = positionInfo.fdyk;
                    }
                }
            }
        }

        // Exactly one of the list and the empty-result text is visible after each rebuild.
        if (!depositList.isEmpty()) {
            emptyView.setVisibility(View.GONE);
            groupListView.setVisibility(View.VISIBLE);
        } else {
            groupListView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }

        //3.把合约组合传入组合申报列表，并刷新界面
        groupAdapter.setGroups(depositList);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Entry point of the pair validation chain; a null argument stops the pair.
     */
    private void checkPair(ZuHeCelueType selectedType,PositionInfo leg1BuyPosition,PositionInfo leg2SalePosition){
        if(selectedType !=null&&leg1BuyPosition!=null&&leg2SalePosition!=null) {
            this.checkSameMarket(selectedType, leg1BuyPosition, leg2SalePosition);
        }
    }

    /**
     * 组合成功
     * @param buyPosition(腿1持仓)
     * @param salePosition(腿2持仓)
     */
    private void buildCombination(ZuHeCelueType selectedType,PositionInfo buyPosition,PositionInfo salePosition){
        if(selectedType == null){
            return;
        }

        GroupDepositInfo depositInfo = new GroupDepositInfo();

        // Needs two call legs, one long and one short, with the short leg at least 2 days from
        // expiry. For example, short bzj 6000 with kysl 3 and long kysl 5 give kysl 3, dwbzjsf
        // 2000 and bzjsf 6000.
        if ("CNSJC".equals(selectedType.comboCode)) {
            //认购牛市价差
            if(buyPosition ==null||salePosition==null||!TextUtils.equals(buyPosition.hyType,"C")||!TextUtils.equals(salePosition.hyType,"C")){
                //必须同为认购
                return;
            }

            PositionInfo kyztcc = null;//可用多头持仓
            PositionInfo kykztcc = null;//可用空头持仓

            // 0：买  1：卖
            if(buyPosition.type == 1){
                kykztcc = buyPosition;
            }else if(buyPosition.type == 0){
                kyztcc = buyPosition;
            }

            if(salePosition.type == 1){
                kykztcc = salePosition;
            }else if(salePosition.type == 0){
                kyztcc = salePosition;
            }

            // Two legs with the same direction leave one of these null, so the pair is dropped.
            if (kyztcc == null || kykztcc == null) {
                //找不到对应的头寸
                return;
            }

            if(kykztcc.dqDays<2){//剩余天数小于两天
                return;
            }

            // The filing size is the smaller available quantity of the two legs, with the decimal
            // part removed.
            depositInfo.kysl = NumConverter.removeDecimalPoint(NumConverter.min(buyPosition.kysl, salePosition.kysl));//可用数量
            depositInfo.dwbzjsq = "0";//单位保证金减少额
            depositInfo.dwbzjsf = NumConverter.divide(kykztcc.bzj,kykztcc.kysl,2);//单位保证金释放额
            depositInfo.bzjsf = NumConverter.multiply(depositInfo.dwbzjsf,depositInfo.kysl,2);//保证金释放额合计

            depositInfo.isShowbzjsq = false;//单位保证金额显示
            depositInfo.isShowbzjsf = true;
        } else if ("CXSJC".equals(selectedType.comboCode)) {
            //认购熊市价差
            if(buyPosition ==null||salePosition==null||!TextUtils.equals(buyPosition.hyType,"C")||!TextUtils.equals(salePosition.hyType,"C")){
                //必须同为认购
                return;
            }

            PositionInfo kyztcc = null;//可用多头持仓
            PositionInfo kykztcc = null;//可用空头持仓

            // 0：买  1：卖
            if(buyPosition.type == 1){
                kykztcc = buyPosition;
            }else if(buyPosition.type == 0){
                kyztcc = buyPosition;
            }

            if(salePosition.type == 1){
                kykztcc = salePosition;
            }else if(salePosition.type == 0){
                kyztcc = salePosition;
            }

            if (kyztcc == null || kykztcc == null) {
                //找不到对应的头寸
                return;
            }

            if(kykztcc.dqDays<2){//剩余天数小于两天
                return;
            }

            depositInfo.kysl = NumConverter.removeDecimalPoint(NumConverter.min(buyPosition.kysl, salePosition.kysl));//可用数量
            depositInfo.dwbzjsq = NumConverter.multiply(NumConverter.sub(kyztcc.xqj,kykztcc.xqj),kykztcc.unit+"",2);//单位保证金减少额  (多头行权价-空头行权价)*合约单位
            depositInfo.dwbzjsf = NumConverter.sub(NumConverter.divide(kykztcc.bzj,kykztcc.kysl,2),depositInfo.dwbzjsq);//单位保证金释放额 空头单位保证金减去减少额
            depositInfo.bzjsf = NumConverter.multiply(depositInfo.dwbzjsf,depositInfo.kysl,2);//保证金释放额合计 保证金释放X可用数量

            depositInfo.isShowbzjsq = true;//单位保证金额显示
            depositInfo.isShowbzjsf = true;
        } else if ("PNSJC".equals(selectedType.comboCode)) {
            //认沽牛市价差
            if(buyPosition ==null||salePosition==null||!TextUtils.equals(buyPosition.hyType,"P")||!TextUtils.equals(salePosition.hyType,"P")){
                //必须同为认沽
                return;
            }

            PositionInfo kyztcc = null;//可用多头持仓
            PositionInfo kykztcc = null;//可用空头持仓

            // 0：买  1：卖
            if(buyPosition.type == 1){
                kykztcc = buyPosition;
            }else if(buyPosition.type == 0){
                kyztcc = buyPosition;
            }

            if(salePosition.type == 1){
                kykztcc = salePosition;
            }else if(salePosition.type == 0){
                kyztcc = salePosition;
            }

            if (kyztcc == null || kykztcc == null) {
                //找不到对应的头寸
                return;
            }

            if(kykztcc.dqDays<2){//剩余天数小于两天
                return;
            }

            depositInfo.kysl = NumConverter.removeDecimalPoint(NumConverter.min(buyPosition.kysl, salePosition.kysl));//可用数量
            depositInfo.dwbzjsq = NumConverter.multiply(NumConverter.sub(kykztcc.xqj,kyztcc.xqj),kykztcc.unit+"",2);//单位保证金减少额 (空头行权价-多头行权价)*合约单位
            depositInfo.dwbzjsf = NumConverter.sub(NumConverter.divide(kykztcc.bzj,kykztcc.kysl,2),depositInfo.dwbzjsq);//单位保证金释放额 空头单位保证金减去减少额
            depositInfo.bzjsf = NumConverter.multiply(depositInfo.dwbzjsf,depositInfo.kysl,2);//保证金释放额合计 保证金释放X可用数量

            depositInfo.isShowbzjsq = true;//单位保证金额显示
            depositInfo.isShowbzjsf = true;
        } else if ("PXSJC".equals(selectedType.comboCode)) {
            //认沽熊市价差
            if(buyPosition ==null||salePosition==null||!TextUtils.equals(buyPosition.hyType,"P")||!TextUtils.equals(salePosition.hyType,"P")){
                //必须同为认沽
                return;
            }

            PositionInfo kyztcc = null;//可用空头持仓

            // 0：买  1：卖
            if(buyPosition.type == 1){
                kyztcc = buyPosition;
            }else if(salePosition.type == 1){
                kyztcc = salePosition;
            }

            if (kyztcc == null) {
                //找不到对应的头寸
                return;
            }

            if(kyztcc.dqDays<2){//剩余天数小于两天
                return;
            }

            depositInfo.kysl = NumConverter.removeDecimalPoint(NumConverter.min(buyPosition.kysl, salePosition.kysl));//可用数量
            depositInfo.dwbzjsq = "0";//单位保证金减少额
            depositInfo.dwbzjsf = NumConverter.divide(kyztcc.bzj,kyztcc.kysl,2);//单位保证金释放额 卖出腿的保证金
            depositInfo.bzjsf = NumConverter.multiply(depositInfo.dwbzjsf,depositInfo.kysl,2);//保证金释放额合计(single x 可用数量)

            depositInfo.isShowbzjsq = false;//单位保证金额显示
            depositInfo.isShowbzjsf = true;
        } else if ("KS".equals(selectedType.comboCode)) {
            //跨式空头
            if(buyPosition ==null||salePosition==null){
                return;
            }
            if(buyPosition.type!= 1||salePosition.type!=1){
                //两条腿都必须是卖
                return;
            }

            PositionInfo ztcc1 = null;//认购持仓
            PositionInfo ztcc2 = null;//认沽持仓

            if(TextUtils.equals(buyPosition.hyType,"C")){
                ztcc1 = buyPosition;
            }else if(TextUtils.equals(buyPosition.hyType,"P")){
                ztcc2 = buyPosition;
            }

            if(TextUtils.equals(salePosition.hyType,"C")){
                ztcc1 = salePosition;
            }else if(TextUtils.equals(salePosition.hyType,"P")){
                ztcc2 = salePosition;
            }

            if (ztcc1 == null || ztcc2 == null) {
                //需要一条认购腿和一条认沽腿
                return;
            }

            depositInfo.kysl = NumConverter.removeDecimalPoint(NumConverter.min(buyPosition.kysl, salePosition.kysl));//可用数量
            //calculate dwbzjsf
            double ma1Dz = Double.parseDouble(buyPosition.bzj);
            double ma1Sl = Double.parseDouble(buyPosition.kysl);
            double ma1Price;
            if(ma1Sl>0){
                ma1Price = ma1Dz/ma1Sl;
            }else{
                ma1Price = 0;
            }
            double ma2Dz =  Double.parseDouble(salePosition.bzj);
            double ma2Sl =  Double.parseDouble(salePosition.kysl);
            double ma2Price ;
            if(ma2Sl>0){
                ma2Price = ma2Dz/ma2Sl;
            }else{
                ma2Price = 0;
            }

            // Example: m1 4000 (8000/2) and m2 3000 (6000/2), so the price is leg 2's 0.15; unit
            // 10000 gives a decrease of 4000 + 1500 = 5500, a release of 7000 - 5500 = 1500, and
            // kysl 2 gives a total of 3000.
            double maRZJ;
            if(ma1Price ==ma2Price){
                maRZJ = Double.parseDouble(NumConverter.max(buyPosition.zrjsjPrice,salePosition.zrjsjPrice));
            }else if(ma1Price>ma2Price){
                maRZJ = Double.parseDouble(salePosition.zrjsjPrice);
            }else{
                maRZJ = Double.parseDouble(buyPosition.zrjsjPrice);
            }

            depositInfo.dwbzjsq = NumConverter.add(String.valueOf(Math.max(ma1Price,ma2Price)), String.valueOf(buyPosition.unit * maRZJ),2);//单位保证金减少额
            depositInfo.dwbzjsf = NumConverter.add(String.valueOf((ma1Price + ma2Price) - (Math.max(ma1Price,ma2Price) + maRZJ*buyPosition.unit)),"0",2);//单位保证金释放额
            depositInfo.bzjsf = NumConverter.multiply(depositInfo.dwbzjsf,depositInfo.kysl,2);//保证金释放额合计 保证金释放X可用数量

            depositInfo.isShowbzjsq = true;//单位保证金额显示
            depositInfo.isShowbzjsf = true;
        } else if ("KKS".equals(selectedType.comboCode)) {
            //宽跨式空头
            if(buyPosition ==null||salePosition==null){
                return;
            }
            if(buyPosition.type!= 1||salePosition.type!=1){
                //两条腿都必须是卖
                return;
            }

            PositionInfo ztcc1 = null;//认购持仓
            PositionInfo ztcc2 = null;//认沽持仓

            if(TextUtils.equals(buyPosition.hyType,"C")){
                ztcc1 = buyPosition;
            }else if(TextUtils.equals(buyPosition.hyType,"P")){
                ztcc2 = buyPosition;
            }

            if(TextUtils.equals(salePosition.hyType,"C")){
                ztcc1 = salePosition;
            }else if(TextUtils.equals(salePosition.hyType,"P")){
                ztcc2 = salePosition;
            }

            if (ztcc1 == null || ztcc2 == null) {
                //需要一条认购腿和一条认沽腿
                return;
            }

            depositInfo.kysl = NumConverter.removeDecimalPoint(NumConverter.min(buyPosition.kysl, salePosition.kysl));//可用数量
            //calculate dwbzjsf
            double ma1Dz = Double.parseDouble(buyPosition.bzj);
            double ma1Sl = Double.parseDouble(buyPosition.kysl);
            double ma1Price;
            if(ma1Sl>0){
                ma1Price = ma1Dz/ma1Sl;
            }else{
                ma1Price = 0;
            }
            double ma2Dz =  Double.parseDouble(salePosition.bzj);
            double ma2Sl =  Double.parseDouble(salePosition.kysl);
            double ma2Price ;
            if(ma2Sl>0){
                ma2Price = ma2Dz/ma2Sl;
            }else{
                ma2Price = 0;
            }

            double maRZJ;
            if(ma1Price ==ma2Price){
                maRZJ = Double.parseDouble(NumConverter.max(buyPosition.zrjsjPrice,salePosition.zrjsjPrice));
            }else if(ma1Price>ma2Price){
                maRZJ = Double.parseDouble(salePosition.zrjsjPrice);
            }else{
                maRZJ = Double.parseDouble(buyPosition.zrjsjPrice);
            }

            depositInfo.dwbzjsq = NumConverter.add(String.valueOf(Math.max(ma1Price,ma2Price)), String.valueOf(buyPosition.unit * maRZJ),2);//单位保证金减少额
            depositInfo.dwbzjsf = NumConverter.add(String.valueOf((ma1Price + ma2Price) - (Math.max(ma1Price,ma2Price) + maRZJ*buyPosition.unit)),"0",2);//单位保证金释放额
            depositInfo.bzjsf = NumConverter.multiply(depositInfo.dwbzjsf,depositInfo.kysl,2);//保证金释放额合计 保证金释放X可用数量

            depositInfo.isShowbzjsq = true;//单位保证金额显示
            depositInfo.isShowbzjsf = true;
        } else if ("ZBD".equals(selectedType.comboCode)) {
            //普通转备兑
            if(buyPosition == null){
                return;
            }

            //必须是非备兑
            if(buyPosition.bdFlag!=0){
                return;
            }

            //认购卖出持仓
            if(buyPosition.type != 1|| !TextUtils.equals(buyPosition.hyType,"C")){
                return;
            }
            //合约可用数量为可备兑数量
            depositInfo.kysl = buyPosition.kysl;
            depositInfo.dwbzjsq = "0";//单位保证金减少额
            depositInfo.dwbzjsf = NumConverter.divide(buyPosition.bzj,buyPosition.kysl,2);//单位保证金释放额 单位保证金
            depositInfo.bzjsf = NumConverter.multiply(depositInfo.dwbzjsf,depositInfo.kysl,2);//保证金释放额合计 保证金释放X可用数量

            depositInfo.isShowbzjsq = false;//单位保证金额显示
            depositInfo.isShowbzjsf = true;
        } else if ("ZXJ".equals(selectedType.comboCode)) {
            //备兑转普通
            if(buyPosition == null){
                return;
            }

            //必须是备兑
            if(buyPosition.bdFlag!=1){
                return;
            }

            depositInfo.kysl = buyPosition.kysl;//合约可用数量

            if(Double.parseDouble(buyPosition.bzj)>0&&Double.parseDouble(buyPosition.kysl)>0){
                depositInfo.dwbzjsq = NumConverter.divide(buyPosition.bzj, buyPosition.kysl,2);//单位保证金减少额
            }else {
                depositInfo.dwbzjsq = buyPosition.dwbzj;//1714:单位保证金
            }

            depositInfo.dwbzjsf = "0";//单位保证金释放额
            depositInfo.bzjsf = "0";//保证金释放额合计

            depositInfo.isShowbzjsq = true;//单位保证金额显示
            depositInfo.isShowbzjsf = false;
        }

        // Placeholder until the fileable-amount reply sets it or falls back to kysl.
        depositInfo.kbsl = "0";//初始0
        depositInfo.topValues = buyPosition;
        depositInfo.bottomValues = salePosition;
        depositInfo.cldm = selectedType.comboCode;
        depositInfo.clmc = selectedType.comboName;
        // Business type sent as type in both the fileable-amount query and the order.
        depositInfo.type = 45;
        depositInfo.title = "组合申报";

        //标的名称：取合约名称中“购”或“沽”前面的文字
        String name0 = "";
        if(buyPosition !=null&& !StringUtils.isEmpty(buyPosition.hyName)&&buyPosition.hyName.contains("购")){
            int index = buyPosition.hyName.indexOf("购");
            name0 = buyPosition.hyName.substring(0,index);
        }else if(buyPosition !=null&& !StringUtils.isEmpty(buyPosition.hyName)&&buyPosition.hyName.contains("沽")){
            int index = buyPosition.hyName.indexOf("沽");
            name0 = buyPosition.hyName.substring(0,index);
        }

        String name1 = "";
        if(salePosition !=null && !StringUtils.isEmpty(salePosition.hyName)&&salePosition.hyName.contains("购")){
            int index = salePosition.hyName.indexOf("购");
            name1 = salePosition.hyName.substring(0,index);
        }else if(salePosition !=null && !StringUtils.isEmpty(salePosition.hyName)&&salePosition.hyName.contains("沽")){
            int index = salePosition.hyName.indexOf("沽");
            name1 = salePosition.hyName.substring(0,index);
        }

        if(!TextUtils.equals(name0,name1)){
            name0+=" "+name1;
        }

        depositInfo.zqmc = name0;

        depositList.add(depositInfo);

        // The list is re-sorted by GroupDepositInfo's natural order and pushed to the adapter
        // after every single add.
        Collections.sort(depositList);
        groupAdapter.setGroups(depositList);
    }

    //相同市场
    private void checkSameMarket(ZuHeCelueType selectedType, PositionInfo leg1BuyPosition, PositionInfo leg2SalePosition) {
        if(selectedType !=null&&leg1BuyPosition!=null&&leg2SalePosition!=null) {
            //1.判断市场是否相同
            if (leg1BuyPosition.tradeMarket == leg2SalePosition.tradeMarket) {
                this.checkBdFlag(selectedType, leg1BuyPosition, leg2SalePosition);//相同市场下，判断bdflag
            }
        }
    }

    //是否备兑
    private void checkBdFlag(ZuHeCelueType selectedType, PositionInfo leg1BuyPosition, PositionInfo leg2SalePosition) {
        if (selectedType != null && leg1BuyPosition != null && leg2SalePosition != null) {
            //两条腿都不是备兑才继续判断
            if (leg1BuyPosition.bdFlag!= 1 && leg2SalePosition.bdFlag!=1) {
                this.checkLegPair(selectedType,leg1BuyPosition,leg2SalePosition);//配对腿
            }
        }
    }

    //腿的合约类型是否正确
    private void checkLegPair(ZuHeCelueType selectedType, PositionInfo leg1BuyPosition, PositionInfo leg2SalePosition) {
        if (selectedType != null && leg1BuyPosition != null && leg2SalePosition != null) {
            //判断腿的合约类型是否与策略匹配
            if(StringUtils.isEmpty(leg1BuyPosition.hyType)||StringUtils.isEmpty(leg2SalePosition.hyType)||StringUtils.isEmpty(selectedType.legType1)||StringUtils.isEmpty(selectedType.legType2)){
                return;
            }

            if(TextUtils.equals(leg1BuyPosition.hyType,selectedType.legType1)&&TextUtils.equals(leg2SalePosition.hyType,selectedType.legType2)){
                this.checkSameObject(selectedType,leg1BuyPosition,leg2SalePosition);//相同关联标的
            }
        }
    }

    ///相同关联标的
    private void checkSameObject(ZuHeCelueType selectedType, PositionInfo leg1BuyPosition, PositionInfo leg2SalePosition) {
        if (selectedType != null && leg1BuyPosition != null && leg2SalePosition != null) {
            //判断是否相同关联标的,同一标的
            if(StringUtils.isEmpty(selectedType.sameObjectType)||!TextUtils.equals(selectedType.sameObjectType,"S")){
                this.checkSameEndDate(selectedType,leg1BuyPosition,leg2SalePosition);
            }else if (!StringUtils.isEmpty(leg1BuyPosition.hyName)&&!StringUtils.isEmpty(leg2SalePosition.hyName)) {
                //为”同一标的“的处理:判断合约名称中“购”或“沽”前面的文字是否相同
                String name0 = "";
                if(leg1BuyPosition !=null && !StringUtils.isEmpty(leg1BuyPosition.hyName)&&leg1BuyPosition.hyName.contains("购")){
                    int index = leg1BuyPosition.hyName.indexOf("购");
                    name0 = leg1BuyPosition.hyName.substring(0,index);
                }else if(leg1BuyPosition !=null && !StringUtils.isEmpty(leg1BuyPosition.hyName)&&leg1BuyPosition.hyName.contains("沽")){
                    int index = leg1BuyPosition.hyName.indexOf("沽");
                    name0 = leg1BuyPosition.hyName.substring(0,index);
                }

                String name1 = "";
                if(leg2SalePosition !=null && !StringUtils.isEmpty(leg2SalePosition.hyName)&&leg2SalePosition.hyName.contains("购")){
                    int index = leg2SalePosition.hyName.indexOf("购");
                    name1 = leg2SalePosition.hyName.substring(0,index);
                }else if(leg2SalePosition !=null && !StringUtils.isEmpty(leg2SalePosition.hyName)&&leg2SalePosition.hyName.contains("沽")){
                    int index = leg2SalePosition.hyName.indexOf("沽");
                    name1 = leg2SalePosition.hyName.substring(0,index);
                }
                if (!StringUtils.isEmpty(name0)&&!StringUtils.isEmpty(name1)&&TextUtils.equals(name0, name1)) {
                    this.checkSameEndDate(selectedType,leg1BuyPosition,leg2SalePosition);//到期日
                }
            }
        }
    }

    //到期日
    private void checkSameEndDate(ZuHeCelueType selectedType, PositionInfo leg1BuyPosition, PositionInfo leg2SalePosition) {
        if (selectedType != null && leg1BuyPosition != null && leg2SalePosition != null) {
            //判断是否同一到期日
            if(StringUtils.isEmpty(selectedType.sameEndDateType)||!TextUtils.equals(selectedType.sameEndDateType,"S")){
                this.checkSameUnit(selectedType,leg1BuyPosition,leg2SalePosition);//单位规模
            }else if(!StringUtils.isEmpty(leg1BuyPosition.dqDate)&&!StringUtils.isEmpty(leg2SalePosition.dqDate)&&TextUtils.equals(leg1BuyPosition.dqDate,leg2SalePosition.dqDate)){
                this.checkSameUnit(selectedType,leg1BuyPosition,leg2SalePosition);//单位规模
            }
        }
    }

    /**
     * 单位规模
     * @param selectedType
     * @param leg1BuyPosition
     * @param leg2SalePosition
     */
    private void checkSameUnit(ZuHeCelueType selectedType, PositionInfo leg1BuyPosition, PositionInfo leg2SalePosition) {
        if (selectedType != null && leg1BuyPosition != null && leg2SalePosition != null) {
            //判断是否相同单位规模
            if(StringUtils.isEmpty(selectedType.sameUnitType)||!TextUtils.equals(selectedType.sameUnitType,"S")){
                this.checkStrikePrice(selectedType,leg1BuyPosition,leg2SalePosition);//行权价判断
            }else if(leg1BuyPosition.unit ==leg2SalePosition.unit){
                this.checkStrikePrice(selectedType,leg1BuyPosition,leg2SalePosition);//行权价判断
            }
        }
    }

    //行权价
    private void checkStrikePrice(ZuHeCelueType selectedType, PositionInfo leg1BuyPosition, PositionInfo leg2SalePosition) {
        if (selectedType != null && leg1BuyPosition != null && leg2SalePosition != null) {
            //判断行权价高低关系是否符合策略
            //腿1行权号:腿2行权号
            if(StringUtils.isEmpty(leg1BuyPosition.xqj)||StringUtils.isEmpty(leg2SalePosition.xqj)){
                return;
            }

            double price1 = Double.parseDouble(leg1BuyPosition.xqj);
            double price2 = Double.parseDouble(leg2SalePosition.xqj);

            if(selectedType.legRightNo1 ==1&&selectedType.legRightNo2==2){
                if(price1>price2){
                    this.buildCombination(selectedType,leg1BuyPosition,leg2SalePosition);//成对
                }
            }else if(selectedType.legRightNo1 ==2&&selectedType.legRightNo2==1){
                if(price1<price2){
                    this.buildCombination(selectedType,leg1BuyPosition,leg2SalePosition);//成对
                }
            }else if((selectedType.legRightNo1 ==1&&selectedType.legRightNo2==1)||(selectedType.legRightNo1 ==2&&selectedType.legRightNo2==2)){
                if(price1==price2){
                    this.buildCombination(selectedType,leg1BuyPosition,leg2SalePosition);//成对
                }
            }
        }
    }

    /**
     * Stores the tapped row, clears currentPosition and shows the waiting text. With local margin
     * on, it also requests the benchmark quote. Non-ZXJ rows go straight to the fileable-amount
     * query; ZXJ rows first fetch contract detail for the first leg.
     */
    @Override
    public void onItemClick2(GroupDepositInfo depositInfo,int pos, View view) {
        currentDeposit = depositInfo;
        currentPosition = null;
        if(depositInfo ==null){
            return;
        }

        showProgress("请求数据,请稍候...");

        if(app.mConfigInfo.isLocalMarginCalc()){
            queryBenchmarkQuote(depositInfo);
        }

        if (StringUtils.isEmpty(depositInfo.cldm)|| !TextUtils.equals("ZXJ", depositInfo.cldm)) {
            //非备兑转普通，发送组合申报查询
            requestGroupDeposit(currentDeposit);
            return;
        }

        // A ZXJ row without a first leg sends nothing further, and the waiting indicator stays up.
        if(depositInfo.topValues==null){
            return;
        }

        currentPosition = depositInfo.topValues;
        pendingCount = 1;//准备请求1个合约信息

        //请求合约信息，确定证券代码和单位保证金
        requestPositionDetail(currentPosition);

        if (app.mConfigInfo.isLocalMarginCalc()) {
            // After 300 ms, bzj and dwbzj are filled from the latest quote and benchmarkStock, but
            // only where they are empty or non-positive; benchmarkStock is whatever the most
            // recent benchmark reply set.
            RxTimer.timer2(300L, () -> {

                currentStock = findMatchingStock(currentPosition);
                if (currentStock != null) {
                    double bzj = TradeUtil.getBzj(currentStock, benchmarkStock, NumberUtil.parseInt(currentDeposit.kysl), false);
                    if(TextUtils.isEmpty(currentPosition.bzj)||NumberUtil.parseDouble(currentPosition.bzj)<=0){
                        currentPosition.bzj = String.valueOf(bzj);//保证金
                    }

                    if(TextUtils.isEmpty(currentPosition.dwbzj)||NumberUtil.parseDouble(currentPosition.dwbzj)<=0){
                        currentPosition.dwbzj = String.valueOf(bzj);
                    }

                }
            });
        }
    }

    /**
     * Matches on contract code and option kind: "C" needs stockType 0 and "P" needs stockType 1,
     * so any other hyType never matches. A null position gives null, and the first match wins.
     */
    private StockInfo findMatchingStock(PositionInfo position) {
        if(position==null){
            return null;
        }

        for (StockInfo stock : stockInfos) {
            boolean equalCall = TextUtils.equals(position.hyType, "C");
            if(equalCall&&stock.stockType==0){
                equalCall = true;
            }else{
                equalCall = false;
            }
            boolean equalPull = TextUtils.equals(position.hyType, "P");
            if(equalPull&&stock.stockType==1){
                equalPull = true;
            }else{
                equalPull = false;
            }

            if(TextUtils.equals(position.hydm, stock.zqdm)){
                if(equalCall||equalPull){
                    return stock;
                }
            }
        }
        return null;
    }

    /**
     * Looks up the menu entry for the first leg and requests its quote tagged PAGE_ID_BENCHMARK;
     * with no menu entry, nothing is requested and benchmarkStock keeps its old value.
     */
    private void queryBenchmarkQuote(GroupDepositInfo depositInfo) {
        if(depositInfo ==null){
            return;
        }

        ZxStockInfo stockInfo = new ZxStockInfo();
        stockInfo.market =(byte)( depositInfo.topValues.tradeMarket);
        stockInfo.name = depositInfo.topValues.hyName;
        stockInfo.zqdm =depositInfo.topValues.hydm;

        //查找合约对应的菜单项
        TypeTmenu stock = HqUtil.getCurrentTmenu(stockInfo);
        if (stock != null) {
            //查询最新信息
            List<StockInfo> stockList = new ArrayList<>();
            StockInfo info = new StockInfo();
            info.market = stock.market;
            info.zqdm = stock.code;
            stockList.add(info);
            HqUtil.request_hq_36(stockList, PAGE_ID_BENCHMARK, quoteHandler);
        }
    }

    /**
     * Asks for one contract's detail; the market is 1 for 18/1 and 2 for 19/2 and is left unset
     * otherwise. The reply comes back as arg1 1 with arg2 16 and is matched to currentPosition by
     * hydm.
     */
    private void requestPositionDetail(PositionInfo currentPosition) {
        QuerQqinforBean qqinfo = new QuerQqinforBean();

        AccountInfo.BasicInfo mBasicInfo = app.qqAccountInfo.mBasicInfo;
        qqinfo.zjzh = mBasicInfo.ZJZH;
        qqinfo.tradePwd = mBasicInfo.PassWord;

        int marketType = currentPosition.tradeMarket;

        if (marketType == 18 || marketType == 1) {
            qqinfo.market = 1;
        } else if (marketType == 19 || marketType == 2) {
            qqinfo.market = 2;
        }


        qqinfo.gdzh = currentPosition.gdzh;
        qqinfo.hydm = currentPosition.hydm;
        qqinfo.hymc = currentPosition.hyName;
        qqinfo.contractID = currentPosition.contractID;

        if (app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.queryQqInfo(qqinfo);
        }
    }

    /**
     * Builds the same leg and account fields as placeOrder, without an amount, and sends the
     * fileable-amount query (arg1 112); its reply sets kbsl and opens the dialog.
     */
    private void requestGroupDeposit(GroupDepositInfo depositInfo) {

        GroupDepositBean commentReq = new GroupDepositBean();

        AccountInfo.BasicInfo mBasicInfo = app.qqAccountInfo.mBasicInfo;
        commentReq.zjzh = mBasicInfo.ZJZH;
        commentReq.passWord = mBasicInfo.PassWord;
        commentReq.market = depositInfo.topValues.tradeMarket;

        //根据市场取主股东账号：1、2原样使用，19对应2，其余对应1
        int market = commentReq.market;
        int accountMarket;
        switch (market){
            case 1:
            case 2:
                accountMarket = market;
                break;
            case 19:
                accountMarket = 2;
                break;
            default:
                accountMarket = 1;
        }

        commentReq.gdzh = app.qqAccountInfo.getMainAccount(accountMarket);

        commentReq.comboCode = depositInfo.cldm;//策略代码
        commentReq.comboId = "";//组合编码，不需要
        commentReq.type = depositInfo.type;//业务类型
        commentReq.LegCode1 = depositInfo.topValues.hydm;;//腿1代码
        commentReq.LegDirect1 = depositInfo.topValues.type;//腿1方向
        if(depositInfo.bottomValues!=null){
            commentReq.LegCode2 = depositInfo.bottomValues.hydm;//腿2代码
            commentReq.LegDirect2 = depositInfo.bottomValues.type;//腿2方向
        }

        if (app != null) {
            if (app.mTradeqqNet != null) {
                app.mTradeqqNet.setHandler(mainHandler);
                app.mTradeqqNet.sendGroupDeposit112(commentReq);
            }
        }
    }

}
