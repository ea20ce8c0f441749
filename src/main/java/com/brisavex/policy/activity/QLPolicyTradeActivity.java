/*
 * Drives an options strategy order screen: the strategy index from the launching intent picks
 * which of nine strategy views is shown and whether the embedded quote fragment reports one leg or
 * two. Each quote callback rebuilds orderBean with one or two legs, fills the price boxes and may
 * request margin for uncovered sell legs, while the quantity and price inputs are pushed back into
 * the visible view so it can redraw its profit figures. Pressing order opens a confirm dialog,
 * after which the legs are sent one after another or, above a configured size, in timed batches by
 * MyHandler. Trade replies come back through onEvent into handleMessage2, which shares the
 * counters processedCount, successCount, pendingBatches and divideBatchCount with the sending
 * code.
 */
package com.brisavex.policy.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.brisavex.common.activity.LoginForQQActivity;
import com.brisavex.policy.Presenter.PolicyOrderBean;
import com.brisavex.policy.Presenter.PolicyOrderItem;
import com.brisavex.policy.Presenter.PolicyShowResult;
import com.brisavex.policy.Presenter.PriceUtils;
import com.brisavex.policy.view.PolicyBdmcView;
import com.brisavex.policy.view.PolicyBhmrView;
import com.brisavex.policy.view.PolicyNzdView;
import com.brisavex.policy.view.PolicyOneLegView;
import com.brisavex.policy.view.PolicyTpView;
import com.brisavex.policy.view.PolicyView;
import com.brisavex.policy.view.PolicyWdView;
import com.brisavex.policy.view.PolicyWdzzView;
import com.brisavex.policy.view.PolicyWzView;
import com.brisavex.policy.view.PolicyWzzzView;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.OrderBean;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockPos;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.constant.PriceType;
import com.sellalia.common.lisenner.OnLegPolicyDataListener;
import com.sellalia.common.lisenner.OnPolicyDataListener;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.view.OrderConfirmDialog;
import com.sellalia.main.activity.OrderActivity;
import com.sellalia.options.R;
import com.sellalia.router.ARouterUtils;
import com.sellalia.utils.CommonUtils;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.NumConverter;
import com.sellalia.utils.ProgressDialog;
import com.sellalia.utils.ProgressDialogClickListener;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.ScrollChangeListener;
import com.sellalia.utils.TradeUtil;
import com.sellalia.utils.TradeUtilQQ;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Views and listeners are looked up in initTitleBar, so it has to run before initListeners and
 * loadRequestData, which use those fields without null checks.
 */
public class QLPolicyTradeActivity extends BaseActivity {
    private static final String TAG = QLPolicyTradeActivity.class.getSimpleName();

    /**
     * Quote fragment obtained from the router; it receives the scroll listener and is the key
     * under which the one-leg or two-leg data listener is registered.
     */
    public BaseFragment fragment = null;
    /**
     * Only the view matching pageType is made visible and given resultListener; the others stay in
     * the layout but are not driven, except that the cost price reaches both bhmrView and
     * bdmcView.
     */
    private PolicyBhmrView bhmrView;
    private PolicyBdmcView bdmcView;
    private PolicyOneLegView oneLegView;
    private PolicyWdzzView wdzzView;
    private PolicyWzzzView wzzzView;
    private PolicyWdView wdView;
    private PolicyWzView wzView;
    private PolicyTpView tpView;
    private PolicyNzdView nzdView;

    private TextView operTimeText;
    private TextView bigGainsText;
    private TextView bigLossText;
    private TextView breakEvenText1;
    private TextView breakEvenText2;
    private TextView handAddView;
    private TextView handDelView;
    private TextView leftDelUnitText;            // 委托价格 - 的 单位
    private TextView leftAddUnitText;            // 委托价格 + 的 单位
    private TextView rightDelUnitText;            // 右侧 委托价格 - 的 单位
    private TextView rightAddUnitText;            // 右侧 委托价格 + 的 单位
    private TextView leftText;            // 左侧合约名称
    private TextView rightText;            // 右侧合约名称
    private LinearLayout rightPriceDelLayout;    // 右侧 委托价格 -
    private EditText rightPriceEdit;            // 右侧 委托价格 输入框
    private EditText leftPriceEdit;            // 左侧 委托价格 输入框
    private LinearLayout rightPriceAddLayout;    // 右侧 委托价格 +
    private LinearLayout leftPriceAddLayout;    // 左侧 委托价格 +
    private LinearLayout leftPriceDelLayout;    // 左侧 委托价格 -
    private LinearLayout rightPriceLayout;        // 右侧委托价格 布局
    /**
     * Quantity box; its watcher keeps handNum and the visible view in step.
     */
    private EditText handEdit;
    private Button orderButton;
    private TextView priceLabelText;
    /**
     * Underlying passed in as the "sub_index" extra; its market and code drive the underlying
     * quote request and the position lookup for the cost price, so the quote is skipped and the
     * lookup throws and is logged when it is null.
     */
    private TypeTmenu typeMenu;
    /**
     * Strategy index read from "visible_index": 0 and 1 are the BHMR and BDMC pages, 2 to 5 the
     * other one-leg pages, 6 to 13 the two-leg pages; -1 or any other value matches no case in the
     * switches.
     */
    private int pageType = -1;

    /**
     * Contract count used for every leg and every batch; it starts at 1, the minus button does
     * nothing when it reads exactly 1, and it only changes when handEdit parses as an integer.
     */
    private int handNum = 1;
    /**
     * Leg replies counted so far in the unbatched path; showDivideResult increments it and
     * handleMessage2 uses it as the index of the leg a reply belongs to, which holds because the
     * right leg is sent only after the left one answered.
     */
    private int processedCount = 0;     // 已处理的委托数
    /**
     * Successful leg replies in the current unbatched run; reset by the confirm listeners and used
     * for the summary title and to decide whether the dialog offers 查看委托.
     */
    private int successCount = 0;     // 委托成功次数

    /**
     * Index into orderBean.policies that the next margin reply (arg1 252) is written to: 0 for the
     * left leg, 1 for the right.
     */
    private int legIndex = -1;    // 查询保证金的是哪一条腿         左,右 0,1

    /**
     * Per-leg result lines shown as the body of the summary dialog.
     */
    private final List<String> resultMessages = new ArrayList<>();
    /**
     * Result dialog handed back by the batch progress dialog, dismissed when the batched run ends.
     */
    private DialogUtils resultDialogUtils;
    /**
     * Index of the last leg that was accepted; when the summary offers 查看委托, that leg's contract
     * is opened in OrderActivity.
     */
    private int selectedIndex = -1;    // 存储委托成功的对应索引

    /**
     * Current one- or two-leg order, rebuilt on every quote callback; null until the first
     * callback and whenever the first leg is missing.
     */
    private PolicyOrderBean orderBean;

    /**
     * Request tags: quote replies carrying leftPageId or rightPageId are stored into leftStock or
     * rightStock, and order replies whose bundle "pageId" is not orderPageId are ignored.
     */
    private int leftPageId = 10;    // 标的行情请求的页面ID
    private int rightPageId = 11;    // 卖出合约行情请求的页面ID
    private int orderPageId = 80;    // 下单请求的页面ID
    /**
     * Quotes of the underlying and of the first sell leg, used only by the local margin estimate
     * in showOrderConfirm.
     */
    private StockInfo leftStock = new StockInfo();        // 标的行情
    private StockInfo rightStock = new StockInfo();        // 卖出合约行情

    /**
     * Visible height measured on the first layout pass, used as the baseline for detecting the
     * soft keyboard.
     */
    private int screenHeight2 = 0;    // 页面初始的可见高度
    /**
     * Non-zero while the visible height differs from the baseline; scrollListener reads it to
     * decide whether to hide the keyboard.
     */
    private int keyboardHeight = 0;    // 软键盘的高度

    /**
     * Order replies still expected; set to 1 for a single send or to the batch total by MyHandler,
     * decremented on every 213 reply and shown in the progress dialog.
     */
    private int pendingBatches = 1;    // 尚未返回的委托笔数
    /**
     * Progress dialog of a batched run, created in MyHandler.start and closed by onOrderFailed or
     * onOrderSucceeded.
     */
    private ProgressDialog progressDialog2;
    /**
     * Total batches of the running batched order; a value above zero makes handleMessage2 treat
     * replies as batch replies, and the closing dialogs reset it to 0.
     */
    private int divideBatchCount = 0;  //该笔委托累计总共要分多少笔
    /**
     * Batch sizes in contracts for limit and market orders; loadDivideSettings replaces these
     * defaults from settings whenever the confirm dialog is built with the matching switch on.
     */
    private int xjDivideNum = 30;  //限价单拆分数量
    private int sjDivideNum = 10;  //市价单拆分数量
    /**
     * Set in showOrderConfirm from priceType and read when sending, to pick which batch size and
     * switch apply.
     */
    private boolean isMarketPrice = false;
    /**
     * Collects one line per batch reply; shared with the progress dialog and emptied after the
     * closing dialog is shown.
     */
    private StringBuilder resultBuilder = new StringBuilder();
    /**
     * Read once in initTitleBar; when either is on, replies with divideBatchCount above zero go to
     * the batch path.
     */
    private boolean xjDivideEnabled = false;            //限价单是否启动拆单
    private boolean sjDivideEnabled = false;            //市价单是否启动拆单
    /**
     * Price type passed to PriceType.isMarketPrice; nothing in this class assigns it after
     * initialisation.
     */
    private int priceType = 1;
    private boolean divideRunning; // 拆单中

    /**
     * Turns an event-bus response into a Message and passes only trade replies with arg2 146 and
     * arg1 252 (margin) or 213 (order) to handleMessage2; everything else is logged and dropped.
     * It runs on the main thread, so it shares state with the click handlers without locking.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onEvent(ResponseEvent event) {
        int type = event.getType();
        int subType = event.getWhat();
        int arg1 = event.getArg1();
        Object obj = event.getObj();

        Message msg = new Message();
        msg.arg1 = arg1;
        msg.arg2 = event.getArg1();
        msg.obj = obj;
        msg.what = subType;
        // Copies the reply bundle so handleMessage2 can compare its "pageId" with orderPageId.
        msg.setData(event.getMessage().getData());

        L.i(TAG, "onEvent--->type:" + type + "--->[" + subType + ",(" + event.getArg2() + "," + arg1 + ")]");

        if (type == 1 && event.getArg2() == 146 && (arg1 == 252 || arg1 == 213)) {
            handleMessage2(msg);
        }
    }

    /**
     * Called once per leg reply in the unbatched path. For two legs the first reply, success or
     * failure, triggers submitOrders(1), so the right leg is sent only after the left one
     * answered; once the replies equal the leg count the summary is shown. Example: left fails and
     * right succeeds, processedCount goes 1 then 2 and the title reads 共处理2笔委托：成功1笔，失败1笔.
     */
    @SuppressLint("ResourceType")
    private void showDivideResult() {
        try {
            processedCount++;
            if (processedCount == orderBean.policies.size()) {
                String title = String.format("共处理%d笔委托：成功%d笔，失败%d笔", processedCount,
                        successCount, processedCount - successCount);
                // Reset before the dialog so the next run starts counting from zero.
                processedCount = 0;
                DialogUtils.Builder dialogBuilder = new DialogUtils.Builder();
                dialogBuilder.setContext(this);
                dialogBuilder.setTitle(title).setTitleColor(R.color.ql_text_main)
                        .isTitleBold(true).setContentTextsize(R.dimen.page_center_caption_size);
                dialogBuilder.setS(resultMessages);
                // With no success there is only a close button; otherwise the positive button
                // becomes 查看委托 and onClickOk opens the order screen.
                if (successCount == 0) {
                    dialogBuilder.setTrun(true);
                    dialogBuilder.setBtnYesStr("确认");
                } else {
                    dialogBuilder.setBtnNoStr("确认");
                    dialogBuilder.setBtnYesStr("查看委托");
                }
                DialogUtils mDialogUtils = new DialogUtils(dialogBuilder);
                mDialogUtils.setonClick(new IClickCallBack() {
                    @Override
                    public void onClickOk() {
                        if (successCount > 0) {
                            // selectedIndex was set by the last successful reply, so it is a valid
                            // leg index whenever successCount is above zero.
                            PolicyOrderItem item = orderBean.policies.get(selectedIndex);
                            ZxStockInfo hyInfo = new ZxStockInfo();
                            hyInfo.name = item.hyname;
                            hyInfo.market = (byte) item.market;
                            hyInfo.zqdm = item.hydm;
                            // Any exercise type other than "P" is stored as "C".
                            hyInfo.hytype = "P".equals(item.xqType) ? "P" : "C";

                            // The chosen contract is saved as JSON under "hyinfo", and tab index 2
                            // under "order_tab_index", before OrderActivity is started.
                            SPUtils.getInstance(context).putString("hyinfo", new Gson().toJson(hyInfo));
                            SPUtils.getInstance(context).putInt("order_tab_index", 2);
                            startActivity(HqUtil.getIntent(new Intent(QLPolicyTradeActivity.this, OrderActivity.class)));
                        }
                    }

                    @Override
                    public void onClickCancel() {
                    }
                });
                mDialogUtils.show();
                resultMessages.clear();
            } else {
                // Only the two-leg case chains here: after the first reply the right leg is sent;
                // a single leg never reaches this branch since one reply already equals the size.
                if (orderBean.policies.size() == 2 && processedCount == 1) {
                    submitOrders(1);
                }
            }
        } catch (Exception e) {
            // On any exception the collected lines are dropped and the error only logged.
            resultMessages.clear();
            L.e(TAG, e.toString());
        }
    }

    /**
     * Fills the strategy description, then per pageType shows the matching view and wires
     * resultListener. One-leg pages hide the right price box and label and show the 价 label;
     * two-leg pages leave them as laid out. BHMR and BDMC also start the cost price query, and
     * with local margin calculation the underlying quote is requested.
     */
    @Override
    protected void initListeners() {
        isSubHandError = true;

        updateOperDesc();

        switch (pageType) {
            case 0:            // BHMR
                priceLabelText.setText("价");
                priceLabelText.setVisibility(View.VISIBLE);
                rightPriceLayout.setVisibility(View.GONE);
                rightText.setVisibility(View.GONE);

                bhmrView.setVisibility(View.VISIBLE);
                bhmrView.setOnResultListener(resultListener);

                // The cost price of the held underlying is fed to the BHMR view; the reply arrives
                // in costHandler.
                queryCostPrice();
                break;
            case 1:            // BDMC
                priceLabelText.setText("价");
                priceLabelText.setVisibility(View.VISIBLE);
                rightPriceLayout.setVisibility(View.GONE);
                rightText.setVisibility(View.GONE);

                bdmcView.setVisibility(View.VISIBLE);
                bdmcView.setOnResultListener(resultListener);

                queryCostPrice();
                break;
            case 2:            // 强趋势
            case 3:
            case 4:
            case 5:
                priceLabelText.setText("价");
                priceLabelText.setVisibility(View.VISIBLE);
                rightPriceLayout.setVisibility(View.GONE);
                rightText.setVisibility(View.GONE);

                oneLegView.setVisibility(View.VISIBLE);
                oneLegView.setOnResultListener(resultListener);
                break;
            case 6:            // TP
            case 7:
                tpView.setVisibility(View.VISIBLE);
                tpView.setOnResultListener(resultListener);
                break;
            case 8:            // WZ
                wzView.setVisibility(View.VISIBLE);
                wzView.setOnResultListener(resultListener);
                break;
            case 9:            // WD
                wdView.setVisibility(View.VISIBLE);
                wdView.setOnResultListener(resultListener);
                break;
            case 10:            // WZZZ
                wzzzView.setVisibility(View.VISIBLE);
                wzzzView.setOnResultListener(resultListener);
                break;
            case 11:            // WDZZ
                wdzzView.setVisibility(View.VISIBLE);
                wdzzView.setOnResultListener(resultListener);
                break;
            case 12:            // NZDM
            case 13:            // NZDD
                nzdView.setVisibility(View.VISIBLE);
                nzdView.setOnResultListener(resultListener);
                break;
        }

        // The local margin estimate needs the underlying quote; its reply is stored in leftStock.
        if (app.mConfigInfo.isLocalMarginCalc()) {
            requestHq();
        }
    }


    @Override
    protected void initViews() {

    }

    /**
     * Reads the batch switches and the intent extras, creates and attaches the quote fragment, and
     * looks up every view. A failure reading the extras is only logged, leaving pageType at -1 and
     * typeMenu null.
     */
    @Override
    protected void initTitleBar() {
        context = this;
        xjDivideEnabled = TradeUtilQQ.isXjDivide();
        sjDivideEnabled = TradeUtilQQ.isSjDivide();

        try {
            pageType = getIntent().getIntExtra("visible_index", -1);
            typeMenu = (TypeTmenu) getIntent().getSerializableExtra("sub_index");
        } catch (Exception e) {
            L.e(e.getMessage());
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        fragment = (BaseFragment) ARouterUtils.getFragment("/hq/fragment/QLMTxbjFragment");
        // Set before the fragment is attached so that scrolling it hides the soft keyboard.
        fragment.scrollListener = scrollListener;

        // Pages 0 to 5 get the one-leg listener; every other value, -1 included, gets the two-leg
        // one. Nothing is registered when the quote service is unavailable, so no quote callback
        // arrives.
        if (pageType >= 0 && pageType <= 5) {
            if (ARouterUtils.getHqService() != null) {
                ARouterUtils.getHqService().setLegPolicyListener(fragment, legDataListener);
            }
        } else {
            if (ARouterUtils.getHqService() != null) {
                ARouterUtils.getHqService().setPolicyListener(fragment, policyDataListener);
            }
        }

        // replace leaves fl_container holding only this fragment; commit is asynchronous, so the
        // fragment is attached after this method returns.
        transaction.replace(R.id.fl_container, fragment);
        transaction.commit();

        bhmrView = findViewById(R.id.bhmrView);
        bdmcView = findViewById(R.id.bdmcView);
        oneLegView = findViewById(R.id.oneLegView);
        tpView = findViewById(R.id.tpView);
        wzView = findViewById(R.id.wzView);
        wdView = findViewById(R.id.wdView);
        wzzzView = findViewById(R.id.wzzzView);
        wdzzView = findViewById(R.id.wdzzView);
        nzdView = findViewById(R.id.nzdView);

        operTimeText = findViewById(R.id.tv_operTime);
        bigGainsText = findViewById(R.id.tv_bigGains);
        bigLossText = findViewById(R.id.tv_bigLoss);
        breakEvenText1 = findViewById(R.id.tv_ykph1);
        breakEvenText2 = findViewById(R.id.tv_ykph2);
        handDelView = findViewById(R.id.tv_hand_del);
        handAddView = findViewById(R.id.tv_hand_add);
        handEdit = findViewById(R.id.et_hand);
        orderButton = findViewById(R.id.btn_order);

        leftPriceEdit = findViewById(R.id.et_price);            // 委托价格 内容
        leftPriceAddLayout = findViewById(R.id.ll_price_add);    // 委托价格 +
        leftPriceDelLayout = findViewById(R.id.ll_price_del);    // 委托价格 -
        leftDelUnitText = findViewById(R.id.tv_del_unit);        // 左侧 委托价格 -
        leftAddUnitText = findViewById(R.id.tv_add_unit);        // 左侧 委托价格 +
        leftText = findViewById(R.id.left_text);                // 委托价格 合约名称

        rightPriceLayout = findViewById(R.id.ll_right_price);            // 右侧 委托价格 整个布局
        rightPriceEdit = findViewById(R.id.et_price2);            // 委托价格 内容
        rightPriceAddLayout = findViewById(R.id.ll_price_add2);    // 委托价格 +
        rightPriceDelLayout = findViewById(R.id.ll_price_del2);    // 委托价格 -
        rightDelUnitText = findViewById(R.id.tv_del_unit2);        // 右侧 委托价格 -
        rightAddUnitText = findViewById(R.id.tv_add_unit2);        // 右侧 委托价格 +
        rightText = findViewById(R.id.right_text);                // 委托价格 合约名称

        priceLabelText = findViewById(R.id.tv_pLabel);
        TextView tv_prLabel = findViewById(R.id.tv_prLabel);
    }

    /**
     * Wires the quantity and price buttons, the text watchers and the order button, and installs a
     * layout listener that measures the soft keyboard.
     */
    @Override
    protected void loadRequestData() {
        handDelView.setOnClickListener(mHandClickListener);
        handAddView.setOnClickListener(mHandClickListener);

        leftPriceEdit.addTextChangedListener(mLeftPriceWatcher);
        rightPriceEdit.addTextChangedListener(mRightPriceWatcher);
        handEdit.addTextChangedListener(mHandWather);

        // Fast repeat clicks are ignored. An empty quantity is reset to 1, which also runs
        // mHandWather and informs the visible view. Without a trade login the login activity opens
        // instead of the confirm dialog.
        orderButton.setOnClickListener(v -> {
            if (CommonUtils.isFastClick()) {
                return;
            }

            if (TextUtils.isEmpty(handEdit.getText().toString().trim())) {
                handNum = 1;
                handEdit.setText(String.valueOf(handNum));
            }
            if (!app.isTradeLogin) {
                startActivity(new Intent(context, LoginForQQActivity.class));
            } else {
                showOrderConfirm();
            }
        });

        leftPriceAddLayout.setOnClickListener(mPriceClickListener);
        leftPriceDelLayout.setOnClickListener(mPriceClickListener);
        rightPriceAddLayout.setOnClickListener(mPriceClickListener2);
        rightPriceDelLayout.setOnClickListener(mPriceClickListener2);

        //界面布局监听
        findViewById(android.R.id.content).getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            // Runs on every layout pass: the first height becomes the baseline, any later
            // different height counts as the keyboard, e.g. baseline 1920 and current 1100 give
            // keyboardHeight 820, and a return to the baseline resets it to 0.
            Rect r = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);      //r是窗口的可见范围
            int screenHeight = r.height();
            if (screenHeight2 == 0) {
                screenHeight2 = screenHeight;
            } else if (screenHeight2 != screenHeight) {        //如果两次高度不相等，说明键盘弹出来了
                keyboardHeight = screenHeight2 - screenHeight;
            } else {
                keyboardHeight = 0;
            }
        });
    }

    /**
     * One-leg quote callback for pages 0 to 5: passes the quote to the visible view, rebuilds
     * orderBean with item2 null, and with local margin calculation requests the quote of the sell
     * leg if there is one.
     */
    private final OnLegPolicyDataListener legDataListener = new OnLegPolicyDataListener() {

        @Override
        public void onLegPolicyData(StockInfo item) {
            switch (pageType) {
                case 0:        // BHMR
                    bhmrView.setStock(item);
                    break;
                case 1:        // BDMC
                    bdmcView.setStock(item);
                    break;
                case 2:        // 强趋势
                case 3:
                case 4:
                case 5:
                    oneLegView.setStock(item, pageType);
                    break;
                default:
                    break;
            }

            // buildPolicyOrder also rewrites the price boxes and may send a margin request, so
            // every quote callback replaces any price the user typed.
            orderBean = buildPolicyOrder(item, null);

            if (app.mConfigInfo.isLocalMarginCalc() && orderBean != null) {
                requestShortQuote(orderBean);
            }
        }
    };

    /**
     * Two-leg quote callback for pages 6 to 13, with the same flow as the one-leg listener for a
     * left and right contract. A null first leg yields a null orderBean, which stops price
     * stepping and the confirm dialog until the next callback.
     */
    private final OnPolicyDataListener policyDataListener = new OnPolicyDataListener() {

        @Override
        public void onPolicyData(StockInfo leg1Item, StockInfo leg2Item) {
            if (leg1Item != null) L.i(TAG, "left:" + leg1Item.zqmc_qq);
            if (leg2Item != null) L.i(TAG, "right:" + leg2Item.zqmc_qq);

            switch (pageType) {
                case 6:        // TP
                case 7:
                    tpView.setStock(leg1Item, leg2Item, pageType);
                    break;
                case 8:        // WZ
                    wzView.setStock(leg1Item, leg2Item);
                    break;
                case 9:        // WD
                    wdView.setStock(leg1Item, leg2Item);
                    break;
                case 10:    // WZZZ
                    wzzzView.setStock(leg1Item, leg2Item);
                    break;
                case 11:    // WDZZ
                    wdzzView.setStock(leg1Item, leg2Item);
                    break;
                case 12:        // NZDM
                case 13:        // NZDD
                    nzdView.setStock(leg1Item, leg2Item, pageType);
                    break;
            }
            orderBean = buildPolicyOrder(leg1Item, leg2Item);    // 构造委托组合对象

            if (app.mConfigInfo.isLocalMarginCalc() && orderBean != null) {
                requestShortQuote(orderBean);    // 请求卖出合约行情
            }
        }
    };

    /**
     * Receives the visible view's computed figures; empty break-even strings are shown as blank,
     * while max profit and loss are shown as given.
     */
    private final PolicyView.OnResultListener resultListener = new PolicyView.OnResultListener() {
        @Override
        public void onShowResult(PolicyShowResult showResult) {
            L.i("bigLoss end : " + showResult.bigLoss);
            breakEvenText1.setText(TextUtils.isEmpty(showResult.breakEvenText) ? "" : showResult.breakEvenText);
            breakEvenText2.setText(TextUtils.isEmpty(showResult.secondBreakEvenText) ? "" : showResult.secondBreakEvenText);
            bigGainsText.setText(showResult.bigProfit);
            bigLossText.setText(showResult.bigLoss);
        }

        // Invoked by the views; here it only raises the notice from showVolatilityTip.
        @Override
        public void onResultReady() {
            showVolatilityTip();
        }
    };

    /**
     * Maps pageType to a short market-outlook text; pages 8 and 10 share one text, as do 9 and 11,
     * and an unknown page shows an empty line.
     */
    private void updateOperDesc() {
        String text = null;
        switch (pageType) {
            case 0:
                text = "预期行情上涨且锁定下跌风险";
                break;
            case 1:
                text = "预期行情盘整偏涨,收取认购权利金";
                break;
            case 2:
                text = "预期行情快速大涨";
                break;
            case 3:
                text = "预期行情快速大跌";
                break;
            case 4:
                text = "预期行情盘整偏涨";
                break;
            case 5:
                text = "预期行情盘整偏跌";
                break;
            case 6:
                text = "突破压力或跌破支撑";
                break;
            case 7:
                text = "预期市场盘整时";
                break;
            case 8:
            case 10:
                text = "后市将区间上涨";
                break;
            case 9:
            case 11:
                text = "看空后市";
                break;
            case 12:
                text = "预期将大涨时";
                break;
            case 13:
                text = "预期将大跌时";
                break;
        }
        operTimeText.setText(TextUtils.isEmpty(text) ? "" : text);
    }

    /**
     * Requests the underlying quote tagged leftPageId with replies routed to mainHandler; does
     * nothing without typeMenu.
     */
    private void requestHq() {
        if (typeMenu != null) {
            app.mHqNet.setHandler(mainHandler);
            HqNetProcess.requestStockInfo(app.mHqNet, typeMenu.market, typeMenu.code, leftPageId);
        }
    }

    /**
     * Steps the quantity by one. The current text is parsed first, so non-numeric or empty text
     * leaves everything unchanged after logging; minus does nothing at exactly 1 and plus has no
     * upper limit. setText then runs mHandWather, which pushes the new count to the view.
     */
    private final View.OnClickListener mHandClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String hand = handEdit.getText().toString().trim();
            try {
                handNum = Integer.parseInt(hand);
                int id = v.getId();
                if (id == R.id.tv_hand_del) {
                    if (handNum == 1) return;
                    handNum--;
                } else if (id == R.id.tv_hand_add) {
                    handNum++;
                }
                handEdit.setText(String.valueOf(handNum));
            } catch (Exception e) {
                L.e(TAG, e.toString());
            }
        }
    };

    /**
     * Parses the quantity after each edit and forwards it to the visible view. Text that does not
     * parse, such as an empty box, throws before handNum is assigned, so the previous count stays
     * in force.
     */
    private final TextWatcher mHandWather = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                String text = s.toString();
                L.i(TAG, "mHandWather:" + text);
                handNum = Integer.parseInt(text);
                setHandNum(handNum);
            } catch (Exception e) {
                L.e(TAG, e.toString());
            }
        }
    };
    /**
     * Forwards every left price edit, including those made by setText in buildPolicyOrder and by
     * the step buttons, to onLeftPriceInput; a parse failure there is logged here.
     */
    private final TextWatcher mLeftPriceWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                String text = s.toString();
                L.i(TAG, "price:" + text);
                onLeftPriceInput(text);
            } catch (Exception e) {
                L.e(TAG, e.toString());
            }
        }
    };

    /**
     * Same as the left watcher, for the right leg's price box.
     */
    private final TextWatcher mRightPriceWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                String text = s.toString();
                L.i(TAG, "price:" + text);
                // 右侧的输入框
                onRightPriceInput(text);
            } catch (Exception e) {
                L.e(TAG, e.toString());
            }
        }
    };
    /**
     * Confirm handler for one leg: clears the success counters before submitOrder.
     */
    private final OrderConfirmDialog.OrderConfirmListerner leftListener = () -> {
        successCount = 0;
        selectedIndex = -1;
        submitOrder();
    };

    /**
     * Confirm handler for two legs: clears the counters and sends the left leg; the right one
     * follows from showDivideResult or, in batch mode, from MyHandler.
     */
    private final OrderConfirmDialog.OrderConfirmListerner rightConfirmListener = () -> {
        successCount = 0;
        selectedIndex = -1;
        submitOrders(0);
    };

    /**
     * Moves the left price one step using the leg's priceTimes. Empty text does nothing and minus
     * is ignored at a price of zero; the new string is stored on the leg and written back, which
     * runs the left watcher. Without an order the get call throws and the click is only logged.
     */
    private final View.OnClickListener mPriceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                PolicyOrderItem item = orderBean.policies.get(0);

                String price = leftPriceEdit.getText().toString().trim();
                if (TextUtils.isEmpty(price)) {
                    return;
                }
                int id = v.getId();
                if (id == R.id.ll_price_del) {
                    L.d(TAG, "点击 委托价格 - " + price);
                    float f = Float.parseFloat(price);
                    if (f == 0) {
                        return;
                    }
                    price = NumConverter.wtPriceDel(price, item.priceTimes);
                    item.wtPriceStr = price;
                } else if (id == R.id.ll_price_add) {
                    L.d(TAG, "点击 委托价格 + " + price);
                    price = NumConverter.wtPriceAdd(price, item.priceTimes);
                    item.wtPriceStr = price;
                }
                leftPriceEdit.setText(item.wtPriceStr);

                L.d(TAG, "委托价格:" + orderBean.policies.get(0).wtPriceStr);

            } catch (Exception e) {
                L.e(TAG, e.toString());
            }
        }
    };

    /**
     * Same stepping for the right leg at index 1; on a one-leg order get(1) throws and the click
     * is only logged.
     */
    private final View.OnClickListener mPriceClickListener2 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                PolicyOrderItem item = orderBean.policies.get(1);

                String price = rightPriceEdit.getText().toString().trim();
                if (TextUtils.isEmpty(price)) {
                    return;
                }
                int id = v.getId();
                if (id == R.id.ll_price_del2) {
                    L.d(TAG, "点击 委托价格 - " + price);
                    float f = Float.parseFloat(price);
                    if (f == 0) {
                        return;
                    }
                    price = NumConverter.wtPriceDel(price, item.priceTimes);
                    item.wtPriceStr = price;
                } else if (id == R.id.ll_price_add2) {
                    L.d(TAG, "点击 委托价格 + " + price);
                    price = NumConverter.wtPriceAdd(price, item.priceTimes);
                    item.wtPriceStr = price;
                }
                rightPriceEdit.setText(item.wtPriceStr);

                L.d(TAG, "委托价格:" + orderBean.policies.get(1).wtPriceStr);

            } catch (Exception e) {
                L.e(TAG, e.toString());
            }
        }
    };

    /**
     * Hides the soft keyboard when the quote fragment scrolls, but only while keyboardHeight says
     * it is shown.
     */
    private final ScrollChangeListener scrollListener = () -> {
        if (0 != keyboardHeight) {
            InputMethodManager imm = (InputMethodManager) context.getApplicationContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(handEdit.getWindowToken(), 0);
        }
    };
    /**
     * Single notice dialog, created once and reused so repeated results do not stack dialogs.
     */
    private DialogUtils tipDialogUtils;

    /**
     * 委托
     */
    private void submitOrder() {
        // Sends the one-leg order built from leg 0 and the option account. Batch sizes come from
        // loadDivideSettings run in showOrderConfirm, which always precedes this call because
        // leftListener is only installed there. Above the batch size the order goes to MyHandler,
        // e.g. 75 contracts with xjDivideNum 30 become three sends; otherwise one send with
        // pendingBatches 1.
        try {
            if (orderBean == null || (orderBean.policies == null || orderBean.policies.isEmpty())) {
                return;
            }
            showProgress("委托中，请稍后...");

            PolicyOrderItem item = orderBean.policies.get(0);
            OrderBean order = new OrderBean();
            order.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;                        // 资金账号 zjzh
            order.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;                    // 交易密码 tradePwd
            // Market 18 maps to trade market 1 and every other code to 2; the same value selects
            // the shareholder account.
            int market = item.market == 18 ? 1 : 2;        // 交易市场
            order.gdzh = app.qqAccountInfo.getAccount(market);                // 股东账号
            order.hydm = item.hydm;                                // 合约代码 hydm

            order.market = market;
            // kpcFlag, jglb and fokFlag are fixed, matching the 开仓 and 限价 lines the confirm dialog
            // shows for every leg.
            order.kpcFlag = 1;
            order.mmlb = item.mmlb;
            order.wtPrice = item.wtPriceStr;        // 委托价格
            order.bdFlag = item.bdFlag;
            order.jglb = 1;                            // 价格类别
            order.fokFlag = 0;
            order.xqType = item.xqType;
            order.wtNum = handNum;                // 委托数量

            if (app != null && app.mTradeqqNet != null) {
                // The trade connection's handler is cleared before sending; order replies are
                // handled through onEvent as arg1 213.
                app.mTradeqqNet.setHandler(null);
                if (!isMarketPrice && xjDivideEnabled && handNum > xjDivideNum) {
                    new MyHandler(order, xjDivideNum, null).start();
                } else if (isMarketPrice && sjDivideEnabled && handNum > sjDivideNum) {
                    new MyHandler(order, sjDivideNum, null).start();
                } else {
                    order.wtNum = handNum;
                    pendingBatches = 1;
                    app.mTradeqqNet.placeOrderPage(order, orderPageId);
                }
            }
        } catch (Exception e) {
            L.e(TAG, e.toString());
        }
    }

    /**
     * Closing step of a batched run, also reached from the progress dialog's onFail: dismisses
     * both dialogs, shows the batch lines under 委托失败, then clears the builder and divideBatchCount
     * so later replies are treated as unbatched.
     */
    private void onOrderFailed() {
        if (progressDialog2 != null) {
            progressDialog2.dismiss();
        }
        if (resultDialogUtils != null) {
            resultDialogUtils.dismiss();
        }
        showMessageDialog("委托失败", resultBuilder.toString());
        resultBuilder.setLength(0);
        divideBatchCount = 0;
        dismissProgress();
    }

    /**
     * Success counterpart of onOrderFailed; it also resets processedCount.
     */
    private void onOrderSucceeded() {
        if (progressDialog2 != null) {
            progressDialog2.dismiss();
        }
        if (resultDialogUtils != null) {
            resultDialogUtils.dismiss();
        }
        processedCount = 0;
        showTipDialog("委托成功", resultBuilder.toString(), true);
        resultBuilder.setLength(0);
        divideBatchCount = 0;
        dismissProgress();
    }

    /**
     * Builds orders for both legs from indexes 0 and 1 and sends the one named by index: 0 sends
     * the left leg and shows progress, 1 sends the right leg after the left one answered. In batch
     * mode either index starts a MyHandler that alternates both legs itself; a one-leg order
     * throws at get(1) and is only logged.
     */
    private void submitOrders(int index) {
        try {
            if (orderBean == null || (orderBean.policies == null || orderBean.policies.isEmpty())) {
                return;
            }
            if (index == 0) {
                showProgress("委托中，请稍后...");
            }
            PolicyOrderItem item = orderBean.policies.get(0);
            OrderBean order1 = new OrderBean();
            order1.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;                        // 资金账号 zjzh
            order1.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;                    // 交易密码 tradePwd
            String account = item.market == 18 ? app.qqAccountInfo.getAccount(1) : app.qqAccountInfo.getAccount(2);
            int market1 = item.market == 18 ? 1 : 2;        // 交易市场
            order1.gdzh = account;                // 股东账号
            order1.hydm = item.hydm;                                // 合约代码 hydm

            order1.market = market1;                        // 交易市场
            order1.kpcFlag = 1;
            order1.mmlb = item.mmlb;                        // 买卖类别
            order1.wtPrice = item.wtPriceStr;        // 委托价格
            order1.bdFlag = item.bdFlag;                        // 备兑标识
            order1.jglb = 1;                            // 价格类别
            order1.fokFlag = 0;                        // FOK标识
            order1.xqType = item.xqType;                        // 权利类型
            order1.wtNum = handNum;                // 委托数量


            OrderBean order2 = new OrderBean();
            PolicyOrderItem item2 = orderBean.policies.get(1);
            order2.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
            order2.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
            int market2 = item2.market == 18 ? 1 : 2;        // 交易市场
            order2.gdzh = item2.market == 18 ? app.qqAccountInfo.getAccount(1) : app.qqAccountInfo.getAccount(2);
            order2.hydm = item2.hydm;
            order2.market = market2;
            order2.kpcFlag = 1;
            order2.mmlb = item2.mmlb;
            order2.wtPrice = item2.wtPriceStr;
            order2.bdFlag = item2.bdFlag;
            order2.jglb = 1;
            order2.fokFlag = 0;
            order2.xqType = item2.xqType;
            order2.wtNum = handNum;
            if (app != null && app.mTradeqqNet != null) {
                app.mTradeqqNet.setHandler(null);
                if (!isMarketPrice && xjDivideEnabled && handNum > xjDivideNum) {
                    new MyHandler(order1, xjDivideNum, order2).start();
                } else if (isMarketPrice && sjDivideEnabled && handNum > sjDivideNum) {
                    new MyHandler(order1, sjDivideNum, order2).start();
                } else {
                    order1.wtNum = handNum;
                    order2.wtNum = handNum;
                    pendingBatches = 1;
                    if (index == 0) {
                        app.mTradeqqNet.placeOrderPage(order1, orderPageId);
                    } else if (index == 1) {
                        app.mTradeqqNet.placeOrderPage(order2, orderPageId);
                    }
                }
            }
        } catch (Exception e) {
            L.e(TAG, e.toString());
        }
    }

    /**
     * Builds the confirmation text and picks the confirm handler by leg count. The loop also
     * copies the typed prices into the legs, left box to leg 0 and right box to leg 1, so what is
     * sent is what the boxes show, and it refreshes the batch sizes and isMarketPrice used by the
     * send methods.
     */
    private void showOrderConfirm() {
        if (orderBean == null) return;
        ArrayList<String> contentList = new ArrayList<>();
        Bundle bundle = new Bundle();
        bundle.putString("order_name", "提示");

        int noticeNum = 0;
        contentList.add("资金账号：" + app.qqAccountInfo.mBasicInfo.ZJZH);
        // The shareholder account line uses leg 0's market: 18 gives account 1, anything else
        // account 2.
        contentList.add("股东账号：" + app.qqAccountInfo.getAccount(orderBean.policies.get(0).market == 18 ? 1 : 2));

        final int policySize = orderBean.policies.size();

        for (PolicyOrderItem item : orderBean.policies) {

            if (noticeNum == 0) {
                String price = leftPriceEdit.getText().toString().trim();    // 左侧限价
                item.wtPriceStr = price;
            } else if (noticeNum == 1) {
                // 右侧限价
                String price2 = rightPriceEdit.getText().toString().trim();
                item.wtPriceStr = price2;
            }

            // An empty line separates the blocks of the two legs.
            if (policySize == 2) {
                contentList.add("");
            }
            contentList.add("合约代码：" + item.hydm + "(" + item.hyname + ")");
            contentList.add("买卖类型:" + (item.mmlb == 1 ? "买入" : "卖出"));
            contentList.add("开平类型:开仓");
            if (item.bdFlag == 1) {        // 1:备兑 0:非备兑
                contentList.add("备兑标志:备兑");
            }
            contentList.add("价格类型:限价");

            contentList.add("委托价格：" + item.wtPriceStr);

            contentList.add("委托数量：" + handNum);

            // Margin is shown only for uncovered sells. With local calculation it comes from
            // TradeUtil.getBzj on the stored quotes; otherwise the queried per-contract bzj is
            // multiplied by handNum, e.g. "1500.5" and 3 contracts give 4501.5 before two-place
            // formatting, and a leg without a margin reply counts as 0.00.
            if (item.mmlb == 2 && item.bdFlag == 0) {
                if (app.mConfigInfo.isLocalMarginCalc()) {
                    contentList.add("保证金：" + NumConverter.getDoubleValue2String(
                            TradeUtil.getBzj(rightStock, leftStock, handNum, true), 2) + " (预估值,仅供参考)");
                } else {
                    float bzj = Float.parseFloat(TextUtils.isEmpty(item.bzj) ? "0.00" : item.bzj);
                    bzj = bzj * handNum;
                    contentList.add("保证金:" + NumConverter.getDoubleValue2String(bzj, 2) + " (预估值,仅供参考)");
                }
            }
            // Recomputed for every leg although it depends only on priceType.
            isMarketPrice = PriceType.isMarketPrice(priceType);
            if (!isMarketPrice && xjDivideEnabled) {
                loadDivideSettings();
                if (handNum > xjDivideNum) {
                    // The batch count is the ceiling of handNum / xjDivideNum. Example: 75 and 30
                    // give 75 % 30 = 15, so 3 batches; the post-decrement prints 3 first and 2 for
                    // the full batches, giving 将分成3笔委托,前2笔每笔30张，最后1笔15张. With 60 the remainder is
                    // 0 and the text announces 2 batches of 30.
                    int batchCount = 0;
                    if (handNum % xjDivideNum > 0) {
                        batchCount = handNum / xjDivideNum + 1;
                    } else {
                        batchCount = handNum / xjDivideNum;
                    }
                    int lastDivide = handNum % xjDivideNum;
                    if (lastDivide == 0) {
                        contentList.add("将分成" + batchCount + "笔委托,每笔" + xjDivideNum + "张");
                    } else {
                        contentList.add("将分成" + batchCount-- + "笔委托,前" + batchCount + "笔每笔" + xjDivideNum + "张，最后1笔" + lastDivide + "张");
                    }
                }
            }
            // Same wording for market orders, using sjDivideNum.
            if (isMarketPrice && sjDivideEnabled) {
                loadDivideSettings();
                if (handNum > sjDivideNum) {
                    int batchCount = 0;
                    if (handNum % sjDivideNum > 0) {
                        batchCount = handNum / sjDivideNum + 1;
                    } else {
                        batchCount = handNum / sjDivideNum;
                    }
                    int lastDivide = handNum % sjDivideNum;
                    if (lastDivide == 0) {
                        contentList.add("将分成" + batchCount + "笔委托,每笔" + sjDivideNum + "张");
                    } else {
                        contentList.add("将分成" + batchCount-- + "笔委托,前" + batchCount + "笔每笔" + sjDivideNum + "张，最后1笔" + lastDivide + "张");
                    }
                }
            }
            noticeNum++;
        }
        bundle.putStringArrayList("order_content", contentList);

        OrderConfirmDialog orderDialog = OrderConfirmDialog.newInstance(bundle);

        // One leg confirms into submitOrder, two legs into submitOrders(0); any other size leaves
        // the dialog without a handler.
        if (orderBean.policies.size() == 1) {
            orderDialog.setOrderConfirmListener(leftListener);
        } else if (orderBean.policies.size() == 2) {
            orderDialog.setOrderConfirmListener(rightConfirmListener);
        }
        orderDialog.show(getSupportFragmentManager(), "orderConfirmDialog");
    }

    /**
     * Shows the notice that no strategy could be picked because the underlying moved too far;
     * nothing happens while it is already showing. The builder is rebuilt on each call but only
     * used when the dialog is first created.
     */
    @SuppressLint("ResourceType")
    private void showVolatilityTip() {
        if (tipDialogUtils != null && tipDialogUtils.isShowing()) {
            return;
        }

        DialogUtils.Builder dialogBuilder = new DialogUtils.Builder();
        dialogBuilder.setContext(this);
        dialogBuilder.setTitle("提醒").setTitleColor(R.color.ql_text_main)
                .isTitleBold(true).setContentTextsize(R.dimen.page_center_caption_size);
        dialogBuilder.setS(null);
        dialogBuilder.setMsg("由于标的波动过大，导致无法选出相应的策略，请自行勾选适合的行权价。");
        dialogBuilder.setMessageGravity(Gravity.START);
        dialogBuilder.setTrun(true);
        dialogBuilder.setBtnYesStr("确定");
        if (tipDialogUtils == null) {
            tipDialogUtils = new DialogUtils(dialogBuilder);
        }
        if (!tipDialogUtils.isShowing()) {
            tipDialogUtils.show();
        }
    }

    /**
     * 读取限价(按沪深市场区分)和市价的拆单数量
     */
    private void loadDivideSettings() {
        // The limit batch size depends on leg 0's market: codes 1 and 18 read one settings key, 2
        // and 19 another, other codes keep the current value. A stored value that does not parse
        // as an integer falls back to the string resource default. The market batch size uses one
        // key for all markets.
        List<PolicyOrderItem> policies = orderBean.policies;
        if (policies != null) {
            int market = policies.get(0).market;
            if (market == 1 || market == 18) {
                String divideNum = app.spUtils.getString("dp_xj_divide_number_hushi");
                try {
                    xjDivideNum = Integer.parseInt(divideNum);
                } catch (NumberFormatException e) {
                    xjDivideNum = Integer.parseInt(getString(R.string.text_xianjia_defaultnum_hushi));
                }
            } else if (market == 2 || market == 19) {
                String divideNum = app.spUtils.getString("dp_xj_divide_number_shi");
                try {
                    xjDivideNum = Integer.parseInt(divideNum);
                } catch (NumberFormatException e) {
                    xjDivideNum = Integer.parseInt(getString(R.string.text_xianjia_defaultnum_shengshi));
                }
            }
        }
        String sjNum = app.spUtils.getString("dp_sj_divide_number");
        try {
            sjDivideNum = Integer.parseInt(sjNum);
        } catch (NumberFormatException e) {
            sjDivideNum = Integer.parseInt(getString(R.string.text_shijia_defaultnum));
        }
    }

    /**
     * Passes the count to the view of the current page; each view is null-checked since this runs
     * from the text watcher.
     */
    public void setHandNum(int handNum) {
        switch (pageType) {
            case 0:        // BHMR
                if (bhmrView != null) {
                    bhmrView.setHandNum(handNum);
                }
                break;
            case 1:        // BDMC
                if (bdmcView != null) {
                    bdmcView.setHandNum(handNum);
                }
                break;
            case 2:        // 强趋势
            case 3:
            case 4:
            case 5:
                if (oneLegView != null) {
                    oneLegView.setHandNum(handNum);
                }
                break;
            case 6:        // TP
            case 7:
                if (tpView != null) {
                    tpView.setHandNum(handNum);
                }
                break;
            case 8:        // WZ
                if (wzView != null) {
                    wzView.setHandNum(handNum);
                }
                break;
            case 9:        // WD
                if (wdView != null) {
                    wdView.setHandNum(handNum);
                }
                break;
            case 10:    // WZZZ
                if (wzzzView != null) {
                    wzzzView.setHandNum(handNum);
                }
                break;
            case 11:    // WDZZ
                if (wdzzView != null) {
                    wdzzView.setHandNum(handNum);
                }
                break;
            case 12:        // NZDM
            case 13:        // NZDD
                if (nzdView != null) {
                    nzdView.setHandNum(handNum);
                }
                break;
        }
    }

    /**
     * Sets the layout that the lookups in initTitleBar depend on.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_policy_trade);
    }

    /**
     * Handles order replies (arg1 213), margin replies (252) and quote replies (10). For orders,
     * what -100 or 102 is treated as failure and 100 as success; quotes are also accepted with
     * what 101.
     */
    @Override
    public void handleMessage2(Message msg) {
        L.i(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        // dismissProgress runs for every message, quote replies included.
        dismissProgress();
        switch (msg.what) {
            case -100:
            case 102:
                if (msg.arg1 == 213) {

                    Bundle bundle = msg.getData();
                    // Replies to requests tagged with another page id are ignored.
                    if (bundle.getInt("pageId") != orderPageId) return;

                    // Every order reply, success or failure, counts down the expected replies and
                    // moves the progress dialog.
                    pendingBatches--;
                    //更新委托分笔进度
                    TradeUtilQQ.updateDivideOrderProgress(progressDialog2, pendingBatches);
                    if (xjDivideEnabled || sjDivideEnabled) {
                        if (divideBatchCount > 0) {
                            // Batch replies are numbered in arrival order: with 6 batches the
                            // first reply leaves pendingBatches at 5 and is written as 第1笔, and
                            // the sixth, 第6笔, also triggers the closing dialog.
                            resultBuilder.append("第" + (divideBatchCount - pendingBatches) + "笔: " + msg.obj).append("\n");
                            if (pendingBatches == 0) {
                                onOrderFailed();
                            }
                            return;
                        }
                    }
                    // Unbatched failure: processedCount still points at the leg that was just
                    // sent, so its name labels the line.
                    resultMessages.add(orderBean.policies.get(processedCount).hyname + "委托失败:" + msg.obj);
                    showDivideResult();
                }
                break;
            case 100:
                if (msg.arg1 == 213) {    // 委托成功 , 213
                    Bundle bundle = msg.getData();
                    if (bundle.getInt("pageId") != orderPageId) return;

                    String orderDetail = (String) msg.obj;
                    pendingBatches--;
                    //更新委托分笔进度
                    TradeUtilQQ.updateDivideOrderProgress(progressDialog2, pendingBatches);
                    if (xjDivideEnabled || sjDivideEnabled) {
                        if (divideBatchCount > 0) {
                            resultBuilder.append(String.format("第%s笔: 委托编号:%s", (divideBatchCount - pendingBatches), msg.obj)).append("\n");
                            if (pendingBatches == 0) {
                                onOrderSucceeded();
                            }
                            return;
                        }
                    }
                    successCount++;
                    // Recorded before showDivideResult increments processedCount, so it is the
                    // index of the leg that just succeeded.
                    selectedIndex = processedCount;
                    resultMessages.add(orderBean.policies.get(processedCount).hyname + "请求已提交，委托编号:" + orderDetail);
                    showDivideResult();
                } else if (msg.arg1 == 252) {    // 252 查询保证金
                    if (msg.obj instanceof MDBF) {
                        try {
                            MDBF reader = (MDBF) msg.obj;
                            // Column 42 of the reply holds the margin, stored as a string on the
                            // leg chosen by legIndex.
                            String bzj = reader.getString(42);    // 保证金
                            orderBean.policies.get(legIndex).bzj = bzj;

                            // For two legs the right leg's margin may have to follow the left
                            // reply: when both legs sell, e.g. page 7, buildPolicyOrder only asked
                            // for the left one, so the right request is chained here with legIndex
                            // 1.
                            if (orderBean.policies.size() > 1) {
                                if (legIndex != 0) {
                                    return;
                                }

                                PolicyOrderItem leftItem = orderBean.policies.get(0);
                                PolicyOrderItem rightItem = orderBean.policies.get(1);
                                L.i(TAG, "mmlb:" + rightItem.mmlb + "  bdFlag:" + rightItem.bdFlag);
                                if (leftItem.mmlb == 2 && rightItem.mmlb == 2 && rightItem.bdFlag == 0) {    // 查询右侧合约
                                    L.i(TAG, "[146,252]:查询非备兑卖出开仓保证金2");
                                    legIndex = 1;
                                    requestMargin(rightItem);
                                }
                            }
                        } catch (Exception e) {
                            L.e(TAG, e.toString());
                        }
                    }
                } else if (msg.arg1 == 10) {    // 本地行情 10
                    // Quote replies are stored by the page id they were requested with.
                    StockInfo item = (StockInfo) msg.obj;
                    int pageId = item.pageId;
                    if (pageId == leftPageId) {
                        leftStock = item;
                    } else if (pageId == rightPageId) {
                        rightStock = item;
                    }
                }
                break;
            // what 101 also carries quotes and is stored the same way.
            case 101:
                if (msg.arg1 == 10) {    // 本地行情 10
                    StockInfo item = (StockInfo) msg.obj;
                    int pageId = item.pageId;
                    if (pageId == leftPageId) {
                        leftStock = item;
                    } else if (pageId == rightPageId) {
                        rightStock = item;
                    }
                }
                break;
        }
    }

    /**
     * 生成委托对象
     *
     * @param item1 左侧合约
     * @param item2 右侧合约
     * @return 委托对象
     */
    public PolicyOrderBean buildPolicyOrder(StockInfo item1, StockInfo item2) {
        // Builds a fresh order from the quotes: pageType fixes each leg's buy/sell flag (1 buy, 2
        // sell) and call/put type, one-leg prices come from the visible view and two-leg prices
        // from PriceUtils.getOrderPrice with true for buy legs and false for sell legs. It also
        // writes the price boxes, labels and unit texts, and sends margin requests for uncovered
        // sell legs.
        PolicyOrderItem orderItem2 = null;    // 右侧合约
        // Without a first leg there is no order.
        if (item1 == null) return null;
        L.i(TAG, "下单合约--->" + item1.zqmc_qq);
        PolicyOrderBean orderBean = new PolicyOrderBean();        // 委托返回的结果对象
        PolicyOrderItem orderItem1 = new PolicyOrderItem();        // 左侧合约

        switch (pageType) {
            case 0: {        // BHMR
                orderItem1.hyname = item1.zqmc_qq;
                orderItem1.hydm = item1.zqdm;
                orderItem1.priceTimes = item1.priceTimes;
                orderItem1.market = item1.market;
                orderItem1.wtPrice = bhmrView.getPrice();        // 委托价格
                orderItem1.mmlb = 1;
                orderItem1.xqType = "P";
                break;
            }
            case 1: {        // BDMC
                orderItem1.hyname = item1.zqmc_qq;
                orderItem1.hydm = item1.zqdm;
                orderItem1.priceTimes = item1.priceTimes;
                orderItem1.market = item1.market;
                orderItem1.wtPrice = bdmcView.getPrice();
                orderItem1.mmlb = 2;
                orderItem1.xqType = "C";
                // The covered flag is set only here, so BDMC never triggers a margin query.
                orderItem1.bdFlag = 1;            // 1:备兑 0:非备兑
                break;
            }
            case 2:        // 强趋势
            case 3:
            case 4:
            case 5:
                orderItem1.hyname = item1.zqmc_qq;
                orderItem1.hydm = item1.zqdm;
                orderItem1.priceTimes = item1.priceTimes;
                orderItem1.market = item1.market;
                orderItem1.wtPrice = oneLegView.getPrice();

                // Page 2 buys a call, 3 buys a put, 4 sells a put, 5 sells a call.
                switch (pageType) {
                    case 2:            // 强趋势 1
                        orderItem1.mmlb = 1;
                        orderItem1.xqType = "C";
                        break;
                    case 3:            // 强趋势 -1
                        orderItem1.mmlb = 1;
                        orderItem1.xqType = "P";
                        break;
                    case 4:            // 强趋势 0.5
                        orderItem1.mmlb = 2;
                        orderItem1.xqType = "P";
                        break;
                    case 5:            // 强趋势 -0.5
                        orderItem1.mmlb = 2;
                        orderItem1.xqType = "C";
                        break;
                }
                break;
            case 6:            // TP
            case 7:
            case 8:        // WZ
            case 9:        // WD
            case 10:    // WZZZ
            case 11:    // WDZZ
            case 12:    // NZDM
            case 13:    // NZDD
                // Left and right are call and put on pages 6, 7, 12 and 13, two calls on 8 and 11,
                // two puts on 9 and 10; pages 8 to 12 buy the left leg and sell the right one, 13
                // does the reverse, 6 buys both and 7 sells both.
                switch (pageType) {
                    case 6:
                        orderItem2 = new PolicyOrderItem();
                        orderItem1.wtPrice = PriceUtils.getOrderPrice(item1, true);    // 委托价格
                        orderItem2.wtPrice = PriceUtils.getOrderPrice(item2, true);    // 委托价格
                        orderItem1.mmlb = 1;
                        orderItem2.mmlb = 1;
                        orderItem1.xqType = "C";
                        orderItem2.xqType = "P";
                        break;
                    case 7:
                        orderItem2 = new PolicyOrderItem();
                        orderItem1.wtPrice = PriceUtils.getOrderPrice(item1, false);    // 委托价格
                        orderItem2.wtPrice = PriceUtils.getOrderPrice(item2, false);    // 委托价格
                        orderItem1.mmlb = 2;
                        orderItem2.mmlb = 2;
                        orderItem1.xqType = "C";
                        orderItem2.xqType = "P";
                        break;
                    case 8:        // WZ
                    case 11:    // WDZZ
                        orderItem2 = new PolicyOrderItem();
                        orderItem1.wtPrice = PriceUtils.getOrderPrice(item1, true);    // 委托价格
                        orderItem2.wtPrice = PriceUtils.getOrderPrice(item2, false);    // 委托价格
                        orderItem1.mmlb = 1;
                        orderItem2.mmlb = 2;
                        orderItem1.xqType = "C";
                        orderItem2.xqType = "C";
                        break;
                    case 9:        // WD
                    case 10:    // WZZZ
                        orderItem2 = new PolicyOrderItem();
                        orderItem1.wtPrice = PriceUtils.getOrderPrice(item1, true);    // 委托价格
                        orderItem2.wtPrice = PriceUtils.getOrderPrice(item2, false);    // 委托价格
                        orderItem1.mmlb = 1;
                        orderItem2.mmlb = 2;
                        orderItem1.xqType = "P";
                        orderItem2.xqType = "P";
                        break;
                    case 12:    // NZDM
                        orderItem2 = new PolicyOrderItem();
                        orderItem1.wtPrice = PriceUtils.getOrderPrice(item1, true);    // 委托价格
                        orderItem2.wtPrice = PriceUtils.getOrderPrice(item2, false);    // 委托价格
                        orderItem1.mmlb = 1;
                        orderItem2.mmlb = 2;
                        orderItem1.xqType = "C";
                        orderItem2.xqType = "P";
                        break;
                    case 13:    // NZDD
                        orderItem2 = new PolicyOrderItem();
                        orderItem1.wtPrice = PriceUtils.getOrderPrice(item1, false);    // 委托价格
                        orderItem2.wtPrice = PriceUtils.getOrderPrice(item2, true);    // 委托价格
                        orderItem1.mmlb = 2;
                        orderItem2.mmlb = 1;
                        orderItem1.xqType = "C";
                        orderItem2.xqType = "P";
                        break;
                }
                // 左侧合约
                orderItem1.hyname = item1.zqmc_qq;        // 合约名称
                orderItem1.hydm = item1.zqdm;            // 合约代码
                orderItem1.market = item1.market;        // 市场
                orderItem1.stockType = item1.stockType;    // 期权合约类型
                orderItem1.priceTimes = item1.priceTimes;

                // 右侧合约
                if (item2 != null) {
                    orderItem2.hyname = item2.zqmc_qq;
                    orderItem2.hydm = item2.zqdm;
                    orderItem2.market = item2.market;
                    orderItem2.stockType = item2.stockType;
                    orderItem2.priceTimes = item2.priceTimes;
                }
                break;
        }
        // The left leg always enters at index 0 and the right leg at index 1, which the price
        // boxes, margin replies and send methods rely on.
        orderBean.policies.add(orderItem1);    // 添加左侧合约
        // 左侧输入框
        {
            float f = orderItem1.wtPrice;
            // wtPrice is a price scaled by priceTimes, the reverse of the NumConverter.multiply
            // step in the input handlers; Int2Decimal turns it into the decimal text that is shown
            // and later sent.
            orderItem1.wtPriceStr = NumConverter.Int2Decimal(f, orderItem1.priceTimes, orderItem1.priceTimes);

            leftPriceEdit.setText(orderItem1.wtPriceStr);

            leftText.setText((orderItem1.mmlb == 1 ? "买" : "卖") + orderItem1.hyname);
            leftText.setTextColor(orderItem1.mmlb == 1 ? getResources().getColor(R.color.ql_txbj_subscribe_text) : getResources().getColor(R.color.ql_txbj_put_text));

            // The unit label is one scaled unit converted the same way.
            String unit = NumConverter.Int2Decimal(1.0f, orderItem1.priceTimes, orderItem1.priceTimes);
            leftAddUnitText.setText(unit);    // 左侧 委托价格 + 单位
            leftDelUnitText.setText(unit);    // 左侧 委托价格 - 单位

            L.i(TAG, "mmlb:" + orderItem1.mmlb + "  bdFlag:" + orderItem1.bdFlag);
            // 查询左侧合约的保证金
            if (orderItem1.mmlb == 2 && orderItem1.bdFlag == 0) {
                L.i(TAG, "[146,252]:查询非备兑卖出开仓保证金1");
                // legIndex tells the 252 reply which leg to fill.
                legIndex = 0;
                requestMargin(orderItem1);        // 请求保证金
            }
        }

        if (orderItem2 != null) {                // 右侧输入框
            orderBean.policies.add(orderItem2);                // 添加右侧合约
            float f = orderItem2.wtPrice;
            orderItem2.wtPriceStr = NumConverter.Int2Decimal(f, orderItem1.priceTimes, orderItem1.priceTimes);
            rightPriceEdit.setText(orderItem2.wtPriceStr);

            rightText.setText((orderItem2.mmlb == 2 ? "卖" : "买") + orderItem2.hyname);
            rightText.setTextColor(orderItem2.mmlb == 2 ? getResources().getColor(R.color.ql_txbj_put_text) : getResources().getColor(R.color.ql_txbj_subscribe_text));

            String unit2 = NumConverter.Int2Decimal(1F, orderItem2.priceTimes, orderItem2.priceTimes);
            rightAddUnitText.setText(unit2);    // 右侧 委托价格 + 单位
            rightDelUnitText.setText(unit2);    // 右侧 委托价格 - 单位

            L.i(TAG, "mmlb:" + orderItem2.mmlb + "  bdFlag:" + orderItem2.bdFlag);
            // 查询右侧合约的保证金
            if (orderItem1.mmlb == 1 && orderItem2.mmlb == 2 && orderItem2.bdFlag == 0) {
                L.i(TAG, "[146,252]:查询非备兑卖出开仓保证金2");
                // The right margin is requested here only when the left leg buys; when both sell
                // it is chained from the left reply in handleMessage2.
                legIndex = 1;
                requestMargin(orderItem2);        // 请求保证金
            }
        }
        // 返回委托对象
        return orderBean;
    }

    /**
     * 查询非备兑卖出开仓的保证金
     */
    private void requestMargin(PolicyOrderItem item) {
        // Asks the trade connection for a leg's margin with fund account, trade market, contract
        // and shareholder account; the reply reaches handleMessage2 as arg1 252 and is stored on
        // the leg at legIndex, which is why a second query is chained after the first reply.
        String zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        int market = item.market == 18 ? 1 : 2;
        String gdzh = app.qqAccountInfo.getAccount(market);
        String hydm = item.hydm;

        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSignedRequest(zjzh, market, hydm, gdzh);
        }
    }

    /**
     * 请求第一个卖出合约的行情，用于估算保证金
     *
     * @param order 委托结果对象
     */
    private void requestShortQuote(PolicyOrderBean order) {

        // Takes the first sell leg in order and requests its quote tagged rightPageId, so the
        // reply lands in rightStock; an order without a sell leg requests nothing.
        PolicyOrderItem item = null;
        for (PolicyOrderItem policyItem : order.policies) {
            if (policyItem.mmlb == 2) {
                item = policyItem;
                break;
            }
        }

        if (item != null) {
            app.mHqNet.setHandler(mainHandler);
            HqNetProcess.requestStockInfo(app.mHqNet, item.market, item.hydm, rightPageId);
        }
    }

    /**
     * 查询持仓成本价
     */
    public void queryCostPrice() {
        // Queries stock positions from row 0 with the stock account and the underlying code; the
        // reply goes to costHandler. A null typeMenu throws and is only logged, and without a
        // stock trade connection nothing is sent.
        try {
            L.i(TAG, "开始查询股票持仓--成本价");
            StockPos mStockPos = new StockPos();
            mStockPos.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH; // 资金账号
            mStockPos.Pwd = app.gpAccountInfo.mBasicInfo.PassWord;
            mStockPos.start = 0;        // 查询起始位置
            mStockPos.zqdm = typeMenu.code;        // 标的代码

            if (app.mTradegpNet != null) {
                app.mTradegpNet.setHandler(costHandler);
                app.mTradegpNet.queryPosition(mStockPos);
            }
        } catch (Exception e) {
            L.e(TAG, e.toString());
        }
    }

    /**
     * Reads position replies (what 100, arg1 10): scans the rows for the first one whose code in
     * column 8 and market in column 7 match the underlying, and passes its cost price from column
     * 34 to both the BHMR and BDMC views.
     */
    @SuppressLint("HandlerLeak")
    private final Handler costHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            L.i(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
            if (msg.what != 100) return;

            if (msg.arg1 == 10) {
                MDBF reader = (MDBF) msg.obj;
                int count = reader.getRecordCount();
                reader.moveToRow(0);
                for (int i = 0; i < count; i++) {
                    reader.moveToRow(i);
                    String hydm = reader.getString(8);
                    int market = reader.getInt(7);
                    if (TextUtils.equals(typeMenu.code, hydm) && typeMenu.market == market) {
                        String cbj = reader.getString(34);    // 成本价
                        L.i(TAG, "成本价:" + cbj);
                        if (bhmrView != null) {
                            bhmrView.setCbj(cbj);
                        }
                        if (bdmcView != null) {
                            bdmcView.setCbj(cbj);
                        }
                        break;
                    }
                }
            }
        }
    };

    /**
     * 右侧价格输入框的输入值
     */
    public void onRightPriceInput(String inputPrice) {
        // Stores the typed right price on leg 1 and converts it to a scaled integer with
        // priceTimes before passing it to the two-leg view. Text that does not parse throws after
        // wtPriceStr was already set, so the leg keeps the raw text while the view keeps its old
        // price. On one-leg pages no case matches and nothing is updated.
        if (orderBean == null) return;
        int inputPriceInit = 0;    // 按 priceTimes 换算后的整型价格
        if (orderBean.policies.size() > 1) {
            PolicyOrderItem item = orderBean.policies.get(1);        // 右侧合约
            item.wtPriceStr = inputPrice;
            inputPriceInit = NumConverter.multiply(Float.parseFloat(item.wtPriceStr), item.priceTimes);
        }

        switch (pageType) {
            case 6:            // TP
            case 7:
                if (tpView != null) {
                    tpView.setRightPrice(inputPriceInit);
                }
                break;
            case 8:            // WZ
                if (wzView != null) {
                    wzView.setRightPrice(inputPriceInit);
                }
                break;
            case 9:            // WD
                if (wdView != null) {
                    wdView.setRightPrice(inputPriceInit);
                }
                break;
            case 10:        // WZZZ
                if (wzzzView != null) {
                    wzzzView.setRightPrice(inputPriceInit);
                }
                break;
            case 11:        // WDZZ
                if (wdzzView != null) {
                    wdzzView.setRightPrice(inputPriceInit);
                }
                break;
            case 12:        // NZDM
            case 13:        // NZDD
                if (nzdView != null) {
                    nzdView.setRightPrice(inputPriceInit);
                }
                break;
        }
    }

    /**
     * 左侧价格输入框的输入值
     */
    public void onLeftPriceInput(String inputPrice) {
        // Left counterpart: stores the typed price on leg 0, scales it and hands it to whichever
        // view the page uses, one-leg views through setPrice and two-leg views through
        // setLeftPrice.
        if (orderBean == null) return;
        int inputPriceInit = 0;    // 按 priceTimes 换算后的整型价格

        // 找到左侧合约
        if (orderBean.policies != null && (!orderBean.policies.isEmpty())) {
            PolicyOrderItem item = orderBean.policies.get(0);        // 左侧合约
            item.wtPriceStr = inputPrice;
            inputPriceInit = NumConverter.multiply(Float.parseFloat(item.wtPriceStr), item.priceTimes);
        }

        switch (pageType) {
            case 0:        // BHMR
                if (bhmrView != null) {
                    bhmrView.setPrice(inputPriceInit);
                }
                break;
            case 1:        // BDMC
                if (bdmcView != null) {
                    bdmcView.setPrice(inputPriceInit);
                }
                break;
            case 2:        // 强趋势
            case 3:
            case 4:
            case 5:
                if (oneLegView != null) {
                    oneLegView.setPrice(inputPriceInit);
                }
                break;
            case 6:            // TP
            case 7:
                if (tpView != null) {
                    tpView.setLeftPrice(inputPriceInit);
                }
                break;
            case 8:            // WZ
                if (wzView != null) {
                    wzView.setLeftPrice(inputPriceInit);
                }
                break;
            case 9:            // WD
                if (wdView != null) {
                    wdView.setLeftPrice(inputPriceInit);
                }
                break;
            case 10:        // WZZZ
                if (wzzzView != null) {
                    wzzzView.setLeftPrice(inputPriceInit);
                }
                break;
            case 11:        // WDZZ
                if (wdzzView != null) {
                    wdzzView.setLeftPrice(inputPriceInit);
                }
                break;
            case 12:        // NZDM
            case 13:        // NZDD
                if (nzdView != null) {
                    nzdView.setLeftPrice(inputPriceInit);
                }
                break;
        }
    }

    /**
     * Sends a large order as timed batches. Message what counts down the batches still to send;
     * each send schedules what - 1 after dpTime, and what 0 stops the handler. Its sizes are fixed
     * from the outer handNum and orderBean when it is constructed.
     */
    @SuppressLint("HandlerLeak")
    private final class MyHandler extends Handler {

        // 每笔拆分数量
        private final int divideNum;
        private OrderBean order;
        private OrderBean order2;    // 两条腿的情况，第二条腿的委托
        /**
         * dpTime is the delay between sends; count becomes the number of batches per leg.
         */
        private int dpTime, count;

        public MyHandler(OrderBean order, int divideNum, OrderBean order2) {
            this.divideNum = divideNum;
            this.order = order;
            this.order2 = order2;
            // Ceiling division: 75 contracts with a batch size of 30 give 3 batches per leg, 60
            // give 2.
            this.count = handNum;
            if (count % divideNum > 0) {
                count = count / divideNum + 1;
            } else {
                count = count / divideNum;
            }
            pendingBatches = count;
            // Two legs send each batch twice, e.g. 3 batches become pendingBatches 6.
            if (orderBean.policies.size() == 2) {
                pendingBatches *= 2;
            }

            dpTime = TradeUtilQQ.getDpTime();
            // divideBatchCount above zero switches handleMessage2 to batch mode for the whole run.
            divideBatchCount = pendingBatches;
        }

        /**
         * Posts the first batch at once with what equal to the total and opens the progress
         * dialog, whose callbacks end the run through onOrderFailed or onOrderSucceeded.
         */
        public void start() {
            divideRunning = true;
            this.sendEmptyMessageDelayed(divideBatchCount, 0);
            progressDialog2 = new ProgressDialog(context);
            TradeUtilQQ.showDivideOrderProgressDialog(context, progressDialog2, divideBatchCount, this, dpTime, divideBatchCount, resultBuilder, new ProgressDialogClickListener() {
                @Override
                public void onFail() {
                    onOrderFailed();
                }

                @Override
                public void onReturnDialogUtils(DialogUtils dialogUtils) {
                    resultDialogUtils = dialogUtils;
                }

                @Override
                public void onSuccess() {
                    onOrderSucceeded();
                }
            });
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // what -1 sends the left-leg order again only when pendingBatches is odd, then
                // removes queued messages whose what equals msg.arg1.
                case -1:

                    if (pendingBatches % 2 != 0) {
                        if (app != null && app.mTradeqqNet != null) {
                            app.mTradeqqNet.setHandler(null);
                            app.mTradeqqNet.placeOrderPage(order, orderPageId);
                        }
                    }

                    removeMessages(msg.arg1);
                    break;
                // what 0 means no batch is left; all queued messages and callbacks are removed.
                case 0:
                    removeCallbacksAndMessages(null);
                    break;
                default:    // 发送委托申报指令

                    // One leg: what runs from count down to 1. With a remainder the batch at what
                    // 1 carries it and the others carry the full size, e.g. 75 by 30 sends 30, 30,
                    // then 15; without one each send is handNum / count.
                    if (orderBean.policies.size() == 1) {    // 单腿
                        if (handNum % divideNum > 0) {
                            if (msg.what == 1) {        // 最后一笔
                                order.wtNum = handNum % divideNum;    // 最后一笔的数量 = 总数量 % 拆分数
                            } else {
                                order.wtNum = (handNum - handNum % divideNum) / (count - 1);
                            }
                        } else {
                            order.wtNum = handNum / count;    // 总数量平均分到每笔
                        }
                        if (app != null && app.mTradeqqNet != null) {
                            app.mTradeqqNet.setHandler(null);
                            app.mTradeqqNet.placeOrderPage(order, orderPageId);
                        }
                        // The progress dialog is told how many sends remain after this one.
                        this.sendEmptyMessageDelayed(msg.what - 1, dpTime);
                        progressDialog2.setCurSendNum(msg.what - 1);
                    } else if (orderBean.policies.size() == 2) {    // 双腿
                        if (handNum % divideNum > 0) {
                            if (msg.what <= 2) {    // 最后一笔
                                order.wtNum = (handNum % divideNum);    // 最后一笔的数量 = 总数量 % 拆分数
                            } else {
                                order.wtNum = (handNum - handNum % divideNum) / (count - 1);
                            }
                        } else {
                            order.wtNum = (handNum / count);
                        }
                        // Both legs get the same quantity in every pair.
                        order2.wtNum = order.wtNum;    // 两条腿的数量一一对应
                        if (app != null && app.mTradeqqNet != null) {
                            if (msg.what % 2 > 0) {
                                app.mTradeqqNet.setHandler(null);
                                app.mTradeqqNet.placeOrderPage(order, orderPageId);    // 委托
                            } else {
                                app.mTradeqqNet.setHandler(null);
                                app.mTradeqqNet.placeOrderPage(order2, orderPageId);
                            }
                        }

                        this.sendEmptyMessageDelayed(msg.what - 1, dpTime);
                        progressDialog2.setCurSendNum(msg.what - 1);
                    }

                    break;
            }
        }
    }
}
