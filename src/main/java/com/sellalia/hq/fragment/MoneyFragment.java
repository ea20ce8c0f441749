/*
 * Shows the quote panel for one security: a grid of quote fields defined by a per-type section of
 * the app's INI config, plus money-flow, belonging-plate and pledged-repurchase views. A sticky
 * StockChangeEvent rebuilds the row layout from config and requests plates through the hq37
 * presenter. A later sticky Hq10Event brings the StockInfo quote, which fills each config row and
 * appends extra rows: KCB/CYB status rows, bond price rows and market-45 matching rows. Bond
 * quotes also send an hq48 request, whose reply arrives in showHq48Info. Event and presenter
 * subscriptions follow visibility, starting on resume or unhide and stopping on pause or hide.
 */
package com.sellalia.hq.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.seldato.skin.manager.loader.SkinManager;

import com.pacific.adapter.Adapter;
import com.pacific.adapter.AdapterHelper;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.DishGridInfo;
import com.sellalia.common.bean.Hq37Bean;
import com.sellalia.common.bean.Hq48Bean;
import com.sellalia.common.bean.Rep48Bean;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.common.hq.presenter.Hq37Presenter;
import com.sellalia.common.hq.presenter.Hq48Presenter;
import com.sellalia.common.hq.viewipl.IHq37View;
import com.sellalia.common.hq.viewipl.IHq48View;
import com.sellalia.common.kcbcyb.CybSqlManager;
import com.sellalia.common.kcbcyb.KcbCybItem;
import com.sellalia.common.kcbcyb.KcbCybStatusUtil;
import com.sellalia.common.kcbcyb.KcbSqlManager;
import com.sellalia.event.Hq10Event;
import com.sellalia.event.StockChangeEvent;
import com.sellalia.hq.R;
import com.sellalia.hq.views.BelongPlateView;
import com.sellalia.hq.views.ExpandGridView;
import com.sellalia.hq.views.HqPledgedView;
import com.sellalia.hq.views.MoneyFlowsView2;
import com.sellalia.stockmarket.SM_Define;
import com.sellalia.utils.CommonUtils;
import com.sellalia.utils.HqFiledToObject;
import com.sellalia.utils.HqPlateUtils;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.KcbCybUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.NumConverter;
import com.sellalia.utils.STD;
import com.sellalia.utils.rxjava.RxTimer;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The two view interfaces let the presenters deliver replies here: hq37 results arrive in
 * showHq37Info and hq48 results in showHq48Info.
 */
public class MoneyFragment extends BaseFragment implements IHq37View, IHq48View {

    private static final String TAG = MoneyFragment.class.getSimpleName();

    /*******************UI*****************************/
    BelongPlateView belongPlateView;
    MoneyFlowsView2 moneyFlowsView;
    ExpandGridView gridView;
    ExpandGridView kcbGridView;
    HqPledgedView pledgedView;

    /*******************Bean*****************************/
    private Adapter<DishGridInfo> valueAdapter = null;
    private Adapter<DishGridInfo> textAdapter;
    /**
     * configList keeps the rows read from config, and its values are overwritten in place on each
     * quote; displayList is rebuilt from configList on each update, then extra rows are appended,
     * and it is what valueAdapter displays.
     */
    private List<DishGridInfo> displayList = new ArrayList<>();//现在用来显示的List
    private List<DishGridInfo> configList = new ArrayList<>();//有配置文件的List
    /**
     * This default is replaced in initView by the "stock_type" argument; Bundle.getInt yields 0 if
     * newInstance was bypassed.
     */
    private int stockType = 4;
    private List<DishGridInfo> statusList;

    /*******************Class*****************************/
    private Hq37Presenter hq37Presenter;
    private Hq37Bean hq37Bean = new Hq37Bean();
    private Hq48Presenter hq48Presenter;
    private StockInfo currentStock = null;

    /*************************48************************/
    private double quanJia = 0;  //全价
    /**
     * hqDate and quanJia are captured from the latest bond quote and read later in showHq48Info,
     * so an hq48 reply is formatted with the values of the most recent bond Hq10Event.
     */
    public int hqDate;

    /*****************************************************/


    private void initFields(){
        // Each row needs a non-null value; an empty stockItem is shown as "----" and the row
        // colour comes from the value's colorId.
        valueAdapter = new Adapter<DishGridInfo>(getContext(), R.layout.ql_item_gridview_dish) {
            @Override
            protected void convert(AdapterHelper helper, DishGridInfo item) {
                helper.setText(R.id.tv_label, item.label);
                TextView tv_value = (TextView) helper.getView(R.id.tv_value);
                tv_value.setText(TextUtils.isEmpty(item.value.stockItem) ? "----" : item.value.stockItem);
                tv_value.setTextColor(item.value.colorId);

            }
        };

        // Rows with an empty label keep their cell but hide the value as INVISIBLE, so the grid
        // columns stay aligned.
        textAdapter = new Adapter<DishGridInfo>(getContext(), R.layout.ql_item_gridview_dish) {
            @Override
            protected void convert(AdapterHelper helper, DishGridInfo item) {
                helper.setText(R.id.tv_label, item.label);
                TextView tv_value = (TextView) helper.getView(R.id.tv_value);
                tv_value.setText(TextUtils.isEmpty(item.text) ? "----" : item.text);
                if (TextUtils.isEmpty(item.label)) tv_value.setVisibility(View.INVISIBLE);
            }
        };

        // Both grids must already be bound by initData before this runs, otherwise these calls hit
        // null views.
        gridView.setAdapter(valueAdapter);
        kcbGridView.setAdapter(textAdapter);
    }

    /**
     * The bus is registered first, so sticky events are delivered as soon as the subscriber is in
     * place; presenters are initialised before the view is attached.
     */
    private void startLoad(){
        registerEventBus();
        hq37Presenter.init();
        hq48Presenter.init();
        hq37Presenter.attachView(this);
        hq48Presenter.attachView(this);
    }

    /**
     * The presenters are null-checked because a pause can come before initView has created them.
     */
    private void stopLoad(){
        unregisterEventBus();
        if (hq37Presenter != null) hq37Presenter.release();
        if (hq48Presenter != null) hq48Presenter.release();
    }

    /**
     * 读取配置文件
     */
    private void updatePlateConfig(int market, int zqlb, String zqdm) {
        // Both lists are cleared before reading, so a stock change never leaves rows from the
        // previous security's layout.
        MIniFile miniFile = app.getHqCfg();
        configList.clear();//每次都将集合清空，重新从配置文件获取数据
        displayList.clear();

        String zqName = HqPlateUtils.getHqPlateConfigTitle(market, zqlb, zqdm);
        String title = zqName + "盘口";
        // The section title decides the layout: repurchase titles give a two-column grid and show
        // pledgedView, all others give three columns and hide it; onEvent later uses that
        // visibility to decide whether to push pledged data.
        boolean isRepurchase = title.contains("质押式回购");
        // "num" gives the row count; for num = 3 the keys c1, c2 and c3 are read, and each value
        // holds a label and a field index separated by commas; a missing section gives 0 rows.
        int itemCount = miniFile.ReadInt(title, "num", 0);
        for (int i = 0; i < itemCount; i++) {
            DishGridInfo info = new DishGridInfo();
            String value = miniFile.ReadString(title, "c" + (i + 1), "");
            info.label = STD.getValue(value, 1, ',');
            info.index = STD.getValueInt(value, 2, ',');
            configList.add(info);
        }
        displayList.addAll(configList);

        if (gridView != null) {
            gridView.setNumColumns(isRepurchase ? 2 : 3);
        }

        if (pledgedView != null) {
            pledgedView.setVisibility(isRepurchase? View.VISIBLE : View.GONE);
        }
        
        if (valueAdapter != null) valueAdapter.replaceAll(displayList);
    }

    /**
     * 设置盘口数据
     */
    @SuppressLint("CheckResult")
    private void updateDishInfo(StockInfo stockInfo) {
        // The guard tests currentStock, not the argument; both callers pass currentStock or set it
        // just before the call, so stockInfo is non-null past this point.
        if (currentStock == null || valueAdapter == null) return;
        L.i("updateDishInfo:" + stockInfo.zqdm);
        // No scheduler is given, so the Flowable runs synchronously on the calling thread and the
        // completion block has finished before updateDishInfo returns; onEvent depends on this
        // when it appends more rows right after.
        Flowable.fromIterable(configList).subscribe((Consumer<? super DishGridInfo>) dishInfo -> {
            dishInfo.value = HqFiledToObject.byKeyGetValue(requireContext(), stockInfo, dishInfo.index);//值转换
            // Only index 23 gets a suffix; for example a converted "3.52" becomes "3.52%".
            if (dishInfo.index == 23) {//如果是振幅，需要填加上%
                dishInfo.value.stockItem = dishInfo.value.stockItem + "%";
            }
        }, e -> {
            L.e(e.getMessage());
        }, () -> {
            // displayList is rebuilt here, not appended to, so repeated quotes for the same stock
            // never duplicate rows.
            displayList.clear();
            displayList.addAll(configList);

            // The status rows are appended to displayList after the config rows, so they always
            // come after the configured fields in the grid.
            buildStatusList(KcbCybUtil.isKCB(stockInfo.market, stockInfo.zqlb), KcbCybUtil.isCYB(stockInfo.market, stockInfo.zqlb), stockInfo);

            valueAdapter.replaceAll(displayList);
        });
    }

    public static MoneyFragment newInstance(int stockType){
        MoneyFragment fragment = new MoneyFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("stock_type", stockType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @SuppressLint("CheckResult")
    private void onEvent(Hq10Event event){
        // Events are dropped until initData has bound both views; currentStock is only set after
        // this check passes.
        if (event == null || event.stockInfo == null || moneyFlowsView == null || pledgedView == null) return;
        currentStock = event.stockInfo;
        L.i(TAG, "stock dish----------------hq10----ispush:" + event.isPush);

        /** 1.更新流向控件*/
        if (stockType == 4
                || stockType == 11
                || stockType == 13
                || stockType == 1
                || stockType == 5) {
            // Money flows are pushed only for stock types 4, 11, 13, 1 and 5; initView hides the
            // view, so these updates stay invisible unless something else shows it.
            moneyFlowsView.updateMoneyFlows(event.stockInfo);
        }

        /** 2.更新质押式回购控件*/
        if (pledgedView.getVisibility() == View.VISIBLE) {
            // This runs only when updatePlateConfig chose a repurchase layout for the current
            // security.
            pledgedView.setStockCode(event.stockInfo.zqdm);
            pledgedView.updatePledgedInfo(event.stockInfo);
        }

        /** 3.更新盘口信息*/
        updateDishInfo(event.stockInfo);

        /** 4.更新简单报价参考这里，还有全价等信息这里取值获取，并显示*/
        if (QlMobileApp.getInstance().mConfigInfo.isShowExtraDish()) {
            // The extra rows are appended after updateDishInfo has already rebuilt displayList, so
            // they come after the config and status rows and are rebuilt on each quote.
            boolean isSM_A = SM_Define.isBond(event.stockInfo.market, event.stockInfo.zqlb);
            boolean isSM_B = SM_Define.isDebt(event.stockInfo.market, event.stockInfo.zqlb);
            if (isSM_A || isSM_B) {
                hqDate = event.stockInfo.hqdate;
                quanJia = HqUtil.getQuanJia(event.stockInfo);


                // Three placeholder rows are added in a fixed order: full price, yield and rate.
                // Only full price gets a value here; when every row is added, the hq48 request is
                // sent for the yield data, which showHq48Info receives together with displayList.
                Flowable.range(0, 3).subscribe(zqlb -> {
                    DishGridInfo info = new DishGridInfo();
                    StockItemData dishItem = new StockItemData();
                    dishItem.stockItem = "- - - -";
                    dishItem.colorId = SkinManager.getInstance().getColor(com.sellalia.R.color.qlColorTextmain);
                    info.value = dishItem;
                    if (zqlb == 0) {//全价
                        info.label = "全价";
                        // A full price of 0 counts as unavailable; otherwise it is rounded half-up
                        // to three decimals, so 101.23456 shows as "101.235".
                        if (quanJia == 0) {
                            dishItem.stockItem = "- - - -";
                        } else {
                            dishItem.stockItem = NumConverter.getRoundingModeHALF_UP(quanJia, 3);
                        }
                    } else if (zqlb == 1) {//收益率
                        info.label = "收益率";
                    } else if (zqlb == 2) {//利率
                        info.label = "利率";
                    }
                    displayList.add(info);

                }, e -> {
                    L.e(e.getMessage());
                }, () -> {
                    // 发送 hq48 协议 ，获取相关收益率
                    hq48Presenter.sendRequest(new Hq48Bean(event.stockInfo.market, event.stockInfo.zqdm));
                });
            }

            // Field indices 125 to 128 are read straight from the quote. When isWithoutMatch is
            // true, only the trade-mode row is added; otherwise four rows are added, in the order
            // price, volume, amount, mode.
            if (event.stockInfo.market == 45) {
                boolean isshow = SM_Define.isWithoutMatch(event.stockInfo.market, event.stockInfo.zqlb);
                final DishGridInfo hq10338PriceInfo = new DishGridInfo();
                hq10338PriceInfo.label = "匹配最新价";
                hq10338PriceInfo.index = 126;  //匹配最新价
                hq10338PriceInfo.value = HqFiledToObject.byKeyGetValue(context, event.stockInfo, hq10338PriceInfo.index);

                final DishGridInfo hq10338NumInfo = new DishGridInfo();
                hq10338NumInfo.label = "匹配成交量";
                hq10338NumInfo.index = 127;//匹配成交量
                hq10338NumInfo.value = HqFiledToObject.byKeyGetValue(context, event.stockInfo, hq10338NumInfo.index);

                final DishGridInfo hq10338AmountInfo = new DishGridInfo();
                hq10338AmountInfo.label = "匹配成交额";
                hq10338AmountInfo.index = 128; //匹配成交额
                hq10338AmountInfo.value = HqFiledToObject.byKeyGetValue(context, event.stockInfo, hq10338AmountInfo.index);

                final DishGridInfo hq10338ModePriceInfo = new DishGridInfo();
                hq10338ModePriceInfo.label = "最新成交方式";
                hq10338ModePriceInfo.index = 125; //最新成交方式
                hq10338ModePriceInfo.value = HqFiledToObject.byKeyGetValue(context, event.stockInfo, hq10338ModePriceInfo.index);


                if (!isshow) {
                    displayList.add(hq10338PriceInfo);
                    displayList.add(hq10338NumInfo);
                    displayList.add(hq10338AmountInfo);
                }
                displayList.add(hq10338ModePriceInfo);
            }
        }
        // One replaceAll pushes the rebuilt rows together with any bond or market-45 extras.
        valueAdapter.replaceAll(displayList);
    }

    @Override
    public void showHq37Info(List<StockInfo> list) {
        L.i(TAG, "showHq37Info--->size:" + list.size());
        // Plates are shown only for these stock types; an empty reply hides the view instead of
        // showing an empty block.
        if (stockType == 4
                || stockType == 11
                || stockType == 13
                || stockType == 5) {
            if (list.isEmpty()) {
                belongPlateView.setVisibility(View.GONE);
            } else {
                belongPlateView.setVisibility(View.VISIBLE);
                belongPlateView.setPlates(list);
            }
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventNew(Hq10Event event) {
        // The handling is deferred through RxTimer rather than run inside the bus callback, so the
        // bound views and the layout set by the StockChangeEvent can be in place first.
        RxTimer.timer2(300, () -> {
            onEvent(event);
        });
        // The sticky copy is removed at once so that the next startLoad, which registers the bus
        // again, does not replay this quote.
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding and showing pairs with pause and resume, so the bus and presenters are active
        // only while the fragment is visible and resumed.
        if (!hidden) {
            startLoad();
        } else {
            stopLoad();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopLoad();
    }

    @Override
    public void onResume() {
        super.onResume();
        startLoad();
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_money;
    }

    @Override
    public void initView() {
        // The presenters are created here and not in startLoad, which only initialises and
        // attaches them.
        hq37Presenter = new Hq37Presenter(this, null);
        hq48Presenter = new Hq48Presenter(this, null);
        // getArguments() is dereferenced directly, so the fragment must be built through
        // newInstance.
        stockType = getArguments().getInt("stock_type");
        // Type 11 is absent here, so for that type the plate view starts hidden, and
        // handleStockChangeEvent requests plates only while it is visible.
        belongPlateView.setVisibility(stockType == 4 ||
                stockType == 13
                || stockType == 5 ? View.VISIBLE : View.GONE);//所属板块
        moneyFlowsView.setVisibility(View.GONE);
        // initFields uses gridView and kcbGridView, which initData binds, so initData must already
        // have run.
        initFields();
    }

    @Override
    public void initData() {
        // The scroll view is looked up but not kept.
        ScrollView scrollView = rootView.findViewById(R.id.id_stickynavlayout_innerscrollview);

        belongPlateView = rootView.findViewById(R.id.belongPlateView);
        moneyFlowsView = rootView.findViewById(R.id.moneyFlowsView);
        gridView = rootView.findViewById(R.id.gridView);
        kcbGridView = rootView.findViewById(R.id.kcbGridView);
        pledgedView = rootView.findViewById(R.id.hpv_pledged_view);
    }

    private void handleStockChangeEvent(StockChangeEvent stockChangeEvent) {
        // StockChangeEvent stays sticky and is replayed on every registration; this check skips a
        // code whose plates were already requested. hq37Bean.zqdm is recorded only when the plate
        // view is visible, so with it hidden a replayed event reloads the config each time.
        if (stockChangeEvent == null || TextUtils.equals(hq37Bean.zqdm, stockChangeEvent.stockCode)) return;
        updatePlateConfig(stockChangeEvent.market, stockChangeEvent.zqlb, stockChangeEvent.stockCode);

        // The new layout is filled from the last quote received, which may still belong to the
        // previous code until a fresh Hq10Event arrives.
        updateDishInfo(currentStock);

        // The code and market are stored in hq37Bean before the request, and this stored code is
        // what the guard above compares against.
        if(belongPlateView != null && belongPlateView.getVisibility() == View.VISIBLE) {//Hq37
            hq37Bean.zqdm = stockChangeEvent.stockCode;
            hq37Bean.market = stockChangeEvent.market;
            hq37Presenter.requestPlates(hq37Bean);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    @SuppressLint("CheckResult")
    public void onEvent(StockChangeEvent stockChangeEvent) {
        // The 200 ms timer then moves handling to the main thread, because handleStockChangeEvent
        // touches views and adapters.
        Observable.timer(200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<Long>) (l) ->  {
                    handleStockChangeEvent(stockChangeEvent);
                });
    }

    private void buildStatusList(boolean isKCB, boolean isCyb, StockInfo stockInfo) {
        // statusList is cleared to null for other boards, so nothing is appended and displayList
        // keeps only the config rows.
        if (!isKCB && !isCyb) {
            statusList = null;
            return;
        }

        statusList = new ArrayList<>();

        String status = "已盈利";//是否盈利
        String tpq = "无差异";//是否有投票权

        String xuyi = "";//协议架构
        String registered = "注册制";//是否已注册
        String kcbStatusText = "- - - -";
        StockItemData state = null;

        StockItemData status_itemData;//是否盈利
        StockItemData tpq_itemData;//是否有投票权

        StockItemData xuyi_itemData = null;//协议架构
        StockItemData registered_itemData;//是否已注册

        // KCB is checked first, so a stock that both utilities match gets the KCB rows.
        if (isKCB) {
            KcbCybItem item = KcbSqlManager.getInstance().queryByCode(stockInfo.zqdm);

            if (item != null) {
                // The database flags change the defaults only on an exact match: "U" means
                // unprofitable and "W" means differing voting rights; a missing item keeps the
                // default texts.
                if (TextUtils.equals(item.profitFlag, "U")) status = "未盈利";
                if (TextUtils.equals(item.voteDiffFlag, "W")) tpq = "存在差异";
            }

            //发行提股数
            state = new StockItemData(CommonUtils.limitStringWidth (stockInfo.kcbFX, 1, stockInfo.market), getResources().getColor(R.color.ql_text_main));
            kcbStatusText = KcbCybStatusUtil.getStatusText(stockInfo.kcbStatus);

            status_itemData = new StockItemData(status, getResources().getColor(R.color.ql_text_main));
            tpq_itemData = new StockItemData(tpq, getResources().getColor(R.color.ql_text_main));

            // The registered-capital value formats to "0" when it is zero, and that case shows as
            // "----".
            String regLabel = CommonUtils.limitStringWidth (stockInfo.zzcgb, 1);
            String regValue = TextUtils.equals(regLabel, "0") ? "----" : regLabel;
            registered_itemData = new StockItemData(regValue, getResources().getColor(R.color.ql_text_main));

            // KCB relabels this row, while CYB keeps the original registration label.
            registered = "注册";//是否已注册
            statusList.add(new DishGridInfo("发行", state));
            statusList.add(new DishGridInfo("是否盈利", status_itemData));
            statusList.add(new DishGridInfo("投票权", tpq_itemData));
            statusList.add(new DishGridInfo(registered, registered_itemData));

        } else if (isCyb) {
            // CYB adds registration and protocol flags, both "Y"/other mapped to yes/no; without a
            // database item, pojo stays as dashes.
            KcbCybItem item = CybSqlManager.getInstance().queryByCode(stockInfo.zqdm);

            String pojo = "- - - -";
            String stock_agreement = "- - - -";
            StockItemData pojoitemData = null;
            StockItemData stockagreeitemData = null;

            if (item != null) {
                if (TextUtils.equals(item.profitFlag, "U")) status = "未盈利";
                if (TextUtils.equals(item.voteDiffFlag, "W")) tpq = "存在差异";
                pojo = TextUtils.equals(item.registerFlag, "Y") ? "是" : "否";
                stock_agreement = TextUtils.equals(item.protocolFlag, "Y") ? "是" : "否";

                pojoitemData = new StockItemData(pojo, getResources().getColor(R.color.ql_text_main));
                stockagreeitemData = new StockItemData(stock_agreement, getResources().getColor(R.color.ql_text_main));
            }

            status_itemData = new StockItemData(status, getResources().getColor(R.color.ql_text_main));
            tpq_itemData = new StockItemData(tpq, getResources().getColor(R.color.ql_text_main));


            xuyi = "协议架构";//协议架构
            xuyi_itemData = stockagreeitemData;//协议架构
            // The registration row is always added, and falls back to a dash value when there is
            // no database item.
            registered_itemData = pojoitemData != null ? pojoitemData : new StockItemData(pojo, getResources().getColor(R.color.ql_text_main));
            statusList.add(new DishGridInfo("是否盈利", status_itemData));
            statusList.add(new DishGridInfo("投票权", tpq_itemData));
            statusList.add(new DishGridInfo(registered, registered_itemData));

            // The protocol-structure row exists only when a database item was found, so CYB gives
            // three or four rows.
            if (!TextUtils.isEmpty(xuyi) && xuyi_itemData != null) {
                statusList.add(new DishGridInfo(xuyi, xuyi_itemData));
            }
        }

        String turnoverText = String.valueOf(stockInfo.phl);
        turnoverText = CommonUtils.limitStringWidthNew(turnoverText, stockInfo.VOLUNIT, false);
        String circulatingText = CommonUtils.limitStringWidth((long) stockInfo.phe, 1);

        final StockItemData turnover_itemData = new StockItemData(turnoverText, getResources().getColor(R.color.ql_text_main));
        final StockItemData circulating_itemData = new StockItemData(circulatingText, getResources().getColor(R.color.ql_text_main));
        final StockItemData kcbStatus_itemData = new StockItemData(kcbStatusText, getResources().getColor(R.color.ql_text_main));


        // These rows are appended, not replacing anything, so the caller must have reset
        // displayList before calling this method.
        displayList.addAll(statusList);
    }


    @Override
    public void showHq48Info(Rep48Bean info) {
        // The reply, the stored full price and date, the current rows and the adapter are all
        // passed on, and HqUtil does the rendering.
        HqUtil.showHq48Info(info, quanJia, hqDate, displayList, valueAdapter);
    }

    @Override
    public void handleResponse(Message msg) {

    }
}
