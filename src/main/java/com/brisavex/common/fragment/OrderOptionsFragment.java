/*
 * Runs an options order-entry screen: a contract code field, a price field with a ten-level quote
 * ladder, a quantity field, and one of three button layouts whose open and close orders go out
 * through app.mTradeqqNet. Quote and trade replies arrive through mainHandler or the ResponseEvent
 * subscriber and all meet in handleResponse. That method stores currentStockInfo, redraws the
 * ladder and button prices, and schedules max-quantity queries. A contract can be picked by
 * typing, from the code table, from a position row or from the watchlist child. Each path writes
 * the shared fields contractCode, tradeMarket and stockholderAccount, then requests a quote and
 * contract details. An order passes through canOrder, checkRiskAndOrder or checkMeltAndOrder, then
 * showOrderConfirm, and finally doOrder, which either submits once or hands the order to MyHandler
 * to be sent in chunks.
 */
package com.brisavex.common.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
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
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cn.seldato.skin.manager.loader.SkinManager;
import cn.seldato.skin.manager.util.StringUtils;

import com.google.gson.Gson;
import com.brisavex.common.activity.ChooseContractActivity;
import com.brisavex.common.activity.LockUnlockActivity;
import com.brisavex.common.adapter.ChooseMineContractFragmentAdapter;
import com.brisavex.views.PricePoupWindow;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.app.ContractListInfo;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.BaseOrderQueryFragment;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.BrokersInfo;
import com.sellalia.common.bean.FiveDisc;
import com.sellalia.common.bean.MustNumBean;
import com.sellalia.common.bean.OrderBean;
import com.sellalia.common.bean.PageEvent;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.QuMaxAmount;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.common.bean.StockListData;
import com.sellalia.common.bean.TMenu;
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.constant.PriceType;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.TradeNetProcess;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.common.net.netty.common.ThreadPoolManager;
import com.sellalia.common.service.RequestAcuntInfor;
import com.sellalia.common.view.OrderConfirmDialog;
import com.sellalia.event.StockChangeEvent;
import com.sellalia.main.activity.OrderActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.main.fragment.MenuRightFragment;
import com.sellalia.options.R;
import com.sellalia.options.qqtrade.bean.PositionEvent;
import com.sellalia.router.ARouterUtils;
import com.sellalia.stockmarket.SM_Define;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.EntrustingPriceUtils;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.MyConsumer;
import com.sellalia.utils.NumConverter;
import com.sellalia.utils.NumberUtil;
import com.sellalia.utils.ProgressDialog;
import com.sellalia.utils.ProgressDialogClickListener;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.STD;
import com.sellalia.utils.StockUtils;
import com.sellalia.utils.TradeUtil;
import com.sellalia.utils.TradeUtilQQ;
import com.sellalia.utils.WaterMarkUtil;
import com.sellalia.utils.rxjava.RxTimer;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrderOptionsFragment extends BaseFragment implements PositionsFragment.OnOptionsInfoListener,
        SubMainActivity.OnOrderRefreshListener, ChooseMineContractFragmentAdapter.OnChooseMineContraceLisener,
        OrderActivity.RefreshListener, OrderQueryFragment.OnQueryInfoClickListener {

    private static final String TAG = OrderOptionsFragment.class.getSimpleName();

    private TextView totalAssetsView;
    private TextView availableFundsView;
    private TextView riskDegreeView;
    public EditText contractEdit;
    private TextView priceView;
    private EditText handEdit;
    private TextView nowPriceView;
    private TextView zfView;
    private TextView buyNumView;
    private TextView sellNumView;
    private LinearLayout priceAddLayout;
    private LinearLayout priceDelLayout;
    private TextView unitAddView;
    private TextView unitDelView;
    private TextView handAddView;
    private TextView handDelView;
    private LinearLayout handDelLayout;
    private LinearLayout handAddLayout;
    private CheckBox fokCheckBox;
    private ListView fiveDiscListView;
    private QuickAdapter<FiveDisc> fiveDiscAdapter;
    private TextView priceUpView;
    private TextView priceDownView;
    private TextView statusView;
    private LinearLayout threeKeyLayout;
    private LinearLayout order1Layout;
    private LinearLayout order2Layout;
    private LinearLayout order3Layout;
    private TextView buyPriceView;
    private TextView buyNameView;
    private TextView sellPriceView;
    private TextView sellNameView;
    private TextView cPriceView;
    private TextView cNameView;
    private LinearLayout traditionalLayout;
    private Button kcButton;
    private Button pcButton;
    private Button traditionalBuyButton;
    private Button traditionalSellButton;
    private LinearLayout fourKeyLayout;
    private LinearLayout buyOpenLayout;
    private LinearLayout sellFlatLayout;
    private LinearLayout sellOpenLayout;
    private LinearLayout buyFlatLayout;
    private TextView buyOpenPriceView;
    private TextView buyOpenNameView;
    private TextView sellFlatPriceView;
    private TextView sellFlatNameView;
    private TextView sellOpenPriceView;
    private TextView sellOpenNameView;
    private TextView buyFlatPriceView;
    private TextView buyFlatNameView;
    /**
     * Ladder items for the latest, up-limit and down-limit prices, built by showFiveDisc.
     * priceClickListener copies their text into the price field, isLimitPrice compares typed
     * numbers against the two limit items, and changePrice swaps a limit name for its number. All
     * three stay null until the first quote snapshot is shown, so every reader null-checks them.
     */
    private StockItemData nowPriceItem;
    private StockItemData upPriceItem;
    private StockItemData downPriceItem;
    private RadioGroup tabGroup;
    private ImageView cursorImage;
    private ImageView searchIcon;
    private View lineView;
    private View buyOpenPriceLine;
    private LinearLayout operLayout;
    private LinearLayout codeTableLayout;
    private CheckBox coveredCheckBox;

    /**
     * Tab 0 child. It registers this fragment as its OnOptionsInfoListener and receives
     * close-price, margin and unit-margin updates through updatePositionsPrice and
     * updateUnitMargin.
     */
    private PositionsFragment positionsFragment;
    private ChooseMineContractFragment mineContractFragment;
    private OrderQueryFragment queryFragment;
    /**
     * Created only when both trend-tab config flags are on. refreshData calls its onResume
     * directly when it is the visible child, because a hidden-then-shown child does not get a
     * lifecycle resume of its own.
     */
    private BaseFragment trendFragment;
    private List<String> tabTitles;
    private MIniFile tradeCfg;
    private ProgressDialog divideProgressDialog;
    private DialogUtils divideDialogUtils;

    /**
     * Scratch copy used by stepPrice, so that stepping the ladder level up or down never changes
     * the live currentStockInfo that pushed quotes keep replacing.
     */
    private StockInfo savedStockInfo;
    /**
     * Exercise price parsed from field 27 of the contract reply, 0 when that field is empty.
     * getRiskMsg passes it to calcXsd when the quote carries no xsd value of its own.
     */
    private double xqjPrice;
    /**
     * Field 36 of the contract reply. Any nonzero value adds the adjusted-contract line to the
     * risk message, just as a contract name ending in A or B does.
     */
    private int adjustFlag;
    private String xqDate;
    private String zqdm;
    /**
     * Mid-price text last computed by priceWatcher for priceKind 25. changePrice substitutes it
     * for the name so that the plus and minus buttons can step from a number.
     */
    private String centerPrice;
    /**
     * Available quantity and occupied margin copied from the selected position. The buy-close
     * confirmation estimates released margin as bzj / kysl × quantity. An empty bzj is stored as
     * "0".
     */
    private String positionKysl;
    private String positionBzj;
    private String sellPingMessage;
    private String hyType;
    /**
     * Broker id read from the ini "login"/"qsdm" key in initData. It selects the search icon (61),
     * the extra quote connection (75), the fixed account summary layout (208) and the watermark
     * (220).
     */
    private int miniQsdm;
    /**
     * Market byte of the row last picked from the code table. It is written only by
     * codeItemClickListener and is public for the host to read.
     */
    public int selectedMarket;
    private ZxStockInfo currentZxStock;
    /**
     * Position row last chosen in the positions child, or null after any fresh contract choice.
     * onResume and the covered listener use it to restore the close buttons for the same contract.
     */
    private PositionInfo selectedPosition;
    /**
     * Timestamp of the last accepted queryMaxAmount call. A call less than 800 ms later returns
     * without sending.
     */
    private long lastSubmitTime;

    /**
     * Order quantity in contracts. canOrder and the step buttons parse it from handEdit,
     * truncating a decimal such as "12.7" to 12. doOrder and MyHandler read it later, so it must
     * not change while a split order is being sent.
     */
    private int entrustNum = 1;
    /**
     * Price actually sent with the order. priceWatcher sets it to the field text, and
     * showOrderConfirm, getWtPrice and changePrice overwrite it with a numeric button or ladder
     * price. doOrder uses it as is only when it is numeric.
     */
    private String entrustPrice = "";
    /**
     * Current price-field text, either a number or one of the named price types. It is set by
     * initPriceName and by every priceWatcher pass. changePrice may replace a limit or mid name
     * with its number.
     */
    private String priceName = "";
    /**
     * True when the FOK check box applies to the current price: numeric prices and the five
     * ladder-based named types. The fixed market names leave it false, which hides the box.
     */
    private boolean fokEnabled = false;
    private List<FiveDisc> fiveDiscList = new ArrayList<>();
    private int cursorOffset = 0;
    private int cursorWidthDp = 60;
    private int currentTabIndex = 0;
    private int currentFragmentIndex = -1;
    private int tabWidth = 0;
    private String contractName = "";
    private String contractCode = "";
    /**
     * Sent as mmlb: 1 for order types 1 and 3, and 2 for types 2 and 4. queryMaxAmount uses the
     * same codes for its buy (1) and sell (2) queries. getMeltTip also rewrites it.
     */
    public int orderDirection = 1;
    /**
     * Sent as kpcFlag: 1 for order types 1 and 2, and 2 for types 3 and 4.
     */
    private int openCloseType = 1;
    /**
     * Trade market code, 1 or 2. The quote market byte is tradeMarket + 17, so 1 maps back to 18
     * and 2 to 19. showContractInfo can overwrite it from field 7.
     */
    private int tradeMarket = 0;
    /**
     * Shareholder account for tradeMarket, taken from app.qqAccountInfo or from the selected
     * position. When it is empty, queryMaxAmount shows placeholders and sends nothing.
     */
    private String stockholderAccount = "";
    /**
     * Latest quote snapshot for the main contract (stockPageId). Pushes replace it only when the
     * code matches, and onMultiEvent may replace it from an event payload.
     */
    private StockInfo currentStockInfo = new StockInfo();
    /**
     * Quote for the underlying, requested on stockSubPageId when local margin calculation is
     * enabled. TradeUtil.getBzj combines it with currentStockInfo for margin estimates.
     */
    private StockInfo underlyingStockInfo = new StockInfo();
    /**
     * Whether the order being confirmed is covered. showOrderConfirm sets it per order type, from
     * the check box for type 2 and from bdFlag for closes, and doOrder sends bdFlag 1 when it is
     * true.
     */
    private boolean isCovered = false;
    /**
     * Covered flag of the selected position. loadPositionInfo resets it to 0 on every call before
     * copying the position's value, and it chooses the close-button labels and the melt checks for
     * closes.
     */
    private int bdFlag = 0;
    /**
     * Price kind sent as jglb. priceWatcher sets it: 1 for numeric or the opposite-side name, 2
     * for the same-side name, 3 and 4 for the limits, 5 when FOK applies, 6 to 8 for the three
     * market names, 20 to 24 for the five exact names and 25 for the mid price.
     */
    private int priceKind = 1;
    private int fokFlag = 0;
    /**
     * Which ladder price updateOrderPrices writes onto the buttons: 0 opposite side, 1 same side,
     * 2 up limit, 3 down limit, 4 latest, 5 mid. priceWatcher sets -1 for numeric and market
     * prices, and then updateOrderPrices leaves the buttons alone.
     */
    private int priceTypeIndex = 0;
    private boolean isNumericPrice = false;
    /**
     * Close state set by updatePositionButtons: 0 no position, 4 for a position of type 0, 3 for
     * any other type. The close buttons and close prices branch on it.
     */
    public int positionState = 0;
    /**
     * Traditional-layout toggle between open (true) and close (false). updateTraditionalButtons
     * forces it false while the "is_pingcang" preference is set.
     */
    private boolean kcMode = true;
    /**
     * Per-contract margin from field 42 of the contract reply. The sell-open confirmation shows
     * unitMargin × quantity, for example "2500.5" × 3 = 7501.50, and a non-numeric value is
     * treated as "0.0".
     */
    private String unitMargin = "";
    /**
     * Parallel lists for the account summary. The views are the three header text views, the
     * titles and field ids come from the trade config, and the values are rebuilt from each
     * account reply. Index i in one list always refers to index i in the others.
     */
    private List<TextView> summaryViews = new ArrayList<>();
    private List<String> summaryTitles = new ArrayList<>();
    private List<String> summaryValues = new ArrayList<>();
    private List<Integer> summaryIndexes = new ArrayList<>();
    /**
     * When true, the next loadCurrentContract picks the tab from the "order_tab_index" preference
     * instead of keeping the current tab. It starts true and is set again by result code 989.
     */
    private boolean needResetTab = true;
    /**
     * One-shot skip for applyDishPrice. onRefresh clears it on tab 0 so the refreshed quote does
     * not re-apply the preset price, and applyDishPrice re-arms it on the skipped call.
     */
    private boolean needApplyDishPrice = true;
    /**
     * Child fragments, in the same order as the tab RadioButtons. Each button's id equals its
     * index here, so a checkedId is used directly as a list index.
     */
    private final List<BaseFragment> childFragments = new ArrayList<>();
    private String positionBzjDefault;
    /**
     * Order replies still expected for the current submission. It is 1 for a single order and the
     * chunk count for a split order. The 213 reply that brings it to 0 decides whether
     * onDivideSuccess or onDivideFail runs.
     */
    private int remainOrderCount = 1;
    /**
     * Chunk count of the running split order, 0 when none is running. The result log numbers each
     * reply as divideOrderCount minus the remaining count.
     */
    private int divideOrderCount = 0;
    /**
     * Chunk sizes for splitting limit and market orders. These are only initial values;
     * readDivideNum replaces them from preferences or string resources.
     */
    private int xjDivideNum = 30;
    private int sjDivideNum = 10;
    private boolean isMarketOrder = false;
    /**
     * Preference-backed switch. When false, checkRiskAndOrder and checkMeltAndOrder skip the risk
     * and melt dialogs.
     */
    private boolean isRiskRemind = true;
    private QuickAdapter<StockInfo> codeAdapter = null;
    /**
     * Set once a quote or contract reply has been applied, and cleared by resetOrderView. Pushed
     * quotes are ignored while it is false, and fokCheckedListener does not rewrite the price
     * text.
     */
    private boolean quotationLoaded = false;
    /**
     * Type of the last position loaded, or -1 after onPause. loadPositionInfo uses it to tell a
     * repeated selection from a new one, and getMeltTip uses it for the close checks.
     */
    private int lastPositionType = -1;
    /**
     * Page ids tagged onto requests so that handleResponse can route replies: the main quote, the
     * underlying quote and order submissions.
     */
    private int stockPageId = 77;
    private int stockSubPageId = 78;
    private int divideOrderPageId = 79;
    /**
     * Code of the last contract-details request. showContractInfo ignores replies for any other
     * code, so a stale reply cannot overwrite the current contract.
     */
    private String queryContractCode = "";
    /**
     * True while quote pushes are arriving for the current contract. A fresh snapshot clears it,
     * and loadPositionInfo does not overwrite the quantity while it is set.
     */
    private boolean isPushing = false;
    /**
     * When true, the next onResume reloads the contract with a view reset. onPause clears it and
     * result code 989 sets it again.
     */
    private boolean needRefreshContract = true;
    /**
     * Focus and touch state of the contract field. contractWatcher searches only when
     * isInputTouched is true, so every code path clears it before calling setText.
     */
    boolean inputHasFocus = false;
    boolean isInputTouched = false;
    /**
     * First visible window height seen, which is never updated afterwards. It is the baseline for
     * the soft-keyboard height.
     */
    private int lastVisibleHeight = 0;
    int keyboardHeight = 0;
    /**
     * Account strings kept from the latest reply so that a type-10 MultiEvent can add its own
     * amount to them.
     */
    private String totalAssets = "0";
    private String marginValue = "0";
    private String riskBaseValue = "0";
    private int queryPageId = 27;
    /**
     * Set by result code 222 and by PageEvent subIndex 2. The next onResume then keeps the
     * selected position's buttons and skips the full reset.
     */
    private boolean fromResultBack = false;
    private boolean fromPageEvent = false;
    /**
     * Text shown when an order or split order finishes. Each 213 reply appends a line, and the
     * finishers clear it.
     */
    private final StringBuilder resultLog = new StringBuilder();
    private boolean isXjDivide = false;
    private boolean isSjDivide = false;
    private boolean isDividing = false;
    /**
     * Lets the first account reply be applied even if its pageId is not queryPageId.
     */
    private boolean firstAccountQuery = true;
    /**
     * Push-throttling state and the last accepted price tuple, shared by isPriceChanged,
     * refreshMaxAmountIfNeeded and queryMaxAmount.
     */
    private _212Tag priceTag = new _212Tag();
    private final KindPrice lastPrice = new KindPrice();

    // 根据可见区域高度变化判断软键盘弹出或收起
    private final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = () -> {
        // The first layout pass records the baseline height. Any later height that differs gives
        // keyboardHeight = baseline - current, for example 2000 - 1200 = 800. A pass at the
        // baseline height sets it to 0 and clears the contract field's focus.
        Rect rect = new Rect();
        // getActivity() must be non-null here; the listener is added in onCreate and removed in
        // onDestroy.
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int height = rect.height();
        int lastHeight = lastVisibleHeight;
        if (lastHeight == 0) {
            lastVisibleHeight = height;
        } else if (lastHeight != height) {
            keyboardHeight = lastHeight - height;
            System.out.println("SoftKeyboard height = " + keyboardHeight);
        } else {
            keyboardHeight = 0;
            // This runs on every layout pass at baseline height. With the keyboard down, the
            // contract field therefore loses focus and isInputTouched is cleared.
            clearContractFocus();
        }
    };

    View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            inputHasFocus = hasFocus;
        }
    };

    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            isInputTouched = true;
            return false;
        }
    };

    // 手输合约代码
    private TextWatcher contractWatcher = new TextWatcher() {
        // preText is the trimmed text before the edit and curText the text after it.
        String preText = "";
        String curText = "";

        @Override
        public void afterTextChanged(Editable editable) {
            curText = editable.toString();
            // Only user edits start a search: the field must have been touched, the old text must
            // be non-empty and the new text must differ. Code paths clear isInputTouched before
            // calling setText, so their edits do not search.
            if (isInputTouched && !TextUtils.isEmpty(preText) && !preText.equals(curText)) {
                // Reached only when the old text was non-empty. An empty result therefore means
                // the user cleared the field, so the code table closes and the order view is
                // reset.
                String code = editable.toString();
                if (TextUtils.isEmpty(code)) {
                    codeTableLayout.setVisibility(View.GONE);
                    operLayout.setVisibility(View.VISIBLE);
                    resetIfNeeded(true);
                } else {
                    // resetOrderView also clears contractCode, so nothing can be ordered until a
                    // search result is picked. The search reply comes back as function 11 in
                    // handleResponse.
                    resetOrderView();
                    searchContract(code);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            preText = sequence.toString().trim();
        }

        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {}
    };

    private final AdapterView.OnItemClickListener codeItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Picking a code-table row makes that contract current. It mirrors onStockSelected,
            // except that it also records selectedMarket and does not reset the quantity.
            String empty = "";
            try {
                selectedPosition = null;
                // Cleared before setText so that contractWatcher does not start another search for
                // the text set here.
                isInputTouched = false;
                operLayout.setVisibility(View.VISIBLE);
                codeTableLayout.setVisibility(View.GONE);
                StockInfo item = (StockInfo) codeAdapter.getItem(position);
                contractCode = item.zqdm;
                contractName = item.zqmc;
                selectedMarket = item.market;
                // Market byte 18 maps to trade market 1 and every other value to 2.
                tradeMarket = item.market == 18 ? 1 : 2;
                stockholderAccount = app.qqAccountInfo.getAccount(tradeMarket);
                // Clears the preset price so that applyDishPrice, which runs when the quote
                // arrives, does not overwrite the price field.
                app.dishPrice = "";
                contractEdit.setText(!TextUtils.isEmpty(contractCode) ? contractCode : empty);
                // The quote reply (function 10, stockPageId) and the contract reply (function 252)
                // both come back to handleResponse. The quote request may reset the view first,
                // depending on the broker.
                requestQuotation(item.zqdm, true);
                queryContract(item.zqdm);
                setContractTitle(item.zqmc, item.market);
                // The field already holds this code, so setContractText returns early and no
                // text-changed event fires.
                setContractText(item.zqdm);
                setCurHyInfo(item);
                ContractListInfo.getInstance().setStockInfo(item);
                updateOpenButtons();
                // Sticky, so any subscriber registered later still receives the contract change.
                EventBus.getDefault().postSticky(new StockChangeEvent());
            } catch (Exception e) {
                L.e(e.getMessage());
            }
        }
    };

    private PricePoupWindow.KbPriceClickListener kbPriceClickListener = new PricePoupWindow.KbPriceClickListener() {
        // The price popup's value goes into the field, which runs priceWatcher. FOK is then
        // unchecked, because a value picked from the popup starts without the F suffix.
        @Override
        public void onPriceChanged(String price) {
            priceView.setText(price);
            updatePositionsPrice();
            if (fokCheckBox.isChecked()) {
                fokCheckBox.setChecked(false);
            }
        }

        @Override
        public void onPriceStep(boolean isAdd) {
            if (isAdd) {
                changePrice(R.id.ll_price_add);
            } else {
                changePrice(R.id.ll_price_del);
            }
        }
    };

    // 备兑勾选
    private CompoundButton.OnCheckedChangeListener coveredCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            L.d(TAG, "\u662f\u5426\u5907\u5151:" + isChecked);
            if (isChecked) {
                isCovered = true;
                sellNameView.setText("\u5907\u5151\u5f00\u4ed3");
                lineView.setVisibility(View.GONE);
                buyPriceView.setVisibility(View.GONE);
                buyNameView.setText("\u9501\u5b9a\u89e3\u9501");
                buyOpenNameView.setText("\u9501\u5b9a\u89e3\u9501");
                buyOpenPriceLine.setVisibility(View.GONE);
                buyOpenPriceView.setVisibility(View.GONE);
                sellFlatLayout.setClickable(false);
                sellFlatLayout.setBackground(context.getResources().getDrawable(R.drawable.btn_backgroud_gray));
                sellOpenNameView.setText("\u5907\u5151\u5f00\u4ed3");
            } else {
                isCovered = false;
                sellNameView.setText("\u5356\u5f00");
                lineView.setVisibility(View.VISIBLE);
                buyPriceView.setVisibility(View.VISIBLE);
                buyNameView.setText("\u4e70\u5f00");
                buyOpenNameView.setText("\u4e70\u5f00");
                sellOpenNameView.setText("\u5356\u5f00");
                buyOpenPriceLine.setVisibility(View.VISIBLE);
                buyOpenPriceView.setVisibility(View.VISIBLE);
                // Unchecking restores the close buttons from the selected position, but only if
                // that position is for the contract now shown in currentZxStock.
                if (selectedPosition != null && currentZxStock != null
                        && !TextUtils.isEmpty(selectedPosition.hydm)
                        && !TextUtils.isEmpty(currentZxStock.zqdm)
                        && TextUtils.equals(selectedPosition.hydm, currentZxStock.zqdm)) {
                    updatePositionButtons(selectedPosition.isHasPosition, selectedPosition.type);
                }
            }
            // Buy-open may be greyed out for market 19 while covered is checked. The max-quantity
            // query is repeated because its bdFlag and the buy query depend on this box.
            updateCoveredBuyButtons(isCovered, isChecked);
            delayQueryMaxAmount(mainHandler);
        }
    };

    /**
     * Confirming the dialog submits the order that showOrderConfirm prepared.
     */
    private final OrderConfirmDialog.OrderConfirmListerner orderConfirmListener = () -> doOrder();

    // 五档点击
    private AdapterView.OnItemClickListener fiveDiscItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Tapping a ladder row copies its price text into the field. A row without a price
            // writes the placeholder, which priceWatcher treats as a non-numeric name that changes
            // no price kind.
            if (fiveDiscList != null && fiveDiscList.size() != 0) {
                StockItemData price = fiveDiscList.get(position).price;
                String stockItem = price == null ? "- - - -" : price.stockItem;
                priceView.setText(stockItem);
            }
        }
    };

    // 点击最新价、涨停价、跌停价
    private final View.OnClickListener priceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A price label is copied only when its item has text, but FOK is unchecked on every
            // tap, even when nothing was copied.
            int viewId = view.getId();
            if (viewId == R.id.ll_price_now) {
                if (nowPriceItem != null && !TextUtils.isEmpty(nowPriceItem.stockItem)) {
                    priceView.setText(nowPriceItem.stockItem);
                }
            } else if (viewId == R.id.tv_price_up) {
                if (upPriceItem != null && !TextUtils.isEmpty(upPriceItem.stockItem)) {
                    priceView.setText(upPriceItem.stockItem);
                }
            } else if (viewId == R.id.tv_price_down && downPriceItem != null
                    && !TextUtils.isEmpty(downPriceItem.stockItem)) {
                priceView.setText(downPriceItem.stockItem);
            }
            fokCheckBox.setChecked(false);
        }
    };

    // 委托价格变化后更新各下单按钮上的价格
    private TextWatcher priceWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            L.d(TAG, "afterTextChanged s--->" + editable.toString());
            // Every pass starts from a clean state. priceTypeIndex -1 keeps updateOrderPrices away
            // from the buttons unless a named ladder type is matched below.
            isNumericPrice = false;
            priceTag.isLimitPrice = false;
            fokEnabled = false;
            priceTypeIndex = -1;
            fokFlag = 0;
            String s = editable.toString();
            entrustPrice = s;
            priceName = s;
            String buyPrice;
            String sellPrice;
            String closePrice;
            // A numeric value equal to a limit price is routed to the named-limit branch. For
            // example, with a down limit of "0.0010", typing "0.001" gives priceKind 4 rather than
            // a plain limit.
            if (!StringUtils.isNumeric(editable.toString()) || isLimitPrice(editable.toString(), 0)
                    || isLimitPrice(editable.toString(), 1)) {
                // contains() also matches the name with the F suffix. Buy buttons show sell1 and
                // sell buttons show buy1 (getOppositePrice kind 1). The close price follows
                // positionState: 3 uses the buy side, 4 the sell side, and anything else the raw
                // text.
                if (s.contains("\u5bf9\u624b\u4ef7")) {
                    fokEnabled = true;
                    priceTypeIndex = 0;
                    priceKind = 1;
                    buyPrice = getOppositePrice(priceKind, true);
                    sellPrice = getOppositePrice(priceKind, false);
                    if (positionState == 3) {
                        closePrice = buyPrice;
                    } else if (positionState == 4) {
                        closePrice = sellPrice;
                    } else {
                        closePrice = s;
                    }
                } else if (s.contains("\u6302\u5355\u4ef7")) {
                    fokEnabled = true;
                    priceTypeIndex = 1;
                    priceKind = 2;
                    buyPrice = getOppositePrice(priceKind, true);
                    sellPrice = getOppositePrice(priceKind, false);
                    if (positionState == 3) {
                        closePrice = buyPrice;
                    } else if (positionState == 4) {
                        closePrice = sellPrice;
                    } else {
                        closePrice = s;
                    }
                } else {
                    // Limit prices come from the scaled upprice and downprice converted with
                    // priceTimes. Sell and close prices copy the buy price below.
                    if (s.contains("\u6da8\u505c\u4ef7") || isLimitPrice(editable.toString(), 1)) {
                        fokEnabled = true;
                        priceTypeIndex = 2;
                        priceKind = 3;
                        if (currentStockInfo != null) {
                            buyPrice = NumConverter.Int2Decimal(currentStockInfo.upprice,
                                    currentStockInfo.priceTimes, currentStockInfo.priceTimes);
                        } else {
                            buyPrice = "- - - -";
                        }
                    } else if (s.contains("\u8dcc\u505c\u4ef7") || isLimitPrice(editable.toString(), 0)) {
                        fokEnabled = true;
                        priceTypeIndex = 3;
                        priceKind = 4;
                        if (currentStockInfo != null) {
                            buyPrice = NumConverter.Int2Decimal(currentStockInfo.downprice,
                                    currentStockInfo.priceTimes, currentStockInfo.priceTimes);
                        } else {
                            buyPrice = "- - - -";
                        }
                    } else if (TextUtils.equals(s, "\u5e02\u4ef7\u8f6c\u9650")) {
                        priceKind = 6;
                        buyPrice = s;
                    } else if (TextUtils.equals(s, "\u5e02\u4ef7FOK")) {
                        priceKind = 8;
                        buyPrice = s;
                    } else if (TextUtils.equals(s, "\u5e02\u4ef7IOC")) {
                        priceKind = 7;
                        buyPrice = s;
                    } else if (s.contains("\u4e2d\u95f4\u4ef7")) {
                        fokEnabled = true;
                        priceTypeIndex = 5;
                        priceKind = 25;
                        int divide = NumConverter.divide(currentStockInfo.buy + currentStockInfo.sell, 2);
                        if (currentStockInfo == null) {
                            buyPrice = "- - - -";
                        } else {
                            buyPrice = NumConverter.Int2Decimal(divide, currentStockInfo.priceTimes,
                                    currentStockInfo.priceTimes);
                        }
                        if (currentStockInfo.sell == 0 || currentStockInfo.buy == 0) {
                            buyPrice = TradeUtilQQ.getPositionInfoNowPrice(currentStockInfo);
                            if (currentStockInfo == null) {
                                buyPrice = "- - - -";
                            }
                        }
                        // Kept so that changePrice can step from the mid value.
                        centerPrice = buyPrice;
                    } else {
                        // Five exact names set kinds 20 to 24. Any other non-numeric text, such as
                        // the placeholder, leaves priceKind at its previous value.
                        if (TextUtils.equals(s, "\u5bf9\u65b9\u6700\u4f18\u4ef7")) {
                            priceKind = 20;
                        } else if (TextUtils.equals(s, "\u672c\u65b9\u6700\u4f18\u4ef7")) {
                            priceKind = 21;
                        } else if (TextUtils.equals(s, "\u5373\u65f6\u6210\u4ea4\u5269\u4f59\u64a4\u9500")) {
                            priceKind = 22;
                        } else if (TextUtils.equals(s, "\u4e94\u6863\u5373\u6210\u5269\u64a4")) {
                            priceKind = 23;
                        } else if (TextUtils.equals(s, "\u5168\u989d\u6210\u4ea4\u6216\u64a4\u9500")) {
                            priceKind = 24;
                        }
                        buyPrice = s;
                    }
                    sellPrice = buyPrice;
                    closePrice = sellPrice;
                }
            } else {
                // 手输数值价格即限价
                isNumericPrice = true;
                fokEnabled = true;
                priceTag.isLimitPrice = true;
                priceKind = 1;
                // A numeric price with the FOK box checked is sent as kind 5 with fokFlag 1.
                if (fokCheckBox.isChecked()) {
                    fokFlag = 1;
                    priceKind = 5;
                }
                buyPrice = s;
                sellPrice = buyPrice;
                closePrice = sellPrice;
            }
            // The box is hidden, not removed, when FOK does not apply, so the layout does not
            // shift.
            fokCheckBox.setVisibility(!fokEnabled ? View.INVISIBLE : View.VISIBLE);
            // For named types the box follows the text: a name containing "F" checks it and uses
            // kind 5. setChecked may re-enter through fokCheckedListener, which writes back the
            // same text. The second pass finds the box already matching and does not call
            // setChecked again.
            if (fokEnabled && !isNumericPrice) {
                int fok = s.contains("F") ? 1 : 0;
                fokCheckBox.setChecked(fok != 0);
                fokFlag = fok;
                if (fok != 0) {
                    priceKind = 5;
                }
            }
            // formatPrice shows "0.000" for empty or placeholder prices. Close and flat buttons
            // show a fixed no-position text while positionState is 0.
            buyPriceView.setText(formatPrice(buyPrice));
            sellPriceView.setText(formatPrice(sellPrice));
            if (positionState == 0) {
                cPriceView.setText("\u65e0\u4ed3\u4f4d");
            } else {
                cPriceView.setText(formatPrice(closePrice));
            }
            buyOpenPriceView.setText(formatPrice(buyPrice));
            sellOpenPriceView.setText(formatPrice(sellPrice));
            if (positionState == 0) {
                buyFlatPriceView.setText("\u65e0\u4ed3\u4f4d");
                sellFlatPriceView.setText("\u65e0\u4ed3\u4f4d");
            } else {
                buyFlatPriceView.setText(formatPrice(buyPrice));
                sellFlatPriceView.setText(formatPrice(sellPrice));
            }
            // Kinds above 5 (market names, kinds 20 to 24 and the mid kind 25) count as special.
            // refreshMaxAmountIfNeeded does not re-query for them on quote pushes.
            priceTag.isMarketPrice = isSpecialPriceKind(priceKind);
            // The max-quantity query is sent only once a contract code is in the field. It runs
            // after a 200 ms delay.
            if (!TextUtils.isEmpty(contractEdit.getText().toString())) {
                delayQueryMaxAmount(mainHandler);
            }
            updatePositionsPrice();
        }

        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            L.d(TAG, "onTextChanged s--->" + sequence.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}
    };

    // FOK 勾选时在价格名后加 F
    private CompoundButton.OnCheckedChangeListener fokCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            // Does nothing when FOK does not apply. For the five named types it adds or removes
            // the F suffix. A numeric price is rewritten unchanged, which reruns priceWatcher so
            // that it picks up kind 5 from the box.
            if (fokEnabled) {
                fokFlag = isChecked ? 1 : 0;
                String name = priceView.getText().toString().trim();
                if (name.contains("\u5bf9\u624b\u4ef7")) {
                    name = isChecked ? "\u5bf9\u624b\u4ef7F" : "\u5bf9\u624b\u4ef7";
                } else if (name.contains("\u6302\u5355\u4ef7")) {
                    name = isChecked ? "\u6302\u5355\u4ef7F" : "\u6302\u5355\u4ef7";
                } else if (name.contains("\u6da8\u505c\u4ef7")) {
                    name = isChecked ? "\u6da8\u505c\u4ef7F" : "\u6da8\u505c\u4ef7";
                } else if (name.contains("\u8dcc\u505c\u4ef7")) {
                    name = isChecked ? "\u8dcc\u505c\u4ef7F" : "\u8dcc\u505c\u4ef7";
                } else if (name.contains("\u4e2d\u95f4\u4ef7")) {
                    name = isChecked ? "\u4e2d\u95f4\u4ef7F" : "\u4e2d\u95f4\u4ef7";
                }
                // Before a quote is loaded the text is left alone; only fokFlag changes.
                if (quotationLoaded) {
                    priceView.setText(name);
                }
            }
        }
    };

    // 加减委托价格
    private View.OnClickListener priceAddDelListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The plus and minus price buttons share changePrice with the popup's step buttons.
            changePrice(view.getId());
        }
    };

    // 加减手数
    private View.OnClickListener handStepListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // An empty field counts as 0, and text that will not parse leaves the quantity
            // unchanged.
            String handNum = handEdit.getText().toString().trim();
            String num = TextUtils.isEmpty(handNum) ? "0" : handNum;
            try {
                entrustNum = (int) Double.parseDouble(num);
            } catch (Exception e) {
                return;
            }
            // The step comes from the "dp_add_number" preference and defaults to 1.
            int step = getHandStep();
            int viewId = view.getId();
            if (viewId == R.id.ll_hand_del) {
                // Decreasing never goes below 1. For example, with a quantity of 3 and a step of
                // 5, 3 - 5 < 1, so the tap is ignored.
                if (entrustNum == 1 || entrustNum - step < 1) {
                    return;
                }
                entrustNum -= step;
            } else if (viewId == R.id.ll_hand_add) {
                entrustNum += step;
            }
            handEdit.setText(String.valueOf(entrustNum));
        }
    };

    private View.OnClickListener kcPcClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Switches the traditional layout between open and close mode and redraws its buttons.
            int viewId = view.getId();
            if (viewId == R.id.btn_kc) {
                kcMode = true;
            } else if (viewId == R.id.btn_pc) {
                kcMode = false;
            }
            updateTraditionalButtons(kcMode);
        }
    };

    // 传统下单方式
    private final View.OnClickListener traditionalClickListener = view -> {
        // Buy: open mode goes through the risk check as type 1, close mode goes straight to the
        // melt check as type 3. Sell: open mode is type 2. Close mode needs a position; state 4
        // either submits type 4 or asks the server for a sell-close reminder first, depending on
        // the broker.
        int viewId = view.getId();
        if (viewId == R.id.btn_traditional_buy) {
            if (kcMode && canOrder()) {
                checkRiskAndOrder(1);
            } else if (!kcMode && canOrder()) {
                checkMeltAndOrder(3);
            }
        } else if (viewId == R.id.btn_traditional_sell) {
            if (kcMode && canOrder()) {
                checkRiskAndOrder(2);
            } else if (!kcMode && canOrder()) {
                if (positionState != 0 && canOrder()) {
                    int state = positionState;
                    if (state == 4) {
                        if (BrokersInfo.BrokersUtil.isNotSupport_16_134_Brokers()) {
                            checkMeltAndOrder(4);
                        } else {
                            checkSellCloseRemind();
                        }
                    } else if (state == 3) {
                        checkMeltAndOrder(state);
                    }
                } else {
                    showDialogWithCancel("\u60a8\u8981\u5e73\u4ed3\u7684\u5408\u7ea6\u53ef\u7528\u6570\u91cf\u4e3a0,\u8bf7\u9009\u62e9\u6709\u6548\u5408\u7ea6\u8fdb\u884c\u5e73\u4ed3!",
                            "", true);
                }
            }
        }
    };

    // 三键下单方式
    private final View.OnClickListener threeKeyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            // The three-key and four-key layouts refuse to order before a contract is chosen and
            // show a prompt.
            if (TextUtils.isEmpty(contractCode)) {
                showDialogWithCancel("\u63d0\u793a",
                        "\u60a8\u8fd8\u6ca1\u6709\u9009\u62e9\u9700\u8981\u59d4\u6258\u7684\u5408\u7ea6", true);
                return;
            }
            if (viewId == R.id.ll_order1) {
                // With covered checked, the first button opens LockUnlockActivity instead of
                // placing an order.
                if (coveredCheckBox.isChecked()) {
                    startActivity(new Intent(context, LockUnlockActivity.class));
                } else if (canOrder()) {
                    checkRiskAndOrder(1);
                }
            } else if (viewId == R.id.ll_order2) {
                if (canOrder()) {
                    checkRiskAndOrder(2);
                }
            } else if (viewId == R.id.ll_order3) {
                // The third button closes whatever position is loaded. State 4 may first fetch a
                // sell-close reminder, and a state of 0 shows the zero-quantity prompt.
                if (positionState != 0 && canOrder()) {
                    int state = positionState;
                    if (state == 4) {
                        if (BrokersInfo.BrokersUtil.isNotSupport_16_134_Brokers()) {
                            checkMeltAndOrder(4);
                        } else {
                            checkSellCloseRemind();
                        }
                    } else if (state == 3) {
                        checkMeltAndOrder(state);
                    }
                } else {
                    showDialogWithCancel("\u60a8\u8981\u5e73\u4ed3\u7684\u5408\u7ea6\u53ef\u7528\u6570\u91cf\u4e3a0,\u8bf7\u9009\u62e9\u6709\u6548\u5408\u7ea6\u8fdb\u884c\u5e73\u4ed3!",
                            "", true);
                }
            }
        }
    };

    // 四键下单方式
    private final View.OnClickListener fourKeyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            if (TextUtils.isEmpty(contractCode)) {
                showDialogWithCancel("\u63d0\u793a",
                        "\u60a8\u8fd8\u6ca1\u6709\u9009\u62e9\u9700\u8981\u59d4\u6258\u7684\u5408\u7ea6", true);
                return;
            }
            // Buy-open, like the first three-key button, becomes a jump to LockUnlockActivity
            // while covered is checked.
            if (viewId == R.id.ll_buyopen) {
                if (canOrder()) {
                    if (coveredCheckBox.isChecked()) {
                        startActivity(new Intent(context, LockUnlockActivity.class));
                    } else {
                        checkRiskAndOrder(1);
                    }
                }
            } else if (viewId == R.id.ll_sellflat) {
                // Sell-flat with state 4 may fetch the server reminder first. Any other nonzero
                // state goes straight to order type 4.
                if (positionState != 0 && canOrder()) {
                    if (positionState == 4) {
                        if (BrokersInfo.BrokersUtil.isNotSupport_16_134_Brokers()) {
                            checkMeltAndOrder(4);
                        } else {
                            checkSellCloseRemind();
                        }
                    } else {
                        checkMeltAndOrder(4);
                    }
                } else {
                    showDialogWithCancel("\u60a8\u8981\u5e73\u4ed3\u7684\u5408\u7ea6\u53ef\u7528\u6570\u91cf\u4e3a0,\u8bf7\u9009\u62e9\u6709\u6548\u5408\u7ea6\u8fdb\u884c\u5e73\u4ed3!",
                            "", true);
                }
            } else if (viewId == R.id.ll_sellopen) {
                if (canOrder()) {
                    checkRiskAndOrder(2);
                }
            } else if (viewId == R.id.ll_buyflat && canOrder()) {
                checkMeltAndOrder(3);
            }
        }
    };

    // 头部点击事件
    private final View.OnClickListener headClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Back closes the host, search opens ChooseContractActivity with request code 2, and
            // the price field opens the price popup.
            int viewId = view.getId();
            if (viewId == R.id.tv_back) {
                getActivity().finish();
            } else if (viewId == R.id.tbt_search) {
                operLayout.setVisibility(View.VISIBLE);
                codeTableLayout.setVisibility(View.GONE);
                startActivityForResult(new Intent(getActivity(), ChooseContractActivity.class), 2);
            } else if (viewId == R.id.tv_price) {
                hideSoftInput();
                priceView.setSelected(true);
                // The popup receives the current name, whether the price is numeric, the price
                // scale (default 1) and the market (default 18), and it reports back through
                // kbPriceClickListener.
                PricePoupWindow window = new PricePoupWindow(getActivity(), priceName, isNumericPrice,
                        currentStockInfo == null ? 1 : (int) currentStockInfo.priceTimes,
                        currentStockInfo != null ? (int) currentStockInfo.market : 18, true);
                window.setPriceClickListener(kbPriceClickListener);
                window.toggleAtBottom(rootView.findViewById(R.id.ll_main));
                window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        priceView.setSelected(false);
                    }
                });
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        L.d(TAG, "onActivityResult:" + resultCode);
        // The request code is not checked. 989 makes the next resume reload with a reset and
        // restore the tab; 222 makes it keep the selected position.
        if (resultCode == 989) {
            needRefreshContract = true;
            needResetTab = true;
        } else if (resultCode == 222) {
            fromResultBack = true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the removal in onDestroy so that the decor view does not keep calling a
        // destroyed fragment.
        getActivity().getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
    }

    @Override
    public void onEvent(MultiEvent event) {
        super.onEvent(event);
        // Type 3 with that exact string reloads the contract only while this fragment is visible
        // and resumed.
        if (event.getType() == 3) {
            if (event.getData() instanceof String && TextUtils.equals("DisconnectQQSucceed", (String) event.getData())
                    && !isHidden() && resumed) {
                loadCurrentContract(false);
            }
        } else if (event.getType() == 10 && event.getData() != null) {
            try {
                // Adds the event amount to the stored total and margin strings. For example,
                // "100.5" + "2000" + "300" = 2400.5, shown to 2 places. A parse failure is logged
                // and the view is left unchanged.
                double allPrice = NumberUtil.parseDouble(event.getData().toString()) + Double.parseDouble(totalAssets)
                        + Double.parseDouble(marginValue);
                totalAssetsView.setText("\u603b\u8d44\u4ea7 " + NumConverter.getDoubleValue2String(allPrice, 2));
            } catch (Exception e) {
                L.e(e.getMessage());
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        L.i(TAG, "onHiddenChanged--->isTradeLogin:" + app.isTradeLogin);
        // Becoming visible refreshes funds, the quote and the visible child.
        if (!hidden) {
            refreshData();
        } else {
        }
        // When hidden, every visible child is hidden too. A failing transaction is only logged.
        if (isHidden()) {
            try {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                for (BaseFragment fragment : childFragments) {
                    if (!fragment.isHidden()) {
                        transaction.hide(fragment);
                        transaction.commit();
                    }
                }
            } catch (Exception e) {
                L.e(TAG, "Hidden child fragment:" + e.toString());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Resetting lastPositionType makes the next position load count as new. Clearing
        // needRefreshContract stops the next resume from resetting unless result code 989 arrives.
        lastPositionType = -1;
        needRefreshContract = false;
        app.dishPrice = "";
        // The close-only preference lasts only while this screen is in front.
        SPUtils.getInstance(context).putBoolean("is_pingcang", false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // After result 222 or a PageEvent with subIndex 2, the selected position's buttons are
        // kept and the contract is reloaded without a reset. Both flags are cleared so that the
        // shortcut is taken once.
        if (selectedPosition != null && (fromResultBack || fromPageEvent)) {
            updateOrderButtons(selectedPosition.isHasPosition, selectedPosition.type);
            loadCurrentContract(false);
            fromResultBack = false;
            fromPageEvent = false;
            return;
        }
        // Normal resume: buttons return to the no-position state, focus and quantity are reset,
        // and the step labels are refreshed.
        updateOrderButtons(false, -1);
        clearContractFocus();
        resetHandNum();
        initHandStep();
        // Inside SubMainActivity the contract reloads only when its current tab is 4 and this
        // fragment is visible. Any other host always reloads.
        if (getActivity() instanceof SubMainActivity) {
            if (((SubMainActivity) getActivity()).currentTab == 4 && !isHidden()) {
                loadCurrentContract(needRefreshContract);
            }
        } else {
            loadCurrentContract(needRefreshContract);
        }
        updateOpenButtons();
        // Unchecking these boxes fires their listeners, which relabel the buttons and schedule a
        // max-quantity query.
        fokCheckBox.setChecked(false);
        coveredCheckBox.setChecked(false);
        // Split settings are re-read on every resume.
        isXjDivide = TradeUtilQQ.isXjDivide();
        isSjDivide = TradeUtilQQ.isSjDivide();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getActivity() != null) {
            // When shown and resumed, the contract is reloaded and the child at currentTabIndex is
            // refreshed. The second block below does the same for currentFragmentIndex, calling
            // each child type's own refresh method.
            if (!isHidden() && resumed) {
                loadCurrentContract(false);
                if (childFragments.get(currentTabIndex) instanceof PositionsFragment) {
                    ((PositionsFragment) childFragments.get(currentTabIndex)).refreshData();
                } else if (childFragments.get(currentTabIndex) instanceof ChooseMineContractFragment) {
                    ((ChooseMineContractFragment) childFragments.get(currentTabIndex)).initFields();
                }
            }
            if (childFragments.size() > 0) {
                BaseFragment fragment = childFragments.get(currentFragmentIndex);
                if (fragment instanceof PositionsFragment) {
                    if (!fragment.isHidden()) {
                        ((PositionsFragment) fragment).refreshData();
                    }
                } else if (fragment instanceof ChooseMineContractFragment) {
                    if (!fragment.isHidden()) {
                        ((ChooseMineContractFragment) fragment).initFields();
                    }
                } else if (fragment instanceof OrderCancelFragment) {
                    if (!fragment.isHidden()) {
                        ((OrderCancelFragment) fragment).queryOrders();
                    }
                } else if (fragment instanceof OrderQueryFragment && !fragment.isHidden()) {
                    ((OrderQueryFragment) fragment).initFields();
                }
            }
        }
    }

    private void initAnimation() {
        cursorImage = (ImageView) rootView.findViewById(R.id.cursor);
        // Each tab gets an equal share of the screen, and the cursor is centred in its tab. For
        // example, a 1080 px screen with 4 tabs gives 270 px per tab; a 60 dp cursor at density 3
        // is 180 px, so the offset is 45.
        tabWidth = screenWidth / tabTitles.size();
        cursorOffset = (int) ((tabWidth - DensityUtils.dp2px(context, cursorWidthDp)) / 2.0F);
        Matrix matrix = new Matrix();
        matrix.postTranslate(cursorOffset, 0.0F);
        cursorImage.setImageMatrix(matrix);
    }

    /**
     * 是否可以下单
     */
    private boolean canOrder() {
        // Parses the quantity as a double and truncates it into entrustNum. An empty field shows a
        // toast and text that will not parse fails silently. "0" passes here and is rejected later
        // by checkEntrustNum.
        String handNum = handEdit.getText().toString().trim();
        if (TextUtils.isEmpty(handNum)) {
            showToastMsg("\u8bf7\u8f93\u5165\u624b\u6570");
            return false;
        }
        try {
            entrustNum = (int) Double.parseDouble(handNum);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void refreshData() {
        // Re-requests funds and the quote, then refreshes the visible child by type. Failures,
        // such as an index of -1 before the first tab is selected, are only logged.
        queryFunds();
        requestQuotation(contractCode, true);
        try {
            BaseFragment fragment = childFragments.get(currentFragmentIndex);
            if (fragment instanceof PositionsFragment) {
                ((PositionsFragment) fragment).refreshData();
            } else if (fragment instanceof ChooseMineContractFragment) {
                ((ChooseMineContractFragment) fragment).initFields();
            } else if (fragment instanceof OrderQueryFragment) {
                if (currentFragmentIndex == 2) {
                    ((OrderQueryFragment) fragment).initFields();
                } else {
                    ((OrderQueryFragment) fragment).initFields();
                }
            } else if (fragment instanceof OrderCancelFragment) {
                ((OrderCancelFragment) fragment).queryOrders();
            } else if (fragment == trendFragment) {
                trendFragment.onResume();
            }
        } catch (Exception e) {
            L.e(TAG, e.toString());
        }
    }

    private void resetOrderView() {
        // Returns the order area to its no-contract state. quotationLoaded false makes pushed
        // quotes be ignored until a new snapshot arrives, and initPriceName rewrites the price
        // field, which reruns priceWatcher.
        quotationLoaded = false;
        initPriceName();
        fiveDiscList.clear();
        // Ten rows with no price, in the same order showFiveDisc builds: five sell levels from 5
        // down to 1, then five buy levels from 1 to 5.
        fiveDiscList.add(new FiveDisc("\u53565", null, ""));
        fiveDiscList.add(new FiveDisc("\u53564", null, ""));
        fiveDiscList.add(new FiveDisc("\u53563", null, ""));
        fiveDiscList.add(new FiveDisc("\u53562", null, ""));
        fiveDiscList.add(new FiveDisc("\u53561", null, ""));
        fiveDiscList.add(new FiveDisc("\u4e701", null, ""));
        fiveDiscList.add(new FiveDisc("\u4e702", null, ""));
        fiveDiscList.add(new FiveDisc("\u4e703", null, ""));
        fiveDiscList.add(new FiveDisc("\u4e704", null, ""));
        fiveDiscList.add(new FiveDisc("\u4e705", null, ""));
        fiveDiscAdapter.replaceAll(fiveDiscList);
        nowPriceView.setText("");
        zfView.setText("");
        priceUpView.setText(String.format(getString(R.string.ql_sjwt_price_up), ""));
        priceDownView.setText(String.format(getString(R.string.ql_sjwt_price_down), ""));
        // Cleared so that nothing can be ordered until a new contract is chosen.
        contractCode = "";
        updatePositionButtons(false, -1);
        buyPriceView.setText("0.000");
        sellPriceView.setText("0.000");
        buyOpenPriceView.setText("0.000");
        sellOpenPriceView.setText("0.000");
        // Unchecking runs coveredCheckedListener, which restores the normal labels.
        coveredCheckBox.setChecked(false);
        setContractTitle("", 0);
        resetHandNum();
    }

    private void clearContractFocus() {
        // Hides the keyboard and drops focus. isInputTouched is cleared so that later code-driven
        // edits of the field do not start a search.
        hideSoftInput();
        EditText edit = contractEdit;
        if (edit != null) {
            edit.clearFocus();
        }
        isInputTouched = false;
    }

    private void updateOpenButtons() {
        // While the "is_pingcang" preference is set, the four open buttons in the three-key and
        // four-key layouts are greyed and not clickable. Otherwise they get their buy and sell
        // backgrounds back.
        if (SPUtils.getInstance(context).getBoolean("is_pingcang", false)) {
            order1Layout.setClickable(false);
            order1Layout.setBackground(context.getResources().getDrawable(R.drawable.btn_backgroud_gray));
            order2Layout.setClickable(false);
            order2Layout.setBackground(context.getResources().getDrawable(R.drawable.btn_backgroud_gray));
            buyOpenLayout.setClickable(false);
            buyOpenLayout.setBackground(context.getResources().getDrawable(R.drawable.btn_backgroud_gray));
            sellOpenLayout.setClickable(false);
            sellOpenLayout.setBackground(context.getResources().getDrawable(R.drawable.btn_backgroud_gray));
        } else {
            order1Layout.setClickable(true);
            order1Layout.setBackground(context.getResources().getDrawable(R.drawable.btn_backgroud_buy));
            order2Layout.setClickable(true);
            order2Layout.setBackground(context.getResources().getDrawable(R.drawable.btn_backgroud_sell));
            buyOpenLayout.setClickable(true);
            buyOpenLayout.setBackground(context.getResources().getDrawable(R.drawable.btn_backgroud_buy));
            sellOpenLayout.setClickable(true);
            sellOpenLayout.setBackground(context.getResources().getDrawable(R.drawable.btn_backgroud_sell));
        }
    }

    private int getHandStep() {
        // A numeric preference value is used as the step; an empty or non-numeric one gives 1.
        String step = app.spUtils.getString("dp_add_number");
        return !StringUtils.isEmpty(step) && StringUtils.isNumeric(step) ? Integer.parseInt(step) : 1;
    }

    private int getEntrustBtnStyle() {
        // Button layout style from preferences, 1 by default; updateOrderButtons picks the layout
        // from it.
        return app.spUtils.getInt("entrust_btn_style_seting", 1);
    }

    private void initCodeList() {
        // Rows show code, name and a market label. Market 1 or 18 gets one label, 2 or 19 another,
        // and any other value shows its number.
        operLayout = (LinearLayout) rootView.findViewById(R.id.ll_oper);
        codeTableLayout = (LinearLayout) rootView.findViewById(R.id.ll_code_table);
        ListView codeListView = (ListView) rootView.findViewById(R.id.lv_code);
        codeAdapter = new QuickAdapter<StockInfo>(context, R.layout.ql_item_listview_code) {
            @Override
            protected void convert(BaseAdapterHelper helper, StockInfo info) {
                helper.setText(R.id.tv_code, info.zqdm);
                helper.setText(R.id.tv_name, info.zqmc);
                String marketName = String.valueOf(info.market);
                byte market = info.market;
                if (market == 1 || market == 18) {
                    marketName = "\u4e0a\u6d77";
                } else if (market == 2 || market == 19) {
                    marketName = "\u6df1\u5733";
                }
                helper.setText(R.id.tv_market, marketName);
            }
        };
        codeListView.setAdapter(codeAdapter);
        codeListView.setOnItemClickListener(codeItemClickListener);
    }

    private void initPriceName() {
        // The "dp_name" preference gives the default price type. When it is empty, the first named
        // type is used. One stored name is replaced by another and saved back, so the change is
        // made only once.
        priceName = app.spUtils.getString("dp_name");
        if (TextUtils.isEmpty(priceName)) {
            priceName = "\u5bf9\u624b\u4ef7";
        } else if (TextUtils.equals(priceName, "\u6700\u65b0\u4ef7")) {
            priceName = "\u6302\u5355\u4ef7";
            app.spUtils.putString("dp_name", "\u6302\u5355\u4ef7");
        }
        priceView.setText(priceName);
    }

    private void initFiveDisc() {
        // Seeds ten empty rows so the ladder has its full height before any quote arrives.
        fiveDiscList.add(new FiveDisc("\u53565", null, ""));
        fiveDiscList.add(new FiveDisc("\u53564", null, ""));
        fiveDiscList.add(new FiveDisc("\u53563", null, ""));
        fiveDiscList.add(new FiveDisc("\u53562", null, ""));
        fiveDiscList.add(new FiveDisc("\u53561", null, ""));
        fiveDiscList.add(new FiveDisc("\u4e701", null, ""));
        fiveDiscList.add(new FiveDisc("\u4e702", null, ""));
        fiveDiscList.add(new FiveDisc("\u4e703", null, ""));
        fiveDiscList.add(new FiveDisc("\u4e704", null, ""));
        fiveDiscList.add(new FiveDisc("\u4e705", null, ""));
        fiveDiscAdapter = new QuickAdapter<FiveDisc>(context, R.layout.ql_item_listview_five_disc, fiveDiscList) {
            @Override
            protected void convert(BaseAdapterHelper helper, FiveDisc disc) {
                helper.setText(R.id.tv_name, disc.label);
                TextView priceTextView = (TextView) helper.getView(R.id.tv_price);
                priceTextView.setText(disc.price == null ? "- - - -" : disc.price.stockItem);
                // A row without a price shows the placeholder in the up colour; otherwise the
                // colour comes from the item's change against the reference price.
                priceTextView.setTextColor(disc.price == null
                        ? getResources().getColor(R.color.ql_price_up) : StockUtils.colorOnSkinnedPage(disc.price));
                helper.setText(R.id.tv_num, !TextUtils.isEmpty(disc.volume) ? disc.volume : "- - - -");
                // The divider appears only under row 4, between the sell half and the buy half.
                helper.getView(R.id.divider_line).setVisibility(helper.getPosition() == 4 ? View.VISIBLE : View.GONE);
            }
        };
        fiveDiscListView.setAdapter(fiveDiscAdapter);
        fiveDiscListView.setOnItemClickListener(fiveDiscItemClickListener);
    }

    private void initFragments() {
        // The list order here fixes the tab ids: 0 positions, 1 cancel (mode 1), 2 query of type
        // 10, 3 query of type 12. The two optional tabs are appended only when both config flags
        // are on.
        positionsFragment = new PositionsFragment();
        positionsFragment.setOnOptionsInfoListener(this);
        BaseOrderQueryFragment cancelFragment = new OrderCancelFragment();
        cancelFragment.setCancelMode(1);
        Bundle bundle = new Bundle();
        bundle.putInt("query_child_type", 10);
        queryFragment = OrderQueryFragment.newInstance(bundle);
        queryFragment.setClickListener(this);
        Bundle dealBundle = new Bundle();
        dealBundle.putInt("query_child_type", 12);
        OrderQueryFragment dealFragment = OrderQueryFragment.newInstance(dealBundle);
        childFragments.add(positionsFragment);
        childFragments.add(cancelFragment);
        childFragments.add(queryFragment);
        childFragments.add(dealFragment);
        tabTitles = new ArrayList<>();
        tabTitles.add("\u6301\u4ed3");
        tabTitles.add("\u64a4\u5355");
        tabTitles.add("\u59d4\u6258");
        tabTitles.add("\u6210\u4ea4");
        // 走势+自选
        if (app.mConfigInfo.isOptionExtEnabled() && app.mConfigInfo.isShowTrendTab()) {
            tabTitles.add("\u8d70\u52bf");
            tabTitles.add("\u81ea\u9009");
            trendFragment = (BaseFragment) ARouterUtils.getFragment("/hq/fragment/TrendInorderFragment");
            childFragments.add(trendFragment);
            // Broker 75 also needs the second quote connection for the trend child; it is created
            // only if missing.
            if (miniQsdm == 75) {
                if (app.mHqNet2 == null) {
                    app.mHqNet2 = NettyManager.getInstance().getHqNet();
                }
            }
            mineContractFragment = new ChooseMineContractFragment();
            mineContractFragment.setFullMode(true);
            mineContractFragment.setChooseListener(this);
            childFragments.add(mineContractFragment);
        }
    }

    private void initSummary() {
        // Reads the entry count under the order-funds section, then for each "c<n>" entry takes
        // the title from one comma field and the MDBF field id from another. Only the first three
        // titles are written to views, because summaryViews has three entries.
        tradeCfg = app.getTradeCfg();
        int count = tradeCfg.ReadInt("opt_\u671f\u6743\u4e0b\u5355\u8d44\u91d1", "cn", 0);
        for (int i = 0; i < count; i++) {
            String key = "c" + (i + 1);
            String keyValue = tradeCfg.ReadString("opt_\u671f\u6743\u4e0b\u5355\u8d44\u91d1", key, "");
            String title = STD.getValue(keyValue, 1, ',');
            summaryTitles.add(title);
            if (i < summaryViews.size()) {
                summaryViews.get(i).setText(title);
            }
            int fieldKey = STD.getValueInt(STD.getValue(keyValue, 3, ','), 1, ':');
            L.i(TAG, "filedKey:" + fieldKey);
            summaryIndexes.add(Integer.valueOf(fieldKey));
        }
    }

    /**
     * 查询当前合约账号信息
     */
    private void checkHyAccount() {
        // Only broker 11 checks the per-market contract account, and it requests account info when
        // that account is missing.
        if (app.getQSIDFromMIniFile() == 11
                && StringUtils.isEmpty(app.qqAccountInfo.getQqHyAccount(currentStockInfo.market))) {
            RequestAcuntInfor.getInstance().requestAccountInfo();
        }
    }

    /**
     * 委托
     */
    private void doOrder() {
        // Builds the order from the shared fields. Nothing is done without a trade connection. The
        // network handler is cleared before placing, and replies tagged divideOrderPageId are
        // matched in handleResponse.
        if (app != null && app.mTradeqqNet != null) {
            showProgress("\u59d4\u6258\u4e2d\uff0c\u8bf7\u7a0d\u540e...");
            app.mTradeqqNet.setHandler((Handler) null);
            OrderBean orderBean = new OrderBean();
            AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;
            orderBean.zjzh = basicInfo.ZJZH;
            orderBean.tradePwd = basicInfo.PassWord;
            orderBean.gdzh = stockholderAccount;
            orderBean.hydm = contractCode;
            orderBean.market = tradeMarket;
            orderBean.kpcFlag = openCloseType;
            orderBean.mmlb = orderDirection;
            orderBean.zqType = 0;
            // A numeric entrustPrice is sent as is. Otherwise the price shown on the button for
            // this direction in the active layout is used.
            if (StringUtils.isNumeric(entrustPrice)) {
                orderBean.wtPrice = entrustPrice;
            } else if (getEntrustBtnStyle() == 2) {
                String price = orderDirection == 1 ? buyOpenPriceView.getText().toString()
                        : sellOpenPriceView.getText().toString();
                entrustPrice = price;
                orderBean.wtPrice = price;
            } else {
                String price = orderDirection == 1 ? buyPriceView.getText().toString()
                        : sellPriceView.getText().toString();
                entrustPrice = price;
                orderBean.wtPrice = price;
            }
            if (isCovered) {
                orderBean.bdFlag = 1;
            }
            orderBean.jglb = priceKind;
            orderBean.fokFlag = fokFlag;
            // 市价委托价格送 0
            isMarketOrder = PriceType.isMarketPrice(priceKind);
            if (isMarketOrder) {
                orderBean.wtPrice = "0";
            }
            // 超过一定张数分笔委托
            if (!isMarketOrder && isXjDivide && entrustNum > xjDivideNum) {
                new MyHandler(orderBean, xjDivideNum).start();
                return;
            }
            if (isMarketOrder && isSjDivide && entrustNum > sjDivideNum) {
                new MyHandler(orderBean, sjDivideNum).start();
                return;
            }
            // A single order expects exactly one 213 reply, which ends it through onDivideSuccess
            // or onDivideFail.
            isDividing = false;
            orderBean.wtNum = entrustNum;
            remainOrderCount = 1;
            app.mTradeqqNet.placeOrderPage(orderBean, divideOrderPageId);
        }
    }

    private void queryFunds() {
        if (app.mTradeqqNet != null) {
            // Runs on a pool thread and waits 200 ms before sending. The reply arrives on
            // mainHandler as function 217 tagged queryPageId.
            ThreadPoolManager.getInstance().execute(() -> {
                SystemClock.sleep(200L);
                TradeBaseBean baseBean = new TradeBaseBean();
                AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;
                baseBean.zjzh = basicInfo.ZJZH;
                baseBean.tradePwd = basicInfo.PassWord;
                if (app.mTradeqqNet != null) {
                    app.mTradeqqNet.setHandler(mainHandler);
                    app.mTradeqqNet.sendTradeRequestPage(baseBean, queryPageId);
                }
            });
        }
    }

    private void checkSellCloseRemind() {
        // Sends a sell-close order to the server's reminder check rather than placing it. A 134
        // reply either continues to checkMeltAndOrder(4) or shows the returned message first.
        OrderBean orderBean = new OrderBean();
        AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;
        orderBean.zjzh = basicInfo.ZJZH;
        orderBean.tradePwd = basicInfo.PassWord;
        orderBean.gdzh = stockholderAccount;
        orderBean.hydm = contractCode;
        orderBean.market = tradeMarket;
        orderBean.kpcFlag = 2;
        orderBean.mmlb = 2;
        orderBean.bdFlag = bdFlag;
        orderBean.wtNum = entrustNum;
        isMarketOrder = PriceType.isMarketPrice(priceKind);
        // jglb is set only for market kinds, mapped with the FOK flag.
        if (isMarketOrder) {
            orderBean.jglb = PriceType.getMarketJglb(priceKind, orderBean.fokFlag);
        }
        if (StringUtils.isNumeric(entrustPrice)) {
            orderBean.wtPrice = entrustPrice;
        } else {
            // A non-numeric price is replaced by the sell-side button price. If that is still not
            // numeric, "0" is sent.
            entrustPrice = getWtPrice(2);
            if (!StringUtils.isNumeric(entrustPrice)) {
                orderBean.wtPrice = "0";
            } else {
                orderBean.wtPrice = entrustPrice;
            }
        }
        if (app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            TradeNetProcess.submitOrder(app.mTradeqqNet, orderBean);
        }
    }

    private void initHandStep() {
        // Both step labels show the current step size from preferences.
        handAddView.setText(String.valueOf(getHandStep()));
        handDelView.setText(String.valueOf(getHandStep()));
    }

    private void applyDishPrice() {
        // Skips one call when onRefresh asked it to, and re-arms for the next call.
        if (!needApplyDishPrice) {
            needApplyDishPrice = true;
            return;
        }
        // A preset price stored on the app object, if any, replaces the field text.
        if (!TextUtils.isEmpty(app.dishPrice)) {
            priceView.setText(app.dishPrice);
        }
        // Maps the current name to the ladder index used by updateOrderPrices. Names not listed
        // keep the index priceWatcher set.
        if (TextUtils.equals(priceName, "\u5bf9\u624b\u4ef7")) {
            priceTypeIndex = 0;
        } else if (TextUtils.equals(priceName, "\u6302\u5355\u4ef7")) {
            priceTypeIndex = 1;
        } else if (TextUtils.equals(priceName, "\u6700\u65b0\u4ef7")) {
            priceTypeIndex = 4;
        } else if (TextUtils.equals(priceName, "\u4e2d\u95f4\u4ef7")) {
            priceTypeIndex = 5;
        }
        // Split sizes and the risk-reminder switch are refreshed with every quote snapshot.
        readDivideNum();
        isRiskRemind = app.spUtils.getBoolean("is_risk_remind", true);
    }

    private void resetHandNum() {
        // The default quantity comes from the "dp_number" preference, and "1" when it is empty.
        if (handEdit != null) {
            String number = app.spUtils.getString("dp_number");
            String num = TextUtils.isEmpty(number) ? "1" : number;
            handEdit.setText(num);
        }
    }

    private void setListeners() {
        // Registers for the host's refresh callbacks when the host is SubMainActivity or
        // OrderActivity.
        if (getActivity() instanceof SubMainActivity) {
            ((SubMainActivity) getActivity()).setOnOrderRefreshListener((SubMainActivity.OnOrderRefreshListener) this);
        }
        if (getActivity() instanceof OrderActivity) {
            ((OrderActivity) getActivity()).setRefreshListener((OrderActivity.RefreshListener) this);
        }
        contractEdit.setOnTouchListener(touchListener);
        contractEdit.addTextChangedListener(contractWatcher);
        contractEdit.setOnFocusChangeListener(focusChangeListener);
        tabGroup.setOnCheckedChangeListener(new checkedChangeListener());
        searchIcon.setOnClickListener(headClickListener);
        priceView.setOnClickListener(headClickListener);
        // MyConsumer only forwards to each listener's onClick.
        MyConsumer<View> threeKeyConsumer = threeKeyClickListener::onClick;
        MyConsumer<View> fourKeyConsumer = fourKeyClickListener::onClick;
        MyConsumer<View> traditionalConsumer = traditionalClickListener::onClick;
        order1Layout.setOnClickListener(threeKeyConsumer::accept);
        order2Layout.setOnClickListener(threeKeyConsumer::accept);
        order3Layout.setOnClickListener(threeKeyConsumer::accept);
        buyOpenLayout.setOnClickListener(fourKeyConsumer::accept);
        sellFlatLayout.setOnClickListener(fourKeyConsumer::accept);
        sellOpenLayout.setOnClickListener(fourKeyConsumer::accept);
        buyFlatLayout.setOnClickListener(fourKeyConsumer::accept);
        traditionalBuyButton.setOnClickListener(traditionalConsumer::accept);
        traditionalSellButton.setOnClickListener(traditionalConsumer::accept);
        kcButton.setOnClickListener(kcPcClickListener);
        pcButton.setOnClickListener(kcPcClickListener);
        priceAddLayout.setOnClickListener(priceAddDelListener);
        priceDelLayout.setOnClickListener(priceAddDelListener);
        handDelLayout.setOnClickListener(handStepListener);
        handAddLayout.setOnClickListener(handStepListener);
        fokCheckBox.setOnCheckedChangeListener(fokCheckedListener);
        rootView.findViewById(R.id.ll_price_now).setOnClickListener(priceClickListener);
        priceUpView.setOnClickListener(priceClickListener);
        priceDownView.setOnClickListener(priceClickListener);
        // The price watcher is attached last among these listeners.
        priceView.addTextChangedListener(priceWatcher);
    }

    private void updatePositionsPrice() {
        // Pushes the close price, price kind, position margin and quantity, and the current quote
        // to the positions child.
        PositionsFragment fragment = positionsFragment;
        if (fragment != null) {
            fragment.updatePriceInfo(cPriceView.getText().toString(), priceKind, positionBzj, positionKysl,
                    priceView.getText().toString(), currentStockInfo);
        }
    }

    private void onDivideFail() {
        // Ends a failed order or split: closes both dialogs, clears isDividing so that contract
        // and max-quantity queries resume, shows the log, and resets quantity and counters.
        if (divideProgressDialog != null) {
            divideProgressDialog.dismiss();
        }
        if (divideDialogUtils != null) {
            divideDialogUtils.dismiss();
        }
        isDividing = false;
        showDialog("\u63d0\u793a", resultLog.toString());
        resetHandNum();
        delayQueryMaxAmount(mainHandler);
        resultLog.setLength(0);
        divideOrderCount = 0;
        dismissProgress();
    }

    private void onDivideSuccess() {
        // The success path also clears the close-only preference, refreshes data, restores the
        // open buttons and shows the log with the order numbers.
        if (divideProgressDialog != null) {
            divideProgressDialog.dismiss();
        }
        if (divideDialogUtils != null) {
            divideDialogUtils.dismiss();
        }
        isDividing = false;
        resetHandNum();
        delayQueryMaxAmount(mainHandler);
        showDialogWithCancel("\u59d4\u6258\u6210\u529f", resultLog.toString(), true);
        changeIndex(currentFragmentIndex);
        SPUtils.getInstance(context).putBoolean("is_pingcang", false);
        refreshData();
        updateOpenButtons();
        updateCoveredBuyButtons(isCovered, coveredCheckBox.isChecked());
        resultLog.setLength(0);
        divideOrderCount = 0;
        dismissProgress();
    }

    private void readDivideNum() {
        // The limit-order chunk size comes from a per-market preference, one key for markets 1/18
        // and another for 2/19. The market-order size uses a single key. A value that will not
        // parse, such as an empty one, falls back to the string resource default.
        StockInfo info = currentStockInfo;
        if (info != null) {
            byte market = info.market;
            if (market == 1 || market == 18) {
                String number = app.spUtils.getString("dp_xj_divide_number_hushi");
                try {
                    xjDivideNum = Integer.parseInt(number);
                } catch (NumberFormatException e) {
                    xjDivideNum = Integer.parseInt(getString(R.string.text_xianjia_defaultnum_hushi));
                }
            } else if (market == 2 || market == 19) {
                String number = app.spUtils.getString("dp_xj_divide_number_shi");
                try {
                    xjDivideNum = Integer.parseInt(number);
                } catch (NumberFormatException e) {
                    xjDivideNum = Integer.parseInt(getString(R.string.text_xianjia_defaultnum_shengshi));
                }
            }
        }
        String number = app.spUtils.getString("dp_sj_divide_number");
        try {
            sjDivideNum = Integer.parseInt(number);
        } catch (NumberFormatException e) {
            sjDivideNum = Integer.parseInt(getString(R.string.text_shijia_defaultnum));
        }
    }

    public ZxStockInfo initFields() {
        // Returns the shared current contract kept by TradeUtilQQ. Several paths read it instead
        // of the local fields.
        return TradeUtilQQ.getCurHyInfo();
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_order_options;
    }

    @Override
    public void initView() {
        // Order matters: the summary titles, price name and dish price come first, then the
        // ladder, then the children, which must exist before the tabs are built.
        initSummary();
        initPriceName();
        applyDishPrice();
        initFiveDisc();
        initFragments();
        ColorStateList tabTextColor = SkinManager.getInstance().getColorStateList(R.color.text_main_red_selector);
        int size = tabTitles.size();
        for (int i = 0; i < size; i++) {
            RadioButton radioButton = new RadioButton(context);
            // Each tab's id equals its index, so checkedChangeListener can use checkedId as a
            // child index.
            radioButton.setId(i);
            radioButton.setBackground(null);
            radioButton.setButtonDrawable(ResourcesCompat.getDrawable(getResources(), android.R.color.transparent, null));
            radioButton.setGravity(Gravity.CENTER);
            radioButton.setText(tabTitles.get(i));
            radioButton.setTextColor(tabTextColor);
            radioButton.setTextSize(18.0F);
            tabGroup.addView(radioButton, screenWidth / size, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        TMenu menu = app.mTMenu;
        // Restores the menu from its JSON preference when the in-memory copy is missing or empty.
        // getRiskMsg searches that menu.
        if (menu == null || menu.menuList.isEmpty()) {
            app.mTMenu = new Gson().fromJson(app.spUtils.getString("txbj_menu"), TMenu.class);
        }
        // 游标初始化
        initAnimation();
        // Checking tab 0 fires checkedChangeListener, which adds and shows the first child.
        changeIndex(0);
    }

    @Override
    public void initData() {
        searchIcon = (ImageView) rootView.findViewById(R.id.tbt_search);
        app = QlMobileApp.getInstance();
        iniFile = app.getMIniFile();
        // The broker id read here drives several layout and request branches later.
        miniQsdm = iniFile.ReadInt("login", "qsdm", 0);
        if (61 == miniQsdm) {
            searchIcon.setImageResource(R.mipmap.qqbd_search);
        }
        totalAssetsView = (TextView) rootView.findViewById(R.id.tv_zzc);
        availableFundsView = (TextView) rootView.findViewById(R.id.tv_kyzj);
        riskDegreeView = (TextView) rootView.findViewById(R.id.tv_fxd);
        summaryViews.add(totalAssetsView);
        summaryViews.add(availableFundsView);
        summaryViews.add(riskDegreeView);
        handEdit = (EditText) rootView.findViewById(R.id.et_hand);
        contractEdit = (EditText) rootView.findViewById(R.id.tv_contract);
        // Raw input type, so the keyboard is numeric without filtering what can be typed.
        contractEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        priceView = (TextView) rootView.findViewById(R.id.tv_price);
        priceAddLayout = (LinearLayout) rootView.findViewById(R.id.ll_price_add);
        priceDelLayout = (LinearLayout) rootView.findViewById(R.id.ll_price_del);
        handDelLayout = (LinearLayout) rootView.findViewById(R.id.ll_hand_del);
        handAddLayout = (LinearLayout) rootView.findViewById(R.id.ll_hand_add);
        handAddView = (TextView) rootView.findViewById(R.id.tv_hand_add);
        handDelView = (TextView) rootView.findViewById(R.id.tv_hand_del);
        unitDelView = (TextView) rootView.findViewById(R.id.tv_del_unit);
        unitAddView = (TextView) rootView.findViewById(R.id.tv_add_unit);
        nowPriceView = (TextView) rootView.findViewById(R.id.tv_price_now);
        zfView = (TextView) rootView.findViewById(R.id.tv_fd);
        buyNumView = (TextView) rootView.findViewById(R.id.tv_buy_num);
        sellNumView = (TextView) rootView.findViewById(R.id.tv_sell_num);
        fokCheckBox = (CheckBox) rootView.findViewById(R.id.cb_fok);
        fiveDiscListView = (ListView) rootView.findViewById(R.id.lv_five);
        priceUpView = (TextView) rootView.findViewById(R.id.tv_price_up);
        priceDownView = (TextView) rootView.findViewById(R.id.tv_price_down);
        statusView = (TextView) rootView.findViewById(R.id.tv_status);
        order1Layout = (LinearLayout) rootView.findViewById(R.id.ll_order1);
        order2Layout = (LinearLayout) rootView.findViewById(R.id.ll_order2);
        order3Layout = (LinearLayout) rootView.findViewById(R.id.ll_order3);
        threeKeyLayout = (LinearLayout) rootView.findViewById(R.id.ll_main_threekey);
        buyPriceView = (TextView) rootView.findViewById(R.id.tv_bPrice);
        buyNameView = (TextView) rootView.findViewById(R.id.tv_cName1);
        sellPriceView = (TextView) rootView.findViewById(R.id.tv_sPrice);
        sellNameView = (TextView) rootView.findViewById(R.id.tv_cName2);
        cPriceView = (TextView) rootView.findViewById(R.id.tv_cPrice);
        cNameView = (TextView) rootView.findViewById(R.id.tv_cName3);
        fourKeyLayout = (LinearLayout) rootView.findViewById(R.id.ll_main_fourkey);
        buyOpenLayout = (LinearLayout) rootView.findViewById(R.id.ll_buyopen);
        sellFlatLayout = (LinearLayout) rootView.findViewById(R.id.ll_sellflat);
        sellOpenLayout = (LinearLayout) rootView.findViewById(R.id.ll_sellopen);
        buyFlatLayout = (LinearLayout) rootView.findViewById(R.id.ll_buyflat);
        buyOpenPriceView = (TextView) rootView.findViewById(R.id.tv_buyopenPrice);
        buyOpenNameView = (TextView) rootView.findViewById(R.id.tv_buyopenName);
        sellFlatPriceView = (TextView) rootView.findViewById(R.id.tv_sellflatPrice);
        sellFlatNameView = (TextView) rootView.findViewById(R.id.tv_sellflatName);
        sellOpenPriceView = (TextView) rootView.findViewById(R.id.tv_sellopenPrice);
        sellOpenNameView = (TextView) rootView.findViewById(R.id.tv_sellopenName);
        buyFlatPriceView = (TextView) rootView.findViewById(R.id.tv_buyflatPrice);
        buyFlatNameView = (TextView) rootView.findViewById(R.id.tv_buyflatName);
        updateOpenButtons();
        traditionalLayout = (LinearLayout) rootView.findViewById(R.id.ll_main_traditional);
        kcButton = (Button) rootView.findViewById(R.id.btn_kc);
        pcButton = (Button) rootView.findViewById(R.id.btn_pc);
        traditionalBuyButton = (Button) rootView.findViewById(R.id.btn_traditional_buy);
        traditionalSellButton = (Button) rootView.findViewById(R.id.btn_traditional_sell);
        coveredCheckBox = (CheckBox) rootView.findViewById(R.id.cb_covered);
        coveredCheckBox.setOnCheckedChangeListener(coveredCheckedListener);
        tabGroup = (RadioGroup) rootView.findViewById(R.id.rl_tab);
        lineView = rootView.findViewById(R.id.line);
        buyOpenPriceLine = rootView.findViewById(R.id.line_buyopenPrice);
        setListeners();
        initCodeList();
        updateOrderButtons(false, -1);
        // Watermark only for broker 220 in environment 1 with the config flag on.
        if (app.mConfigInfo.isShowWaterMark() && miniQsdm == 220 && app.environmentName == 1) {
            FrameLayout mainLayout = (FrameLayout) rootView.findViewById(R.id.fl_main);
            WaterMarkUtil.setWaterMarkView1(requireActivity(), R.mipmap.bg_water_mark_1, mainLayout, 0);
        }
    }

    /**
     * Order types: 1 buy-open, 2 sell-open (covered from the box), 3 buy-close and 4 sell-close
     * (covered from the position's bdFlag). Direction and open/close codes set here are what
     * doOrder sends.
     */
    private void showOrderConfirm(int orderType) {
        ArrayList<String> content = new ArrayList<>();
        Bundle bundle = new Bundle();
        String msg = "\u4e70\u5356\u7c7b\u578b\uff1a\u5356\u51fa";
        String openOrClose = "\u5f00\u5e73\u7c7b\u578b\uff1a\u5f00\u4ed3";
        String orderName;
        if (orderType == 1) {
            orderDirection = 1;
            openCloseType = 1;
            isCovered = false;
            orderName = "\u4e70\u5165\u5f00\u4ed3";
            msg = "\u4e70\u5356\u7c7b\u578b\uff1a\u4e70\u5165";
        } else if (orderType == 2) {
            orderDirection = 2;
            openCloseType = 1;
            isCovered = coveredCheckBox.isChecked();
            orderName = "\u5356\u51fa\u5f00\u4ed3";
        } else if (orderType == 3) {
            orderDirection = 1;
            openCloseType = 2;
            isCovered = bdFlag == 1;
            openOrClose = "\u5f00\u5e73\u7c7b\u578b\uff1a\u5e73\u4ed3";
            orderName = "\u4e70\u5165\u5e73\u4ed3";
            msg = "\u4e70\u5356\u7c7b\u578b\uff1a\u4e70\u5165";
        } else if (orderType == 4) {
            orderDirection = 2;
            openCloseType = 2;
            isCovered = bdFlag == 1;
            openOrClose = "\u5f00\u5e73\u7c7b\u578b\uff1a\u5e73\u4ed3";
            orderName = "\u5356\u51fa\u5e73\u4ed3";
        } else {
            orderName = "";
            msg = "";
            openOrClose = "";
        }
        // The displayed price comes from the active layout's button for this direction.
        if (getEntrustBtnStyle() == 2) {
            entrustPrice = orderDirection == 1 ? buyOpenPriceView.getText().toString()
                    : sellOpenPriceView.getText().toString();
        } else {
            entrustPrice = orderDirection == 1 ? buyPriceView.getText().toString() : sellPriceView.getText().toString();
        }
        bundle.putString("order_name", orderName);
        bundle.putInt("order_color", orderDirection == 1
                ? getResources().getColor(R.color.ql_price_up) : getResources().getColor(R.color.ql_price_down));
        content.add("\u8d44\u91d1\u8d26\u53f7\uff1a" + app.qqAccountInfo.mBasicInfo.ZJZH);
        // Broker 11 shows its per-market contract account; the others show the shareholder
        // account.
        if (app.getQSIDFromMIniFile() == 11) {
            content.add("\u5408\u7ea6\u8d26\u6237\uff1a" + app.qqAccountInfo.getQqHyAccount(tradeMarket));
        } else {
            content.add("\u80a1\u4e1c\u8d26\u53f7\uff1a" + stockholderAccount);
        }
        if (TextUtils.isEmpty(contractCode)) {
            content.add("\u5408\u7ea6\u4ee3\u7801\uff1a" + contractEdit.getText() + "(" + initFields().name + ")");
        } else {
            content.add("\u5408\u7ea6\u4ee3\u7801\uff1a" + contractCode + "(" + initFields().name + ")");
        }
        content.add(msg);
        content.add(openOrClose);
        // 价格非数值时取最新价或昨结算价
        if ((!StringUtils.isNumeric(entrustPrice) || Double.parseDouble(entrustPrice) <= 0.0)
                && !StringUtils.isEmpty(priceName)
                && (TextUtils.equals("\u5bf9\u624b\u4ef7", priceName) || TextUtils.equals("\u6da8\u505c\u4ef7", priceName)
                || TextUtils.equals("\u6302\u5355\u4ef7", priceName) || TextUtils.equals("\u8dcc\u505c\u4ef7", priceName)
                || TextUtils.equals("\u4e2d\u95f4\u4ef7", priceName))) {
            // A non-positive or non-numeric price under a named type is replaced by the latest
            // price, or by ZRJSJ when the latest is not above 0. doOrder then sends this numeric
            // value.
            StockInfo info = currentStockInfo;
            if (info != null) {
                if (info.now > 0) {
                    entrustPrice = NumConverter.Int2Decimal(info.now, info.priceTimes, info.priceTimes);
                } else {
                    entrustPrice = NumConverter.Int2Decimal((float) info.ZRJSJ, info.priceTimes, info.priceTimes);
                }
            }
        }
        // Validation happens after the lines above are built. A failing price or quantity stops
        // here with an error dialog and no confirmation.
        if (!checkEntrustPrice(entrustPrice)) {
            return;
        }
        if (!checkEntrustNum(handEdit.getText().toString())) {
            return;
        }
        if (isCovered) {
            content.add("\u5907\u5151\u6807\u8bc6\uff1a\u5907\u5151");
        }
        // A numeric name is shown as a limit with its price. A named type shows its name, plus a
        // price unless priceTypeIndex is -1, as it is for market names.
        if (StringUtils.isNumeric(priceName)) {
            content.add("\u4ef7\u683c\u7c7b\u578b\uff1a\u9650\u4ef7");
            content.add("\u59d4\u6258\u4ef7\u683c\uff1a" + entrustPrice);
        } else {
            content.add("\u4ef7\u683c\u7c7b\u578b\uff1a" + priceName);
            if (priceTypeIndex != -1) {
                content.add("\u59d4\u6258\u4ef7\u683c\uff1a" + entrustPrice);
            }
        }
        content.add("\u59d4\u6258\u6570\u91cf\uff1a" + entrustNum);
        // Sell-open margin estimate: computed locally from both quotes, or unitMargin × quantity.
        if (orderType == 2 && !isCovered) {
            if (!StringUtils.isNumeric(unitMargin)) {
                unitMargin = "0.0";
            }
            if (app.mConfigInfo.isLocalMarginCalc()) {
                content.add("\u4fdd\u8bc1\u91d1\uff1a"
                        + NumConverter.getDoubleValue2String(TradeUtil.getBzj(currentStockInfo, underlyingStockInfo, entrustNum, true), 2)
                        + " (\u9884\u4f30\u503c,\u4ec5\u4f9b\u53c2\u8003)");
            } else {
                content.add("\u4fdd\u8bc1\u91d1\uff1a" + NumConverter.multiply(unitMargin, "" + entrustNum, 2)
                        + " (\u9884\u4f30\u503c,\u4ec5\u4f9b\u53c2\u8003)");
            }
        } else if (orderType == 3 && !isCovered) {
            try {
                // Released margin = bzj / kysl × quantity; for example 9000 / 6 × 2 = 3000.0. A
                // parse failure is logged and the line is left out.
                float margin = Float.parseFloat(positionBzj) / Float.parseFloat(positionKysl) * entrustNum;
                float releaseMargin = !StringUtils.isNumeric(String.valueOf(margin)) ? 0.0F : margin;
                L.i(TAG, "\u5360\u7528\u4fdd\u8bc1\u91d1\uff1a" + positionBzj + " \u5b9e\u9645\u6301\u4ed3\u5f20\u6570:" + positionKysl
                        + "\u59d4\u6258\u5f20\u6570:" + entrustNum);
                content.add("\u91ca\u653e\u4fdd\u8bc1\u91d1\uff1a" + releaseMargin + " (\u9884\u4f30\u503c,\u4ec5\u4f9b\u53c2\u8003)");
            } catch (Exception e) {
                L.e(e.getMessage());
            }
        }
        // 分笔委托提示
        isMarketOrder = PriceType.isMarketPrice(priceKind);
        // Explains the split. For example, 95 with a size of 30: 95 % 30 = 5 > 0, so 4 orders, the
        // first 3 of 30 each and the last of 5. 90 gives 3 orders of 30 each.
        if (!isMarketOrder && isXjDivide) {
            readDivideNum();
            if (entrustNum > xjDivideNum) {
                int buyCount;
                if (entrustNum % xjDivideNum > 0) {
                    buyCount = entrustNum / xjDivideNum + 1;
                } else {
                    buyCount = entrustNum / xjDivideNum;
                }
                int overflow = entrustNum % xjDivideNum;
                if (overflow == 0) {
                    content.add("\u5c06\u5206\u6210" + buyCount + "\u7b14\u59d4\u6258,\u6bcf\u7b14" + xjDivideNum + "\u5f20");
                } else {
                    content.add("\u5c06\u5206\u6210" + buyCount + "\u7b14\u59d4\u6258,\u524d" + (buyCount - 1) + "\u7b14\u6bcf\u7b14"
                            + xjDivideNum + "\u5f20,\u6700\u540e1\u7b14" + overflow + "\u5f20");
                }
            }
        }
        if (isMarketOrder && isSjDivide) {
            readDivideNum();
            if (entrustNum > sjDivideNum) {
                int buyCount;
                if (entrustNum % sjDivideNum > 0) {
                    buyCount = entrustNum / sjDivideNum + 1;
                } else {
                    buyCount = entrustNum / sjDivideNum;
                }
                int overflow = entrustNum % sjDivideNum;
                if (overflow == 0) {
                    content.add("\u5c06\u5206\u6210" + buyCount + "\u7b14\u59d4\u6258,\u6bcf\u7b14" + sjDivideNum + "\u5f20");
                } else {
                    content.add("\u5c06\u5206\u6210" + buyCount + "\u7b14\u59d4\u6258,\u524d" + (buyCount - 1) + "\u7b14\u6bcf\u7b14"
                            + sjDivideNum + "\u5f20,\u6700\u540e1\u7b14" + overflow + "\u5f20");
                }
            }
        }
        bundle.putStringArrayList("order_content", content);
        OrderConfirmDialog dialog = OrderConfirmDialog.newInstance(bundle);
        dialog.setOrderConfirmListener(orderConfirmListener);
        // With confirmation turned off in preferences, the order goes straight to doOrder. The
        // account listener lets the dialog switch the shareholder account before confirming.
        if (app.spUtils.getBoolean("is_order_confirm", true)) {
            bundle.putBoolean("QQ", false);
            dialog.setOrderConfirmListener(orderConfirmListener);
            dialog.setChangeGdAccountListener(new OrderConfirmDialog.ChangeGdAccountListener() {
                @Override
                public void onAccountChanged(AccountInfo.StockHolderInfo holderInfo) {
                    stockholderAccount = holderInfo.gdzh;
                    dialog.setStockAccount(holderInfo.gdzh, holderInfo.jysc);
                }

                @Override
                public void onCancel() {}
            });
            dialog.show(getFragmentManager(), "orderConfirmDialog");
        } else {
            doOrder();
        }
    }

    private void checkRiskAndOrder(int orderType) {
        // With reminders on, a non-empty risk message shows a dialog whose OK goes directly to
        // confirmation. That message already contains the melt tip, so the melt check is not run
        // again.
        if (isRiskRemind) {
            String riskTip = getRiskMsg(orderType);
            if (TextUtils.isEmpty(riskTip)) {
                checkMeltAndOrder(orderType);
            } else {
                showRiskDialog(orderType, riskTip);
            }
        } else {
            checkMeltAndOrder(orderType);
        }
    }

    /**
     * 查询合约信息
     */
    private void queryContract(String code) {
        // Skipped during a split, so that contract replies do not change fields while chunks are
        // being sent.
        if (isDividing) {
            return;
        }
        // Recorded first, so that showContractInfo applies only the reply for this code.
        queryContractCode = code;
        if (app != null && app.mTradeqqNet != null && !TextUtils.isEmpty(code)) {
            String zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSignedRequest(zjzh, tradeMarket, code, stockholderAccount);
        }
    }

    private void setContractText(String code) {
        // While the keyboard is open and the field has focus, the user's typing is left alone.
        // When the text already equals the code, setText is skipped and no text-changed event
        // fires.
        if (keyboardHeight != 0 && inputHasFocus) {
            return;
        }
        if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(contractEdit.getText().toString().trim())
                && code.equals(contractEdit.getText().toString().trim())) {
            return;
        }
        contractEdit.setText(TextUtils.isEmpty(code) ? "" : code);
    }

    private void updateCoveredState(String gdlb) {
        // "p" unchecks and disables the covered box and "c" enables it. Any other value leaves the
        // box as it is.
        if ("p".equalsIgnoreCase(gdlb)) {
            coveredCheckBox.setChecked(false);
            coveredCheckBox.setEnabled(false);
            coveredCheckBox.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_cbox_gray));
        } else if ("c".equalsIgnoreCase(gdlb)) {
            coveredCheckBox.setTextColor(SkinManager.getInstance().getColor(R.color.ql_text_main));
            coveredCheckBox.setEnabled(true);
        }
    }

    private void showSellCloseRemind(String message) {
        // Shows the server's sell-close message; OK continues with the melt check for order type
        // 4.
        showDialogWithButton("\u671f\u6743\u4e0b\u5355", message, "\u786e\u5b9a", false, new IClickCallBack() {
            @Override
            public void onClickOk() {
                checkMeltAndOrder(4);
            }

            @Override
            public void onClickCancel() {}
        });
    }

    public void onOrderRefresh() {
        refreshData();
    }

    /**
     * 手输合约代码查询
     */
    public void searchContract(String code) {
        // Searches the quote server for the typed code. The list comes back as function 11 and
        // fills the code table.
        QlMobileApp instance = QlMobileApp.getInstance();
        byte[] markets = {18, 19};
        if (instance != null && instance.mHqNet != null) {
            instance.mHqNet.setHandler(mainHandler);
            HqNetProcess.searchStock(instance.mHqNet, code, SM_Define.SEARCH_TYPE_QQ);
        }
    }

    /**
     * 返回风险提示信息
     */
    private String getRiskMsg(int orderType) {
        // Builds the risk message from up to four parts: the xsd threshold, expiry, adjusted
        // contract, and the melt and ceiling-price text. The closing tip is added only when
        // something was found.
        StockInfo info = currentStockInfo;
        String msg = "";
        if (info == null) {
            return "";
        }
        double yesterdayPrice = info.titleNow;
        double xsd = 0.0;
        // A negative titleNow is replaced by the yesterday price of the first menu entry whose
        // name appears in the contract name.
        if (yesterdayPrice < 0.0) {
            try {
                for (TypeTmenu tmenu : app.mTMenu.menuList) {
                    if (currentStockInfo.zqmc_qq.contains(tmenu.name.trim())) {
                        yesterdayPrice = tmenu.yesterday;
                        break;
                    }
                }
            } catch (Exception e) {
                L.e(e.getMessage());
            }
        }
        // Without a contract type no risk message is built, so the order proceeds without the
        // dialog.
        if (TextUtils.isEmpty(hyType)) {
            L.d(TAG, "getRiskMsg: \u5408\u7ea6\u7c7b\u578b\u4e3a\u7a7a");
            return "";
        }
        int xsdValue = currentStockInfo.xsd;
        // The quote's own xsd is used when nonzero. Otherwise calcXsd is used, with its arguments
        // swapped for stockType 1. For example, stockType 0 with yesterday 2.7 and exercise price
        // 3.0 gives (2.7 - 3.0) / 3.0 × 100 = -10.0, which reaches the threshold.
        if (xsdValue != 0) {
            xsd = Double.parseDouble(NumConverter.Int2Decimal(xsdValue, 2, 2));
        } else {
            int stockType = currentStockInfo.stockType;
            if (stockType == 0) {
                xsd = calcXsd(yesterdayPrice, xqjPrice);
                L.i("\u8ba4\u8d2d\u865a\u5b9e\u5ea6=" + xsd + ",yesterday=" + yesterdayPrice + ",xqj=" + xqjPrice);
            } else if (stockType == 1) {
                xsd = calcXsd(xqjPrice, yesterdayPrice);
                L.i("\u8ba4\u6cbd\u865a\u5b9e\u5ea6=" + xsd + ",yesterday=" + yesterdayPrice + ",xqj=" + xqjPrice);
            }
        }
        if (xsd <= -10.0) {
            msg = "" + context.getResources().getString(R.string.order_risk_xs);
        }
        if (!TextUtils.isEmpty(xqDate)) {
            // The calendar days from the current date to xqDate are counted. Dates already past
            // report 0 days.
            int days = DateUtils.daysBetweenCurDate(xqDate);
            // Only contracts within EXPIRE_DAY days add an expiry line. Zero days uses its own
            // text, and negative days are shown as 0.
            if (days <= QlMobileApp.EXPIRE_DAY) {
                if (days == 0) {
                    msg = msg + context.getResources().getString(R.string.order_risk_today_dq);
                } else if (days < 0) {
                    msg = msg + String.format(context.getResources().getString(R.string.order_risk_dq), Integer.valueOf(0));
                } else {
                    msg = msg + String.format(context.getResources().getString(R.string.order_risk_dq), Integer.valueOf(days));
                }
            }
        }
        try {
            // Nonzero adjustFlag or a contract name ending in A or B adds the adjusted-contract
            // line.
            if (!StringUtils.isEmpty(contractName)
                    && (adjustFlag != 0 || contractName.trim().endsWith("A") || contractName.trim().endsWith("B"))) {
                msg = msg + context.getResources().getString(R.string.order_risk_tz);
            }
        } catch (Resources.NotFoundException e) {
            L.e(e.getMessage());
        }
        String meltTip = getMeltTip(orderType);
        String riskMsg = (!TextUtils.isEmpty(meltTip) ? msg + meltTip : msg)
                + EntrustingPriceUtils.getCeilingPriceString(context, entrustPrice, currentStockInfo, orderType,
                PriceType.isMarketPrice(priceKind));
        return !TextUtils.isEmpty(riskMsg) ? riskMsg + context.getResources().getString(R.string.order_risk_tip) : riskMsg;
    }

    @Override
    public void onRefresh() {
        L.i(TAG, "\u70b9\u51fb\u5237\u65b0,\u66f4\u65b0\u7f51\u7edc\u8bf7\u6c42");
        if (currentFragmentIndex == 0) {
            needApplyDishPrice = false;
        }
        refreshData();
    }

    private void showStockInfo(StockInfo info) {
        // The tick labels show one scaled unit converted with priceTimes. The preset price, ladder
        // and button prices then follow from this snapshot.
        if (getActivity() != null && info != null) {
            String unit = NumConverter.Int2Decimal(1.0F, info.priceTimes, info.priceTimes);
            unitAddView.setText(unit);
            unitDelView.setText(unit);
            applyDishPrice();
            showFiveDisc(info);
            updateOrderPrices(info);
        }
    }

    /**
     * 根据价格类型更新各按钮上的价格
     */
    private void updateOrderPrices(StockInfo info) {
        // Runs only for ladder-based indexes 0 to 6; numeric and market prices (-1) leave the
        // buttons unchanged.
        if (getActivity() != null) {
            int typeIndex = priceTypeIndex;
            if (typeIndex >= 0 && typeIndex <= 6 && info != null) {
                int zrjsj = info.ZRJSJ;
                StockItemData sellItem = STD.getStockItemByZRJSJPrice(context, info.sellprice[0], zrjsj,
                        info.priceTimes, info.priceTimes);
                StockItemData buyItem = STD.getStockItemByZRJSJPrice(context, info.buyprice[0], zrjsj,
                        info.priceTimes, info.priceTimes);
                StockItemData nowItem = STD.getStockItemByZRJSJPrice(context, info.now, zrjsj,
                        info.priceTimes, info.priceTimes);
                int index = priceTypeIndex;
                // Index 0 puts sell1 on buy buttons and buy1 on sell buttons. The close button
                // uses sell1 for state 3 and buy1 otherwise. Index 1 swaps the sides.
                if (index == 0) {
                    buyPriceView.setText(formatPrice(sellItem.stockItem));
                    sellPriceView.setText(formatPrice(buyItem.stockItem));
                    if (positionState == 0) {
                        cPriceView.setText("\u65e0\u4ed3\u4f4d");
                    } else if (positionState == 3) {
                        cPriceView.setText(formatPrice(sellItem.stockItem));
                    } else {
                        cPriceView.setText(formatPrice(buyItem.stockItem));
                    }
                    buyOpenPriceView.setText(formatPrice(sellItem.stockItem));
                    sellOpenPriceView.setText(formatPrice(buyItem.stockItem));
                    if (positionState == 0) {
                        buyFlatPriceView.setText("\u65e0\u4ed3\u4f4d");
                        sellFlatPriceView.setText("\u65e0\u4ed3\u4f4d");
                    } else {
                        buyFlatPriceView.setText(formatPrice(sellItem.stockItem));
                        sellFlatPriceView.setText(formatPrice(buyItem.stockItem));
                    }
                } else if (index == 1) {
                    buyPriceView.setText(formatPrice(buyItem.stockItem));
                    sellPriceView.setText(formatPrice(sellItem.stockItem));
                    if (positionState == 0) {
                        cPriceView.setText("\u65e0\u4ed3\u4f4d");
                    } else if (positionState == 3) {
                        cPriceView.setText(formatPrice(buyItem.stockItem));
                    } else {
                        cPriceView.setText(formatPrice(sellItem.stockItem));
                    }
                    buyOpenPriceView.setText(formatPrice(buyItem.stockItem));
                    sellOpenPriceView.setText(formatPrice(sellItem.stockItem));
                    if (positionState == 0) {
                        buyFlatPriceView.setText("\u65e0\u4ed3\u4f4d");
                        sellFlatPriceView.setText("\u65e0\u4ed3\u4f4d");
                    } else {
                        buyFlatPriceView.setText(formatPrice(buyItem.stockItem));
                        sellFlatPriceView.setText(formatPrice(sellItem.stockItem));
                    }
                } else if (index == 2) {
                    String price = formatPrice(NumConverter.Int2Decimal((float) info.upprice, info.priceTimes, info.priceTimes));
                    buyPriceView.setText(price);
                    sellPriceView.setText(price);
                    if (positionState == 0) {
                        cPriceView.setText("\u65e0\u4ed3\u4f4d");
                    } else {
                        cPriceView.setText(formatPrice(price));
                    }
                    buyOpenPriceView.setText(price);
                    sellOpenPriceView.setText(price);
                    if (positionState == 0) {
                        buyFlatPriceView.setText("\u65e0\u4ed3\u4f4d");
                        sellFlatPriceView.setText("\u65e0\u4ed3\u4f4d");
                    } else {
                        buyFlatPriceView.setText(price);
                        sellFlatPriceView.setText(price);
                    }
                } else if (index == 3) {
                    String price = formatPrice(NumConverter.Int2Decimal((float) info.downprice, info.priceTimes, info.priceTimes));
                    buyPriceView.setText(price);
                    sellPriceView.setText(price);
                    if (positionState == 0) {
                        cPriceView.setText("\u65e0\u4ed3\u4f4d");
                    } else {
                        cPriceView.setText(formatPrice(price));
                    }
                    buyOpenPriceView.setText(price);
                    sellOpenPriceView.setText(price);
                    if (positionState == 0) {
                        buyFlatPriceView.setText("\u65e0\u4ed3\u4f4d");
                        sellFlatPriceView.setText("\u65e0\u4ed3\u4f4d");
                    } else {
                        buyFlatPriceView.setText(price);
                        sellFlatPriceView.setText(price);
                    }
                } else if (index == 4) {
                    buyPriceView.setText(formatPrice(nowItem.stockItem));
                    sellPriceView.setText(formatPrice(nowItem.stockItem));
                    if (positionState == 0) {
                        cPriceView.setText("\u65e0\u4ed3\u4f4d");
                    } else {
                        cPriceView.setText(formatPrice(nowItem.stockItem));
                    }
                    buyOpenPriceView.setText(formatPrice(nowItem.stockItem));
                    sellOpenPriceView.setText(formatPrice(nowItem.stockItem));
                    if (positionState == 0) {
                        buyFlatPriceView.setText("\u65e0\u4ed3\u4f4d");
                        sellFlatPriceView.setText("\u65e0\u4ed3\u4f4d");
                    } else {
                        buyFlatPriceView.setText(formatPrice(nowItem.stockItem));
                        sellFlatPriceView.setText(formatPrice(nowItem.stockItem));
                    }
                } else if (index == 5) {
                    // 中间价
                    DecimalFormat format = new DecimalFormat("#.####");
                    double buy = NumberUtil.parseDouble(buyItem.stockItem);
                    double sell = NumberUtil.parseDouble(sellItem.stockItem);
                    float divide = NumConverter.divide(buy + sell, 2.0, 4);
                    if (buy == 0.0 || sell == 0.0) {
                        float nowPrice = NumberUtil.parseFloat(TradeUtilQQ.getPositionInfoNowPrice(info));
                        divide = nowPrice;
                    }
                    String price = format.format(Double.parseDouble(String.valueOf(divide)));
                    buyPriceView.setText(formatPrice(price));
                    sellPriceView.setText(formatPrice(price));
                    buyOpenPriceView.setText(formatPrice(price));
                    sellOpenPriceView.setText(formatPrice(price));
                    if (positionState == 0) {
                        buyFlatPriceView.setText("\u65e0\u4ed3\u4f4d");
                        sellFlatPriceView.setText("\u65e0\u4ed3\u4f4d");
                    } else {
                        buyFlatPriceView.setText(formatPrice(price));
                        sellFlatPriceView.setText(formatPrice(price));
                    }
                }
                // With no position, both flat buttons stay grey and disabled after any price
                // update.
                if (positionState == 0) {
                    buyFlatLayout.setBackground(getResources().getDrawable(R.drawable.btn_backgroud_gray));
                    buyFlatLayout.setEnabled(false);
                    sellFlatLayout.setBackground(getResources().getDrawable(R.drawable.btn_backgroud_gray));
                    sellFlatLayout.setEnabled(false);
                }
                updatePositionsPrice();
            }
        }
    }

    private void setCurHyInfo(StockInfo info) {
        // Makes the picked contract the shared current one, with hytype "C" for stockType 0 and
        // "P" otherwise, then refreshes the attached children that show per-contract data.
        ZxStockInfo hyInfo = new ZxStockInfo();
        hyInfo.name = info.zqmc;
        hyInfo.market = info.market;
        hyInfo.zqdm = info.zqdm;
        hyInfo.hytype = info.stockType == 0 ? "C" : "P";
        hyInfo.priceTimes = info.priceTimes;
        hyInfo.zqlb = info.zqlb;
        TradeUtilQQ.setCurHyInfo(hyInfo);
        for (BaseFragment fragment : childFragments) {
            if (fragment.isAdded()) {
                if (fragment instanceof PositionsFragment) {
                    ((PositionsFragment) fragment).refreshData();
                    continue;
                }
                if (fragment instanceof ChooseMineContractFragment) {
                    ((ChooseMineContractFragment) fragment).initFields();
                }
            }
        }
    }

    private void changeIndex(int index) {
        // Checking a radio button fires checkedChangeListener; a button that is already checked
        // fires nothing.
        try {
            View child = tabGroup.getChildAt(index);
            if (child instanceof RadioButton) {
                ((RadioButton) child).setChecked(true);
            }
        } catch (Exception e) {
            L.e(TAG, "changeIndex--->" + e.getMessage());
        }
    }

    /**
     * 价格变化且距上次刷新超过一秒时返回 true
     */
    private boolean isPriceChanged(StockInfo info) {
        // Compares the five prices with the last accepted tuple. Within 1000 ms of the last
        // accepted change it returns false without storing the new tuple, so the same change is
        // reported on a later push. For example, accepted at 10000, a push at 10600 gives false
        // and one at 11050 gives true.
        KindPrice price = new KindPrice(info.upprice, info.downprice, info.now, info.sellprice[0], info.buyprice[0]);
        if (lastPrice.equals(price)) {
            return false;
        }
        priceTag.currentTime = DateUtils.dateToStamp(DateUtils.getCurDates());
        if (priceTag.currentTime - priceTag.lastRefreshTime < 1000L) {
            return false;
        }
        priceTag.lastRefreshTime = priceTag.currentTime;
        lastPrice.set(price);
        return true;
    }

    private void resetIfNeeded(boolean reset) {
        if (reset) {
            resetOrderView();
        }
    }

    /**
     * 持仓选择事件
     */
    @Override
    public void loadPositionInfo(PositionInfo positionInfo) {
        // bdFlag and selectedPosition are reset on every call. Only a position that is both held
        // and selected is applied.
        L.i(TAG, "\u52a0\u8f7d\u4ed3\u4f4d\u4fe1\u606f--->loadPositionsInfo");
        bdFlag = 0;
        selectedPosition = null;
        currentZxStock = initFields();
        if (positionInfo.isHasPosition && positionInfo.isSelected) {
            selectedPosition = positionInfo;
            contractName = positionInfo.hyName;
            contractCode = positionInfo.hydm;
            tradeMarket = positionInfo.tradeMarket;
            stockholderAccount = positionInfo.gdzh;
            hyType = positionInfo.hyType;
            bdFlag = positionInfo.bdFlag;
            positionKysl = positionInfo.kysl;
            positionBzj = positionInfo.bzj;
            if (TextUtils.isEmpty(positionBzj)) {
                positionBzj = "0";
            }
            try {
                String hyCode = contractEdit.getText().toString().trim();
                // The field shows a different contract, so the price name and boxes are reset and
                // the quantity becomes the integer part of the available quantity, for example
                // "12.00" becomes "12".
                if (!StringUtils.isEmpty(hyCode) && !hyCode.equals(contractCode)) {
                    initPriceName();
                    coveredCheckBox.setChecked(false);
                    fokCheckBox.setChecked(false);
                    if (positionInfo.kysl.contains(".")) {
                        handEdit.setText(positionInfo.kysl.split("\\.")[0]);
                    } else {
                        handEdit.setText(positionInfo.kysl);
                    }
                } else if (lastPositionType != -1 && lastPositionType == positionInfo.type
                        || !TextUtils.equals(hyCode, contractCode) || !positionInfo.isSelected) {
                    // On a repeat selection or a mismatch, the quantity is replaced only when no
                    // push is running and the position is not the current contract.
                    if (!isPushing && !TradeUtil.isSameContract(currentZxStock, positionInfo)) {
                        if (positionInfo.kysl.contains(".")) {
                            handEdit.setText(positionInfo.kysl.split("\\.")[0]);
                        } else {
                            handEdit.setText(positionInfo.kysl);
                        }
                    }
                } else {
                    initPriceName();
                    coveredCheckBox.setChecked(false);
                    fokCheckBox.setChecked(false);
                    if (positionInfo.kysl.contains(".")) {
                        handEdit.setText(positionInfo.kysl.split("\\.")[0]);
                    } else {
                        handEdit.setText(positionInfo.kysl);
                    }
                }
                // When this is the current contract and it asks for style 1, the current
                // contract's own available quantity wins.
                if (TradeUtil.isSameContract(currentZxStock, positionInfo) && currentZxStock.kyslShowStyle == 1) {
                    if (currentZxStock.kysl.contains(".")) {
                        handEdit.setText(currentZxStock.kysl.split("\\.")[0]);
                    } else {
                        handEdit.setText(currentZxStock.kysl);
                    }
                }
            } catch (Exception e) {
                resetHandNum();
            }
            // Recorded after the quantity rules above so that the next call can recognise a repeat
            // of the same type.
            lastPositionType = positionInfo.type;
            // The position's contract becomes the current one, as a contract chosen from the code table does.
            ZxStockInfo hyInfo = new ZxStockInfo(positionInfo.tradeMarket + 17);
            hyInfo.name = contractName;
            hyInfo.zqdm = contractCode;
            hyInfo.hytype = hyType;
            TradeUtilQQ.setCurHyInfo(hyInfo);
            setContractTitle(contractName, positionInfo.tradeMarket + 17);
            // The close buttons, the covered box state and the contract details all follow the
            // loaded position.
            setContractText(contractCode);
            L.d(TAG, "----\u5f00\u59cb\u52a0\u8f7d\u4ed3\u4f4d\u4fe1\u606f-----" + positionInfo.hyType);
            updateOrderButtons(positionInfo.isHasPosition, positionInfo.type);
            updateCoveredState(hyType);
            queryContract(contractCode);
        }
    }

    /**
     * 获取下单价格
     */
    private String getWtPrice(int direction) {
        // Takes the button price for the direction from the active layout, then lets TradeUtilQQ
        // adjust it for the named type and current quote. The result is stored in entrustPrice.
        if (getEntrustBtnStyle() == 2) {
            entrustPrice = direction == 1 ? buyOpenPriceView.getText().toString() : sellOpenPriceView.getText().toString();
        } else {
            entrustPrice = direction == 1 ? buyPriceView.getText().toString() : sellPriceView.getText().toString();
        }
        entrustPrice = TradeUtilQQ.getWtPrice(entrustPrice, priceName, currentStockInfo);
        return entrustPrice;
    }

    private void checkMeltAndOrder(int orderType) {
        // With the config flag on, melt and ceiling checks run before confirmation only for closes
        // (types 3 and 4) and only when reminders are on.
        if (app.mConfigInfo.isMeltdownCheck() && isRiskRemind && (orderType == 3 || orderType == 4)) {
            String riskTip = getMeltTip(orderType) + EntrustingPriceUtils.getCeilingPriceString(context, entrustPrice,
                    currentStockInfo, orderType, PriceType.isMarketPrice(priceKind));
            if (!TextUtils.isEmpty(riskTip)) {
                showRiskDialog(orderType, riskTip + context.getResources().getString(R.string.order_risk_tip));
            } else {
                showOrderConfirm(orderType);
            }
        } else {
            showOrderConfirm(orderType);
        }
    }

    /**
     * Copies only the fields that stepPrice and updateOrderPrices read, so stepping never touches
     * the live quote.
     */
    private void saveStockInfo(StockInfo info) {
        savedStockInfo = new StockInfo();
        StockInfo saved = savedStockInfo;
        saved.ZRJSJ = info.ZRJSJ;
        saved.priceTimes = info.priceTimes;
        saved.now = info.now;
        saved.sellprice[0] = info.sellprice[0];
        saved.buyprice[0] = info.buyprice[0];
        saved.upprice = info.upprice;
        saved.downprice = info.downprice;
    }

    private boolean checkEntrustNum(String num) {
        L.d(TAG, "\u59d4\u6258\u6570\u91cf: " + num);
        // Empty or non-positive quantities show an error and fail.
        if (!TextUtils.isEmpty(num) && !(Double.parseDouble(num) <= 0.0)) {
            return true;
        }
        showErrorDialog("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u59d4\u6258\u6570\u91cf!");
        return false;
    }

    /**
     * 熔断提示
     */
    private String getMeltTip(int orderType) {
        // Melt bounds from the reference price: down = min(ref × 0.5, ref - VOLUNIT × 0.001) and
        // up = max(ref × 1.5, ref + VOLUNIT × 0.001). For example, ref 2000 with VOLUNIT 10000
        // gives down min(1000, 1990) = 1000 and up max(3000, 2010) = 3000, both converted with
        // priceTimes.
        isMarketOrder = PriceType.isMarketPrice(priceKind);
        if (app.mConfigInfo.isMeltdownCheck() && !isMarketOrder) {
            StockInfo info = currentStockInfo;
            if (info != null) {
                int rdckPrice = info.rdckPrice;
                if (rdckPrice != 0) {
                    float downMelt = (float) Math.min(rdckPrice * 0.5, rdckPrice - info.VOLUNIT.shortValue() * 0.001);
                    String downMeltStr = NumConverter.Int2Decimal(downMelt, currentStockInfo.priceTimes,
                            currentStockInfo.priceTimes);
                    L.d(TAG, "\u671f\u6743\u4e0b\u5355\u9875\u9762 \u7194\u65ad\u53c2\u8003\u4ef7 \u4e0b\u7194\uff1a" + downMeltStr);
                    int rdck = currentStockInfo.rdckPrice;
                    float upMelt = (float) Math.max(rdck * 1.5, rdck + currentStockInfo.VOLUNIT.shortValue() * 0.001);
                    String upMeltStr = NumConverter.Int2Decimal(upMelt, currentStockInfo.priceTimes,
                            currentStockInfo.priceTimes);
                    L.d(TAG, "\u671f\u6743\u4e0b\u5355\u9875\u9762 \u7194\u65ad\u53c2\u8003\u4ef7 \u4e0a\u7194\uff1a"
                            + upMeltStr);
                    // Also rewrites orderDirection, and getWtPrice below rewrites entrustPrice.
                    if (orderType == 1 || orderType == 3) {
                        orderDirection = 1;
                    } else if (orderType == 2 || orderType == 4) {
                        orderDirection = 2;
                    }
                    double downMeltPrice = NumberUtil.parseDouble(downMeltStr);
                    double upMeltPrice = NumberUtil.parseDouble(upMeltStr);
                    double wtPrice = NumberUtil.parseDouble(getWtPrice(orderDirection));
                    // Buy-open warns at or above the upper bound and sell-open at or below the
                    // lower bound. Closes warn only when lastPositionType matches (1 for
                    // buy-close, 0 for sell-close) or the position is covered.
                    if (orderType == 1) {
                        if (wtPrice < upMeltPrice) {
                            return "";
                        }
                        return "\u60a8\u7684\u59d4\u6258\u4ef7\u683c\u53ef\u80fd\u89e6\u53d1\u7194\u65ad,";
                    }
                    if (orderType == 2) {
                        if (wtPrice > downMeltPrice) {
                            return "";
                        }
                        return "\u60a8\u7684\u59d4\u6258\u4ef7\u683c\u53ef\u80fd\u89e6\u53d1\u7194\u65ad,";
                    }
                    if (orderType == 3) {
                        if (!(wtPrice < upMeltPrice) && (lastPositionType == 1 || bdFlag != 0)) {
                            return "\u60a8\u7684\u59d4\u6258\u4ef7\u683c\u53ef\u80fd\u89e6\u53d1\u7194\u65ad,";
                        }
                        return "";
                    }
                    if (orderType == 4) {
                        if (!(wtPrice > downMeltPrice) && (lastPositionType == 0 || bdFlag != 0)) {
                            return "\u60a8\u7684\u59d4\u6258\u4ef7\u683c\u53ef\u80fd\u89e6\u53d1\u7194\u65ad,";
                        }
                        return "";
                    }
                    return "";
                }
            }
        }
        return "";
    }

    private void updateUnitMargin(String code, String margin) {
        // Forwards the contract's unit margin to the positions child.
        PositionsFragment fragment = positionsFragment;
        if (fragment != null) {
            fragment.updateUnitMargin(code, margin);
        }
    }

    private void delayQueryMaxAmount(Handler handler) {
        // The 200 ms delay lets the button prices settle before the query reads them.
        RxTimer.timer2(200L, () -> queryMaxAmount(handler));
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent event) {
        // Rebuilds a Message from the event. Only quote replies (type 0, arg2 145, function 10)
        // and trade replies (type 1, arg2 146, functions 217, 252, 212, 213) reach handleResponse.
        int responseType = event.getType();
        int serviceId = event.getWhat();
        int functionId = event.getArg1();
        Object result = event.getObj();
        Message message = new Message();
        message.arg1 = functionId;
        message.arg2 = event.getArg2();
        message.obj = result;
        message.what = serviceId;
        message.setData(event.getMessage().getData());
        L.i(TAG, "onEvent--->type:" + responseType + "--->[" + serviceId + ",(" + event.getArg2() + "," + functionId + ")]");
        if (responseType == 0) {
            if (event.getArg2() == 145 && functionId == 10) {
                handleResponse(message);
            }
        } else if (responseType == 1 && event.getArg2() == 146
                && (functionId == 217 || functionId == 252 || functionId == 212 || functionId == 213)) {
            handleResponse(message);
        }
    }

    private void updateCoveredBuyButtons(boolean covered, boolean checked) {
        // Applies only when both config flags are on. For market 19 with covered both set and
        // checked, buy-open is disabled. Otherwise it is re-enabled, unless close-only mode is set
        // and the order is not covered.
        if (app.mConfigInfo.isOptionExtEnabled() && app.mConfigInfo.isSzCoveredBuyDisabled()) {
            StockInfo info = currentStockInfo;
            if (info != null && info.market == 19 && covered && checked) {
                order1Layout.setClickable(false);
                order1Layout.setBackground(context.getResources().getDrawable(R.drawable.btn_backgroud_gray));
                buyOpenLayout.setClickable(false);
                buyOpenLayout.setBackground(context.getResources().getDrawable(R.drawable.btn_backgroud_gray));
            } else {
                if (SPUtils.getInstance(context).getBoolean("is_pingcang", false) && !covered) {
                    updateOpenButtons();
                    return;
                }
                order1Layout.setClickable(true);
                order1Layout.setBackground(context.getResources().getDrawable(R.drawable.btn_backgroud_buy));
                buyOpenLayout.setClickable(true);
                buyOpenLayout.setBackground(context.getResources().getDrawable(R.drawable.btn_backgroud_buy));
            }
        }
    }

    /**
     * Reads the shared current contract, fills the local fields, and sends the funds, quote and
     * contract requests.
     */
    private void loadCurrentContract(boolean reset) {
        resetIfNeeded(reset);
        ZxStockInfo curHyInfo = initFields();
        ContractListInfo.getInstance().setStockInfo(new StockInfo(curHyInfo.market, curHyInfo.name));
        contractName = curHyInfo.name;
        contractCode = curHyInfo.zqdm;
        tradeMarket = curHyInfo.market == 18 ? 1 : 2;
        hyType = curHyInfo.hytype;
        setContractTitle(contractName, curHyInfo.market);
        stockholderAccount = app.qqAccountInfo.getAccount(tradeMarket);
        L.d(TAG, "\u4ea4\u6613\u5e02\u573a:" + tradeMarket + " \u80a1\u4e1c\u8d26\u53f7:" + stockholderAccount);
        if (!TextUtils.isEmpty(contractCode)) {
            setContractText(contractCode);
        }
        // Style 1 forces the first named price type, and the contract's available quantity is
        // copied even when empty.
        if (curHyInfo.kyslShowStyle == 1) {
            priceView.setText("\u5bf9\u624b\u4ef7");
        }
        if (!TextUtils.isEmpty(curHyInfo.kysl) || curHyInfo.kyslShowStyle == 1) {
            handEdit.setText(curHyInfo.kysl);
        }
        if (TextUtils.isEmpty(contractName)) {
            contractEdit.setSelected(true);
        }
        boolean isMyOption = false;
        // Marks the right-hand menu as selected when the code is in the watchlist.
        for (ZxStockInfo zxStockInfo : app.mZxStockInfos) {
            if (TextUtils.equals(zxStockInfo.zqdm, contractCode)) {
                isMyOption = true;
                break;
            }
        }
        if (getActivity() instanceof SubMainActivity) {
            SubMainActivity activity = (SubMainActivity) getActivity();
            if (activity != null) {
                MenuRightFragment menuRightFragment = activity.menuRightFragment;
                if (menuRightFragment != null) {
                    menuRightFragment.setSelfSelected(isMyOption);
                }
            }
        }
        queryFunds();
        requestQuotation(contractCode, true);
        // The tab is restored once per needResetTab. A stored "order_tab_index" above 0 is used
        // and then cleared to 0; for example, a stored 2 opens tab 2 once.
        if (needResetTab) {
            int index = SPUtils.getInstance(context).getInt("order_tab_index", 0);
            if (index > 0) {
                currentTabIndex = index;
                SPUtils.getInstance(context).putInt("order_tab_index", 0);
            } else {
                currentTabIndex = 0;
            }
            needResetTab = false;
        }
        queryContract(contractCode);
        changeIndex(currentTabIndex);
    }

    /**
     * 委托价格加减，只有数值价格和对手价、挂单价可加减
     */
    private void changePrice(int viewId) {
        // The opposite-side and same-side names step the ladder level through stepPrice. That
        // writes a number into the field, so further presses take the numeric path below.
        L.d(TAG, "\u70b9\u51fb \u59d4\u6258\u4ef7\u683c + -" + priceName);
        if (TextUtils.equals(priceName, "\u5bf9\u624b\u4ef7")) {
            stepPrice(viewId, currentStockInfo, true);
            return;
        }
        if (TextUtils.equals(priceName, "\u6302\u5355\u4ef7")) {
            stepPrice(viewId, currentStockInfo, false);
            return;
        }
        // Limit and mid names are first replaced by their numeric value; priceName itself is
        // changed.
        if (TextUtils.equals(priceName, "\u6da8\u505c\u4ef7") && upPriceItem != null) {
            priceName = upPriceItem.stockItem;
        }
        if (TextUtils.equals(priceName, "\u4e2d\u95f4\u4ef7")) {
            priceName = centerPrice;
        }
        if (TextUtils.equals(priceName, "\u8dcc\u505c\u4ef7") && downPriceItem != null) {
            priceName = downPriceItem.stockItem;
        }
        L.d(TAG, "\u59d4\u6258\u4ef7\u683c--->" + priceName);
        if (StringUtils.isNumeric(priceName) && currentStockInfo != null) {
            L.d(TAG, "\u662f\u6570\u503c \u8fdb\u884c + -");
            // Minus at 0 keeps 0. Text that cannot be parsed shows the placeholder. Otherwise
            // NumConverter moves the price by one tick at priceTimes.
            if (viewId == R.id.ll_price_del) {
                try {
                    if (Float.parseFloat(priceName) == 0.0F) {
                        entrustPrice = priceName;
                        priceView.setText(entrustPrice);
                        return;
                    }
                } catch (Exception e) {
                    entrustPrice = "- - - -";
                    priceView.setText(entrustPrice);
                    return;
                }
                entrustPrice = NumConverter.wtPriceDel(priceName, currentStockInfo.priceTimes);
            } else if (viewId == R.id.ll_price_add) {
                entrustPrice = NumConverter.wtPriceAdd(priceName, currentStockInfo.priceTimes);
            }
            priceView.setText(entrustPrice);
        }
    }

    /**
     * For example "" or the placeholder become "0.000", while "0.1234" stays the same.
     */
    private String formatPrice(String price) {
        return TextUtils.isEmpty(price) || TextUtils.equals(price, "- - - -") ? "0.000" : price;
    }

    @Override
    public void handleResponse(Message message) {
        L.i(TAG, "what:" + message.what + " arg1:" + message.arg1);
        // Dismisses progress for every reply. Codes 106 and 204 are only logged.
        dismissProgress();
        int what = message.what;
        if (what == 106) {
            L.e(TAG, "----\u671f\u6743\u8d85\u65f6----");
        } else if (what == 204) {
            L.e(TAG, "----\u671f\u6743\u65ad\u5f00----");
        } else {
            switch (what) {
                case 100: {
                    int arg1 = message.arg1;
                    if (arg1 == 217) {
                        int pageId = message.getData().getInt("pageId");
                        // Account replies are applied only for queryPageId, except that the very
                        // first MDBF reply is always applied. The query child is then refreshed.
                        if (message.obj instanceof MDBF && (pageId == queryPageId || firstAccountQuery)) {
                            updateAccountInfo((MDBF) message.obj);
                            firstAccountQuery = false;
                            OrderQueryFragment fragment = queryFragment;
                            if (fragment != null) {
                                fragment.onResume();
                            }
                        }
                        break;
                    }
                    if (arg1 == 10) {
                        Object obj = message.obj;
                        if (obj instanceof StockInfo) {
                            StockInfo info = (StockInfo) obj;
                            int pageId = info.pageId;
                            // A main-contract snapshot replaces the quote, shows it, schedules a
                            // max-quantity query and ends the push state. An underlying snapshot
                            // only updates the margin quote.
                            if (pageId == stockPageId) {
                                currentStockInfo = info;
                                checkHyAccount();
                                quotationLoaded = true;
                                showStockInfo(currentStockInfo);
                                delayQueryMaxAmount(mainHandler);
                                isPushing = false;
                                ContractListInfo.getInstance().setStockInfo(currentStockInfo);
                                break;
                            }
                            if (pageId == stockSubPageId) {
                                underlyingStockInfo = info;
                            }
                        }
                        break;
                    }
                    if (arg1 == 252) {
                        Object obj = message.obj;
                        if (obj instanceof MDBF) {
                            quotationLoaded = true;
                            showContractInfo((MDBF) obj);
                        }
                        break;
                    }
                    // Order replies with another pageId are ignored. Each accepted one is logged;
                    // for example, with 4 chunks the first reply leaves 3 and is logged as chunk
                    // 1.
                    if (arg1 == 213) {
                        if (message.getData().getInt("pageId") != divideOrderPageId) {
                            return;
                        }
                        remainOrderCount--;
                        TradeUtilQQ.updateDivideOrderProgress(divideProgressDialog, remainOrderCount);
                        if ((isXjDivide || isSjDivide) && divideOrderCount > 0) {
                            resultLog.append(String.format("\u7b2c%s\u7b14: \u59d4\u6258\u7f16\u53f7:%s",
                                    Integer.valueOf(divideOrderCount - remainOrderCount), message.obj)).append("\n");
                        } else {
                            resultLog.append(String.format("\u59d4\u6258\u7f16\u53f7:%s", message.obj)).append("\n");
                        }
                        if (remainOrderCount == 0) {
                            onDivideSuccess();
                        }
                        break;
                    }
                    if (arg1 == 212 && message.obj instanceof MustNumBean) {
                        MustNumBean bean = (MustNumBean) message.obj;
                        byte pageId = bean.mPageId;
                        // Max-quantity replies: page 21 is the buy-open count, shown as 0 while
                        // covered is checked, and page 22 is the sell-open count.
                        if (pageId == 21) {
                            if (!coveredCheckBox.isChecked()) {
                                L.d(TAG, "\u4e70\u5f00:" + bean.num);
                                buyNumView.setText("\u4e70\u5f00:" + bean.num);
                                break;
                            }
                            L.d(TAG, "\u4e70\u5f00:0");
                            buyNumView.setText("\u4e70\u5f00:0");
                            break;
                        }
                        if (pageId == 22) {
                            L.d(TAG, "\u5356\u5f00:" + bean.num);
                            sellNumView.setText("\u5356\u5f00:" + bean.num);
                        }
                        break;
                    }
                    int functionId = message.arg1;
                    // Query and cancel replies go to whichever child is visible.
                    if (functionId == 218 || functionId == 222 || functionId == 221 || functionId == 224) {
                        if (childFragments.get(currentFragmentIndex) != null) {
                            childFragments.get(currentFragmentIndex).handleResponse(message);
                        }
                        break;
                    }
                    // A non-empty search list shows the code table; an empty one closes it and
                    // returns.
                    if (functionId == 11 && message.obj instanceof StockListData) {
                        List stockInfos = ((StockListData) message.obj).mStockInfos;
                        if (stockInfos != null && stockInfos.size() != 0) {
                            L.i(TAG, "showHq11Info--->size:" + stockInfos.size());
                            codeTableLayout.setVisibility(View.VISIBLE);
                            operLayout.setVisibility(View.GONE);
                            codeAdapter.replaceAll(stockInfos);
                            break;
                        }
                        codeTableLayout.setVisibility(View.GONE);
                        operLayout.setVisibility(View.VISIBLE);
                        return;
                    }
                    // Server reminder reply: when the flag is not "1" and the message is empty,
                    // the sell-close continues; otherwise the message is shown first.
                    if (message.arg1 == 134 && message.obj instanceof MDBFNew) {
                        MDBFNew mdbfNew = (MDBFNew) message.obj;
                        String remindFlag = mdbfNew.getString(2078);
                        sellPingMessage = mdbfNew.getString(2077).trim();
                        if (!TextUtils.equals("1", remindFlag) && TextUtils.isEmpty(sellPingMessage)) {
                            checkMeltAndOrder(4);
                        } else {
                            showSellCloseRemind(sellPingMessage);
                        }
                        L.d("134\u8fd4\u56de\u6570\u636e", "remindFlag:" + remindFlag + ",cbMsgOfSellPing:" + sellPingMessage);
                    }
                    break;
                }
                case 101:
                    if (message.arg1 == 10 && message.obj instanceof StockInfo) {
                        StockInfo info = (StockInfo) message.obj;
                        int pageId = info.pageId;
                        // Pushes apply only to the current code and only after a snapshot has
                        // loaded. The price-change test throttles the max-quantity re-query.
                        if (pageId == stockPageId) {
                            isPushing = true;
                            StockInfo current = currentStockInfo;
                            if (current != null && TextUtils.equals(info.zqdm, current.zqdm)) {
                                currentStockInfo = info;
                                L.i(TAG, "\u884c\u60c510\u6570\u636e\u63a8\u9001\u4e2d>>>pageId:"
                                        + currentStockInfo.pageId + ",mPageId:" + stockPageId + ",\u4ee3\u7801:" + currentStockInfo.zqdm
                                        + ",\u540d\u79f0:" + currentStockInfo.zqmc_qq + ",\u4e70\u5356\u4e94\u6863:"
                                        + Arrays.toString(currentStockInfo.buyprice) + "|"
                                        + Arrays.toString(currentStockInfo.sellprice));
                                if (quotationLoaded) {
                                    showFiveDisc(currentStockInfo);
                                    updateOrderPrices(currentStockInfo);
                                    priceTag.priceChanged = isPriceChanged(currentStockInfo);
                                    refreshMaxAmountIfNeeded(mainHandler);
                                }
                            }
                        } else if (pageId == stockSubPageId) {
                            underlyingStockInfo = info;
                        }
                    }
                    break;
                case 102: {
                    int arg1 = message.arg1;
                    // Failed order replies decrement the same counter as successes. The reply that
                    // reaches 0 decides which finisher runs.
                    if (arg1 == 218 || arg1 == 222 || arg1 == 221 || arg1 == 224) {
                        if (childFragments.get(currentFragmentIndex) != null) {
                            childFragments.get(currentFragmentIndex).handleResponse(message);
                        }
                    } else if (arg1 == 213) {
                        if (message.getData().getInt("pageId") != divideOrderPageId) {
                            return;
                        }
                        remainOrderCount--;
                        TradeUtilQQ.updateDivideOrderProgress(divideProgressDialog, remainOrderCount);
                        if (!isXjDivide && !isSjDivide || divideOrderCount <= 0) {
                            resultLog.append(message.obj).append("\n");
                        } else {
                            resultLog.append("\u7b2c" + (divideOrderCount - remainOrderCount) + "\u7b14: " + message.obj).append("\n");
                        }
                        if (remainOrderCount == 0) {
                            onDivideFail();
                        }
                    }
                    // A 134 failure with arg2 16 also continues with the sell-close.
                    if (message.arg1 == 134 && message.arg2 == 16) {
                        checkMeltAndOrder(4);
                        break;
                    }
                    // A failed max-quantity query shows placeholders for both counts.
                    if (message.arg1 == 212) {
                        L.i(TAG, String.valueOf(message.obj));
                        buyNumView.setText("\u4e70\u5f00:---");
                        sellNumView.setText("\u5356\u5f00:---");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PositionEvent event) {
        // Refresh, update and reset events reload the contract, with a view reset only for reset,
        // and flag the positions child to refresh.
        int type = event.type;
        if (type == PositionEvent.EventType.TYPE_REFRESH || type == PositionEvent.EventType.TYPE_UPDATE
                || type == PositionEvent.EventType.TYPE_RESET) {
            loadCurrentContract(event.type == PositionEvent.EventType.TYPE_RESET);
            BaseFragment fragment = childFragments.get(0);
            if (fragment instanceof PositionsFragment) {
                ((PositionsFragment) fragment).setRefreshFlag(true);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PageEvent event) {
        // PageEvent subIndex 2 makes the next resume keep the selected position.
        if (event.subIndex == 2) {
            fromPageEvent = true;
        }
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void updateAccountInfo(MDBF mdbf) {
        if (getActivity() == null) {
            return;
        }
        summaryValues.clear();
        // Broker 208 uses fixed fields: 24 and 20 for the first two values, and a ratio zzc / zjye
        // × 100 rounded to 1 decimal for the third. For example 150000 / 50000 gives 300.0%; a
        // zero zjye, or zzc equal to zjye, gives 0.0.
        if (miniQsdm == 208) {
            String zzc = mdbf.getString(46);
            String zjye = mdbf.getString(23);
            if (TextUtils.isEmpty(zzc)) {
                zzc = "0.0";
            }
            if (TextUtils.isEmpty(zjye)) {
                zjye = "0.0";
            }
            summaryValues.add(mdbf.getString(24));
            summaryValues.add(mdbf.getString(20));
            double risk = Double.parseDouble(zjye) != 0.0 && Double.parseDouble(zzc) != Double.parseDouble(zjye)
                    ? BigDecimal.valueOf(Double.parseDouble(zzc) / Double.parseDouble(zjye) * 100.0)
                    .setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue() : 0.0;
            summaryValues.add(risk + "%");
            for (int i = 0; i < summaryViews.size(); i++) {
                L.i(TAG, summaryTitles.get(i) + ":" + summaryValues.get(i));
                summaryViews.get(i).setText(summaryTitles.get(i) + "\t" + summaryValues.get(i));
            }
        } else {
            // These three strings are kept for the type-10 MultiEvent total and for the local risk
            // calculation.
            totalAssets = mdbf.getString(20);
            if (TextUtils.isEmpty(totalAssets)) {
                totalAssets = "0";
            }
            marginValue = mdbf.getString(26);
            if (TextUtils.isEmpty(marginValue)) {
                marginValue = "0";
            }
            riskBaseValue = mdbf.getString(29);
            if (TextUtils.isEmpty(riskBaseValue)) {
                riskBaseValue = "0";
            }
            int riskIndex = 0;
            int index = 0;
            int realtimeRiskIndex = 0;
            for (Integer key : summaryIndexes) {
                String title = summaryTitles.get(index);
                String value = mdbf.getString(key.intValue());
                // Titles containing the risk marker are tracked, and the ones that also contain
                // the real-time marker separately, so that the last view can show one of them.
                if (title.contains("\u98ce\u9669\u5ea6")) {
                    if (title.contains("\u5b9e\u65f6\u98ce\u9669\u5ea6")) {
                        realtimeRiskIndex = index;
                    } else {
                        riskIndex = index;
                    }
                }
                // A bare number gets a percent sign, for example "85.3" becomes "85.3%". Text that
                // will not parse is left as it is.
                if (title.contains("\u98ce\u9669\u5ea6") && !value.contains("%")) {
                    try {
                        value = Float.parseFloat(value) + "%";
                    } catch (Exception e) {
                        L.e(TAG, e.toString());
                    }
                }
                // With local margin calculation, real-time risk = margin / riskBase × 100; for
                // example 30000 / 120000 × 100 gives 25.00%.
                if (title.contains("\u5b9e\u65f6\u98ce\u9669\u5ea6") && app.mConfigInfo.isLocalMarginCalc()
                        && !TextUtils.isEmpty(riskBaseValue) && Double.parseDouble(riskBaseValue) > 0.0) {
                    value = NumConverter.getDoubleValue2String(
                            Double.parseDouble(marginValue) / Double.parseDouble(riskBaseValue) * 100.0, 2) + "%";
                }
                if (TextUtils.isEmpty(value)) {
                    value = "0.0";
                }
                summaryValues.add(value);
                index++;
            }
            int viewIndex = 0;
            for (TextView view : summaryViews) {
                // With local margin calculation, the total-assets view is skipped because the
                // type-10 MultiEvent writes it.
                if (!app.mConfigInfo.isLocalMarginCalc() || view != totalAssetsView) {
                    // When there are more values than views, the last view shows whichever of the
                    // two risk values is larger; a tie shows the real-time one.
                    if (summaryValues.size() > summaryViews.size()) {
                        if (viewIndex >= summaryViews.size() - 1) {
                            if (Float.parseFloat(summaryValues.get(riskIndex).split("%")[0])
                                    <= Float.parseFloat(summaryValues.get(realtimeRiskIndex).split("%")[0])) {
                                summaryViews.get(viewIndex).setText(summaryTitles.get(realtimeRiskIndex) + "\t"
                                        + summaryValues.get(realtimeRiskIndex));
                            } else {
                                summaryViews.get(viewIndex).setText(summaryTitles.get(riskIndex) + "\t"
                                        + summaryValues.get(riskIndex));
                            }
                        } else {
                            summaryViews.get(viewIndex).setText(summaryTitles.get(viewIndex) + "\t"
                                    + summaryValues.get(viewIndex));
                        }
                    } else {
                        summaryViews.get(viewIndex).setText(summaryTitles.get(viewIndex) + "\t"
                                + summaryValues.get(viewIndex));
                    }
                }
                viewIndex++;
            }
        }
    }

    private boolean checkEntrustPrice(String price) {
        L.d(TAG, "\u59d4\u6258\u4ef7\u683c: " + price);
        // Non-numeric prices pass, because market names are sent with a price of "0". Numeric ones
        // must be above 0 and contain no "-".
        if (!StringUtils.isNumeric(price)) {
            return true;
        }
        if (!TextUtils.isEmpty(price) && !price.contains("-") && !(Double.parseDouble(price) <= 0.0)) {
            return true;
        }
        showErrorDialog("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u59d4\u6258\u4ef7\u683c!");
        return false;
    }

    /**
     * 查询买开、卖开最大可委托数量，800 毫秒内不重复请求
     */
    private void queryMaxAmount(Handler handler) {
        // No query while a split is running or while both button prices are zero.
        if (isDividing) {
            return;
        }
        String buyPrice = buyPriceView.getText().toString().trim();
        String sellPrice = sellPriceView.getText().toString().trim();
        if (NumberUtil.parseDouble(buyPrice) == 0.0 && NumberUtil.parseDouble(sellPrice) == 0.0) {
            return;
        }
        long now = System.currentTimeMillis();
        if (now - lastSubmitTime < 800L) {
            return;
        }
        lastSubmitTime = now;
        if (app != null && app.mTradeqqNet != null) {
            // Without a shareholder account both counts show placeholders and nothing is sent.
            if (TextUtils.isEmpty(stockholderAccount)) {
                buyNumView.setText("\u4e70\u5f00:---");
                sellNumView.setText("\u5356\u5f00:---");
                return;
            }
            isMarketOrder = PriceType.isMarketPrice(priceKind);
            // The buy query is skipped while covered is checked and shows 0 instead. Both queries
            // send an empty price for market kinds and are skipped when the price is empty or
            // "0.000".
            if (!coveredCheckBox.isChecked()) {
                QuMaxAmount buyAmount = new QuMaxAmount();
                AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;
                buyAmount.zjzh = basicInfo.ZJZH;
                buyAmount.tradePwd = basicInfo.PassWord;
                buyAmount.market = tradeMarket;
                buyAmount.jglb = priceKind;
                buyAmount.fokFlag = fokFlag;
                buyAmount.bdFlag = coveredCheckBox.isChecked() ? 1 : 0;
                buyAmount.gdzh = stockholderAccount;
                buyAmount.hydm = contractCode;
                buyAmount.mmlb = 1;
                buyAmount.wtPrice = buyPrice;
                app.mTradeqqNet.setHandler(handler);
                if (isMarketOrder) {
                    buyAmount.wtPrice = "";
                    app.mTradeqqNet.queryMaxAmountPage(buyAmount, 21);
                } else if (!buyAmount.wtPrice.isEmpty() && !buyAmount.wtPrice.equals("0.000")) {
                    app.mTradeqqNet.queryMaxAmountPage(buyAmount, 21);
                }
            } else {
                buyNumView.setText("\u4e70\u5f00:0");
            }
            QuMaxAmount sellAmount = new QuMaxAmount();
            AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;
            sellAmount.zjzh = basicInfo.ZJZH;
            sellAmount.tradePwd = basicInfo.PassWord;
            sellAmount.market = tradeMarket;
            sellAmount.jglb = priceKind;
            sellAmount.fokFlag = fokFlag;
            sellAmount.bdFlag = coveredCheckBox.isChecked() ? 1 : 0;
            sellAmount.gdzh = stockholderAccount;
            sellAmount.hydm = contractCode;
            sellAmount.mmlb = 2;
            sellAmount.wtPrice = sellPrice;
            app.mTradeqqNet.setHandler(handler);
            if (isMarketOrder) {
                sellAmount.wtPrice = "";
                app.mTradeqqNet.queryMaxAmountPage(sellAmount, 22);
            } else if (!sellAmount.wtPrice.isEmpty() && !sellAmount.wtPrice.equals("0.000")) {
                app.mTradeqqNet.queryMaxAmountPage(sellAmount, 22);
            }
            // Clears the push flag so that refreshMaxAmountIfNeeded waits for the next accepted
            // change.
            priceTag.priceChanged = false;
        }
    }

    @Override
    public String getMeltCeilingTip(int orderType) {
        return getMeltTip(orderType) + EntrustingPriceUtils.getCeilingPriceString(context, entrustPrice, currentStockInfo,
                orderType, PriceType.isMarketPrice(priceKind));
    }

    private void showFiveDisc(StockInfo info) {
        if (getActivity() != null && info != null) {
            int zrjsj = info.ZRJSJ;
            // Each level is converted against the reference price ZRJSJ, so its item carries the
            // colour for up or down.
            StockItemData buy1 = STD.getStockItemByZRJSJPrice(context, info.buyprice[0], zrjsj, info.priceTimes, info.priceTimes);
            StockItemData buy2 = STD.getStockItemByZRJSJPrice(context, info.buyprice[1], zrjsj, info.priceTimes, info.priceTimes);
            StockItemData buy3 = STD.getStockItemByZRJSJPrice(context, info.buyprice[2], zrjsj, info.priceTimes, info.priceTimes);
            StockItemData buy4 = STD.getStockItemByZRJSJPrice(context, info.buyprice[3], zrjsj, info.priceTimes, info.priceTimes);
            StockItemData buy5 = STD.getStockItemByZRJSJPrice(context, info.buyprice[4], zrjsj, info.priceTimes, info.priceTimes);
            StockItemData sell1 = STD.getStockItemByZRJSJPrice(context, info.sellprice[0], zrjsj, info.priceTimes, info.priceTimes);
            StockItemData sell2 = STD.getStockItemByZRJSJPrice(context, info.sellprice[1], zrjsj, info.priceTimes, info.priceTimes);
            StockItemData sell3 = STD.getStockItemByZRJSJPrice(context, info.sellprice[2], zrjsj, info.priceTimes, info.priceTimes);
            StockItemData sell4 = STD.getStockItemByZRJSJPrice(context, info.sellprice[3], zrjsj, info.priceTimes, info.priceTimes);
            StockItemData sell5 = STD.getStockItemByZRJSJPrice(context, info.sellprice[4], zrjsj, info.priceTimes, info.priceTimes);
            fiveDiscList.clear();
            // Volumes are divided by VOLUNIT with integer division, for example 25000 / 10000
            // gives "2".
            fiveDiscList.add(new FiveDisc("\u53565", sell5, formatVolume(info.sellvolume[4], info.VOLUNIT.shortValue())));
            fiveDiscList.add(new FiveDisc("\u53564", sell4, formatVolume(info.sellvolume[3], info.VOLUNIT.shortValue())));
            fiveDiscList.add(new FiveDisc("\u53563", sell3, formatVolume(info.sellvolume[2], info.VOLUNIT.shortValue())));
            fiveDiscList.add(new FiveDisc("\u53562", sell2, formatVolume(info.sellvolume[1], info.VOLUNIT.shortValue())));
            fiveDiscList.add(new FiveDisc("\u53561", sell1, formatVolume(info.sellvolume[0], info.VOLUNIT.shortValue())));
            fiveDiscList.add(new FiveDisc("\u4e701", buy1, formatVolume(info.buyvolume[0], info.VOLUNIT.shortValue())));
            fiveDiscList.add(new FiveDisc("\u4e702", buy2, formatVolume(info.buyvolume[1], info.VOLUNIT.shortValue())));
            fiveDiscList.add(new FiveDisc("\u4e703", buy3, formatVolume(info.buyvolume[2], info.VOLUNIT.shortValue())));
            fiveDiscList.add(new FiveDisc("\u4e704", buy4, formatVolume(info.buyvolume[3], info.VOLUNIT.shortValue())));
            fiveDiscList.add(new FiveDisc("\u4e705", buy5, formatVolume(info.buyvolume[4], info.VOLUNIT.shortValue())));
            fiveDiscAdapter.replaceAll(fiveDiscList);
            nowPriceItem = STD.getStockItemByPrice(context, info.now, info.ZRJSJ, info.priceTimes, info.priceTimes);
            nowPriceView.setText(nowPriceItem.stockItem);
            nowPriceView.setTextColor(StockUtils.colorOnSkinnedPage(nowPriceItem));
            StockItemData zfItem = STD.getStockItemByPrice_QQ(info.zf, 2, 2, true);
            zfView.setText(zfItem.stockItem + "%");
            zfView.setTextColor(StockUtils.colorOnSkinnedPage(zfItem));
            // The limit items are cached for the price-label taps and for isLimitPrice.
            upPriceItem = STD.getStockItemByZRJSJPrice(context, info.upprice, zrjsj, info.priceTimes, info.priceTimes);
            downPriceItem = STD.getStockItemByZRJSJPrice(context, info.downprice, zrjsj, info.priceTimes, info.priceTimes);
            priceUpView.setText(String.format(getString(R.string.ql_sjwt_price_up), "      " + upPriceItem.stockItem));
            priceDownView.setText(String.format(getString(R.string.ql_sjwt_price_down), "      " + downPriceItem.stockItem));
            statusView.setText(STD.getQQStatus(info.market, info.status));
        }
    }

    @Override
    public void onSelectPosition(PositionInfo positionInfo, boolean isPositionTransfer) {
        // A null row is ignored. On a position transfer the view is reset first. The quote is
        // requested without a reset so that the loaded position stays on screen.
        if (positionInfo == null) {
            return;
        }
        if (isPositionTransfer) {
            resetOrderView();
        }
        codeTableLayout.setVisibility(View.GONE);
        operLayout.setVisibility(View.VISIBLE);
        loadPositionInfo(positionInfo);
        requestQuotation(positionInfo.hydm, false);
    }

    @Override
    public double getBzj(int num) {
        // Margin estimate for num contracts from the current and underlying quotes.
        return TradeUtil.getBzj(currentStockInfo, underlyingStockInfo, num, true);
    }

    @Override
    public void onStockSelected(StockInfo item) {
        // Watchlist pick: the same steps as a code-table pick, plus a quantity reset.
        selectedPosition = null;
        isInputTouched = false;
        operLayout.setVisibility(View.VISIBLE);
        codeTableLayout.setVisibility(View.GONE);
        contractCode = item.zqdm;
        contractName = item.zqmc;
        tradeMarket = item.market == 18 ? 1 : 2;
        stockholderAccount = app.qqAccountInfo.getAccount(tradeMarket);
        app.dishPrice = "";
        resetHandNum();
        contractEdit.setText(!TextUtils.isEmpty(contractCode) ? contractCode : "");
        requestQuotation(item.zqdm, true);
        queryContract(item.zqdm);
        setContractTitle(item.zqmc, item.market);
        setContractText(item.zqdm);
        setCurHyInfo(item);
        ContractListInfo.getInstance().setStockInfo(item);
        updateOpenButtons();
        EventBus.getDefault().postSticky(new StockChangeEvent());
    }

    private void updateTraditionalButtons(boolean isOpen) {
        // Close-only mode forces close mode and disables both mode buttons. In close mode, state 4
        // greys the buy button and state 3 greys the sell button.
        boolean isPingCang = SPUtils.getInstance(context).getBoolean("is_pingcang", false);
        String sellClose = "\u5356\u51fa\u5e73\u4ed3";
        String buyClose = "\u4e70\u5165\u5e73\u4ed3";
        if (isPingCang) {
            kcMode = false;
            kcButton.setSelected(false);
            kcButton.setEnabled(false);
            pcButton.setSelected(true);
            pcButton.setEnabled(false);
            traditionalBuyButton.setText("\u4e70\u5165\u5e73\u4ed3");
            traditionalSellButton.setText("\u5356\u51fa\u5e73\u4ed3");
            traditionalSellButton.setClickable(true);
            traditionalSellButton.setBackground(context.getResources().getDrawable(R.drawable.btn_green_full));
            traditionalBuyButton.setClickable(true);
            traditionalBuyButton.setBackground(context.getResources().getDrawable(R.drawable.btn_backgroud_full));
            if (positionState == 4 || positionState == 3) {
                if (positionState == 4) {
                    traditionalBuyButton.setClickable(false);
                    traditionalBuyButton.setBackgroundColor(context.getResources().getColor(R.color.btn_gray_pressed_status));
                } else if (positionState == 3) {
                    traditionalSellButton.setClickable(false);
                    traditionalSellButton.setBackgroundColor(context.getResources().getColor(R.color.btn_gray_pressed_status));
                }
            }
        } else {
            kcButton.setSelected(isOpen);
            pcButton.setSelected(!isOpen);
            traditionalBuyButton.setText(isOpen ? "\u4e70\u5165\u5f00\u4ed3" : buyClose);
            traditionalSellButton.setText(isOpen ? "\u5356\u51fa\u5f00\u4ed3" : sellClose);
            traditionalSellButton.setClickable(true);
            traditionalSellButton.setBackground(context.getResources().getDrawable(R.drawable.btn_green_full));
            traditionalBuyButton.setClickable(true);
            traditionalBuyButton.setBackground(context.getResources().getDrawable(R.drawable.btn_backgroud_full));
            if (!isOpen) {
                if (positionState == 4 || positionState == 3) {
                    if (positionState == 4) {
                        traditionalBuyButton.setClickable(false);
                        traditionalBuyButton.setBackgroundColor(context.getResources().getColor(R.color.btn_gray_pressed_status));
                    } else if (positionState == 3) {
                        traditionalSellButton.setClickable(false);
                        traditionalSellButton.setBackgroundColor(context.getResources().getColor(R.color.btn_gray_pressed_status));
                    }
                }
            }
        }
    }

    /**
     * 按下单方式（0 传统，1 三键，2 四键）显示按钮
     */
    private void updateOrderButtons(boolean hasPosition, int positionType) {
        // Calls updatePositionButtons for each of the three styles; styles 1 and 2 also redraw
        // prices. A style value other than 0, 1 or 2 hides all three layouts.
        int style = getEntrustBtnStyle();
        threeKeyLayout.setVisibility(style == 1 ? View.VISIBLE : View.GONE);
        traditionalLayout.setVisibility(style == 0 ? View.VISIBLE : View.GONE);
        fourKeyLayout.setVisibility(style != 2 ? View.GONE : View.VISIBLE);
        if (style == 0) {
            updatePositionButtons(hasPosition, positionType);
            updateTraditionalButtons(kcMode);
        } else if (style == 1) {
            updatePositionButtons(hasPosition, positionType);
            // The three-key labels are reset only while covered is unchecked, so the covered
            // labels survive a redraw.
            if (!coveredCheckBox.isChecked()) {
                buyNameView.setText("\u4e70\u5f00");
                sellNameView.setText(coveredCheckBox.isChecked() ? "\u5907\u5151\u5f00\u4ed3" : "\u5356\u5f00");
            }
            updateOrderPrices(currentStockInfo);
        } else if (style == 2) {
            updatePositionButtons(hasPosition, positionType);
            updateOrderPrices(currentStockInfo);
        }
    }

    @Override
    public void onPositionSelected(PositionInfo positionInfo) {
        // A null row clears the position state and redraws the prices without close prices.
        if (positionInfo != null) {
            onSelectPosition(positionInfo, true);
        } else {
            positionState = 0;
            updateOrderPrices(currentStockInfo);
        }
    }

    private void refreshMaxAmountIfNeeded(Handler handler) {
        // Only named ladder types that are not market kinds re-query on pushes; numeric limit
        // prices keep their last count.
        if (priceTag.priceChanged && !priceTag.isMarketPrice && !priceTag.isLimitPrice) {
            queryMaxAmount(handler);
        }
    }

    /**
     * 合约信息应答
     */
    public void showContractInfo(MDBF mdbf) {
        // Reads row 0 and applies it only when its code matches the last request. Empty optional
        // fields keep their earlier values.
        mdbf.moveToRow(0);
        String code = mdbf.getString(20);
        if (!TextUtils.isEmpty(code) && TextUtils.equals(queryContractCode, code)) {
            contractCode = code;
            String xqj = mdbf.getString(27);
            if (TextUtils.isEmpty(xqj)) {
                xqjPrice = 0.0;
            } else {
                xqjPrice = Double.parseDouble(xqj);
            }
            // The trade market may be corrected from the server's field 7.
            tradeMarket = mdbf.getInt(7);
            adjustFlag = mdbf.getInt(36);
            String date = mdbf.getString(41);
            if (!StringUtils.isEmpty(date)) {
                xqDate = date;
            }
            String stockCode = mdbf.getString(28);
            if (!StringUtils.isEmpty(stockCode)) {
                zqdm = stockCode;
            }
            String margin = mdbf.getString(42);
            if (!StringUtils.isEmpty(margin)) {
                unitMargin = margin;
            }
            String name = mdbf.getString(22);
            if (!TextUtils.isEmpty(name)) {
                contractName = name;
            }
            L.d(TAG, "\u5355\u4f4d\u4fdd\u8bc1\u91d1:" + unitMargin + ";xqj=" + xqjPrice + ";adjustFlag=" + adjustFlag + ";xqDate=" + xqDate
                    + ";zqdm=" + zqdm);
            // Forwards the unit margin to the positions child and sets the covered box from the
            // contract's type field.
            String gdlb = mdbf.getString(23);
            updateUnitMargin(contractCode, unitMargin);
            updateCoveredState(gdlb);
        }
    }

    private void setContractTitle(String name, int market) {
        // The title goes to whichever host activity holds this fragment.
        if (getActivity() instanceof SubMainActivity) {
            ((SubMainActivity) getActivity()).setContractTitle(name, market);
        } else if (getActivity() instanceof OrderActivity) {
            ((OrderActivity) getActivity()).setContractTitle(name, market);
        }
    }

    private void requestQuotation(String code, boolean reset) {
        // An empty code is ignored. contractCode is updated before the connection check, so it
        // changes even when no request can be sent.
        if (!TextUtils.isEmpty(code)) {
            if (BrokersInfo.BrokersUtil.isOrderResetUIBrokers() && reset) {
                resetOrderView();
            }
            contractCode = code;
            if (app.mHqNet == null) {
                return;
            }
            app.mHqNet.setHandler(mainHandler);
            // Market byte = tradeMarket + 17. The reply comes back on stockPageId.
            HqNetProcess.requestStockInfo(app.mHqNet, tradeMarket + 17, code, stockPageId);
            // After 500 ms, with local margin calculation on, the current menu's underlying is
            // requested on the second connection with stockSubPageId.
            RxTimer.timer2(500L, () -> {
                if (app.mConfigInfo.isLocalMarginCalc()) {
                    TypeTmenu currentTmenu = HqUtil.getCurrentTmenu(null);
                    if (currentTmenu != null) {
                        requestSubQuotation(currentTmenu.code, currentTmenu.market, stockSubPageId);
                    }
                }
            });
        }
    }

    private void requestSubQuotation(String code, int market, int pageId) {
        if (!TextUtils.isEmpty(code)) {
            if (app.mHqNet1 != null) {
                app.mHqNet1.setHandler(mainHandler);
                HqNetProcess.requestStockInfo(app.mHqNet1, market, code, pageId);
            }
        }
    }

    private String formatVolume(long volume, short unit) {
        // A unit of 0 returns the raw volume, avoiding a division by zero.
        if (unit != 0) {
            return String.valueOf(volume / unit);
        }
        return String.valueOf(volume);
    }

    /**
     * 根据持仓方向更新平仓按钮，type 0 权利仓，其他为义务仓
     */
    private void updatePositionButtons(boolean hasPosition, int type) {
        // A position of type 0 sets state 4. Non-covered, sell-flat is enabled and buy-flat
        // disabled; covered, the reverse. Any other type sets state 3 and enables buy-flat only.
        // With no position, both are disabled.
        if (hasPosition) {
            String coveredClose = "\u5907\u5151\u5e73\u4ed3";
            if (type == 0) {
                positionState = 4;
                cNameView.setText(bdFlag == 1 ? "\u5907\u5151\u5e73\u4ed3" : "\u5356\u5e73");
                if (bdFlag != 1) {
                    sellFlatLayout.setBackground(getResources().getDrawable(R.drawable.btn_gray));
                    sellFlatNameView.setText("\u5356\u5e73");
                    sellFlatLayout.setEnabled(true);
                    sellFlatLayout.setClickable(true);
                    buyFlatLayout.setBackground(getResources().getDrawable(R.drawable.btn_backgroud_gray));
                    buyFlatNameView.setText("\u4e70\u5e73");
                    buyFlatLayout.setEnabled(false);
                } else {
                    sellFlatLayout.setBackground(getResources().getDrawable(R.drawable.btn_backgroud_gray));
                    sellFlatNameView.setText("\u5356\u5e73");
                    sellFlatLayout.setEnabled(false);
                    buyFlatLayout.setBackground(getResources().getDrawable(R.drawable.btn_gray));
                    buyFlatNameView.setText(bdFlag != 1 ? "\u4e70\u5e73" : coveredClose);
                    buyFlatLayout.setEnabled(true);
                }
            } else {
                positionState = 3;
                cNameView.setText(bdFlag == 1 ? "\u5907\u5151\u5e73\u4ed3" : "\u4e70\u5e73");
                sellFlatLayout.setBackground(getResources().getDrawable(R.drawable.btn_backgroud_gray));
                sellFlatNameView.setText("\u5356\u5e73");
                sellFlatLayout.setEnabled(false);
                buyFlatLayout.setBackground(getResources().getDrawable(R.drawable.btn_gray));
                buyFlatNameView.setText(bdFlag != 1 ? "\u4e70\u5e73" : coveredClose);
                buyFlatLayout.setEnabled(true);
            }
        } else {
            positionState = 0;
            cNameView.setText("\u5e73\u4ed3");
            cPriceView.setText("\u65e0\u4ed3\u4f4d");
            sellFlatLayout.setBackground(getResources().getDrawable(R.drawable.btn_backgroud_gray));
            sellFlatNameView.setText("\u5356\u5e73");
            sellFlatPriceView.setText("\u65e0\u4ed3\u4f4d");
            sellFlatLayout.setEnabled(false);
            buyFlatLayout.setBackground(getResources().getDrawable(R.drawable.btn_backgroud_gray));
            buyFlatNameView.setText("\u4e70\u5e73");
            buyFlatPriceView.setText("\u65e0\u4ed3\u4f4d");
            buyFlatLayout.setEnabled(false);
        }
    }

    private void showRiskDialog(int orderType, String msg) {
        // OK goes to confirmation and skips the melt check; cancel only closes the dialog.
        DialogUtils dialog = new DialogUtils(context, "\u63d0\u9192", msg, null, false);
        dialog.show();
        dialog.setonClick(new IClickCallBack() {
            @Override
            public void onClickOk() {
                showOrderConfirm(orderType);
            }

            @Override
            public void onClickCancel() {
                dialog.dismiss();
            }
        });
    }

    /**
     * 判断所填价格是否是跌停价(0)或涨停价(1)
     */
    private boolean isLimitPrice(String price, int type) {
        // Compares numerically, so for example "0.50" equals a limit of "0.5". A type other than 0
        // or 1, or a missing or non-numeric limit item, gives false.
        boolean empty = StringUtils.isEmpty(price);
        boolean result = false;
        if (!empty && StringUtils.isNumeric(price)) {
            if (type == 0 && downPriceItem != null) {
                if (StringUtils.isEmpty(downPriceItem.stockItem) || !StringUtils.isNumeric(downPriceItem.stockItem)
                        || Double.parseDouble(downPriceItem.stockItem) != Double.parseDouble(price)) {
                    return result;
                }
            } else {
                if (type != 1) {
                    return result;
                }
                StockItemData upItem = upPriceItem;
                if (upItem == null || StringUtils.isEmpty(upItem.stockItem) || !StringUtils.isNumeric(upPriceItem.stockItem)
                        || Double.parseDouble(upPriceItem.stockItem) != Double.parseDouble(price)) {
                    return result;
                }
            }
            result = true;
        }
        return result;
    }

    /**
     * 对手价、挂单价按一档价格加减
     */
    private void stepPrice(int viewId, StockInfo info, boolean isOpposite) {
        // Moves the chosen side of the copied quote one scaled unit, mirrors it to the other side
        // and clamps at 0; there is no upper clamp. For example, opposite side with sell1 1235
        // becomes 1234 on both sides after a minus.
        if (info == null) {
            return;
        }
        saveStockInfo(info);
        if (viewId == R.id.ll_price_del) {
            if (isOpposite) {
                savedStockInfo.sellprice[0]--;
                savedStockInfo.buyprice[0] = savedStockInfo.sellprice[0];
            } else {
                savedStockInfo.buyprice[0]--;
                savedStockInfo.sellprice[0] = savedStockInfo.buyprice[0];
            }
            if (savedStockInfo.sellprice[0] < 0) {
                savedStockInfo.sellprice[0] = 0;
            }
            if (savedStockInfo.buyprice[0] < 0) {
                savedStockInfo.buyprice[0] = 0;
            }
        } else if (viewId == R.id.ll_price_add) {
            if (isOpposite) {
                savedStockInfo.sellprice[0]++;
                savedStockInfo.buyprice[0] = savedStockInfo.sellprice[0];
            } else {
                savedStockInfo.buyprice[0]++;
                savedStockInfo.sellprice[0] = savedStockInfo.buyprice[0];
            }
        }
        if (isOpposite) {
            StockItemData sellItem = STD.getStockItemByZRJSJPrice(context, savedStockInfo.sellprice[0],
                    savedStockInfo.ZRJSJ, savedStockInfo.priceTimes, savedStockInfo.priceTimes);
            // The field now holds a number, so priceWatcher treats it as a limit price.
            priceView.setText(sellItem.stockItem);
        } else {
            StockItemData buyItem = STD.getStockItemByZRJSJPrice(context, savedStockInfo.buyprice[0],
                    savedStockInfo.ZRJSJ, savedStockInfo.priceTimes, savedStockInfo.priceTimes);
            priceView.setText(buyItem.stockItem);
        }
        updateOrderPrices(savedStockInfo);
    }

    /**
     * 计算虚实度
     */
    public double calcXsd(double a, double b) {
        // Returns (a - b) / b × 100 rounded half-up to 1 decimal, for example 3.3 against 3.0
        // gives 10.0. A zero b, or a equal to b, gives 0.
        if (b != 0.0) {
            if (a == b) {
                return 0.0;
            }
            BigDecimal value = BigDecimal.valueOf((a - b) / b * 100.0);
            L.i("a=" + a + ",---b=" + b);
            return value.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
        }
        return 0.0;
    }

    @Override
    public void onMultiEvent(MultiEvent event) {
        // Types 6 and 8, only while visible: drop focus, adopt the payload as the current quote,
        // and rerun the resume logic by calling onResume directly.
        super.onMultiEvent(event);
        if (!isHidden() && (event.getType() == 6 || event.getType() == 8)) {
            clearContractFocus();
            if (event.getData() != null) {
                currentStockInfo = (StockInfo) event.getData();
                ContractListInfo.getInstance().setStockInfo(currentStockInfo);
            }
            onResume();
        }
    }

    /**
     * 对手价(1)、挂单价(2)下的买、卖价格
     */
    private String getOppositePrice(int kind, boolean isBuy) {
        // Kind 1 returns sell1 for buying and buy1 for selling; kind 2 returns the same-side
        // level. Any other kind, or no quote, gives the placeholder.
        StockInfo info = currentStockInfo;
        String buyPrice = "- - - -";
        String sellPrice;
        if (info != null) {
            if (kind == 1) {
                buyPrice = NumConverter.Int2Decimal((float) info.sellprice[0], info.priceTimes, info.priceTimes);
                sellPrice = NumConverter.Int2Decimal((float) currentStockInfo.buyprice[0], currentStockInfo.priceTimes,
                        currentStockInfo.priceTimes);
            } else if (kind == 2) {
                buyPrice = NumConverter.Int2Decimal((float) info.buyprice[0], info.priceTimes, info.priceTimes);
                sellPrice = NumConverter.Int2Decimal((float) currentStockInfo.sellprice[0], currentStockInfo.priceTimes,
                        currentStockInfo.priceTimes);
            } else {
                sellPrice = "- - - -";
            }
        } else {
            sellPrice = "- - - -";
        }
        if (isBuy) {
            return buyPrice;
        }
        return sellPrice;
    }

    private boolean isSpecialPriceKind(int kind) {
        // Kinds above 5 are treated as market or special kinds.
        return kind > 5;
    }

    @Override
    public void onPositionsLoaded(List<PositionInfo> list) {}

    /**
     * Value holder for the five scaled prices compared by isPriceChanged. equals and hashCode
     * cover the same five fields.
     */
    private static class KindPrice {
        public int upPrice;
        public int downPrice;
        public int nowPrice;
        private int sellPrice;
        private int buyPrice;

        public KindPrice() {}

        public KindPrice(int upPrice, int downPrice, int nowPrice, int sellPrice, int buyPrice) {
            this.upPrice = upPrice;
            this.downPrice = downPrice;
            this.nowPrice = nowPrice;
            this.sellPrice = sellPrice;
            this.buyPrice = buyPrice;
        }

        public void set(KindPrice price) {
            upPrice = price.upPrice;
            downPrice = price.downPrice;
            nowPrice = price.nowPrice;
            sellPrice = price.sellPrice;
            buyPrice = price.buyPrice;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof KindPrice) {
                KindPrice price = (KindPrice) obj;
                return price.upPrice == upPrice && price.buyPrice == buyPrice && price.downPrice == downPrice
                        && price.nowPrice == nowPrice && price.sellPrice == sellPrice;
            }
            return false;
        }

        @Override
        public int hashCode() {
            return Objects.hash(upPrice, downPrice, nowPrice, sellPrice, buyPrice);
        }
    }

    /**
     * 防止行情推送时重复查询可委托数量，最多一秒一次
     */
    private static class _212Tag {
        /**
         * isLimitPrice is set for numeric prices and isMarketPrice for special kinds by
         * priceWatcher. priceChanged is set by pushes and cleared by queryMaxAmount.
         */
        private boolean isLimitPrice;
        private boolean priceChanged;
        private boolean isMarketPrice;
        private long lastRefreshTime = 0L;
        private long currentTime = 0L;
    }

    /**
     * 分笔委托
     */
    @SuppressLint("HandlerLeak")
    private final class MyHandler extends Handler {
        /**
         * Sends one order in chunks on this handler. Message what counts down from the chunk count
         * to 1, with one chunk sent per message.
         */
        private final int divisor;
        private OrderBean orderBean;
        private int divideNum;
        private int dpTime;

        public MyHandler(OrderBean orderBean, int divisor) {
            this.divisor = divisor;
            this.orderBean = orderBean;
            this.divideNum = entrustNum;
            int num = this.divideNum;
            // Chunk count is the quantity divided by the size, rounded up; for example 95 with 30
            // gives 4. Both counters start at that value.
            if (num % divisor > 0) {
                this.divideNum = num / divisor + 1;
            } else {
                this.divideNum = num / divisor;
            }
            remainOrderCount = this.divideNum;
            dpTime = TradeUtilQQ.getDpTime();
            divideOrderCount = this.divideNum;
        }

        public void start() {
            // isDividing blocks contract and max-quantity queries until a finisher clears it. The
            // first chunk is posted with no delay.
            isDividing = true;
            sendEmptyMessageDelayed(divideNum, 0L);
            divideProgressDialog = new ProgressDialog(context);
            TradeUtilQQ.showDivideOrderProgressDialog(context, divideProgressDialog, divideNum,
                    this, dpTime, divideOrderCount, resultLog,
                    new ProgressDialogClickListener() {
                @Override
                public void onFail() {
                    onDivideFail();
                }

                @Override
                public void onReturnDialogUtils(DialogUtils utils) {
                    divideDialogUtils = utils;
                }

                @Override
                public void onSuccess() {
                    onDivideSuccess();
                }
            });
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            int what = message.what;
            // what -1 cancels the message named in arg1, and what 0 stops everything; both are
            // used by the progress dialog helper or the final step.
            if (what == -1) {
                removeMessages(message.arg1);
            } else if (what == 0) {
                removeCallbacksAndMessages(null);
            } else {
                // With a remainder, what 1 (the last chunk) sends the remainder and the others
                // send (total - remainder) / (count - 1). For example, 95 gives 30, 30, 30, then
                // 5. Without a remainder, each chunk is total / count.
                if (entrustNum % divisor > 0) {
                    if (message.what == 1) {
                        orderBean.wtNum = entrustNum % divisor;
                    } else {
                        orderBean.wtNum = (entrustNum - entrustNum % divisor) / (this.divideNum - 1);
                    }
                } else {
                    orderBean.wtNum = entrustNum / this.divideNum;
                }
                if (app != null && app.mTradeqqNet != null) {
                    app.mTradeqqNet.setHandler((Handler) null);
                    app.mTradeqqNet.placeOrderPage(orderBean, divideOrderPageId);
                }
                // The next chunk is scheduled after dpTime ms; after chunk 1 a what-0 message
                // stops the handler.
                sendEmptyMessageDelayed(message.what - 1, dpTime);
                divideProgressDialog.setCurSendNum(message.what - 1);
            }
        }
    }

    private class checkedChangeListener implements RadioGroup.OnCheckedChangeListener {
        /**
         * The cursor slides from the old tab to the new one in tabWidth steps, for example from
         * 180 to 540 px when moving from tab 1 to tab 3 at 180 px. Before any tab is selected the
         * start is -tabWidth.
         */
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // 游标动画
            Animation animation = new TranslateAnimation(tabWidth * currentFragmentIndex,
                    tabWidth * checkedId, 0.0F, 0.0F);
            currentTabIndex = checkedId;
            animation.setFillAfter(true);
            animation.setDuration(300L);
            cursorImage.startAnimation(animation);
            // The old child is hidden, the new one is added into fl_query on first use and shown.
            // commitAllowingStateLoss lets the switch happen after state has been saved.
            if (currentFragmentIndex != checkedId) {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                if (currentFragmentIndex != -1) {
                    transaction.hide(childFragments.get(currentFragmentIndex));
                }
                if (!childFragments.get(checkedId).isAdded()) {
                    transaction.add(R.id.fl_query, childFragments.get(checkedId));
                }
                transaction.show(childFragments.get(checkedId));
                transaction.commitAllowingStateLoss();
                currentFragmentIndex = checkedId;
            }
        }
    }
}
