/*
 * Drives a buy-or-sell stock order screen: it binds the input views, asks the quote connection
 * (app.mHqNet) for the chosen stock's detail and five-level book, asks the trade connection
 * (app.mTradegpNet) for the maximum quantity, and finally builds and sends an OrderBean. Replies
 * arrive through mainHandler into handleResponse, or through the EventBus onEvent(ResponseEvent),
 * which repackages them as a Message. handleResponse branches on what, arg1 and arg2 to refresh
 * the quote, the search list, the quantity hint, the order result, or the suitability and
 * risk-questionnaire steps. The chosen stock lives in stockInfo, stockCode and market, and is
 * saved as JSON under "hyinfo" so it can be restored when the screen comes back. The app-wide flag
 * app.isMarket is set true here for limit and after-hours types and false for market-price types;
 * queryMaxQuantity and submitOrder read it to pick between the typed price, "0" and the protect
 * price.
 */
package com.sellalia.stock.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import cn.seldato.skin.manager.util.StringUtils;

import com.google.gson.Gson;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.Hq45Bean;
import com.sellalia.common.bean.MustNumBean;
import com.sellalia.common.bean.OrderBean;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.SdxInfo;
import com.sellalia.common.bean.SingleBuySellInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.common.bean.StockListData;
import com.sellalia.common.bean.StockPosition;
import com.sellalia.common.bean.StockStepPriceBean;
import com.sellalia.common.bean.StockWTJGType;
import com.sellalia.common.bean.WarnBean;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.hq.presenter.Hq45Presenter;
import com.sellalia.common.hq.viewipl.IHq45View;
import com.sellalia.common.kcbcyb.CybStatusUtil;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.netty.common.ThreadPoolManager;
import com.sellalia.common.view.OrderConfirmDialog;
import com.sellalia.common.view.SDXFragmentDialog;
import com.sellalia.hstrade.R;
import com.sellalia.login.RiskCheckData;
import com.sellalia.main.activity.OrderActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.sdx.RiskCheckActivity;
import com.sellalia.stock.activity.LoginForGPActivity;
import com.sellalia.stock.activity.ProtectPriceActivity;
import com.sellalia.stock.adapter.ResetTradeAdapter;
import com.sellalia.stock.views.BottomScrollPickerView;
import com.sellalia.stock.views.PoupWindowPriceNew;
import com.sellalia.stockmarket.SM_Define;
import com.sellalia.utils.FileUtils;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.KcbCybUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.LongziUtil;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.NumConverter;
import com.sellalia.utils.NumberUtil;
import com.sellalia.utils.PriceTypeUtils;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.STD;
import com.sellalia.utils.StockTypeUtil;
import com.sellalia.utils.StockUtils;
import com.sellalia.utils.TradeUtil;
import com.sellalia.utils.WaterMarkUtil;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrderStockFragment extends BaseFragment implements
        View.OnClickListener, SubMainActivity.OnOrderRefreshListener, PoupWindowPriceNew.PriceTypeClickLisener,
        OrderActivity.RefreshListener, IHq45View {
    private static final String TAG = OrderStockFragment.class.getSimpleName();
    /**
     * Code and display name of the chosen stock. Both are restored from the saved "hyinfo" JSON
     * and overwritten by each accepted quote; showOrderConfirm also resets stockCode to the first
     * six characters of the contract field.
     */
    private String stockName = "";
    private String stockCode = "";
    /**
     * Market byte of the chosen stock, defaulting to 1. When an OrderBean is built, markets 43 and
     * 45 are sent as 1 and 2; every other value is sent unchanged.
     */
    private byte market = 1;
    /**
     * When true, requestStockQuote also reloads the holdings child fragment. Every refresh entry
     * point in this class sets it to true before calling requestStockQuote, and this class never
     * sets it back to false.
     */
    public boolean needRefresh = true;
    /**
     * Amount the price and protect-price +/- buttons add or subtract. updatePriceLimits recomputes
     * it, either as 1/10^priceTimes or from a StockStepPriceBean.
     */
    private Double priceStep = 0.01;
    //是否有行情数据
    private boolean hqReady = true;
    /**
     * Trade configuration, fetched from QlMobileApp on first use in loadHoldingQuantities and kept
     * afterwards.
     */
    private MIniFile tradeCfg;
    /**
     * Price text formatter, three decimals by default. updatePriceLimits rebuilds it with exactly
     * priceTimes zeros after the point, so every +/- step and limit-price fill matches the stock's
     * precision.
     */
    private DecimalFormat priceFormat = new DecimalFormat("#0.000");
    /**
     * Stays -1 until the first answer arrives. The submit check caps the typed quantity at this
     * value, and submitOrder sends it as wtNum when the quantity field is empty.
     */
    public int maxAvailable = -1; //最大可买、可卖数量
    /**
     * Holds "0" when a limit-style price is sent, otherwise the chosen StockWTJGType value. It
     * goes with every sendOrderSubmit and queryOrderStatus call, including the resends from the
     * suitability dialogs.
     */
    private String priceTypeCode = "0"; //委托类型
    /**
     * Filled in two passes. The arg1 36 reply adds one item per question, the arg1 37 reply
     * appends each question's answer choices, and the list then goes to RiskCheckActivity after
     * the arg1 39 reply.
     */
    private final List<RiskCheckData> riskItems = new ArrayList<>();//风险评测项
    /**
     * Questionnaire index passed to requestRiskPaper and submitRiskPaper, and to RiskCheckActivity
     * under "protical_index".
     */
    private String protocolIndex;
    public boolean isPurchase = true; //是否是买入(买入true,卖出false,默认true)
    /**
     * Set when ProtectPriceActivity is launched. While it is true, onResume skips the quote
     * reload, because a quote reply runs resetToLimitPrice, which would hide the protect-price row
     * and switch back to 限价. Only resetToLimitPrice clears it.
     */
    private boolean awaitingProtectResult = false;
    /**
     * Set together with selectedHolder by the account picker in the confirm dialog. submitOrder
     * uses that holder's gdzh instead of the market's main account for one order, then clears
     * both.
     */
    private boolean useSelectedHolder;
    private AccountInfo.StockHolderInfo selectedHolder;
    private LinearLayout operLayout;//操作ll
    private LinearLayout codeTableLayout;//列表ll
    /**
     * The last order built by submitOrder. It is kept so that the suitability replies and dialogs,
     * and the case 102 reply, can resend the very same order.
     */
    private OrderBean pendingOrder;//交易参数对象
    private QuickAdapter<StockInfo> codeAdapter = null;//合约列表适配器
    /**
     * Typing in the contract field starts a stock search only while this is true. A touch on the
     * field sets it; initFields and a pick from the result list clear it, so text set from code
     * does not start a search.
     */
    private boolean searchEnabled = false;//合约变化后标记
    private TextView gdzhText; // 股东帐号
    private EditText contractEdit; //合约代码
    private RelativeLayout priceSubLayout;//委托价格-
    private RelativeLayout priceAddLayout;//委托价格+
    private TextView priceSubText;//委托价减数
    private TextView priceSubUnitText;//委托价减最小单位
    private TextView priceAddText;//委托价加数
    private TextView priceAddUnitText;//委托价加最小单位
    private EditText priceEdit;//委托价格
    private TextView upLimitText; //涨停价
    private TextView downLimitText; //跌停价
    public TextView tipNumText;  //可买可卖数量显示
    public EditText maxQtyEdit;  //最大可买可卖数据输入
    /**
     * Latest detail quote whose pageId was -3. submitOrder, showOrderConfirm, the protect-type
     * button and the market-price branch of selectPriceType read its fields without a null check,
     * so they assume a quote has already arrived.
     */
    private StockInfo stockInfo; //委托合约
    /**
     * Limit-up and limit-down rows built by updatePriceLimits. onActivityResult copies one of
     * their texts into the protect price when "-1" is returned: the up limit when buying, the down
     * limit when selling.
     */
    private StockItemData upLimitItem; //涨停行
    private StockItemData downLimitItem; //跌停行
    /**
     * Per-security price-step settings from StockTypeUtil. When non-null, its stockType replaces
     * zqType in submitOrder, and a five-level click copies the price text without reformatting.
     */
    private StockStepPriceBean stepPriceBean;
    /**
     * Non-zero while the soft keyboard is judged to be open. Together with contractFocused, it
     * stops setContractCode from overwriting what the user is typing.
     */
    private int keyboardHeight = 0;
    private ListView buySellListView; //买卖五档
    private QuickAdapter<SingleBuySellInfo> buySellAdapter; //买卖五档适配器
    /**
     * Kept in a field because resetInput detaches it, and updateFiveLevel must reattach the same
     * listener when real quote rows return.
     */
    private AdapterView.OnItemClickListener buySellClickListener;
    /**
     * Created once in initView. It is asked for Hq45 data only for market 2 stocks, and it is
     * paused and resumed with the fragment's visibility and lifecycle.
     */
    private Hq45Presenter presenter;
/***********************价格类型相关***************************/
    private RelativeLayout priceTypeLayout;//价格类型
    private TextView priceTypeText;//价格类型名称
    /**
     * Reusable list that buildPriceTypes clears and refills for the current stock.
     */
    private List<StockWTJGType> priceTypes;
    /**
     * Currently selected price type. Its value feeds priceTypeCode and the PriceTypeUtils checks,
     * and its isSJ flag decides whether the price field and its +/- buttons are usable.
     */
    private StockWTJGType currentPriceType;
    /**
     * Status taken from Hq45 data in showHq45Info. For market 2 it is copied into
     * stockInfo.hqStatus before showOrderConfirm computes the 龙字号 bidding stage.
     */
    private char hqStatus = '0';
/**********************设置保护价***************************/
    private LinearLayout protectPriceLayout;
    private RelativeLayout protectSubLayout;//保护价-
    private TextView protectSubText;//保护价减数
    private TextView protectSubUnitText;//保护价减最小单位
    private EditText protectPriceEdit;//保护价
    private RelativeLayout protectAddLayout;//保护价+
    private TextView protectAddText;//保护价加数
    private TextView protectAddUnitText;//保护价加最小单位
    private RelativeLayout protectTypeLayout;
    private TextView protectTypeText;//保护价按钮
/**********************委托数量相关***************************/
    private RelativeLayout numSubLayout; //数量-
    private TextView subNumText;  //数量
    private TextView subNumUnitText;  //数量最小单位
    private RelativeLayout numAddLayout; //数量+
    private TextView addNumText;  //数量
    private TextView addNumUnitText;  //数量最小单位
    private EditText numEdit; //委托数量
    public TextView num1Text; // 按可买数量填入全部
    public TextView num2Text; // 按可买数量填入1/2
    public TextView num3Text; // 按可买数量填入1/3
    public TextView num4Text; // 按可买数量填入1/4
    private Button submitButton; //下单按钮

    /**
     * Working value for the price and protect-price +/- steps. A five-level click and
     * updatePriceLimits also set it.
     */
    private Double currentPrice;
    /**
     * Holding supplied by setPositionInfo. The local sell-quantity calculation uses its Balance.
     */
    private PositionInfo positionInfo;
    private SubPositionFragmentNew positionFragment; //持仓fragment

    public OrderStockFragment() {
        // When onGlobalLayout runs, it compares the visible window height with the first height it
        // recorded. A different height is treated as an open keyboard and stored in
        // keyboardHeight. An equal height clears keyboardHeight and calls initFields. Example: a
        // first height of 1920 and a later one of 1200 give keyboardHeight 720.
        new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                OrderStockFragment.this.getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int screenHeight = r.height();
                // 如果两次高度不一致 也就是键盘高度不一致
                if (initialHeight == 0) {
                    initialHeight = screenHeight;
                } else if (initialHeight != screenHeight) { //表示软键盘出现
                    // 计算键盘高度
                    keyboardHeight = initialHeight - screenHeight;
                    System.out.println("SoftKeyboard height = " + keyboardHeight);
                } else { //表示软键盘隐藏
                    keyboardHeight = 0;
                    initFields();
                }
            }
        };
    }

    /**
     * Adds the holdings child fragment to fl_query, passing sub_child_type 100 and the stock name.
     * The instance is created on first call and then reused through positionFragment.
     */
    private void showPositionFragment() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putInt("sub_child_type", 100);
        bundle.putString("hyname", stockName);
        if (this.positionFragment == null) {
            this.positionFragment = SubPositionFragmentNew.newInstance(this, bundle, market);
        }
        transaction.add(R.id.fl_query, this.positionFragment);
        transaction.commit();
    }

    public boolean autoRefresh;
    /**
     * Asks the holdings child to query again. It does nothing if showPositionFragment has not yet
     * created the child.
     */
    private void refreshPositionFragment() {
        SubPositionFragmentNew positionFragment = this.positionFragment;
        if (positionFragment != null) {
            positionFragment.queryPositions();
        }
    }

    /**
     * Host-triggered refresh, reached through the listener registered in registerRefreshListener.
     * It reloads the quote, and the holdings as well because needRefresh is set.
     */
    public void onRefreshOrder() {
        needRefresh = true;
        requestStockQuote(this.stockCode, this.market);
    }

    @Override
    public void onRefresh() {
        needRefresh = true;
        requestStockQuote(this.stockCode, this.market);
    }

    /**
     * The confirm dialog's OK action leads straight to submitOrder.
     */
    private final OrderConfirmDialog.OrderConfirmListerner confirmListener = () -> submitOrder();
    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_stock_order;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void initView() {
        applyColorTheme(isPurchase);
        resetInput(); // 重置界面数据
        restoreSavedStock(); // 恢复之前的股票
        updateAccountText(); // 股东账户更新
        loadHoldingQuantities(); // 读取持仓列表配置
        if (this.presenter == null) {
            this.presenter = new Hq45Presenter(this, getLifecycle());
        }
    }

    @Override
    public void initData() {
        // The side comes from the bundle written by newInstance. getArguments() must be non-null,
        // so the fragment has to be created through newInstance or given an equivalent bundle.
        isPurchase = getArguments().getBoolean("isPurchase");
        operLayout = (LinearLayout) rootView.findViewById(R.id.ll_oper);
        codeTableLayout = (LinearLayout) rootView.findViewById(R.id.ll_code_table);
        TextView availableText = (TextView) rootView.findViewById(R.id.tv_ky);
        this.gdzhText = (TextView) rootView.findViewById(R.id.tv_gdzh);
        this.contractEdit = (EditText) rootView.findViewById(R.id.tv_contract);
        // setRawInputType only changes which keyboard is offered. The field can therefore still
        // show the "code name" text that the code writes into it.
        this.contractEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        this.priceTypeLayout = (RelativeLayout) rootView.findViewById(R.id.re_price_type);
        this.priceTypeText = (TextView) rootView.findViewById(R.id.tv_price_type);

        this.priceSubLayout = (RelativeLayout) rootView.findViewById(R.id.rl_price_sub);
        this.priceAddLayout = (RelativeLayout) rootView.findViewById(R.id.rl_price_add);
        this.priceSubText = (TextView) rootView.findViewById(R.id.tv_price_sub);
        this.priceAddText = (TextView) rootView.findViewById(R.id.tv_price_add);
        this.upLimitText = (TextView) rootView.findViewById(R.id.tv_sub_zt);
        this.downLimitText = (TextView) rootView.findViewById(R.id.tv_sub_dt);
        this.priceEdit = (EditText) rootView.findViewById(R.id.tv_sub_ztdtjia);
        this.maxQtyEdit = (EditText) rootView.findViewById(R.id.tv_sub_zdkm);
        this.tipNumText = (TextView) rootView.findViewById(R.id.tv_tip_num);
        this.num1Text = (TextView) rootView.findViewById(R.id.tv_num1);
        this.num2Text = (TextView) rootView.findViewById(R.id.tv_num2);
        this.num3Text = (TextView) rootView.findViewById(R.id.tv_num3);
        this.num4Text = (TextView) rootView.findViewById(R.id.tv_num4);
        this.submitButton = (Button) rootView.findViewById(R.id.btn_sub_mr);
        this.buySellListView = (ListView) rootView.findViewById(R.id.lst_sub_Buy);
        this.priceSubUnitText = (TextView) rootView.findViewById(R.id.tv_price_sub_unit);
        this.priceAddUnitText = (TextView) rootView.findViewById(R.id.tv_price_add_unit);
        this.protectPriceLayout = (LinearLayout) rootView.findViewById(R.id.line_protectprice);
        this.protectSubLayout = (RelativeLayout) rootView.findViewById(R.id.re_protectprice_sub);
        this.protectSubText = (TextView) rootView.findViewById(R.id.tv_protectprice_sub);
        this.protectSubUnitText = (TextView) rootView.findViewById(R.id.tv_protectprice_sub_unit);
        this.protectPriceEdit = (EditText) rootView.findViewById(R.id.tv_protectprice);
        this.protectAddLayout = (RelativeLayout) rootView.findViewById(R.id.re_protectprice_add);
        this.protectAddText = (TextView) rootView.findViewById(R.id.tv_protectprice_add);
        this.protectAddUnitText = (TextView) rootView.findViewById(R.id.tv_protectprice_add_unit);
        this.protectTypeLayout = (RelativeLayout) rootView.findViewById(R.id.re_protect_type);
        this.protectTypeText = (TextView) rootView.findViewById(R.id.tv_protect_type);
        this.numSubLayout = (RelativeLayout) rootView.findViewById(R.id.rl_num_sub);
        this.subNumText = (TextView) rootView.findViewById(R.id.tv_sub_num);
        this.subNumUnitText = (TextView) rootView.findViewById(R.id.tv_sub_num_nuit);
        this.numAddLayout = (RelativeLayout) rootView.findViewById(R.id.rl_num_add);
        this.addNumText = (TextView) rootView.findViewById(R.id.tv_add_num);
        this.addNumUnitText = (TextView) rootView.findViewById(R.id.tv_add_num_nuit);

        this.numEdit = (EditText) rootView.findViewById(R.id.ed_sub_num);
        this.numSubLayout.setOnClickListener(this);
        this.numAddLayout.setOnClickListener(this);
        // Adds the holdings child early, so later handleResponse branches and refreshes can reach
        // it through positionFragment.
        showPositionFragment();

        bindListeners();
        addPriceWatchers();

        // Both adapters are set up after the listeners. The five-level adapter is later swapped
        // out by resetInput and restored by updateFiveLevel.
        initCodeList();
        initBuySellList();

        // The watermark is drawn only when the config enables it, the page type is 220 and
        // environmentName is 1.
        if (this.app.mConfigInfo.isShowWaterMark()
                && this.pageType == 220 && this.app.environmentName == 1) {
            FrameLayout layout = (FrameLayout) rootView.findViewById(R.id.fl_main);
            WaterMarkUtil.setWaterMarkView1(requireActivity(), R.mipmap.bg_water_mark_1, layout, 0);
        }
    }

    /**
     * Sends every button and limit label to onClick, and gives the contract field its search
     * watcher, its touch listener (which enables search) and its focus listener.
     */
    private void bindListeners() {
        registerRefreshListener();
        this.contractEdit.setOnClickListener(this);
        this.contractEdit.addTextChangedListener(this.contractWatcher);
        this.contractEdit.setOnTouchListener(this.contractTouchListener);
        this.contractEdit.setOnFocusChangeListener(this.contractFocusListener);
        this.priceAddLayout.setOnClickListener(this);
        this.priceSubLayout.setOnClickListener(this);
        this.priceEdit.setOnClickListener(this);
        this.num1Text.setOnClickListener(this);
        this.num2Text.setOnClickListener(this);
        this.num3Text.setOnClickListener(this);
        this.num4Text.setOnClickListener(this);
        this.submitButton.setOnClickListener(this);
        this.priceTypeLayout.setOnClickListener(this);
        this.upLimitText.setOnClickListener(this);
        this.downLimitText.setOnClickListener(this);
        this.protectSubLayout.setOnClickListener(this);
        this.protectAddLayout.setOnClickListener(this);
        this.protectTypeText.setOnClickListener(this);
    }

    /**
     * Registers this fragment with its host activity, whichever of the two types it is, so the
     * host's refresh actions call back into this fragment. Any other host gets no listener.
     */
    private void registerRefreshListener() {
        if (getActivity() instanceof SubMainActivity) {
            SubMainActivity subActivity = (SubMainActivity) getActivity();
            subActivity.setOnOrderRefreshListener(this);
        } else if (getActivity() instanceof OrderActivity) {
            OrderActivity em = (OrderActivity) getActivity();
            em.setRefreshListener(this);
        }
    }

    private void updateAccountText() {
        // The label is the market name from KcbCybUtil.market2Name followed by the main holder
        // account for the current market. A result that is only blanks is shown as an empty
        // string.
        String gdzhStr = KcbCybUtil.market2Name(market)
                + app.gpAccountInfo.getMainAccount(market);
        if (TextUtils.isEmpty(gdzhStr.trim())) {
            gdzhStr = "";
        }
        this.gdzhText.setText(gdzhStr);
    }

    /**
     * Builds "可买N股" or "可卖N股" and colours only the number: red for buying, blue for selling.
     */
    private void updateAvailableText() {
        String text;
        int availColorId;
        if (isPurchase) {
            text = "可买" + maxAvailable +"股";
            availColorId = R.color.permanent_geranium_lake;
        } else {
            text = "可卖" + maxAvailable +"股";
            availColorId = R.color.beak_text_blue;
        }
        SpannableStringBuilder spanStr = new SpannableStringBuilder(text);
        // The span runs from index 2 to length-1, which skips the two-character prefix and the
        // trailing 股. For example, maxAvailable 500 gives "可买500股", length 6, and the span covers
        // 2..5, which is "500".
        spanStr.setSpan(new ForegroundColorSpan(
                        getResources().getColor(availColorId)),
                2, text.length() - 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.tipNumText.setText(spanStr);
    }

    /**
     * Rebuilds the picker entries for the current stock. With no quote loaded, it returns the list
     * exactly as it was left. 限价 is always first. In each StockWTJGType, the third argument marks
     * the market-price (isSJ) types that disable the price field.
     */
    private List<StockWTJGType> buildPriceTypes(){
        if(priceTypes==null){
            priceTypes = new ArrayList<>();
        }
        if(stockInfo==null)return priceTypes;
        priceTypes.clear();
        priceTypes.add(new StockWTJGType("限价", "-01",false));
        // Markets 1 and 43, and Beijing stocks (per HqUtil.isbjsGp), always get the two 最优五档
        // types. Before those come 对手方/本方最优 when isSpecialMarket holds or the stock is 科创板 or
        // Beijing, and 科创板 additionally gets 盘后定价.
        if (stockInfo.market == 1
                || HqUtil.isbjsGp(stockInfo.market, stockInfo.zqlb)
                || stockInfo.market == 43) {
            if (isSpecialMarket()|| KcbCybUtil.isKCB(stockInfo.market, stockInfo.zqlb) ||
                    HqUtil.isbjsGp(stockInfo.market, stockInfo.zqlb)){
                if (KcbCybUtil.isKCB(stockInfo.market, stockInfo.zqlb)) {
                priceTypes.add(new StockWTJGType("盘后定价", "-02", false));
                }
                priceTypes.add(new StockWTJGType("对手方最优价格", "01", true));
                priceTypes.add(new StockWTJGType("本方最优价格", "02", true));
            }
            priceTypes.add(new StockWTJGType("最优五档即时成交剩余撤销", "04", true));
            priceTypes.add(new StockWTJGType("最优五档即时成交剩余转限价", "06", true));
        } else if (stockInfo.market == 2 || stockInfo.market == 45) {
            if (KcbCybUtil.isCYB(stockInfo.market, stockInfo.zqlb)) {
                priceTypes.add(new StockWTJGType("盘后定价", "-02", false));
            }
            priceTypes.add(new StockWTJGType("对手方最优价格", "01", true));
            priceTypes.add(new StockWTJGType("本方最优价格", "02", true));
            priceTypes.add(new StockWTJGType("最优五档即时成交剩余撤销", "04", true));
            priceTypes.add(new StockWTJGType("即时成交剩余撤销(FAK)", "03", true));
            priceTypes.add(new StockWTJGType("全额成交或撤销委托(FOK)", "05", true));
        }
        return priceTypes;
    }

    /**
     * Rows behind the five-level list. updateFiveLevel swaps in a fresh list from
     * KcbCybUtil.loadFiveDatas and passes it to buySellAdapter.replaceAll. The click listener
     * indexes this field by row position.
     */
    private List<SingleBuySellInfo> fiveList = new ArrayList<>();

    private void initBuySellList() {
        // Each row shows key as its label and value.stockItem as the price, coloured by
        // StockUtils. For value2, "0" is drawn as "----" in white, other non-empty text in
        // text_blue_1, and an empty value2 leaves the cell's text untouched.
        buySellAdapter = new QuickAdapter<SingleBuySellInfo>(context, R.layout.ql_item_subject_lst_new,
                fiveList) {
            @Override
            public void convert(BaseAdapterHelper helper, SingleBuySellInfo item) {
                helper.setText(R.id.tv_item_sub_sell, item.key);

                TextView textViewPrice = (TextView) helper.getView(R.id.tv_item_sub_num);
                textViewPrice.setText(item.value == null ? "" : item.value.stockItem);
                if (item.value != null) {
                    textViewPrice.setTextColor(StockUtils.colorOnSkinnedPage(item.value));
                }

                TextView textView = (TextView) helper.getView(R.id.tv_item_sub_dj);
                if ("0".equals(item.value2)) {
                    helper.setText(R.id.tv_item_sub_dj, "----");
                    textView.setTextColor(Color.WHITE);
                } else if (!TextUtils.isEmpty(item.value2)) {
                    helper.setText(R.id.tv_item_sub_dj, item.value2);
                    textView.setTextColor(OrderStockFragment.this.context.getResources().getColor(R.color.text_blue_1));
                }

                // Only the row at position 4 shows divider_line.
                helper.getView(R.id.divider_line).setVisibility(helper.getPosition() == 4 ? View.VISIBLE : View.GONE);
            }
        };

        this.buySellListView.setAdapter(buySellAdapter);
        // Clicking a quote row fills that price and re-queries the quantity. Rows without a value,
        // and placeholder rows whose price is "- - - -", are ignored.
        this.buySellClickListener = (parent, view, position, id) -> {
            if (this.fiveList.get(position).value == null) return;
            if (this.fiveList.get(position).value.stockItem.equals("- - - -")) {
                return;
            }
            // This must run before the price is written. It calls selectPriceType, which for 限价
            // runs updatePriceLimits and rewrites the price field with the current or previous
            // price. Writing the clicked price afterwards keeps it.
            setLimitPriceType();
            if (stepPriceBean != null) {
                // With step settings present, the row text is copied as shown. Otherwise it is
                // parsed and reformatted with priceFormat.
                this.priceEdit.setText(this.fiveList.get(position).value.stockItem);
            } else {
                this.priceEdit.setText(this.priceFormat.format(NumberUtil.parseDouble(this.fiveList.get(position).value.stockItem)));
            }
            currentPrice = NumberUtil.parseDouble(this.fiveList.get(position).value.stockItem);
            queryMaxQuantity();
        };
        this.buySellListView.setOnItemClickListener(this.buySellClickListener);
    }

    /**
     * Removes focus from the contract field and disables searching, so later setText calls on it
     * do not start a search.
     */
    public void initFields() {
        if (this.contractEdit != null) {
            this.contractEdit.clearFocus();
        }
        this.searchEnabled = false;
    }

    /**
     * Tells the host activity that the shown stock has changed. Any other host type is ignored.
     */
    public void refreshHost() {
        if (getActivity() instanceof SubMainActivity) {
            ((SubMainActivity) getActivity()).onStockChanged();
        } else if (getActivity() instanceof OrderActivity) {
            ((OrderActivity) getActivity()).onStockChanged();
        }
    }

    public void clearQuantity() {
        if (this.numEdit != null) {
            this.numEdit.setText("");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == 990 && intent != null) {
            String code = intent.getStringExtra("protect_price_type");
            // "-1" selects the limit price on the order's side: the up limit when buying, the down
            // limit when selling.
            if (TextUtils.equals(code, "-1")) {
                if (isPurchase) {
                    protectPriceEdit.setText(upLimitItem.stockItem);
                } else {
                    protectPriceEdit.setText(downLimitItem.stockItem);
                }
            } else {
                // Any other code is read as a percentage of the current price, added when buying
                // and subtracted when selling. Example: with a current price of 10.00 and code
                // "2", res is 0.20, giving 10.20 for a buy and 9.80 for a sell, formatted with
                // priceFormat.
                double zrjPrice = NumConverter.DoubleDecimal(stockInfo.now,stockInfo.priceTimes,stockInfo.priceTimes);
                // A null code throws here through requireNonNull.
                double res = NumberUtil.parseDouble(Objects.requireNonNull(code)) * zrjPrice / 100;
                double price;
                if (isPurchase) {
                    price = res + zrjPrice;
                } else {
                    price = zrjPrice - res;
                }
                protectPriceEdit.setText(priceFormat.format(price));
            }
        }
    }

    /**
     * One handler for every button. It branches on view id for price and quantity steps,
     * limit-price fills, ratio fills, the price-type picker, the protect-price controls and the
     * submit button.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_price_sub) {
            if (isInvalidNumber(this.priceEdit.getText().toString().trim())) {
                showToastMsg("请输入委托价格！");
                return;
            }
            // The step starts from whatever the field holds, not from currentPrice. With priceStep
            // 0.01, "10.00" becomes 9.99; the value is clamped at 0, so "0.005" becomes 0.000
            // rather than going negative.
            currentPrice = NumberUtil.parseDouble(this.priceEdit.getText().toString().trim());
            currentPrice = currentPrice - priceStep;

            if (currentPrice <= 0) {
                currentPrice = 0.0;
            }
            this.priceEdit.setText(this.priceFormat.format(currentPrice));
        } else if (v.getId() == R.id.rl_price_add) {
            if (isInvalidNumber(this.priceEdit.getText().toString().trim())) {
                showToastMsg("请输入委托价格！");
                return;
            }
            currentPrice = NumberUtil.parseDouble(this.priceEdit.getText().toString().trim());
            // There is no upper clamp. The result is formatted with priceFormat, so the step count
            // matches the stock's decimals.
            currentPrice = currentPrice + priceStep;
            this.priceEdit.setText(this.priceFormat.format(currentPrice));
        } else if (v.getId() == R.id.tv_sub_ztdtjia) {
            // 点击委托价格输入框不做处理
        } else if (v.getId() == R.id.btn_sub_mr) {
            // Submit checks run in this order and stop at the first failure with a toast. They
            // cover the contract text; the price text (which must be positive for limit-style
            // types); a quantity that parses as int, fits maxAvailable and is positive; the main
            // account; and, for market-price types on special, 科创板 or Beijing stocks, a positive
            // protect price. Only then does the confirm dialog open.
            if (TextUtils.isEmpty(this.contractEdit.getText().toString().trim())) {
                showToastMsg("请输入正确的券商代码");
                return;
            }

            String delegatePrice = this.priceEdit.getText().toString().trim();
            if (TextUtils.isEmpty(delegatePrice)) {
                showToastMsg("请输入委托价格");
                return;
            } else if (app.isMarket && NumberUtil.parseDouble(delegatePrice) <= 0) {
                showToastMsg("请输入正确的委托价格");
                return;
            }

            if (TextUtils.isEmpty(this.numEdit.getText().toString().trim())) {
                showToastMsg("请输入委托数量");
                return;
            }

            // Input beyond int range, such as "99999999999", fails to parse here and is reported
            // instead of crashing later.
            try {
                Integer.parseInt(this.numEdit.getText().toString().trim());
            } catch (NumberFormatException o) {
                showToastMsg("超出可输入数量");
                return;
            }

            // Reverse buy/sell securities, per SM_Define.isReverseBuySell, skip the maxAvailable
            // cap entirely.
            if (!SM_Define.isReverseBuySell(this.stockInfo.market, this.stockInfo.zqlb)) {
                if (isPurchase) {
                    if (Integer.parseInt(this.numEdit.getText().toString().trim()) > this.maxAvailable) {
                        showToastMsg("最大可买超出范围");
                        return;
                    }
                } else {
                    if (Integer.parseInt(this.numEdit.getText().toString().trim()) > this.maxAvailable) {
                        showToastMsg("最大可卖超出范围");
                        return;
                    }
                }
            }
            // A quantity of 0 is rejected here as well as a negative one.
            if (Integer.parseInt(this.numEdit.getText().toString().trim()) <= 0) {
                showToastMsg("委托数量不能小于0");
                return;
            }

            if (TextUtils.isEmpty(this.app.gpAccountInfo.getMainAccount(this.market))) {
                showToastMsg("股东账号为空");
                return;
            }
            // Only market-price types (app.isMarket false) need a protect price. The typed price
            // field then holds the type's name rather than a number.
            if (!app.isMarket && (isSpecialMarket()|| KcbCybUtil.isKCB(this.stockInfo.market, this.stockInfo.zqlb)
                    || HqUtil.isbjsGp(this.stockInfo.market, this.stockInfo.zqlb))){
                String price = this.protectPriceEdit.getText().toString().trim();
                if (TextUtils.isEmpty(price) || NumberUtil.parseDouble(price) <= 0) {
                    showToastMsg("请输入保护价");
                    return;
                }
            }

            showOrderConfirm(isPurchase);
        } else if (v.getId() == R.id.rl_num_sub) {
            // Decrements by defaultCode, but never to or below it. If defaultCode were 100, then
            // 300 would become 200 and 100 would stay 100.
            if (isInvalidNumber(this.numEdit.getText().toString().trim())) {
                showToastMsg("请输入购买数量！");
                return;
            }
            try {
                Integer.parseInt(this.numEdit.getText().toString().trim());
            } catch (NumberFormatException o) {
                showToastMsg("超出可输入数量");
                return;
            }
            int num = Integer.parseInt(this.numEdit.getText().toString().trim());
            if (num <= defaultCode) {
                return;
            }
            num -= defaultCode;
            this.numEdit.setText(String.valueOf(num));
        } else if (v.getId() == R.id.rl_num_add) {
            // With an empty or non-numeric field, the quantity starts at defaultCode instead of
            // being incremented.
            if (isInvalidNumber(this.numEdit.getText().toString().trim())) {
                this.numEdit.setText(String.valueOf(defaultCode));
                return;
            }
            try {
                Integer.parseInt(this.numEdit.getText().toString().trim());
            } catch (NumberFormatException o) {
                showToastMsg("超出可输入数量");
                return;
            }
            int num = Integer.parseInt(this.numEdit.getText().toString().trim());
            num += defaultCode;
            this.numEdit.setText(String.valueOf(num));
        } else if (v.getId() == R.id.tv_sub_zt) {
            // The limit-up label fills the price with the up limit, after first switching to 限价 so
            // that the price field is editable.
            if (this.stockInfo != null) {
                setLimitPriceType();
                this.priceEdit.setText(this.priceFormat.format(NumConverter.DoubleDecimal(stockInfo.upprice,stockInfo.priceTimes,stockInfo.priceTimes)));
            }
        } else if (v.getId() == R.id.tv_sub_dt) {
            // Same as the limit-up label, but using the down limit.
            if (this.stockInfo != null) {
                setLimitPriceType();
                this.priceEdit.setText(this.priceFormat.format(NumConverter.DoubleDecimal(stockInfo.downprice,stockInfo.priceTimes,stockInfo.priceTimes)));
            }
        } else if (v.getId() == R.id.tv_num1
                || v.getId() == R.id.tv_num2
                || v.getId() == R.id.tv_num3
                || v.getId() == R.id.tv_num4) {
            fillQuantityByRatio(v.getId());
        } else if (v.getId() == R.id.re_price_type) {
            // Shows the picker with the entries for the current stock. The choice goes through
            // selectPriceType.
            BottomScrollPickerView pickerView = new BottomScrollPickerView(getActivity());
            pickerView.setData(buildPriceTypes());
            pickerView.setOnItemSelectedListener((item, pos) -> selectPriceType(item));
            pickerView.show(getActivity().getSupportFragmentManager(), "pickerView");
        } else if (v.getId() == R.id.re_protectprice_sub) {
            // The protect-price steps mirror the price steps: they use the same priceStep, clamp
            // at 0, and overwrite currentPrice.
            if (isInvalidNumber(this.protectPriceEdit.getText().toString().trim())) {
                showToastMsg("请输入保护价！");
                return;
            }
            currentPrice = NumberUtil.parseDouble(this.protectPriceEdit.getText().toString().trim());
            currentPrice = currentPrice - priceStep;
            if (currentPrice <= 0) {
                currentPrice = 0.0;
            }
            this.protectPriceEdit.setText(this.priceFormat.format(currentPrice));
        } else if (v.getId() == R.id.re_protectprice_add) {
            if (isInvalidNumber(this.protectPriceEdit.getText().toString().trim())) {
                showToastMsg("请输入保护价！");
                return;
            }
            currentPrice = NumberUtil.parseDouble(this.protectPriceEdit.getText().toString().trim());
            currentPrice = currentPrice + priceStep;
            this.protectPriceEdit.setText(""+this.priceFormat.format(currentPrice));
        } else if (v.getId() == R.id.tv_protect_type){
            // gpTypt is 0 for 创业板, 1 for Beijing stocks and -1 otherwise. The reply comes back
            // through onActivityResult with 990, and the flag stops onResume from reloading the
            // quote in the meantime.
            awaitingProtectResult = true;
            Intent intent = new Intent(requireContext(), ProtectPriceActivity.class);
            intent.putExtra("isPurchase", isPurchase);
            // 创业板
            if (KcbCybUtil.isCYB(this.stockInfo.market, this.stockInfo.zqlb)){
                intent.putExtra("gpTypt", 0);
            } else if (HqUtil.isbjsGp(this.stockInfo.market, this.stockInfo.zqlb)){
                intent.putExtra("gpTypt",  1);
            } else {
                intent.putExtra("gpTypt", -1);
            }
            startActivityForResult(intent, 990);
        }
    }

    /**
     * Tracks focus so that setContractCode leaves the field alone while the user is editing it
     * with the keyboard open.
     */
    View.OnFocusChangeListener contractFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            OrderStockFragment.this.contractFocused = hasFocus;
        }
    };
    @SuppressLint("ClickableViewAccessibility")
    View.OnTouchListener contractTouchListener = (view, ev) -> {
        OrderStockFragment.this.searchEnabled = true;
        return false;
    };

    private final TextWatcher contractWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // A search is sent only after a user touch and only for non-empty text. The result
            // list arrives as the arg1 11 reply in handleResponse.
            if (OrderStockFragment.this.searchEnabled && !TextUtils.isEmpty(s.toString())){
                if (OrderStockFragment.this.app.mHqNet != null) {
                    OrderStockFragment.this.app.mHqNet.setHandler(OrderStockFragment.this.mainHandler);
                    HqNetProcess.searchStock(OrderStockFragment.this.app.mHqNet, s.toString(), SM_Define.SEARCH_TYPE);
                }
            }
        }
    };

    /**
     * Handles a pick from the search result list: hides the list, shows the order form, and loads
     * the picked stock.
     */
    private final AdapterView.OnItemClickListener codeItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            try {
                // Cleared before setText below, so writing "code name" into the field does not
                // start another search.
                searchEnabled = false;     // 表格不可用
                operLayout.setVisibility(View.VISIBLE);
                codeTableLayout.setVisibility(View.GONE);
                StockInfo stock = (StockInfo) codeAdapter.getItem(i);
                String stockCode = stock.zqdm;
                byte stockMarket = stock.market;
                initFields();
                contractEdit.setText(stockCode + " " + stock.zqmc);
                // Page type 52 sends a warning query instead of a quote request. Other pages load
                // the quote and clear the old quantity.
                if (pageType == 52) {
                    // 发送警示查询
                    sendWarnQuery(stockCode, (int) stockMarket);
                } else {
                    requestStockQuote(stockCode, stockMarket);
                    clearQuantity();    // 清空委托数量
                }
            } catch (Exception e) {
                L.e(e.getMessage());
            }
        }
    };

    /**
     * Re-queries the maximum quantity whenever the price or the protect price text changes.
     */
    private void addPriceWatchers() {
        this.priceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String price = s.toString();
                // Empty text, and any text containing "-", such as placeholders, skips the query.
                if (TextUtils.isEmpty(price) || price.contains("-")) {
                    return;
                }

                // 科创板/北交所市价时不查询
                if (stockInfo != null) {
                    // For 科创板 and Beijing stocks at a market-price type, the price field holds
                    // only the type's name. The protect-price watcher below triggers the query
                    // instead.
                    if ((KcbCybUtil.isKCB(stockInfo.market, stockInfo.zqlb)
                            || HqUtil.isbjsGp(stockInfo.market, stockInfo.zqlb))
                            && PriceTypeUtils.isShiJia(currentPriceType.value)) {
                        return;
                    }
                }
                queryMaxQuantity();
            }
        });
        this.protectPriceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    return;
                }
                queryMaxQuantity();
            }
        });
    }

    private boolean contractFocused = false;
    private int initialHeight = 0;

    /**
     * Enables or disables the price field and both of its step buttons together.
     */
    private void setPriceInputsEnabled(boolean enabled) {
        this.priceEdit.setEnabled(enabled);
        this.priceSubLayout.setEnabled(enabled);
        this.priceAddLayout.setEnabled(enabled);

    }

    /**
     * Switches to the plain 限价 type through the same path the picker uses.
     */
    private void setLimitPriceType() {
        selectPriceType(new StockWTJGType("限价", "-01", false));
    }

    /**
     * Reads the row count "cn" from section "tra_股票持仓列表". For each entry c1..cN it takes field 3
     * of the comma-separated string, then field 1 of that field split on ':'. The numbers are
     * stored in a local array.
     */
    private void loadHoldingQuantities() {
        // 读取股票持仓列表各列的配置
        if (this.tradeCfg == null) {
            this.tradeCfg = QlMobileApp.getInstance().getTradeCfg();
        }
        int rows = this.tradeCfg.ReadInt("tra_股票持仓列表", "cn", 0);
        int[] stockQtys = new int[rows];
        for (int row = 0; row < rows; ++row) {
            String cfg = this.tradeCfg.ReadString("tra_股票持仓列表", "c" + (row + 1), "");
            String position = STD.getValue(cfg, 3, ',');
            stockQtys[row] = STD.getValueInt(position, 1, ':');
        }
    }

    /**
     * True only for market 1 when the config's Shanghai protect option is on. It reads stockInfo
     * without a null check.
     */
    private boolean isSpecialMarket() {
        return stockInfo.market == 1  && app.mConfigInfo.isShMarketProtect();
    }

    /**
     * Only market 2 stocks request Hq45 data. The answer lands in showHq45Info, which updates
     * hqStatus.
     */
    private void requestQuoteIfShenzhen() {
        if (stockInfo != null && stockInfo.market == 2) {
            presenter.requestHq45();
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private void updatePriceViews() {
        boolean isSJ = currentPriceType != null && currentPriceType.isSJ;
        this.priceSubLayout.setVisibility(isSJ ? View.GONE : View.VISIBLE);
        this.priceAddLayout.setVisibility(isSJ ? View.GONE : View.VISIBLE);
        setPriceInputsEnabled(!isSJ);
        // 动态设置委托价格边框颜色
        if (isPurchase) {
            this.priceEdit.setBackground(getResources().getDrawable(isSJ ? R.drawable.bg_rectangle_red_circle : R.drawable.bg_rectangle_red));
        } else {
            this.priceEdit.setBackground(getResources().getDrawable(isSJ ? R.drawable.bg_rectangle_blue_circle : R.drawable.bg_rectangle_blue));
        }
    }
    /****************************** 初始化codelist布局 ******************************/
    //初始化codelist列表
    private void initCodeList() {
        ListView listCode = (ListView) rootView.findViewById(R.id.lv_code);
        //合约代码列表适配器
        codeAdapter = new QuickAdapter<StockInfo>(context, R.layout.ql_item_listview_code) {
            @Override
            protected void convert(BaseAdapterHelper helper, StockInfo item) {
                helper.setText(R.id.tv_code, item.zqdm);
                helper.setText(R.id.tv_name, item.zqmc);
                String market = String.valueOf(item.market);
                switch (item.market) {
                    case 1:
                    case 43:
                    case 18:
                        market = "上海";
                        break;
                    case 2:
                    case 19:
                    case 45:
                        market = "深圳";
                    default:
                        break;
                }
                helper.setText(R.id.tv_market, market);
            }
        };
        listCode.setAdapter(codeAdapter);
        listCode.setOnItemClickListener(codeItemClickListener);
    }

    /**
     * Stores the side in the arguments bundle, which initData reads as "isPurchase".
     */
    public static OrderStockFragment newInstance(boolean isPurchase) {
        Bundle args = new Bundle();
        args.putBoolean("isPurchase", isPurchase);
        OrderStockFragment fragment = new OrderStockFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void handleResponse(Message msg) {
        // Closes the progress shown by requestStockQuote, whatever the reply is.
        dismissProgress();
        switch (msg.what) {
            case 100:
                L.e(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
                // arg1 10 is a detail quote.
                if (msg.arg1 == 10) {
                    if (msg.obj instanceof StockInfo) {
                        // Only pageId -3 quotes, which are the ones requested with the active page
                        // id, replace stockInfo. A -4 quote from onPause still reaches
                        // refreshHost, updateAccountText and selectPosition below, but leaves the
                        // quote and inputs alone.
                        if (((StockInfo) msg.obj).pageId == -3) {
                            stockInfo = (StockInfo) msg.obj;
                            KcbCybUtil.setKcbCybStockUWV(stockInfo);
                            // Each new quote resets to 限价 and draws the five levels first. The
                            // early returns below therefore leave those changes in place even when
                            // the code or name is missing.
                            resetToLimitPrice();
                            updateFiveLevel(stockInfo);

                            if (TextUtils.isEmpty(stockInfo.zqdm)){
                                return;
                            } else if (TextUtils.isEmpty(stockInfo.zqmc_qq)){
                                return;
                            }

                            setContractCode(stockInfo.zqdm + " " + stockInfo.zqmc_qq.trim());
                            stockCode = stockInfo.zqdm;
                            stockName = stockInfo.zqmc_qq;
                            if (TextUtils.isEmpty("" + (int) stockInfo.market)) {
                                if (this.contractEdit.getText().toString().contains("000")) {
                                    this.market = 2;
                                } else {
                                    this.market = 1;
                                }
                            } else {
                                this.market = stockInfo.market;
                            }

                            updatePriceLimits(stockInfo);

                            ZxStockInfo stockData = new ZxStockInfo();
                            stockData.name = stockInfo.zqmc_qq;
                            stockData.market = stockInfo.market;
                            stockData.zqdm = stockInfo.zqdm;
                            stockData.zqlb = stockInfo.zqlb;
                            // Saved so that restoreSavedStock can reopen this stock later.
                            SPUtils.getInstance(context).putString("hyinfo", new Gson().toJson(stockData));

                            // Marks the stock as self-selected in the host's right menu when its
                            // code appears in app.mZxStockInfos. Only the code is compared, not
                            // the market.
                            boolean in = false;
                            for (ZxStockInfo item : app.mZxStockInfos) {
                                if (TextUtils.equals(item.zqdm, stockInfo.zqdm)) {
                                    in = true;
                                    break;
                                }
                            }
                            if (getActivity() instanceof SubMainActivity) {
                                SubMainActivity activity = (SubMainActivity) getActivity();
                                if (activity != null && activity.menuRightFragment != null) {
                                    activity.menuRightFragment.setSelfSelected(in);
                                }
                            } else if (getActivity() instanceof OrderActivity) {
                                OrderActivity activity = (OrderActivity) getActivity();
                                if (activity != null && activity.menuRightFragment != null) {
                                    activity.menuRightFragment.setSelfSelected(in);
                                }
                            }
                            requestQuoteIfShenzhen();
                        }
                        // 更新股东账户显示
                        refreshHost();
                        updateAccountText();
                        // 持仓定位
                        this.positionFragment.selectPosition(this.stockInfo.zqdm, true);
                    }
                } else if (msg.arg1 == 11) {
                    // arg1 11 is the search result. An empty or missing list keeps the form
                    // visible; otherwise the list replaces the form.
                    if (msg.obj instanceof StockListData) {
                        StockListData listData = (StockListData) msg.obj;
                        List<StockInfo> stocks = listData.mStockInfos;
                        if (stocks == null || stocks.size() == 0) {
                            codeTableLayout.setVisibility(View.GONE);
                            operLayout.setVisibility(View.VISIBLE);
                            return;
                        }
                        L.i(TAG, "showHq11Info--->size:" + stocks.size());
                        codeTableLayout.setVisibility(View.VISIBLE );
                        operLayout.setVisibility(View.GONE);
                        codeAdapter.replaceAll(stocks);
                    }
                } else if (msg.arg1 == 26 && msg.obj instanceof MustNumBean) {
                    dismissProgress();
                    // 最大可买卖数量
                    updateMaxQuantity((MustNumBean) msg.obj);
                } else if (msg.arg1 == 19) {
                    if (msg.obj instanceof MDBF) {
                        MDBF reader = (MDBF) msg.obj;
                        reader.moveToRow(0);
                        String localStockCode = reader.getString(8);
                        byte localStockMarket = (byte) reader.getInt(7);
                        reader.getInt(20);
                        String errMsg = reader.getString(19);
                        if (!TextUtils.isEmpty(errMsg)) {
                            showErrorDialog(errMsg);
                        }
                        requestStockQuote(localStockCode, localStockMarket);
                        clearQuantity();
                    }
                } else if (msg.arg1 == 27) {
                    this.numEdit.setText("");
                    // 延时刷新可买卖数量
                    new Handler().postDelayed(() -> {
                        queryMaxQuantity();
                    }, 500);
                    // The delayed re-query is already posted before this early return for a
                    // detached fragment.
                    if (getActivity() == null) return;
                    if (msg.obj instanceof MDBF) {
                        MDBF reader = (MDBF) msg.obj;
                        String entrustResult = reader.getString(19);
                        reader.getString(10);
                        Toast.makeText(context, entrustResult, Toast.LENGTH_LONG).show();
                        // 刷新持仓列表
                        refreshPositionFragment();
                    }
                } else if (msg.arg1 == 7 || msg.arg1 == 5 || msg.arg1 == 3) {
                    if (msg.obj instanceof MDBF) {
                        if (positionFragment != null) {
                            positionFragment.showOrderList((MDBF) msg.obj);
                        }
                    }
                } else if (msg.arg1 == 36 && msg.obj instanceof MDBFNew) {
                    L.e(TAG, "handlerRecvMsg: 取试题信息成功");
                    MDBFNew newReader = (MDBFNew) msg.obj;
                    // 682 题号, 685 题目
                    riskItems.clear();
                    int vRows = newReader.getRecordCount();
                    for (int row = 0; row < vRows; row++) {
                        newReader.moveToRow(row);
                        int titleNo = newReader.getInt(682);
                        String title = newReader.getString(685);
                        RiskCheckData item = new RiskCheckData();
                        item.questNo = titleNo;
                        item.title = titleNo + "、" + title;
                        riskItems.add(item);
                    }
                    requestRiskPaper(protocolIndex);
                } else if (msg.arg1 == 37 && msg.obj instanceof MDBFNew) {
                    L.e(TAG, "handlerRecvMsg: 取取答案信息成功");
                    MDBFNew newReader = (MDBFNew) msg.obj;
                    // 687 选择编号
                    int vRows = newReader.getRecordCount();
                    for (int row = 0; row < vRows; row++) {
                        newReader.moveToRow(row);
                        String sel = newReader.getString(687);
                        // Four answer rows belong to each question: rows 0–3 go to question 0 and
                        // rows 4–7 to question 1. A reply with more than 4×questions rows would
                        // index past riskItems.
                        int answerIndex = row / 4;
                        riskItems.get(answerIndex).chooseItem.add(sel);
                    }
                    submitRiskPaper(protocolIndex);
                } else if (msg.arg1 == 39 && msg.obj instanceof MDBFNew) {
                    L.e(TAG, "handlerRecvMsg: 取试卷信息成功");
                    MDBFNew newReader = (MDBFNew) msg.obj;
                    // 693 调查结果
                    String result = newReader.getString(693);
                    try {
                        Intent intent = new Intent(getActivity(), RiskCheckActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("paper_title", result);
                        bundle.putString("protical_index", protocolIndex);
                        bundle.putInt("from_where", 2);
                        // riskItems is an ArrayList, which is Serializable, so this cast succeeds.
                        bundle.putSerializable("paper_item", (Serializable) riskItems);
                        intent.putExtras(bundle);
                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                        L.e(e.getMessage());
                    }
                } else if (msg.arg2 == 3 && msg.arg1 == 0) {
                    this.numEdit.setText("");
                    // 委托成功 刷新持仓
                    MDBFNew reader = (MDBFNew) msg.obj;
                    String entrustId = reader.getString(193);
                    Toast.makeText(getActivity(), "委托成功,委托编号:" + entrustId, Toast.LENGTH_SHORT).show();

                    // The holdings reload is delayed by one second on a ThreadPoolManager thread,
                    // so the new order has time to show up.
                    ThreadPoolManager.getInstance().execute(() -> {
                        SystemClock.sleep(1000);
                        // 刷新持仓列表
                        refreshPositionFragment();
                    });
                } else if (msg.arg2 == 6 && msg.arg1 == 2) {
                    if (msg.obj instanceof MDBFNew) {
                        MDBFNew reader = (MDBFNew) msg.obj;
                        String data = reader.getString(433);
                        String warningFlag = reader.getString(1854);
                        String warningLevel = reader.getString(1855);
                        String result = reader.getString(559);
                        String errorNo = reader.getString(1856);
                        String succCount = reader.getString(1857);
                        String titleError = reader.getString(1862);
                        // An empty result (column 559) means no check is needed, and the held
                        // order is sent at once.
                        if (TextUtils.isEmpty(result)) {
                            // 发起委托
                            if (pendingOrder != null && app.mTradegpNet != null) {
                                app.mTradegpNet.sendOrderSubmit(pendingOrder, 0, priceTypeCode);
                            }
                            return;
                        }
                        // With a result but no data (column 433), a dialog is shown whose OK
                        // resends the order.
                        if (TextUtils.isEmpty(data)) {
                            showRetryDialog(result);
                            return;
                        }
                        // Without a warning level, data "1" only informs, while any other data
                        // offers the resend dialog.
                        if (TextUtils.isEmpty(warningLevel)) {
                            if ("1".equals(data)) {
                                showInfoDialog(result);
                            } else {
                                showRetryDialog(result);
                            }
                            return;
                        }
                        // With a warning level, data "1" shows its buttons without sending.
                        // Otherwise showResultDialog may sign and send, or ask for a risk
                        // signature first.
                        if ("1".equals(data)) {
                            showButtonDialog(result, warningLevel);
                        } else {
                            showResultDialog(warningFlag, result, warningLevel, errorNo, succCount, titleError);
                        }
                    }
                }
                break;
            case 101:
                // Pushed quotes are applied only after a maximum-quantity answer has set hqReady,
                // and only for arg1 10 with pageId -3. Unlike case 100, they update the book
                // without resetting inputs or prices.
                if (!hqReady || msg.arg1!= 10) {
                    return;
                }
                if (msg.obj instanceof StockInfo && ((StockInfo) msg.obj).pageId == -3) {
                    stockInfo = (StockInfo) msg.obj;
                    updateFiveLevel(stockInfo);
                    requestQuoteIfShenzhen();
                }
                break;
            case 102:
                // what 102 with arg1 2 sends the held order. With arg1 26, a String payload is
                // shown as an error.
                if (msg.arg1 == 2 && pendingOrder != null) {
                    app.mTradegpNet.sendOrderSubmit(pendingOrder, 0, priceTypeCode);
                } else if (msg.arg1 == 26) {
                    if (msg.obj instanceof String) {
                        showErrorDialog((String) msg.obj);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Clears the price, limits and quantity, and clears hqReady. The list gets a ResetTradeAdapter
     * with no click listener until updateFiveLevel brings the real adapter back.
     */
    private void resetInput() {
        this.priceEdit.setText("");
        this.upLimitText.setText("涨停:");
        this.downLimitText.setText("跌停:");
        clearQuantity();
        this.numEdit.setHint("");
        hqReady = false;

        ResetTradeAdapter resetAdapter = new ResetTradeAdapter(getActivity());
        this.buySellListView.setAdapter(resetAdapter);
        this.buySellListView.setOnItemClickListener(null);
    }

    /**
     * Starts every new quote at 限价: it hides the protect row, ends any wait for
     * ProtectPriceActivity, and sets app.isMarket back to true.
     */
    private void resetToLimitPrice() {
        this.protectPriceLayout.setVisibility(View.GONE);
        this.priceTypeText.setText("限价");
        this.currentPriceType = new StockWTJGType("限价", "-01", false);
        updatePriceViews();
        awaitingProtectResult = false;
        app.isMarket = true;
    }

    /**
     * Builds pendingOrder from the form and sends it. A missing trade connection, an empty price,
     * account, fund account or code stops it early with a toast.
     */
    private void submitOrder() {
        if (this.app.mTradegpNet == null) return;

        // 价格为空逻辑异常
        if (TextUtils.isEmpty(this.priceEdit.getText().toString().trim())) {
            Toast.makeText(context, "委托价格无效", Toast.LENGTH_LONG).show();
            return;
        }
        String stockMainAccount = app.gpAccountInfo.getMainAccount(market);
        // A holder picked in the confirm dialog overrides the main account for this order only;
        // lines at the end clear it.
        if (useSelectedHolder && selectedHolder != null) {
            stockMainAccount = selectedHolder.gdzh;
        }
        L.e(TAG, "send_146_27: 测试的股东账号" + stockMainAccount);
        if (TextUtils.isEmpty(stockMainAccount)) {
            Toast.makeText(context, "股东账号不能为null", Toast.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(this.app.gpAccountInfo.mBasicInfo.ZJZH)) {
            Toast.makeText(context, "资金账号不能为null", Toast.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(stockCode)) {
            Toast.makeText(context, "交易市场不能为null", Toast.LENGTH_LONG).show();
            return;
        }
        this.app.mTradegpNet.setHandler(this.mainHandler);
        this.pendingOrder = new OrderBean();
        this.pendingOrder.gdzh = stockMainAccount;
        this.pendingOrder.market = market;
        // Markets 43 and 45 are sent as 1 and 2.
        if (market == 43) {
            this.pendingOrder.market = 1;
        } else if (market == 45) {
            this.pendingOrder.market = 2;
        }
        this.pendingOrder.zjzh = this.app.gpAccountInfo.mBasicInfo.ZJZH;
        this.pendingOrder.tradePwd = this.app.gpAccountInfo.mBasicInfo.PassWord;
        this.pendingOrder.hydm = stockCode;
        // 委托数量 为空就发最大可买卖
        if (TextUtils.isEmpty(this.numEdit.getText().toString().trim())) {
            this.pendingOrder.wtNum = maxAvailable;
        } else {
            this.pendingOrder.wtNum = (Integer.parseInt(this.numEdit.getText().toString().trim()));
        }
        // 委托价格 市价方式时设置为0
        if (this.app.isMarket) {
            if (!StringUtils.isEmpty(this.priceEdit.getText().toString().trim())) {
                this.pendingOrder.wtPrice = this.priceEdit.getText().toString().trim();
                this.priceTypeCode = "0";
            }
        } else {
            this.pendingOrder.wtPrice = "0";
            this.priceTypeCode = this.currentPriceType.value;
            //科创板/北交所市价
            if (KcbCybUtil.isKCB(this.stockInfo.market, this.stockInfo.zqlb)||HqUtil.isbjsGp(this.stockInfo.market, this.stockInfo.zqlb)) {
                this.pendingOrder.wtPrice = this.protectPriceEdit.getText().toString();
            } else if (isSpecialMarket()){
                this.pendingOrder.wtPrice = this.protectPriceEdit.getText().toString();
            }
        }
        // 买卖类别
        this.pendingOrder.mmlb = KcbCybUtil
                .getBSType(isPurchase, PriceTypeUtils.isPanHouDingJia(currentPriceType.value));

        // 证券类型: 科创板 32 创业板 34
        this.pendingOrder.zqType = this.stockInfo.zqlb;
        if (KcbCybUtil.isKCB(this.stockInfo.market, (byte) this.pendingOrder.zqType)){
            this.pendingOrder.zqType = 32;
        } else if (KcbCybUtil.isCYB(this.stockInfo.market, this.stockInfo.zqlb)) {
            this.pendingOrder.zqType = 34;
        }
        this.pendingOrder.zqType = StockTypeUtil.
                getStockTypeNHG(this.stockInfo.market,this.stockInfo.zqlb,this.pendingOrder.zqType);
        //有价格步长配置时使用其证券类型
        if (stepPriceBean != null) this.pendingOrder.zqType = stepPriceBean.stockType;

        L.e("买入下单：", "" + this.priceTypeCode);
        L.e("  bean.wtPrice ：", "" + this.pendingOrder.wtPrice);
        List<AccountInfo.FunctionInfo> gpFunctionList = this.app.gpAccountInfo.gpFunctionList;
        // Parses "0300" as hex, which gives function id 768.
        int functionId = Integer.parseInt("0300", 16);
        // When gpSdxEnable is on and any function entry with id 768 lists this order's mmlb, the
        // order is first checked with queryOrderStatus, and the arg2 6 reply decides. In every
        // other case it is sent directly.
        if (app.gpSdxEnable) {
            // 功能列表有数字证书验证功能且买卖类别匹配时走验证委托, 否则按默认处理
            boolean isQccSdx = false;
            if (gpFunctionList.size() > 0) {
                for (AccountInfo.FunctionInfo item : gpFunctionList) {
                    if (functionId == item.intFuncID) {
                        int[] bsType = item.bstypes;
                        for (int bs : bsType) {
                            if (Integer.valueOf(bs) == pendingOrder.mmlb) {
                                isQccSdx = true;
                                this.app.mTradegpNet.queryOrderStatus(pendingOrder, 0, priceTypeCode);
                                break;
                            }
                        }
                    }
                }
                if (!isQccSdx) {
                    if (pendingOrder != null) {
                        this.app.mTradegpNet.sendOrderSubmit(pendingOrder, 0, priceTypeCode);
                    }
                }
            } else {
                if (pendingOrder != null) {
                    this.app.mTradegpNet.sendOrderSubmit(pendingOrder, 0, priceTypeCode);
                }
            }
        } else {
            if (pendingOrder != null) {
                this.app.mTradegpNet.sendOrderSubmit(pendingOrder, 0, priceTypeCode);
            }
        }
        // The holder override lasts for one order only.
        useSelectedHolder = false;
        selectedHolder = null;
    }

    // 查询最大可买卖数量
    private void queryMaxQuantity() {
        if (isHidden()) return;
        if (!this.app.isGpLogin) return;
        // Local mode: selling offers positionInfo.Balance, and buying offers available funds
        // divided by the price, truncated. Example: kyzj 10000 at price 12.50 gives 800.
        if (this.app.mConfigInfo.isLocalMaxNum()) {
            // 本地按可用资金/持仓计算可买卖数量
            StockPosition stockPosition = TradeUtil.getStockPosition(context);
            //计算可买数量
            int calculateCount = 0;
            if (!isPurchase) {
                if (positionInfo != null) {
                    calculateCount = positionInfo.Balance;
                }
            } else {
                if (stockPosition != null && !TextUtils.isEmpty(stockPosition.kyzj)) {
                    double ky = NumberUtil.parseDouble(stockPosition.kyzj);
                    String queryPrice = this.priceEdit.getText().toString().trim();
                    // Market-price types have no typed number, so the quote's current price is
                    // used instead.
                    if (!this.app.isMarket) {
                        if (stockInfo != null)
                        queryPrice = NumConverter.Int2Decimal(stockInfo.now,stockInfo.priceTimes,stockInfo.priceTimes);
                    }
                    // Empty, placeholder ("-") or zero prices leave the count at 0.
                    if (!TextUtils.isEmpty(queryPrice) && !queryPrice.contains("-") && NumberUtil.parseDouble(queryPrice) > 0)
                        calculateCount = (int) (ky / NumberUtil.parseDouble(queryPrice));
                }
            }
            // 本地计算的可买卖
            MustNumBean mustNumBean = new MustNumBean();
            mustNumBean.num = String.valueOf(calculateCount);
            // The local result is applied only after a quote exists.
            if (stockInfo != null) updateMaxQuantity(mustNumBean);
            return;
        }
        // The old hint is cleared while waiting for the server's answer.
        numEdit.setHint("");
        OrderBean orderBean = new OrderBean();
        String stockMainAccount = this.app.gpAccountInfo.getMainAccount(this.market);

        if (TextUtils.isEmpty(stockMainAccount)) {
            showToastMsg("股东账号不能为空");
            return;
        }
        if (TextUtils.isEmpty(app.gpAccountInfo.mBasicInfo.ZJZH)) {
            return;
        }
        if (TextUtils.isEmpty(this.app.gpAccountInfo.mBasicInfo.PassWord)) {
            return;
        }

        // Only a six-character code is queried. Anything else silently skips the query.
        if (TextUtils.isEmpty(stockCode) || !(stockCode.length() == 6)) {
            return;
        }
        orderBean.gdzh = stockMainAccount;
        orderBean.market = market;
        if (market == 43) {
            orderBean.market = 1;
        } else if (market == 45) {
            orderBean.market = 2;
        }
        orderBean.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        orderBean.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        orderBean.hydm = stockCode;
        // Same price and type rules as submitOrder: the typed price with "0" for limit-style
        // types, "0" with the type's value otherwise.
        String queryPriceType;
        if (this.app.isMarket) {
            orderBean.wtPrice = this.priceEdit.getText().toString().trim();
            queryPriceType = "0";
        } else {
            queryPriceType = this.currentPriceType.value;
            orderBean.wtPrice = "0";
        }

        // A price containing "-" is treated as a placeholder and not sent.
        if (orderBean.wtPrice.contains("-")){
            return;
        }
        orderBean.mmlb = KcbCybUtil
                .getBSType(isPurchase, PriceTypeUtils.isPanHouDingJia(currentPriceType.value));
        if (this.stockInfo != null) {
            // For reverse buy/sell securities the category is swapped, 1 to 2 and 2 to 1; other
            // values stay unchanged.
            if (SM_Define.isReverseBuySell(this.stockInfo.market, this.stockInfo.zqlb)) {
                if (orderBean.mmlb == 1) {
                    orderBean.mmlb = 2;
                } else if (orderBean.mmlb == 2) {
                    orderBean.mmlb = 1;
                }
            }
            orderBean.zqType = this.stockInfo.zqlb;
            // Special and 科创板 stocks at market-price types query with the protect price instead of
            // "0".
            if (isSpecialMarket()&&!app.isMarket) {
                orderBean.wtPrice = this.protectPriceEdit.getText().toString();
            }
            // 科创板市价使用保护价查询可买数量
            if (KcbCybUtil.isKCB(this.stockInfo.market, this.stockInfo.zqlb)) {
                orderBean.zqType = 32;
                if (!this.app.isMarket) {
                    orderBean.wtPrice = this.protectPriceEdit.getText().toString();
                }
            } else if (KcbCybUtil.isCYB(this.stockInfo.market, this.stockInfo.zqlb)) {
                orderBean.zqType = 34;
            }
            orderBean.zqType = StockTypeUtil
                    .getStockTypeNHG(this.stockInfo.market,this.stockInfo.zqlb,orderBean.zqType);
        }
        // Page 21 asks for the buy maximum and page 22 for the sell maximum. updateMaxQuantity
        // compares the reply's mPageId with these.
        if (app.mTradegpNet != null) {
            this.app.mTradegpNet.setHandler(this.mainHandler);
            if (isPurchase) {
                this.app.mTradegpNet.sendOrderModifyPaged(orderBean, 1, queryPriceType, 21);
            } else {
                this.app.mTradegpNet.sendOrderModifyPaged(orderBean, 1, queryPriceType, 22);
            }
        }
    }

    /**
     * Stores the number from the reply and refreshes the tip label. The two hints change only when
     * mPageId is 21 while buying or 22 while selling. Setting hqReady here is what lets case 101
     * pushes through.
     */
    private void updateMaxQuantity(MustNumBean obj) {
        //最大数量
        maxAvailable =Integer.parseInt(obj.num);
        updateAvailableText();
        if (isPurchase && obj.mPageId == 21) {
            //可以买入最大数量
            maxQtyEdit.setHint("最大可买:" + maxAvailable);
            numEdit.setHint("可买:" + maxAvailable);
        } else if (!isPurchase && obj.mPageId == 22) {
            //可以卖出最大数量
            maxQtyEdit.setHint("最大可卖:" + maxAvailable);
            numEdit.setHint("可卖:" + maxAvailable);
        }
        hqReady = true;
    }

    @Override
    public void onMultiEvent(MultiEvent eventCenter) {
        super.onMultiEvent(eventCenter);
        if (!isHidden() && (eventCenter.getType() == 4
                || eventCenter.getType() == 9)) {
            onResume();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Called with the selected holding. On the sell side, the maximum is recomputed from it right
     * away.
     */
    public void setPositionInfo(PositionInfo positionInfo) {
        this.positionInfo = positionInfo;
        if (!isPurchase) {
            queryMaxQuantity();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.app.isMarket = true;
    }

    /**
     * Reads the ZxStockInfo JSON under "hyinfo", the key the quote handler writes. Null name or
     * code become empty strings before they are shown in the contract field.
     */
    private void restoreSavedStock() {
        String stockJson = app.spUtils.getString("hyinfo");
        if (!TextUtils.isEmpty(stockJson)) {
            ZxStockInfo stockData = new Gson().fromJson(stockJson, ZxStockInfo.class);
            stockName = stockData.name == null ? "" : stockData.name;
            stockCode = stockData.zqdm == null ? "" : stockData.zqdm;
            market = stockData.market;
            setContractCode(stockCode + " " + stockName.trim());
        }
    }

    /**
     * Leaves the field alone while the keyboard is open on it, and skips writing identical text.
     * An empty or null text clears the field.
     */
    private void setContractCode(String text) {
        if (keyboardHeight != 0 && contractFocused) {
            return;
        }
        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(this.contractEdit.getText().toString().trim())) {
            if (text.equals(this.contractEdit.getText().toString().trim())) {
                return;
            }
        }
        this.contractEdit.setText(TextUtils.isEmpty(text) ? "" : text);
    }

    @Override
    public void onEvent(MultiEvent eventCenter) {
        super.onEvent(eventCenter);
        if (eventCenter.getType() == 3
                && eventCenter.getData() instanceof String && TextUtils.equals("DisconnectGPSucceed", (String) eventCenter.getData())
                && app.isGpLogin && !isHidden() && resumed) {
            needRefresh = true;
            requestStockQuote(this.stockCode, this.market);
        }
    }

    /**
     * True for empty input or text that the pattern does not fully match. For example, "12.5" and
     * "-3" pass, while "ab" fails.
     */
    public boolean isInvalidNumber(String obj) {
        Pattern pattern = Pattern.compile("-?[0-9]*.?[0-9]*");
        Matcher isNum = pattern.matcher(obj);
        if (TextUtils.isEmpty(obj)) {
            return true;
        }
        if (!isNum.matches()) {
            return true;
        }
        return false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            registerEventBus();
            if (this.app.isGpLogin) {
                registerRefreshListener();
                restoreSavedStock();
                // Requests directly rather than through requestStockQuote, so no progress dialog
                // appears and app.isMarket is not reset here.
                requestHq(this.stockCode,this.market,true, -3);
                this.positionFragment.onHiddenChanged(false);
            } else {
                startActivity(new Intent(getActivity(), LoginForGPActivity.class));
            }
            if (presenter!=null) presenter.resume();
        } else {
            unregisterEventBus();
            if (presenter!=null)presenter.pause();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        this.app.dishPrice = "";
        if (presenter!=null)presenter.pause();
        requestHq(this.stockCode, this.market,false, -4);

    }

    @Override
    public void onResume() {
        super.onResume();
        initFields();
        if (getActivity() instanceof SubMainActivity){
            SubMainActivity activity = (SubMainActivity) getActivity();
            if (activity != null && activity.currentTab == 4){
                if (!app.isGpLogin || awaitingProtectResult) return;
                needRefresh = true;
                requestStockQuote(this.stockCode,this.market);
            }
        }else if (getActivity() instanceof OrderActivity){
            if (awaitingProtectResult) return;
            needRefresh = true;
            requestStockQuote(this.stockCode,this.market);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            if (getActivity() == null) {
                return;
            }
            if (this.app.isGpLogin) {
                needRefresh = true;
                requestStockQuote(this.stockCode, this.market);
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Applies a price type. 限价 and 盘后 set app.isMarket true, enable the price field and rewrite it
     * from the quote. Market-price types set it false, put the type's name in the field and lock
     * it.
     */
    private void selectPriceType(StockWTJGType item) {
        protectPriceLayout.setVisibility(View.GONE);
        currentPriceType = item;
        updatePriceViews();
        // updatePriceViews above already handles null, so only the type-specific steps are
        // skipped.
        if (currentPriceType ==null)return;

        if (PriceTypeUtils.isXianJia(currentPriceType.value)){
            this.app.isMarket = true;
            this.priceTypeText.setText("限价");
            setPriceInputsEnabled(true);
            updatePriceLimits(stockInfo);
        }else if (PriceTypeUtils.isPanHouDingJia(currentPriceType.value)){
            this.app.isMarket = true;
            this.priceTypeText.setText("盘后");
            setPriceInputsEnabled(true);
            updatePriceLimits(stockInfo);
        }else if (PriceTypeUtils.isShiJia(currentPriceType.value)){
            //设置不可编辑,颜色变灰
            this.app.isMarket = false;
            this.priceTypeText.setText("市价");
            priceEdit.setText(currentPriceType.name);
            setPriceInputsEnabled(false);
            //科创板北交所市价显示保护价
            if (HqUtil.isbjsGp(this.stockInfo.market, this.stockInfo.zqlb)||KcbCybUtil.isKCB(this.stockInfo.market, this.stockInfo.zqlb) ||isSpecialMarket()){
                protectPriceLayout.setVisibility(View.VISIBLE);
                this.protectPriceEdit.setText("");
            }
        }
    }

    /**
     * Called from the suitability reply with warningFlag, result, warningLevel, errorNo, succCount
     * and titleError, in that order. So strTitle is the error number, strRet the success count and
     * logNo the title field. The buttons come from levelInfo.
     */
    private void showResultDialog(String flag, String info, String levelInfo, String strTitle, String strRet, String logNo) {
        Bundle bundle1 = new Bundle();
        bundle1.putString("dialog_content", info);
        bundle1.putString("dialog_button", levelInfo);

        SDXFragmentDialog dialog1 = SDXFragmentDialog.newInstance(bundle1);
        dialog1.setDialogButton(item -> {
            dialog1.dismiss();
            // Button "0" just closes the dialog without sending.
            if ("0".equals(item.value)) {
                return;
            }
            boolean isSuitable = false;
            // When strTitle is "1" and strRet is present, a signature is needed first, and
            // showRiskDialog takes over sending. Otherwise flag "1" signs with the pressed
            // button's value, and the held order is sent.
            if ("1".equals(strTitle) && !TextUtils.isEmpty(strRet)) { // 需要签署
                isSuitable = true;
                showRiskDialog(flag, logNo);
            }
            if (!isSuitable) {
                if ("1".equals(flag)) {
                    sendRiskSign(item.value);
                }
                if (pendingOrder != null && app.mTradegpNet != null) {
                    this.app.mTradegpNet.sendOrderSubmit(pendingOrder, 0, priceTypeCode);
                }
            }
        });
        dialog1.show(requireFragmentManager(), "retInfo");
    }

    /**
     * Loads RiskInvestorAdmit.txt from assets and puts logNo in place of "风险等级". 签署 (value "0")
     * signs when flag is "1" and then sends the order; 不签署 does nothing.
     */
    private void showRiskDialog(String flag,String logNo) {
        // 显示风险匹配弹框
        String assetsContent = FileUtils.getFromAssets(requireActivity(), "RiskInvestorAdmit.txt");
        String content = !TextUtils.isEmpty(assetsContent) ? assetsContent.replace("风险等级", logNo) : "";
        Bundle bundle = new Bundle();
        bundle.putString("dialog_content", content);
        bundle.putString("dialog_button", "0,签署|1,不签署");
        SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
        dialog.setDialogButton(item -> {
            String code = item.value;
            if ("0".equals(code)) { //签署
                if ("1".equals(flag)) {
                    sendRiskSign(item.value);
                }
                if (pendingOrder != null && app.mTradegpNet != null) {
                    this.app.mTradegpNet.sendOrderSubmit(pendingOrder, 0, priceTypeCode);
                }
            } else if ("1".equals(code)) { //不签署
            }
        });
        dialog.show(requireFragmentManager(), "sign");
    }

    /**
     * Fills the quantity from maxAvailable. 全部 uses it as is; 1/2, 1/3 and 1/4 are rounded down to
     * multiples of 100. Example: 1250 gives 1250, 600, 400 and 300. A maximum of 0 or less fills
     * 0.
     */
    private void fillQuantityByRatio(int v) {
        int count = this.maxAvailable;
        int tempNum = 0;
        if (count > 0) {
            if (v == R.id.tv_num1) {
                tempNum = count;
            } else if (v == R.id.tv_num2) {
                tempNum = (int) (100 * Math.floor(count / 200D));
            } else if (v == R.id.tv_num3) {
                tempNum = (int) (100 * Math.floor(count / 300D));
            } else if (v == R.id.tv_num4) {
                tempNum = (int)( 100 * Math.floor(count / 400D));
            }
        }
        this.numEdit.setText(String.valueOf(tempNum));
    }

    /**
     * Shows the message with an OK button that only closes it.
     */
    private void showInfoDialog(String info) {
        Bundle bundle1 = new Bundle();
        bundle1.putString("dialog_content", info);
        bundle1.putString("dialog_button", getString(R.string.ql_ok));
        SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle1);
        dialog.setDialogButton(item -> {
            dialog.dismiss();
        });
        dialog.show(requireFragmentManager(), "retInfo");
    }

    /**
     * Shows the message with the server-supplied buttons. Every button only closes the dialog.
     */
    private void showButtonDialog(String info, String levelInfo) {
        Bundle bundle1 = new Bundle();
        bundle1.putString("dialog_content", info);
        bundle1.putString("dialog_button", levelInfo);
        SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle1);
        dialog.setDialogButton(item -> {
            dialog.dismiss();
        });
        dialog.show(requireFragmentManager(), "retInfo");
    }

    /**
     * OK closes the dialog and resends the held order.
     */
    private void showRetryDialog(String info) {
        Bundle bundle1 = new Bundle();
        bundle1.putString("dialog_content", info);
        bundle1.putString("dialog_button", getString(R.string.ql_ok));
        SDXFragmentDialog dialog1 = SDXFragmentDialog.newInstance(bundle1);
        dialog1.setDialogButton(item -> {
            dialog1.dismiss();
            if (pendingOrder != null && app.mTradegpNet != null) {
                this.app.mTradegpNet.sendOrderSubmit(pendingOrder, 0, priceTypeCode);
            }
        });
        dialog1.show(requireFragmentManager(), "retInfo");
    }

    /**
     * Sends the risk signature with the chosen value through queryStockBase. The reply goes to
     * mainHandler.
     */
    private void sendRiskSign(String code) {
        SdxInfo sdxinfo = new SdxInfo();
        sdxinfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        sdxinfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        sdxinfo.mutualValue = code;
        if (app.mTradegpNet != null) {
            this.app.mTradegpNet.setHandler(mainHandler);
            this.app.mTradegpNet.queryStockBase(sdxinfo);
        }
    }

    /**
     * Asks for the questionnaire answers with queryStockStatus. The reply arrives as arg1 37.
     */
    private void requestRiskPaper(String index) {
        SdxInfo sdxinfo = new SdxInfo();
        sdxinfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        sdxinfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        sdxinfo.ProtocalIndex = index;
        if (app.mTradegpNet != null) {
            this.app.mTradegpNet.setHandler(mainHandler);
            this.app.mTradegpNet.queryStockStatus(sdxinfo);
        }
    }

    /**
     * Asks for the questionnaire result with queryStockDetail. The reply arrives as arg1 39.
     */
    private void submitRiskPaper(String index) {
        SdxInfo sdxinfo = new SdxInfo();
        sdxinfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        sdxinfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        sdxinfo.ProtocalIndex = index;
        if (app.mTradegpNet != null) {
            this.app.mTradegpNet.setHandler(mainHandler);
            this.app.mTradegpNet.queryStockDetail(sdxinfo);
        }
    }

    /**
     * Sends a detail quote request tagged with pageId; only market, code and pageId are passed on.
     * handleResponse accepts only pageId -3 as the current quote.
     */
    public void requestHq(String stockCode, byte market,boolean isActive,int pageId) {
        if (this.app.mHqNet != null) {
            this.app.mHqNet.setHandler(this.mainHandler);
            HqNetProcess.requestStockInfo(this.app.mHqNet, market, stockCode, pageId);
        }
    }

    /**
     * Warning query for a picked stock on page 52, with buy sent as 1 and sell as 2.
     */
    public void sendWarnQuery(String stockCode, int localStockMarket) {
        WarnBean bean = new WarnBean();
        AccountInfo.BasicInfo basicInfo = app.gpAccountInfo.mBasicInfo;
        bean.zjzh = basicInfo.ZJZH;
        bean.Pwd = basicInfo.PassWord;
        bean.zqdm = stockCode;
        bean.market = localStockMarket;
        bean.mmlb = (isPurchase ? 1 : 2);

        if (app.mTradegpNet != null) {
            this.app.mTradegpNet.setHandler(this.mainHandler);
            this.app.mTradegpNet.queryWarnStatus(bean);
        }
    }

    // 查询各项基本信息和五档行情
    public void requestStockQuote(String stockCode, byte stockMarket) {
        if(getActivity()==null)return;
        if (!this.app.isGpLogin || isHidden()) {
            return;
        }
        // Resets to limit-style up front; the reply then runs resetToLimitPrice, which keeps the
        // picker label consistent.
        app.isMarket = true;
        if (!TextUtils.isEmpty(stockCode)){
            showProgress("请求数据,请稍后...");
            requestHq(stockCode,stockMarket,true,-3);
        }
        // 刷新持仓列表
        if (needRefresh) {
            refreshPositionFragment();
        }
    }

    /**
     * Builds the confirm dialog's lines from the form. For 龙字号 stocks it adds a bidding-stage
     * notice under content_longzi_buy or content_longzi_sell.
     */
    private void showOrderConfirm(boolean isBuy) {
        String price = this.priceEdit.getText().toString().trim();

        ArrayList<String> list = new ArrayList<>();
        Bundle bundle = new Bundle();
        bundle.putString("order_name", "委托下单");

        list.add("资金账号：" + app.gpAccountInfo.mBasicInfo.ZJZH);
        // The code is cut from the contract text: "123456 名称" gives "123456". This also updates
        // the stockCode that submitOrder sends.
        this.stockCode = this.contractEdit.getText().toString().trim();
        if (this.stockCode.length() > 6) {
            this.stockCode = this.stockCode.substring(0, 6);
        }
        list.add("标的代码：" + this.stockCode + "(" + this.stockName + ")");
        if (isBuy) {
            list.add("买卖类型：买入");
        } else {
            list.add("买卖类型：卖出");
        }

        if (this.app.isMarket) {
            list.add("委托价格：" + price);
        } else {
            list.add("市价方式：" + price);
            if (isSpecialMarket()|| KcbCybUtil.isKCB(this.stockInfo.market, this.stockInfo.zqlb)
                    || HqUtil.isbjsGp(this.stockInfo.market, this.stockInfo.zqlb)){
                list.add("保护价：" + this.protectPriceEdit.getText().toString().trim());
            }
        }
        list.add("委托数量：" + this.numEdit.getText().toString().trim());
        list.add("股东账号：" + app.gpAccountInfo.getMainAccount(market));
        bundle.putStringArrayList("order_content", list);
        bundle.putBoolean("gp",true);
        //龙字号提示信息
        if (SM_Define.isLongziStock(market, this.stockInfo.zqlb) && this.app.mConfigInfo.isShMarketProtect()
                && this.app.isMarket) {
            boolean kcb = KcbCybUtil
                    .isKCB(this.stockInfo.market, this.stockInfo.zqlb);
            boolean isFirstStock = LongziUtil.isFirstStock(this.stockInfo);
            if (market == 2){
                this.stockInfo.hqStatus = hqStatus;
            }
            int nowAllDay = LongziUtil.getBiddingStage(this.stockInfo);
            // Stage 3 enables the 科创板 text and the registration text. Any other stage on a
            // first-listed stock falls back to getLongziTipText.
            boolean isShowTime = nowAllDay == 3;
            //是否显示
            boolean isShowLongzi = false;
            //类型
            String type = "";
            if (isBuy) {
                isShowLongzi = LongziUtil
                        .isShowLongziMsg(this.stockInfo, true, price);
                if (kcb && isShowTime && isShowLongzi) {
                    type = context.getResources().getString(R.string.longzi_buy);
                }else if (!isFirstStock && isShowTime && isShowLongzi){
                    type = context.getResources().getString(R.string.longzi_buy_registration);
                } else if (isFirstStock) {
                    type = getLongziTipText(nowAllDay, isShowLongzi);
                }
                bundle.putString("content_longzi_buy", type);
            }  else if (!isBuy) {
                isShowLongzi = LongziUtil
                        .isShowLongziMsg(this.stockInfo, false, price);
                if (kcb && isShowTime && isShowLongzi) {
                    type = context.getResources().getString(R.string.longzi_sell);
                }else if (!isFirstStock && isShowTime && isShowLongzi){
                    type = context.getResources().getString(R.string.longzi_sell_registration);
                }else if (isFirstStock) {
                    type = getLongziTipText(nowAllDay, isShowLongzi);
                }
                bundle.putString("content_longzi_sell", type);
            }
        }
        OrderConfirmDialog orderDialog = OrderConfirmDialog.newInstance(bundle);
        orderDialog.setOrderConfirmListener(confirmListener);
        orderDialog.setOrderColor(market);
        // Choosing another holder account updates the dialog and sets the override that
        // submitOrder uses. Cancelling drops it.
        orderDialog.setChangeGdAccountListener(new OrderConfirmDialog.ChangeGdAccountListener() {
            @Override
            public void onAccountChanged(final AccountInfo.StockHolderInfo holder) {
                selectedHolder = holder;
                useSelectedHolder = true;
                orderDialog.setStockAccount(holder.gdzh, holder.jysc);
            }

            @Override
            public void onCancel() {
                selectedHolder = null;
                useSelectedHolder = false;
            }
        });
        orderDialog.show(requireFragmentManager(), "entrustConfirmDialog");
    }

    //龙字号提示文字
    private String getLongziTipText(int nowAllDay,boolean isShowLongzi) {
        String textString;
        if (stockInfo.market == 1){
            if (nowAllDay == 0) {
                String min = NumConverter
                        .Double2Decimal(stockInfo.yesterday * 0.5, stockInfo.priceTimes, stockInfo.priceTimes);
                String max = NumConverter
                        .Double2Decimal(stockInfo.yesterday * 9, stockInfo.priceTimes, stockInfo.priceTimes);
                textString = String.format(this.context.getResources().getString(R.string.longzi_open_sh), min, max);
            } else if (nowAllDay == 1) {
                String min = NumConverter
                        .Double2Decimal(stockInfo.now * 0.9, stockInfo.priceTimes, stockInfo.priceTimes);
                String max = NumConverter
                        .Double2Decimal(stockInfo.now * 1.1, stockInfo.priceTimes, stockInfo.priceTimes);
                textString = String.format(this.context.getResources().getString(R.string.longzi_intraday), min, max);
            } else if (nowAllDay == 2) {
                String min = NumConverter
                        .Double2Decimal(stockInfo.now * 0.9, stockInfo.priceTimes, stockInfo.priceTimes);
                String max = NumConverter
                        .Double2Decimal(stockInfo.now * 1.1, stockInfo.priceTimes, stockInfo.priceTimes);
                textString = String.format(this.context.getResources().getString(R.string.longzi_close), min, max);
            } else {
                textString = "";
            }
        }else if (stockInfo.market == 2){
            if (nowAllDay == 0) {
                String max = NumConverter
                        .Double2Decimal(stockInfo.yesterday * 9, stockInfo.priceTimes, stockInfo.priceTimes);
                textString = String.format(this.context.getResources().getString(R.string.longzi_open_sz), max);
            } else if (nowAllDay == 1) {
                String min = NumConverter
                        .Double2Decimal(stockInfo.now * 0.9, stockInfo.priceTimes, stockInfo.priceTimes);
                String max = NumConverter
                        .Double2Decimal(stockInfo.now * 1.1, stockInfo.priceTimes, stockInfo.priceTimes);
                textString = String.format(this.context.getResources().getString(R.string.longzi_intraday), min, max);
            } else if (nowAllDay == 2) {
                String min = NumConverter
                        .Double2Decimal(stockInfo.now * 0.9, stockInfo.priceTimes, stockInfo.priceTimes);
                String max = NumConverter
                        .Double2Decimal(stockInfo.now * 1.1, stockInfo.priceTimes, stockInfo.priceTimes);
                textString = String.format(this.context.getResources().getString(R.string.longzi_close), min, max);
            } else {
                textString = "";
            }
        } else {
            textString = "";
        }
        // In stage 3 with the notice enabled, the registration text replaces any band text.
        if (nowAllDay == 3 && isShowLongzi) {
            return isPurchase ? this.context.getResources().getString(R.string.longzi_buy_registration)
                    : this.context.getResources().getString(R.string.longzi_sell_registration);
        }
        return textString;
    }
    //设置彩色主题
    private void applyColorTheme(boolean isPurchase) {
        if (isPurchase) {
            //按钮
            this.submitButton.setText("买入");
            this.submitButton.setBackgroundColor(this.getResources().getColor(R.color.btn_background_buy_color));
            //合约
            this.contractEdit.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_red_circle));
            //价格-
            this.priceSubLayout.setBackground(this.getResources().getDrawable(R.drawable.btn_sub_red_left_circle));
            this.priceSubText.setTextColor(this.getResources().getColor(R.color.permanent_geranium_lake));
            this.priceSubUnitText.setTextColor(this.getResources().getColor(R.color.permanent_geranium_lake));
            //价格
            this.priceEdit.setBackground(this.getResources().getDrawable(R.drawable.bg_rectangle_red));
            //价格+
            this.priceAddText.setTextColor(this.getResources().getColor(R.color.permanent_geranium_lake));
            this.priceAddUnitText.setTextColor(this.getResources().getColor(R.color.permanent_geranium_lake));
            this.priceAddLayout.setBackground(this.getResources().getDrawable(R.drawable.btn_sub_red_right_circle));
            //价格类型
            this.priceTypeLayout.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_red_circle));
            //保护价-+
            this.protectSubLayout.setBackground(this.getResources().getDrawable(R.drawable.btn_sub_red_left_circle));
            this.protectSubText.setTextColor(this.getResources().getColor(R.color.permanent_geranium_lake));
            this.protectSubUnitText.setTextColor(this.getResources().getColor(R.color.permanent_geranium_lake));
            this.protectPriceEdit.setBackground(this.getResources().getDrawable(R.drawable.bg_rectangle_red));
            this.protectAddLayout.setBackground(this.getResources().getDrawable(R.drawable.btn_sub_red_right_circle));
            this.protectAddText.setTextColor(this.getResources().getColor(R.color.permanent_geranium_lake));
            this.protectAddUnitText.setTextColor(this.getResources().getColor(R.color.permanent_geranium_lake));

            //保护价弹窗
            this.protectTypeLayout.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_red_circle));
            //数量-
            this.numSubLayout.setBackground(this.getResources().getDrawable(R.drawable.btn_sub_red_left_circle));
            this.subNumText.setTextColor(this.getResources().getColor(R.color.permanent_geranium_lake));
            this.subNumUnitText.setTextColor(this.getResources().getColor(R.color.permanent_geranium_lake));
            //输入框
            this.numEdit.setBackground(this.getResources().getDrawable(R.drawable.bg_rectangle_red));
            //数量+
            this.numAddLayout.setBackground(this.getResources().getDrawable(R.drawable.btn_sub_red_right_circle));
            this.addNumText.setTextColor(this.getResources().getColor(R.color.permanent_geranium_lake));
            this.addNumUnitText.setTextColor(this.getResources().getColor(R.color.permanent_geranium_lake));
        } else {
            //按钮
            this.submitButton.setText("卖出");
            this.submitButton.setBackgroundColor(this.getResources().getColor(R.color.beak_text_blue));
            //合约
            this.contractEdit.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_blue_circle));
            //价格-
            this.priceSubLayout.setBackground(this.getResources().getDrawable(R.drawable.btn_sub_blue_left_circle));
            this.priceSubText.setTextColor(this.getResources().getColor(R.color.beak_text_blue));
            this.priceSubUnitText.setTextColor(this.getResources().getColor(R.color.beak_text_blue));
            //价格
            this.priceEdit.setBackground(this.getResources().getDrawable(R.drawable.bg_rectangle_blue));
            //价格+
            this.priceAddText.setTextColor(this.getResources().getColor(R.color.beak_text_blue));
            this.priceAddUnitText.setTextColor(this.getResources().getColor(R.color.beak_text_blue));
            this.priceAddLayout.setBackground(this.getResources().getDrawable(R.drawable.btn_sub_blue_right_circle));
            //价格类型
            this.priceTypeLayout.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_blue_circle));
            //保护价-+
            this.protectSubLayout.setBackground(this.getResources().getDrawable(R.drawable.btn_sub_blue_left_circle));
            this.protectSubText.setTextColor(this.getResources().getColor(R.color.beak_text_blue));
            this.protectSubUnitText.setTextColor(this.getResources().getColor(R.color.beak_text_blue));
            this.protectPriceEdit.setBackground(this.getResources().getDrawable(R.drawable.bg_rectangle_blue));
            this.protectAddLayout.setBackground(this.getResources().getDrawable(R.drawable.btn_sub_blue_right_circle));
            this.protectAddText.setTextColor(this.getResources().getColor(R.color.beak_text_blue));
            this.protectAddUnitText.setTextColor(this.getResources().getColor(R.color.beak_text_blue));

            //保护价弹窗
            this.protectTypeLayout.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_blue_circle));
            //数量-
            this.numSubLayout.setBackground(this.getResources().getDrawable(R.drawable.btn_sub_blue_left_circle));
            this.subNumText.setTextColor(this.getResources().getColor(R.color.beak_text_blue));
            this.subNumUnitText.setTextColor(this.getResources().getColor(R.color.beak_text_blue));
            //输入框
            this.numEdit.setBackground(this.getResources().getDrawable(R.drawable.bg_rectangle_blue));
            //数量+
            this.numAddLayout.setBackground(this.getResources().getDrawable(R.drawable.btn_sub_blue_right_circle));
            this.addNumText.setTextColor(this.getResources().getColor(R.color.beak_text_blue));
            this.addNumUnitText.setTextColor(this.getResources().getColor(R.color.beak_text_blue));
        }
        queryMaxQuantity();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onEvent(ResponseEvent eventCenter) {
        int eventMode = eventCenter.getType();
        int what = eventCenter.getWhat();
        int code = eventCenter.getArg1();
        Object obj = eventCenter.getObj();
        Message msg = new Message();
        msg.arg1 = code;
        msg.arg2 = eventCenter.getArg2();
        msg.obj = obj;
        msg.what = what;
        L.i(TAG, "onEvent--->type:" + eventMode + "--->[" + what + "," + code + "]");
        if (eventMode == 0) {
            if (code == 10) { //10 是 详细行情
                handleResponse(msg);
            }
        } else if (eventMode == 1) {
            if (eventCenter.getArg2() == 146 && code == 26) { //查询最大买卖数
                handleResponse(msg);
            }
        }
    }

    /**
     * 更新五档
     */
    private void updateFiveLevel(StockInfo stockinfo) {
        // Refills the five-level list from the quote. A quote without a code resets the inputs
        // instead. The real adapter and click listener are restored if resetInput had swapped them
        // out.
        if (getActivity() == null) return;
        int[] askPrice = stockinfo.buyprice;
        long[] askQty = stockinfo.buyvolume;
        int[] bidPrice = stockinfo.sellprice;
        long[] bidQty = stockinfo.sellvolume;

        if (stockinfo.zqdm == null) {
            // no stock
            resetInput();
            return;
        }

        if (this.buySellListView.getAdapter() instanceof ResetTradeAdapter) {
            this.buySellListView.setAdapter(this.buySellAdapter);
            this.buySellListView.setOnItemClickListener(this.buySellClickListener);
        }
        this.fiveList = KcbCybUtil.loadFiveDatas(context, stockinfo, false);
        this.buySellAdapter.replaceAll(fiveList);
    }

    /**
     * @param stockinfo 更新 涨停跌停价
     */
    private void updatePriceLimits(StockInfo stockinfo) {
        // Sets the limit labels, the step size, the price format and the starting price from the
        // quote, and updates the step unit labels.
        if (null == stockinfo) {
            return;
        }
        this.upLimitItem = STD.getStockItemByZRJSJPrice(context, stockinfo.upprice, stockinfo.ZRJSJ,stockinfo.priceTimes,stockinfo.priceTimes);
        this.downLimitItem = STD.getStockItemByZRJSJPrice(context, stockinfo.downprice, stockinfo.ZRJSJ,stockinfo.priceTimes,stockinfo.priceTimes);

        this.upLimitText.setText("涨停：" + this.upLimitItem.stockItem);
        this.downLimitText.setText("跌停：" + this.downLimitItem.stockItem);

        // Default step is one unit in the last shown decimal: priceTimes 2 gives 0.01, and 3 gives
        // 0.001.
        this.priceStep = 1.0 / Math.pow(10, stockinfo.priceTimes);

        int stepPriceTimes = stockinfo.priceTimes;

        // 更新 委托价格输入 委托价格+-
        this.stepPriceBean = StockTypeUtil.getStockStepPriceBean(stockinfo.market, stockinfo.zqlb);
        // Step settings replace the step, and the decimals used for the starting price, only when
        // both their step and decimal length are not -1.
        if (stepPriceBean != null && stepPriceBean.priceStep != -1 &&stepPriceBean.decimalPointLen!=-1) {
            this.priceStep = NumberUtil.parseDouble(NumConverter
                    .Int2Decimal(stepPriceBean.priceStep,
                            stepPriceBean.decimalPointLen,
                            stepPriceBean.decimalPointLen));
            stepPriceTimes = stepPriceBean.decimalPointLen;
        }

        // One zero per decimal: priceTimes 2 builds "#0.00".
        StringBuilder pattern = new StringBuilder("#0.");
        for (int i = 0;
             i < Integer.parseInt(String.valueOf(stockinfo.priceTimes));
             i++) {
            pattern.append("0");
        }
        this.priceFormat = new DecimalFormat(pattern.toString());
        //如果现价等于0 显示昨收
        if (stockinfo.now  == 0){
            if (stockinfo.priceTimes == 3){
                this.priceEdit.setText(this.priceFormat.format(NumConverter.DoubleDecimal(stockinfo.yesterday,stockinfo.priceTimes,stockinfo.priceTimes)));
            }else {
                this.priceEdit.setText(NumConverter.doubleDecimalStr(stockinfo.yesterday,stockinfo.priceTimes, stepPriceTimes));
            }
        } else  {
            if (stockinfo.priceTimes == 3){
                this.priceEdit.setText(this.priceFormat.format(NumConverter.DoubleDecimal(stockinfo.now,stockinfo.priceTimes,stockinfo.priceTimes)));
            }else {
                this.priceEdit.setText(NumConverter.doubleDecimalStr(stockinfo.now,stockinfo.priceTimes, stepPriceTimes));
            }
        }
        //底栏传入的委托价格不为空时使用
        if (!TextUtils.isEmpty(app.dishPrice)) {
            this.priceEdit.setText(app.dishPrice);
        }

        // currentPrice follows the quote unless the up-limit row is the "----" placeholder.
        if (!"----".equals(upLimitItem.stockItem)) {
            this.currentPrice = NumConverter.DoubleDecimal(stockinfo.now,stockinfo.priceTimes,stockinfo.priceTimes);
        }

        this.priceSubUnitText.setText(""+ priceStep);
        this.priceAddUnitText.setText(""+priceStep);
        this.protectSubUnitText.setText(""+priceStep);
        this.protectAddUnitText.setText(""+priceStep);

    }

    /**
     * Stores the Hq45 status for the current stock's zqlb; showOrderConfirm uses it for market 2.
     * Nothing is stored before a quote exists.
     */
    @Override
    public void showHq45Info(Hq45Bean hq45Bean, boolean isPass) {
        if (stockInfo != null){
            hqStatus = CybStatusUtil.getHq45HqStatus(hq45Bean,stockInfo.zqlb);
        }
    }
}
