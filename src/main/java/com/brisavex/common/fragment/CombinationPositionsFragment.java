/*
 * Lists option combination positions in a horizontally scrolling table and drives two actions on a
 * selected row: splitting the combination or closing one of its legs. refreshData sends two
 * requests. The combination query's reply (arg1 114) is parsed by parseGroups into mDatas. The
 * per-contract position query's reply (arg1 218) is parsed by parsePositions into mZhPositions,
 * which then asks for quotes; that quote reply updates leg prices, and refreshGroupProfit copies
 * them into the combination rows. A button click resolves each leg's position, sends one leg-info
 * query per leg and counts the replies in mPendingRequestCount; at zero it requests the
 * combination detail (arg1 112), whose reply runs calculateComboMargin and then the action
 * recorded in pendingActionType. Every reply goes through handleResponse, reached either from
 * mainHandler or from the EventBus onEvent, and all of them read and write the same selection and
 * leg fields.
 */
package com.brisavex.common.fragment;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.seldato.skin.manager.loader.SkinManager;
import cn.seldato.skin.manager.util.StringUtils;

import com.google.gson.Gson;
import com.brisavex.common.activity.SingleOrderActivity;
import com.brisavex.common.adapter.CombinationPositionsAdapter;
import com.brisavex.views.HyInforPickerWindow;
import com.brisavex.views.SeparateDialog;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.GroupDepositBean;
import com.sellalia.common.bean.GroupPositionInfo;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.QuerQqinforBean;
import com.sellalia.common.bean.SinglePositionInfor;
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
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.STD;
import com.sellalia.utils.TextSizeUtils;
import com.sellalia.utils.TradeUtil;
import com.sellalia.utils.TradeUtilQQ;
import com.sellalia.utils.rxjava.RxTimer;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the scroll listener for every registered LinkageHScrollView, so the header and rows move
 * together. It is also the click listener for the split and single-leg-close buttons.
 */
public class CombinationPositionsFragment extends BaseFragment implements LinkageHScrollView.OnScrollViewListener, View.OnClickListener {

    private static final String TAG = CombinationPositionsFragment.class.getSimpleName();

    /**
     * Static, so its value is shared by every instance. When it is false, the next visible
     * refreshData call sends no queries and only sets it back to true, so one refresh is skipped.
     */
    public static boolean isRefreshDate = true;

    private LinearLayout mRootView;
    private TextView tvName;
    private LinkageHScrollView lhsv_header;
    private LinearLayout ll_group;
    private RelativeLayout real_content;
    private Button btn_separatecombination, btn_singleping;
    private RelativeLayout rl_buffer;
    private GridView lv_type;
    private ListView lv_query;
    /**
     * Skin color read in initData. loadComboHeader uses it as the background of the name cell and
     * of every header cell it builds.
     */
    private int dividerColor;
    private CombinationPositionsAdapter adapter;
    private QuickAdapter<ZuHeCelueType> mZuHeCelueTypeQuickAdapter;
    /**
     * Field keys of the header columns after the first, filled by loadComboHeader. An entry is one
     * integer or two integers joined by '|'. parseGroups and refreshGroupProfit use each integer
     * as a FiledList key and read the record field at its absolute value. The adapter receives
     * this same list object.
     */
    private List<String> nameList = new ArrayList<>();

    /**
     * Every view registered through addScrollView. A scroll on any one of them is copied to all
     * the others.
     */
    private final List<LinkageHScrollView> scrollViewList = new ArrayList<>();

    /**
     * Page id sent with the quote request for held contracts. A quote reply whose first element
     * carries this pageId is treated as prices for mZhPositions.
     */
    int pageType = 107;
    /**
     * Page id sent with the single quote request made on row click. A reply carrying it is stored
     * in current1111.
     */
    int currentPage = 108;
    /**
     * Market passed to the combination query. 1 and 2 are sent unchanged, 18 is sent as 1, and any
     * other value is sent as 2.
     */
    private int marketType = 18;
    private final List<ZuHeCelueType> mZuHeCelueTypes = new ArrayList();
    /**
     * Grid index of the selected strategy type. -1 means no type is selected, and the query then
     * uses an empty comboCode. It is kept in step with mCurrentZuHeCelueType.
     */
    private int current = -1;
    private ZuHeCelueType mCurrentZuHeCelueType = null;
    private final List<PositionInfo> mZhPositions = new ArrayList();
    /**
     * Quote request list rebuilt by parsePositions, one entry per held contract and in the same
     * order as mZhPositions.
     */
    private final List<StockInfo> mStockInfos = new ArrayList<>();
    /**
     * Outstanding leg-info replies. onClick sets it to 0 and adds one per non-empty leg code, and
     * each arg1 1 / arg2 16 reply subtracts one. Example: a two-leg combination gives 2, the first
     * reply leaves 1, and the second leaves 0 and triggers requestGroupDeposit.
     */
    private int mPendingRequestCount = -1;
    private final List<GroupPositionInfo> mDatas = new ArrayList<>();
    /**
     * Action to run once the margin is computed: 0 opens the split dialog, 1 opens the single-leg
     * close, -1 does nothing. refreshData and a row click reset it to -1, so a margin reply that
     * arrives later does not open a dialog.
     */
    private int pendingActionType = -1;
    /**
     * Row currently chosen in the list. parseGroups swaps it for the freshly parsed row that has
     * the same comboId.
     */
    private GroupPositionInfo selectCombinePosition;
    /**
     * Leg positions looked up from mZhPositions on a button click. Leg-info replies fill their
     * zqdm, zqmc and dwbzj, and calculateComboMargin then reads them.
     */
    private PositionInfo position1;
    private PositionInfo position2;
    /**
     * Quote for the first leg's underlying, requested on row click. It is the second argument to
     * TradeUtil.getBzj when margins are computed locally.
     */
    private StockInfo current1111 = new StockInfo();
    private StockInfo legStock1;
    private StockInfo legStock2;
    /**
     * Latest quote list whose pageId is pageType. findStockById searches it, so leg lookups need a
     * quote reply to have arrived first.
     */
    private final List<StockInfo> stockInfos = new ArrayList<>();
    /**
     * Blocks openLegCloseOrder from running twice for one single-leg click. The click sets it to
     * false and the first run sets it to true.
     */
    private boolean isClickAllGC;
    /**
     * Only cancelled and cleared in this class, through cancelTimer.
     */
    private Timer mTimer;
    private SeparateDialog separateDialog;

    /**
     * Smooth-scrolls every linked view back to the left edge.
     */
    public void reSetHeadScrollPos() {
        for (LinkageHScrollView hsv : scrollViewList) {
            hsv.smoothScrollTo(0, 0);
        }
    }

    @Override
    public void onEvent(MultiEvent event) {
        super.onEvent(event);
    }

    /**
     * Type 8 events reload the lists, but only while the fragment is visible.
     */
    @Override
    public void onMultiEvent(MultiEvent event) {
        super.onMultiEvent(event);
        if (!isHidden() && event.getType() == 8) {
            refreshData();
        }
    }

    /**
     * On becoming visible with a trade login, it reloads and listens to the bus. On hiding, it
     * stops listening and cancels the timer. Becoming visible without a login does neither.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (app.isTradeLogin && !isHidden()) {
            refreshData();
            registerEventBus();
        }
        if (isHidden()) {
            unregisterEventBus();
            cancelTimer();
        }
    }

    /**
     * Releases the timer and the bus subscription; onResume subscribes again but does not reload.
     */
    @Override
    public void onPause() {
        super.onPause();
        //释放倒计时
        cancelTimer();
        unregisterEventBus();
    }

    public void onResume() {
        super.onResume();
        registerEventBus();
    }

    /**
     * Clearing the field makes a repeated call a no-op.
     */
    public void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_combinationposition;
    }

    /**
     * Builds the header first, so nameList is filled before the row adapter is created with it.
     * Requires initData to have bound tvName and ll_group and loaded dividerColor. Ends with a
     * full reload.
     */
    @Override
    public void initView() {
        loadComboHeader("opt_期权单边平仓组合持仓");
        mZuHeCelueTypeQuickAdapter = new QuickAdapter<ZuHeCelueType>(context, R.layout.ql_item_deposit_type) {
            @Override
            protected void convert(BaseAdapterHelper helper, ZuHeCelueType item) {
                helper.setText(R.id.tv_type, item.comboName);
                // The highlight is computed from current on every bind, so notifyDataSetChanged
                // after current changes is enough to move it.
                helper.getView(R.id.ll_group).setBackgroundDrawable((current == helper.getPosition() ? getResources().getDrawable(R.drawable.btn_jichuzuhe_item_full) : getResources().getDrawable(R.drawable.btn_gray1_full)));
            }
        };
        adapter = new CombinationPositionsAdapter(getActivity(), screenWidth, nameList, this);
        lv_type.setAdapter(mZuHeCelueTypeQuickAdapter);
        lv_query.setAdapter(adapter);
        // Shows whatever types setComboTypes stored earlier. The list is empty if it has not been
        // called yet.
        mZuHeCelueTypeQuickAdapter.replaceAll(mZuHeCelueTypes);
        lv_type.setOnItemClickListener(mOnItemClickListener);
        // Row click: selects the row, clears any pending action and enables the buttons. With
        // local margin calculation on, it asks for one quote for the first leg's menu entry using
        // page currentPage. The reply is stored in current1111 for later margin estimates, and
        // nothing is requested if getCurrentTmenu returns null.
        adapter.setOnItemClickListener(data -> {
            pendingActionType = -1;
            selectCombinePosition = data;
            setButtonsState(true);
            if (app.mConfigInfo.isLocalMarginCalc()) {
                ZxStockInfo info = new ZxStockInfo();
                info.market = (byte) data.market;
                info.name = data.LegName1;
                info.zqdm = data.LegCode1;
                TypeTmenu typeTmenu = HqUtil.getCurrentTmenu(info);
                if (typeTmenu != null) {
                    List<StockInfo> stocks = new ArrayList<>();
                    StockInfo stock = new StockInfo();
                    stock.market = typeTmenu.market;
                    stock.zqdm = typeTmenu.code;
                    stocks.add(stock);
                    HqUtil.request_hq_36(stocks, currentPage, mainHandler);
                }
            }
        });
        // 刷新数据
        refreshData();
    }

    /**
     * Binds the views and button listeners. loadComboHeader writes into tvName and ll_group, so
     * this must run before initView.
     */
    @Override
    public void initData() {
        dividerColor = SkinManager.getInstance().getColor(R.color.ql_divider);
        mRootView = rootView.findViewById(R.id.line_root);
        tvName = rootView.findViewById(R.id.tv_name);
        tvName.setBackgroundColor(dividerColor);
        lhsv_header = rootView.findViewById(R.id.lhsv);
        addScrollView(lhsv_header);
        ll_group = rootView.findViewById(R.id.ll_group);
        lv_query = rootView.findViewById(R.id.lv_query);
        real_content = rootView.findViewById(R.id.real_content);
        btn_separatecombination = rootView.findViewById(R.id.btn_separatecombination);
        btn_singleping = rootView.findViewById(R.id.btn_singleping);
        rl_buffer = rootView.findViewById(R.id.rl_buffer);
        lv_type = rootView.findViewById(R.id.lv_type);
        btn_separatecombination.setOnClickListener(this);
        btn_singleping.setOnClickListener(this);

    }


    /**
     * Requests every held contract for the option account. The reply reaches handleResponse as
     * arg1 218 and goes to parsePositions. Setting mainHandler before sending routes that reply to
     * this fragment, and nothing is sent while mTradeqqNet is null.
     */
    public void queryPositions() {
        L.d(TAG, "[146,218] 个股持仓查询");
        if (app == null) {
            app = QlMobileApp.getInstance();
        }
        TradePosition position = new TradePosition();
        position.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        position.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        if (app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendPositionRequest218(position);
        }
    }

    /**
     * 刷新
     */
    public void refresh() {
        queryPositions();
    }

    /**
     * While hidden it does nothing and leaves isRefreshDate untouched. Otherwise it queries
     * combinations for the selected type, clears the rows and queries all contracts. The row list
     * stays empty until the arg1 114 reply is parsed.
     */
    public void refreshData() {
        if (isHidden()) {
            return;
        }
        if (isRefreshDate) {
            pendingActionType = -1;
            // No type is chosen, so an empty comboCode asks for combinations of every type.
            if (current == -1 && mCurrentZuHeCelueType == null) {
                current = -1;
                mCurrentZuHeCelueType = null;
                queryGroupDeposit("");
            } else {
                queryGroupDeposit(mCurrentZuHeCelueType.comboCode);
            }
            // Redraws the grid so the highlight follows current.
            mZuHeCelueTypeQuickAdapter.notifyDataSetChanged();
            adapter.clear();
            queryPositions();
        } else {
            isRefreshDate = true;
        }
    }

    // 查询组合持仓
    private void queryGroupDeposit(String comboCode) {
        GroupDepositBean groupDepositBean = new GroupDepositBean();
        if (app == null) {
            app = QlMobileApp.getInstance();
        }
        groupDepositBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        groupDepositBean.passWord = app.qqAccountInfo.mBasicInfo.PassWord;
        if (marketType == 1 || marketType == 2) {
            groupDepositBean.market = marketType;
        } else {
            groupDepositBean.market = marketType == 18 ? 1 : 2;
        }
        groupDepositBean.comboCode = comboCode;
        if (app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendGroupDeposit114(groupDepositBean);
        }
        L.i(groupDepositBean.toString());
    }

    /**
     * Keeps only non-null types with a non-empty code other than the two excluded codes, then
     * clears the selection. Before initView has created the grid adapter, it only stores the list
     * and initView's replaceAll shows it later. After that, it refreshes the grid and reloads if
     * visible.
     */
    public void setComboTypes(List<ZuHeCelueType> types) {
        if (types == null) {
            return;
        }
        mZuHeCelueTypes.clear();
        for (ZuHeCelueType type : types) {
            if (type != null && !StringUtils.isEmpty(type.comboCode)
                    && !TextUtils.equals("ZBD", type.comboCode)
                    && !TextUtils.equals("ZXJ", type.comboCode)) {
                //过滤掉备兑
                mZuHeCelueTypes.add(type);
            }
        }
        if (mZuHeCelueTypeQuickAdapter != null) {
            mZuHeCelueTypeQuickAdapter.replaceAll(mZuHeCelueTypes);
            current = -1;
            mCurrentZuHeCelueType = null;
            if (!isHidden()) {
                refreshData();
            }
        }
    }

    /**
     * Clicking the already selected type does nothing. Any other click stores the index and its
     * type and reloads, and refreshData then redraws the highlight.
     */
    private final AdapterView.OnItemClickListener mOnItemClickListener = (parent, view, position, id) -> {
        if (current != position) {
            if (mZuHeCelueTypes.isEmpty()) {
                return;
            }
            current = position;
            mCurrentZuHeCelueType = mZuHeCelueTypes.get(current);
            refreshData();
        }
    };

    /**
     * Records which action to run, resets the reply counter and the legs, and returns without a
     * request when no row is selected. The first leg query goes out at once. The second is delayed
     * by 200 ms, or by 300 ms plus 500 ms when margins are computed locally. A missing leg
     * position shows an error in place of the queries.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_separatecombination
                || view.getId() == R.id.btn_singleping) {
            if (view.getId() == R.id.btn_separatecombination) {
                pendingActionType = 0;
            } else if (view.getId() == R.id.btn_singleping) {
                isClickAllGC = false;
                pendingActionType = 1;
            }
            mPendingRequestCount = 0;
            position1 = null;
            position2 = null;
            if (selectCombinePosition == null) return;
            showProgress("请求数据,请稍候...");
            // Each non-empty leg code adds one expected reply, so a one-leg combination waits for
            // one reply and a two-leg one for two.
            if (!StringUtils.isEmpty(selectCombinePosition.LegCode1)) {
                mPendingRequestCount++;
                position1 = findPosition(selectCombinePosition.LegCode1, selectCombinePosition.LegDirect1);
            }
            if (!StringUtils.isEmpty(selectCombinePosition.LegCode2)) {
                // 如果第二腿存在合约代码
                mPendingRequestCount++;
                position2 = findPosition(selectCombinePosition.LegCode2, selectCombinePosition.LegDirect2);
            }
            if (position1 != null) {
                //查保证金
                queryLegMargin(position1);
                //获取数据
                if (app.mConfigInfo.isLocalMarginCalc()) {
                    RxTimer.timer2(300, () -> {
                        legStock1 = findStockById(position1);
                        if (legStock1 != null) {
                            // Estimates margin from the leg quote, the underlying quote and the
                            // combination's kysl. The estimate is written into bzj and dwbzj only
                            // where they are empty or not positive, so values from the server are
                            // kept. Nothing is written if the leg quote is not found.
                            double rMargin = TradeUtil.getBzj(legStock1, current1111, NumberUtil.parseInt(selectCombinePosition.kysl), false);
                            if (TextUtils.isEmpty(position1.bzj) || NumberUtil.parseDouble(position1.bzj) <= 0) {
                                position1.bzj = String.valueOf(rMargin);
                            }
                            if (TextUtils.isEmpty(position1.dwbzj) || NumberUtil.parseDouble(position1.dwbzj) <= 0) {
                                position1.dwbzj = String.valueOf(rMargin);
                            }
                        }
                    });
                }
                if (position2 != null) {
                    if (app.mConfigInfo.isLocalMarginCalc()) {
                        RxTimer.timer2(300, () -> {
                            legStock2 = findStockById(position2);
                            if (legStock2 != null) {
                                double rMargin = TradeUtil.getBzj(legStock2, current1111, NumberUtil.parseInt(selectCombinePosition.kysl), false);
                                if (TextUtils.isEmpty(position2.bzj) || NumberUtil.parseDouble(position2.bzj) <= 0) {
                                    position2.bzj = String.valueOf(rMargin);
                                }
                                if (TextUtils.isEmpty(position2.dwbzj) || NumberUtil.parseDouble(position2.dwbzj) <= 0) {
                                    position2.dwbzj = String.valueOf(rMargin);
                                }
                            }
                            // The second leg's query waits until its local estimate has been
                            // stored.
                            RxTimer.timer2(500, () -> {
                                queryLegMargin(position2);
                            });
                        });
                    } else {
                        RxTimer.timer2(200, () -> {
                            queryLegMargin(position2);
                        });
                    }
                } else if (!StringUtils.isEmpty(selectCombinePosition.LegCode2)) {
                    dismissProgress();
                    showErrorDialog("第二腿持仓信息为空");
                }
            } else {
                dismissProgress();
                showErrorDialog("第一腿持仓信息为空");
            }
        }
    }

    /**
     * 按腿的合约代码和方向查找持仓
     */
    private PositionInfo findPosition(String hydm, int bsflag) {
        if (StringUtils.isEmpty(hydm)) return null;
        if (mZhPositions.isEmpty()) {
            return null;
        }
        PositionInfo tempPosition = null;
        for (PositionInfo info : mZhPositions) {
            if (!StringUtils.isEmpty(info.hydm)) {
                if (TextUtils.equals(hydm, info.hydm)) {
                    if (bsflag == info.type) {
                        tempPosition = info;
                    }
                }
            }
        }
        return tempPosition;
    }

    /**
     * Rebuilds mZhPositions and mStockInfos from the reply rows using fixed field indexes. It then
     * requests quotes for every contract with pageType, and handleResponse uses the reply to fill
     * prices.
     */
    private void parsePositions(MDBF mdbf) {
        mZhPositions.clear();
        mStockInfos.clear();
        int ls_rows = mdbf.getRecordCount();
        for (int i = 0; i < ls_rows; i++) {
            mdbf.moveToRow(i);
            PositionInfo info = new PositionInfo();
            info.tradeMarket = mdbf.getInt(7);
            info.gdzh = mdbf.getString(5);
            info.hyName = mdbf.getString(22);
            info.hydm = mdbf.getString(20);
            info.typeName = mdbf.getString(27);
            info.kysl = mdbf.getString(31);
            info.fdyk = mdbf.getString(32);
            info.num = mdbf.getString(34);
            info.hyType = mdbf.getString(23);
            info.contractID = mdbf.getString(21);
            info.bdFlag = mdbf.getInt(28);
            info.bdName = mdbf.getString(29);
            info.bdNum = mdbf.getString(54);
            // sjcc reads the same field as num.
            info.sjcc = mdbf.getString(34);
            info.cjsz = mdbf.getString(35);
            info.CBJ = mdbf.getString(40);
            info.bzj = mdbf.getString(33);
            info.xqyk = mdbf.getString(52);
            info.totalloss = mdbf.getString(37);
            info.drpcyk = mdbf.getString(38);
            info.ljpcyk = mdbf.getString(39);
            info.buyCb = mdbf.getString(36);
            info.type = mdbf.getInt(26);
            info.xj = mdbf.getString(41);
            // nowPrice starts equal to xj and is overwritten when the quote reply arrives.
            info.nowPrice = mdbf.getString(41);
            info.ccjj = mdbf.getString(48);
            //单个合约盈亏
            boolean isShow = (!StringUtils.isEmpty(info.sjcc) && StringUtils.isNumeric(info.sjcc)
                    && NumberUtil.parseDouble(info.sjcc) > 0);
            // Floating P&L per contract is fdyk divided by sjcc, used only when both are numeric
            // and sjcc is positive. Example: fdyk 300 and sjcc 3 give "100.0". Otherwise the value
            // is "0".
            if (!StringUtils.isEmpty(info.fdyk) && StringUtils.isNumeric(info.fdyk) && isShow) {
                //浮动盈亏/合约的数量
                info.oneItemFdyk = String.valueOf(NumberUtil.parseDouble(info.fdyk) / NumberUtil.parseDouble(info.sjcc));
            } else {
                info.oneItemFdyk = "0";
            }
            mZhPositions.add(info);
            StockInfo stockInfo = new StockInfo();
            stockInfo.zqdm = info.hydm;
            // Quotes are keyed by market 18 when tradeMarket is 1 or 18, and 19 otherwise.
            stockInfo.market = (byte) ((info.tradeMarket == 1 || info.tradeMarket == 18) ? 18 : 19);
            mStockInfos.add(stockInfo);
        }
        HqUtil.request_hq_36(mStockInfos, pageType, mainHandler);
    }

    /**
     * 按选中状态设置按钮是否可用
     */
    private void setButtonsState(boolean moreThan) {
        btn_separatecombination.setEnabled(false);
        btn_singleping.setEnabled(false);
        if (moreThan && selectCombinePosition != null) {
            btn_separatecombination.setEnabled(true);
            if (selectCombinePosition.market == 19 || selectCombinePosition.market == 2) {
                btn_singleping.setEnabled(true);
            }
        }
    }

    //查询各腿详细持仓信息
    private void queryGroupLegs(GroupPositionInfo positionInfo) {
        GroupDepositBean th = new GroupDepositBean();
        if (app == null) {
            app = QlMobileApp.getInstance();
        }
        th.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        th.passWord = app.qqAccountInfo.mBasicInfo.PassWord;
        th.market = positionInfo.market;
        int market = 0;
        if (th.market == 1 || th.market == 2) {
            market = th.market;
        } else if (th.market == 18) {
            market = 1;
        } else if (th.market == 19) {
            market = 2;
        } else {
            market = 1;
        }
        th.gdzh = app.qqAccountInfo.getMainAccount(market);
        th.comboCode = positionInfo.comboCode;
        th.comboId = positionInfo.comboId;
        // Fixed request type. The quantity sent is the combination's kysl.
        th.type = 46;
        th.LegCode1 = positionInfo.LegCode1;
        th.LegDirect1 = positionInfo.LegDirect1;
        th.LegCode2 = positionInfo.LegCode2;
        th.LegDirect2 = positionInfo.LegDirect2;
        th.wtNum = positionInfo.kysl;
        if (app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendGroupDeposit113(th);
        }
    }

    /**
     * Sends the info query for one leg. The reply arrives as arg1 1 with arg2 16 and is matched
     * back to position1 or position2 by contract code. If tradeMarket is none of 1, 2, 18 or 19,
     * market is left at the bean's default.
     */
    private void queryLegMargin(PositionInfo position) {
        QuerQqinforBean th = new QuerQqinforBean();
        if (app == null) {
            app = QlMobileApp.getInstance();
        }
        th.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        th.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        if (position.tradeMarket == 1 || position.tradeMarket == 2) {
            th.market = position.tradeMarket;
        } else if (position.tradeMarket == 18) {
            th.market = 1;
        } else if (position.tradeMarket == 19) {
            th.market = 2;
        }
        th.gdzh = position.gdzh;
        th.hydm = position.hydm;
        th.hymc = position.hyName;
        th.contractID = position.contractID;
        if (app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.queryQqInfo(th);
        }
    }

    /**
     * Does nothing when the market is unchanged. Otherwise it drops the selection and rows and
     * reloads, but only once initView has created the adapter.
     */
    public void setMarketType(int mType) {
        if (marketType != mType) {
            selectCombinePosition = null;
            marketType = mType;
            if (adapter != null) {
                mDatas.clear();
                refreshData();
            }
        }
    }

    /**
     * Bus events of child types 36, 1 and 112 are repacked into a Message with the same fields and
     * handled like handler replies. Events of other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onEvent(ResponseEvent events) {
        int msgType = events.getWhat();
        int childType = events.getArg1();
        int mainType = events.getArg2();
        if (childType == 36 || childType == 1 || childType == 112) {
            Message msg = new Message();
            msg.arg1 = childType;
            msg.arg2 = mainType;
            msg.obj = events.getObj();
            msg.what = msgType;
            handleResponse(msg);
        }
    }

    /**
     * 查询明细
     */
    private void requestGroupDeposit(GroupPositionInfo selectPositionGroup) {
        GroupDepositBean groupDepositBean = new GroupDepositBean();
        if (app == null) {
            app = QlMobileApp.getInstance();
        }
        groupDepositBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        groupDepositBean.passWord = app.qqAccountInfo.mBasicInfo.PassWord;
        groupDepositBean.market = selectPositionGroup.market;
        int market = 0;
        if (groupDepositBean.market == 1 || groupDepositBean.market == 2) {
            market = groupDepositBean.market;
        } else if (groupDepositBean.market == 18) {
            market = 1;
        } else if (groupDepositBean.market == 19) {
            market = 2;
        } else {
            market = 1;
        }
        groupDepositBean.gdzh = app.qqAccountInfo.getMainAccount(market);
        groupDepositBean.comboCode = selectPositionGroup.comboCode;
        groupDepositBean.comboId = selectPositionGroup.comboId;
        groupDepositBean.type = 46;
        groupDepositBean.LegCode1 = selectPositionGroup.LegCode1;
        groupDepositBean.LegDirect1 = selectPositionGroup.LegDirect1;
        groupDepositBean.LegCode2 = StringUtils.isEmpty(selectPositionGroup.LegCode2) ? "" : selectPositionGroup.LegCode2;
        groupDepositBean.LegDirect2 = selectPositionGroup.LegDirect2;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendGroupDeposit112(groupDepositBean);
        }
    }

    /**
     * Replies that arrive while hidden are dropped. The next reload on becoming visible queries
     * again. what 102 only swaps the loading overlay for the content, and what 100 carries data
     * told apart by arg1.
     */
    @Override
    public void handleResponse(Message msg) {
        if (isHidden()) {
            return;
        }
        L.i(TAG, "what:" + msg.what + " mainType:" + msg.arg2 + " childType:" + msg.arg1);
        switch (msg.what) {

            case 102:
                //隐藏缓冲进度框
                rl_buffer.setVisibility(View.GONE);
                real_content.setVisibility(View.VISIBLE);
                break;

            case 100:
                if (msg.arg1 == 218 && msg.obj instanceof MDBF) {
                    parsePositions((MDBF) msg.obj);
                } else if (msg.arg1 == 36) {
                    // Quote reply. The pageId of its first element decides which request it
                    // answers.
                    List<StockInfo> data = (List<StockInfo>) msg.obj;
                    if (data != null && !data.isEmpty() && data.get(0) != null) {
                        if (data.get(0).pageId == pageType) {
                            // 持仓数据
                            stockInfos.clear();
                            stockInfos.addAll(data);
                            for (PositionInfo info : mZhPositions) {
                                StockInfo searchResult = findStockById(info);
                                if (searchResult == null) {
                                    continue;
                                }
                                // 现价
                                info.nowPrice = TradeUtilQQ.getPositionInfoNowPrice(searchResult);
                                // 买一价
                                info.buyPrice = NumConverter.Int2Decimal(searchResult.buy, searchResult.priceTimes, searchResult.priceTimes);
                                // 卖一价
                                info.sellPrice = NumConverter.Int2Decimal(searchResult.sell, searchResult.priceTimes, searchResult.priceTimes);
                                // 昨日结算价
                                info.zrjsjPrice = NumConverter.Int2Decimal(searchResult.ZRJSJ, searchResult.priceTimes, searchResult.priceTimes);
                                // 行权价
                                info.xqj = NumConverter.Int2Decimal(searchResult.zxj, searchResult.priceTimes, searchResult.priceTimes);
                                info.unit = searchResult.VOLUNIT;
                                info.dqDate = String.valueOf(searchResult.dqDate);
                                // Days between the contract's expiry date and today.
                                info.dqDays = DateUtils.daysBetween(String.valueOf(searchResult.dqDate), DateUtils.getCurDate());
                                // Local floating P&L: (now − cost) for type 0 and (cost − now)
                                // otherwise, times VOLUNIT, to 2 decimals. Example: now 0.25, cost
                                // 0.20, VOLUNIT 10000 and type 0 give 500.00; with type 1 the
                                // result is -500.00.
                                if (app.mConfigInfo.isLocalMarginCalc() || (app.mConfigInfo.isLocalProfitCalc() && pageType == 29)) {
                                    try {
                                        double d1 = NumberUtil.parseDouble(info.nowPrice);
                                        double d2 = NumberUtil.parseDouble(info.CBJ);
                                        if (info.type == 0) {
                                            info.oneItemFdyk = NumConverter.getDoubleValue2String((d1 - d2) * 1 * searchResult.VOLUNIT, 2);
                                        } else {
                                            info.oneItemFdyk = NumConverter.getDoubleValue2String((d2 - d1) * 1 * searchResult.VOLUNIT, 2);
                                        }
                                    } catch (Exception e) {
                                        L.e(e.getMessage());
                                    }
                                }
                            }
                        } else if (data.get(0).pageId == currentPage) {
                            // 组合持仓行情
                            current1111 = data.get(0);
                        }
                    }
                    // Runs after every quote reply, including the currentPage one, so combination
                    // rows reflect the latest leg values.
                    refreshGroupProfit();  //根据行情刷新组合数据
                } else if (msg.arg1 == 1 && msg.arg2 == 16) {
                    if (msg.obj instanceof MDBFNew) {
                        // Each leg-info reply lowers the count. It is matched to a leg by contract
                        // code, so the two replies may arrive in either order.
                        mPendingRequestCount--;
                        MDBFNew mdbfReader = (MDBFNew) msg.obj;
                        String queryHydm = mdbfReader.getString(736);
                        String zqdm = mdbfReader.getString(183);
                        String zqmc = mdbfReader.getString(184);
                        String dwbzj = mdbfReader.getString(1714);
                        if (position1 != null && !StringUtils.isEmpty(position1.hydm)) {
                            if (TextUtils.equals(position1.hydm, queryHydm)) {
                                position1.zqdm = zqdm;
                                position1.zqmc = zqmc;
                                position1.dwbzj = dwbzj;
                            }
                        }

                        if (position2 != null && !StringUtils.isEmpty(position2.hydm)) {
                            if (TextUtils.equals(position2.hydm, queryHydm)) {
                                position2.zqdm = zqdm;
                                position2.zqmc = zqmc;
                                position2.dwbzj = dwbzj;
                            }
                        }
                        // Requests the combination detail only after the last expected leg reply.
                        if (mPendingRequestCount == 0) {
                            requestGroupDeposit(selectCombinePosition);
                        }
                    }
                } else if (msg.arg1 == 112) {
                    if (msg.obj instanceof MDBFNew) {
                        MDBFNew mdbfReader = (MDBFNew) msg.obj;
                        String canuse = mdbfReader.getString(825);
                        if (selectCombinePosition != null) {
                            try {
                                // A positive value from the reply replaces kbsl. If kbsl is then
                                // still empty or not positive, it falls back to kysl. Example:
                                // reply "0", kbsl "" and kysl "5" give kbsl "5".
                                if (!TextUtils.isEmpty(canuse) && NumberUtil.parseInt(canuse) > 0) {
                                    selectCombinePosition.kbsl = canuse;
                                }
                                if (TextUtils.isEmpty(selectCombinePosition.kbsl) || NumberUtil.parseInt(selectCombinePosition.kbsl) <= 0) {
                                    selectCombinePosition.kbsl = selectCombinePosition.kysl;
                                }
                                // Margins and the pending action run only when a row is still
                                // selected; any exception is logged and the action does not run.
                                calculateComboMargin(selectCombinePosition, position1, position2);
                            } catch (Exception e) {
                                L.e(e.getMessage());
                            }
                        }
                    }
                } else if (msg.arg1 == 113) {
                    // Reply to the split request: shows the entrustment number and reloads.
                    if (msg.arg2 == 16) {
                        MDBFNew mdbfReader = (MDBFNew) msg.obj;
                        String wth = mdbfReader.getString(193);
                        showErrorDialog("委托编号:" + wth);
                        refreshData();
                    }
                } else if (msg.arg1 == 114) {
                    // Combination list reply. The overlay is swapped for the content before
                    // parsing, even if obj is not an MDBFNew.
                    if (msg.arg2 == 16) {
                        rl_buffer.setVisibility(View.GONE);
                        real_content.setVisibility(View.VISIBLE);
                        if (msg.obj instanceof MDBFNew) {
                            MDBFNew mdbfReader = (MDBFNew) msg.obj;
                            parseGroups(mdbfReader);
                        }
                    }
                }
                break;
        }
    }

    // 用各腿行情刷新组合的现价和浮动盈亏
    private void refreshGroupProfit() {
        boolean hasNowPrice = false;
        boolean hasProfit = false;
        for (String filed : nameList) {
            if (filed.contains("|")) {
                int fie1 = STD.getValueInt(filed, 1, '|');
                int fie2 = STD.getValueInt(filed, 2, '|');
                if (Math.abs(fie1) == 192 || Math.abs(fie2) == 192) {
                    hasNowPrice = true;
                }
                if (Math.abs(fie1) == 10000 || Math.abs(fie2) == 10000) {
                    hasProfit = true;
                }
            } else {
                if (Math.abs(NumberUtil.parseInt(filed)) == 192) {
                    hasNowPrice = true;
                }
                if (NumberUtil.parseInt(filed) == -10000) {
                    hasProfit = true;
                }
            }
        }
        if (hasNowPrice || hasProfit) {
            // For each row, copies the per-contract P&L of the matching held leg, matched by code
            // and direction. When key 192 is shown it also stores the leg price under 192 for leg
            // one and -192 for leg two.
            for (GroupPositionInfo group : mDatas) {
                for (PositionInfo position : mZhPositions) {
                    if (TextUtils.equals(group.LegCode1, position.hydm) && group.LegDirect1 == position.type) {
                        group.LegoneItemFdyk1 = position.oneItemFdyk;
                        if (hasNowPrice) {
                            group.FiledList.put(192, position.nowPrice);
                        }
                    }
                    if (TextUtils.equals(group.LegCode2, position.hydm) && group.LegDirect2 == position.type) {
                        group.LegoneItemFdyk2 = position.oneItemFdyk;
                        if (hasNowPrice) {
                            group.FiledList.put(-192, position.nowPrice);
                        }
                    }
                }
                // Combination P&L is (leg one + leg two) per-contract P&L times kysl. Example:
                // 100, -40 and kysl 3 give 180. The sum is stored in zuHeFdyk and under key
                // -10000.
                if (hasProfit) {
                    double kysl = NumberUtil.parseDouble(group.kysl);
                    group.zuHeFdyk = NumConverter.Int2Decimal((float) ((NumberUtil.parseDouble(group.LegoneItemFdyk1)
                            + NumberUtil.parseDouble(group.LegoneItemFdyk2)) * kysl), 0, 3);
                    group.FiledList.put(-10000, group.zuHeFdyk);
                }
            }
            if (adapter != null) {
                adapter.setData(mDatas);
            }
        }
    }

    /**
     * Dims the host window to 0.7 alpha while the contract picker is open and restores 1 when it
     * is dismissed.
     */
    private void darkenBackground(final boolean move) { // 使背景变暗
        final WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        if (move) {
            lp.alpha = 0.7f;
        } else {
            lp.alpha = 1f;
        }
        getActivity().getWindow().setAttributes(lp);
    }

    /**
     * Returns the first quote with the same code whose stockType fits the contract type: "C" with
     * 0 and "P" with 1. Any other hyType, or no quote list yet, gives null.
     */
    private StockInfo findStockById(PositionInfo info) {
        if (info == null) return null;
        for (StockInfo s : stockInfos) {
            boolean isCall = TextUtils.equals(info.hyType, "C") && s.stockType == 0;
            boolean isPut = TextUtils.equals(info.hyType, "P") && s.stockType == 1;
            if (TextUtils.equals(info.hydm, s.zqdm) && (isCall || isPut)) {
                return s;
            }
        }
        return null;
    }

    /**
     * 添加要同步滚动的view
     */
    public void addScrollView(LinkageHScrollView scrollView) {
        scrollView.setOnScrollViewListener(this);
        scrollView.post(() -> scrollView.scrollTo(scrollX, 0));
        scrollViewList.add(scrollView);
    }

    /**
     * Last horizontal offset reported by any linked view. addScrollView aligns new views to it.
     */
    private int scrollX = 0; //横向滑动距离

    @Override
    public void onScrollChanged(LinkageHScrollView linkageHScrollView, int l, int t, int oldl, int oldt) {
        scrollX = l;
        for (LinkageHScrollView hsv : scrollViewList) {
            if (linkageHScrollView != hsv) {
                // 滚动到指定位置
                hsv.scrollTo(l, t);
            }
        }
    }

    /**
     * Reads the count from key "cn" of the given section and then entries "c1" to "cN". Each entry
     * is comma separated: field 1 is the title, and the part of field 3 before ':' is the field
     * key. Example: a count of 3 puts c1's title in the name cell and adds two quarter-screen
     * header cells and two keys. Every call appends to nameList and ll_group.
     */
    private void loadComboHeader(String keys) {
        iniFile = app.getTradeCfg();
        int i, count = iniFile.ReadInt(keys, "cn", 0);
        String cfgLine;  //配置序列
        String tName;//表头名称
        String fieldNumber;
        for (i = 0; i < count; i++) {
            cfgLine = iniFile.ReadString(keys, "c" + (i + 1), "");
            tName = STD.getValue(cfgLine, 1, ',');
            fieldNumber = STD.getValue(STD.getValue(cfgLine, 3, ','), 1, ':');
            if (i != 0) {
                TextView view = new TextView(context);
                view.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 4, -1));
                view.setGravity(Gravity.CENTER);
                view.setText(tName);
                view.setTextColor(getResources().getColor(R.color.text_gray));
                TextSizeUtils.setTextSize(view, context, R.dimen.page_center_caption_size);
                view.setBackgroundColor(dividerColor);
                ll_group.addView(view);
                nameList.add(fieldNumber);
            } else {
                tvName.setText(tName);
            }
        }
    }

    /**
     * Rebuilds the rows and keeps the old selection by trimmed comboId. A row is kept when the
     * show-closed setting is on or kysl is a positive number. Kept rows are numbered from 1. A row
     * whose field read throws is skipped. Buttons stay enabled only if the old selection is still
     * present.
     */
    private void parseGroups(MDBFNew results) {
        mDatas.clear();
        int i, count, j = 1;

        boolean isSelected = false;
        count = results.getRecordCount();
        for (i = 0; i < count; i++) {
            results.moveToRow(i);//指向第i条
            GroupPositionInfo positionInfo = new GroupPositionInfo();

            positionInfo.comboName = results.getString(397);//策略名称
            positionInfo.market = results.getInt(22);
            positionInfo.comboCode = results.getString(1767);//策略类型
            positionInfo.LegDirect1 = results.getInt(1770);
            positionInfo.LegName1 = results.getString(1729);
            positionInfo.LegCode1 = results.getString(1769);
            positionInfo.LegType1 = results.getString(1727);
            positionInfo.LegDirect2 = results.getInt(1700);
            positionInfo.LegCode2 = results.getString(1771);
            positionInfo.LegType2 = results.getString(1732);
            positionInfo.LegName2 = results.getString(1734);
            positionInfo.kysl = results.getString(212);
            positionInfo.comboId = results.getString(1768);//策略编号
            // 保留之前选中的组合
            if (selectCombinePosition != null && !StringUtils.isEmpty(selectCombinePosition.comboId)
                    && !StringUtils.isEmpty(positionInfo.comboId)) {
                if (StringUtils.isEqual(selectCombinePosition.comboId.trim(), positionInfo.comboId.trim())) {
                    positionInfo.isSelected = true;
                    isSelected = true;
                    // The new row object replaces the old one, so values set on the old object,
                    // such as kbsl or margins, are not carried over.
                    selectCombinePosition = positionInfo;
                }
            }
            try {
                for (String filed : nameList) {
                    if (filed.contains("|")) {
                        int fie1 = STD.getValueInt(filed, 1, '|');
                        int fie2 = STD.getValueInt(filed, 2, '|');
                        // A pair key stores both parts, and each value is read from the record
                        // field at the absolute value of its key.
                        positionInfo.FiledList.put(fie1, results.getString(Math.abs(fie1)).trim());
                        positionInfo.FiledList.put(fie2, results.getString(Math.abs(fie2)).trim());
                    } else {
                        positionInfo.FiledList.put(NumberUtil.parseInt(filed), results.getString(Math.abs(NumberUtil.parseInt(filed))).trim());
                    }
                }
                boolean isShow = (!StringUtils.isEmpty(positionInfo.kysl) && StringUtils.isNumeric(positionInfo.kysl)
                        && NumberUtil.parseDouble(positionInfo.kysl) > 0);
                if (SPUtils.getInstance(context).isShowPingCangData() || isShow) {
                    positionInfo.xuhao = j;
                    j++;
                    mDatas.add(positionInfo);
                }
            } catch (Exception e) {
                L.e(e.getMessage());
            }
        }
        // Routes quote replies to this fragment's handler.
        app.mHqNet.setHandler(mainHandler);
        // 仍有选中的组合时启用按钮
        setButtonsState(isSelected);
        adapter.setData(mDatas);
    }

    /**
     * Fills the selected combo's margin fields for its strategy code, then runs the pending button
     * action. The progress dialog is dismissed first, so an early return inside any strategy
     * branch skips only that action.
     */
    private void calculateComboMargin(GroupPositionInfo selectCombinePosition, PositionInfo position1, PositionInfo position2) {
        if (selectCombinePosition == null) {
            return;
        }
        dismissProgress();
        if ("CNSJC".equals(selectCombinePosition.comboCode)) {
            // Needs two call legs. The type-1 leg gives the margin and the type-0 leg must exist.
            // The unit margin is bzj/kysl when both are non-zero, otherwise dwbzj. Example: bzj
            // 3000 and kysl 2 give 1500.00, and bzjsq is kysl times that.
            if (position1 == null || position2 == null) return;
            if (!TextUtils.equals(position1.hyType, "C")
                    || !TextUtils.equals(position2.hyType, "C")) {
                return;
            }
            int bsflag1 = position1.type;
            int bsflag2 = position2.type;
            //type为1的腿
            int sellBuInfo = bsflag1 == 1 ? bsflag1 : (bsflag2 == 1 ? bsflag2 : -1);
            //type为0的腿
            int buyShInfo = bsflag1 == 0 ? bsflag1 : (bsflag2 == 0 ? bsflag2 : -1);
            PositionInfo virtualInfo = null;
            PositionInfo reelInfo = null;
            if (sellBuInfo != -1) {
                virtualInfo = sellBuInfo == bsflag1 ? position1 : (sellBuInfo == bsflag2 ? position2 : null);
            }
            if (buyShInfo != -1) {
                reelInfo = buyShInfo == bsflag1 ? position1 : (buyShInfo == bsflag2 ? position2 : null);
            }
            if (virtualInfo == null || reelInfo == null) return;
            String danwbzj = "", bzj = "";
            //有持仓则取持仓当中的数据作为保证金
            if (NumberUtil.parseDouble(virtualInfo.kysl) != 0 && NumberUtil.parseDouble(virtualInfo.bzj) != 0) {
                bzj = NumConverter.divide(virtualInfo.bzj, virtualInfo.kysl, 2);
                danwbzj = bzj;
            } else {
                danwbzj = virtualInfo.dwbzj;
            }
            selectCombinePosition.dwbzjsf = "0";
            selectCombinePosition.bzjsf = "0";
            selectCombinePosition.dwbzjsq = danwbzj;
            selectCombinePosition.bzjsq = NumConverter.multiply(String.valueOf(selectCombinePosition.kysl), selectCombinePosition.dwbzjsq, 2);
            selectCombinePosition.legCount = 2;
            selectCombinePosition.isShowbzjsf = false;
        } else if ("CXSJC".equals(selectCombinePosition.comboCode)) {
            if (position1 == null || position2 == null) return;
            if (!TextUtils.equals(position1.hyType, "C")
                    || !TextUtils.equals(position2.hyType, "C")) {
                return;
            }
            int bsflag1 = position1.type;
            int bsflag2 = position2.type;
            //type为1的腿
            int sellBuInfo = bsflag1 == 1 ? bsflag1 : (bsflag2 == 1 ? bsflag2 : -1);
            //type为0的腿
            int buyShInfo = bsflag1 == 0 ? bsflag1 : (bsflag2 == 0 ? bsflag2 : -1);
            PositionInfo virtualInfo = null;
            PositionInfo reelInfo = null;
            if (sellBuInfo != -1) {
                virtualInfo = sellBuInfo == bsflag1 ? position1 : (sellBuInfo == bsflag2 ? position2 : null);
            }
            if (buyShInfo != -1) {
                reelInfo = buyShInfo == bsflag1 ? position1 : (buyShInfo == bsflag2 ? position2 : null);
            }
            if (virtualInfo == null || reelInfo == null) return;
            String danwbzj = "", bzj = "", danwbzjsf, dwbzkq;
            // Strike difference (the type-0 leg's minus the type-1 leg's) times the type-1 leg's
            // unit. Example: 3.0 − 2.9 = 0.1, times 10000 gives 1000.00. It is taken off the unit
            // margin, so 1500 becomes 500.
            dwbzkq = NumConverter.multiply(NumConverter.sub(reelInfo.xqj, virtualInfo.xqj), String.valueOf(virtualInfo.unit), 2);
            //有持仓则取持仓当中的数据作为保证金
            if (NumberUtil.parseDouble(virtualInfo.kysl) != 0 && NumberUtil.parseDouble(virtualInfo.bzj) != 0) {
                bzj = NumConverter.divide(virtualInfo.bzj, virtualInfo.kysl, 2);
                danwbzj = bzj;
            } else {
                danwbzj = virtualInfo.dwbzj;
            }

            // Same value as dwbzkq, stored as the unit margin for the sf fields.
            danwbzjsf = NumConverter.multiply(NumConverter.sub(reelInfo.xqj, virtualInfo.xqj), String.valueOf(virtualInfo.unit), 2);
            selectCombinePosition.dwbzjsf = danwbzjsf;
            selectCombinePosition.bzjsf = NumConverter.multiply(selectCombinePosition.dwbzjsf, selectCombinePosition.kysl, 2);
            selectCombinePosition.dwbzjsq = NumConverter.sub(danwbzj, dwbzkq);
            selectCombinePosition.bzjsq = NumConverter.multiply(selectCombinePosition.dwbzjsq, String.valueOf(selectCombinePosition.kysl), 2);
            selectCombinePosition.legCount = 2;
            selectCombinePosition.isShowbzjsf = true;
        } else if ("PNSJC".equals(selectCombinePosition.comboCode)) {
            if (position1 == null || position2 == null) return;
            if (!TextUtils.equals(position1.hyType, "P")
                    || !TextUtils.equals(position2.hyType, "P")) {
                return;
            }
            int bsflag1 = position1.type;
            int bsflag2 = position2.type;
            //type为1的腿
            int sellBuInfo = bsflag1 == 1 ? bsflag1 : (bsflag2 == 1 ? bsflag2 : -1);
            //type为0的腿
            int buyShInfo = bsflag1 == 0 ? bsflag1 : (bsflag2 == 0 ? bsflag2 : -1);
            PositionInfo virtualInfo = null;
            PositionInfo reelInfo = null;
            if (sellBuInfo != -1) {
                virtualInfo = sellBuInfo == bsflag1 ? position1 : (sellBuInfo == bsflag2 ? position2 : null);
            }
            if (buyShInfo != -1) {
                reelInfo = buyShInfo == bsflag1 ? position1 : (buyShInfo == bsflag2 ? position2 : null);
            }
            if (virtualInfo == null || reelInfo == null) return;
            String danwbzj = "", bzj = "", danwbzjsf, dwbzkq;
            // Here the strike difference is reversed: the type-1 leg's strike minus the type-0
            // leg's.
            dwbzkq = NumConverter.multiply(NumConverter.sub(virtualInfo.xqj, reelInfo.xqj), "" + virtualInfo.unit, 2);
            //有持仓则取持仓当中的数据作为保证金
            if (NumberUtil.parseDouble(virtualInfo.kysl) != 0 && NumberUtil.parseDouble(virtualInfo.bzj) != 0) {
                bzj = NumConverter.divide(virtualInfo.bzj, virtualInfo.kysl, 2);
                danwbzj = bzj;
            } else {
                danwbzj = virtualInfo.dwbzj;
            }
            danwbzjsf = NumConverter.multiply(NumConverter.sub(virtualInfo.xqj, reelInfo.xqj), "" + virtualInfo.unit, 2);
            selectCombinePosition.dwbzjsf = danwbzjsf;
            selectCombinePosition.bzjsf = NumConverter.multiply(selectCombinePosition.dwbzjsf, selectCombinePosition.kysl, 2);
            selectCombinePosition.dwbzjsq = NumConverter.sub(danwbzj, dwbzkq);
            selectCombinePosition.bzjsq = NumConverter.multiply(selectCombinePosition.dwbzjsq, String.valueOf(selectCombinePosition.kysl), 2);
            selectCombinePosition.legCount = 2;
            selectCombinePosition.isShowbzjsf = true;
        } else if ("PXSJC".equals(selectCombinePosition.comboCode)) {
            if (position1 == null || position2 == null) return;
            if (!TextUtils.equals(position1.hyType, "P")
                    || !TextUtils.equals(position2.hyType, "P")) {
                return;
            }
            //取type为1的腿计算保证金
            PositionInfo virtualInfo = position1.type == 1 ? position1 : (position2.type == 1 ? position2 : null);
            // Only the type-1 leg is required here, and nothing is taken off its unit margin.
            if (virtualInfo == null) return;
            String danwbzj = "", bzj = "";
            //有持仓则取持仓当中的数据作为保证金
            if (NumberUtil.parseDouble(virtualInfo.kysl) != 0 && NumberUtil.parseDouble(virtualInfo.bzj) != 0) {
                bzj = NumConverter.divide(virtualInfo.bzj, virtualInfo.kysl, 2);
                danwbzj = bzj;
            } else {
                danwbzj = virtualInfo.dwbzj;
            }
            selectCombinePosition.dwbzjsf = "0";
            selectCombinePosition.bzjsf = "0";
            selectCombinePosition.dwbzjsq = danwbzj;
            selectCombinePosition.bzjsq = NumConverter.multiply(String.valueOf(selectCombinePosition.kysl), selectCombinePosition.dwbzjsq, 2);
            selectCombinePosition.legCount = 2;
            selectCombinePosition.isShowbzjsf = false;
        } else if ("KS".equals(selectCombinePosition.comboCode)) {
            // 两腿type均为1，一腿认购一腿认沽
            if (position1 == null || position2 == null) return;
            // Both legs must have type 1, one "C" and one "P".
            if (!(position1.type == 1 && position2.type == 1)) {
                return;
            }
            double max_xqk = 1.0d;
            PositionInfo dchuo = null;
            PositionInfo dputhuo = null;
            if (TextUtils.equals(position1.hyType, "C")) {
                dchuo = position1;
            } else if (TextUtils.equals(position1.hyType, "P")) {
                dputhuo = position1;
            }
            if (TextUtils.equals(position2.hyType, "C")) {
                dchuo = position2;
            } else if (TextUtils.equals(position2.hyType, "P")) {
                dputhuo = position2;
            }
            if (dchuo == null || dputhuo == null) return;
            String i1 = "0";
            String i2 = "0";
            // i1 and i2 are each leg's unit margin: bzj/kysl when both are positive, otherwise
            // dwbzj.
            double nowprice1 = NumberUtil.parseDouble(position1.bzj);
            double kysl1 = NumberUtil.parseDouble(position1.kysl);
            if (kysl1 > 0 && nowprice1 > 0) {
                i1 = String.valueOf(nowprice1 / kysl1);
            } else {
                i1 = String.valueOf(NumberUtil.parseDouble(position1.dwbzj));
            }
            double nowprice2 = NumberUtil.parseDouble(position2.bzj);
            double kysl2 = NumberUtil.parseDouble(position2.kysl);
            if (kysl2 > 0 && nowprice2 > 0) {
                i2 = String.valueOf(nowprice2 / kysl2);
            } else {
                i2 = String.valueOf(NumberUtil.parseDouble(position2.dwbzj));
            }
            double dCHP;
            // With equal unit margins, the higher of the two previous settlement prices is used.
            // Otherwise the price of the leg with the smaller unit margin is used.
            if (NumberUtil.parseDouble(i1) == NumberUtil.parseDouble(i2)) {
                dCHP = NumberUtil.parseDouble(NumConverter.max(position1.zrjsjPrice, position2.zrjsjPrice));
            } else if (NumberUtil.parseDouble(i1) > NumberUtil.parseDouble(i2)) {
                dCHP = NumberUtil.parseDouble(position2.zrjsjPrice);
            } else {
                dCHP = NumberUtil.parseDouble(position1.zrjsjPrice);
            }
            max_xqk = position1.unit;
            max_xqk = dCHP * max_xqk;
            // Example: i1 1500, i2 1200 and leg two's settlement price 0.05 with unit 10000 give
            // max_xqk 500 and dwbzjsf 2000.00. dwbzjsq is 2700 − (1500 + 500) = 700.00.
            selectCombinePosition.dwbzjsf = NumConverter.add(String.valueOf(Math.max(NumberUtil.parseDouble(i1), NumberUtil.parseDouble(i2))),
                    String.valueOf(max_xqk), 2);
            selectCombinePosition.bzjsf = NumConverter.multiply(selectCombinePosition.dwbzjsf, selectCombinePosition.kysl, 2);
            double dMaxData = Math.max(NumberUtil.parseDouble(i1), NumberUtil.parseDouble(i2));
            double pDj1 = NumberUtil.parseDouble(i1) + NumberUtil.parseDouble(i2);
            selectCombinePosition.dwbzjsq = NumConverter.add(String.valueOf(pDj1 - (dMaxData + max_xqk)), "0", 2);
            selectCombinePosition.bzjsq = NumConverter.multiply(selectCombinePosition.dwbzjsq,
                    String.valueOf(selectCombinePosition.kysl), 2);
            selectCombinePosition.legCount = 2;
            selectCombinePosition.isShowbzjsf = true;
        } else if ("KKS".equals(selectCombinePosition.comboCode)) {
            // 两腿type均为1，一腿认购一腿认沽
            if (position1 == null || position2 == null) return;
            if (!(position1.type == 1 && position2.type == 1)) {
                return;
            }
            // Uses the same checks and formula as the branch above.
            double max_xqk = 1.0d;
            PositionInfo dchuo = null;
            PositionInfo dputhuo = null;
            if (TextUtils.equals(position1.hyType, "C")) {
                dchuo = position1;
            } else if (TextUtils.equals(position1.hyType, "P")) {
                dputhuo = position1;
            }
            if (TextUtils.equals(position2.hyType, "C")) {
                dchuo = position2;
            } else if (TextUtils.equals(position2.hyType, "P")) {
                dputhuo = position2;
            }
            if (dchuo == null || dputhuo == null) return;
            String i1 = "0";
            String i2 = "0";
            double nowprice1 = NumberUtil.parseDouble(position1.bzj);
            double kysl1 = NumberUtil.parseDouble(position1.kysl);
            if (kysl1 > 0 && nowprice1 > 0) {
                i1 = String.valueOf(nowprice1 / kysl1);
            } else {
                i1 = String.valueOf(NumberUtil.parseDouble(position1.dwbzj));
            }
            double nowprice2 = NumberUtil.parseDouble(position2.bzj);
            double kysl2 = NumberUtil.parseDouble(position2.kysl);
            if (kysl2 > 0 && nowprice2 > 0) {
                i2 = String.valueOf(nowprice2 / kysl2);
            } else {
                i2 = String.valueOf(NumberUtil.parseDouble(position2.dwbzj));
            }
            double dCHP;
            if (NumberUtil.parseDouble(i1) == NumberUtil.parseDouble(i2)) {
                dCHP = NumberUtil.parseDouble(NumConverter.max(position1.zrjsjPrice, position2.zrjsjPrice));
            } else if (NumberUtil.parseDouble(i1) > NumberUtil.parseDouble(i2)) {
                dCHP = NumberUtil.parseDouble(position2.zrjsjPrice);
            } else {
                dCHP = NumberUtil.parseDouble(position1.zrjsjPrice);
            }
            max_xqk = position1.unit;
            max_xqk = dCHP * max_xqk;
            selectCombinePosition.dwbzjsf = NumConverter.add(String.valueOf(Math.max(NumberUtil.parseDouble(i1), NumberUtil.parseDouble(i2))),
                    String.valueOf(max_xqk), 2);
            selectCombinePosition.bzjsf = NumConverter.multiply(selectCombinePosition.dwbzjsf, selectCombinePosition.kysl, 2);
            double dMaxData = Math.max(NumberUtil.parseDouble(i1), NumberUtil.parseDouble(i2));
            double pDj1 = NumberUtil.parseDouble(i1) + NumberUtil.parseDouble(i2);
            selectCombinePosition.dwbzjsq = NumConverter.add(String.valueOf(pDj1 - (dMaxData + max_xqk)), "0", 2);
            selectCombinePosition.bzjsq = NumConverter.multiply(selectCombinePosition.dwbzjsq,
                    String.valueOf(selectCombinePosition.kysl), 2);
            selectCombinePosition.legCount = 2;
            selectCombinePosition.isShowbzjsf = true;
        } else if ("ZBD".equals(selectCombinePosition.comboCode)) {
            // 备兑
            if (position1 == null) return;
            if (position1.bdFlag != 0) {
                return;
            }
            if (!(position1.type == 1 && TextUtils.equals(position1.hyType, "C"))) {
                return;
            }
            String danwbzj = "", bzj = "";
            //有持仓则取持仓当中的数据作为保证金
            if (NumberUtil.parseDouble(position1.kysl) != 0 && NumberUtil.parseDouble(position1.bzj) != 0) {
                bzj = NumConverter.divide(position1.bzj, position1.kysl, 2);
                danwbzj = bzj;
            } else {
                danwbzj = position1.dwbzj;
            }
            selectCombinePosition.dwbzjsf = "0";
            selectCombinePosition.bzjsf = "0";
            selectCombinePosition.dwbzjsq = danwbzj;
            selectCombinePosition.bzjsq = NumConverter.multiply(selectCombinePosition.dwbzjsq,
                    String.valueOf(selectCombinePosition.kysl), 2);
            selectCombinePosition.legCount = 1;
            selectCombinePosition.isShowbzjsf = false;
        } else if ("ZXJ".equals(selectCombinePosition.comboCode)) {
            // 备兑
            if (position1 == null) return;
            if (position1.bdFlag != 1) {
                return;
            }
            if (!(position1.type == 1 && TextUtils.equals(position1.hyType, "C"))) {
                return;
            }
            // 保证金总数/可用数量
            String yongtuku = "0";
            double danweiBzj = NumberUtil.parseDouble(position1.bzj);
            if (danweiBzj > 0 && NumberUtil.parseDouble(position1.kysl) > 0) {
                yongtuku = NumConverter.divide(position1.bzj, position1.kysl, 2);
            } else {
                yongtuku = position1.dwbzj;
            }
            selectCombinePosition.dwbzjsf = yongtuku;
            selectCombinePosition.bzjsf = NumConverter.multiply(selectCombinePosition.dwbzjsf, selectCombinePosition.kysl, 2);
            selectCombinePosition.dwbzjsq = "0";
            selectCombinePosition.bzjsq = "0";
            selectCombinePosition.legCount = 1;
            selectCombinePosition.isShowbzjsf = true;
        }
        // The margin fields are filled before either action runs. For split, a kysl that is not
        // numeric or is below 1 shows a message instead. For single-leg close, the action runs at
        // most once per click.
        switch (pendingActionType) {
            case 0:
                if (!StringUtils.isNumeric(selectCombinePosition.kysl) || NumberUtil.parseDouble(selectCombinePosition.kysl) < 1) {
                    showDialog("提示", "无可拆分数量");
                    return;
                }
                try {
                    showSeparateDialog(selectCombinePosition);
                } catch (Exception e) {
                    L.e(e.getMessage());
                }
                break;
            case 1:
                if (!isClickAllGC) {
                    openLegCloseOrder();
                    isClickAllGC = true;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Legs with direction 1 are the ones that can be closed. When both legs qualify, a picker lets
     * the user choose one. When only one qualifies, that leg is used at once. When neither does,
     * nothing happens. The chosen leg and the combination are saved as JSON under
     * "singlepositioninfor" before SingleOrderActivity starts.
     */
    private void openLegCloseOrder() {
        // 若两腿方向都为1,则弹出选择合约窗口
        if (selectCombinePosition.LegDirect1 == 1 || selectCombinePosition.LegDirect2 == 1) {
            if (selectCombinePosition.LegDirect1 == 1
                    && selectCombinePosition.LegDirect2 == 1) {
                List<ZxStockInfo> hyInfores = new ArrayList<>();
                ZxStockInfo result2 = new ZxStockInfo();
                result2.zqdm = selectCombinePosition.LegCode1;
                result2.name = selectCombinePosition.LegName1;
                result2.hytype = selectCombinePosition.LegType1;
                result2.market = (byte) selectCombinePosition.market;
                result2.kysl = selectCombinePosition.kysl;
                hyInfores.add(result2);
                ZxStockInfo result3 = new ZxStockInfo();
                result3.zqdm = selectCombinePosition.LegCode2;
                result3.name = selectCombinePosition.LegName2;
                result3.hytype = selectCombinePosition.LegType2;
                result3.market = (byte) selectCombinePosition.market;
                result3.kysl = selectCombinePosition.kysl;
                hyInfores.add(result3);
                // Closes any picker already on screen before a new one is created.
                HyInforPickerWindow.dismissShowing();
                HyInforPickerWindow selectContractPickerWindow = HyInforPickerWindow
                        .newInstance(getActivity(), hyInfores, "平仓合约选择");
                selectContractPickerWindow.setOnSelectStockListener(new HyInforPickerWindow.OnSelectStockListener() {
                    @Override
                    public void onSelectStock(ZxStockInfo stockInfo) {
                        app.spUtils.putString("singlepositioninfor", new Gson().toJson(new SinglePositionInfor(stockInfo, selectCombinePosition)));
                        Intent intent = new Intent(getActivity(), SingleOrderActivity.class);
                        startActivity(intent);
                    }
                });
                selectContractPickerWindow
                        .setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                darkenBackground(false);
                            }
                        });
                // Dims the window before showing the picker; the dismiss listener restores it.
                darkenBackground(true);
                selectContractPickerWindow.show(mRootView);
            } else if (selectCombinePosition.LegDirect1 == 1
                    && selectCombinePosition.LegDirect2 != 1) {
                ZxStockInfo result2 = new ZxStockInfo();
                result2.zqdm = selectCombinePosition.LegCode1;
                result2.name = selectCombinePosition.LegName1;
                result2.hytype = selectCombinePosition.LegType1;
                result2.market = (byte) selectCombinePosition.market;
                result2.kysl = selectCombinePosition.kysl;
                app.spUtils.putString("singlepositioninfor", new Gson().toJson(new SinglePositionInfor(result2, selectCombinePosition)));
                Intent intent = new Intent(getActivity(), SingleOrderActivity.class);
                startActivity(intent);
            } else if (selectCombinePosition.LegDirect1 != 1
                    && selectCombinePosition.LegDirect2 == 1) {
                ZxStockInfo result2 = new ZxStockInfo();
                result2.zqdm = selectCombinePosition.LegCode2;
                result2.name = selectCombinePosition.LegName2;
                result2.hytype = selectCombinePosition.LegType2;
                result2.market = (byte) selectCombinePosition.market;
                result2.kysl = selectCombinePosition.kysl;
                app.spUtils.putString("singlepositioninfor", new Gson().toJson(new SinglePositionInfor(result2, selectCombinePosition)));
                Intent intent = new Intent(getActivity(), SingleOrderActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Closes any earlier split dialog before showing a new one for this row. The dialog's callback
     * sends the split request through queryGroupLegs.
     */
    private void showSeparateDialog(GroupPositionInfo selectPositionInfo) {
        if (separateDialog != null) {
            separateDialog.dismiss();
            separateDialog = null;
        }
        separateDialog = SeparateDialog.newInstance(selectPositionInfo);
        separateDialog.setOnSeparateListener(data -> queryGroupLegs(data));
        separateDialog.show(getChildFragmentManager(), "SeparateDialog");
    }
}
