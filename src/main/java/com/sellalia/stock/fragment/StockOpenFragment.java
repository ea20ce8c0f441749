/*
 * Shows the account's stock positions in a list and keeps their prices current. A paged position
 * query goes to the trade network, and onEvent forwards the reply to handleResponse.
 * handleResponse reads each row through configured column indexes into StockPosition objects.
 * showPositionList turns these into PositionInfo rows and requests quotes for them, and
 * updatePositionPrices merges the quote reply back by code. The positions list and
 * selectedPosition are shared by the adapter, its click listeners and the refresh paths. initView
 * and handleResponse use views and column indexes that initData sets up, so initData has to run
 * first.
 */
package com.sellalia.stock.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.PageEvent;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockPos;
import com.sellalia.common.bean.StockPosition;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.MDBF;
import com.sellalia.hstrade.R;
import com.sellalia.main.activity.OrderActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.router.ARouterUtils;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.NumConverter;
import com.sellalia.utils.NumberUtil;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.STD;
import com.sellalia.utils.TradeUtilQQ;
import com.sellalia.utils.WaterMarkUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StockOpenFragment extends BaseFragment {
    /**
     * Static, so every instance shares it; it is sent as the market of each position query.
     */
    private static int marketType;

    /**
     * Adapter index of the row last tapped, or -1 for none; every resume or show resets it to -1.
     */
    private int selectedPosition = -1;
    /**
     * Taken from the page_type argument. With 0 the row buttons post a PageEvent, with 1 they
     * start an activity, and with any other value they do neither.
     */
    private int pageType2 = 0;

    /**
     * The one list behind the adapter. Each position reply clears and refills it, quote replies
     * and taps change its items in place, and every adapter refresh is handed this same list.
     */
    private final List<PositionInfo> positions = new ArrayList<>();
    private QuickAdapter<PositionInfo> positionAdapter;
    /**
     * The result column for each display field, read once in initData. handleResponse reads
     * entries 0 to 7, so the configuration must yield at least eight.
     */
    private int[] columnIndexes;
    private MIniFile tradeCfg;

    //默认
    private int hqPageId = 53;
    /**
     * Sent as the request code of the position query, and onEvent keeps type-10 events only when
     * their request code matches it. hqPageId above tags the quote request in the same way.
     */
    private int queryType = 10;
    /**
     * Milliseconds of the last sent query; only the two-second throttle uses it, and only with
     * local profit calculation on.
     */
    private long lastQueryTime = 0L;

    /**
     * The count comes from key cn of the tra_股票持仓列表 section, or 8 when the key is absent. Each
     * index comes from key c1, c2, … in turn, and the configuration object is fetched once and
     * kept.
     */
    private int[] readColumnIndexes() {
        if (tradeCfg == null) {
            tradeCfg = QlMobileApp.getInstance().getTradeCfg();
        }
        int columnCount = tradeCfg.ReadInt("tra_股票持仓列表", "cn", 8);
        int[] columnIndexes = new int[columnCount];
        for (int i = 0; i < columnCount; i++) {
            String column = STD.getValue(tradeCfg.ReadString("tra_股票持仓列表", "c" + (i + 1), ""), 3, ',');
            columnIndexes[i] = STD.getValueInt(column, 1, ':');
        }
        return columnIndexes;
    }

    /**
     * Queries positions from offset 0 for the account's fund account and password. With local
     * profit calculation on, a call less than 2000 ms after the last sent one returns at once. For
     * example, a resume at t=0 and a show at t=1500 send a single query.
     */
    private void queryStockPosition() {
        if (app.mConfigInfo.isLocalProfitCalc()) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastQueryTime < 2000) {
                return;
            }
            lastQueryTime = currentTime;
        }

        L.e("StockOpenActivity", "[146,10] 查询股票持仓");
        showProgress("请求数据,请稍后...");
        StockPos stockpos = new StockPos();
        stockpos.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        stockpos.Pwd = app.gpAccountInfo.mBasicInfo.PassWord;
        stockpos.start = 0;
        stockpos.market = marketType;
        if (app.mTradegpNet != null) {
            // Points the trade network at this fragment's handler before sending, so the reply
            // comes back here.
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.queryPositionPaged(stockpos, queryType);
        }
    }


    /**
     * Sets the title only when the host is a SubMainActivity; any other host is left unchanged.
     */
    public void initFields() {
        // 显示标题
        if (getActivity() instanceof SubMainActivity) {
            ((SubMainActivity) getActivity()).setTitleText("股票持仓", false);
        }
    }

    /**
     * Only types 10 and 36 are repacked into a Message with the same what, arg1, arg2 and payload.
     * A type-10 event whose request code differs from queryType is dropped, so replies to other
     * position queries never reach handleResponse.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent event) {
        int msgwhat = event.getWhat();
        int weChatType = event.getArg1();
        int what = event.getArg2();
        if (weChatType == 36 || weChatType == 10) {
            Message msg = new Message();
            msg.arg1 = weChatType;
            msg.arg2 = what;
            msg.obj = event.getObj();
            msg.what = msgwhat;

            if (weChatType == 10 && event.getRequestCode() == queryType) {
                handleResponse(msg);
            } else if (weChatType == 36) {
                handleResponse(msg);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On show it clears the selection, queries again, restores the title and subscribes. On
        // hide it unsubscribes, so a hidden instance ignores event-bus replies.
        if (!hidden) {
            selectedPosition = -1;
            queryStockPosition();
            initFields();
            registerEventBus();
        } else {
            unregisterEventBus();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unsubscribes while paused; onResume subscribes again.
        unregisterEventBus();
    }

    @Override
    public void onResume() {
        // Runs the same steps as showing the fragment. onMultiEvent type 9 also calls this to
        // force a refresh.
        super.onResume();
        selectedPosition = -1;
        queryStockPosition();
        initFields();
        registerEventBus();
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_stock_open;
    }

    private ImageView currentDot;

    List<Fragment> pages;

    private ViewPager pageViewPager;
    private ViewGroup dotContainer;
    private ImageView[] dots;

    @Override
    public void initView() {
        // Builds the three market pages and one indicator dot per page, with the first dot
        // selected. This needs dotContainer and pageViewPager, which initData finds. The 15×15 dot
        // size and the 15 margin are raw pixels, not density-scaled units.
        Bundle bundle = getArguments();
        if (bundle != null) {
            pageType2 = bundle.getInt("page_type");
        }

        pages = new ArrayList<>();
        StockRmbFragment stock = StockRmbFragment.newInstance();
        StockUsFragment stock2 = StockUsFragment.newInstance();
        StockHkFragment stock3 = StockHkFragment.newInstance();

        pages.add(stock);
        pages.add(stock2);
        pages.add(stock3);

        // Fixed at three to match the pages list, because onPageSelected indexes dots by page
        // position.
        dots = new ImageView[3];
        for (int i = 0; i < dots.length; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(15, 15);
            params.setMargins(0, 0, 15, 0);
            currentDot = new ImageView(getContext());
            currentDot.setLayoutParams(params);
            dots[i] = currentDot;

            if (i == 0) {
                dots[i].setBackgroundResource(R.mipmap.label_circle_select);
            } else {
                dots[i].setBackgroundResource(R.mipmap.label_circle_normal);
            }

            dotContainer.addView(dots[i]);
        }
        // Uses the child fragment manager, so the pages are owned by this fragment.
        MyAdapter myageAdapter = new MyAdapter(pages, getChildFragmentManager());
        pageViewPager.setAdapter(myageAdapter);

        pageViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < dots.length; i++) {
                    dots[position].setBackgroundResource(R.mipmap.label_circle_select);
                    if (position != i) {
                       dots[i].setBackgroundResource(R.mipmap.label_circle_normal);
                    }
                }
            }
        });


    }
    private ListView stockListView;

    @Override
    public void initData() {
        // Finds the views and reads the column indexes once. A watermark is added only when
        // environmentName is 1 and either the watermark setting is on or pageType is 85. Here
        // pageType is the inherited field, not pageType2. For pageType 220 the watermark goes on
        // the parent frame, otherwise on fl_main.
        stockListView = (ListView) rootView.findViewById(R.id.lv_stock_grid);
        pageViewPager = (ViewPager) rootView.findViewById(R.id.myPager);
        dotContainer = (ViewGroup) rootView.findViewById(R.id.viewGroup);

        if (columnIndexes == null) {
            columnIndexes = readColumnIndexes();
        }
        //水印
        if (app.mConfigInfo.isShowWaterMark() || pageType == 85) {
            if (app.environmentName == 1) {
                if (pageType == 220) {
                    FrameLayout flMain = (FrameLayout) rootView.findViewById(R.id.fl_main_parent);
                    WaterMarkUtil.setWaterMarkView1(requireActivity(), R.mipmap.bg_water_mark_1, flMain, 0);
                } else {
                    FrameLayout flMain = (FrameLayout) rootView.findViewById(R.id.fl_main);
                    WaterMarkUtil.setWaterMarkView(requireActivity(), R.mipmap.bg_water_mark, flMain);
                }
            }
        }

    }

    /**
     * The value reaches pageType2 in initView through the page_type argument.
     */
    public static StockOpenFragment newInstance(int pageType) {
        StockOpenFragment mainFragment = new StockOpenFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("page_type", pageType);
        mainFragment.setArguments(bundle);
        return mainFragment;
    }

    /**
     * Blue for an empty value or any value containing a minus sign, red otherwise. For example,
     * "-12.5" is blue and "0" is red.
     */
    private int getPriceColor(String value) {
        int colorResId;
        if (TextUtils.isEmpty(value) || value.contains("-")) {
            colorResId = getResources().getColor(R.color.text_blue);
        } else {
            colorResId = getResources().getColor(R.color.text_red);
        }
        return colorResId;
    }

    /**
     * Rebuilds positions from the parsed rows, requests quotes for the same codes and markets
     * under hqPageId, and installs a new adapter on each call. nowPrice is not set here; it is
     * filled only when the quote reply reaches updatePositionPrices.
     */
    public void showPositionList(List<StockPosition> lstStock) {
        positions.clear();
        List<StockInfo> stockList = new ArrayList<>();
        for (int i = 0; i < lstStock.size(); i++) {
            PositionInfo positionInfo = new PositionInfo();
            positionInfo.cjsz = lstStock.get(i).cjsz;//市值
            positionInfo.hyName = lstStock.get(i).Name;
            positionInfo.totalloss = lstStock.get(i).totalloss;//盈亏
            positionInfo.totallbl = lstStock.get(i).totallbl;//比例

            positionInfo.HaveNum = lstStock.get(i).HaveNum;
            positionInfo.Balance = lstStock.get(i).Kyye;
            positionInfo.xj = lstStock.get(i).Zxj;//现价
            positionInfo.CBJ = lstStock.get(i).Cbj;//成本

            positionInfo.hydm = lstStock.get(i).Zqdm;
            positionInfo.tradeMarket = lstStock.get(i).Scdm;
            positions.add(positionInfo);

            StockInfo stockInfo = new StockInfo();
            stockInfo.zqdm = positionInfo.hydm;
            // The market is narrowed to a byte for the quote request.
            stockInfo.market = (byte) positionInfo.tradeMarket;
            stockList.add(stockInfo);
        }
        requestHqData(stockList, hqPageId);
        //设置适配器
        positionAdapter = new QuickAdapter<PositionInfo>(getContext(),R.layout.ql_item_listview_stock_position_content,positions) {

            @Override
            public void convert(BaseAdapterHelper helper, PositionInfo item) {
                // With local profit calculation on, the color follows the locally computed fdyk
                // instead of the server's totalloss.
                int itemTextColor = getPriceColor(item.totalloss);
                if(app.mConfigInfo.isLocalProfitCalc()){
                    itemTextColor = getPriceColor(item.fdyk);
                }
                helper.setText(R.id.tv_name,item.hyName);
                helper.setText(R.id.tv_name1,item.cjsz);

                helper.setText(R.id.tv_use, NumConverter.removeDecimalPoint(item.HaveNum+""));
                helper.setText(R.id.tv_use1,NumConverter.removeDecimalPoint(item.Balance+""));

                helper.setText(R.id.tv_fdyk,item.CBJ);
                helper.setText(R.id.tv_fdyk1,item.nowPrice);

                if(app.mConfigInfo.isLocalProfitCalc()){
                    helper.setText(R.id.tv_type,item.fdyk);
                }else {
                    helper.setText(R.id.tv_type,item.totalloss);
                }
                helper.setText(R.id.tv_type1,item.totallbl);
                // The base colors follow the row's selected flag; the block below then treats the
                // row at selectedPosition.
                setItemTextColor(helper,item.isSelected ? Color.WHITE : itemTextColor);
                helper.getView(R.id.ll_group).setBackgroundColor(item.isSelected ? getResources().getColor(R.color.ql_page_theme_color) : Color.TRANSPARENT);
                // This is the selected row, and its detail panel follows the row's selected flag.
                // Unselected is hidden with normal colors, and selected is shown with white text on
                // the theme color.
                if(selectedPosition ==  helper.getPosition()){
                    if (item.isSelected) {
                        helper.getView(R.id.ll_show_stock).setVisibility(View.VISIBLE);
                        helper.getView(R.id.ll_group).setBackgroundColor(getResources().getColor(R.color.ql_page_theme_color));
                        setItemTextColor(helper,Color.WHITE);
                    }else {
                        helper.getView(R.id.ll_show_stock).setVisibility(View.GONE);
                        helper.getView(R.id.ll_group).setBackgroundColor(Color.TRANSPARENT);
                        setItemTextColor(helper,itemTextColor);
                    }
                }else {
                    // In this branch the row is never the selected index, so the panel is hidden.
                    helper.getView(R.id.ll_show_stock).setVisibility(selectedPosition == helper.getPosition()?View.VISIBLE:View.GONE);
                }
                // Listeners are bound again on every bind, since list rows reuse their views, and
                // each captures this row's index and item. Click type 0 buys, 1 sells and 2 opens
                // quotes.
                helper.getView(R.id.ll_group).setOnClickListener(new ItemPotionClickListener(helper.getPosition()));
                helper.getView(R.id.tv_stock_p_mr).setOnClickListener(new ItemClickListener(item, 0));
                helper.getView(R.id.tv_stock_p_mc).setOnClickListener(new ItemClickListener(item, 1));
                helper.getView(R.id.tv_stock_p_hq).setOnClickListener(new ItemClickListener(item, 2));

            }

        };
        stockListView.setAdapter(positionAdapter);

    }

    /**
     * Matches each position to quote items by code only, without comparing market. nowPrice comes
     * from the position's own xj when that is present, otherwise from the quote. With local profit
     * calculation on, profit, value and margin are recomputed. For example, cost 10, price 12 and
     * 100 shares give fdyk 200, cjsz 1200 and totallbl 20% with two decimals. An exception is
     * logged and affects only that match.
     */
    private void updatePositionPrices(List<StockInfo> stockList) {
        if(stockList == null || stockList.isEmpty()) return;
        for (PositionInfo positionInfo : positions) {
            for (StockInfo stockInfo : stockList) {
                if (TextUtils.equals(positionInfo.hydm,stockInfo.zqdm)) {
                    if (TextUtils.isEmpty(positionInfo.xj)) {
                        positionInfo.nowPrice =
                                TradeUtilQQ.getPositionInfoNowPrice(stockInfo);
                    } else {
                        positionInfo.nowPrice = positionInfo.xj;
                    }
                    try {
                        if (app.mConfigInfo.isLocalProfitCalc()) {
                            if (positionInfo.HaveNum != 0) {
                                double currentPrice = NumberUtil.parseDouble(positionInfo.nowPrice);
                                double costPrice = NumberUtil.parseDouble(positionInfo.CBJ);
                                double profitLoss = (currentPrice - costPrice) * positionInfo.HaveNum;
                                double availableFunds = currentPrice * positionInfo.HaveNum;
                                double profitMargin = (profitLoss / (costPrice * positionInfo.HaveNum)) * 100;
                                positionInfo.fdyk = NumConverter.getDoubleValue2String(profitLoss, 2);
                                positionInfo.cjsz = NumConverter.getDoubleValue2String(availableFunds, 2);
                                positionInfo.totallbl = NumConverter.getDoubleValue2String(profitMargin, 2) + "%";
                            } else {
                                positionInfo.fdyk = "0";
                                positionInfo.cjsz = "0";
                                positionInfo.totallbl = "0";
                            }
                        }
                    } catch (Exception e){
                        L.e(e.getMessage());
                    }
                }
            }
        }
        // Redraws every row with the merged prices and profits.
        positionAdapter.replaceAll(positions);
    }

    @Override
    public void onMultiEvent(MultiEvent multiEvent) {
        // Hidden instances skip the event; type 9 re-runs onResume to refresh.
        if (isHidden()) return;
        switch (multiEvent.getType()) {
            case 9:
                onResume();
                break;
        }
    }

    @Override
    public void handleResponse(Message msg) {
        L.e("StockOpenActivity", "what:" + msg.what + " arg1:" + msg.arg1);
        // what 100 carries data: arg1 10 is an MDBF position result and arg1 36 a quote list. what
        // -100 always shows its payload as an error, and what 102 does so only when the payload is
        // a String.
        switch (msg.what) {
            case 100: {
                dismissProgress();
                if (msg.arg1 == 10) {
                    if (msg.obj instanceof MDBF) {
                        MDBF mbdfReader = (MDBF) msg.obj;
                        int ncount = mbdfReader.getRecordCount();
                        List<StockPosition> lstStock = new ArrayList<>();
                        // Display fields come through columnIndexes, so c1 to c8 map in order to
                        // Name, cjsz, totalloss, totallbl, HaveNum, Kyye, Cbj and Zxj. Account,
                        // market, code and Ccjj use the fixed columns 1, 7, 8 and 23.
                        for (int i = 0; i < ncount; ++i) {
                            StockPosition mStockPosition = new StockPosition();
                            mbdfReader.moveToRow(i);
                            mStockPosition.Account = mbdfReader.getString(1);
                            mStockPosition.Name = mbdfReader.getString(columnIndexes[0]);
                            mStockPosition.HaveNum = mbdfReader.getInt(columnIndexes[4]);
                            mStockPosition.Zxj = mbdfReader.getString(columnIndexes[7]);
                            int cchj = 23;
                            mStockPosition.Ccjj = mbdfReader.getString(cchj);
                            mStockPosition.Scdm = mbdfReader.getInt(7);
                            mStockPosition.Zqdm = mbdfReader.getString(8);
                            mStockPosition.cjsz = mbdfReader.getString(columnIndexes[1]);
                            mStockPosition.totalloss = mbdfReader.getString(columnIndexes[2]);
                            mStockPosition.totallbl = mbdfReader.getString(columnIndexes[3]);
                            mStockPosition.Cbj = mbdfReader.getString(columnIndexes[6]);
                            mStockPosition.Kyye = mbdfReader.getInt(columnIndexes[5]);
                            lstStock.add(mStockPosition);
                        }
                        // With zero records the list is stored and the earlier rows are cleared.
                        app.lstStock = lstStock;
                        if (app.lstStock.size() > 0) {
                            //显示股票持仓分类列表
                            showPositionList(app.lstStock);
                        } else {
                            positions.clear();
                            if (positionAdapter != null) {
                                positionAdapter.replaceAll(positions);
                            }
                        }
                    }
                } else if (msg.arg1 == 36) {
                    // An empty list is ignored, and a list is merged only when its first item
                    // carries hqPageId.
                    if (msg.obj instanceof List) {
                        List<StockInfo> stocks = (List<StockInfo>) msg.obj;
                        if (stocks.size() == 0) return;
                        if (stocks.get(0) != null && stocks.get(0).pageId == hqPageId) {
                            updatePositionPrices(stocks);
                        }
                    }
                }
            }
            break;
            case -100:
                showErrorDialog((String) msg.obj);
                break;
            case 102:
                if (msg.obj instanceof String) {
                    showErrorDialog((String) msg.obj);
                }
                break;
        }
    }
    /**
     * Applies one color to all eight text fields of a row.
     */
    private void setItemTextColor(BaseAdapterHelper helper,int color){
        helper.setTextColor(R.id.tv_name,color);
        helper.setTextColor(R.id.tv_name1,color);
        helper.setTextColor(R.id.tv_use,color);
        helper.setTextColor(R.id.tv_use1,color);
        helper.setTextColor(R.id.tv_fdyk,color);
        helper.setTextColor(R.id.tv_fdyk1,color);
        helper.setTextColor(R.id.tv_type,color);
        helper.setTextColor(R.id.tv_type1,color);

    }

    /**
     * Marks the tapped row selected and clears the previous one. Tapping the selected row again
     * flips its flag, so its detail panel closes and opens in turn.
     */
    private class ItemPotionClickListener implements View.OnClickListener {
        private int positionIndex;

        public ItemPotionClickListener(int positionIndex) {
            this.positionIndex = positionIndex;
        }

        @Override
        public void onClick(View v) {
            // select is false only when the tapped row is already the selected one and flagged.
            // The previous row is cleared before the tapped one is set, so when both are the same
            // row the new flag wins. For example, tapping row 2 twice gives true then false.
            boolean select = selectedPosition != positionIndex || !positions.get(positionIndex).isSelected;
            // 取消上一个选择的 item
            if (selectedPosition != -1) {
                positions.get(selectedPosition).isSelected = false;
            }
            positions.get(positionIndex).isSelected = select;
            // 选择当前点击的 item
            selectedPosition = positionIndex;
            positionAdapter.replaceAll(positions);
        }

    }

    /**
     * Saves the tapped position, sets the app's buy and market flags, then either posts a
     * PageEvent or starts an activity, depending on pageType2.
     */
    private class ItemClickListener implements View.OnClickListener {

        private int clickType;
        private PositionInfo positionInfo;

        public ItemClickListener(PositionInfo positionInfo, int clickType) {
            this.positionInfo = positionInfo;
            this.clickType = clickType;
        }

        @Override
        public void onClick(View v) {
            Intent intent = null;
            ZxStockInfo zxStockInfo = new ZxStockInfo();
            zxStockInfo.name = positionInfo.hyName;
            zxStockInfo.market = (byte)positionInfo.tradeMarket;
            zxStockInfo.zqdm = positionInfo.hydm;
            zxStockInfo.hytype = positionInfo.hyType;


            // Trade markets 3 and 4 are saved as 1 and 2; other values are kept as they are.
            if ((byte) positionInfo.tradeMarket == 3) {
                zxStockInfo.market = 1;

            } else if ((byte) positionInfo.tradeMarket == 4) {
                zxStockInfo.market = 2;
            }

            // Stored as JSON under key hyinfo before any navigation below.
            SPUtils.getInstance(context).putString("hyinfo", new Gson().toJson(zxStockInfo));

            PageEvent pageEvent = null;
            switch (clickType) {
                case 0: {
                    app.isPurchase = true;
                    app.isMarket = true;
                    //买入
                    if (app.mConfigInfo.isUseOrderActivity()) {
                        intent = new Intent(getContext(), OrderActivity.class);
                        intent =  HqUtil.getIntent(intent);
                        intent.putExtra("second_sub_index", 0);
                    } else {
                        intent = new Intent(getContext(), SubMainActivity.class);
                        intent.putExtra("sub_index", 4);
                        intent.putExtra("second_sub_index", 0);
                    }
                    pageEvent = new PageEvent(4, 0);
                }
                break;
                case 1: {
                    app.isPurchase = false;
                    app.isMarket = true;
                    //卖出
                    if (app.mConfigInfo.isUseOrderActivity()) {
                        intent = new Intent(getContext(), OrderActivity.class);
                        intent =  HqUtil.getIntent(intent);
                        intent.putExtra("second_sub_index", 1);
                    } else {
                        intent = new Intent(getContext(), SubMainActivity.class);
                        intent.putExtra("sub_index", 4);
                        intent.putExtra("second_sub_index", 1);
                    }
                    pageEvent = new PageEvent(4, 1);
                }
                break;
                // With the order-activity setting on, this case navigates by route at once and
                // leaves both intent and pageEvent null, so the step below does nothing.
                case 2:
                    //行情
                    if (app.mConfigInfo.isUseOrderActivity()) {
                        ARouterUtils.navigate("/hq/activity/QLTrendKlineActivity");

                    } else {
                        intent = new Intent(getContext(), SubMainActivity.class);
                        intent.putExtra("sub_index", 2);
                        pageEvent = new PageEvent(2, 2);
                    }
                    break;
            }
            // The buy and sell cases fill both intent and pageEvent, so for them only pageType2
            // decides what happens.
            if (pageType2 == 0 && pageEvent != null) {
                EventBus.getDefault().post(pageEvent);
            } else if (pageType2 == 1 && intent != null){
                startActivity(intent);
            }

        }

    }
    /**
     * Requests the listed quote fields for the given stocks, tagged with the given page id, and
     * sends the reply to this fragment's handler. Nothing is sent when app or its quote network is
     * null.
     */
    private void requestHqData(List<StockInfo> stoks, int firstPageType) {
        List<Integer> fieldList = new ArrayList<>();
        {
            fieldList.add(10);
            fieldList.add(30);
            fieldList.add(19);
            fieldList.add(11);
            fieldList.add(5);
            fieldList.add(3);
            fieldList.add(4);
            fieldList.add(32);
            fieldList.add(9);
            fieldList.add(2);
            fieldList.add(170);
            fieldList.add(188);
            fieldList.add(72);
            fieldList.add(73);
            fieldList.add(163);
            fieldList.add(189);
            fieldList.add(160);

        }
        if (app != null && app.mHqNet != null) {
            app.mHqNet.setHandler(mainHandler);
            HqNetProcess.requestStockQuotes(app.mHqNet,  stoks, fieldList, firstPageType);
        }
    }

    /**
     * Serves the prebuilt page fragments by position; the count is the list size.
     */
    static class MyAdapter extends FragmentPagerAdapter {
        List<Fragment> fragmentList;

        public MyAdapter(List<Fragment> fragmentList, FragmentManager fm) {
            super(fm);
            this.fragmentList = fragmentList;
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public Fragment getItem(int arg0) {
            return fragmentList.get(arg0);
        }

    }

}
