/*
 * Shows one instrument's quote screen: a header, an intraday trend chart, a K-line chart with
 * period tabs, a depth ladder and tick list, an index ticker, a sub-page pager, and a fast trade
 * panel that places stock and option orders. The current instrument is read from the "hyinfo"
 * preference JSON by initFields. Quotes, ticks, trend, K-line and adjustment-factor replies come
 * back through presenter callbacks or through handleResponse on mainHandler, routed by page ids
 * and by what/arg1/arg2. Live quotes patch the cached trend series in place instead of refetching
 * it. Orders go from the price and quantity inputs through risk checks and confirm dialogs, then
 * to submitQqOrder (which may split into pieces) or submitGpOrder (which may detour through
 * agreement dialogs). onResume registers EventBus and reloads; onPause and hiding detach the
 * presenters.
 */
package com.sellalia.hq.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.seldato.skin.manager.loader.SkinManager;
import cn.seldato.skin.manager.util.StringUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.app.CloseFastTradeEvent;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.app.OpenFastTradeEvent;
import com.sellalia.common.app.QLOptionsSDK;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.app.QlOptionsSdkCallback;
import com.sellalia.common.app.RefreshStockInfoEvent;
import com.sellalia.common.app.TrendScrollEvent;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.BrokersInfo;
import com.sellalia.common.bean.Hq45Bean;
import com.sellalia.common.bean.Hq46Bean;
import com.sellalia.common.bean.KLineBean;
import com.sellalia.common.bean.KLineData;
import com.sellalia.common.bean.KLineInfo;
import com.sellalia.common.bean.KLineSettingInfo;
import com.sellalia.common.bean.MustNumBean;
import com.sellalia.common.bean.OrderBean;
import com.sellalia.common.bean.QQDetailBean;
import com.sellalia.common.bean.QQDetailList;
import com.sellalia.common.bean.QQDetailResponse;
import com.sellalia.common.bean.QuMaxAmount;
import com.sellalia.common.bean.QuanXiBean;
import com.sellalia.common.bean.QuanXiList;
import com.sellalia.common.bean.SdxInfo;
import com.sellalia.common.bean.SecondIndexBean;
import com.sellalia.common.bean.SetTargetIdEvent;
import com.sellalia.common.bean.SingleBuySellInfo;
import com.sellalia.common.bean.StockDictInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.common.bean.StockPos;
import com.sellalia.common.bean.StockPosition;
import com.sellalia.common.bean.StockStepPriceBean;
import com.sellalia.common.bean.TrendBean;
import com.sellalia.common.bean.TrendData;
import com.sellalia.common.bean.TrendInfo;
import com.sellalia.common.bean.TrendKlinePageEvent;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.hq.presenter.Hq10Presenter;
import com.sellalia.common.hq.presenter.Hq16Presenter;
import com.sellalia.common.hq.presenter.Hq32Presenter;
import com.sellalia.common.hq.presenter.Hq45Presenter;
import com.sellalia.common.hq.presenter.Hq46Presenter;
import com.sellalia.common.hq.presenter.Hq_04_48_104_Presenter;
import com.sellalia.common.hq.viewipl.IHq10View;
import com.sellalia.common.hq.viewipl.IHq16View;
import com.sellalia.common.hq.viewipl.IHq32View;
import com.sellalia.common.hq.viewipl.IHq45View;
import com.sellalia.common.hq.viewipl.IHq46View;
import com.sellalia.common.hq.viewipl.IHq_04_48_104_View;
import com.sellalia.common.kcbcyb.CybStatusUtil;
import com.sellalia.common.kcbcyb.KcbCybStatusUtil;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.TradeGpNet;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.common.service.ActivityManagerUtil;
import com.sellalia.common.service.RequestAcuntInfor;
import com.sellalia.common.view.OrderConfirmDialog;
import com.sellalia.common.view.SDXFragmentDialog;
import com.sellalia.event.Hq14Event;
import com.sellalia.event.ResetStockEvent;
import com.sellalia.event.StockChangeEvent;
import com.sellalia.hq.R;
import com.sellalia.hq.activity.KlingSetingActivity;
import com.sellalia.hq.activity.LandscapeActivity;
import com.sellalia.hq.activity.QLTrendKlineActivity;
import com.sellalia.hq.adapter.DetailAdapter;
import com.sellalia.hq.adapter.TabFragmentAdapter;
import com.sellalia.hq.util.FragmentUtils;
import com.sellalia.hq.views.IndexPoupWindow;
import com.sellalia.hq.views.KLineFrameLayout;
import com.sellalia.hq.views.MyListview;
import com.sellalia.hq.views.QlgStockHeadView;
import com.sellalia.hq.views.QlgStockKCBHeadView;
import com.sellalia.hq.views.QlgStockStatusHeadView;
import com.sellalia.hq.views.StickyNavLayoutViewpager;
import com.sellalia.hq.views.StockDishPoupWindow;
import com.sellalia.hq.views.StockSubIndicator;
import com.sellalia.hq.views.TrendLayout;
import com.sellalia.hq.views.ViewPagerFixed;
import com.sellalia.main.activity.OrderActivity;
import com.sellalia.manager.HQmenuAuthManager;
import com.sellalia.manager.StockDictManager;
import com.sellalia.news.INews81View;
import com.sellalia.news.NewsPresenter;
import com.sellalia.news.NewsResponse;
import com.sellalia.news.NewsTitleBean;
import com.sellalia.options.qqtrade.bean.PositionEvent;
import com.sellalia.router.ARouterUtils;
import com.sellalia.stockmarket.SM_Define;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.DrawableUtils;
import com.sellalia.utils.EntrustingPriceUtils;
import com.sellalia.utils.FileUtils;
import com.sellalia.utils.HqDataUtils;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.KcbCybUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.LongziUtil;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.MyConsumer;
import com.sellalia.utils.NetUtils;
import com.sellalia.utils.NumConverter;
import com.sellalia.utils.NumberUtil;
import com.sellalia.utils.ProgressDialog;
import com.sellalia.utils.ProgressDialogClickListener;
import com.sellalia.utils.RiskWarningDialogUtils;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.STD;
import com.sellalia.utils.StockProcess;
import com.sellalia.utils.StockType;
import com.sellalia.utils.StockTypeUtil;
import com.sellalia.utils.TextSizeUtils;
import com.sellalia.utils.TradeUtil;
import com.sellalia.utils.TradeUtilQQ;
import com.sellalia.utils.rxjava.RxTimer;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class QLTrendKLineFragment extends BaseFragment implements View.OnClickListener, IHq45View, INews81View, IHq_04_48_104_View, IHq46View, IHq10View, IHq32View, IHq16View {

    private static final String TAG = QLTrendKLineFragment.class.getSimpleName();

    /**
     * Period code sent as the byte period of the K-line request; klinePeriodPosition is its index
     * in the period list, and both are saved into the "k_setingdata" preference by setKlinePeriod.
     */
    private int klinePeriod; //周期标识
    private int klinePeriodPosition;
    /**
     * Index of the checked top tab. The cursor animation runs from this offset to the new one. It
     * is -1 after an unknown radio id and is first read from the "select_page" argument.
     */
    private int selectedTab = 0;
    /**
     * Pixel width of one tab slot: screen width divided by the RadioGroup child count, set in
     * initCursor before any tab animation runs.
     */
    private int cursorWidth;
    private int textColor;

    private StickyNavLayoutViewpager stickyNavLayout;
    private LinearLayout headerLayout;
    private ImageView arrowImage;
    private ImageView cursorImage;
    private RadioGroup tabGroup;
    private RadioButton tabButton1;
    private RadioButton tabButton2;
    private RadioButton tabButton3;
    private RadioButton tabButton4;
    private RadioButton tabButton5;
    private RadioButton moreButton;
    private RadioButton settingButton;

    private LinearLayout rightLayout1;
    private LinearLayout trendContainer;
    private LinearLayout trendTipLayout;
    private LinearLayout buySellLayout;
    private MyListview detailList;
    private CheckBox timeTransactionCheck;
    private TextView allPageButton;
    private TrendLayout trendView;
    private KLineFrameLayout klineView;
    private StockSubIndicator subIndicator;
    private ViewPagerFixed viewPager;

    private LinearLayout indexLayout;
    private TextView indexNameText;
    private TextView indexNowText;
    private TextView indexChangeText;

    private Button fastBuyButton;
    private Button fastSellButton;
    /**
     * The margin calculator bubble, offered with the fast trade buttons on an option.
     */
    private View marginBubble;
    private TextView orderEntryText;
    private TextView addSelfText;
    private TextView subSelfText;
    private View separatorView1;
    private View separatorView2;

    private LinearLayout fastTradeLayout;
    private TextView closeText;
    private LinearLayout priceDelLayout;
    private TextView priceDelText;
    private EditText priceEdit;
    private LinearLayout priceAddLayout;
    private TextView priceAddText;
    private LinearLayout handDelLayout;
    private TextView handDelText;
    private EditText handEdit;
    private LinearLayout handAddLayout;
    private TextView handAddText;

    private LinearLayout buyNumLayout;
    private TextView buyNumText;
    private LinearLayout sellNumLayout;
    private TextView sellNumText;
    private LinearLayout upPriceLayout;
    private TextView upPriceText;
    private LinearLayout downPriceLayout;
    private TextView downPriceText;
    private Button buyButton;
    private Button sellButton;
    private TextView statusText;

    /**
     * Latest quote of the instrument on screen, replaced by page-112 replies in showHq10Info.
     * Order building, limit prices and the trend patching all read it.
     */
    private StockInfo stockInfo = new StockInfo();
    /**
     * Quote of the underlying, received on page 113. It feeds the underlying trend line and the
     * local margin estimate in showOrderConfirm.
     */
    private StockInfo bdStockInfo = new StockInfo();
    /**
     * Page ids route replies: 112 tags the instrument's quote, tick, trend and K-line requests,
     * 113 tags the underlying, and 79 tags option order placements so handleResponse ignores order
     * replies for other pages.
     */
    private int pageIdHq10 = 112;
    private int pageIdTrend = 113;
    private int orderPageId = 79;
    /**
     * Remembers which side of the header height the sticky layout was last on, so a
     * TrendScrollEvent is posted only when that boundary is crossed.
     */
    private boolean scrollStuck;

    private NewsPresenter<TrendFragment> newsPresenter = null;
    private Hq_04_48_104_Presenter trendPresenter;
    private Hq45Presenter hq45Presenter;
    private Hq46Presenter hq46Presenter;
    private Hq16Presenter hq16Presenter;
    private Hq45Bean hq45Bean;
    private Hq46Bean hq46Bean;
    /**
     * Set from the Hq45 reply; together with cybSuspended and the Hq46 reply it decides which
     * status text refreshCybStatus shows.
     */
    private boolean cybStatusFlag;//创业板是否为正常状态
    private boolean cybSuspended;//是否是停牌状态
    private Hq10Presenter hq10Presenter = null;
    private Hq32Presenter hq32Presenter = null;
    /**
     * Cached minute series of the instrument, patched in place by updateTrend. It is set to null
     * whenever a full refetch is wanted. bdTrendData plays the same role for the underlying.
     */
    private TrendData trendData;
    private TrendData bdTrendData;
    /**
     * Set once the extended trading segment has been requested; updateTrend then asks for that
     * segment again whenever the series holds exactly the 241 regular bars.
     */
    private boolean hasFullDayTrend;
    private KLineSettingInfo klineSetting;
    private int klineTargetId = 0;
    /**
     * Last full K-line reply. It is kept so single-bar updates can replace its last bar and so
     * adjustment-factor replies can redraw it.
     */
    private KLineData klineData = new KLineData();//K线数据
    private QuanXiList quanXiList;//复权因子
    private PopupWindow periodPopup = null;
    private QuickAdapter<KLineSettingInfo> periodAdapter;
    private List<KLineSettingInfo> klineSettings;
    private QlgStockHeadView stockHeadView = null;
    private QlgStockKCBHeadView kcbHeadView = null;
    private QlgStockStatusHeadView statusHeadView = null;
    private ArrayList<Fragment> fragments;
    /**
     * Instrument class from StockType. The code treats 4 with the gp account and gp trade net, 10
     * (and 14 for visibility) with the qq account and option trade net; other values disable
     * trading actions.
     */
    private int stockType = 4;
    private IndexPoupWindow indexPopup = null;
    private final List<StockInfo> indexStocks = new ArrayList<>();
    /**
     * Index into indexStocks of the index shown in the ticker row; loadIndexStocks resets it to 0
     * when it falls outside the loaded list.
     */
    private int indexPosition = 0; //可切换指数的坐标
    private int indexType; //指数类型
    private boolean inSelfStock = false;
    /**
     * Formatted upper/lower limit prices and best bid/ask, rebuilt from every quote by
     * updateLimitPrices. They back the limit buttons and the resolution of "对手价"/"挂单价" into
     * numbers.
     */
    private StockItemData upLimitItem;
    private StockItemData downLimitItem;
    private StockItemData buyPriceItem;
    private StockItemData sellPriceItem;

    /**
     * Order quantity used by both order paths and by splitting. handWatcher updates it from
     * numeric input and adjustHand steps it.
     */
    private int orderQty = 1;
    /**
     * Raw text of the price box as last seen by priceWatcher; showGpConfirm validates this raw
     * text, not the resolved price.
     */
    private String inputPrice = "";
    /**
     * Text put into the price box when the option fast panel opens, read from the "dp_name"
     * preference with "对手价" as fallback.
     */
    private String dpName = "对手价";
    /**
     * Numeric price resolved by getEntrustPrice when a confirm dialog is built; the order
     * submitted later carries this value, not the live box text.
     */
    private String entrustPrice = "";
    /**
     * 1 for buy and 2 for sell, set by the confirm builders and copied into the order's mmlb.
     */
    public int buySellType = 1;
    private int openCloseFlag = 1;
    private boolean closePosition = false;
    private String holderAccount = "";
    private String contractAccount = "";
    /**
     * Reset to false before each use in the shown methods, so the limit-price splitting branch is
     * the one that applies.
     */
    private boolean isMarketPrice = false;
    /**
     * Piece sizes for splitting limit and market orders. They default to 30 and 10 and
     * loadDivideSettings overwrites them from preferences or resources.
     */
    private int xjDivideNum = 30;
    private int sjDivideNum = 10;
    /**
     * Replies still expected for the current placement batch; each success or failure reply
     * decrements it and the batch result dialog shows at zero. totalOrders is the batch size, used
     * to number the lines.
     */
    private int remainingOrders = 1;
    private int totalOrders = 1;
    /**
     * Whether the risk reminder dialog precedes option confirmation, reread from "is_risk_remind"
     * each time.
     */
    private boolean riskRemind = true; //委托提醒
    /**
     * Contract details from the arg1 252 reply (updateCostInfo), used by getRiskMessage and the
     * sell-side margin line.
     */
    private double costPrice;
    private int riskFlag;
    private String expiryDate;//到期日
    private String depositValue = "";
    private String contractType;

    /**
     * Holder account picked in the stock confirm dialog. submitGpOrder uses it once when
     * accountOverride is set and then clears both.
     */
    private AccountInfo.StockHolderInfo selectedHolder;
    private boolean accountOverride;
    /**
     * Stock order waiting for agreement or risk dialogs. The dialogs resend it with pendingParam
     * through sendOrderSubmit.
     */
    private OrderBean pendingOrder;
    private String pendingParam = "0";
    private DetailAdapter detailAdapter;
    private StockDishPoupWindow dishPopup;
    private ZxStockInfo zxStockInfo;
    private TabFragmentAdapter tabAdapter;
    private boolean networkConnected = false;
    /**
     * Price step for the instrument type. When both of its fields are not -1, it sets the decimal
     * places for price stepping and the step label.
     */
    private StockStepPriceBean stepPriceBean;//步进单位
    private boolean supportsQfq;
    private boolean needQuan;
    /**
     * Set by a TrendKlinePageEvent so the next refreshOnResume neither reloads the K-line nor
     * rebuilds the sub pages; cleared at the end of refreshOnResume.
     */
    private boolean skipReload;
    /**
     * Time of the last accepted max-amount query; queryMaxAmount drops calls made within 1000 ms
     * of it.
     */
    private long lastClickTime;
    /**
     * Column ids for the stock position records, read from the trade config by loadPositionColumns
     * and indexed 0..7 when positions are parsed.
     */
    private int[] positionColumns;
    /**
     * Positions cached from the arg1 10 reply; showPositionAmount reads the sellable quantity from
     * here.
     */
    private final ArrayList<StockPosition> stockPositions = new ArrayList<>();
    private char hqStatusChar = '0';
    /**
     * Accumulates one line per placement reply of a batch and is emptied after the result dialog
     * shows.
     */
    private final StringBuilder resultBuilder = new StringBuilder();
    private boolean listScrolled = false;//没操作明细控件前 需要滚动到最下面
    private ProgressDialog divideProgress;
    private DialogUtils progressDialogUtils;
    /**
     * Whether limit and market orders are split into pieces, reread on every onResume.
     */
    private boolean xjDivide = false;
    private boolean sjDivide = false;
    /**
     * Height of the visible window frame on the first layout pass; later passes compare against it
     * to derive the keyboard height.
     */
    private int initialScreenHeight = 0;//初始默认窗口高度
    private int keyboardHeight = 0;//键盘高度
    /**
     * Last queried direction, 0 buy and 1 sell. getMeltdownRisk and the price-ceiling text rely on
     * it, and -1 means none yet.
     */
    private int lastMarketDirection = -1;//0买 1卖

    /**
     * Derives the keyboard height as the drop of the visible frame height from its first value and
     * pads the fast trade panel by it so the inputs stay above the keyboard. Example: first frame
     * 2000 px, keyboard up leaves 1200 px, padding becomes 800 px; back to 2000 gives 0.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect rect = new Rect();
            getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            int currentHeight = rect.height();
            //第一次
            if (initialScreenHeight == 0) {
                initialScreenHeight = currentHeight;
            } else if (initialScreenHeight != currentHeight) {
                //键盘的高度
                keyboardHeight = initialScreenHeight - currentHeight;
            } else {
                keyboardHeight = 0;
            }

            // Under this SDK configuration the padding is always forced back to 0.
            if (app.isSdk && app.mConfigInfo.getQsId() == 75) {
                keyboardHeight = 0;
            }

            fastTradeLayout.setPadding(0, 0, 0, keyboardHeight);
        }
    };

    /**
     * Clears a non-numeric placeholder such as the default price label when the user touches the
     * box, so typing starts from empty. Returning false lets the EditText still handle the touch.
     */
    private final View.OnTouchListener priceTouchListener = new View.OnTouchListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            String price = priceEdit.getText().toString();
            if (!StringUtils.isEmpty(price) && !StringUtils.isNumeric(price)) {
                priceEdit.setText("");
            }
            return false;
        }
    };

    /**
     * 委托价格输入框监听
     */
    private final TextWatcher priceWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            L.d(TAG, "onTextChanged s--->" + s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {
            inputPrice = s.toString();
            if ((!TextUtils.isEmpty(inputPrice)) && (!TextUtils.equals(inputPrice, "对手价")) && (!TextUtils.equals(inputPrice, "挂单价"))) {
                if (NumberUtil.parseDouble(inputPrice) > 0) {
                    if (buyButton.getVisibility() == View.VISIBLE) {
                        if (SM_Define.isReverseBuySell(stockInfo.market, stockInfo.zqlb)) {
                            queryMaxAmount(1);
                            lastMarketDirection = 1;
                        } else {
                            queryMaxAmount(0);
                            lastMarketDirection = 0;
                        }
                    } else if (sellButton.getVisibility() == View.VISIBLE) {
                        if (SM_Define.isReverseBuySell(stockInfo.market, stockInfo.zqlb)) {
                            queryMaxAmount(0);
                            lastMarketDirection = 0;
                        } else {
                            queryMaxAmount(1);
                            lastMarketDirection = 1;
                        }
                    }
                }
            }
        }
    };

    /**
     * Only numeric text updates orderQty; empty or non-numeric text keeps the previous quantity.
     */
    private final TextWatcher handWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            L.d(TAG, "onTextChanged s--->" + s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {
            String num = s.toString();
            if (StringUtils.isNumeric(num))
                orderQty = Integer.parseInt(num);
        }
    };

    /**
     * Keeps the sub-tab indicator in step with swipes and tells the sticky layout which tab type
     * is current, using the market of the stored instrument.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            subIndicator.onScroll(position, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            subIndicator.setSelected(position);
            stickyNavLayout.setCurrentTab(subIndicator.getTabType(position, initFields().market), position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Maps the checked radio to a view. The trend tab shows the trend chart, tabs 2–5 load K-lines
     * with fixed period codes, "更多" only highlights (its popup opens in onClick), and the settings
     * tab launches the settings screen. The cursor then slides from cursorWidth×old to
     * cursorWidth×new; for example from tab 0 to tab 2 with 154 px slots it moves 0→308 px.
     */
    private final RadioGroup.OnCheckedChangeListener tabCheckListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
            moreButton.setTextColor(getResources().getColor(R.color.ql_text_black2));
            // The default 3 is the index for radiobtn_4, whose branch does not assign index.
            int index = 3;
            // 分时
            if (checkedId == R.id.radiobtn_1) {
                // Records connectivity; refreshOnResume re-requests the quote and trade support
                // only while this is false.
                networkConnected = NetUtils.isNetWorkConnected(context);

                trendContainer.setVisibility(View.VISIBLE);
                klineView.setVisibility(View.GONE);

                refreshTradeSupport();

                dismissPeriodPopup();
                moreButton.setText("更多");
                moreButton.setTextSize(15);

                // Lets the next depth or tick update scroll the list to its last row again.
                listScrolled = false;
                index = 0;
            } else if (checkedId == R.id.radiobtn_2) {
                showKLine(1, 5);
                dismissPeriodPopup();
                moreButton.setText("更多");
                moreButton.setTextSize(15);
                index = 1;
            } else if (checkedId == R.id.radiobtn_3) {
                showKLine(2, 6);
                dismissPeriodPopup();
                moreButton.setText("更多");
                moreButton.setTextSize(15);
                index = 2;
            } else if (checkedId == R.id.radiobtn_4) {
                showKLine(3, 7);
                dismissPeriodPopup();
                moreButton.setText("更多");
                moreButton.setTextSize(15);
            } else if (checkedId == R.id.radiobtn_5) {
                index = 4;
                showKLine(12, 8);
                dismissPeriodPopup();
                moreButton.setText("更多");
                moreButton.setTextSize(15);
            }
            // 更多
            else if (checkedId == R.id.radiobtn_6) {
                moreButton.setTextColor(getResources().getColor(R.color.ql_page_theme_color));
                moreButton.setTextSize(15);
                index = 5;
            }
            // 设置
            else if (checkedId == R.id.radiobtn_7) {
                // Keeps the cursor where it was. Because index equals the current tab, qfq support
                // is passed as false while the trend tab is selected.
                index = selectedTab;
                Intent intent = new Intent(getActivity(), KlingSetingActivity.class);
                intent.putExtra("isFromTren", trendContainer.getVisibility() == View.VISIBLE);
                intent.putExtra("supportQfq", (needQuan && index != 0));
                startActivity(intent);
                // Unchecked again so the settings tab can be tapped repeatedly and never stays
                // selected.
                settingButton.setChecked(false);
                dismissPeriodPopup();
            } else {
                // An unknown id moves the cursor to offset -cursorWidth, off the left edge.
                index = -1;
            }

            Animation an = new TranslateAnimation(cursorWidth * selectedTab, cursorWidth * index, 0, 0);
            an.setFillAfter(true);
            an.setDuration(300);
            cursorImage.startAnimation(an);
            selectedTab = index;
        }
    };

    private final OrderConfirmDialog.OrderConfirmListerner confirmListener = () -> submitQqOrder();

    private final OrderConfirmDialog.OrderConfirmListerner gpConfirmListener = () -> submitGpOrder();

    private final CompoundButton.OnCheckedChangeListener timeCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            showDepthList(stockInfo, isChecked);
        }
    };

    /**
     * Opens the order-book popup below the header and hides the arrow while it shows. The popup is
     * built first, but for option markets the method returns before showing it.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dishPopup = new StockDishPoupWindow(context, stockInfo, QLTrendKLineFragment.this);

            if (HqUtil.isQq(stockInfo.market)) return;

            dishPopup.showBelow(headerLayout);
            arrowImage.setVisibility(dishPopup.isShowing() ? View.INVISIBLE : View.VISIBLE);
            dishPopup.setOnDismissListener(() -> {
                arrowImage.setVisibility(View.VISIBLE);
            });
        }
    };

    private final StockSubIndicator.OnItemClickListener subItemClickListener = new StockSubIndicator.OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            viewPager.setCurrentItem(position);
        }
    };

    /**
     * Posts a TrendScrollEvent only when scrollY crosses the header height in either direction.
     * Example: header 300 px; scrolling 250→320 posts true once and 320→280 posts false once.
     */
    private final StickyNavLayoutViewpager.onStickStateChangeListener stickStateListener = new StickyNavLayoutViewpager.onStickStateChangeListener() {
        @Override
        public void onScrollChanged(int scrollY) {
            boolean isStuck = scrollY > headerLayout.getHeight();
            if (scrollStuck) {
                if (scrollY <= headerLayout.getHeight()) {
                    scrollStuck = false;
                    EventBus.getDefault().post(new TrendScrollEvent(isStuck));
                }
            } else {
                if (scrollY > headerLayout.getHeight()) {
                    scrollStuck = true;
                    EventBus.getDefault().post(new TrendScrollEvent(isStuck));
                }
            }
        }

        @Override
        public void onScrollPercent(float alpha) {
        }

        @Override
        public void onStickChanged(boolean isStuck) {
        }
    };

    /**
     * Labels the "更多" tab with the chosen period at a smaller size, closes the popup and loads
     * that period's K-line.
     */
    private final AdapterView.OnItemClickListener periodItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            moreButton.setText(((KLineSettingInfo) periodAdapter.getItem(position)).name);
            moreButton.setTextSize(13);
            dismissPeriodPopup();
            showKLine(((KLineSettingInfo) periodAdapter.getItem(position)).period,
                    ((KLineSettingInfo) periodAdapter.getItem(position)).periodPositon);
        }
    };

    /**
     * 当前合约信息
     */
    public ZxStockInfo initFields() {
        String result = app.spUtils.getString("hyinfo");
        if (TextUtils.isEmpty(result))
            return new ZxStockInfo();
        return new Gson().fromJson(result, ZxStockInfo.class);
    }

    /**
     * 查询股票信息
     */
    @Override
    public void showHq10Info(StockInfo info, int pagerId, boolean isUpdate) {
        if (info == null)
            return;
        // Cleared on any quote so the next onResume requests the quote and trade support again.
        networkConnected = false;
        if (info.pageId == 100) {
            L.i(TAG, "showHq10Info--->pageId:" + info.pageId);
            StockProcess.processHqByKey(indexNowText, info, 5, context);
            // Change percent formatted with two decimals; the returned item also carries the
            // up/down color.
            StockItemData zfItem = STD.getStockItemByPrice_QQ(info.zf, 2, 2, true);
            indexChangeText.setText(zfItem.stockItem + "%");
            indexChangeText.setTextColor(zfItem.colorId);
        } else if (info.pageId == pageIdHq10) {
            if (!isUpdate) {
                stockInfo = info;
                // Positions are fetched only for logged-in stock accounts with local margin
                // calculation; showPositionAmount needs them.
                if (stockType == 4 && app.isGpLogin && app.mConfigInfo.isLocalMarginCalc()) {
                    queryStockPosition();
                }
            } else {
                // A pushed quote for another code (e.g. after a switch) would otherwise overwrite
                // the current instrument.
                if (stockInfo == null || !TextUtils.equals(stockInfo.zqdm, info.zqdm))
                    return;
                stockInfo = info;
            }

            refreshStock(info, true);
            byte priceTimes = info.priceTimes;

            // Ticks are re-requested on every quote reply, so the tick list follows the quote
            // stream.
            requestQqDetail();

            // Only the visible chart is fed: the trend view with depth and extended status, or the
            // K-line view with the quote.
            if (trendContainer.getVisibility() == View.VISIBLE) {
                trendView.setRealStock(info);
                updateTrend(info);
                showDepthList(info, timeTransactionCheck.isChecked());
                requestStockExtra();
            } else if (klineView.getVisibility() == View.VISIBLE) {
                klineView.setStockInfo(info);
            }

            //其他选项卡不需要展示停牌状态
            if (stockInfo.market == 45 && stockInfo.zqlb != 0 && selectedTab == 0) {
                statusText.setVisibility(View.VISIBLE);
                StockDictInfo stockDict = StockDictManager.getInstance().getStockDictInfo(stockInfo.zqdm, stockInfo.market);
                switch (stockInfo.szzqStatus) {
                    case 'Y':
                        statusText.setText("全天停牌");
                        break;
                    case '.':
                        String subPhase = STD.getSubTradingPhaseCodeStatus(stockDict.mSZBSubPhaseList);
                        if (!TextUtils.isEmpty(subPhase)) {
                            if (TextUtils.equals(subPhase, "正常交易") || TextUtils.equals(subPhase, "临时停牌")) {
                                statusText.setText(subPhase);
                            } else {
                                statusText.setText(subPhase + "成交方式 临时停牌");
                            }
                        } else {
                            statusText.setVisibility(View.GONE);
                        }
                        break;
                    case 'H':
                    case 'V':
                        statusText.setText("临时停牌");
                        break;
                }
            } else {
                statusText.setVisibility(View.GONE);
            }

        } else if (info.pageId == pageIdTrend) {
            bdStockInfo = info;
            trendView.setStockInfoBD(bdStockInfo);
            updateBdTrend(bdStockInfo);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_trendkline_fragment;
    }

    @Override
    public void initView() {
        // Restores the last saved period so the first K-line request uses it.
        klineSetting = new Gson().fromJson(SPUtils.getInstance(context).getString("k_setingdata"), KLineSettingInfo.class);
        klinePeriod = klineSetting.period;
        klinePeriodPosition = klineSetting.periodPositon;

        // Presenters are bound to the fragment lifecycle; the Hq10 and Hq32 presenters are created
        // lazily elsewhere.
        trendPresenter = new Hq_04_48_104_Presenter(this, getLifecycle());
        hq45Presenter = new Hq45Presenter(this, getLifecycle());
        hq46Presenter = new Hq46Presenter(this, getLifecycle());
        hq16Presenter = new Hq16Presenter(this, getLifecycle());

        // Minute periods for the "更多" popup as (period code, position, label). TrendKlinePageEvent
        // maps the same labels to the same pairs.
        klineSettings = new ArrayList<>();
        klineSettings.add(new KLineSettingInfo(9, 0, "1分钟"));
        klineSettings.add(new KLineSettingInfo(4, 1, "5分钟"));
        klineSettings.add(new KLineSettingInfo(6, 2, "15分钟"));
        klineSettings.add(new KLineSettingInfo(7, 3, "30分钟"));
        klineSettings.add(new KLineSettingInfo(5, 4, "60分钟"));
        positionColumns = loadPositionColumns(); //读取股票持仓的设置

        // A missing preference falls back to the counterparty-price label.
        dpName = app.spUtils.getString("dp_name");
        if (TextUtils.isEmpty(dpName)) {
            dpName = "对手价";
        }
    }

    /**
     * Binds every view and wires listeners once. selectedTab comes from the "select_page"
     * argument, and initCursor later checks that tab, which runs tabCheckListener.
     */
    @Override
    public void initData() {
        textColor = SkinManager.getInstance().getColor(R.color.qlColorTextmain);
        FrameLayout textMainParent = (FrameLayout) rootView.findViewById(R.id.fr_parent);
        stickyNavLayout = (StickyNavLayoutViewpager) rootView.findViewById(R.id.snLayout);
        headerLayout = (LinearLayout) rootView.findViewById(R.id.ll_header);
        tabGroup = (RadioGroup) rootView.findViewById(R.id.rg_qqbd);
        tabButton1 = (RadioButton) rootView.findViewById(R.id.radiobtn_1);
        tabButton2 = (RadioButton) rootView.findViewById(R.id.radiobtn_2);
        tabButton3 = (RadioButton) rootView.findViewById(R.id.radiobtn_3);
        tabButton4 = (RadioButton) rootView.findViewById(R.id.radiobtn_4);
        tabButton5 = (RadioButton) rootView.findViewById(R.id.radiobtn_5);
        moreButton = (RadioButton) rootView.findViewById(R.id.radiobtn_6);
        settingButton = (RadioButton) rootView.findViewById(R.id.radiobtn_7);
        cursorImage = (ImageView) rootView.findViewById(R.id.cursor);
        tabGroup.setOnCheckedChangeListener(tabCheckListener);
        trendContainer = (LinearLayout) rootView.findViewById(R.id.ll_trendView);
        rightLayout1 = (LinearLayout) rootView.findViewById(R.id.ll_rigth1);
        trendTipLayout = (LinearLayout) rootView.findViewById(R.id.ll_trend_tip);
        rightLayout1.setVisibility(View.VISIBLE);
        buySellLayout = (LinearLayout) rootView.findViewById(R.id.ll_bs);
        detailList = (MyListview) rootView.findViewById(R.id.ll_detail);
        timeTransactionCheck = (CheckBox) rootView.findViewById(R.id.checkbox_time_transaction);

        trendView = (TrendLayout) rootView.findViewById(R.id.trendView);

        allPageButton = (TextView) rootView.findViewById(R.id.btn_allpage);
        allPageButton.setVisibility(View.VISIBLE);//展开图标

        klineView = (KLineFrameLayout) rootView.findViewById(R.id.klineView);
        klineView.setSettingInvisible();
        klineView.setTrendLayout(trendView);

        indexLayout = (LinearLayout) rootView.findViewById(R.id.line_index);
        indexNameText = (TextView) rootView.findViewById(R.id.tvIndexName);
        indexNowText = (TextView) rootView.findViewById(R.id.tvIndexNow);
        indexChangeText = (TextView) rootView.findViewById(R.id.tvIndexZf);

        orderEntryText = (TextView) rootView.findViewById(R.id.tv_order);
        addSelfText = (TextView) rootView.findViewById(R.id.addSelf);
        subSelfText = (TextView) rootView.findViewById(R.id.subSelf);

        fastBuyButton = (Button) rootView.findViewById(R.id.btn_fast_buy);
        fastSellButton = (Button) rootView.findViewById(R.id.btn_fast_sell);
        marginBubble = rootView.findViewById(R.id.bzj_float);

        separatorView1 = rootView.findViewById(R.id.view1);
        separatorView2 = rootView.findViewById(R.id.view2);

        //快捷交易区域
        fastTradeLayout = (LinearLayout) rootView.findViewById(R.id.line_fasttrade);

        //交易栏目关闭按钮
        closeText = (TextView) rootView.findViewById(R.id.tv_close);
        //价格减号布局
        priceDelLayout = (LinearLayout) rootView.findViewById(R.id.ll_price_del);
        priceDelText = (TextView) rootView.findViewById(R.id.tv_del_unit);
        //价格编辑框
        priceEdit = (EditText) rootView.findViewById(R.id.tv_price);
        //价格加号布局
        priceAddLayout = (LinearLayout) rootView.findViewById(R.id.ll_price_add);
        priceAddText = (TextView) rootView.findViewById(R.id.tv_add_unit);
        //委托数量减
        handDelLayout = (LinearLayout) rootView.findViewById(R.id.ll_hand_del);
        handDelText = (TextView) rootView.findViewById(R.id.tv_hand_del_unit);
        handEdit = (EditText) rootView.findViewById(R.id.et_hand);
        handAddLayout = (LinearLayout) rootView.findViewById(R.id.ll_hand_add);
        handAddText = (TextView) rootView.findViewById(R.id.tv_hand_add_unit);

        //可买
        buyNumLayout = (LinearLayout) rootView.findViewById(R.id.ll_buy_num);
        buyNumText = (TextView) rootView.findViewById(R.id.tv_buy_num);
        //可卖
        sellNumLayout = (LinearLayout) rootView.findViewById(R.id.ll_sell_num);
        sellNumText = (TextView) rootView.findViewById(R.id.tv_sell_num);
        //涨停价
        upPriceLayout = (LinearLayout) rootView.findViewById(R.id.ll_up_price);
        upPriceText = (TextView) rootView.findViewById(R.id.tv_up_price);
        //跌停价
        downPriceLayout = (LinearLayout) rootView.findViewById(R.id.ll_down_price);
        downPriceText = (TextView) rootView.findViewById(R.id.tv_down_price);

        TextView buyPriceText = (TextView) rootView.findViewById(R.id.tv_bPrice);
        TextView sellPriceText = (TextView) rootView.findViewById(R.id.tv_sPrice);
        //买入
        buyButton = (Button) rootView.findViewById(R.id.btn_buy);
        sellButton = (Button) rootView.findViewById(R.id.btn_sell);
        statusText = (TextView) rootView.findViewById(R.id.tv_status);
        timeTransactionCheck.setOnCheckedChangeListener(timeCheckListener);
        subIndicator = (StockSubIndicator) rootView.findViewById(R.id.subIndicator);
        viewPager = (ViewPagerFixed) rootView.findViewById(R.id.id_stickynavlayout_viewpager);
        subIndicator.setOnItemClickListener(subItemClickListener);

        moreButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        allPageButton.setOnClickListener(this);
        fastBuyButton.setOnClickListener(this);
        fastSellButton.setOnClickListener(this);

        indexNameText.setOnClickListener(this);

        orderEntryText.setOnClickListener(this);
        addSelfText.setOnClickListener(this);
        subSelfText.setOnClickListener(this);
        closeText.setOnClickListener(this);
        priceDelLayout.setOnClickListener(this);
        priceAddLayout.setOnClickListener(this);
        handDelLayout.setOnClickListener(this);
        handAddLayout.setOnClickListener(this);
        upPriceLayout.setOnClickListener(this);
        downPriceLayout.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        sellButton.setOnClickListener(this);

        priceEdit.setOnClickListener(this);
        separatorView1.setOnClickListener(this);
        separatorView2.setOnClickListener(this);

        priceEdit.addTextChangedListener(priceWatcher);
        priceEdit.setOnTouchListener(priceTouchListener);
        handEdit.addTextChangedListener(handWatcher);
        stickyNavLayout.setOnStickStateChangeListener(stickStateListener);

        selectedTab = getArguments().getInt("select_page", 0);

        detailAdapter = new DetailAdapter(context);
        detailList.setAdapter(detailAdapter);
        // Tapping any tick row toggles the depth checkbox, switching between the two-level and
        // five-level ladder.
        detailList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                timeTransactionCheck.setChecked(!timeTransactionCheck.isChecked());
            }
        });

        // Indicator changes in the K-line view are kept in klineTargetId; period changes reported
        // here are ignored.
        klineView.setOnPeriodClickListener(new KLineFrameLayout.PeriodClickListener() {

            @Override
            public void onTargetChanged(int targetId) {
                klineTargetId = targetId;
            }

            @Override
            public void onPeriodChanged(int p) {
            }
        });
    }

    /**
     * Single dispatcher for the panel, header and tab controls. Trading entries (order screen,
     * fast buy, fast sell) go through checkBrowseRisk first in browse mode; the others act at
     * once.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.radiobtn_6) {
            if (periodPopup != null && periodPopup.isShowing())
                dismissPeriodPopup();
            else
                showPeriodPopup();
        } else if (id == R.id.tvIndexName) {
            showIndexPopup();
        } else if (id == R.id.tv_order) {

            // stockType is recomputed from the live quote at click time, then the matching login
            // is demanded before the order screen opens.
            MyConsumer<Object> myConsumer = new MyConsumer<Object>() {
                @Override
                public void accept(Object o) {
                    stockType = StockType.getStockTypeByStock(stockInfo);
                    if (stockType == 10) {
                        if (!app.isTradeLogin) {
                            if (BrokersInfo.BrokersUtil.isZhhtBrokers()) {
                                startZhhtLogin(getActivity(), 1);
                            } else if (pageType == 75 && app.isSdk) {
                                gotoQqLogin(id);
                            } else {
                                Postcard postcard = ARouterUtils.build("/options/activity/LoginForQQActivity");
                                postcard.withInt("from_which_page", 2);
                                ARouterUtils.navigate(postcard, getActivity(), 1);
                            }
                        } else {
                            // Tells listeners to reset their position state before the order
                            // screen opens.
                            EventBus.getDefault().post(new PositionEvent(PositionEvent.EventType.TYPE_RESET, null));
                            startActivity(HqUtil.getIntent(new Intent(getActivity(), OrderActivity.class)));
                        }
                    } else if (stockType == 4) {
                        if (!app.isGpLogin) {
                            if (BrokersInfo.BrokersUtil.isZhhtBrokers()) {
                                startZhhtLogin(getActivity(), 1);
                            } else {
                                Postcard postcard = ARouterUtils.build("/hsstock/activity/LoginForGPActivity");
                                postcard.withInt("from_which_page", 2);
                                ARouterUtils.navigate(postcard, getActivity(), 1);
                            }
                        } else {
                            startActivity(HqUtil.getIntent(new Intent(getActivity(), OrderActivity.class)));
                        }
                    }
                }
            };
            // In browse mode the action only runs after the risk warning is accepted.
            if (app.isBrowse) {
                checkBrowseRisk(myConsumer);
            } else {
                myConsumer.accept("");
            }

        } else if (id == R.id.addSelf) {
            updateSelf(id);
        } else if (id == R.id.subSelf) {
            updateSelf(id);
        } else if (id == R.id.btn_fast_buy) {

            MyConsumer<Object> myConsumer = new MyConsumer<Object>() {
                @Override
                public void accept(Object o) {
                    fastBuy(id);
                }
            };
            if (app.isBrowse) {
                checkBrowseRisk(myConsumer);
            } else {
                myConsumer.accept("");
            }

        } else if (id == R.id.btn_fast_sell) {

            MyConsumer<Object> myConsumer = new MyConsumer<Object>() {
                @Override
                public void accept(Object o) {
                    fastSell(id);
                }
            };
            if (app.isBrowse) {
                checkBrowseRisk(myConsumer);
            } else {
                myConsumer.accept("");
            }

        } else if (id == R.id.tv_close) {
            // The keyboard is hidden first so the layout listener resets the panel padding.
            hideSoftInput();
            setFastTradeVisible(false);
        } else if (id == R.id.ll_price_del) {
            adjustPrice(id);
        } else if (id == R.id.ll_price_add) {
            adjustPrice(id);
        } else if (id == R.id.ll_hand_del) {
            adjustHand(id);
        } else if (id == R.id.ll_hand_add) {
            adjustHand(id);
        } else if (id == R.id.ll_up_price) {
            // Copying a limit price into the box fires priceWatcher, which re-queries the max
            // quantity at that price.
            if (upLimitItem != null && !TextUtils.isEmpty(upLimitItem.stockItem)) {
                priceEdit.setText(upLimitItem.stockItem);
            }
        } else if (id == R.id.ll_down_price) {
            if (downLimitItem != null && !TextUtils.isEmpty(downLimitItem.stockItem)) {
                priceEdit.setText(downLimitItem.stockItem);
            }
        } else if (id == R.id.tv_price) {
            // 点击价格输入框不做处理
        } else if (id == R.id.btn_buy) {
            // stockType picks the path: 10 goes through the risk reminder and option confirm, 4
            // through the stock confirm, and any other type does nothing.
            if (stockType == 10) {
                checkRiskAndOrder(id);
            } else if (stockType == 4) {
                showGpConfirm(id);
            }
        } else if (id == R.id.btn_sell) {
            if (stockType == 10) {
                checkRiskAndOrder(id);
            } else if (stockType == 4) {
                showGpConfirm(id);
            }
        } else if (id == R.id.btn_allpage) {
            // The landscape screen receives the instrument identity and the trend indicator id so
            // it can show the same view.
            Intent intent = new Intent(context, LandscapeActivity.class);
            Bundle bundle = new Bundle();
            ZxStockInfo field = initFields();
            bundle.putByte("market", field.market);
            bundle.putString("zqdm", field.zqdm);
            bundle.putByte("zqlb", field.zqlb);
            bundle.putInt("trendTargetId", trendView.getTargetId());
            intent.putExtra("bundle", bundle);
            context.startActivity(intent);
        }
    }

    /**
     * Accepts only pager-16 replies. Every branch redraws the K-line from the cached klineData. A
     * non-empty list whose first code matches the current instrument is kept in the field for
     * later incremental redraws; otherwise the stored list is cleared.
     */
    @Override
    public void showQuanXiList(QuanXiList quanXiList, int pagerId) {
        if (pagerId != 16) {
            return;
        }
        if (quanXiList != null && quanXiList.size() != 0) {
            if (!TextUtils.equals(quanXiList.get(0).zqdm, stockInfo.zqdm)) {
                if (this.quanXiList != null) this.quanXiList.clear();
                klineView.refreshDataWithTag(new Gson().toJson(klineData), quanXiList, stockInfo.zqdm);
                return;
            }
            this.quanXiList = quanXiList;
            klineView.refreshDataWithTag(new Gson().toJson(klineData), quanXiList, stockInfo.zqdm);
        } else {
            if (this.quanXiList != null) this.quanXiList.clear();
            klineView.refreshDataWithTag(new Gson().toJson(klineData), quanXiList, stockInfo.zqdm);
        }
    }

    /**
     * 周期下拉框
     */
    private void showPeriodPopup() {
        // Builds a fresh popup each time with the five minute periods, highlighting the one whose
        // name equals the "更多" label. The popup is 1.1× the button width, 30 px below it, and
        // focusable so an outside touch dismisses it.
        View popWindowView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.ql_view_dropdownlist_popupwindow, null, false);
        ListView popListView = (ListView) popWindowView.findViewById(R.id.listView);
        periodAdapter = new QuickAdapter<KLineSettingInfo>(getContext(), R.layout.ql_item_listview_textview, klineSettings) {
            @Override
            protected void convert(BaseAdapterHelper helper, KLineSettingInfo item) {
                helper.setText(R.id.tv_label, item.name);
                TextView tvLabel = (TextView) helper.getView(R.id.tv_label);
                TextSizeUtils.setTextSize(tvLabel, QLTrendKLineFragment.this.getContext(), R.dimen.page_center_caption_size);
                if (StringUtils.isEqual(moreButton.getText().toString().trim(), item.name)) {
                    tvLabel.setTextColor(getResources().getColor(R.color.ql_page_theme_color));
                } else {
                    tvLabel.setTextColor(getResources().getColor(R.color.ql_text_main));
                }
                ((FrameLayout) helper.getView(R.id.frame_1)).setBackgroundColor(getResources().getColor(R.color.ql_page_bg));
            }
        };

        popListView.setAdapter(periodAdapter);
        popListView.setOnItemClickListener(periodItemClickListener);

        periodPopup = new PopupWindow(popWindowView, (int) (moreButton.getWidth() * 1.1), ViewGroup.LayoutParams.WRAP_CONTENT);
        periodPopup.setBackgroundDrawable(getResources().getDrawable(R.color.bg_gray));
        periodPopup.setFocusable(true);
        periodPopup.showAsDropDown(moreButton, 0, 30);
    }

    /**
     * startZhhtLogin sets loginFromPage to 13; this caller overrides it to 12 afterwards, so the
     * order of these two lines matters.
     */
    private void gotoZhhtLogin() {
        startZhhtLogin((Activity) null, (Integer) null);
        app.loginFromPage = 12;
    }

    /**
     * The layout listener is registered on the activity's decor view and removed in onDestroy. In
     * the SDK build (pageType 75) the first quote connection is obtained early.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //注册 软键盘弹起 监听
        getActivity().getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        if (pageType == 75) {
            NettyManager.getInstance().getHqNet1();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    /**
     * 重新查询股票信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(ResetStockEvent event) {
        if (stockInfo != null && TextUtils.equals(stockInfo.zqdm, event.stockInfo.zqdm) && stockInfo.market == event.stockInfo.market && stockInfo.zqlb == event.stockInfo.zqlb) {
            refreshTradeSupport();
            EventBus.getDefault().removeStickyEvent(event);
        } else {
            hasFullDayTrend = false;
            trendData = null;
            bdTrendData = null;
            klineData = new KLineData();

            onResume();
            resetView();

            if (stickyNavLayout != null) {
                stickyNavLayout.scrollTo(0, 0);
            }

            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    /**
     * Hidden fragments unsubscribe and detach presenters; showing again reverses both.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            registerEventBus();
            resumePresenters();
        } else {
            unregisterEventBus();
            pausePresenters();
        }
    }

    /**
     * Clearing networkConnected makes the next resume re-request quote and trade support.
     */
    @Override
    public void onPause() {
        super.onPause();
        networkConnected = false;

        pausePresenters();

        unregisterEventBus();
    }

    /**
     * Split flags are read after the reload so the next confirm dialog uses current preferences.
     */
    @Override
    public void onResume() {
        super.onResume();

        refreshOnResume();

        xjDivide = TradeUtilQQ.isXjDivide();
        sjDivide = TradeUtilQQ.isSjDivide();
    }

    /**
     * A type-4 multi event reloads the screen only while this fragment is visible inside the trend
     * activity.
     */
    @Override
    public void onMultiEvent(MultiEvent event) {
        super.onMultiEvent(event);
        Activity activity = ActivityManagerUtil.getInstance().getCurrentActivity();
        if (!isHidden() && event.getType() == 4 && activity instanceof QLTrendKlineActivity) {
            onResume();
        }
    }

    /**
     * Type 2 marks a per-instrument news request built from the stored instrument.
     */
    @Override
    public NewsTitleBean getNewsTitle() {
        ZxStockInfo info = initFields();
        if (null == info)
            return null;
        NewsTitleBean newsTitleBean = new NewsTitleBean();
        newsTitleBean.market = info.market;
        newsTitleBean.code = info.zqdm;
        newsTitleBean.type = 2;
        return newsTitleBean;
    }

    @Override
    public void showNewsList(List<NewsResponse> bookMarkBeans) {
    }

    /**
     * 创业板的数据 只用更新数据
     */
    @Override
    public void showHq45Info(Hq45Bean cybInfo, boolean isUpData) {
        // Stores the Hq45 reply, re-evaluates the normal-state flag and status text, and copies
        // the derived market status char into stockInfo so showGpConfirm can use it.
        if (cybInfo != null && stockInfo != null) {
            this.hq45Bean = cybInfo;
            cybStatusFlag = CybStatusUtil.isHq45Normal(cybInfo, stockInfo.zqlb);
            refreshCybStatus();
            hqStatusChar = CybStatusUtil.getHq45HqStatus(cybInfo, stockInfo.zqlb);
            stockInfo.hqStatus = hqStatusChar;
        }
    }

    /**
     * Applies only to instruments KcbCybUtil classes as CYB. A whole-day suspension shows dashes.
     * Otherwise the first (non-update) reply also requests Hq45 so both sources are present before
     * the text is chosen.
     */
    @Override
    public void showHq46Info(Hq46Bean cybInfo, boolean isUpData) {
        if (!KcbCybUtil.isCYB(stockInfo.market, stockInfo.zqlb)) {
            return;
        }
        cybSuspended = CybStatusUtil.isHq46Suspended(cybInfo);//全天停牌状态

        this.hq46Bean = cybInfo;
        if (cybSuspended) {
            kcbHeadView.setStatusText("----");
        } else {
            if (!isUpData)
                hq45Presenter.requestHq45();
            refreshCybStatus();
        }
    }

    /**
     * Status text priority: suspended shows dashes; a normal Hq45 state uses the Hq45 text; else
     * an Hq46 status if present; else the Hq45 text. CYB instruments write to the KCB header, all
     * others to the status header.
     */
    private void refreshCybStatus() {
        if (cybSuspended) {
            kcbHeadView.setStatusText("----");
            return;
        }
        String status;
        if (cybStatusFlag) {
            status = CybStatusUtil.getHq45StatusText(hq45Bean, stockInfo.zqlb);
        } else if (CybStatusUtil.hasHq46Status(hq46Bean)) {
            status = CybStatusUtil.getHq46StatusText(hq46Bean);
        } else {
            status = CybStatusUtil.getHq45StatusText(hq45Bean, stockInfo.zqlb);
        }
        if (KcbCybUtil.isCYB(stockInfo.market, stockInfo.zqlb)) {
            kcbHeadView.setStatusText(status);
        } else {
            statusHeadView.setStatusText(status);
        }
    }

    /**
     * 初始化tab游标
     */
    private void initCursor() {
        // Centers a 60 dp cursor inside one slot. Example: 1080 px screen, 7 children → 154 px
        // slots; 60 dp at density 3 is 180 px, so the offset is (154−180)/2 = −13 px. Checking the
        // selected child then triggers tabCheckListener.
        cursorWidth = screenWidth / tabGroup.getChildCount();
        int offset = (int) ((cursorWidth - DensityUtils.dp2px(context, 60)) / 2f);
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        cursorImage.setImageMatrix(matrix);

        //选中当前的TAB
        View currentView = tabGroup.getChildAt(selectedTab);
        if (currentView instanceof RadioButton) {
            RadioButton currentButton = (RadioButton) currentView;
            currentButton.setChecked(true);
        }
    }

    /**
     * 初始化头部标题内容
     */
    private void initHeader() {
        // Rebuilt on every refresh. All three header variants are added and refreshStockHeader
        // later shows one. measureTopView lets the sticky layout pick up the new header height.
        if (headerLayout == null) return;

        headerLayout.removeAllViews();

        stockHeadView = new QlgStockHeadView(context);
        stockHeadView.setOnClickListener(clickListener);
        headerLayout.addView(stockHeadView);

        kcbHeadView = new QlgStockKCBHeadView(context);
        kcbHeadView.setOnClickListener(clickListener);
        statusHeadView = new QlgStockStatusHeadView(context);

        headerLayout.addView(kcbHeadView);
        headerLayout.addView(statusHeadView);

        arrowImage = new ImageView(context);
        arrowImage.setImageResource(R.mipmap.redarrow_down_white);
        arrowImage.setPadding(0, (int) getResources().getDimension(R.dimen.SPACE_5), 0, (int) getResources().getDimension(R.dimen.SPACE_5));
        headerLayout.addView(arrowImage);
        arrowImage.setOnClickListener(clickListener);

        stickyNavLayout.measureTopView();
    }

    /**
     * Nulling the field makes onClick's toggle build a new popup on the next tap.
     */
    private void dismissPeriodPopup() {
        if (periodPopup != null && periodPopup.isShowing()) {
            periodPopup.dismiss();
        }
        periodPopup = null;
    }

    /**
     * 判断当前股票是否为期权标的
     */
    private boolean isOptionStock() {
        // True when the stored instrument is in market 1 or 2 and its trimmed code equals the
        // trimmed code of a menu entry in the same market.
        ZxStockInfo field = initFields();
        if (field != null && (field.market == 2 || field.market == 1) && app.mTMenu != null) {
            List<TypeTmenu> menuList = app.mTMenu.menuList;
            if (null != menuList && menuList.size() > 0) {
                for (TypeTmenu menu : app.mTMenu.menuList) {
                    if (null != menu && menu.market == field.market && !StringUtils.isEmpty(menu.code) && !StringUtils.isEmpty(field.zqdm) && field.zqdm.trim().equals(menu.code.trim())) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Quantity step for the +/- buttons: options use the "dp_add_number" preference or 1, stocks
     * use 100, other types 0.
     */
    private int getHandStep() {
        int step;
        if (stockType == 10) {
            String hand = app.spUtils.getString("dp_add_number");
            if (!StringUtils.isEmpty(hand)
                    && StringUtils.isNumeric(hand)) {
                step = Integer.parseInt(hand);
            } else {
                step = 1;
            }
        } else {
            step = stockType == 4 ? 100 : 0;
        }
        return step;
    }

    /**
     * Returns a warning when the order price reaches the breaker band around rdckPrice. lower =
     * min(0.5×ref, ref − VOLUNIT×0.001), upper = max(1.5×ref, ref + VOLUNIT×0.001), both in raw
     * units then formatted with priceTimes. Example: ref 10000, VOLUNIT 10000 → lower min(5000,
     * 9990) = 5000, upper max(15000, 10010) = 15000. A buy at or above upper, or a sell at or
     * below lower, gets the text.
     */
    private String getMeltdownRisk() {
        isMarketPrice = false;
        if (!app.mConfigInfo.isMeltdownCheck()) return "";
        if (isMarketPrice) return "";
        if (stockInfo == null) return "";
        if (stockInfo.rdckPrice == 0) return "";
        if (lastMarketDirection == -1) return "";

        float reant = (float) Math.min((float) stockInfo.rdckPrice * 0.5, stockInfo.rdckPrice - stockInfo.VOLUNIT.shortValue() * 0.001);
        String rdck = NumConverter.Int2Decimal(reant, stockInfo.priceTimes, stockInfo.priceTimes);

        L.d(TAG, "下熔断参考价:" + rdck);
        reant = (float) Math.max((float) stockInfo.rdckPrice * 1.5, stockInfo.rdckPrice + stockInfo.VOLUNIT.shortValue() * 0.001);

        String zt = NumConverter.Int2Decimal(reant, stockInfo.priceTimes, stockInfo.priceTimes);
        double rdck_t = NumberUtil.parseDouble(rdck);
        double zt_t = NumberUtil.parseDouble(zt);
        double wt = NumberUtil.parseDouble(getEntrustPrice());
        switch (lastMarketDirection) {
            case 0:
                if (wt < zt_t) return "";
                return "您的委托价格可能触发熔断,";
            case 1:
                if (wt > rdck_t) return "";
                return "您的委托价格可能触发熔断,";
        }

        return "";
    }

    /**
     * Concatenates option warnings: deep out-of-the-money, near expiry, flagged contract, breaker
     * band and price ceiling, then a closing tip. An empty result lets checkRiskAndOrder skip the
     * dialog. Moneyness uses xsd when nonzero; otherwise calls use (close−cost)/cost and puts
     * (cost−close)/close. Example: call, close 2.5, costPrice 2.8 → −10.7 %, which is ≤ −10 and
     * adds the text.
     */
    private String getRiskMessage() {
        contractType = initFields().hytype;
        String s = "";
        if (stockInfo == null) return s;

        double close = stockInfo.titleNow;
        // Without a live price, the previous close of the first menu entry whose name appears in
        // the contract name is used.
        if (close <= 0) {
            for (TypeTmenu typeTmenu : app.mTMenu.menuList) {
                if (stockInfo.zqmc_qq.contains(typeTmenu.name.trim())) {
                    close = typeTmenu.yesterday;
                    break;
                }
            }
        }

        if (TextUtils.isEmpty(contractType)) {
            L.d(TAG, "getRiskMsg: 合约类型为空");
            return "";
        }

        double now;
        //接口数据xsd不为0 直接取 xsd为虚实度
        if (stockInfo.xsd != 0) {
            now = Double.parseDouble(NumConverter.Int2Decimal(stockInfo.xsd, 2, 2));
        } else {
            if (TextUtils.equals(contractType, "C")) {
                now = calcPercent(close, costPrice);
                L.i("认购虚实度==" + now);
            } else {
                now = calcPercent(costPrice, close);
                L.i("认沽虚实度==" + now);
            }
        }

        if (now <= -10) {
            s += context.getResources().getString(R.string.order_risk_xs);
        }

        if (!TextUtils.isEmpty(expiryDate)) {
            // Calendar days from today to expiry. Zero gives the same-day text, a negative result
            // is shown as 0, and anything up to 5 is shown as the count.
            int i = DateUtils.daysBetweenCurDate(expiryDate);
            if (i <= 5) {
                if (i == 0) {
                    s += context.getResources().getString(R.string.order_risk_today_dq);
                } else if (i < 0) {
                    s += String.format(context.getResources().getString(R.string.order_risk_dq), 0);
                } else {
                    s += String.format(context.getResources().getString(R.string.order_risk_dq), i);
                }
            }
        }

        try {
            // The flagged-contract text is added when riskFlag is nonzero or the trimmed contract
            // name ends in "A" or "B".
            if (!StringUtils.isEmpty(stockInfo.zqmc_qq) && (riskFlag != 0 || stockInfo.zqmc_qq.trim().endsWith("A") || stockInfo.zqmc_qq.trim().endsWith("B"))) {
                s += context.getResources().getString(R.string.order_risk_tz);
            }
        } catch (Resources.NotFoundException e) {
            L.e(e.getMessage());
        }

        String meltdownRisk = getMeltdownRisk();
        if (!TextUtils.isEmpty(meltdownRisk)) {
            s = s + meltdownRisk;
        }

        // The ceiling helper takes 1 for buy, 2 for sell and -1 when no direction has been
        // queried.
        int i1 = -1;
        if (lastMarketDirection == 0) {
            i1 = 1;
        } else if (lastMarketDirection == 1) {
            i1 = 2;
        }

        s = s + EntrustingPriceUtils.getCeilingPriceString(context, getEntrustPrice(), stockInfo, i1, false);
        // The closing tip is only appended when at least one warning is present.
        if (!TextUtils.isEmpty(s)) {
            s += context.getResources().getString(R.string.order_risk_tip);
        }

        return s;
    }

    /**
     * 读取股票持仓列表的列配置
     */
    private int[] loadPositionColumns() {
        // Reads the column count (default 8), then for each "c<i>" entry takes the third comma
        // field and from that the second colon field as the column id. Example: "a,b,c:12" →
        // "c:12" → 12.
        MIniFile tradeCfg = QlMobileApp.getInstance().getTradeCfg();

        int nCn = tradeCfg.ReadInt("tra_股票持仓列表", "cn", 8);

        int[] result = new int[nCn];

        for (int i = 0; i < nCn; i++) {
            String value = tradeCfg.ReadString("tra_股票持仓列表", "c" + (i + 1), "");
            value = STD.getValue(value, 3, ',');
            result[i] = STD.getValueInt(value, 1, ':');
        }
        return result;
    }

    /**
     * 获得委托价格
     *
     * @return 委托价格的格式为String类型
     */
    private String getEntrustPrice() {
        // Turns the price box into a number string. Numeric text is returned as is. "对手价" resolves
        // to the opposite best price (buy → best ask, sell → best bid) and "挂单价" to the own side.
        // Anything unresolved yields "0", which callers reject as an invalid price.
        String btwNum = priceEdit.getText().toString().trim();
        if (!StringUtils.isEmpty(btwNum)) {
            if (StringUtils.isNumeric(btwNum)) {
                return btwNum;
            }

            if (StringUtils.isEqual("对手价", btwNum)) {
                if (buyButton.getVisibility() == View.VISIBLE && sellPriceItem != null)
                    return sellPriceItem.stockItem;
                if (sellButton.getVisibility() == View.VISIBLE && buyPriceItem != null)
                    return buyPriceItem.stockItem;
            } else if (TextUtils.equals("挂单价", btwNum)) {
                if (buyButton.getVisibility() == View.VISIBLE && sellPriceItem != null)
                    return buyPriceItem.stockItem;
                if (sellButton.getVisibility() == View.VISIBLE && buyPriceItem != null)
                    return sellPriceItem.stockItem;
            }

        }
        return "0";
    }

    /**
     * Label for the confirm dialog. The limit labels apply when the resolved price string equals
     * the trimmed limit string; everything else counts as a plain limit order.
     */
    private String getPriceType() {
        String btwNum = priceEdit.getText().toString().trim();
        if (!StringUtils.isEmpty(btwNum)) {
            if (StringUtils.isEqual("对手价", btwNum)) {
                return "对手价";
            } else if (TextUtils.equals("挂单价", btwNum)) {
                return "挂单价";
            } else if ((upLimitItem != null && !StringUtils.isEmpty(upLimitItem.stockItem.trim()))
                    && StringUtils.isEqual(upLimitItem.stockItem.trim(), getEntrustPrice())) {
                return "涨停价";
            } else if (downLimitItem != null && !StringUtils.isEmpty(downLimitItem.stockItem.trim())
                    && StringUtils.isEqual(downLimitItem.stockItem.trim(), getEntrustPrice())) {
                return "跌停价";
            }
        }
        return "限价";
    }

    /**
     * Single entry point for re-requesting the quote and refreshing the qfq flags, used by tab
     * changes, resume and instrument resets.
     */
    private void refreshTradeSupport() {
        initTradeSupport();
    }

    /**
     * The ticks and order book of the previous instrument stay on screen until the new replies
     * arrive, so they are cleared when the instrument changes.
     */
    private void resetView() {
        detailAdapter.setData(null, stockInfo);
        buySellLayout.removeAllViews();
    }

    /**
     * Reattaches the views. The K-line presenter is destroyed on pause and reattached here when it
     * exists; requestKLine recreates it if null.
     */
    private void resumePresenters() {
        if (null != newsPresenter) {
            newsPresenter.resume();
        }

        if (null != hq10Presenter) {
            hq10Presenter.attachView(this);
        }

        if (hq32Presenter != null) hq32Presenter.attachView(this);
    }

    /**
     * Cancels the pending quote request so replies do not arrive while paused or hidden.
     */
    private void pausePresenters() {
        if (null != newsPresenter) {
            newsPresenter.pause();
        }
        if (null != hq10Presenter) {
            hq10Presenter.cancelRequest();//取消网络请求
        }

        if (hq32Presenter != null) hq32Presenter.onDestroy(this);
    }

    /**
     * 展示的指数
     */
    private void loadIndexStocks() {
        // Picks the config section by market group, reads entries shaped "name,market,code,zqlb",
        // shows the name at indexPosition and requests its quote with page 100, which showHq10Info
        // routes to the ticker row.
        indexType = initFields().market;
        MIniFile hqCfg = QlMobileApp.getInstance().getHqCfg();
        String szCn_number;

        if (HQmenuAuthManager.isHkMarket(indexType)) {
            szCn_number = "走势港股指数";
        } else if (HQmenuAuthManager.isUsMarket(indexType)) {
            szCn_number = "走势美股指数";
        } else {
            szCn_number = "走势沪深指数";
        }

        String nxInd_c;
        indexStocks.clear();
        StockInfo stock;
        int num = hqCfg.ReadInt(szCn_number, "num", 0);
        for (int i = 1; i <= num; i++) {
            nxInd_c = hqCfg.ReadString(szCn_number, "c" + i, "");
            stock = new StockInfo();
            stock.zqmc = STD.getValue(nxInd_c, 1, ',');
            stock.market = (byte) STD.getValueInt(nxInd_c, 2, ',');
            stock.zqdm = STD.getValue(nxInd_c, 3, ',');
            stock.zqlb = (byte) STD.getValueInt(nxInd_c, 4, ',');
            indexStocks.add(stock);
        }

        if (hq10Presenter == null) {
            hq10Presenter = new Hq10Presenter(this, getLifecycle());
        }
        if (indexPosition > indexStocks.size() - 1) indexPosition = 0;

        stock = indexStocks.get(indexPosition);
        indexNameText.setText(stock.zqmc);
        hq10Presenter.requestHq10ByNet(NettyManager.getInstance().getHqNet1(), stock.market, stock.zqdm, 100);
    }

    /**
     * Order matters: the quantity is reset for the current type, the header is rebuilt before the
     * cursor checks a tab (which may load a chart), and sub pages are rebuilt last unless
     * skipReload is set.
     */
    private void refreshAll() {
        resetHandCount();

        initHeader();
        initCursor();

        loadIndexStocks();
        updateSelfButtons();

        if (!skipReload) {
            refreshTabs();
        }
    }

    /**
     * EventBus is registered first so pending sticky events arrive during this refresh. Dropping
     * both trend caches makes the next quote trigger a full trend request through updateTrend.
     * Flags are cleared at the end so the skip applies to one refresh only.
     */
    private void refreshOnResume() {
        registerEventBus();

        adjustTrendHeight();
        trendData = null;
        bdTrendData = null;

        if (klineView != null && klineView.getVisibility() == View.VISIBLE && !skipReload) {
            showKLine(klinePeriod, klinePeriodPosition);
        }

        refreshAll();
        if (!isHidden()) {
            resumePresenters();

            if (!networkConnected) {
                refreshTradeSupport();
            }
        }

        skipReload = false;
        listScrolled = false;
    }

    /**
     * Exactly one of add/remove is shown, depending on whether the stored code and market are
     * already in the watch list.
     */
    private void updateSelfButtons() {
        ZxStockInfo fields = initFields();
        inSelfStock = false;
        subSelfText.setVisibility(View.GONE);
        addSelfText.setVisibility(View.GONE);
        for (ZxStockInfo s : app.mZxStockInfos) {
            if (TextUtils.equals(s.zqdm, fields.zqdm) && s.market == fields.market) {
                inSelfStock = true;
                break;
            }
        }

        if (inSelfStock) {
            subSelfText.setVisibility(View.VISIBLE);
        } else {
            addSelfText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only for broker id 11 when no contract account is known yet for this market.
     */
    private void requestAccountInfo() {
        if (app.getQSIDFromMIniFile() == 11 && StringUtils.isEmpty(app.qqAccountInfo.getQqHyAccount(stockInfo.market))) {
            RequestAcuntInfor.getInstance().requestAccountInfo();
        }
    }

    /**
     * 设置明细控件滚动到最后一条数据
     */
    private void scrollListToBottom() {
        // Runs once until listScrolled is reset. The post defers the scroll until after the
        // adapter change is laid out, and the flag is set only when rows exist, so an empty list
        // tries again next time.
        if (listScrolled) {
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (detailAdapter.getCount() > 0) {
                    detailList.setSelection(detailAdapter.getCount() - 1);
                    listScrolled = true;
                }
            }
        });
    }

    /**
     * 股票交易委托下单
     */
    private void submitGpOrder() {
        // Validates the price text, holder account, fund account and code, then builds
        // pendingOrder with the price captured in showGpConfirm. A holder picked in the confirm
        // dialog replaces the main account once.
        if (null == app || null == app.mTradegpNet) return;
        String price = priceEdit.getText().toString().trim();
        if (TextUtils.isEmpty(price)) {
            Toast.makeText(context, "委托价格无效", Toast.LENGTH_LONG).show();
            return;
        }

        String gddm = app.gpAccountInfo.getMainAccount(stockInfo.market);

        if (accountOverride && selectedHolder != null) gddm = selectedHolder.gdzh;

        if (TextUtils.isEmpty(gddm)) {
            Toast.makeText(context, "股东账号不能为null", Toast.LENGTH_LONG).show();
            return;
        }

        String zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        if (TextUtils.isEmpty(zjzh)) {
            Toast.makeText(context, "资金账号不能为null", Toast.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(stockInfo.zqdm)) {
            Toast.makeText(context, "交易市场不能为null", Toast.LENGTH_LONG).show();
            return;
        }

        app.mTradegpNet.setHandler(mainHandler);
        pendingOrder = new OrderBean();
        pendingOrder.gdzh = gddm;
        pendingOrder.market = stockInfo.market;
        // Market 43 is sent as market 1.
        if (pendingOrder.market == 43) pendingOrder.market = 1;
        pendingOrder.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        pendingOrder.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        pendingOrder.hydm = stockInfo.zqdm;
        pendingOrder.wtNum = orderQty;
        pendingOrder.wtPrice = entrustPrice;
        pendingParam = "0";
        pendingOrder.mmlb = buySellType;
        pendingOrder.zqType = stockInfo.zqlb;

        // KCB and CYB instruments override the security type before the final type mapping is
        // applied.
        if (KcbCybUtil.isKCB(stockInfo.market, stockInfo.zqlb)) {
            pendingOrder.zqType = 32;
        } else if (KcbCybUtil.isCYB(stockInfo.market, stockInfo.zqlb)) {
            pendingOrder.zqType = 34;
        }

        pendingOrder.zqType = StockTypeUtil.getStockTypeNHG(stockInfo.market, stockInfo.zqlb, pendingOrder.zqType);

        List<AccountInfo.FunctionInfo> functionInfos = app.gpAccountInfo.gpFunctionList;
        int iMask = Integer.parseInt("0300", 16);

        // With agreement checks enabled, an order whose direction is listed under the matching
        // function id first queries order status. The reply (arg2 6, arg1 2 in handleResponse)
        // shows dialogs that resubmit pendingOrder. All other cases submit at once.
        if (app.gpSdxEnable) {
            boolean showSdx = false;
            if (!functionInfos.isEmpty()) {
                for (AccountInfo.FunctionInfo functionInfo : functionInfos) {
                    if (iMask == functionInfo.intFuncID) {
                        for (int bstype : functionInfo.bstypes) {
                            if (bstype == pendingOrder.mmlb) {
                                //需要弹出协议签署框
                                app.mTradegpNet.queryOrderStatus(pendingOrder, 0, pendingParam);
                                showSdx = true;
                                break;
                            }
                        }
                    }
                }
                if (!showSdx) {
                    if (pendingOrder != null) app.mTradegpNet.sendOrderSubmit(pendingOrder, 0, pendingParam);
                }
            } else {
                if (pendingOrder != null) app.mTradegpNet.sendOrderSubmit(pendingOrder, 0, pendingParam);
            }
        } else {
            if (pendingOrder != null) app.mTradegpNet.sendOrderSubmit(pendingOrder, 0, pendingParam);
        }

        // The holder override is used by a single submission only.
        accountOverride = false;
        selectedHolder = null;
    }

    /**
     * Reclassifies the stored instrument and shows trading controls per type. Stocks show fast
     * trade only when config allows it. Options show it with the margin bubble unless they are
     * index options. The sub pages are then rebuilt, with an extra first page when the instrument
     * is an option underlying.
     */
    private void refreshTabs() {
        zxStockInfo = initFields();

        stockType = StockType.getStockTypeByStock(zxStockInfo);

        rightLayout1.setVisibility(View.GONE);
        fastBuyButton.setVisibility(View.INVISIBLE);
        fastSellButton.setVisibility(View.INVISIBLE);
        orderEntryText.setVisibility(View.INVISIBLE);
        marginBubble.setVisibility(View.GONE);
        if (stockType == 4) {
            rightLayout1.setVisibility(View.VISIBLE);
            if (app.mConfigInfo.isHsFastTradeEnabled()) {
                fastBuyButton.setVisibility(View.VISIBLE);
                fastSellButton.setVisibility(View.VISIBLE);
                orderEntryText.setVisibility(View.VISIBLE);
            }
        }
        if (stockType == 10 || stockType == 14) {
            rightLayout1.setVisibility(View.VISIBLE);
            if (!HqUtil.isQqZs(zxStockInfo.market, zxStockInfo.zqlb)) {
                orderEntryText.setVisibility(View.VISIBLE);
                fastBuyButton.setVisibility(View.VISIBLE);
                fastSellButton.setVisibility(View.VISIBLE);
                marginBubble.setVisibility(View.VISIBLE);
                adjustMarginLayout();
            }
        }

        // All sub pages are kept alive by an offscreen limit of size−1, so switching never
        // recreates them.
        if (fragments == null) {
            fragments = new ArrayList<>();
        }
        fragments.clear();
        SecondIndexBean secondIndexBean;
        if (stockType == 10 && HqUtil.isQqZs(zxStockInfo.market, zxStockInfo.zqlb)) {
            secondIndexBean = FragmentUtils.getIndexBean(1);
        } else {
            secondIndexBean = FragmentUtils.getIndexBean(stockType);
        }

        if (isOptionStock()) {
            secondIndexBean.mIndexTitleList.add(0, "期权");
            secondIndexBean.mIndexFragments.add(0, FragmentUtils.createFragment(15, stockType));
            secondIndexBean.mIndexTitles = (String[]) secondIndexBean.mIndexTitleList.toArray(new String[secondIndexBean.mIndexTitleList.size()]);
        }

        // Records whether a QLMTxbjFragmentNew page exists and its index; when one exists the
        // pager opens on page 1.
        int index = 0;
        for (Fragment f : secondIndexBean.mIndexFragments) {
            if (f instanceof QLMTxbjFragmentNew) {
                secondIndexBean.isContainTxbj = true;
                secondIndexBean.indexTxbj = index;
            }
            index++;
        }

        if (secondIndexBean.mIndexTitles != null) {
            subIndicator.setVisibility(View.VISIBLE);
            subIndicator.setTitles(secondIndexBean.mIndexTitles);
            stickyNavLayout.setTabCount(secondIndexBean.mIndexTitles.length);
        } else {
            subIndicator.setVisibility(View.GONE);
        }
        fragments.addAll(secondIndexBean.mIndexFragments);

        // With no pages the pager adapter is cleared and no page listener stays registered.
        if (fragments.isEmpty()) {
            tabAdapter = null;
            viewPager.setAdapter(null);
            viewPager.removeOnPageChangeListener((ViewPager.OnPageChangeListener) null);
            viewPager.addOnPageChangeListener((ViewPager.OnPageChangeListener) null);
            return;
        }

        tabAdapter = new TabFragmentAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(tabAdapter);
        viewPager.removeOnPageChangeListener(pageChangeListener);
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setOffscreenPageLimit(fragments.size() - 1);

        if (secondIndexBean.isContainTxbj) {
            viewPager.setCurrentItem(1);
        }
    }

    /**
     * The argument becomes selectedTab in initData and chooses the tab checked on first display.
     */
    public static QLTrendKLineFragment newInstance(int pos) {
        QLTrendKLineFragment tendkFragment = new QLTrendKLineFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("select_page", pos);
        tendkFragment.setArguments(bundle);
        return tendkFragment;
    }

    /**
     * Edits the app-wide watch list, removing the first entry with the same code and market or
     * appending the stored instrument, then persists it as JSON under "zx_data" and refreshes the
     * buttons.
     */
    private void updateSelf(int id) {
        ZxStockInfo info = initFields();
        if (info == null) {
            return;
        }
        if (id == R.id.subSelf) {
            for (ZxStockInfo self : app.mZxStockInfos) {
                if (TextUtils.equals(self.zqdm, info.zqdm) && self.market == info.market) {
                    app.mZxStockInfos.remove(self);
                    break;
                }
            }
        } else if (id == R.id.addSelf) {
            app.mZxStockInfos.add(info);
        }
        app.spUtils.putString("zx_data", new Gson().toJson(app.mZxStockInfos));
        updateSelfButtons();
    }

    /**
     * The quantity text is parsed as a double and truncated, so "150.7" becomes 150; unparsable
     * text changes nothing. A decrement happens only if the result stays at least 1. Example:
     * stock step 100 → 300 goes to 200, 100 stays; option step 1 → 1 stays.
     */
    private void adjustHand(int id) {
        String hands = handEdit.getText().toString().trim();
        if (TextUtils.isEmpty(hands)) {
            hands = "0";
        }
        try {
            orderQty = (int) Double.parseDouble(hands);
        } catch (Exception e) {
            return;
        }
        int handStep = getHandStep();

        if (id == R.id.ll_hand_del) {
            if (orderQty != 1 && orderQty - handStep >= 1) {
                orderQty -= handStep;
            } else {
                return;
            }
        } else if (id == R.id.ll_hand_add) {
            orderQty += handStep;
        }
        handEdit.setText(String.valueOf(orderQty));
    }

    /**
     * Steps the resolved price by one unit in decimalPointLen places; placeholder labels therefore
     * step from their resolved price. A price that is not numeric or drops to zero or below
     * becomes "0".
     */
    private void adjustPrice(int id) {
        int decimalPointLen = stockInfo.priceTimes;
        if (null != stepPriceBean) {
            if (stepPriceBean.priceStep != -1) {
                if (stepPriceBean.decimalPointLen != -1) {
                    decimalPointLen = stepPriceBean.decimalPointLen;
                }
            }
        }

        String price = getEntrustPrice();

        if (StringUtils.isNumeric(price)) {
            if (id == R.id.ll_price_del) {
                price = NumConverter.wtPriceDel(price, decimalPointLen);
            } else if (id == R.id.ll_price_add) {
                price = NumConverter.wtPriceAdd(price, decimalPointLen);
            }
        } else {
            price = "0";
        }

        if (StringUtils.isNumeric(price) && NumberUtil.parseDouble(price) <= 0) {
            price = "0";
        }

        priceEdit.setText(price);
    }

    /**
     * Re-reads the saved setting, overwrites its period fields and qfq flag, saves it back, and
     * tells the K-line view which period item to highlight.
     */
    private void setKlinePeriod(int period, int periodPosition) {
        klinePeriod = period;
        klinePeriodPosition = periodPosition;
        klineSetting = new Gson().fromJson(SPUtils.getInstance(context).getString("k_setingdata"), KLineSettingInfo.class);
        klineSetting.periodPositon = periodPosition;
        klineSetting.period = period;
        klineSetting.supportQfq = supportsQfq;
        SPUtils.getInstance(context).putString("k_setingdata", new Gson().toJson(klineSetting));
        if (klineView != null)
            klineView.setPeriodId(periodPosition);
    }

    /**
     * Handles page-112 replies only. A single-bar update with the same time as the cached last bar
     * replaces it and keeps the old bar's yesterday value; a new time refetches the whole series.
     * A full reply is cached and then drawn after adjustment factors arrive (qfq) or after a 200
     * ms timer.
     */
    @Override
    public void showKLineData(boolean isUpdateData, KLineData kLineData) {

        if (kLineData.pagerId == pageIdHq10) {
            if (isUpdateData) {
                if (kLineData.mKLineInfos.size() == 1) {
                    if (klineData != null && !klineData.mKLineInfos.isEmpty()) {
                        int lastIndex = klineData.mKLineInfos.size() - 1;
                        KLineInfo latestKLine = klineData.mKLineInfos.get(lastIndex);
                        KLineInfo kLineInfo = kLineData.mKLineInfos.get(0);
                        if (latestKLine.time == kLineInfo.time) {
                            klineData.mKLineInfos.remove(lastIndex);
                            kLineInfo.yesterday = latestKLine.yesterday;
                            klineData.mKLineInfos.add(kLineInfo);
                            klineView.refreshDataWithTag(new Gson().toJson(klineData), quanXiList, stockInfo.zqdm);
                        } else {
                            requestKLine();
                        }
                    }
                }
            } else {
                klineData = kLineData;
                if (supportsQfq) {
                    QuanXiBean quanXiBean = new QuanXiBean();
                    quanXiBean.code = stockInfo.zqdm;
                    quanXiBean.market = stockInfo.market;
                    quanXiBean.type = 1;
                    quanXiBean.isReturnLastDate = 1;
                    //请求Hq16协议
                    hq16Presenter.requestQuanXi(quanXiBean);
                } else {
                    L.i("mshowKLineNum:mKLineData.mKLineInfos>>>1:" + klineData.mKLineInfos.size());
                    RxTimer.timer1(200L, null, () -> {
                        L.i("mshowKLineNum:mKLineData.mKLineInfos>>>2:" + klineData.mKLineInfos.size());
                        klineView.refreshDataWithTag(new Gson().toJson(klineData), quanXiList, stockInfo.zqdm);
                    });
                }
            }
        }
    }

    /**
     * Dispatches network replies: what 100 is a success family and 102 a failed order placement.
     * arg1 (and arg2 for trade replies) names the reply type.
     */
    @Override
    public void handleResponse(Message msg) {
        L.i(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            case 100:
                // arg1 14 is the tick list for this instrument's page.
                if (msg.arg1 == 14 && msg.obj instanceof QQDetailList) {
                    QQDetailList qqDetailList = (QQDetailList) msg.obj;
                    if (qqDetailList.pagerId == pageIdHq10) {
                        onQqDetail(qqDetailList.qqDetails);
                    }
                } else if (msg.arg1 == 33 && msg.obj instanceof TrendData) {
                    TrendData data = (TrendData) msg.obj;
                    if (data.pageId == pageIdHq10) {
                        boolean isKcbCyb = KcbCybUtil.isKCB_CYB(stockInfo.market, stockInfo.zqlb);
                        boolean kcbStatus = KcbCybStatusUtil.isInPhTime(stockInfo.hqtime, stockInfo.kcbStatus);
                        boolean cybStatus = KcbCybStatusUtil.isInPhTime(stockInfo.hqtime, stockInfo.cybStatus);
                        this.trendData = data;//分时图的数据
                        L.i(TAG, "trendData大小：" + data.mTrendInfos.size());
                        if (isKcbCyb && QlMobileApp.getInstance().isShowPHFS) {
                            stockInfo.minuteCount = 266;
                            trendView.setRealStock(stockInfo);
                            setTrendData(data);
                            if (kcbStatus || cybStatus) {
                                hasFullDayTrend = true;
                                requestKcbCybTrend(stockInfo);
                            }
                        } else {
                            stockInfo.minuteCount = 241;
                            trendView.setRealStock(stockInfo);
                            setTrendData(data);
                        }
                    } else if (data.pageId == pageIdTrend) {
                        this.bdTrendData = data;
                        setBdTrendData(bdTrendData);
                    }
                } else if (msg.arg1 == 213) {
                    if (msg.getData().getInt("pageId") != orderPageId) return;

                    remainingOrders--;
                    TradeUtilQQ.updateDivideOrderProgress(divideProgress, remainingOrders);
                    if ((xjDivide || sjDivide) && totalOrders > 0 && orderQty > xjDivideNum) {
                        resultBuilder.append(String.format("第%s笔: 委托编号:%s", totalOrders - remainingOrders, msg.obj)).append("\n");
                    } else {
                        resultBuilder.append(String.format("委托编号:%s", msg.obj)).append("\n");
                    }
                    /* 分笔委托成功判断 */
                    if (remainingOrders == 0) {
                        onDivideOrderSuccess();
                    }
                } else if (msg.arg2 == 3 && msg.arg1 == 0) {
                    MDBFNew recv = (MDBFNew) msg.obj;
                    String wtNumber = recv.getString(193);/* 获取到委托编号 */
                    showDialogWithCancel("委托成功", String.format("委托编号:%s", wtNumber), true);
                } else if (msg.arg2 == 6 && msg.arg1 == 2 && msg.obj instanceof MDBFNew) {
                    MDBFNew recv = (MDBFNew) msg.obj;
                    String opUser = recv.getString(433);
                    String mutualFlag = recv.getString(1854);
                    String buttonStr = recv.getString(1855);
                    String content = recv.getString(559);
                    String showRisk = recv.getString(1856);
                    String riskMsg = recv.getString(1857);
                    String riskSignLevel = recv.getString(1862);
                    if (TextUtils.isEmpty(content)) {
                        if (pendingOrder != null && app != null && app.mTradegpNet != null) {
                            app.mTradegpNet.sendOrderSubmit(pendingOrder, 0, pendingParam);
                        }
                        return;
                    }
                    if (TextUtils.isEmpty(opUser)) {
                        showSubmitDialog(content);
                    } else if (TextUtils.isEmpty(buttonStr)) {
                        if ("1".equals(opUser)) {
                            showInfoDialog(content);
                        } else {
                            showSubmitDialog(content);
                        }
                    } else {
                        if ("1".equals(opUser)) {
                            showButtonDialog(content, buttonStr);
                        } else {
                            showOrderResultDialog(mutualFlag, content, buttonStr, showRisk, riskMsg, riskSignLevel);
                        }
                    }
                } else if (msg.arg1 == 252 && msg.obj instanceof MDBF) {
                    updateCostInfo((MDBF) msg.obj);
                } else if (msg.arg1 == 212 && msg.obj instanceof MustNumBean) {//查询买卖数量
                    MustNumBean bean = (MustNumBean) msg.obj;
                    if (bean.mPageId == 21) {
                        L.d(TAG, "买开:" + bean.num);
                        buyNumText.setText(bean.num);
                    } else if (bean.mPageId == 22) {
                        L.d(TAG, "卖开:" + bean.num);
                        sellNumText.setText(bean.num);
                    }
                } else if (msg.arg1 == 26 && msg.obj instanceof MustNumBean) {
                    MustNumBean bean = (MustNumBean) msg.obj;
                    if (bean.mPageId == 21) {
                        L.d(TAG, "买开:" + bean.num);
                        if (SM_Define.isReverseBuySell(stockInfo.market, stockInfo.zqlb)) {
                            sellNumText.setText(bean.num);
                        } else {
                            buyNumText.setText(bean.num);
                        }
                    } else if (bean.mPageId == 22) {
                        L.d(TAG, "卖开:" + bean.num);
                        if (SM_Define.isReverseBuySell(stockInfo.market, stockInfo.zqlb)) {
                            buyNumText.setText(bean.num);
                        } else {
                            sellNumText.setText(bean.num);
                        }
                    }
                } else if (msg.arg1 == 10 && msg.obj instanceof MDBF) {
                    //暂存股票持仓列表
                    MDBF fields = (MDBF) msg.obj;
                    int nCount = fields.getRecordCount();
                    stockPositions.clear();
                    stockPositions.ensureCapacity(nCount);
                    for (int i = 0; i < nCount; i++) {
                        StockPosition stockPosition = new StockPosition();
                        fields.moveToRow(i);
                        stockPosition.Name = fields.getString(positionColumns[0]);
                        stockPosition.HaveNum = fields.getInt(positionColumns[4]);
                        stockPosition.Zxj = fields.getString(positionColumns[7]);
                        stockPosition.Ccjj = fields.getString(23);
                        stockPosition.Scdm = fields.getInt(7);
                        stockPosition.Zqdm = fields.getString(8);

                        stockPosition.cjsz = fields.getString(positionColumns[1]);
                        stockPosition.totalloss = fields.getString(positionColumns[2]);
                        stockPosition.totallbl = fields.getString(positionColumns[3]);
                        stockPosition.Cbj = fields.getString(positionColumns[6]);

                        stockPosition.Kyye = fields.getInt(positionColumns[5]);
                        stockPositions.add(stockPosition);
                    }
                }
                break;
            // A failed piece also counts down. Whichever reply brings the count to zero picks the
            // dialog title, while each line in resultBuilder keeps its own piece's outcome.
            case 102://下单失败返回
                if (msg.arg1 == 213) {
                    if (msg.getData().getInt("pageId") != orderPageId) return;
                    remainingOrders--;
                    TradeUtilQQ.updateDivideOrderProgress(divideProgress, remainingOrders);
                    if ((xjDivide || sjDivide) && totalOrders > 0 && orderQty > xjDivideNum) {
                        resultBuilder.append("第" + (totalOrders - remainingOrders) + "笔: " + msg.obj).append("\n");
                    } else {
                        resultBuilder.append(msg.obj).append("\n");
                    }
                    /* 分笔委托失败判断 */
                    if (remainingOrders == 0) {
                        onDivideOrderFail();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Closes both progress dialogs, shows the collected lines, then empties the builder and resets
     * totalOrders so the next batch starts clean.
     */
    private void onDivideOrderFail() {
        if (divideProgress != null) {
            divideProgress.dismiss();
        }
        if (progressDialogUtils != null) {
            progressDialogUtils.dismiss();
        }
        showDialogWithCancel("提示", resultBuilder.toString(), true);
        resultBuilder.setLength(0);
        totalOrders = 0;
        dismissProgress();
    }

    /**
     * Same as the failure path, but it also resets the quantity box to the default for the type.
     */
    private void onDivideOrderSuccess() {
        if (divideProgress != null) {
            divideProgress.dismiss();
        }
        if (progressDialogUtils != null) {
            progressDialogUtils.dismiss();
        }
        /* 委托成功刷新数量输入框 */
        resetHandCount();
        showDialogWithCancel("委托成功", resultBuilder.toString(), true);
        resultBuilder.setLength(0);
        totalOrders = 0;
        dismissProgress();
    }

    /**
     * Reads only row 0 and only when its code matches the current instrument. An empty expiry or
     * deposit keeps the earlier value, while an empty cost sets costPrice to 0.
     */
    public void updateCostInfo(MDBF fields) {
        fields.moveToRow(0);
        if (TextUtils.isEmpty(fields.getString(20))) return;
        if (stockInfo.zqdm.equals(fields.getString(20))) {
            if (TextUtils.isEmpty(fields.getString(27))) costPrice = 0;
            else costPrice = Double.parseDouble(fields.getString(27));
            riskFlag = fields.getInt(36);
            if (!StringUtils.isEmpty(fields.getString(41))) expiryDate = fields.getString(41);
            if (!StringUtils.isEmpty(fields.getString(42))) {
                depositValue = fields.getString(42);
            }
        }
    }

    /**
     * 明细处理
     */
    private void onQqDetail(List<QQDetailResponse> qqDetails) {
        // Tick prices and times arrive as deltas and are summed into absolute values on clones,
        // leaving the reply untouched. Example prices [10000, 5, −3] → [10000, 10005, 10002]. An
        // empty reply still posts a sticky event with null so listeners clear their list.
        if (qqDetails == null || qqDetails.isEmpty()) {//一条数据也没有的情况 也是需要清空的
            EventBus.getDefault().postSticky(new Hq14Event(null, stockInfo));
        } else {
            ArrayList<QQDetailResponse> dDatas = new ArrayList<>(qqDetails.size());
            for (QQDetailResponse bean : qqDetails) {
                dDatas.add(bean.clone());
            }

            //累加得到实际价格和时间
            int price = 0;
            int timeHms = 0;
            for (QQDetailResponse data : dDatas) {
                price += data.price;
                timeHms += data.timeHms;
                data.price = price;
                data.timeHms = timeHms;
            }

            EventBus.getDefault().postSticky(new Hq14Event(dDatas, stockInfo));
            detailAdapter.setData(dDatas, stockInfo);
            scrollListToBottom(); // 把滚动条定位到最后一条数据
        }
    }

    /**
     * On a failed extended-segment request the regular series is redrawn unchanged.
     */
    @Override
    public void showHq04_48_104Error(String message) {
        setTrendData(trendData);
    }

    /**
     * The chart is drawn with the stored instrument's market.
     */
    private void setTrendData(TrendData trendData) {
        ZxStockInfo zxStockInfo = initFields();
        if (zxStockInfo != null)
            trendView.setTrendData(trendData, zxStockInfo.market);
    }

    /**
     * The code comes from the stockInfo field while the board check uses the argument; instruments
     * that are neither CYB nor KCB request nothing.
     */
    private void requestKcbCybTrend(StockInfo info) {
        TrendBean trendBean = new TrendBean();
        trendBean.code = stockInfo.zqdm;
        if (KcbCybUtil.isCYB(info.market, info.zqlb)) {
            trendPresenter.requestCybTrend(trendBean);
        } else if (KcbCybUtil.isKCB(info.market, info.zqlb)) {//科创板
            trendPresenter.requestKcbTrend(trendBean);
        }
    }

    /**
     * Broadcasts the quote, then shows one header variant: KCB/CYB use their header (remeasured
     * because its height differs), option markets none, all others the status header. The arrow is
     * hidden for options and invisible while the order-book popup is open.
     */
    private void refreshStockHeader(StockInfo stockInfo, boolean isUpdateValue) {
        if (getActivity() == null || stockInfo == null) {
            return;
        }
        EventBus.getDefault().post(new RefreshStockInfoEvent(stockInfo, isUpdateValue));

        if (stockHeadView != null) {
            stockHeadView.setStockInfo(stockInfo);
            if (HqUtil.isQq(stockInfo.market)) {
                if (arrowImage != null) arrowImage.setVisibility(View.GONE);
            } else {
                if (arrowImage != null) {
                    if (dishPopup != null && dishPopup.isShowing()) {
                        arrowImage.setVisibility(View.INVISIBLE);
                    } else {
                        arrowImage.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        //科创板与创业板
        if (kcbHeadView != null) {
            if (KcbCybUtil.isKCB_CYB(stockInfo.market, stockInfo.zqlb)) {
                kcbHeadView.setStockInfo(stockInfo);
                kcbHeadView.setVisibility(View.VISIBLE);
                stickyNavLayout.measureTopView();
                statusHeadView.setVisibility(View.GONE);
            } else if (HqUtil.isQq(stockInfo.market)) {
                kcbHeadView.setVisibility(View.GONE);
                statusHeadView.setVisibility(View.GONE);
            } else {
                kcbHeadView.setVisibility(View.GONE);
                statusHeadView.setVisibility(View.VISIBLE);
            }
        }

        if (statusHeadView != null && statusHeadView.getVisibility() == View.VISIBLE && stockInfo.market != 2) {
            statusHeadView.setStockInfo(stockInfo);
        }
    }

    /**
     * 指数名称旁的箭头图标
     *
     * @param isExpanded true -> 向下箭头  false -> 向上箭头
     */
    private void setIndexArrow(boolean isExpanded) {
        // Picks the down or up arrow and the white or black variant by whether the default skin is
        // active.
        boolean s = SkinManager.getInstance().isDefaultSkin();
        if (isExpanded) {
            DrawableUtils.setAroundDrawable(context, indexNameText, 0, s ? R.mipmap.redarrow_down_white : R.mipmap.redarrow_down_black, 0, 0);
        } else {
            DrawableUtils.setAroundDrawable(context, indexNameText, 0, s ? R.mipmap.redarrow_up_white : R.mipmap.redarrow_up_black, 0, 0);
        }
    }

    /**
     * 分笔委托
     */
    private final class MyHandler extends Handler {
        /**
         * Sends an option order in pieces: each message's what is the count of pieces still to
         * send. Each message places one piece and schedules what−1 after dpTime; 0 stops it and −1
         * removes the message named in arg1. Example: qty 75, pieceSize 30 → 3 pieces; what 3 and
         * 2 send (75−15)/2 = 30 each, what 1 sends 15.
         */
        private final int pieceSize;
        private OrderBean order;
        private int remainingPieces;
        private int dpTime;

        /**
         * Pieces = ceil(orderQty / pieceSize), e.g. 60/30 → 2, 61/30 → 3. The shared reply
         * counters are set here so handleResponse expects one reply per piece.
         */
        public MyHandler(OrderBean order, int pieceSize) {
            this.pieceSize = pieceSize;
            this.order = order;
            remainingPieces = orderQty;

            if (remainingPieces % pieceSize > 0) {
                remainingPieces = remainingPieces / pieceSize + 1;
            } else {
                remainingPieces = remainingPieces / pieceSize;
            }
            remainingOrders = remainingPieces;
            dpTime = TradeUtilQQ.getDpTime();
            totalOrders = remainingPieces;
        }

        /**
         * The first piece is sent at once with what equal to the piece count; the progress dialog
         * gets this handler and the fragment's batch callbacks.
         */
        public void start() {
            sendEmptyMessageDelayed(remainingPieces, 0);
            divideProgress = new ProgressDialog(context);
            TradeUtilQQ.showDivideOrderProgressDialog(
                    context,
                    divideProgress,
                    remainingPieces,
                    this,
                    dpTime,
                    totalOrders,
                    resultBuilder,
                    new ProgressDialogClickListener() {
                        @Override
                        public void onFail() {
                            onDivideOrderFail();
                        }

                        @Override
                        public void onReturnDialogUtils(DialogUtils mDialogUtils) {
                            progressDialogUtils = mDialogUtils;
                        }

                        @Override
                        public void onSuccess() {
                            onDivideOrderSuccess();
                        }
                    }
            );
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == -1) {
                removeMessages(msg.arg1);
            } else if (msg.what == 0) {
                removeCallbacksAndMessages(null);
            } else {
                // The same OrderBean is reused; its quantity is overwritten before each placement.
                if (orderQty % pieceSize > 0) {
                    if (msg.what == 1) {
                        // 最后一笔为余数
                        order.wtNum = orderQty % pieceSize;
                    } else {
                        order.wtNum = (orderQty - orderQty % pieceSize) / (remainingPieces - 1);
                    }
                } else {
                    order.wtNum = orderQty / remainingPieces; //平均
                }
                // Replies for each piece are routed to mainHandler and tagged with orderPageId.
                if (app != null && app.mTradeqqNet != null) {
                    app.mTradeqqNet.setHandler(mainHandler);
                    app.mTradeqqNet.placeOrderPage(order, orderPageId);
                }

                sendEmptyMessageDelayed(msg.what - 1, dpTime);
                divideProgress.setCurSendNum(msg.what - 1);
            }
        }
    }

    /**
     * 显示风险等级确认书
     */
    private void showRiskSignDialog(final String title, final String content) {
        // Shows the investor admission text from assets with "风险等级" replaced by the level.
        // Choosing "0" sends the agreement result when title is "1" and then submits pendingOrder;
        // "1" does nothing.
        String info = FileUtils.getFromAssets(getContext(), "RiskInvestorAdmit.txt");
        String msg = !TextUtils.isEmpty(info) ? info.replace("风险等级", content) : "";
        Bundle bundle = new Bundle();
        bundle.putString("dialog_content", msg);
        bundle.putString("dialog_button", "0,签署|1,不签署");
        SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
        dialog.setDialogButton(new SDXFragmentDialog.SDXDialogButton() {
            @Override
            public void onButtonClick(SDXFragmentDialog.MutualInfoItem result) {
                if ("0".equals(result.value)) {
                    if ("1".equals(title)) {
                        sendMutualInfo(result.value);
                    }
                    if (pendingOrder != null && app != null && app.mTradegpNet != null) {
                        app.mTradegpNet.sendOrderSubmit(pendingOrder, 0, pendingParam);
                    }
                } else if ("1".equals(result.value)) {
                }
            }
        });

        dialog.show(requireFragmentManager(), "sign");
    }

    /**
     * 发送协议签署结果
     */
    private void sendMutualInfo(String result) {
        // Reports the agreement choice with the fund account and password through the trade net.
        SdxInfo info = new SdxInfo();
        info.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        info.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        info.mutualValue = result;

        TradeGpNet mTradegpNet = app.mTradegpNet;
        if (null != mTradegpNet) {
            mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.queryStockBase(info);
        }
    }

    /**
     * Information only; the pending order is not submitted from here.
     */
    private void showInfoDialog(String content) {
        Bundle bundle = new Bundle();
        bundle.putString("dialog_content", content);
        bundle.putString("dialog_button", getString(R.string.ql_ok));
        SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
        dialog.setDialogButton(new SDXFragmentDialog.SDXDialogButton() {
            @Override
            public void onButtonClick(SDXFragmentDialog.MutualInfoItem result) {
                dialog.dismiss();
            }
        });
        dialog.show(requireFragmentManager(), "retInfo");
    }

    /**
     * Shows server-defined buttons that only close the dialog.
     */
    private void showButtonDialog(String content, String buttonStr) {
        Bundle bundle = new Bundle();
        bundle.putString("dialog_content", content);
        bundle.putString("dialog_button", buttonStr);
        SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
        dialog.setDialogButton(new SDXFragmentDialog.SDXDialogButton() {
            @Override
            public void onButtonClick(SDXFragmentDialog.MutualInfoItem result) {
                dialog.dismiss();
            }
        });
        dialog.show(requireFragmentManager(), "retInfo");
    }

    /**
     * OK submits the pending stock order.
     */
    private void showSubmitDialog(String content) {
        Bundle bundle = new Bundle();
        bundle.putString("dialog_content", content);
        bundle.putString("dialog_button", getString(R.string.ql_ok));
        SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
        dialog.setDialogButton(result -> {
            dialog.dismiss();
            if (pendingOrder != null && app != null && app.mTradegpNet != null) {
                app.mTradegpNet.sendOrderSubmit(pendingOrder, 0, pendingParam);
            }
        });
        dialog.show(requireFragmentManager(), "retInfo");
    }

    /**
     * Button value "0" cancels. Otherwise, a risk message flagged "1" first needs the risk signing
     * dialog, which submits itself. Without it, the agreement result is sent when title is "1" and
     * the order is submitted.
     */
    private void showOrderResultDialog(final String title, final String content, final String buttonStr, final String showRisk, final String riskMsg, final String riskSignLevel) {
        Bundle bundle = new Bundle();
        bundle.putString("dialog_content", content);
        bundle.putString("dialog_button", buttonStr);
        SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);

        dialog.setDialogButton(new SDXFragmentDialog.SDXDialogButton() {
            @Override
            public void onButtonClick(SDXFragmentDialog.MutualInfoItem result) {
                dialog.dismiss();
                if ("0".equals(result.value)) {
                    return;
                }
                boolean needRiskSign = false;
                if ("1".equals(showRisk) && !TextUtils.isEmpty(riskMsg)) {
                    needRiskSign = true;
                    showRiskSignDialog(title, riskSignLevel);
                }
                if (!needRiskSign) {
                    if ("1".equals(title)) {
                        sendMutualInfo(result.value);
                    }
                    if (pendingOrder != null && app != null && app.mTradegpNet != null) {
                        app.mTradegpNet.sendOrderSubmit(pendingOrder, 0, pendingParam);
                    }
                }
            }
        });
        dialog.show(requireFragmentManager(), "retInfo");
    }

    /**
     * Appends the extended segment to a copy of the cached series. Bar times start at the last
     * time + 5 and add each bar's sjc, which is set to the last bar's sjc. Example: last time 900,
     * sjc 1 → 906, 907, …. The chart is then sized for 266 minutes. With no cached series the copy
     * is empty and the segment is not added.
     */
    @Override
    public void showHq04_48_104Info(TrendData trendData) {
        if (trendData != null && trendData.mTrendInfos != null) {
            L.d("showHq04_48_104Info>>>" + trendData.mTrendInfos.size());
            ArrayList<TrendInfo> tInfos = new ArrayList<>();
            if (this.trendData != null && this.trendData.mTrendInfos != null) {
                tInfos = (ArrayList<TrendInfo>) this.trendData.mTrendInfos.clone();
            }

            if (!tInfos.isEmpty()) {
                TrendInfo last = tInfos.get(tInfos.size() - 1);
                int timeId = last.hqTimeInt + 5;
                for (TrendInfo info : trendData.mTrendInfos) {
                    info.sjc = last.sjc;
                    timeId += info.sjc;
                    info.hqTimeInt = timeId;
                    info.hqTime = STD.getTimeSringhhmm(timeId);
                    tInfos.add(info);
                }
            }
            TrendData newTrendData = new TrendData();
            newTrendData.pageId = trendData.pageId;
            newTrendData.zqdm = trendData.zqdm;
            newTrendData.market = trendData.market;
            newTrendData.mTrendInfos = tInfos;
            stockInfo.minuteCount = 266;
            trendView.setRealStock(stockInfo);
            setTrendData(newTrendData);
        }
    }

    /**
     * 用实时行情更新分时数据
     */
    private void updateTrend(StockInfo info) {
        // Patches the cached series from one quote. A quote time one below the last bar's label
        // (or the session end) updates that bar; a time equal to the label appends a bar labeled
        // time+1; any other time drops the cache and refetches. Example: last bar 931 → quote 930
        // updates, 931 appends 932, 935 refetches.
        if (this.trendData == null || this.trendData.mTrendInfos.isEmpty()) {
            requestTrend();
            return;
        }

        int hqTime = HqDataUtils.getHqTime(info.hqtime);
        if (!HqDataUtils.isAvaiable(hqTime, info)) return;

        // With the extended segment expected but only the 241 regular bars cached, the segment is
        // requested instead of patching.
        if (hasFullDayTrend && this.trendData.mTrendInfos.size() == 241) {
            requestKcbCybTrend(info);
            return;
        }

        ArrayList<TrendInfo> trendInfos = this.trendData.mTrendInfos;
        TrendInfo trendInfo = trendInfos.get(trendInfos.size() - 1);
        //如果接近当前分钟值
        if (hqTime == trendInfo.hqTimeInt - 1 || HqDataUtils.isEndTime(hqTime, info)) {
            trendInfo.now = info.now;
            trendInfo.average = info.average;
            if (trendInfos.size() == 1) {
                trendInfo.volume = info.volume;
                trendInfo.amount = info.amount;
            } else {
                // Bar volume is the day total minus the previous bar's total, e.g. 5600 − 5000 =
                // 600.
                trendInfo.volume = info.volume - trendInfos.get(trendInfos.size() - 2).totalVolume;
                trendInfo.amount = info.amount - trendInfos.get(trendInfos.size() - 2).totalAmount;
            }
            trendInfo.totalVolume = info.volume;
            trendInfo.totalAmount = info.amount;
            trendInfo.lb = info.lb;
            // the trend's open interest is in shares as its volume is (TrendView divides it by VOLUNIT), the quote's
            // in contracts
            trendInfo.ccl = info.cc * info.VOLUNIT;

            // The redraw goes through handleResponse's arg1 33 branch; the message carries this
            // same series, so that branch stores it back and draws it.
            Message msg = Message.obtain();
            msg.arg1 = 33;
            msg.what = 100;
            msg.obj = this.trendData;
            mainHandler.sendMessage(msg);
        } else if (hqTime == trendInfo.hqTimeInt) {
            TrendInfo latest = new TrendInfo();
            latest.now = info.now;
            latest.average = info.average;
            if (trendInfos.size() == 1) {
                latest.volume = info.volume;
                latest.amount = info.amount;
            } else {
                latest.volume = info.volume - trendInfos.get(trendInfos.size() - 1).totalVolume;
                latest.amount = info.amount - trendInfos.get(trendInfos.size() - 1).totalAmount;
            }
            latest.totalVolume = info.volume;
            latest.totalAmount = info.amount;
            latest.ccl = info.cc * info.VOLUNIT;
            latest.lb = info.lb;
            latest.hqTimeInt = hqTime + 1;
            latest.hqTime = STD.getTimeSringhhmm(latest.hqTimeInt);
            this.trendData.mTrendInfos.add(latest);

            Message msg = Message.obtain();
            msg.arg1 = 33;
            msg.what = 100;
            msg.obj = this.trendData;
            mainHandler.sendMessage(msg);
        } else {
            //既不是接近 也不是递增 重新拉取分时数据
            this.trendData = null;
            requestTrend();
        }
    }

    /**
     * The underlying line is drawn only when an underlying quote object exists.
     */
    private void setBdTrendData(TrendData trendData) {
        if (bdStockInfo != null)
            trendView.setTrendDataBD(trendData);
    }

    /**
     * 用实时行情更新标的分时数据
     */
    private void updateBdTrend(StockInfo stockInfo) {
        // Same patching as updateTrend for the underlying, except open interest is stored without
        // VOLUNIT scaling and there is no extended-segment case; its messages carry page 113 so
        // handleResponse sends them to the underlying line.
        if (bdTrendData == null || bdTrendData.mTrendInfos.isEmpty()) {
            requestTrendBd();
            return;
        }

        int hqTime = HqDataUtils.getHqTime(stockInfo.hqtime);
        if (!HqDataUtils.isAvaiable(hqTime, stockInfo)) return;

        ArrayList<TrendInfo> trendInfos = bdTrendData.mTrendInfos;
        TrendInfo trendInfo = trendInfos.get(trendInfos.size() - 1);
        if (hqTime == trendInfo.hqTimeInt - 1 || HqDataUtils.isEndTime(hqTime, stockInfo)) {
            trendInfo.now = stockInfo.now;
            trendInfo.average = stockInfo.average;
            if (trendInfos.size() == 1) {
                trendInfo.volume = stockInfo.volume;
                trendInfo.amount = stockInfo.amount;
            } else {
                trendInfo.volume = stockInfo.volume - trendInfos.get(trendInfos.size() - 2).totalVolume;
                trendInfo.amount = stockInfo.amount - trendInfos.get(trendInfos.size() - 2).totalAmount;
            }

            trendInfo.totalVolume = stockInfo.volume;
            trendInfo.totalAmount = stockInfo.amount;
            trendInfo.lb = stockInfo.lb;
            trendInfo.ccl = stockInfo.cc;

            Message msg = Message.obtain();
            msg.arg1 = 33;
            msg.what = 100;
            msg.obj = bdTrendData;

            mainHandler.sendMessage(msg);
        } else if (hqTime == trendInfo.hqTimeInt) {
            TrendInfo latest = new TrendInfo();
            latest.now = stockInfo.now;
            latest.average = stockInfo.average;
            if (trendInfos.size() == 1) {
                latest.volume = stockInfo.volume;
                latest.amount = stockInfo.amount;
            } else {
                latest.volume = stockInfo.volume - trendInfos.get(trendInfos.size() - 1).totalVolume;
                latest.amount = stockInfo.amount - trendInfos.get(trendInfos.size() - 1).totalAmount;
            }

            latest.totalVolume = stockInfo.volume;
            latest.totalAmount = stockInfo.amount;
            latest.ccl = stockInfo.cc;
            latest.lb = stockInfo.lb;
            latest.hqTimeInt = hqTime + 1;
            latest.hqTime = STD.getTimeSringhhmm(latest.hqTimeInt);

            bdTrendData.mTrendInfos.add(latest);

            Message msg = Message.obtain();
            msg.arg1 = 33;
            msg.what = 100;
            msg.obj = bdTrendData;
            mainHandler.sendMessage(msg);
        } else {
            bdTrendData = null;
            requestTrendBd();
        }
    }

    /**
     * With the reminder preference off, or no warning text, the confirm step follows directly;
     * otherwise it runs only after OK in the reminder dialog.
     */
    private void checkRiskAndOrder(final int buySellViewId) {
        riskRemind = app.spUtils.getBoolean("is_risk_remind", true);
        if (!riskRemind) {
            showOrderConfirm(buySellViewId);
            return;
        }
        String message = getRiskMessage();
        if (TextUtils.isEmpty(message)) {
            showOrderConfirm(buySellViewId);
            return;
        }
        final DialogUtils dlg = new DialogUtils(context, "提醒", message, null, false);
        dlg.show();
        dlg.setonClick(new IClickCallBack() {
            @Override
            public void onClickOk() {
                showOrderConfirm(buySellViewId);
            }

            @Override
            public void onClickCancel() {
                dlg.dismiss();
            }
        });
    }

    /**
     * 期权委托确认页
     *
     * @param id R.id.btn_buy 或 R.id.btn_sell (买或卖)
     */
    private void showOrderConfirm(int id) {
        // Sets direction flags, resolves and checks the price, then lists accounts, contract,
        // type, price, quantity, sell-side margin and a split preview. When "is_order_confirm" is
        // off the order is submitted without a dialog.
        ArrayList<String> orderContent = new ArrayList<>();
        Bundle orderBundle = new Bundle();

        String openCloseType = "开平类型：开仓";
        String orderName = "";
        String orderType;
        if (id == R.id.btn_buy) {
            buySellType = 1;// 买入
            openCloseFlag = 1;// 开仓
            closePosition = false;
            orderName = "买入开仓";
            orderType = "买卖类型：买入";
        } else if (id == R.id.btn_sell) {
            buySellType = 2;// 卖出
            openCloseFlag = 1;// 开仓
            closePosition = false;
            orderName = "卖出开仓";
            orderType = "买卖类型：卖出";
        } else {
            orderType = "";
            openCloseType = "";
        }
        entrustPrice = getEntrustPrice();
        if (NumberUtil.parseDouble(entrustPrice) == 0) {
            showErrorDialog("请输入正确的委托价格!");
            return;
        }
        orderBundle.putString("order_name", orderName);
        orderBundle.putInt("order_color", buySellType == 1 ? getResources().getColor(R.color.ql_price_up) : getResources().getColor(R.color.ql_price_down));
        orderContent.add("资金账号：" + app.qqAccountInfo.mBasicInfo.ZJZH);

        // Market 18 uses account slot 1, every other market slot 2; broker id 11 shows the
        // contract account instead of the holder account.
        holderAccount = app.qqAccountInfo.getAccount(stockInfo.market == 18 ? 1 : 2);
        contractAccount = app.qqAccountInfo.getQqHyAccount(stockInfo.market == 18 ? 1 : 2);
        if (app.getQSIDFromMIniFile() == 11) {
            orderContent.add("合约账户：" + contractAccount);
        } else {
            orderContent.add("股东账号：" + holderAccount);
        }
        orderContent.add("合约代码：" + stockInfo.zqdm + "(" + initFields().name + ")");
        orderContent.add(orderType);
        orderContent.add(openCloseType);

        if (!checkPrice(entrustPrice)) return;
        if (!checkQuantity(handEdit.getText().toString())) return;
        orderContent.add("价格类型：" + getPriceType());
        orderContent.add("委托价格：" + entrustPrice);
        orderContent.add("委托数量：" + orderQty);

        if (id == R.id.btn_sell && !closePosition) {
            //卖出时需要显示保证金
            if (!StringUtils.isNumeric(depositValue)) {
                depositValue = "0.0";
            }

            L.i(TAG, "bzj==" + depositValue + ";wtNum===" + orderQty);
            // Local calculation estimates margin from both quotes. The server path multiplies the
            // per-contract deposit by quantity, e.g. "1200.50" × 3 → 3601.50.
            if (app.mConfigInfo.isLocalMarginCalc()) {
                double pd = TradeUtil.getBzj(stockInfo, bdStockInfo, orderQty, true);
                depositValue = NumConverter.getDoubleValue2String(pd, 2);
                orderContent.add("保证金：" + depositValue + " (预估值,仅供参考)");
            } else {
                orderContent.add("保证金：" + NumConverter.multiply(depositValue, String.valueOf(orderQty), 2) + " (预估值,仅供参考)");
            }
        }

        isMarketPrice = false;
        if (!isMarketPrice && xjDivide) {
            loadDivideSettings();
            // Preview of MyHandler's split. Example: qty 75, size 30 → "3 pieces, first 2 of 30,
            // last 15"; qty 60 → "2 pieces of 30".
            if (orderQty > xjDivideNum) {
                int r;//分笔个数
                if (orderQty % xjDivideNum > 0) {
                    r = orderQty / xjDivideNum + 1;
                } else {
                    r = orderQty / xjDivideNum;
                }
                int o = orderQty % xjDivideNum;
                if (o == 0) {
                    orderContent.add("将分成" + r + "笔委托,每笔" + xjDivideNum + "张");
                } else {
                    orderContent.add("将分成" + r + "笔委托,前" + (r - 1) + "笔每笔" + xjDivideNum + "张,最后1笔" + o + "张");
                }
            }
        }
        if (isMarketPrice && sjDivide) {
            loadDivideSettings();
            if (orderQty > sjDivideNum) {
                int r;//分笔个数
                if (orderQty % sjDivideNum > 0) {
                    r = orderQty / sjDivideNum + 1;
                } else {
                    r = orderQty / sjDivideNum;
                }
                int o = orderQty % sjDivideNum;
                if (o == 0) {
                    orderContent.add("将分成" + r + "笔委托,每笔" + sjDivideNum + "张");
                } else {
                    orderContent.add("将分成" + r + "笔委托,前" + (r - 1) + "笔每笔" + sjDivideNum + "张,最后1笔" + o + "张");
                }
            }
        }
        orderBundle.putStringArrayList("order_content", orderContent);
        final OrderConfirmDialog confirmDialog = OrderConfirmDialog.newInstance(orderBundle);
        confirmDialog.setOrderConfirmListener(confirmListener);
        confirmDialog.setOrderColor(stockInfo.market);
        if (app.spUtils.getBoolean("is_order_confirm", true)) {//显示确认框
            orderBundle.putBoolean("QQ", false);
            confirmDialog.setOrderConfirmListener(confirmListener);
            // Changing the holder in the dialog replaces holderAccount, which submitQqOrder sends
            // as gdzh.
            confirmDialog.setChangeGdAccountListener(new OrderConfirmDialog.ChangeGdAccountListener() {
                @Override
                public void onAccountChanged(AccountInfo.StockHolderInfo selectedData) {
                    holderAccount = selectedData.gdzh;
                    confirmDialog.setStockAccount(selectedData.gdzh, selectedData.jysc);
                }

                @Override
                public void onCancel() {
                }
            });
            confirmDialog.show(requireFragmentManager(), "orderConfirmDialog");
        } else {
            submitQqOrder();
        }
    }

    /**
     * 股票确认页
     *
     * @param id R.id.btn_buy 或 R.id.btn_sell (买或卖)
     */
    private void showGpConfirm(int id) {
        // Validates the raw text seen by priceWatcher and the quantity, then builds the stock
        // confirm lines. The code is cut to 6 characters for display. A picked holder is kept for
        // submitGpOrder; cancel clears it.
        if (!checkPrice(inputPrice)) return;
        if (!checkQuantity(handEdit.getText().toString())) return;

        ArrayList<String> orderContent = new ArrayList<>();
        Bundle orderBundle = new Bundle();
        orderBundle.putString("order_name", "委托下单");

        orderContent.add("资金账号：" + app.gpAccountInfo.mBasicInfo.ZJZH);
        String stockCode = stockInfo.zqdm;
        if (stockCode.length() > 6) {
            stockCode = stockCode.substring(0, 6);
        }

        L.i(TAG, "合约代码 ：" + stockCode);
        orderContent.add("标的代码：" + stockCode + "(" + stockInfo.zqmc_qq + ")");
        if (id == R.id.btn_buy) {
            buySellType = 1;// 买入
            orderContent.add("买卖类型：买入");
        } else if (id == R.id.btn_sell) {
            buySellType = 2;// 卖出
            orderContent.add("买卖类型：卖出");
        }

        entrustPrice = getEntrustPrice();
        if (NumberUtil.parseDouble(entrustPrice) == 0) {
            showErrorDialog("请输入正确的委托价格!");
            return;
        }

        orderContent.add("委托价格：" + entrustPrice);
        orderContent.add("委托数量：" + orderQty);

        orderContent.add("股东账号：" + app.gpAccountInfo.getMainAccount(stockInfo.market));

        orderBundle.putStringArrayList("order_content", orderContent);
        orderBundle.putBoolean("gp", true);
        // Extra price-cage text for the instruments SM_Define flags, when the config switch is on.
        // Stage 3 with a triggering price uses fixed texts; first stocks get stage-specific ranges
        // from getLongziText.
        if (SM_Define.isLongziStock(stockInfo.market, stockInfo.zqlb) && app.mConfigInfo.isShMarketProtect()) {

            boolean isKCB = KcbCybUtil.isKCB(stockInfo.market, stockInfo.zqlb);
            boolean isFirstStock = LongziUtil.isFirstStock(stockInfo);
            if (stockInfo.market == 2) {
                stockInfo.hqStatus = hqStatusChar;
            }
            int biddingStage = LongziUtil.getBiddingStage(stockInfo);
            boolean isStage3 = biddingStage == 3;
            String longziMsg = "";

            if (id == R.id.btn_buy) {
                boolean showLongziMsg = LongziUtil.isShowLongziMsg(stockInfo, true, inputPrice);
                if (isKCB && isStage3 && showLongziMsg) {
                    longziMsg = context.getResources().getString(R.string.longzi_buy);
                } else if (!isFirstStock && isStage3 && showLongziMsg) {
                    longziMsg = context.getResources().getString(R.string.longzi_buy_registration);
                } else if (isFirstStock) {
                    longziMsg = getLongziText(biddingStage, showLongziMsg, id);
                }

                orderBundle.putString("content_longzi_buy", longziMsg);
            } else if (id == R.id.btn_sell) {
                boolean showLongziMsg = LongziUtil.isShowLongziMsg(stockInfo, false, inputPrice);
                if (isKCB && isStage3 && showLongziMsg) {
                    longziMsg = context.getResources().getString(R.string.longzi_sell);
                } else if (!isFirstStock && isStage3 && showLongziMsg) {
                    longziMsg = context.getResources().getString(R.string.longzi_sell_registration);
                } else if (isFirstStock) {
                    longziMsg = getLongziText(biddingStage, showLongziMsg, id);
                }
                orderBundle.putString("content_longzi_sell", longziMsg);
            }
        }
        final OrderConfirmDialog confirmDialog = OrderConfirmDialog.newInstance(orderBundle);
        confirmDialog.setOrderConfirmListener(gpConfirmListener);
        confirmDialog.setOrderColor(stockInfo.market);
        confirmDialog.setChangeGdAccountListener(new OrderConfirmDialog.ChangeGdAccountListener() {
            @Override
            public void onAccountChanged(AccountInfo.StockHolderInfo selectedData) {
                selectedHolder = selectedData;
                accountOverride = true;
                confirmDialog.setStockAccount(selectedData.gdzh, selectedData.jysc);
            }

            @Override
            public void onCancel() {
                selectedHolder = null;
                accountOverride = false;
            }
        });
        confirmDialog.show(requireFragmentManager(), "entrustConfirmDialog");
    }

    /**
     * Holds one depth row's views while showDepthList fills them.
     */
    private static class ViewHolder {
        TextView sellText;
        TextView numText;
        TextView priceText;
        View divider;
    }

    /**
     * Choosing an index blanks the ticker until its page-100 quote arrives; dismissing flips the
     * arrow and releases the popup.
     */
    private void showIndexPopup() {
        setIndexArrow(true);
        indexPopup = new IndexPoupWindow(context, getLifecycle());
        indexPopup.setData(indexStocks);
        indexPopup.init();
        indexPopup.showAt(indexLayout, indexPosition);
        indexPopup.setOnIndexSelectListener(index -> {
            indexNameText.setText("- - - -");
            indexNowText.setText("- - - -");
            indexChangeText.setText("- - - -");

            indexPosition = index;
            StockInfo stock = indexStocks.get(index);
            indexNameText.setText(stock.zqmc);
            //请求指数行情
            hq10Presenter.requestHq10ByNet(NettyManager.getInstance().getHqNet1(), stock.market, stock.zqdm, 100);
        });

        indexPopup.setOnDismissListener(() -> {
            L.i(TAG, "setOnDismissListener--->isShowing:" + indexPopup.isShowing());
            setIndexArrow(indexPopup.isShowing());
            indexPopup.release();
        });
    }

    /**
     * Asks for the last 50 ticks; the reply comes to handleResponse as arg1 14 on page 112.
     */
    private void requestQqDetail() {
        ZxStockInfo bean = initFields();
        if (bean == null) return;
        QQDetailBean qqDetailBean = new QQDetailBean();
        qqDetailBean.code = bean.zqdm;
        qqDetailBean.market = bean.market;
        qqDetailBean.requestLen = (short) 50;

        if (app != null && app.mHqNet != null) {
            app.mHqNet.setHandler(mainHandler);
            HqNetProcess.requestDetail(app.mHqNet, qqDetailBean, pageIdHq10);
        }
    }

    /**
     * 走势数据
     */
    private void requestTrend() {
        // startTime 0 asks for the whole day's series.
        ZxStockInfo zxStockInfo = initFields();
        if (zxStockInfo == null) return;

        TrendBean trendBean = new TrendBean();
        trendBean.code = zxStockInfo.zqdm;
        trendBean.market = zxStockInfo.market;
        trendBean.startTime = 0;

        if (app != null && app.mHqNet != null) {
            app.mHqNet.setHandler(mainHandler);
            HqNetProcess.requestTrend(app.mHqNet, trendBean, pageIdHq10);
        }
    }

    /**
     * 标的走势数据
     */
    private void requestTrendBd() {
        // The underlying series is requested on the second quote connection with page 113.
        if (bdStockInfo == null) return;

        TrendBean trendBean = new TrendBean();
        trendBean.code = bdStockInfo.zqdm;
        trendBean.market = bdStockInfo.market;
        trendBean.startTime = 0;

        if (app != null && app.mHqNet != null) {
            app.mHqNet.setHandler(mainHandler);
            HqNetProcess.requestTrend(app.mHqNet2, trendBean, pageIdTrend);
        }
    }

    /**
     * 请求k线数据
     */
    private void requestKLine() {
        // Asks for 100 bars, or 240 for period 12, raised to the largest count the open indicators
        // need. The presenter is created lazily because pausePresenters destroys it.
        ZxStockInfo bean = initFields();
        KLineBean kLineBean = new KLineBean();
        kLineBean.code = bean.zqdm;
        kLineBean.market = bean.market;
        kLineBean.zqlb = bean.zqlb;
        int pagerCount = 100;
        if (klinePeriod == 12) {
            pagerCount = 240;
        }

        kLineBean.period = (byte) klinePeriod;
        kLineBean.num = (short) pagerCount;

        int maxCount = HqUtil.getKlineMaxNum(klineView.getKLineView().getOpenItemList());
        if (maxCount > kLineBean.num) kLineBean.num = (short) maxCount;

        if (hq32Presenter == null) {
            hq32Presenter = new Hq32Presenter(this, getLifecycle());
            hq32Presenter.attachView(this);
        }
        if (app != null && app.mHqNet != null) {
            hq32Presenter.requestKLine(app.mHqNet, kLineBean, pageIdHq10);
        }
    }

    /**
     * 请求扩展行情(创业板--46 深市--45)
     */
    private void requestStockExtra() {
        // CYB instruments ask for Hq46 (which then pulls Hq45); market 2 asks for Hq45 directly.
        if (stockInfo != null) {
            if (KcbCybUtil.isCYB(stockInfo.market, stockInfo.zqlb)) {
                hq46Presenter.requestHq46(stockInfo.zqdm, stockInfo.market);
            } else if (stockInfo.market == 2) {
                hq45Presenter.requestHq45();
            }
        }
    }

    /**
     * 查询股票持仓
     */
    private void queryStockPosition() {
        // Requests all positions from row 0; the reply reaches handleResponse through the
        // ResponseEvent forwarder as arg1 10.
        try {
            L.i(TAG, "[146,10] 查询股票持仓");
            StockPos stockPos = new StockPos();
            stockPos.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
            stockPos.Pwd = app.gpAccountInfo.mBasicInfo.PassWord;
            stockPos.start = 0;

            if (null != app.mTradegpNet) app.mTradegpNet.queryPosition(stockPos);
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * Builds a limit order from the captured price and account. When splitting applies and the
     * quantity exceeds the piece size, MyHandler sends it in pieces; otherwise one order is placed
     * with a single reply expected.
     */
    private void submitQqOrder() {
        if (null == app || null == app.mTradeqqNet) return;

        app.mTradeqqNet.setHandler(mainHandler);

        OrderBean info = new OrderBean();
        info.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        info.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        info.gdzh = holderAccount;
        info.hydm = stockInfo.zqdm;
        info.market = stockInfo.market == 18 ? 1 : 2;
        info.kpcFlag = openCloseFlag;
        info.mmlb = buySellType;
        info.zqType = 0;
        info.wtPrice = entrustPrice;
        info.bdFlag = 0;
        info.jglb = 1;
        info.fokFlag = 0;

        isMarketPrice = false;
        if (isMarketPrice) info.wtPrice = "0";

        if (!isMarketPrice && xjDivide && orderQty > xjDivideNum) {
            new MyHandler(info, xjDivideNum).start();
            return;
        }
        if (isMarketPrice && sjDivide && orderQty > sjDivideNum) {
            new MyHandler(info, sjDivideNum).start();
            return;
        }
        info.wtNum = orderQty;
        remainingOrders = 1;
        app.mTradeqqNet.placeOrderPage(info, orderPageId);
    }

    /**
     * 查询期权持仓
     */
    private void queryQqHolding() {
        // Requests option holdings for the instrument with the holder account of its market slot.
        if (app == null) return;
        if (app.mTradeqqNet == null) return;
        if (TextUtils.isEmpty(stockInfo.zqdm)) return;

        String zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        app.mTradeqqNet.setHandler(mainHandler);
        boolean isHq = stockInfo.market == 18;
        app.mTradeqqNet.sendSignedRequest(zjzh,
                isHq ? 1 : 2,
                stockInfo.zqdm
                , app.qqAccountInfo.getAccount(isHq ? 1 : 2));
    }

    /**
     * 重置交易手数
     */
    private void resetHandCount() {
        // Options use the "dp_number" preference or "1"; stocks use "100"; other types keep the
        // box as is.
        if (handEdit != null) {
            if (stockType == 10) {
                String strHandCount = app.spUtils.getString("dp_number");

                if (TextUtils.isEmpty(strHandCount)) {
                    strHandCount = "1";
                }
                handEdit.setText(strHandCount);
            } else if (stockType == 4) {
                handEdit.setText("100");
            }
        }
    }

    /**
     * Only with breaker checks enabled; the top margin collapses to 0 when the tip row is visible
     * and is 19.5 dp otherwise.
     */
    private void adjustMarginLayout() {
        boolean isTipVisible = trendTipLayout.getVisibility() == View.VISIBLE;
        if (app.mConfigInfo.isMeltdownCheck()) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rightLayout1.getLayoutParams();
            layoutParams.setMargins(DensityUtils.dip2px(context, -5), DensityUtils.dip2px(context, isTipVisible ? 0 : 19.5f), DensityUtils.dip2px(context, 0), DensityUtils.dip2px(context, 6.3f));
            rightLayout1.setLayoutParams(layoutParams);
        }
    }

    /**
     * On screens taller than 1280 px both charts take 60 % of the height, e.g. 2340 px → 1404 px.
     */
    private void adjustTrendHeight() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) trendContainer.getLayoutParams();
        LinearLayout.LayoutParams klineParams = (LinearLayout.LayoutParams) klineView.getLayoutParams();
        if (screenHeight > 1280) {
            klineParams.height = params.height = (int) (screenHeight * 0.6);
            trendContainer.setLayoutParams(params);
            klineView.setLayoutParams(klineParams);
        }
    }

    private void refreshStock(StockInfo stockInfo, boolean isUpdateValue) {
        if (getActivity() == null || stockInfo == null) {
            return;
        }

        refreshStockHeader(stockInfo, isUpdateValue);//刷新数据
        updateLimitPrices(stockInfo);//涨跌停
    }

    /**
     * 涨跌停及买卖一价
     */
    private void updateLimitPrices(StockInfo stockInfo) {
        // Rebuilds limit and best bid/ask items from the first level and updates the limit,
        // quantity-step and price-step labels. The price step is one raw unit at priceTimes
        // decimals unless the step bean defines both fields.
        if (getActivity() == null || stockInfo == null) {
            return;
        }

        int ZRJSJNum = stockInfo.ZRJSJ;
        upLimitItem = STD.getStockItemByZRJSJPrice(context, stockInfo.upprice, ZRJSJNum, stockInfo.priceTimes, stockInfo.priceTimes);
        downLimitItem = STD.getStockItemByZRJSJPrice(context, stockInfo.downprice, ZRJSJNum, stockInfo.priceTimes, stockInfo.priceTimes);
        STD.getStockItemByPrice(context, stockInfo.now, stockInfo.ZRJSJ, stockInfo.priceTimes, stockInfo.priceTimes);

        //卖
        sellPriceItem = STD.getStockItemByZRJSJPrice(context, stockInfo.sellprice[0], ZRJSJNum, stockInfo.priceTimes, stockInfo.priceTimes);
        //买
        buyPriceItem = STD.getStockItemByZRJSJPrice(context, stockInfo.buyprice[0], ZRJSJNum, stockInfo.priceTimes, stockInfo.priceTimes);

        // 刷新涨停价、跌停价、数量步进
        upPriceText.setText(upLimitItem.stockItem);
        downPriceText.setText(downLimitItem.stockItem);
        handAddText.setText(String.valueOf(getHandStep()));
        handDelText.setText(String.valueOf(getHandStep()));

        // 默认价格步进单位
        String unit = NumConverter.Int2Decimal(1.0F, stockInfo.priceTimes, stockInfo.priceTimes);
        stepPriceBean = StockTypeUtil.getStockStepPriceBean(this.stockInfo.market, this.stockInfo.zqlb);
        if (null != stepPriceBean && stepPriceBean.priceStep != -1 && stepPriceBean.decimalPointLen != -1) {
            unit = NumConverter.Int2Decimal(stepPriceBean.priceStep, stepPriceBean.decimalPointLen, stepPriceBean.decimalPointLen);
        }

        priceAddText.setText(unit);
        priceDelText.setText(unit);
    }

    /**
     * Recomputes qfq flags and requests the instrument quote on page 112. For markets 18 and 19
     * the tip row follows "bd_kline_switch" and the underlying quote is requested on the second
     * connection 500 ms later on page 113.
     */
    private void initTradeSupport() {
        ZxStockInfo field = initFields();
        supportsQfq = HqUtil.isSupportQx(field.market, field.zqlb);
        needQuan = HqUtil.isNeedQuan(field.market, field.zqlb);

        if (hq10Presenter == null) {
            hq10Presenter = new Hq10Presenter(this, getLifecycle());
        }
        hq10Presenter.requestHq10(field.market, field.zqdm, pageIdHq10);

        if (field.market == 18 || field.market == 19) {
            if (app.spUtils.getBoolean("bd_kline_switch", false)) {
                trendTipLayout.setVisibility(View.VISIBLE);
            } else {
                trendTipLayout.setVisibility(View.GONE);
            }

            TypeTmenu typeTmenu = HqUtil.getCurrentTmenu(null);
            if (typeTmenu != null) {
                NettyManager.getInstance().getHqNet2();
                RxTimer.timer2(500L, () -> hq10Presenter.requestHq10ByNet(app.mHqNet2, typeTmenu.market, typeTmenu.code, pageIdTrend));
            }
        } else {
            trendTipLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Limit piece size is read per market group and the market piece size globally; any unparsable
     * value, including a missing one, falls back to the resource default.
     */
    private void loadDivideSettings() {
        if (stockInfo != null) {
            byte market = stockInfo.market;
            if (market == 1 || market == 18) {
                String num = app.spUtils.getString("dp_xj_divide_number_hushi");
                try {
                    xjDivideNum = Integer.parseInt(num);
                } catch (NumberFormatException e) {
                    xjDivideNum = Integer.parseInt(getString(R.string.text_xianjia_defaultnum_hushi));
                }
            } else if (market == 2 || market == 19) {
                String num = app.spUtils.getString("dp_xj_divide_number_shi");
                try {
                    xjDivideNum = Integer.parseInt(num);
                } catch (NumberFormatException e) {
                    xjDivideNum = Integer.parseInt(getString(R.string.text_xianjia_defaultnum_shengshi));
                }
            }
        }
        String num = app.spUtils.getString("dp_sj_divide_number");
        try {
            sjDivideNum = Integer.parseInt(num);
        } catch (NumberFormatException e) {
            sjDivideNum = Integer.parseInt(getString(R.string.text_shijia_defaultnum));
        }
    }

    /**
     * Listeners are told of every open and close of the fast trade panel.
     */
    private void setFastTradeVisible(boolean visible) {
        if (visible) {
            fastTradeLayout.setVisibility(View.VISIBLE);
        } else {
            fastTradeLayout.setVisibility(View.GONE);
        }
        EventBus.getDefault().post(new OpenFastTradeEvent(visible));
    }

    /**
     * Accepts text that parses to a value above zero.
     */
    private boolean checkQuantity(String num) {
        L.d(TAG, "委托数量: " + num);
        if (!TextUtils.isEmpty(num) && !(Double.parseDouble(num) <= 0.0)) {
            return true;
        }
        showErrorDialog("请输入正确的委托数量!");
        return false;
    }

    /**
     * Rejects empty text, any "-", values at or below zero and non-numeric text.
     */
    private boolean checkPrice(String price) {
        L.d(TAG, "委托价格: " + price);
        if (!TextUtils.isEmpty(price) && !price.contains("-") && !(Double.parseDouble(price) <= 0.0)) {
            return StringUtils.isNumeric(price);
        }
        showErrorDialog("请输入正确的委托价格!");
        return false;
    }

    /**
     * 查询可买/可卖数量
     *
     * @param direction 0 买 1 卖
     */
    private void queryMaxAmount(int direction) {
        // Drops calls within 1 s of the last one and blanks both counts. Buy and sell prices are
        // resolved like getEntrustPrice, falling back to HqUtil.getWtPrice when a best-price text
        // is not numeric. Options query pages 21/22; stocks with a 6-character code compute
        // locally or send a paged query answered as arg1 26.
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < 1000L) {
            return;
        }
        lastClickTime = currentTime;
        buyNumText.setText("- - -");
        sellNumText.setText("- - -");
        String buyPrice = priceEdit.getText().toString().trim();
        String sellPrice;
        if (!StringUtils.isEmpty(buyPrice)) {
            if (StringUtils.isNumeric(buyPrice)) {
                sellPrice = buyPrice;
            } else if (StringUtils.isEqual("对手价", buyPrice)) {
                if (sellPriceItem != null) {
                    buyPrice = sellPriceItem.stockItem;
                    if (!StringUtils.isNumeric(buyPrice)) {
                        buyPrice = HqUtil.getWtPrice(stockInfo);
                    }
                } else {
                    buyPrice = "0";
                }
                if (sellButton.getVisibility() == View.VISIBLE && buyPriceItem != null) {
                    sellPrice = buyPriceItem.stockItem;
                    if (!StringUtils.isNumeric(sellPrice)) {
                        sellPrice = HqUtil.getWtPrice(stockInfo);
                    }
                } else {
                    sellPrice = "0";
                }
            } else if (!StringUtils.isEqual("挂单价", buyPrice)) {
                buyPrice = "0";
                sellPrice = buyPrice;
            } else {
                if (sellPriceItem != null) {
                    buyPrice = buyPriceItem.stockItem;
                    if (!StringUtils.isNumeric(buyPrice)) {
                        buyPrice = HqUtil.getWtPrice(stockInfo);
                    }
                } else {
                    buyPrice = "0";
                }
                if (sellButton.getVisibility() == View.VISIBLE && buyPriceItem != null) {
                    sellPrice = sellPriceItem.stockItem;
                    if (!StringUtils.isNumeric(sellPrice)) {
                        sellPrice = HqUtil.getWtPrice(stockInfo);
                    }
                } else {
                    sellPrice = "0";
                }
            }
        } else {
            buyPrice = "0";
            sellPrice = buyPrice;
        }

        if (stockType == 10 && app.isTradeLogin) {
            if (app.mTradeqqNet != null) {
                holderAccount = app.qqAccountInfo.getAccount(stockInfo.market == 18 ? 1 : 2);
                if (TextUtils.isEmpty(holderAccount)) {
                    return;
                }
                app.mTradeqqNet.setHandler(mainHandler);
                QuMaxAmount amount = new QuMaxAmount();
                amount.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
                amount.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
                amount.market = stockInfo.market == 18 ? 1 : 2;
                amount.jglb = 1;
                amount.fokFlag = 0;
                amount.bdFlag = 0;
                amount.gdzh = holderAccount;
                amount.hydm = stockInfo.zqdm;
                if (direction == 0) {
                    amount.mmlb = 1;
                    amount.wtPrice = buyPrice;
                    app.mTradeqqNet.queryMaxAmountPage(amount, 21);
                } else if (direction == 1) {
                    amount.mmlb = 2;
                    amount.wtPrice = sellPrice;
                    app.mTradeqqNet.queryMaxAmountPage(amount, 22);
                }
            }
            return;
        }

        // Stock queries need the main holder account, fund account and password; any missing one
        // ends the query without updating the counts.
        if (stockType == 4 && app.isGpLogin) {
            holderAccount = app.gpAccountInfo.getMainAccount(stockInfo.market);
            if (TextUtils.isEmpty(holderAccount)) {
                return;
            }
            if (TextUtils.isEmpty(app.gpAccountInfo.mBasicInfo.ZJZH)) {
                return;
            }
            if (TextUtils.isEmpty(app.gpAccountInfo.mBasicInfo.PassWord)) {
                return;
            }
            if (!TextUtils.isEmpty(stockInfo.zqdm) && stockInfo.zqdm.length() == 6) {
                if (app.mConfigInfo.isLocalMarginCalc()) {
                    showPositionAmount(direction, buyPrice);
                    return;
                }
                OrderBean bean = new OrderBean();
                bean.gdzh = holderAccount;
                bean.market = stockInfo.market;
                bean.zqType = stockInfo.zqlb;
                if (KcbCybUtil.isKCB(bean.market, bean.zqType)) {
                    bean.zqType = 32;
                } else if (KcbCybUtil.isCYB(stockInfo.market, stockInfo.zqlb)) {
                    bean.zqType = 34;
                }
                if (bean.market == 43) {
                    bean.market = 1;
                    bean.zqType = StockTypeUtil.getStockTypeNHG(stockInfo.market, stockInfo.zqlb, bean.zqType);
                }
                bean.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
                bean.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
                bean.hydm = stockInfo.zqdm;
                TradeGpNet mTradegpNet = app.mTradegpNet;
                if (mTradegpNet != null) {
                    mTradegpNet.setHandler(mainHandler);
                    if (direction == 0) {
                        bean.mmlb = 1;
                        bean.wtPrice = buyPrice;
                        app.mTradegpNet.sendOrderModifyPaged(bean, 1, "0", 21);
                    } else if (direction == 1) {
                        bean.mmlb = 2;
                        bean.wtPrice = sellPrice;
                        app.mTradegpNet.sendOrderModifyPaged(bean, 1, "0", 22);
                    }
                }
            }
        }
    }

    /**
     * 根据本地持仓和可用资金计算可买/可卖数量
     */
    private void showPositionAmount(int direction, String price) {
        // Sellable quantity is the cached available amount for the same code and market; buyable
        // quantity is available funds divided by price, truncated, e.g. 10000 / 12.5 → 800.
        // Reverse instruments write into the opposite slot.
        L.i("mStockPositionList:" + stockPositions.size() + "," + direction);
        StockPosition stockPosition = TradeUtil.getStockPosition(context);
        int amount = 0;
        if (direction == 1) {
            stockPositions.ensureCapacity(stockPositions.size());
            for (StockPosition position : stockPositions) {
                if (TextUtils.equals(position.Zqdm, stockInfo.zqdm) && position.Scdm == stockInfo.market) {
                    amount = position.Kyye;
                    break;
                }
            }
        } else if (stockPosition != null && !TextUtils.isEmpty(stockPosition.kyzj)) {
            double available = Double.parseDouble(stockPosition.kyzj);
            if (!TextUtils.isEmpty(price) && !price.contains("-") && Double.parseDouble(price) > 0) {
                amount = (int) (available / Double.parseDouble(price));
            }
        }
        MustNumBean bean = new MustNumBean();
        bean.num = String.valueOf(amount);
        if (direction == 0) {
            L.d(TAG, "可买:" + bean.num);
            if (SM_Define.isReverseBuySell(stockInfo.market, stockInfo.zqlb)) {
                sellNumText.setText(bean.num);
            } else {
                buyNumText.setText(bean.num);
            }
        } else if (direction == 1) {
            L.d(TAG, "可卖:" + bean.num);
            if (SM_Define.isReverseBuySell(stockInfo.market, stockInfo.zqlb)) {
                buyNumText.setText(bean.num);
            } else {
                sellNumText.setText(bean.num);
            }
        }
    }

    /**
     * Sets skipReload so the following resume keeps the chart, checks the requested tab, maps
     * minute labels to the same period pairs as the popup, restores the trend indicator 300 ms
     * later and removes the sticky event.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(TrendKlinePageEvent event) {
        skipReload = true;
        int subIndex = event.subIndex;
        if (subIndex == 0) {
            tabButton1.setChecked(true);
        } else if (subIndex == 1) {
            tabButton2.setChecked(true);
        } else if (subIndex == 2) {
            tabButton3.setChecked(true);
        } else if (subIndex == 3) {
            tabButton4.setChecked(true);
        } else if (subIndex == 4) {
            tabButton5.setChecked(true);
        } else if (subIndex == 5) {
            if (!StringUtils.isEmpty(event.klineName)) {
                moreButton.setText(event.klineName);
                switch (event.klineName) {
                    case "1分钟":
                        showKLine(9, 0);
                        break;
                    case "5分钟":
                        showKLine(4, 1);
                        break;
                    case "15分钟":
                        showKLine(6, 2);
                        break;
                    case "30分钟":
                        showKLine(7, 3);
                        break;
                    case "60分钟":
                        showKLine(5, 4);
                        break;
                    default:
                        break;
                }
            } else {
                moreButton.setText("更多");
            }
            moreButton.setChecked(true);
        } else if (subIndex == 6) {
            settingButton.setChecked(true);
        } else {
            tabButton1.setChecked(true);
        }
        RxTimer.timer2(300L, () -> trendView.setTargetData(event.trendTargetId));
        EventBus.getDefault().removeStickyEvent(TrendKlinePageEvent.class);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloseFastTradeEvent event) {
        setFastTradeVisible(false);
    }

    /**
     * On a stock change, option holdings are refreshed when trade is logged in and the type is
     * option.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(StockChangeEvent event) {
        if (app != null && app.isTradeLogin && stockType == 10) {
            queryQqHolding();
        }
    }

    /**
     * Applies the indicator and redraws the K-line, then removes the sticky event so it applies
     * once.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(SetTargetIdEvent event) {
        if (event != null) {
            klineTargetId = event.targetId;
            if (klineView != null) {
                klineView.setTargetId(klineTargetId);
                klineView.getKLineView().redraw();
            }
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    /**
     * Forwards only trend replies (arg1 33), arg2 145 replies and position replies (arg1 10 with
     * arg2 146) into handleResponse.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent event) {
        int arg1 = event.getArg1();
        int arg2 = event.getArg2();
        if (arg1 == 33 || arg2 == 145 || arg1 == 10 && arg2 == 146) {
            Message message = new Message();
            message.arg1 = arg1;
            message.arg2 = arg2;
            message.obj = event.getObj();
            message.what = event.getWhat();
            handleResponse(message);
        }
    }

    /**
     * 计算 (d - d1) / d1 的百分比，保留一位小数
     */
    private double calcPercent(double d, double d1) {
        // Example: d 2.5, d1 2.8 → (−0.3/2.8)×100 = −10.714… → −10.7. A zero base returns 0.
        if (d1 != 0.0) {
            if (d == d1) {
                return 0.0;
            }
            BigDecimal decimal = BigDecimal.valueOf((d - d1) / d1 * 100.0);
            L.i("a=" + d + ",---b=" + d1);
            return decimal.setScale(1, RoundingMode.HALF_UP).doubleValue();
        }
        return 0.0;
    }

    /**
     * Shows the buy side, demands the matching login (returning early if absent), sets the price
     * to the default label for options or the best ask for stocks, opens the panel and queries the
     * buy quantity. A numeric price fires priceWatcher, so the explicit query below is usually
     * dropped by the 1 s throttle.
     */
    void fastBuy(int id) {

        buyNumLayout.setVisibility(View.VISIBLE);
        sellNumLayout.setVisibility(View.GONE);
        buyButton.setVisibility(View.VISIBLE);
        sellButton.setVisibility(View.GONE);
        stockType = StockType.getStockTypeByStock(stockInfo);
        if (stockType == 10) {
            if (!app.isTradeLogin) {//未登录到交易
                if (BrokersInfo.BrokersUtil.isZhhtBrokers()) {
                    gotoZhhtLogin();
                } else if (pageType == 75 && app.isSdk) {
                    gotoQqLogin(id);
                } else {
                    Postcard postcard = ARouterUtils.build("/options/activity/LoginForQQActivity");
                    postcard.withInt("from_which_page", 2);
                    ARouterUtils.navigate(postcard);
                }
                return;
            } else {
                priceEdit.setText(dpName);
            }

        } else if (stockType == 4) {
            if (!app.isGpLogin) {//未登录到交易
                if (BrokersInfo.BrokersUtil.isZhhtBrokers()) {
                    gotoZhhtLogin();
                } else {
                    Postcard postcard = ARouterUtils.build("/hsstock/activity/LoginForGPActivity");
                    postcard.withInt("from_which_page", 2);
                    ARouterUtils.navigate(postcard);
                }
                return;
            } else {
                //直接赋予最新的卖一价格
                priceEdit.setText(NumConverter.Int2Decimal((float) stockInfo.sellprice[0], stockInfo.priceTimes, stockInfo.priceTimes));
            }
        }

        //显示股东账号
        requestAccountInfo();

        if (indexPopup != null && indexPopup.isShowing())
            indexPopup.dismiss();

        // The quantity is reset only when the panel was closed, so reopening for the other side
        // keeps what was typed.
        if (fastTradeLayout.getVisibility() == View.GONE) {
            resetHandCount();
        }

        setFastTradeVisible(true);
        if (SM_Define.isReverseBuySell(stockInfo.market, stockInfo.zqlb)) {
            queryMaxAmount(1);
            lastMarketDirection = 1;
        } else {
            queryMaxAmount(0);
            lastMarketDirection = 0;
        }
    }

    /**
     * Mirror of fastBuy for the sell side using the best bid; options also refresh their holdings
     * before the panel opens.
     */
    void fastSell(int id) {

        buyNumLayout.setVisibility(View.GONE);
        sellNumLayout.setVisibility(View.VISIBLE);
        buyButton.setVisibility(View.GONE);
        sellButton.setVisibility(View.VISIBLE);
        stockType = StockType.getStockTypeByStock(stockInfo);
        if (stockType == 10) {
            if (!app.isTradeLogin) {//未登录到交易
                if (BrokersInfo.BrokersUtil.isZhhtBrokers()) {
                    gotoZhhtLogin();
                } else if (pageType == 75 && app.isSdk) {
                    gotoQqLogin(id);
                } else {
                    Postcard postcard = ARouterUtils.build("/options/activity/LoginForQQActivity");
                    postcard.withInt("from_which_page", 2);
                    ARouterUtils.navigate(postcard);
                }
                return;
            } else {
                priceEdit.setText(dpName);
            }
        } else if (stockType == 4) {
            if (!app.isGpLogin) {//未登录到交易
                if (BrokersInfo.BrokersUtil.isZhhtBrokers()) {
                    gotoZhhtLogin();
                } else {
                    Postcard postcard = ARouterUtils.build("/hsstock/activity/LoginForGPActivity");
                    postcard.withInt("from_which_page", 2);
                    ARouterUtils.navigate(postcard);
                }
                return;
            } else {
                //直接赋予最新的买一价格
                priceEdit.setText(NumConverter.Int2Decimal((float) stockInfo.buyprice[0], stockInfo.priceTimes, stockInfo.priceTimes));
            }
        }

        //显示股东账号
        requestAccountInfo();
        if (stockType == 10) {
            //期权显示期权持仓
            queryQqHolding();
        }

        if (indexPopup != null && indexPopup.isShowing())
            indexPopup.dismiss();

        if (fastTradeLayout.getVisibility() == View.GONE) {
            resetHandCount();
        }
        setFastTradeVisible(true);

        if (SM_Define.isReverseBuySell(stockInfo.market, stockInfo.zqlb)) {
            queryMaxAmount(0);
            lastMarketDirection = 0;
        } else {
            queryMaxAmount(1);
            lastMarketDirection = 1;
        }
    }

    /**
     * 走势详情的买卖档位列表
     *
     * @param isDoubleTime true 显示两档 false 显示五档
     */
    private void showDepthList(StockInfo stockInfo, boolean isDoubleTime) {
        // Fills the depth ladder with two or five levels per side. The entry at dividerIndex (1 or
        // 5) is shown as a divider line only. Rows stop at the first null. With the fast panel
        // open, tapping a row copies its nonzero price into the box.
        int dividerIndex = 1;
        List<SingleBuySellInfo> updatePriceBeans;
        if (isDoubleTime) {
            updatePriceBeans = KcbCybUtil.loadTwoDatas(context, stockInfo, true);
        } else {
            updatePriceBeans = KcbCybUtil.loadFiveDatas(context, stockInfo, true);
        }

        buySellLayout.removeAllViews();

        if (updatePriceBeans.isEmpty()) {
            return;
        }
        if (!isDoubleTime) {
            dividerIndex = 5;
        }

        for (int i = 0; i < updatePriceBeans.size(); i++) {
            SingleBuySellInfo updatePriceBean = updatePriceBeans.get(i);

            if (updatePriceBean == null) {
                break;
            }

            View subBuySellView = LayoutInflater.from(getActivity()).inflate(R.layout.ql_trend_list_item2, null);
            ViewHolder viewHolder = new ViewHolder();
            RelativeLayout rl_sub_lst = (RelativeLayout) subBuySellView.findViewById(R.id.rl_sub_lst);
            viewHolder.sellText = (TextView) subBuySellView.findViewById(R.id.tv_item_sub_sell);
            viewHolder.numText = (TextView) subBuySellView.findViewById(R.id.tv_item_sub_num);
            viewHolder.priceText = (TextView) subBuySellView.findViewById(R.id.tv_item_sub_dj);
            viewHolder.divider = subBuySellView.findViewById(R.id.divider);
            if (i == dividerIndex) {
                viewHolder.divider.setVisibility(View.VISIBLE);
                viewHolder.sellText.setVisibility(View.GONE);
                viewHolder.numText.setVisibility(View.GONE);
                viewHolder.priceText.setVisibility(View.GONE);
            } else {
                viewHolder.sellText.setText(updatePriceBean.key);
                viewHolder.numText.setText(updatePriceBean.value == null ? "---" : updatePriceBean.value.stockItem);
                if (updatePriceBean.value != null) {
                    viewHolder.numText.setTextColor(updatePriceBean.value.colorId);
                }
                // A value2 of "0" is shown as dashes; empty value2 leaves the layout's text.
                if ("0".equals(updatePriceBean.value2)) {
                    viewHolder.priceText.setText("----");
                } else if (!TextUtils.isEmpty(updatePriceBean.value2)) {
                    viewHolder.priceText.setText(updatePriceBean.value2);
                }
                viewHolder.sellText.setTextColor(textColor);
            }
            viewHolder.priceText.setTextColor(context.getResources().getColor(R.color.azure));
            setTextSizeSp(viewHolder.sellText, 11);
            setTextSizeSp(viewHolder.numText, 11);
            setTextSizeSp(viewHolder.priceText, 11);
            subBuySellView.setOnClickListener(v -> {
                //快捷交易打开时点击档位填入价格
                if (fastTradeLayout.getVisibility() == View.VISIBLE && updatePriceBean.value != null) {
                    String updatePrice = updatePriceBean.value.stockItem;
                    if (NumberUtil.parseDouble(updatePrice) != 0) priceEdit.setText(updatePrice);
                }
            });

            buySellLayout.addView(subBuySellView);
        }
        scrollListToBottom(); // 把滚动条定位到最后一条数据
    }

    private void setTextSizeSp(TextView textView, int size) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    /**
     * Fetches a token, starts option trade login with it and, on success, reruns fastBuy or
     * fastSell for the originating id; other ids do nothing after login.
     */
    private void gotoQqLogin(int id) {//请求token值

        QLOptionsSDK.getInstance().getToken(context, true, results -> {
            QLOptionsSDK.getInstance().setTokenValue(results);
            if (!TextUtils.isEmpty(results)) {
                QLOptionsSDK.getInstance().initQQtradeLoginForHuarong(context, new QlOptionsSdkCallback() {
                    @Override
                    public void onResponseError(String msg) {
                        showErrorDialog(msg);
                    }

                    @Override
                    public void onResponseSuccess(String msg) {
                        if (id == R.id.btn_fast_buy) {
                            fastBuy(id);
                        } else if (id == R.id.btn_fast_sell) {
                            fastSell(id);
                        }
                    }
                });
            } else {
                showErrorDialog("登录期权交易失败:无token值");
            }
        });
    }

    /**
     * Marks the login origin as 13 and opens the login route with an optional request code.
     */
    private void startZhhtLogin(Activity activity, Integer requestCode) {
        app.loginFromPage = 13;
        Intent intent = new Intent().putExtra("from_which_page", 2);
        ARouterUtils.navigate("/zhht/activity/QLHqLoginActivity", intent, activity, requestCode);
    }

    /**
     * Builds the price-cage text for first stocks. Market 1 stage 0 uses yesterday×0.5 to
     * yesterday×9, stages 1–2 use now×0.9 to now×1.1; market 2 stage 0 shows only the ×9 upper
     * bound. Stage 3 with a triggering price returns the registration text instead. Example: now
     * 12.00 → 10.80–13.20 before formatting.
     */
    private String getLongziText(int biddingStage, boolean showLongziMsg, int id) {
        StockInfo info = stockInfo;
        String text;
        if (info.market == 1) {
            if (biddingStage == 0) {
                String lower = NumConverter.Double2Decimal(info.yesterday * 0.5, info.priceTimes, info.priceTimes);
                String upper = NumConverter.Double2Decimal(info.yesterday * 9, info.priceTimes, info.priceTimes);
                text = String.format(context.getResources().getString(R.string.longzi_open_sh), lower, upper);
            } else if (biddingStage == 1) {
                String lower = NumConverter.Double2Decimal(info.now * 0.9, info.priceTimes, info.priceTimes);
                String upper = NumConverter.Double2Decimal(info.now * 1.1, info.priceTimes, info.priceTimes);
                text = String.format(context.getResources().getString(R.string.longzi_intraday), lower, upper);
            } else if (biddingStage == 2) {
                String lower = NumConverter.Double2Decimal(info.now * 0.9, info.priceTimes, info.priceTimes);
                String upper = NumConverter.Double2Decimal(info.now * 1.1, info.priceTimes, info.priceTimes);
                text = String.format(context.getResources().getString(R.string.longzi_close), lower, upper);
            } else {
                text = "";
            }
        } else if (info.market == 2) {
            if (biddingStage == 0) {
                String upper = NumConverter.Double2Decimal(info.yesterday * 9, info.priceTimes, info.priceTimes);
                text = String.format(context.getResources().getString(R.string.longzi_open_sz), upper);
            } else if (biddingStage == 1) {
                String lower = NumConverter.Double2Decimal(info.now * 0.9, info.priceTimes, info.priceTimes);
                String upper = NumConverter.Double2Decimal(info.now * 1.1, info.priceTimes, info.priceTimes);
                text = String.format(context.getResources().getString(R.string.longzi_intraday), lower, upper);
            } else if (biddingStage == 2) {
                String lower = NumConverter.Double2Decimal(info.now * 0.9, info.priceTimes, info.priceTimes);
                String upper = NumConverter.Double2Decimal(info.now * 1.1, info.priceTimes, info.priceTimes);
                text = String.format(context.getResources().getString(R.string.longzi_close), lower, upper);
            } else {
                text = "";
            }
        } else {
            text = "";
        }
        return biddingStage == 3 && showLongziMsg
                ? id == R.id.btn_buy ? context.getResources().getString(R.string.longzi_buy_registration)
                : context.getResources().getString(R.string.longzi_sell_registration) : text;
    }

    /**
     * 浏览模式下先弹出风险提示
     */
    private void checkBrowseRisk(MyConsumer<Object> consumer) {
        // After the warning is accepted, the app's buglyInitConsumer (when set) receives true and
        // then the deferred action runs.
        MyConsumer<Object> riskConsumer = o -> {
            MyConsumer<Boolean> buglyInitConsumer = app.buglyInitConsumer;
            if (buglyInitConsumer != null) {
                buglyInitConsumer.accept(true);
            }
            consumer.accept("");
        };
        RiskWarningDialogUtils.getInstance().showDialogRiskWarning(getActivity(), riskConsumer, null);
    }

    /**
     * 显示K线
     */
    private void showKLine(int period, int periodPositon) {
        // Switches to the K-line view, saves the period, re-requests quote and trade support, then
        // requests bars.
        trendContainer.setVisibility(View.GONE);
        klineView.setVisibility(View.VISIBLE);

        setKlinePeriod(period, periodPositon);

        refreshTradeSupport();
        requestKLine();
    }

}
