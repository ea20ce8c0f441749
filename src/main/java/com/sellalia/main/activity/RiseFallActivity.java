/*
 * Drives a screen that shows one underlying quote and three order cells (rise, fall, breach) built
 * from a pair of highlighted contracts, and places buy orders from them. onResume fires three
 * network requests whose replies come back as messages to handleMessage2: the quote of the first
 * menu entry, the contract list (filtered to entries flagged 'H', then queried again for quotes),
 * and the asset query. When quotes for exactly two contracts arrive, initCellData fills the cells
 * and calcProbability writes each cell's percentage. A tap on a cell goes through onPlaceOrder and
 * showOrderConfirm to placeOrder, which may slice the order by the per-market splitCount.
 */
package com.sellalia.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sellalia.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.OrderBean;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.common.bean.StockListData;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.TradeQqNet;
import com.sellalia.common.net.netty.hq.IOptHqNetty;
import com.sellalia.common.view.OrderConfirmDialog;
import com.sellalia.common.view.RiseFallCellView;
import com.sellalia.router.ARouterUtils;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.ProbabilityGraph;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.STD;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The activity is the IPlaceOrder listener of all three cell views, so every order button lands in
 * onPlaceOrder.
 */
public final class RiseFallActivity extends BaseActivity implements RiseFallCellView.IPlaceOrder {

    private static final String logTag = RiseFallActivity.class.getSimpleName();

    private RiseFallCellView riseCellView;
    private RiseFallCellView fallCellView;
    private RiseFallCellView breachCellView;

    private TextView nowPriceView;
    private TextView zdView;
    private TextView fdView;
    private TextView nameView;
    private TextView expertOptionView;
    private TextView dividedView;

    /**
     * Holds only the contracts flagged 'H' from the last list reply; it is cleared and refilled on
     * each such reply and must hold exactly two entries for initCellData to fill the cells.
     */
    private List<StockInfo> stockList = new ArrayList<>();
    /**
     * Set from each stock-info reply; the entry row ignores taps and long presses while it is
     * null.
     */
    private StockInfo selectedStock;
    /**
     * The three cell models are reused for the life of the activity and handed to their views
     * again after each refill; the breach cell never gets a code, since its order is sent as one
     * rise leg plus one fall leg.
     */
    private RiseFallCellView.RiseFallCell riseCell = new RiseFallCellView.RiseFallCell();
    private RiseFallCellView.RiseFallCell fallCell = new RiseFallCellView.RiseFallCell();
    private RiseFallCellView.RiseFallCell breachCell = new RiseFallCellView.RiseFallCell();

    /** 下单时的股东账号类型：1 沪市，2 深市 */
    private int accountType;
    /**
     * Taken from the first quote in initCellData and fed to the probability model as x2.
     */
    private double lsbdlValue;
    //价格缩放系数
    private double priceUnit = 0.0001;
    /**
     * Slice size for one order, rewritten by loadSplitCount right before each use;
     * appendOrderDetails and placeOrder both load it first, so it always reflects the market of
     * the leg being handled.
     */
    private int splitCount;
    /**
     * First entry of the app menu list, set in requestMenuStockInfo; requestTrendData does nothing
     * until it is set, and showStockInfo takes the displayed name from it.
     */
    private TypeTmenu menuItem;

    /**
     * One model object serves all three groups; each inputGroupValue call is followed by
     * calcProbability, and the result is read before the next group is set.
     */
    private ProbabilityGraph probabilityGraph = new ProbabilityGraph();

    /**
     * Runs the model three times with the same inputs, changing only the group number 1, 2, 3 to
     * get the rise, fall and breach results. Each result is a fraction turned into a percentage
     * string with three decimals, rounded half up: 0.123456 becomes 12.3456 and then "12.346%".
     */
    private void calcProbability(){
        try {
            // Reads the current price back from the text that showStockInfo wrote; if that text is
            // not a number yet, the NumberFormatException skips all three updates and the cells
            // keep their old probabilities.
            double smallPrice = Double.parseDouble(nowPriceView.getText().toString());

            double s0 = riseCell.getStrike();
            // Cell prices are scaled integers; multiplying by priceUnit gives the real price, so
            // 2345 becomes 0.2345.
            double x1 = riseCell.getPrice() * priceUnit;
            double x2 = lsbdlValue;
            double t1 = riseCell.getStrike();
            double bigPrice = fallCell.getPrice()* priceUnit;
            int t2 = fallCell.getAmount();

            probabilityGraph.inputGroupValue(1, smallPrice, s0, x1, riseCell.getAmount(), x2, t1, bigPrice, t2);
            probabilityGraph.calcProbability();
            double risePercent = probabilityGraph.getProbabilityValue();
            BigDecimal bgBigPrice = BigDecimal.valueOf(risePercent * 100);
            String riseResult = bgBigPrice.setScale(3, RoundingMode.HALF_UP).toString();
            riseCell.setProbability(riseResult + "%");

            probabilityGraph.inputGroupValue(2, smallPrice, s0, x1, riseCell.getAmount(), x2, t1, bigPrice, t2);
            probabilityGraph.calcProbability();
            double fallPercent = probabilityGraph.getProbabilityValue();
            BigDecimal bgBigPrice2 = BigDecimal.valueOf(fallPercent * 100);
            String fallResult = bgBigPrice2.setScale(3, RoundingMode.HALF_UP).toString();
            fallCell.setProbability(fallResult + "%");

            probabilityGraph.inputGroupValue(3, smallPrice, s0, x1, riseCell.getAmount(), x2, t1, bigPrice, t2);
            probabilityGraph.calcProbability();
            double breachPercent = probabilityGraph.getProbabilityValue();
            BigDecimal bgBigPrice3 = BigDecimal.valueOf(breachPercent * 100);
            String breachResult = bgBigPrice3.setScale(3, RoundingMode.HALF_UP).toString();
            breachCell.setProbability(breachResult + "%");
        } catch (NumberFormatException e) {
            L.e(e.getMessage());
        }
    }

    /**
     * Requests the quote of the first menu entry; the reply reaches handleMessage2 with arg1 10
     * and ends in showStockInfo. Any exception here, such as an empty menu list, is only logged
     * and leaves menuItem as it was.
     */
    private void requestMenuStockInfo() {
        try {
            menuItem = QlMobileApp.getInstance().mTMenu.menuList.get(0);
            if (menuItem != null) {
                byte market = menuItem.market;
                String code = menuItem.code;
                if (QlMobileApp.getInstance() != null && QlMobileApp.getInstance().mHqNet != null) {
                    // Every request in this activity sets mainHandler on its net object just
                    // before sending.
                    QlMobileApp.getInstance().mHqNet.setHandler(mainHandler);
                    HqNetProcess.requestStockInfo(QlMobileApp.getInstance().mHqNet, market, code, 0);
                }
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * Queries the asset data; the reply arrives with arg1 73 and fills the two text views from
     * MDBF fields 20 and 21.
     */
    private void requestAssetInfo() {
        try {
            if (app != null) {
                TradeQqNet tradeqqNet = app.mTradeqqNet;
                if (tradeqqNet != null) {
                    tradeqqNet.setHandler(mainHandler);
                    tradeqqNet.queryAsset73();
                }
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * Linear search of the highlighted contracts by code; returns null for an empty code or when
     * no entry matches.
     */
    private String findStockName(String stockCode) {
        if(TextUtils.isEmpty(stockCode))
            return null;

        for (StockInfo stockItem : stockList) {
            if (stockItem.zqdm.equals(stockCode)) {
                return stockItem.zqmc_qq;
            }
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        // After the base teardown the list is emptied and the cell models, cell views and model
        // object are dropped.
        super.onDestroy();

        stockList.clear();
        riseCell = null;
        fallCell = null;
        breachCell = null;

        riseCellView = null;
        fallCellView = null;
        breachCellView = null;
        probabilityGraph = null;
    }

    @Override
    protected void onResume() {
        // Each resume runs all three requests again; requestMenuStockInfo goes first because it
        // sets menuItem, which requestTrendData needs.
        super.onResume();

        requestMenuStockInfo();
        requestTrendData(true);
        requestAssetInfo();
    }

    /**
     * Besides the title bar, this binds every view and registers this activity on the three cells,
     * so it has to run before any reply is handled.
     */
    @Override
    protected void initTitleBar() {
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.txt_rise_fall));

        riseCellView = findViewById(R.id.cell_rise);
        riseCellView.placeOrderListener = this;

        fallCellView = findViewById(R.id.cell_fall);
        fallCellView.placeOrderListener = this;
        // The rise cell keeps its default style; fall and breach each get their own border, color,
        // image and two flags.
        fallCellView.setStyle(R.drawable.bg_dash_border_green, R.color.bg_fall_green, R.mipmap.image_fall, false, true);

        breachCellView = findViewById(R.id.line_breach);
        breachCellView.setStyle(R.drawable.bg_dash_border_orange, R.color.bg_breach_orange, R.mipmap.image_rise, true, false);
        breachCellView.placeOrderListener = this;

        nowPriceView = findViewById(R.id.tv_nowPrice);
        zdView = findViewById(R.id.tv_zd);
        fdView = findViewById(R.id.tv_fd);
        nameView = findViewById(R.id.tv_name);
        expertOptionView = findViewById(R.id.txt_expert_option);
        dividedView = findViewById(R.id.txt_divided);

        // A tap opens the selected stock page with sub index 2, a long press with sub index 4.
        findViewById(R.id.rl_entry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedStock != null) {
                    openStockPage(false, 2, selectedStock);
                }
            }
        });

        findViewById(R.id.rl_entry).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (selectedStock != null) {
                    openStockPage(false, 4, selectedStock);
                }
                return false;
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Only the layout is set here; views are bound in initTitleBar.
        setContentView(R.layout.activity_rise_fall);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void loadRequestData() {

    }

    /**
     * Stores a ZxStockInfo copy of the stock as JSON under "hyinfo" in SPUtils, then picks the
     * screen. With the trend-kline option on, sub index 4 opens OrderActivity through
     * HqUtil.getIntent and any other index navigates by route; with it off, SubMainActivity gets
     * the index as "sub_index".
     */
    private void openStockPage(boolean isBuyStock, int subIndex, StockInfo tmpInfo) {
        Intent intent = null;

        if (isBuyStock) {
            ZxStockInfo zxStockInfo = new ZxStockInfo();
            zxStockInfo.name = tmpInfo.zqmc_qq;
            zxStockInfo.market = tmpInfo.market;
            zxStockInfo.zqdm = tmpInfo.zqdm;
            // Only the isBuyStock path sets hytype: stockType 0 gives "C", any other value "P".
            // Apart from this the two branches match.
            zxStockInfo.hytype = tmpInfo.stockType == 0 ? "C" : "P";
            zxStockInfo.priceTimes = tmpInfo.priceTimes;
            zxStockInfo.zqlb = tmpInfo.zqlb;
            // The stock reaches the next screen only through this stored JSON; the intent carries
            // nothing but sub_index.
            SPUtils.getInstance(context).putString("hyinfo", new Gson().toJson(zxStockInfo));

            if (QlMobileApp.getInstance().mConfigInfo.isShowTrendKline()) {
                if (subIndex != 4) {
                    // Route navigation leaves intent null, so the startActivity check below skips
                    // starting anything.
                    ARouterUtils.navigate("/hq/activity/QLTrendKlineActivity");
                } else {
                    intent = HqUtil.getIntent(new Intent(context, OrderActivity.class));
                }
            } else {
                intent = new Intent(context, SubMainActivity.class);
                intent.putExtra("sub_index", subIndex);
            }
            if (intent != null) {
                startActivity(intent);
            }
        } else {
            ZxStockInfo zxStockInfo = new ZxStockInfo();
            zxStockInfo.name = tmpInfo.zqmc_qq;
            zxStockInfo.market = tmpInfo.market;
            zxStockInfo.zqdm = tmpInfo.zqdm;
            zxStockInfo.priceTimes = tmpInfo.priceTimes;
            zxStockInfo.zqlb = tmpInfo.zqlb;
            SPUtils.getInstance(context).putString("hyinfo", new Gson().toJson(zxStockInfo));

            if (QlMobileApp.getInstance().mConfigInfo.isShowTrendKline()) {
                if (subIndex != 4) {
                    ARouterUtils.navigate("/hq/activity/QLTrendKlineActivity");
                } else {
                    intent = HqUtil.getIntent(new Intent(context,OrderActivity.class));
                }
            } else {
                intent = new Intent(RiseFallActivity.this, SubMainActivity.class);
                intent.putExtra("sub_index", subIndex);
            }
            if (intent != null) {
                startActivity(intent);
            }
        }
    }


    /**
     * Asks for the contract list of the first menu entry, using its first date, from position 0
     * with num -1 and the field ids from loadTxbjFiledArray. The list reply has arg1 27; the
     * quotes requested from it later come back with arg1 36.
     */
    private void requestTrendData(boolean loadMinute) {
        if (menuItem == null) {
            return;
        }
        TypeTmenu typeTmenu = new TypeTmenu();
        typeTmenu.market = menuItem.market;
        typeTmenu.code = menuItem.code;
        typeTmenu.date = menuItem.dateList.get(0);
        typeTmenu.startPos = 0;
        typeTmenu.num = -1;
        final List<Integer> futureFieldList = app.spUtils.loadTxbjFiledArray();
        if (QlMobileApp.getInstance() != null && QlMobileApp.getInstance().mHqNet != null) {
            QlMobileApp.getInstance().mHqNet.setHandler(mainHandler);
            HqNetProcess.requestTStockList(QlMobileApp.getInstance().mHqNet, typeTmenu, futureFieldList, 0, loadMinute);
        }
    }

    /**
     * 发送行情请求，获取合约行情数据
     */
    private void requestStockQuotes(List<StockInfo> stockInfoList) {
        // The six field ids are fixed; the quotes reply with arg1 36 and is passed to
        // initCellData.
        final List<Integer> stockQuotationFieldList = new ArrayList<>();
        stockQuotationFieldList.add(9);
        stockQuotationFieldList.add(10);
        stockQuotationFieldList.add(19);
        stockQuotationFieldList.add(170);
        stockQuotationFieldList.add(188);
        stockQuotationFieldList.add(5);
        if (app != null) {
            final IOptHqNetty hqNet = app.mHqNet;
            if (hqNet != null) {
                hqNet.setHandler(mainHandler);
                HqNetProcess.requestStockQuotes(app.mHqNet, stockInfoList, stockQuotationFieldList, 0);
            }
        }
    }

    /**
     * Dispatches on msg.what and then on msg.arg1 for the request type. Under 100: 10 shows the
     * quote, 27 rebuilds the highlighted list and requests its quotes, 36 fills the cells, 73
     * shows account values and 213 toasts the order result. Under 101 only 10 and 27 are handled,
     * the same way; under 102, types 213 and 73 are only logged.
     */
    @Override
    public void handleMessage2(Message msg) {
        switch (msg.what) {

            case 100:
                int hqType = msg.arg1;
                if (hqType == 10) {
                    if (msg.obj instanceof StockInfo) {
                        // 获取选中标的信息
                        selectedStock = (StockInfo) msg.obj;
                        L.d(logTag, "handlerRecvMsg: ");
                        showStockInfo(selectedStock);
                    }
                } else if (hqType == 27) {
                    if (msg.obj instanceof StockListData) {
                        StockListData listData = (StockListData) msg.obj;
                        if (stockList != null) {
                            stockList.clear();
                        } else {
                            stockList = new ArrayList<>();
                        }
                        // Keeps only contracts whose isHighlightShow is 'H', in reply order.
                        for(int i =0; i<listData.mStockInfos.size(); i++) {
                            if (listData.mStockInfos.get(i).isHighlightShow == 'H') {
                                stockList.add(listData.mStockInfos.get(i));
                            }
                        }
                    }
                    // Runs even when the message object was not a StockListData, in which case the
                    // existing list is requested again if it is not empty.
                    if (stockList.size() > 0) {
                        requestStockQuotes(stockList);
                    }
                } else if (hqType == 36) {
                    try{
                        @SuppressWarnings("unchecked")
                        List<StockInfo> mFenshiList = (List<StockInfo>)msg.obj;
                        if(mFenshiList != null) {
                            initCellData(mFenshiList);
                        }
                    } catch(Exception e){
                        L.e(e.getMessage());
                    }
                } else if (hqType == 73) {
                    try{
                        // A non-MDBF object throws ClassCastException here, which is caught and
                        // logged without touching the views.
                        MDBF mdbf = (MDBF)msg.obj;
                        if(mdbf != null) {
                            String strLsbdl = mdbf.getString(20);
                            String strdbdls = mdbf.getString(21);
                            L.d(logTag, "handlerRecvMsg: "+strLsbdl + strdbdls );
                            expertOptionView.setText(strLsbdl);
                            dividedView.setText(strdbdls);
                        }
                    }catch(Exception e){
                        L.e(e.getMessage());
                    }
                } else if (hqType == 213) {
                    if (msg.obj instanceof String) {
                        String result = (String) msg.obj;
                        // The toast shows the fixed prefix followed by the string the trade net
                        // object sent.
                        Toast.makeText(context, "委托成功" + result, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case 102:
                int hqErrorType = msg.arg1;
                if (hqErrorType == 213 || hqErrorType == 73) {
                    String result = msg.obj.toString();
                    L.d(logTag, "handlerRecvMsg: " + result);
                }
                break;

            case 101:
                int hqConnectedType = msg.arg1;
                if (hqConnectedType == 10) {
                    if (msg.obj instanceof StockInfo) {
                        // 获取选中标的信息
                        selectedStock = (StockInfo) msg.obj;
                        showStockInfo(selectedStock);
                    }
                } else if (hqConnectedType == 27) {
                    if (msg.obj instanceof StockListData) {
                        StockListData listData = (StockListData) msg.obj;
                        if (stockList != null) {
                            stockList.clear();
                        } else {
                            stockList = new ArrayList<>();
                        }
                        for(int i =0; i<listData.mStockInfos.size(); i++) {
                            if (listData.mStockInfos.get(i).isHighlightShow == 'H') {
                                stockList.add(listData.mStockInfos.get(i));
                            }
                        }
                    }
                    if (stockList.size() > 0) {
                        requestStockQuotes(stockList);
                    }
                }
                break;
        }
    }

    /**
     * Formats and colors the latest price, the change and the change percent through STD, using
     * priceTimes as the scale for price and change and two decimals for the percent. An exception
     * stops the remaining updates, so views set before it keep their new values.
     */
    private void showStockInfo(StockInfo stockInfo) {
        try {
            // 最新价
            StockItemData nowData = STD.getStockItemByPrice(context, stockInfo.now,
                    stockInfo.yesterday, stockInfo.priceTimes, stockInfo.priceTimes);
            nowPriceView.setText(nowData.stockItem);
            nowPriceView.setTextColor(nowData.colorId);

            // 涨跌
            StockItemData zdData = STD.getStockItemByPrice_QQ(stockInfo.zd,
                    stockInfo.priceTimes, stockInfo.priceTimes, true);
            zdView.setText(zdData.stockItem);
            zdView.setTextColor(zdData.colorId);

            // 涨幅
            StockItemData zfData = STD.getStockItemByPrice_QQ(stockInfo.zf, 2, 2, true);
            fdView.setText(zfData.stockItem + "%");
            fdView.setTextColor(zfData.colorId);

            // The displayed name comes from menuItem, not from the quote.
            nameView.setText(menuItem.name);

        } catch (Exception e) {
            L.e(logTag, "loadMidData--->" + e.getMessage());
        }
    }

    /**
     * 显示订单确认对话框
     */
    private void showOrderConfirm(RiseFallCellView.RiseFallCell cell) {
        // Lists the fund account and the shareholder account first, then one block per leg; the
        // breach cell adds both the rise and the fall leg, each with the breach cell's amount.
        ArrayList<String> contentList = new ArrayList<>();
        final Bundle bundle = new Bundle();

        bundle.putString("order_name", "买入开仓");

        int colorId = getResources().getColor(R.color.ql_price_up);
        bundle.putInt("order_color", colorId);

        // Market 18 selects shareholder account type 1 and any other market type 2; the value is
        // kept in the field because placeOrder reads it later, so this method must run before each
        // order.
        accountType = (cell.getMarket() == 18 ? 1 : 2);
        String shareholderCode = app.qqAccountInfo.getAccount(accountType);
        String insideCode = app.qqAccountInfo.mBasicInfo.ZJZH;

        contentList.add("资金账号：" + insideCode);
        contentList.add("股东账号：" + shareholderCode);

        if (cell.getType() == 3) {
            appendOrderDetails(riseCell, contentList, cell.getAmount());
            appendOrderDetails(fallCell, contentList, cell.getAmount());
        } else {
            appendOrderDetails(cell, contentList, cell.getAmount());
        }

        bundle.putStringArrayList("order_content", contentList);

        final OrderConfirmDialog orderDialog = OrderConfirmDialog.newInstance(bundle);
        // The listener reads riseCell and fallCell only on confirm, so a refill between showing
        // the dialog and confirming changes the breach legs that are sent.
        orderDialog.setOrderConfirmListener(new OrderConfirmDialog.OrderConfirmListerner() {
            @Override
            public void onConfirm() {
                if (cell.getType() == 3) {
                    placeOrder(RiseFallActivity.this.riseCell, cell.getAmount());
                    placeOrder(RiseFallActivity.this.fallCell, cell.getAmount());
                } else {
                    placeOrder(cell, cell.getAmount());
                }
            }
        });
        // With "is_order_confirm" off (it defaults to on), the orders go out at once without a
        // dialog.
        if (app.spUtils.getBoolean("is_order_confirm", true))
            orderDialog.show(RiseFallActivity.this.getSupportFragmentManager(), "orderConfirmDialog");
        else {
            if (cell.getType() == 3) {
                placeOrder(riseCell, cell.getAmount());
                placeOrder(fallCell, cell.getAmount());
            } else {
                placeOrder(cell, cell.getAmount());
            }
        }
    }

    /**
     * Adds five lines for the leg, with the price scaled and fixed at four decimals. If the divide
     * option is on and amount exceeds splitCount, it adds a split note: 25 with splitCount 10
     * gives 3 orders, the first 2 of 10 and the last of 5; 20 gives 2 orders of 10.
     */
    private void appendOrderDetails(RiseFallCellView.RiseFallCell cell, ArrayList<String> contentList, int amount) {
        String stockCode = cell.getCode();
        String price = String.format(Locale.CHINA, "%.4f", cell.getPrice() * priceUnit);
        contentList.add("合约代码：" + stockCode + "(" + findStockName(stockCode) + ")");
        contentList.add("买卖类型：买入");
        contentList.add("开平类型：开仓");
        contentList.add("委托价格：" + price);
        contentList.add("委托数量：" + amount);

        // Loads the slice size for this leg's market into the shared field before the split text
        // reads it.
        loadSplitCount(cell.getMarket());
        boolean _isXJDevide = app.spUtils.getBoolean("dp_is_xj_divide",
                false);
        if (_isXJDevide && _isXJDevide == true) {
            if (amount > splitCount) {
                int cishu = 0;
                if (amount % splitCount > 0) {
                    cishu = amount / splitCount + 1;
                } else {// 等于0
                    cishu = amount / splitCount;
                }
                int resttempItem = amount % splitCount;
                if (resttempItem == 0) {
                    contentList.add("将分成" + cishu + "笔委托,每笔" + splitCount + "张");
                } else {
                    contentList.add("将分成" + cishu + "笔委托,前" + (cishu - 1)
                            + "笔每笔" + splitCount + "张,最后1笔" + resttempItem + "张");
                }
            }
        }
    }

    /**
     * The parameter receives a market value: 1 or 18 read "dp_xj_divide_number_hushi", 2 or 19
     * read "dp_xj_divide_number_shi", and a non-numeric setting falls back to the matching default
     * string resource. Any other value leaves splitCount as it was.
     */
    private void loadSplitCount(int accountType) {
        switch (accountType) {
            case 1:
            case 18:
                String hushi_num = app.spUtils.getString("dp_xj_divide_number_hushi");
                try {
                    splitCount = Integer.parseInt(hushi_num);
                } catch (NumberFormatException e) {
                    splitCount = Integer.parseInt(getString(R.string.text_xianjia_defaultnum_hushi));
                }
                break;

            case 2:
            case 19:
                String shenshi_num = app.spUtils.getString("dp_xj_divide_number_shi");
                try {
                    splitCount = Integer.parseInt(shenshi_num);
                } catch (NumberFormatException e) {
                    splitCount = Integer.parseInt(getString(R.string.text_xianjia_defaultnum_shengshi));
                }
                break;
        }
    }

    /**
     * Needs exactly two highlighted contracts and uses the first two quotes. If the first listed
     * contract has stockType 0, quote 0 feeds the rise cell and quote 1 the fall cell; otherwise
     * they swap. Strikes are scaled by priceUnit.
     */
    private void initCellData(List<StockInfo> mFenshiList) {
        try{
            if (stockList.size() == 2) {
                StockInfo _fendata1 = mFenshiList.get(0);
                StockInfo _fendata2 = mFenshiList.get(1);
                // 市场
                byte cellMarket = _fendata1.market;

                if (stockList.get(0).stockType == 0) {
                    riseCell.setPrice(_fendata1.now);
                    riseCell.setNowPrice(_fendata1.now);
                    riseCell.setMarket(cellMarket);
                    riseCell.setCode(_fendata1.zqdm);
                    riseCell.setStrike(_fendata1.zxj * priceUnit);

                    fallCell.setPrice(_fendata2.now);
                    fallCell.setNowPrice(_fendata2.now);
                    fallCell.setMarket(cellMarket);
                    fallCell.setCode(_fendata2.zqdm);
                    fallCell.setStrike(_fendata2.zxj * priceUnit);
                } else {
                    fallCell.setPrice(_fendata1.now);
                    fallCell.setNowPrice(_fendata1.now);
                    fallCell.setMarket(cellMarket);
                    fallCell.setCode(_fendata1.zqdm);
                    fallCell.setStrike(_fendata1.zxj * priceUnit);

                    riseCell.setPrice(_fendata2.now);
                    riseCell.setNowPrice(_fendata2.now);
                    riseCell.setMarket(cellMarket);
                    riseCell.setCode(_fendata2.zqdm);
                    riseCell.setStrike(_fendata2.zxj * priceUnit);
                }
                riseCell.setType(1);
                fallCell.setType(2);

                // The breach price is the sum of the two leg prices, e.g. 1200 + 800 gives 2000,
                // shown as 0.2000.
                breachCell.setPrice(_fendata1.now + _fendata2.now);
                breachCell.setNowPrice(_fendata1.now + _fendata2.now);
                breachCell.setType(3);
                breachCell.setMarket(cellMarket);

                lsbdlValue = _fendata1.qqb_lsbdl;
                // Probabilities are computed before the cells are handed to their views, so each
                // view receives its cell with the new percentage.
                calcProbability();

                riseCellView.setCell(riseCell);
                fallCellView.setCell(fallCell);
                breachCellView.setCell(breachCell);
            }
        } catch(Exception e){
            // Any failure, such as fewer than two quotes, is logged; the cell views are not
            // updated on that pass.
            L.d(logTag, "initRiseFallBreachViewData: 初始化涨跌宝cell数据异常"+e.getMessage());
        }
    }
    @Override
    public void onPlaceOrder(RiseFallCellView.RiseFallCell cell) {
        // The switch only logs which cell was tapped; every type, unknown ones included, goes on
        // to showOrderConfirm.
        switch (cell.getType()) {
            case 1:
                L.d(logTag, "placeOrderButtonClick:  rise item");
                break;
            case 2:
                L.d(logTag, "placeOrderButtonClick:  fall item");
                break;
            case 3:
                L.d(logTag, "placeOrderButtonClick:  breach item");
                break;
            default:
                break;
        }
        showOrderConfirm(cell);
    }

    /**
     * 投资者下单
     */
    private void placeOrder(final RiseFallCellView.RiseFallCell cell, int amount) {
        // Shows a progress hint and fills one OrderBean from the account info, the cell code and
        // the scaled price at four decimals; market is the accountType left by showOrderConfirm,
        // not the cell's market. Orders that need no slicing are sent at once with the full
        // amount.
        if (app != null) {
            TradeQqNet tradeqqNet = app.mTradeqqNet;
            if (tradeqqNet != null) {
                String hint = "委托中，请稍后...";
                showProgress(hint);

                tradeqqNet.setHandler(mainHandler);
                final OrderBean orderBean = new OrderBean();
                String shareholderCode = app.qqAccountInfo.getAccount(accountType);
                AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;
                orderBean.zjzh = basicInfo.ZJZH;
                orderBean.tradePwd = basicInfo.PassWord;
                orderBean.gdzh = shareholderCode;
                orderBean.hydm = cell.getCode();
                orderBean.market = accountType;
                orderBean.kpcFlag = 1;
                orderBean.mmlb = 1;
                orderBean.wtPrice = String.format(Locale.CHINA, "%.4f", cell.getPrice() * priceUnit);
                orderBean.jglb = 1;
                orderBean.fokFlag = 0;

                // splitCount is reloaded here because the previous leg may have loaded another
                // market's value.
                loadSplitCount(cell.getMarket());
                final int amountFinal = amount;
                // With "dp_is_xj_divide" on, orders above splitCount are sliced into
                // ceil(amount / splitCount) orders. Example: 25 with splitCount 10 gives 3; 20 gives 2.
                if (app.spUtils.getBoolean("dp_is_xj_divide", false) && amount > splitCount) {
                    int count;
                    if (amount % splitCount > 0) {
                        count = amount / splitCount + 1;
                    } else {// 等于0
                        count = amount / splitCount;
                    }
                    // The interval falls back to this resource value when "dp_time" is unset.
                    int defaultSpilt = Integer.valueOf(getString(R.string.txt_split_interval_time));
                    //两两委托单间隔时间
                    int timeToSwitch = app.spUtils.getInt("dp_time", defaultSpilt);
                    // One tick per slice, every timeToSwitch ms (one interval more sent one slice
                    // too many). The same OrderBean is reused on every tick, so wtNum must be
                    // reset before each send.
                    CountDownTimer timer = new CountDownTimer(timeToSwitch * count, timeToSwitch) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            orderBean.wtNum = splitCount;
                            // Integer division of the remaining time picks the tick that carries
                            // the remainder: with amount 25 and splitCount 10, that tick sends 5
                            // and the others send 10.
                            if (millisUntilFinished / timeToSwitch == 1 && amountFinal % splitCount != 0) {
                                orderBean.wtNum = amountFinal % splitCount;//剩余委托张数
                            }
                            app.mTradeqqNet.placeOrder(orderBean);
                        }

                        @Override
                        public void onFinish() {
                        }
                    };
                    timer.start();
                } else {
                    orderBean.wtNum = amount;
                    app.mTradeqqNet.placeOrder(orderBean);
                }
            }
        }
    }

}
