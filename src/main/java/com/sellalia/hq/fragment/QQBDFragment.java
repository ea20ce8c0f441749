/*
 * Shows quotes for the option underlyings in two places: a grid of favourites read from the ini
 * "exp" section and a list of the T-menu underlyings. Each refresh merges the favourites with the
 * T-menu entries and asks the quote connection for them through HqNetProcess. Replies come in as
 * ResponseEvents or handler messages and reach handleResponse. A full snapshot (what 100) replaces
 * allStocks, and a push (what 101) swaps in matching entries. updateExpList then splits the data
 * into the grid and list sources. A tap opens the T-quote screen for list rows, or a trend, order,
 * login or sub-main screen for grid cells.
 */
package com.sellalia.hq.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.seldato.skin.manager.util.StringUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.sellalia.router.ARouterUtils;
import com.google.gson.Gson;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.app.QLOptionsSDK;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.common.bean.StockListData;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.netty.common.ThreadPoolManager;
import com.sellalia.hq.R;
import com.sellalia.hq.activity.QLTrendKlineActivity;
import com.sellalia.hq.activity.QQBDActivity;
import com.sellalia.hq.activity.TxbjActivity;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.main.activity.OrderActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.STD;
import com.sellalia.utils.TradeUtil;
import com.sellalia.utils.WaterMarkUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The views that initView uses (title, more icon, list) are only looked up in initData, so
 * initView depends on initData having set them.
 */
public class QQBDFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = QQBDFragment.class.getSimpleName();

    private TextView titleView;
    private ImageView moreImage;

    private ListView listView;
    private QQBDAdapter adapter;
    private GridView gridView;
    private ProgressBar progressBar;
    /**
     * Set to false by the first full snapshot, so the progress bar is hidden once and never shown
     * again by this class.
     */
    private boolean firstLoad = true;
    private View waterMarkView;//水印

    /**
     * A copy-on-write list, so the replace-by-index loop in handleResponse can change it while
     * iterating over its snapshot without a ConcurrentModificationException.
     */
    private List<StockInfo> allStocks = new CopyOnWriteArrayList<>();//行情报价返回的所有结果
    /**
     * Backs the grid; the QuickAdapter built in updateExpList is handed this list itself.
     */
    private List<StockInfo> zxStocks = new CopyOnWriteArrayList<>();//自选标的代码
    /**
     * The T-menu matches in the order set by sortStocks, read by index when a list row is tapped.
     */
    private List<StockInfo> tmenuStocks = new CopyOnWriteArrayList<>();//T型报价菜单对应的标的
    /**
     * Filled only from the ini in initView; initFields copies it, so T-menu entries never pile up
     * in it.
     */
    private List<ZxStockInfo> zxStockInfos = new ArrayList<>();//自选标的代码信息
    /**
     * Saved T-quote field ids followed by field 30, sent with every quote request.
     */
    private List<Integer> txbjFields = new ArrayList<>();//行情报价需要的字段列表
    private int expCount = 0;//配置中的期权收藏数量
    /**
     * Read only by the back-button handler, which passes it to HqUtil before finishing.
     */
    private boolean needCloseHq = false;//用于标志是否需要结束行情报价
    private boolean fromSy = false;

    /**
     * The request list is a copy of the favourites plus one entry per T-menu item. If the T-menu
     * is null or empty, no request is sent at all, not even for the favourites.
     */
    private void initFields() {
        List<ZxStockInfo> tempInfos = new ArrayList<>(zxStockInfos);
        // Runs before app.mTMenu is read below.
        TradeUtil.setTxbjMenu();
        //加入T型报价菜单中的标的并请求行情
        if (app.mTMenu != null && !app.mTMenu.menuList.isEmpty()) {
            for (TypeTmenu mTMenu : app.mTMenu.menuList) {
                ZxStockInfo zxStockInfo = new ZxStockInfo();
                zxStockInfo.market = mTMenu.market;
                zxStockInfo.zqdm = mTMenu.code;
                zxStockInfo.name = mTMenu.name;
                tempInfos.add(zxStockInfo);
            }
            // Without a quote connection, nothing is requested and the views keep what they had.
            if(app.mHqNet == null) {
                return;
            }
            // The handler must exist and be set on the connection before the request goes out, so
            // that replies have somewhere to go.
            if(mainHandler == null) {
                initMainHandler();
            }
            if (app != null && app.mHqNet != null) {
                app.mHqNet.setHandler(mainHandler);
                HqNetProcess.requestStockQuotes(app.mHqNet, tempInfos, txbjFields, 0);
            }
        }
    }

    /**
     * The watermark shows only when the config flag is on, pageType is 220 and environmentName is
     * 1. The view is built once inside fl_main and after that only toggled between VISIBLE and
     * GONE.
     */
    private void updateWaterMark() {
        //水印
        if (app.mConfigInfo.isShowWaterMark() && pageType == 220
                && app.environmentName == 1) {
            if (waterMarkView == null) {
                FrameLayout viewGroup = (FrameLayout) rootView.findViewById(R.id.fl_main);
                waterMarkView = WaterMarkUtil.setWaterMarkView1(requireActivity(), R.mipmap.bg_water_mark_1, viewGroup, 0);
            } else {
                waterMarkView.setVisibility(View.VISIBLE);
            }
        } else {
            if (waterMarkView != null) {
                waterMarkView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called each time the fragment becomes visible: from onHiddenChanged, and from onResume while
     * not hidden.
     */
    private void refreshData() {
        initFields();
    }

    /**
     * 行情排序
     */
    private List<StockInfo> sortStocks(List<StockInfo> result) {
        List<StockInfo> tempInfos = new ArrayList<>();//待返回的按照规则排序后的数组
        StockInfo info510300 = null;//沪市510300
        StockInfo infoActiveZS = null;//159919
        List<StockInfo> infos300ETF = new ArrayList<>();//沪市ETF
        List<StockInfo> infoOthersZS = new ArrayList<>();//沪市其他
        List<StockInfo> infosETF = new ArrayList<>();//其他市场ETF
        List<StockInfo> infosOthers = new ArrayList<>();//其他市场其他
        // Null entries and entries with an empty name are dropped. A null or empty input gives an
        // empty list.
        if (result != null && result.size() > 0) {
            for (StockInfo stock : result) {
                if (stock == null || StringUtils.isEmpty(stock.zqmc)) {
                    continue;
                }
                // zqlb 5 marks the ETF group and market 1 the Shanghai group. The four buckets are
                // later joined in the order Shanghai ETF, other ETF, Shanghai other, other other.
                if (stock.zqlb == 5) {
                    if (stock.market == 1) {
                        infos300ETF.add(stock);
                        if ("510300".equals(stock.zqdm)) {
                            info510300 = stock;
                        }
                    } else {
                        // 159919 is kept aside rather than put in the other-market ETF bucket, so
                        // that it can be placed right after 510300.
                        if ("159919".equals(stock.zqdm.trim())) {
                            infoActiveZS = stock;
                        } else {
                            infosETF.add(stock);
                        }
                    }
                } else {
                    if (stock.market == 1) {
                        infoOthersZS.add(stock);
                    } else {
                        infosOthers.add(stock);
                    }
                }
            }
        }
        //沪市ETF排序
        Collections.sort(infos300ETF);
        //159919排在510300之后，没有510300时归入其他市场ETF
        if (infoActiveZS != null) {
            // Example: the Shanghai ETFs sort to [510050, 510300] and 159919 is present, so 159919
            // goes in at index 2, giving [510050, 510300, 159919]. With no 510300, 159919 goes
            // into the other-market ETF bucket and is sorted there.
            if (info510300 != null) {
                int index510300 = -1;
                for (int i = 0; i < infos300ETF.size(); i++) {
                    StockInfo stock = infos300ETF.get(i);
                    if (stock == null || StringUtils.isEmpty(stock.zqdm)) {
                        continue;
                    }
                    if (TextUtils.equals("510300", stock.zqdm)) {
                        index510300 = i;
                    }
                }
                if (index510300 != -1) {
                    // When 510300 is the last element, 159919 is appended; otherwise it is
                    // inserted at the next index.
                    if (index510300 == infos300ETF.size() - 1) {
                        infos300ETF.add(infoActiveZS);
                    } else {
                        infos300ETF.add(index510300 + 1, infoActiveZS);
                    }
                }
            } else {
                infosETF.add(infoActiveZS);
            }
        }
        //排序
        Collections.sort(infoOthersZS);
        // 159919 may have been added to infosETF above, so this sort also places it.
        Collections.sort(infosETF);
        Collections.sort(infosOthers);

        if (infos300ETF.size() > 0) tempInfos.addAll(infos300ETF);
        if (infosETF.size() > 0) tempInfos.addAll(infosETF);
        if (infoOthersZS.size() > 0) tempInfos.addAll(infoOthersZS);
        if (infosOthers.size() > 0) tempInfos.addAll(infosOthers);

        return tempInfos;
    }

    /**
     * 刷新自选或者合约期权数据
     *
     * @param result
     */
    private void updateExpList(List<StockInfo> result) {
        if (getActivity() == null) {
            L.i(TAG, TAG + ">>>notifyExp>>>return");
            return;
        }
        // A detached fragment or a null or empty result leaves both lists and views untouched.
        if (result == null || zxStocks == null || tmenuStocks == null || result.isEmpty()) {
            L.i(TAG, TAG + ">>>notifyExp>>>return1");
            return;
        }
        // Both lists are cleared before the rebuild. The grid's list is therefore emptied even
        // when the method returns early below.
        zxStocks.clear();
        tmenuStocks.clear();
        List<StockInfo> tempStocksTMenu = new CopyOnWriteArrayList<>();//临时T型报价菜单标的
        for (StockInfo resultItem : result) {
            //zxStocks
            for (ZxStockInfo zxInfoItem : zxStockInfos) {
                if (TextUtils.equals(zxInfoItem.zqdm, resultItem.zqdm)) {
                    if (zxStocks.size() == 0) {
                        zxStocks.add(resultItem);
                    } else if (!resultItem.zqdm.equals(zxStocks.get(zxStocks.size() - 1).zqdm)) {
                        zxStocks.add(resultItem);
                    }
                }
            }
            // tmenuStocks
            for (TypeTmenu tmenuItem : app.mTMenu.menuList) {
                if (TextUtils.equals(tmenuItem.code, resultItem.zqdm)) {
                    tempStocksTMenu.add(resultItem);
                }
            }
        }
        L.i(TAG, TAG + ">>>notifyExp>>>mQlApp.mTMenu.menuList:" + app.mTMenu.menuList);
        tmenuStocks.addAll(sortStocks(tempStocksTMenu));
        // If the T-menu list ends up empty, both views keep their previous content. The list adapter
        // holds its own copy, so it still shows old rows while tmenuStocks is empty.
        if (tmenuStocks.size() < 1) {
            L.i(TAG, TAG + ">>>notifyExp>>>return2");
            return;
        }
        //设置布局页面
        gridView.setAdapter(new QuickAdapter<StockInfo>(getActivity(), R.layout.ql_item_qqbd, zxStocks) {
            @Override
            public void convert(BaseAdapterHelper helper, StockInfo item) {
                TextView nameTextView = (TextView) helper.getView(R.id.tv_name);
                TextView nowPriceTextView = (TextView) helper.getView(R.id.tv_now);
                TextView zdTextView = (TextView) helper.getView(R.id.tv_zdf);
                StockItemData nowPriceItem = STD.getStockItemByPrice(QQBDFragment.this.context, item.now,
                        item.yesterday, item.priceTimes, item.priceTimes);
                StockItemData upDownsItem = STD.getStockItemByPrice_QQ(item.zd, item.priceTimes, item.priceTimes, true);
                // The rate is formatted with fixed arguments 2 and 2, while price and change use
                // the item's priceTimes.
                StockItemData upDownsRateItem = STD.getStockItemByPrice_QQ(item.zf, 2, 2, true);
                nameTextView.setText(item.zqmc);
                nowPriceTextView.setText(nowPriceItem.stockItem);
                nowPriceTextView.setTextColor(nowPriceItem.colorId);
                zdTextView.setText(upDownsItem.stockItem + "  " + upDownsRateItem.stockItem + "%");
                zdTextView.setTextColor(upDownsRateItem.colorId);
            }
        });
        // Grid cells take the favourites path of openDetail (tmenu false) with pageType 2.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openDetail(position, 2, false);
            }
        });
        // The list adapter copies tmenuStocks, so later clears of tmenuStocks don't change the
        // rows it shows until the next setData.
        if (adapter != null) {
            adapter.setData(tmenuStocks);
        }
    }

    @Override
    public void onClick(View v) {
        // Only reads the id and acts on nothing, so clicks routed here do nothing.
        v.getId();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent event) {
        final int type = event.getType();
        final int what = event.getWhat();
        final int arg1 = event.getArg1();
        Message message = new Message();
        message.arg1 = event.getArg1();
        message.arg2 = event.getArg2();
        message.obj = event.getObj();
        message.what = event.getWhat();
        L.i(TAG, TAG + ">>>onEvent--->type:" + type + "--->[" + what + "," + arg1 + "]");
        if (type != 0 || event.getArg2() != 145) {
            return;
        }
        // arg1 36 is handled at once on the main thread. arg1 26 is handed to a pool thread and
        // passed on after a one-second sleep. handleResponse acts on the list data only when arg1
        // is 36.
        if (event.getArg1() == 36) {
            handleResponse(message);
        } else if (event.getArg1() == 26) {
            ThreadPoolManager.getInstance().execute(() -> {
                SystemClock.sleep(1000);
                handleResponse(message);
            });
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            //重新获取自选
            refreshData();
            updateWaterMark();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pageType == 75) {
            // For pageType 75 the SDK singleton is marked as initialised.
            QLOptionsSDK.getInstance().isInitSDK = true;
        }
        if (!isHidden()) refreshData();
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_qqbd;
    }

    @Override
    public void initView() {
        adapter = new QQBDAdapter();
        iniFile = app.getMIniFile();
        expCount = iniFile.ReadInt("exp", "num", 0);
        //收藏期权
        for (int i = 0; i < expCount; i++) {
            String line = iniFile.ReadString("exp", "menu" + (i + 1), "");
            if (line.length() > 0) {
                STD.getValue(line, 1, ',');//期权代码
                String montreDM = STD.getValue(line, 2, ',');//标的代码
                int bdgs = STD.getValueInt(line, 3, ',');//标的市场
                ZxStockInfo zxInfo = new ZxStockInfo();
                zxInfo.zqdm = montreDM;
                // The cast to byte keeps only the low 8 bits of the parsed market.
                zxInfo.market = (byte) bdgs;
                zxStockInfos.add(zxInfo);
            }
        }
        moreImage.setImageResource(R.mipmap.qqbd_search);
        moreImage.setVisibility(View.INVISIBLE);
        titleView.setText(getResources().getString(R.string.ql_qqbd));
        // The field list is cleared before it is refilled, so repeated calls don't duplicate the
        // saved fields.
        txbjFields.clear();
        txbjFields.addAll(app.spUtils.loadTxbjFiledArray());
        txbjFields.add(30);
        listView.setAdapter(adapter);
        // List rows go through the T-menu path of openDetail (tmenu true).
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openDetail(position, 2, true);
            }
        });
    }

    @Override
    public void initData() {
        Bundle bundle = getArguments();
        if (null != bundle) {
            fromSy = bundle.getBoolean("from_sy", false);
        }
        TextView btnBack = (TextView) rootView.findViewById(R.id.tv_back);
        boolean typeQQBDActivity = getActivity() instanceof QQBDActivity;
        if (!app.isSdk && !typeQQBDActivity) {
            btnBack.setVisibility(View.GONE);
        } else {
            if (pageType == 75 || fromSy) {
                btnBack.setVisibility(View.VISIBLE);
            } else {
                btnBack.setVisibility(View.GONE);
            }
            btnBack.setOnClickListener(v -> {
                // On back, the quote connection is closed as needCloseHq says. The SDK quotes are
                // torn down only when the host is QLMainActivity in SDK mode, and then the host
                // activity is finished.
                HqUtil.judgeIsNeedCloseHq_HuaRong(needCloseHq);
                if (getActivity() instanceof QLMainActivity && app.isSdk) {
                    QLOptionsSDK.getInstance().unInitHq();
                }
                getActivity().finish();
            });
        }
        // These lookups supply the fields used by initView, updateExpList and handleResponse.
        listView = (ListView) rootView.findViewById(R.id.lv_qqbd);
        gridView = (GridView) rootView.findViewById(R.id.grid_zs);
        titleView = rootView.findViewById(R.id.tv_title);
        progressBar = rootView.findViewById(R.id.progressBar);
        moreImage = rootView.findViewById(R.id.iv_more);
        updateWaterMark();
    }

    /**
     * Only the back-button handler reads this value.
     */
    public void setNeedCloseHq(boolean needCloseHq) {
        this.needCloseHq = needCloseHq;
    }

    @Override
    public void handleResponse(Message msg) {
        L.i(TAG, TAG + ">>>handlerRecvMsg>>>what:" + msg.what + " arg1:" + msg.arg1 + ",obj:" + msg.obj);
        switch (msg.what) {
            case 100:
                if (msg.arg1 == 36) {
                    if (!(msg.obj instanceof List)) {
                        return;
                    }
                    // A snapshot replaces allStocks completely. The cast assumes each element is a
                    // StockInfo.
                    allStocks.clear();
                    allStocks.addAll((List<StockInfo>) msg.obj);
                    updateExpList(allStocks);
                    if (firstLoad) {
                        firstLoad = false;
                        mainHandler.sendEmptyMessage(1234);
                    }
                }
                break;
            case 101:
                if (msg.arg1 == 36) {
                    if (!(msg.obj instanceof List)) {
                        return;
                    }
                    List<StockInfo> stockReportData = (List<StockInfo>) msg.obj;
                    // Updates are ignored until a snapshot has filled allStocks. Pushed stocks
                    // that are not already in it are dropped, not added.
                    if (null == allStocks || allStocks.size() == 0)
                        return;
                    // Each pushed stock replaces every entry with the same code and market, at the
                    // same index. Remove-then-add keeps the size, so the index counted over the
                    // iteration snapshot stays in step. Example: allStocks [A, B] with B pushed as
                    // B' becomes [A, B'].
                    for (StockInfo SI : stockReportData) {
                        int index = 0;
                        for (StockInfo data : allStocks) {
                            if (data != null && TextUtils.equals(data.zqdm, SI.zqdm)
                                    && data.market == SI.market) {
                                allStocks.remove(index);
                                allStocks.add(index, SI);
                            }
                            index++;
                        }
                    }
                    updateExpList(allStocks);
                }
                break;
            case 1234:
                progressBar.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * The pageType parameter hides the fragment's field of the same name; both callers here pass
     * 2. Any exception, such as pos being out of range for the current list, is logged and the tap
     * has no effect.
     */
    private void openDetail(int pos, int pageType, boolean tmenu) {
        try {
            Intent intent;
            if (tmenu) {
                if (tmenuStocks.get(pos) == null) {
                    return;
                }
                StockInfo stockInfo = tmenuStocks.get(pos);
                TypeTmenu selectedItem = null;
                // The loop doesn't break, so the last menu item with a matching code wins. With no
                // match, nothing opens.
                for (TypeTmenu tmenuItem : app.mTMenu.menuList) {
                    if (tmenuItem != null && !StringUtils.isEmpty(tmenuItem.code) && !StringUtils.isEmpty(stockInfo.zqdm) &&
                            TextUtils.equals(stockInfo.zqdm, tmenuItem.code)) {
                        selectedItem = tmenuItem;
                    }
                }
                if (selectedItem != null) {
                    intent = new Intent(context, TxbjActivity.class);
                    intent.putExtra("sub_index", selectedItem);
                    // The chosen menu item goes both into the intent as "sub_index" and, as JSON,
                    // into preferences under "TXbj_title".
                    app.spUtils.putString("TXbj_title", new Gson().toJson(selectedItem));
                    context.startActivity(intent);
                }
            } else {
                if (zxStocks.get(pos) == null) {
                    return;
                }
                StockInfo stockInfo = zxStocks.get(pos);
                ZxStockInfo zxStockInfo = new ZxStockInfo();
                zxStockInfo.name = stockInfo.zqmc_qq;
                zxStockInfo.market = stockInfo.market;
                zxStockInfo.zqdm = stockInfo.zqdm;
                // stockType 0 maps to "C" and any other value to "P". The contract is saved as
                // JSON under "hyinfo" before any screen opens.
                zxStockInfo.hytype = stockInfo.stockType == 0 ? "C" : "P";
                zxStockInfo.priceTimes = stockInfo.priceTimes;
                zxStockInfo.zqlb = 1;//期权类标识为1
                SPUtils.getInstance(context)
                        .putString("hyinfo", new Gson().toJson(zxStockInfo));
                if (app.mConfigInfo.isShowTrendKline()) {
                    // With the trend/kline config on, pageType 4 opens the order screen when trade
                    // login is done. Otherwise it routes to the options login page with
                    // from_which_page 13 and request code 1, and returns without starting anything
                    // here. Any other pageType opens the trend/kline screen.
                    if (pageType != 4) {
                        intent = new Intent(context, QLTrendKlineActivity.class);
                    } else {
                        //闪电下单
                        if (QlMobileApp.getInstance().isTradeLogin) {
                            intent = new Intent(context, OrderActivity.class);
                            intent = HqUtil.getIntent(intent);//跳转
                        } else {
                            Postcard postcard = ARouterUtils
                                    .build("/options/activity/LoginForQQActivity");
                            postcard.withInt("from_which_page", 13);
                            ARouterUtils.navigate(postcard, getActivity(), 1);
                            return;
                        }
                    }
                } else {
                    // Without the trend/kline config, the sub-main screen opens with pageType as
                    // its "sub_index".
                    intent = new Intent(context, SubMainActivity.class);
                    intent.putExtra("sub_index", pageType);
                }
                context.startActivity(intent);
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    @Override
    public void onMultiEvent(MultiEvent event) {
        super.onMultiEvent(event);
        if (event.getType() == 4) onResume();
    }

    /**
     * The list adapter keeps its own copy-on-write copy of the rows, which setData replaces
     * wholesale before it notifies the list.
     */
    class QQBDAdapter extends BaseAdapter {
        private List<StockInfo> items = new CopyOnWriteArrayList<>();

        class ViewHolder {
            public TextView titleText;
            public TextView priceText;
            public TextView zdText;
            public TextView zfText;
            public TextView codeText;
        }

        protected void setData(List<StockInfo> data) {
            items.clear();
            items.addAll(data);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int i) {
            return items == null ? null : items.get(i);
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.ql_listview_qqbd, viewGroup, false);
                holder = new ViewHolder();
                holder.titleText = (TextView) convertView.findViewById(R.id.tv_listtitle);
                holder.priceText = (TextView) convertView.findViewById(R.id.tv_listXz);
                holder.zdText = (TextView) convertView.findViewById(R.id.tv_listtvFd);
                holder.zfText = (TextView) convertView.findViewById(R.id.tv_listtvBFFd);
                holder.codeText = (TextView) convertView.findViewById(R.id.tv_code);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            StockInfo zxData = items.get(i);
            holder.titleText.setText(zxData.zqmc);
            holder.codeText.setText(zxData.zqdm);
            holder.titleText.setPadding((int) DensityUtils.dp2px(context, 15),
                    0, 0, 0);
            holder.codeText.setPadding((int) DensityUtils.dp2px(context, 15),
                    0, 0, 0);
            StockItemData nowPriceItem = STD.getStockItemByPrice(context, zxData.now,
                    zxData.yesterday, zxData.priceTimes, zxData.priceTimes);
            holder.priceText.setText(nowPriceItem.stockItem);
            holder.priceText.setTextColor(nowPriceItem.colorId);

            StockItemData upDownsItem = STD.getStockItemByPrice_QQ(zxData.zd, zxData.priceTimes, zxData.priceTimes, true);
            StockItemData upDownsRateItem = STD.getStockItemByPrice_QQ(zxData.zf, 2, 2, true);
            holder.zdText.setText(upDownsItem.stockItem);
            holder.zdText.setTextColor(upDownsItem.colorId);

            holder.zfText.setText(upDownsRateItem.stockItem + "%");
            // Both the change and the rate text use the change's colour, while the grid colours by
            // the rate.
            holder.zfText.setTextColor(upDownsItem.colorId);
            return convertView;
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, so ids are not stable across setData calls.
            return i;
        }
    }
}
