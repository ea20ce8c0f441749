/*
 * Lists option combo positions, lets the user filter them by combo strategy type, and works out a
 * per-unit and total margin figure for a chosen combo before sending a split order. refreshView
 * sends two queries: a 114 combo list query, which fills the list through updateComboList, and a
 * 218 single-leg holding query, which updatePositions turns into PositionInfo rows and follows
 * with a quote request. When the list adapter reports a combo to split, its leg positions are
 * looked up and one contract info query is sent per leg. When the replies counted by
 * pendingLegCount are all in, a 112 query runs, and its reply feeds computeComboMargin and the
 * dialog, whose confirmation sends the 113 order. Every reply comes back through handleResponse on
 * mainHandler, and the steps share state only through this fragment's fields.
 */
package com.brisavex.common.fragment;

import android.annotation.SuppressLint;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.seldato.skin.manager.loader.SkinManager;
import cn.seldato.skin.manager.util.StringUtils;

import com.brisavex.common.adapter.SeparateAdapter;
import com.brisavex.views.SeparateDialog;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.GroupDepositBean;
import com.sellalia.common.bean.GroupPositionInfo;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.QuerQqinforBean;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.TradePosition;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.bean.ZuHeCelueType;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.view.LinkageHScrollView;
import com.sellalia.options.R;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.NumConverter;
import com.sellalia.utils.NumberUtil;
import com.sellalia.utils.STD;
import com.sellalia.utils.TradeUtil;
import com.sellalia.utils.TradeUtilQQ;
import com.sellalia.utils.rxjava.RxTimer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 组合持仓 分仓
 */
public class SeparateFragment extends BaseFragment implements LinkageHScrollView.OnScrollViewListener {
    private final static String TAG = SeparateFragment.class.getSimpleName();
    private LinearLayout headerLayout;
    private TextView nameTextView;
    private LinkageHScrollView linkageScrollView;
    private ListView queryListView;
    private GridView typeGridView;
    /**
     * Read from the skin in initData and used as the background of the header cells built in
     * loadHeaderColumns. initView uses views looked up in initData, so initData has to run first.
     */
    private int dividerColor;

    private SeparateAdapter positionAdapter;
    private QuickAdapter<ZuHeCelueType> typeAdapter;

    private GroupPositionInfo groupPosition; // 当前需分仓的组合
    private PositionInfo leg1Position; // 组合持仓中的第一腿
    private PositionInfo leg2Position; // 组合持仓中的第二腿
    private StockInfo leg1Stock; // 组合的第一腿的行情
    private StockInfo leg2Stock; // 组合的第二腿的行情

    /**
     * Holds one field key for each configured header column after the first, in header order. The
     * adapter gets this same list, and updateComboList copies each key's value into FiledList.
     */
    private final List<Integer> filedKeys = new ArrayList<>();
    /**
     * Holds the horizontal scroll views that onScrollChanged keeps at the same offset; the header
     * scroll view is registered in initData.
     */
    private final List<LinkageHScrollView> linkageViews = new ArrayList<>();
    /**
     * Marks quote requests made for single-leg positions, so that a quote reply whose first item
     * carries this pageId refreshes stockList.
     */
    private int quotePageId = 107;
    /**
     * Marks the quote request for the combo's menu item; a reply carrying this pageId replaces
     * currentStock.
     */
    private int tmenuPageId = 108;
    /**
     * Set through setTradeMarket. queryComboHolding sends 1 and 2 unchanged, 18 as 1 and any other
     * value as 2.
     */
    private int tradeMarketType = 18;
    private View resultView;

    private final List<ZuHeCelueType> comboTypes = new ArrayList<>();
    /**
     * A value of -1 means no type is picked yet. The type grid draws the item at this index with
     * the green background.
     */
    private int selectedIndex = -1;
    private ZuHeCelueType selectedType = null;
    /**
     * Rebuilt in full by every 218 reply, in record order.
     */
    private final List<PositionInfo> positions = new ArrayList<>();
    /**
     * Kept in step with positions, one quote request entry per position; it is sent as a batch in
     * updatePositions.
     */
    private final List<StockInfo> positionStocks = new ArrayList<>();

    /**
     * Counts the contract info replies still awaited for the current combo. It is reset to 0, then
     * raised by one for each non-empty leg code, and each 1/16 reply lowers it; only the reply
     * that brings it to exactly 0 sends the 112 query. Starting at -1 keeps a reply that arrives
     * before any split from hitting 0.
     */
    private int pendingLegCount = -1;

    /**
     * Holds only combo rows with a positive numeric kysl; this is the list the adapter shows.
     */
    private final List<GroupPositionInfo> groupPositions = new ArrayList<>();
    private final List<StockInfo> stockList = new ArrayList<>();
    /**
     * Starts as an empty StockInfo rather than null, so TradeUtil.getBzj gets an object even
     * before the menu quote arrives.
     */
    private StockInfo currentStock = new StockInfo();

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_separate;
    }

    @Override
    public void initView() {
        // The columns are loaded before the adapter is built, so filedKeys already holds the
        // header keys when SeparateAdapter receives it.
        loadHeaderColumns("opt_组合持仓");

        typeAdapter = new QuickAdapter<ZuHeCelueType>(context, R.layout.ql_item_deposit_type) {
            @Override
            @SuppressLint("UseCompatLoadingForDrawables")
            protected void convert(BaseAdapterHelper helper, ZuHeCelueType item) {
                helper.setText(R.id.tv_type, item.comboName);
                // Compares the adapter row with selectedIndex, so notifyDataSetChanged is enough
                // to move the highlight after a click.
                helper.getView(R.id.ll_group).setBackgroundDrawable(selectedIndex == helper.getPosition() ? getResources().getDrawable(R.drawable.btn_green1_full) : getResources().getDrawable(R.drawable.btn_gray1_full));
            }
        };

        positionAdapter = new SeparateAdapter(getActivity(), screenWidth, filedKeys, this);
        typeGridView.setAdapter(typeAdapter);
        queryListView.setAdapter(positionAdapter);
        // comboTypes may already be filled here, because setComboTypes fills the list even when it
        // returns early for lack of an adapter.
        typeAdapter.replaceAll(comboTypes);

        typeGridView.setOnItemClickListener(itemClickListener);
        // Runs when a row asks to be split. It keeps the combo in groupPosition, finds the leg
        // positions and starts the contract info queries whose replies drive the rest of the flow
        // in handleResponse.
        positionAdapter.setOnSeparateListener(groupInfo -> {
            if (groupInfo == null) {
                return;
            }

            showProgress("请求数据,请稍候...");
            groupPosition = groupInfo;

            // With local margin calculation on, the quote for the first leg's menu item is
            // requested so that currentStock is filled before the delayed margin fills below read
            // it.
            if (app.mConfigInfo.isLocalMarginCalc()) {
                requestComboQuote(groupInfo);
            }

            // Resetting the count and both legs keeps an earlier combo's legs from matching this
            // combo's replies.
            pendingLegCount = 0;
            leg1Position = null;
            leg2Position = null;
            if (!StringUtils.isEmpty(groupInfo.LegCode1)) {
                pendingLegCount++;
                // Matches on contract code and on the leg direction compared with
                // PositionInfo.type; null when no holding of the 218 reply matches.
                leg1Position = findPositionByCode(groupInfo.LegCode1, groupInfo.LegDirect1);
            }
            if (!StringUtils.isEmpty(groupInfo.LegCode2)) {
                pendingLegCount++;
                leg2Position = findPositionByCode(groupInfo.LegCode2, groupInfo.LegDirect2);
            }

            // Leg 1 is required. Without it no query is sent and an error is shown.
            if (leg1Position != null) { // 腿1有持仓
                requestPositionDeposit(leg1Position);

                if (app.mConfigInfo.isLocalMarginCalc()) {
                    // The 300 ms delay lets quote replies reach stockList first. If no matching
                    // quote is there yet, the leg's margin fields are left as they are.
                    RxTimer.timer2(300L, () -> {
                        leg1Stock = findStockForPosition(leg1Position);
                        if (leg1Stock != null) {
                            // The margin is worked out from the leg quote, the combo menu quote
                            // and the combo's available quantity. It is written only when the
                            // stored bzj or dwbzj is empty or not positive, so a positive value
                            // already present is kept.
                            double bzj = TradeUtil.getBzj(leg1Stock, currentStock, NumberUtil.parseInt(groupPosition.kysl), false);
                            if (TextUtils.isEmpty(leg1Position.bzj) || NumberUtil.parseDouble(leg1Position.bzj) <= 0) {
                                leg1Position.bzj = String.valueOf(bzj);
                            }
                            if (TextUtils.isEmpty(leg1Position.dwbzj) || NumberUtil.parseDouble(leg1Position.dwbzj) <= 0) {
                                leg1Position.dwbzj = String.valueOf(bzj);
                            }
                        }
                    });
                }

                // A combo whose second leg code is empty, or whose leg 2 has no matching holding,
                // ends here with an error, after leg 1's query has already been sent.
                if (leg2Position != null) { // 腿2有持仓
                    if (app.mConfigInfo.isLocalMarginCalc()) {
                        RxTimer.timer2(300L, () -> {
                            leg2Stock = findStockForPosition(leg2Position);
                            if (leg2Stock != null) {
                                double bzj = TradeUtil.getBzj(leg2Stock, currentStock, NumberUtil.parseInt(groupPosition.kysl), false);
                                if (TextUtils.isEmpty(leg2Position.bzj) || NumberUtil.parseDouble(leg2Position.bzj) <= 0) {
                                    leg2Position.bzj = String.valueOf(bzj);
                                }
                                if (TextUtils.isEmpty(leg2Position.dwbzj) || NumberUtil.parseDouble(leg2Position.dwbzj) <= 0) {
                                    leg2Position.dwbzj = String.valueOf(bzj);
                                }
                            }

                            // The leg 2 contract query goes out 500 ms after its margin fill, so
                            // it does not go out together with leg 1's.
                            RxTimer.timer2(500L, () -> requestPositionDeposit(leg2Position));
                        });
                    } else {
                        // Without local margin calculation, leg 2's query is still sent 200 ms
                        // after leg 1's rather than at the same moment.
                        RxTimer.timer2(200L, () -> requestPositionDeposit(leg2Position));
                    }
                } else {
                    dismissProgress();
                    showErrorDialog("第二腿持仓信息为空");
                }
            } else {
                dismissProgress();
                showErrorDialog("第一腿持仓信息为空");
            }

        });
    }

    @Override
    public void initData() {
        dividerColor = SkinManager.getInstance().getColor(R.color.ql_divider);
        nameTextView = (TextView) rootView.findViewById(R.id.tv_name);
        nameTextView.setBackgroundColor(dividerColor);
        linkageScrollView = rootView.findViewById(R.id.lhsv);
        // Registering the header scroll view first gives the rows, which register later, a view to
        // follow.
        registerLinkageView(linkageScrollView);
        headerLayout = rootView.findViewById(R.id.ll_group);
        queryListView = rootView.findViewById(R.id.lv_query);
        typeGridView = rootView.findViewById(R.id.lv_type);
        resultView = rootView.findViewById(R.id.tv_result);
    }

    /**
     * Sends the 218 holding request with the account and trade password. The reply comes back to
     * handleResponse as what 100 and arg1 218.
     */
    public void queryStockHolding() {
        L.i(TAG, "[146,218] 个股持仓查询");
        TradePosition tradePosition = new TradePosition();
        tradePosition.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        tradePosition.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        if (app.mTradeqqNet != null) {
            // The network object is shared, so the handler is set before each send to route this
            // reply to this fragment.
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendPositionRequest218(tradePosition);
        }
    }

    /**
     * Turns each record into a PositionInfo by fixed column indices; column 34 is read into both
     * num and sjcc. It then asks for a quote for every position, and that reply fills the price
     * fields in handleResponse.
     */
    public void updatePositions(MDBF mdbfNew) {
        positions.clear();
        positionStocks.clear();
        int count = mdbfNew.getRecordCount();
        StockInfo stockInfo;
        for (int i = 0; i < count; i++) {
            mdbfNew.moveToRow(i);
            PositionInfo positionInfo = new PositionInfo();
            positionInfo.tradeMarket = mdbfNew.getInt(7);
            positionInfo.gdzh = mdbfNew.getString(5);
            positionInfo.hyName = mdbfNew.getString(22);
            positionInfo.hydm = mdbfNew.getString(20);
            positionInfo.typeName = mdbfNew.getString(27);
            positionInfo.kysl = mdbfNew.getString(31);
            positionInfo.fdyk = mdbfNew.getString(32);
            positionInfo.num = mdbfNew.getString(34);
            positionInfo.hyType = mdbfNew.getString(23);
            positionInfo.contractID = mdbfNew.getString(21);
            positionInfo.bdFlag = mdbfNew.getInt(28);
            positionInfo.bdName = mdbfNew.getString(29);
            positionInfo.bdNum = mdbfNew.getString(54);
            positionInfo.sjcc = mdbfNew.getString(34);
            positionInfo.cjsz = mdbfNew.getString(35);
            positionInfo.CBJ = mdbfNew.getString(40);
            positionInfo.bzj = mdbfNew.getString(33);
            positionInfo.xqyk = mdbfNew.getString(52);
            positionInfo.totalloss = mdbfNew.getString(37);//组合的单腿合计亏损
            positionInfo.drpcyk = mdbfNew.getString(38);   //组合的单腿当日平仓盈亏
            positionInfo.ljpcyk = mdbfNew.getString(39);   //组合的单腿历史平仓盈亏
            positionInfo.buyCb = mdbfNew.getString(36);    //组合的单腿成本
            //其他字段
            positionInfo.type = mdbfNew.getInt(26);
            positionInfo.xj = mdbfNew.getString(41);
            positionInfo.ccjj = mdbfNew.getString(48);

            positions.add(positionInfo);
            stockInfo = new StockInfo();
            stockInfo.zqdm = positionInfo.hydm;
            // Trade market 1 or 18 becomes quote market 18, and anything else becomes 19.
            // requestPositionDeposit maps the other way.
            stockInfo.market = (byte) ((positionInfo.tradeMarket == 1 || positionInfo.tradeMarket == 18) ? 18 : 19);
            positionStocks.add(stockInfo);
        }

        // Marked with quotePageId, so handleResponse can tell this batch from the menu quote.
        HqUtil.request_hq_36(positionStocks, quotePageId, mainHandler);
    }


    /**
     * Sends a contract info query for one leg, whose reply comes back as 100/1/16. Trade markets 1
     * and 2 are sent as they are, and quote markets 18 and 19 as 1 and 2; for any other value the
     * market field is left unset.
     */
    private void requestPositionDeposit(PositionInfo positionInfo) {
        QuerQqinforBean queryQuoteInfo = new QuerQqinforBean();
        queryQuoteInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        queryQuoteInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        if (positionInfo.tradeMarket == 1
                || positionInfo.tradeMarket == 2) {
            queryQuoteInfo.market = positionInfo.tradeMarket;
        } else if (positionInfo.tradeMarket == 18) {
            queryQuoteInfo.market = 1;
        } else if (positionInfo.tradeMarket == 19) {
            queryQuoteInfo.market = 2;
        }
        queryQuoteInfo.gdzh = positionInfo.gdzh;
        queryQuoteInfo.hydm = positionInfo.hydm;
        queryQuoteInfo.hymc = positionInfo.hyName;
        queryQuoteInfo.contractID = positionInfo.contractID;
        if (app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            // The reply carries the leg's contract code, which handleResponse uses to tell which
            // leg it belongs to.
            app.mTradeqqNet.queryQqInfo(queryQuoteInfo);
        }
    }

    /**
     * Sends the 112 combo position query that follows the leg queries. The shareholder account is
     * the main account for the mapped market: 1 and 2 as they are, 19 as 2, and anything else,
     * such as 18, as 1.
     */
    private void queryComboPosition(GroupPositionInfo groupPosition) {// 112
        GroupDepositBean positionBean = new GroupDepositBean();
        positionBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        positionBean.passWord = app.qqAccountInfo.mBasicInfo.PassWord;
        positionBean.market = groupPosition.market;
        int tradeMarket;
        if (positionBean.market == 1
                || positionBean.market == 2) {
            tradeMarket = positionBean.market;
        } else if (positionBean.market == 19) {
            tradeMarket = 2;
        } else {
            tradeMarket = 1;
        }
        positionBean.gdzh = app.qqAccountInfo.getMainAccount(tradeMarket);
        positionBean.comboCode = groupPosition.comboCode;
        positionBean.comboId = groupPosition.comboId;
        positionBean.type = 46;
        positionBean.LegCode1 = groupPosition.LegCode1;
        positionBean.LegDirect1 = groupPosition.LegDirect1;
        // A missing second leg code is sent as an empty string.
        positionBean.LegCode2 = StringUtils.isEmpty(groupPosition.LegCode2) ? "" : groupPosition.LegCode2;
        positionBean.LegDirect2 = groupPosition.LegDirect2;
        if (app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendGroupDeposit112(positionBean);
        }
    }

    /**
     * Sends the 113 split order for the combo returned by the dialog, with the order quantity set
     * to the combo's kysl. Its 16 reply shows the order number and reloads the list.
     */
    private void queryComboMargin(GroupPositionInfo groupPosition) { // 113
        GroupDepositBean depositBean = new GroupDepositBean();
        depositBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        depositBean.passWord = app.qqAccountInfo.mBasicInfo.PassWord;
        depositBean.market = groupPosition.market;
        int tradeMarket;
        if (depositBean.market == 1
                || depositBean.market == 2) {
            tradeMarket = depositBean.market;
        } else if (depositBean.market == 19) {
            tradeMarket = 2;
        } else {
            tradeMarket = 1;
        }
        depositBean.gdzh = app.qqAccountInfo.getMainAccount(tradeMarket);
        depositBean.comboCode = groupPosition.comboCode;
        depositBean.comboId = groupPosition.comboId;
        depositBean.type = 46;
        depositBean.LegCode1 = groupPosition.LegCode1;
        depositBean.LegDirect1 = groupPosition.LegDirect1;
        depositBean.LegCode2 = groupPosition.LegCode2;
        depositBean.LegDirect2 = groupPosition.LegDirect2;
        depositBean.wtNum = groupPosition.kysl;
        if (app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendGroupDeposit113(depositBean);
        }
    }

    /**
     * Sends the 114 combo list query, filtered by comboName; refreshView passes an empty name when
     * no type has been picked.
     */
    private void queryComboHolding(String comboName) { // 114
        GroupDepositBean depositBean = new GroupDepositBean();
        depositBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        depositBean.passWord = app.qqAccountInfo.mBasicInfo.PassWord;
        if (tradeMarketType == 1
                || tradeMarketType == 2) {
            depositBean.market = tradeMarketType;
        } else {
            depositBean.market = tradeMarketType == 18 ? 1 : 2;
        }
        depositBean.comboCode = comboName;
        if (app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendGroupDeposit114(depositBean);
        }
        L.i(depositBean.toString());
    }

    /**
     * Looks up the menu item for the combo's first leg. When none is found, no request is sent and
     * currentStock keeps its last value.
     */
    private void requestComboQuote(GroupPositionInfo groupPositionInfo) {
        ZxStockInfo zxStockInfo = new ZxStockInfo();
        zxStockInfo.market = (byte) groupPositionInfo.market;
        zxStockInfo.name = groupPositionInfo.LegName1;
        zxStockInfo.zqdm = groupPositionInfo.LegCode1;
        TypeTmenu currentTmenu = HqUtil.getCurrentTmenu(zxStockInfo);
        if (currentTmenu != null) {
            List<StockInfo> requestList = new ArrayList<>();
            StockInfo stockInfo = new StockInfo();
            stockInfo.market = currentTmenu.market;
            stockInfo.zqdm = currentTmenu.code;
            requestList.add(stockInfo);

            HqUtil.request_hq_36(requestList, tmenuPageId, mainHandler);
        }
    }

    /**
     * The hyType argument is compared with PositionInfo.type, not with hyType. The loop does not
     * stop at a match, so when two holdings share the code and type, the last one in positions is
     * returned.
     */
    private PositionInfo findPositionByCode(String hydm, int hyType) {
        if (StringUtils.isEmpty(hydm)) {
            return null;
        }

        PositionInfo tempPosition = null;
        for (PositionInfo positionInfo : positions) {
            if (!StringUtils.isEmpty(positionInfo.hydm) && TextUtils.equals(hydm, positionInfo.hydm) && hyType == positionInfo.type) {
                tempPosition = positionInfo;
            }
        }

        return tempPosition;
    }

    /**
     * A quote matches when its code equals hydm and the option side agrees: hyType "C" pairs with
     * stockType 0 and "P" with stockType 1. Any other hyType never matches.
     */
    private StockInfo findStockForPosition(PositionInfo positionInfo) {
        if (positionInfo == null) {
            return null;
        }

        for (StockInfo stockInfo : stockList) {
            boolean isTypeEqual = TextUtils.equals(positionInfo.hyType, "C") && stockInfo.stockType == 0;
            if (TextUtils.equals(positionInfo.hyType, "P") && stockInfo.stockType == 1) {
                isTypeEqual = true;
            }
            if (TextUtils.equals(positionInfo.hydm, stockInfo.zqdm) && isTypeEqual) {
                return stockInfo;
            }
        }

        return null;
    }

    /**
     * Empties the shown list and switches to the empty result view until the next 114 reply.
     * Before initView has built the adapter, only the market is stored.
     */
    public void setTradeMarket(int tradeMarket) {
        tradeMarketType = tradeMarket;

        if (positionAdapter != null) {
            groupPositions.clear();
            positionAdapter.setData(groupPositions);
            queryListView.setVisibility(View.GONE);
            resultView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps the types that have a code, other than ZBD and ZXJ, and preselects the one with code
     * KS. If there is no KS, selectedIndex and selectedType keep their earlier values. An empty
     * input leaves comboTypes empty.
     */
    public void setComboTypes(List<ZuHeCelueType> types) {
        if (!comboTypes.isEmpty()) comboTypes.clear();
        if (!types.isEmpty()) {
            for (ZuHeCelueType zuHeCelueType : types) {
                if (zuHeCelueType != null && !StringUtils.isEmpty(zuHeCelueType.comboCode)) {
                    if (!TextUtils.equals("ZBD", zuHeCelueType.comboCode) && !TextUtils.equals("ZXJ", zuHeCelueType.comboCode)) {
                        comboTypes.add(zuHeCelueType);
                    }
                }
            }
        }

        for (int i = 0; i < comboTypes.size(); i++) {
            ZuHeCelueType celueType = comboTypes.get(i);
            if (celueType != null && !StringUtils.isEmpty(celueType.comboCode)) {
                if ("KS".equals(celueType.comboCode)) {
                    selectedType = celueType;
                    selectedIndex = i;
                    break;
                }
            }
        }

        // Before initView the list is only filled, and initView hands it to the adapter.
        if (typeAdapter == null) return;

        typeAdapter.replaceAll(comboTypes);

        // The reload is skipped while hidden; onHiddenChanged and onResume reload when the
        // fragment shows again.
        if (!isHidden()) {
            refreshView();
        }
    }

    /**
     * Reads the column count "cn" and the entries "c1" to "cN" from the given section of the trade
     * config. Each entry gives a title and a field key from its comma-separated parts, the key
     * being taken from a colon-separated part. The first entry only titles the fixed name cell, so
     * filedKeys gets cn - 1 keys; with cn of 0 no column is built.
     */
    private void loadHeaderColumns(String sectionName) {
        iniFile = app.getTradeCfg();
        int cn = iniFile.ReadInt(sectionName, "cn", 0);
        for (int i = 0; i < cn; i++) {
            String csValue = iniFile.ReadString(sectionName, "c" + (i + 1), "");
            String title = STD.getValue(csValue, 1, ',');
            int filedKey = STD.getValueInt(STD.getValue(csValue, 3, ','), 1, ':');
            L.i(TAG, "filedKey:" + filedKey);
            if (i != 0) {
                TextView textView = new TextView(context);
                // Each cell is a quarter of the screen wide, so more than four columns need the
                // linked horizontal scroll.
                textView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 4, ViewGroup.LayoutParams.MATCH_PARENT));
                textView.setGravity(Gravity.CENTER);
                textView.setText(title);
                textView.setTextColor(getResources().getColor(R.color.text_gray));
                textView.setTextSize(12);
                if (filedKey == 1729 || filedKey == 1734) {
                    textView.setPadding(5, 0, 5, 0);
                }
                textView.setBackgroundColor(dividerColor);
                headerLayout.addView(textView);
                filedKeys.add(filedKey);
            } else {
                nameTextView.setText(title);
            }
        }
    }

    /**
     * Each registered view reports its scrolls here, and onScrollChanged copies them to the
     * others.
     */
    public void registerLinkageView(LinkageHScrollView linkageView) {
        linkageView.setOnScrollViewListener(this);
        linkageViews.add(linkageView);
    }

    @Override
    public void onScrollChanged(LinkageHScrollView mScrollViewArg, int l, int t, int oldl, int oldt) {
        for (LinkageHScrollView linkageHScrollView : linkageViews) {
            // The view that moved is skipped, so it is not scrolled to the offset it already has.
            if (mScrollViewArg != linkageHScrollView) {
                linkageHScrollView.scrollTo(l, t);
            }
        }
    }

    /**
     * Handles every reply of the split flow on mainHandler, chosen by what and arg1: 218 holdings,
     * 36 quotes, 1/16 contract info, 112 combo position, 113 order and 114 combo list. For what
     * 102, only the 114/16 case is handled, and it shows the empty view.
     */
    @Override
    public void handleResponse(Message msg) {
        L.i(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            case 100:
                if (msg.arg1 == 218) {
                    if (msg.obj instanceof MDBF) {
                        MDBF mdbfNew = (MDBF) msg.obj; // 持仓查询
                        updatePositions(mdbfNew);
                    }
                } else if (msg.arg1 == 36) { // 行情查询
                    // Both quote requests return here, so the first item's pageId decides whether
                    // the batch refreshes the position quotes or the menu quote.
                    List<StockInfo> responseList = (List<StockInfo>) msg.obj;
                    if (responseList != null && !responseList.isEmpty() && null != responseList.get(0)) {
                        if (responseList.get(0).pageId == quotePageId) {
                            stockList.clear();
                            stockList.addAll(responseList);

                            // Prices arrive as scaled integers and Int2Decimal turns them into
                            // decimal strings using priceTimes. The zxj quote field is stored in
                            // xqj, which the CXSJC and PNSJC margin branches subtract.
                            for (PositionInfo positionInfo : positions) {
                                StockInfo stockInfo = findStockForPosition(positionInfo);
                                if (stockInfo == null) {
                                    continue;
                                }

                                positionInfo.nowPrice = TradeUtilQQ.getPositionInfoNowPrice(stockInfo);
                                positionInfo.buyPrice = NumConverter.Int2Decimal(stockInfo.buy, stockInfo.priceTimes, stockInfo.priceTimes);
                                positionInfo.sellPrice = NumConverter.Int2Decimal(stockInfo.sell, stockInfo.priceTimes, stockInfo.priceTimes);
                                positionInfo.zrjsjPrice = NumConverter.Int2Decimal(stockInfo.ZRJSJ, stockInfo.priceTimes, stockInfo.priceTimes);
                                positionInfo.xqj = NumConverter.Int2Decimal(stockInfo.zxj, stockInfo.priceTimes, stockInfo.priceTimes);
                                positionInfo.unit = stockInfo.VOLUNIT.shortValue();
                                positionInfo.dqDate = String.valueOf(stockInfo.dqDate);
                                SimpleDateFormat df = new SimpleDateFormat("yy-MM-dd");
                                // Counts the days between the quote's dqDate and the current date.
                                positionInfo.dqDays = DateUtils.daysBetween(String.valueOf(stockInfo.dqDate), DateUtils.getCurDate());
                            }
                        } else if (responseList.get(0).pageId == tmenuPageId) {
                            currentStock = responseList.get(0);
                        }
                    }
                } else if (msg.arg1 == 1 && msg.arg2 == 16 && msg.obj instanceof MDBFNew) { // 合约信息
                    // Lowered before the code match, so a reply whose code matches neither leg
                    // still counts towards the 112 trigger.
                    pendingLegCount--;

                    MDBFNew mdbfNew = (MDBFNew) msg.obj;
                    // Both leg queries answer on this same path, so the reply is matched to a leg
                    // by hydm. A nonzero dwbzj from the reply replaces the leg's stored value.
                    String hydm = mdbfNew.getString(736);
                    String code = mdbfNew.getString(183);
                    String name = mdbfNew.getString(184);
                    String dwbzj = mdbfNew.getString(1714);

                    if (leg1Position != null
                            && !StringUtils.isEmpty(leg1Position.hydm)
                            && TextUtils.equals(leg1Position.hydm, hydm)) {
                        leg1Position.zqdm = code;
                        leg1Position.zqmc = name;
                        if (!TextUtils.isEmpty(dwbzj) && NumberUtil.parseDouble(dwbzj) != 0) {
                            leg1Position.dwbzj = dwbzj;
                        }
                    }

                    if (leg2Position != null && !StringUtils.isEmpty(leg2Position.hydm)
                            && TextUtils.equals(leg2Position.hydm, hydm)) {
                        leg2Position.zqdm = code;
                        leg2Position.zqmc = name;

                        if (!TextUtils.isEmpty(dwbzj) && NumberUtil.parseDouble(dwbzj) != 0) {
                            leg2Position.dwbzj = dwbzj;
                        }
                    }

                    // Only the reply that brings the count to 0 continues the flow, so the 112
                    // query is sent once per split.
                    if (pendingLegCount == 0) {
                        queryComboPosition(groupPosition);
                    }
                } else if (msg.arg1 == 112 && msg.obj instanceof MDBFNew) { // 组合持仓信息
                    MDBFNew mdbfNew = (MDBFNew) msg.obj;
                    // A positive kbsl from the reply is used. Otherwise an existing positive value
                    // is kept, and as a last resort kysl is used; for example, a reply of "0" with
                    // no stored value gives kbsl = kysl.
                    String kbsl = mdbfNew.getString(825);
                    if (groupPosition != null) {
                        try {
                            if (!TextUtils.isEmpty(kbsl) && NumberUtil.parseInt(kbsl) > 0) {
                                groupPosition.kbsl = kbsl;
                            }
                            if (TextUtils.isEmpty(groupPosition.kbsl) || NumberUtil.parseInt(groupPosition.kbsl) <= 0) {
                                groupPosition.kbsl = groupPosition.kysl;
                            }

                            // 计算组合保证金 弹出框
                            dismissProgress();
                            // Runs inside the try, so a parse or calculation failure ends in the
                            // error dialog instead of leaving the progress shown.
                            computeComboMargin(groupPosition, leg1Position, leg2Position);
                        } catch (Exception e) {
                            // A failed parse or calculation is logged and reported in an error
                            // dialog.
                            L.e(e.getMessage());
                            dismissProgress();
                            showErrorDialog("计算组合保证金失败");
                        }
                    }
                } else if (msg.arg1 == 113) {
                    if (msg.arg2 == 16) {
                        // The reply is cast without a type check and shown as the order number,
                        // and the list is then reloaded.
                        String msgStr = ((MDBFNew) msg.obj).getString(193);
                        showErrorDialog("委托编号:" + msgStr);
                        refreshView();
                    }
                } else if (msg.arg1 == 114) {
                    if (msg.arg2 == 0x10) { // 组合列表
                        if (msg.obj instanceof MDBFNew) {
                            updateComboList((MDBFNew) msg.obj);
                        }
                    }
                }
                break;
            case 102:
                if (msg.arg1 == 114 && msg.arg2 == 16) {
                    queryListView.setVisibility(View.GONE);
                    resultView.setVisibility(View.VISIBLE);
                }
                break;
        }
    }


    /**
     * Rebuilds the shown list from the 114 reply. Rows whose kysl is empty, non-numeric or not
     * positive are dropped, and the kept rows are numbered in order from 1: kysl values of "5",
     * "0" and "3" give rows numbered 1 and 2. With no records, the empty view is shown and the
     * adapter is not updated.
     */
    private void updateComboList(MDBFNew mdbfNew) {
        groupPositions.clear();
        int count = mdbfNew.getRecordCount();

        if (count == 0) {
            queryListView.setVisibility(View.GONE);
            resultView.setVisibility(View.VISIBLE);
            return;
        }
        int index = 1;
        for (int i = 0; i < count; i++) {
            mdbfNew.moveToRow(i);

            GroupPositionInfo positionInfo = new GroupPositionInfo();
            positionInfo.comboName = mdbfNew.getString(397);
            positionInfo.market = mdbfNew.getInt(22);
            positionInfo.comboCode = mdbfNew.getString(1767);
            positionInfo.LegDirect1 = mdbfNew.getInt(1770);
            positionInfo.LegCode1 = mdbfNew.getString(1769);
            positionInfo.LegType1 = mdbfNew.getString(1727);
            positionInfo.LegDirect2 = mdbfNew.getInt(1700);
            positionInfo.LegCode2 = mdbfNew.getString(1771);
            positionInfo.LegType2 = mdbfNew.getString(1732);
            positionInfo.kysl = mdbfNew.getString(212);
            positionInfo.comboId = mdbfNew.getString(1768);

            for (int filedKey : filedKeys) {
                // Copies each configured column's value, trimmed, keyed by its field key, for the
                // adapter to show.
                positionInfo.FiledList.put(filedKey, mdbfNew.getString(filedKey).trim());
            }

            // 可用数量为0或非数字、小于0的去掉，不显示
            if (!StringUtils.isEmpty(positionInfo.kysl) && StringUtils.isNumeric(positionInfo.kysl) && NumberUtil.parseDouble(positionInfo.kysl) > 0) {
                positionInfo.xuhao = index++;
                groupPositions.add(positionInfo);
            }

        }

        resultView.setVisibility(View.GONE);
        queryListView.setVisibility(View.VISIBLE);
        positionAdapter.setData(groupPositions);

    }

    /**
     * Works out dwbzjsq, the per-unit margin, and bzjsq, its product with kysl, according to
     * comboCode, then opens the dialog. When the legs do not fit the code's pattern, it returns
     * without a dialog; the progress was dismissed before the call. For codes not listed here, the
     * dialog opens with the fields unchanged.
     */
    private void computeComboMargin(GroupPositionInfo comboPosition, PositionInfo leg1Position, PositionInfo leg2Position) {
        if (comboPosition == null) {
            return;
        }
        String comboCode = comboPosition.comboCode;
        PositionInfo callPositionInfo = null;
        PositionInfo putPositionInfo = null;

        // Both legs have to be calls. The type 1 leg is used as callPositionInfo and the type 0
        // leg as putPositionInfo. Per unit is bzj / kysl of the type 1 leg, or its dwbzj when
        // either value is 0: bzj 3000 over kysl 2 gives 1500.00, and a combo kysl of 3 gives
        // 4500.00.
        if ("CNSJC".equals(comboCode)) {
            if (leg1Position != null && leg2Position != null
                    && TextUtils.equals(leg1Position.hyType, "C")
                    && TextUtils.equals(leg2Position.hyType, "C")) {
                if (leg1Position.type == 1) {
                    callPositionInfo = leg1Position;
                } else if (leg1Position.type == 0) {
                    putPositionInfo = leg1Position;
                }

                if (leg2Position.type == 1) {
                    callPositionInfo = leg2Position;
                } else if (leg2Position.type == 0) {
                    putPositionInfo = leg2Position;
                }

                //开空组合
                //单位保证金 =（认购持仓保证金/认购可用数量）      备注：如无持仓保证金 优先取 单位保证金。
                if (callPositionInfo != null && putPositionInfo != null) {
                    comboPosition.dwbzjsq = (NumberUtil.parseDouble(callPositionInfo.kysl) == 0 || NumberUtil.parseDouble(callPositionInfo.bzj) == 0)
                            ? callPositionInfo.dwbzj : NumConverter.divide(callPositionInfo.bzj, callPositionInfo.kysl, 2);

                    // NumConverter keeps two decimals for the total, as it does for every total
                    // below.
                    comboPosition.bzjsq = NumConverter.multiply(String.valueOf(comboPosition.kysl), comboPosition.dwbzjsq, 2);
                    comboPosition.legCount = 2;
                } else {
                    return;
                }

            } else {
                return;
            }
        } else if ("CXSJC".equals(comboCode)) {
            if (leg1Position != null && leg2Position != null
                    && TextUtils.equals(leg1Position.hyType, "C")
                    && TextUtils.equals(leg2Position.hyType, "C")) {

                if (leg1Position.type == 1) {
                    callPositionInfo = leg1Position;
                } else if (leg1Position.type == 0) {
                    putPositionInfo = leg1Position;
                }

                if (leg2Position.type == 1) {
                    callPositionInfo = leg2Position;
                } else if (leg2Position.type == 0) {
                    putPositionInfo = leg2Position;
                }
                //开空组合
                //单位保证金 =(持有看涨合约的保证金/可用数量) - (买入（浅虚值）平仓价 - 卖出（深虚值）平仓价 )* 合约单位
                //备注：如无持仓保证金  取 单位保证金。
                if (callPositionInfo != null && putPositionInfo != null) {
                    // The difference of the two legs' xqj values, times the type 1 leg's unit, is
                    // taken off the per-unit margin. For example, 0.5 - 0.3 with unit 10000 gives
                    // 2000, so 6000 / 2 - 2000 = 1000.00, and a kysl of 3 gives 3000.00.
                    String bzj = NumConverter.sub(putPositionInfo.xqj, callPositionInfo.xqj);
                    String dwbzj = NumConverter.multiply(bzj, String.valueOf(callPositionInfo.unit), 2);
                    comboPosition.dwbzjsq = NumberUtil.parseDouble(callPositionInfo.kysl) == 0 || NumberUtil.parseDouble(callPositionInfo.bzj) == 0
                            ? callPositionInfo.dwbzj : NumConverter.divide(callPositionInfo.bzj, callPositionInfo.kysl, 2);
                    comboPosition.dwbzjsq = NumConverter.sub(comboPosition.dwbzjsq, dwbzj);
                    comboPosition.bzjsq = NumConverter.multiply(comboPosition.dwbzjsq, String.valueOf(comboPosition.kysl), 2);
                    comboPosition.legCount = 2;

                } else {
                    return;
                }

            } else {
                return;
            }
        } else if ("PNSJC".equals(comboCode)) {
            if (leg1Position != null && leg2Position != null
                    && TextUtils.equals(leg1Position.hyType, "P")
                    && TextUtils.equals(leg2Position.hyType, "P")) {
                if (leg1Position.type == 1) {
                    callPositionInfo = leg1Position;
                } else if (leg1Position.type == 0) {
                    putPositionInfo = leg1Position;
                }

                if (leg2Position.type == 1) {
                    callPositionInfo = leg2Position;
                } else if (leg2Position.type == 0) {
                    putPositionInfo = leg2Position;
                }
                //开空组合
                //单位保证金 =(持有看跌合约的保证金/可用数量) - (卖出（深虚值）平仓价 - 买入（浅虚值）平仓价)* 合约单位
                //备注：如无持仓保证金  取 单位保证金。
                if (callPositionInfo != null && putPositionInfo != null) {
                    // Same steps as CXSJC, but the type 1 leg's xqj minus the type 0 leg's xqj is
                    // taken off instead.
                    String bzj = NumConverter.sub(callPositionInfo.xqj, putPositionInfo.xqj);
                    String dwbzj = NumConverter.multiply(bzj, callPositionInfo.unit + "", 2);
                    comboPosition.dwbzjsq = NumberUtil.parseDouble(callPositionInfo.kysl) == 0 || NumberUtil.parseDouble(callPositionInfo.bzj) == 0
                            ? callPositionInfo.dwbzj : NumConverter.divide(callPositionInfo.bzj, callPositionInfo.kysl, 2);
                    comboPosition.dwbzjsq = NumConverter.sub(comboPosition.dwbzjsq, dwbzj);
                    comboPosition.bzjsq = NumConverter.multiply(comboPosition.dwbzjsq, String.valueOf(comboPosition.kysl), 2);
                    comboPosition.legCount = 2;
                } else {
                    return;
                }
            } else {
                return;
            }
        } else if ("PXSJC".equals(comboCode)) {
            if (leg1Position != null && leg2Position != null
                    && TextUtils.equals(leg1Position.hyType, "P")
                    && TextUtils.equals(leg2Position.hyType, "P")) {

                // Both legs have to be puts. The first leg with type 1 is used, and the margin
                // comes only from its bzj / kysl, or from its dwbzj when either is 0.
                if (leg1Position.type == 1) {
                    putPositionInfo = leg1Position;
                } else if (leg2Position.type == 1) {
                    putPositionInfo = leg2Position;
                }

                //开空组合
                //单位保证金 =(持有看跌合约的保证金/可用数量)
                //备注：如无持仓保证金  取 单位保证金。
                if (putPositionInfo != null) {
                    comboPosition.dwbzjsq = (NumberUtil.parseDouble(putPositionInfo.kysl) == 0 || NumberUtil.parseDouble(putPositionInfo.bzj) == 0)
                            ? putPositionInfo.dwbzj : NumConverter.divide(putPositionInfo.bzj, putPositionInfo.kysl, 2);
                    comboPosition.bzjsq = NumConverter.multiply(String.valueOf(comboPosition.kysl), comboPosition.dwbzjsq, 2);
                    comboPosition.legCount = 2;
                } else {
                    return;
                }
            } else {
                return;
            }
        } else if ("KS".equals(comboCode)) {
            if (leg1Position == null || leg2Position == null
                    || leg1Position.type != 1
                    || leg2Position.type != 1) {
                return;
            }
            if (TextUtils.equals(leg1Position.hyType, "C")) {
                callPositionInfo = leg1Position;
            } else if (TextUtils.equals(leg1Position.hyType, "P")) {
                putPositionInfo = leg1Position;
            }
            if (TextUtils.equals(leg2Position.hyType, "C")) {
                callPositionInfo = leg2Position;
            } else if (TextUtils.equals(leg2Position.hyType, "P")) {
                putPositionInfo = leg2Position;
            }
            //未匹配到看涨或看跌的不能执行后续计算
            if (callPositionInfo == null || putPositionInfo == null) {
                return;
            }
            //单位保证金=认购单位保证金+认沽单位保证金-Max(认购单位保证金，认沽单位保证金)-行权价差
            //注：单位保证金   =（持仓保证金/可用数量）
            double callBzj = NumberUtil.parseDouble(leg1Position.bzj);
            double callkysl = NumberUtil.parseDouble(leg1Position.kysl);
            double cdwbzj = callkysl > 0 && callBzj > 0 ? callBzj / callkysl : NumberUtil.parseDouble(leg1Position.dwbzj);

            double putBzj = NumberUtil.parseDouble(leg2Position.bzj);
            double putkysl = NumberUtil.parseDouble(leg2Position.kysl);
            double pdwbzj = putkysl > 0 && putBzj > 0 ? putBzj / putkysl : NumberUtil.parseDouble(leg2Position.dwbzj);


            //计算行权价差xqjc：取单位保证金较小一腿的昨结算价，相等时取两腿中较大的昨结算价
            double xqjc = 0;
            // xqjc is the zrjsjPrice of the leg with the smaller per-unit value, or the larger of
            // the two prices on a tie. For example, cdwbzj 2000, pdwbzj 1500, leg 2 price 0.05 and
            // unit 10000 give 2000 + 1500 - (2000 + 500) = 1000.
            if (cdwbzj == pdwbzj) {
                xqjc = NumberUtil.parseDouble(NumConverter.max(leg1Position.zrjsjPrice, leg2Position.zrjsjPrice));
            } else if (cdwbzj > pdwbzj) {
                xqjc = NumberUtil.parseDouble(leg2Position.zrjsjPrice);
            } else {
                xqjc = NumberUtil.parseDouble(leg1Position.zrjsjPrice);
            }


            comboPosition.dwbzjsq = String.valueOf(cdwbzj + pdwbzj - (Math.max(cdwbzj, pdwbzj) + xqjc * leg1Position.unit));
            // Adding "0" at scale 2 rounds the double result to two decimals before the total is
            // multiplied.
            comboPosition.dwbzjsq = NumConverter.add(comboPosition.dwbzjsq, "0", 2);

            comboPosition.bzjsq = NumConverter.multiply(comboPosition.dwbzjsq, String.valueOf(comboPosition.kysl), 2);
            comboPosition.legCount = 2;

        } else if ("KKS".equals(comboCode)) {
            if (leg1Position == null || leg2Position == null
                    || leg1Position.type != 1
                    || leg2Position.type != 1) {
                return;
            }
            if (TextUtils.equals(leg1Position.hyType, "C")) {
                callPositionInfo = leg1Position;
            } else if (TextUtils.equals(leg1Position.hyType, "P")) {
                putPositionInfo = leg1Position;
            }
            if (TextUtils.equals(leg2Position.hyType, "C")) {
                callPositionInfo = leg2Position;
            } else if (TextUtils.equals(leg2Position.hyType, "P")) {
                putPositionInfo = leg2Position;
            }
            //未匹配到看涨或看跌的不能执行后续计算
            if (callPositionInfo == null || putPositionInfo == null) {
                return;
            }
            //单位保证金=认购单位保证金+认沽单位保证金-Max(认购单位保证金，认沽单位保证金)-行权价差
            //注：单位保证金   =（持仓保证金/可用数量）
            double callBzj = NumberUtil.parseDouble(leg1Position.bzj);
            double callkysl = NumberUtil.parseDouble(leg1Position.kysl);
            double cdwbzj = callkysl > 0 && callBzj > 0 ? callBzj / callkysl : NumberUtil.parseDouble(leg1Position.dwbzj);

            double putBzj = NumberUtil.parseDouble(leg2Position.bzj);
            double putkysl = NumberUtil.parseDouble(leg2Position.kysl);
            double pdwbzj = putkysl > 0 && putBzj > 0 ? putBzj / putkysl : NumberUtil.parseDouble(leg2Position.dwbzj);


            //计算行权价差xqjc：取单位保证金较小一腿的昨结算价，相等时取两腿中较大的昨结算价
            double xqjc = 0;
            if (cdwbzj == pdwbzj) {
                xqjc = NumberUtil.parseDouble(NumConverter.max(leg1Position.zrjsjPrice, leg2Position.zrjsjPrice));
            } else if (cdwbzj > pdwbzj) {
                xqjc = NumberUtil.parseDouble(leg2Position.zrjsjPrice);
            } else {
                xqjc = NumberUtil.parseDouble(leg1Position.zrjsjPrice);
            }


            comboPosition.dwbzjsq = String.valueOf(cdwbzj + pdwbzj - (Math.max(cdwbzj, pdwbzj) + xqjc * leg1Position.unit));
            comboPosition.dwbzjsq = NumConverter.add(comboPosition.dwbzjsq, "0", 2);

            comboPosition.bzjsq = NumConverter.multiply(comboPosition.dwbzjsq, String.valueOf(comboPosition.kysl), 2);
            comboPosition.legCount = 2;
        } else if ("ZBD".equals(comboCode)) {
            if (leg1Position == null) {
                return;
            }
            if (leg1Position.bdFlag != 0) return;
            if (leg1Position.type != 1 || !TextUtils.equals(leg1Position.hyType, "C")) return;
            comboPosition.dwbzjsq = NumberUtil.parseDouble(leg1Position.kysl) == 0 || NumberUtil.parseDouble(leg1Position.bzj) == 0
                    ? leg1Position.dwbzj : NumConverter.divide(leg1Position.bzj, leg1Position.kysl, 2);
            comboPosition.bzjsq = NumConverter.multiply(comboPosition.dwbzjsq, String.valueOf(comboPosition.kysl), 2);
            comboPosition.legCount = 1;

        } else if ("ZXJ".equals(comboCode)) {
            if (leg1Position == null) {
                return;
            }
            if (leg1Position.bdFlag != 1) return;
            if (leg1Position.type != 1 || !TextUtils.equals(leg1Position.hyType, "C")) return;
            comboPosition.dwbzjsq = "0";
            comboPosition.bzjsq = "0";
            comboPosition.legCount = 1;
        }
        // Reached for each matched pattern and for codes not handled above.
        showComboDialog(comboPosition);
    }

    /**
     * Progress is dismissed again here because this is also a public entry point. Confirming the
     * dialog sends the 113 order for the combo it returns.
     */
    public void showComboDialog(GroupPositionInfo comboPosition) {
        dismissProgress();
        SeparateDialog separateDialog = SeparateDialog.newInstance(comboPosition);
        separateDialog.setOnSeparateListener(groupPositionInfo -> queryComboMargin(groupPositionInfo));
        separateDialog.show(getFragmentManager(), "SeparateDialog");
    }


    /**
     * Forwards only quote events with arg1 36 and arg2 145, rebuilt as a Message, so that
     * handleResponse deals with pushed quotes the same way as direct replies. It is registered
     * only while logged in and visible.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent event) {
        int responseType = event.getWhat();
        int arg1 = event.getArg1();
        int arg2 = event.getArg2();
        if (arg2 != 145 || arg1 != 36) {
            return;
        }
        Message msg = new Message();
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = event.getObj();
        msg.what = responseType;
        handleResponse(msg);
    }

    /**
     * Does nothing while hidden. Otherwise it requests the combo list for the picked type, or for
     * all types when none is picked, redraws the type highlight, resets the rows and requests the
     * single-leg holdings that the split step needs.
     */
    private void refreshView() {
        if (isHidden()) {
            return;
        }
        if (selectedIndex == -1 && selectedType == null) {
            queryComboHolding("");
        } else {
            queryComboHolding(selectedType.comboCode);
        }
        typeAdapter.notifyDataSetChanged();
        positionAdapter.reset();
        queryStockHolding();
    }

    /**
     * Reloads and listens for events only while logged in and visible; otherwise it stops
     * listening.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (app.isTradeLogin && !isHidden()) {
            refreshView();
            registerEventBus();
        } else {
            unregisterEventBus();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Listening stops while paused, and onResume starts it again together with a reload.
        unregisterEventBus();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (app.isTradeLogin && !isHidden()) {
            refreshView();
            registerEventBus();
        }
    }

    /**
     * Clicking the type already picked does nothing. Any other click updates the index and type
     * together and reloads the list.
     */
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int childPosition, long id) {
            if (selectedIndex != childPosition) {
                if (!comboTypes.isEmpty()) {
                    selectedIndex = childPosition;
                    selectedType = comboTypes.get(childPosition);
                    refreshView();
                }
            }
        }
    };

    /**
     * Only event type 8 is handled, and only while visible, by reloading the lists.
     */
    @Override
    public void onMultiEvent(MultiEvent event) {
        super.onMultiEvent(event);
        if (!isHidden()) {
            int what = event.getType();
            switch (what) {
                case 8:
                    refreshView();
                    break;
            }
        }
    }
}
