/*
 * Lets the user pick market 1 or 2, shows the two limits returned for it and submits a requested
 * amount. initApp clears the limit text and maxAmount and sends request 6 through queryBuyQuota,
 * and its reply in handleMessage2 fills maxAmount and both labels through showQuotaLimits.
 * Submitting checks the amount against maxAmount and a 10000 step and sends request 84 through
 * queryMaxQuota; that reply shows field 193 and reloads through initApp. Both senders set
 * mainHandler on the shared mTradeqqNet before sending, so replies reach this activity. bindViews
 * in initData must run before initTitleBar, which sets app3 for the later steps.
 */
package com.brisavex.common.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.seldato.skin.manager.util.StringUtils;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.QuotaBean;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.options.R;
import com.sellalia.utils.ConvertUpMoney;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.L;

/**
 * 买入额度申请
 */
public class PurchaseLimitApplicationActivity extends BaseActivity implements View.OnClickListener,PopupWindow.OnDismissListener {

    private TextView titleView;
    private TextView backView;
    private TextView marketView;
    private EditText amountEdit;
    private TextView submitView;
    private TextView maxLimitView;
    private TextView buyLimitView;

    /**
     * Application instance that holds the account info and trade connection; it is set in
     * initTitleBar and read by both request builders.
     */
    private QlMobileApp app3;
    private PopupWindow marketPopup;
    /**
     * The popup sets only 1 or 2; the request builders also map 18 to 1 and 19 to 2.
     */
    private int marketCode = 1;
    /**
     * Raw field 2123 from the last limit reply, "0" until one arrives; submitApplication treats
     * zero as no market permission.
     */
    private String maxAmount = "0";

    private void initScreenSize() {
        // Resetting to "0" means a submit made before the new market's reply arrives is refused by
        // the zero check.
        maxAmount = "0";

        // Empty format arguments show both labels without values.
        maxLimitView.setText(String.format(context.getResources().getString(R.string.mred_maximum_applicable_limit),"",""));
        buyLimitView.setText(String.format(context.getResources().getString(R.string.mred_buying_applicable_limit), "",""));
    }

    private void bindViews() {
        backView = findViewById(R.id.tv_back);
        titleView = findViewById(R.id.tv_title);
        marketView = findViewById(R.id.tv_market);
        amountEdit = findViewById(R.id.edt_inputamount);
        submitView = findViewById(R.id.text_submit);
        maxLimitView = findViewById(R.id.text_MaximumLimit);
        buyLimitView = findViewById(R.id.text_BuyinLimit);
        // Submit starts disabled; the TextWatcher enables it only for positive numeric input.
        submitView.setEnabled(false);

    }

    /**
     * 提交买入额度申请
     */
    private void queryMaxQuota(){
        // Builds request 84 from the account id, password, market and the entered amount text.
        QuotaBean quotaBean = new QuotaBean();
        quotaBean.zjzh = app3.qqAccountInfo.mBasicInfo.ZJZH;
        quotaBean.tradePwd = app3.qqAccountInfo.mBasicInfo.PassWord;
        // 1 and 2 pass through, 18 maps to 1 and 19 to 2; any other code leaves QuotaBean's
        // default market.
        if (marketCode == 1 || marketCode == 2){
            quotaBean.market = marketCode;
        } else if (marketCode == 18){
            quotaBean.market = 1;
        }else if (marketCode == 19){
            quotaBean.market = 2;
        }
        quotaBean.buyQuotaAmount = amountEdit.getText().toString();
        if (app3 != null && app3.mTradeqqNet != null){
            // The handler is set before sending, so the reply reaches handleMessage2 with arg1 84.
            app3.mTradeqqNet.setHandler(mainHandler);
            app3.mTradeqqNet.sendQuotaRequest84(quotaBean);
        }
    }

    /**
     * 查询可申请额度
     */
    private void queryBuyQuota(){
        QuotaBean quotaBean = new QuotaBean();
        quotaBean.zjzh = app3.qqAccountInfo.mBasicInfo.ZJZH;
        quotaBean.tradePwd = app3.qqAccountInfo.mBasicInfo.PassWord;
        // Unlike queryMaxQuota, the pass-through test here is HqUtil.isgp(marketCode) rather than
        // 1 or 2.
        if (HqUtil.isgp(marketCode)){
            quotaBean.market = marketCode;
        } else if (marketCode == 18){
            quotaBean.market = 1;
        }else if (marketCode == 19){
            quotaBean.market = 2;
        }
        if (app3 != null && app3.mTradeqqNet != null){
            app3.mTradeqqNet.setHandler(mainHandler);
            // The reply is handled in handleMessage2 as arg1 6 with arg2 18.
            app3.mTradeqqNet.sendQuotaRequest6(quotaBean);
        }
    }

    /**
     * 提交
     */
    private void submitApplication(){
        try {
            // A parse failure of maxAmount or of the entered text ends here with a log entry and a dialog.
            double maximumLimit = Double.parseDouble(maxAmount);
            // The dialog names the market from marketCode: 1 or 18 give 上海, 2 or 19 give 深圳, and
            // anything else gives 未知.
            if (maximumLimit == 0){
                showDialog("没有开通"+ (marketCode == 1 || marketCode == 18 ? "上海":(marketCode == 19 || marketCode == 2 ? "深圳" : "未知")) + "市场权限，无法申请。");
                return;
            }
            String amount = amountEdit.getText().toString();
            double amountDouble = Double.parseDouble(amount);
            // The amount must not exceed maxAmount and must be a multiple of 10000; e.g. 25000
            // leaves 5000 and is refused, while 30000 passes when maxAmount is at least 30000.
            if (amountDouble > Double.parseDouble(maxAmount)){
                showDialog("申请额度不能超过最大可申请额度");
                return;
            }else {
                if (amountDouble%10000 != 0){
                    showDialog("申请额度必须是1万的整数倍");
                    return;
                }
            }
            // The request is sent only after every check passes.
            queryMaxQuota();
        } catch (Exception e) {
            L.e(e.getMessage());
            showDialog("额度数据有误，无法申请。");
        }

    }

    private void bindPopupListeners(View view) {
        // These views live inside the inflated popup and are handled by the same onClick as the
        // screen's views.
        TextView stockSHView = (TextView) view.findViewById(R.id.tv_market_shanghai);
        TextView stockSZView = (TextView) view.findViewById(R.id.tv_market_shegnzheng);
        TextView cancelView = (TextView) view.findViewById(R.id.tv_cancel);

        stockSHView.setOnClickListener(this);
        stockSZView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    /**
     * Runs at start, after a market switch and after a successful submit, so the labels always
     * reflect the current market.
     */
    public void initApp() {
        initScreenSize();
        marketView.setText(marketName(marketCode));
        queryBuyQuota();
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initListeners() {
        initApp();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.tv_back){
            finish();
        }else if(id == R.id.text_submit){
            submitApplication();
        }else if(id == R.id.tv_market){
            showMarketPopup(v);
        }else if(id == R.id.tv_market_shanghai){
            // Switching market clears the limits and queries again before the popup closes.
            marketCode = 1;
            marketView.setText("上证");
            initApp();
            if (marketPopup != null) marketPopup.dismiss();
        }else if(id == R.id.tv_market_shegnzheng){
            marketCode = 2;
            marketView.setText("深证");
            initApp();
            if (marketPopup != null) marketPopup.dismiss();
        }else if(id == R.id.tv_cancel){
            if (marketPopup != null) marketPopup.dismiss();
        }
    }

    @Override
    public void onDismiss() {
        // Called when the popup closes; it restores full window alpha.
        setWindowAlpha(1.0F);
    }

    @Override
    protected void initTitleBar() {
        // titleView comes from bindViews, so initData must already have run.
        titleView.setText("买入额度申请");
        app3 = QlMobileApp.getInstance();
    }

    @Override
    protected void loadRequestData() {
        backView.setOnClickListener(this);
        marketView.setOnClickListener(this);
        submitView.setOnClickListener(this);

        // Only afterTextChanged acts.
        amountEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                 String value = arg0.toString();
                 // Enabled only for text that is non-empty, passes StringUtils.isNumeric and is
                 // above zero, so "0" keeps submit disabled.
                 if (!StringUtils.isEmpty(value) && StringUtils.isNumeric(value)){
                     if (Double.parseDouble(value) > 0){
                         submitView.setEnabled(true);
                     }else {
                         submitView.setEnabled(false);
                     }
                 }else {
                     submitView.setEnabled(false);
                 }
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_purchaselimitapplication);
        bindViews();
    }

    @Override
    public void handleMessage2(Message msg) {
        // what 100 carries replies: arg1 6 with arg2 18 is the limit query, and arg1 84 with arg2
        // 16 is the submission.
        if (msg.what == 100){
            if (msg.arg2 == 18 && msg.arg1 == 6){
                if(msg.obj instanceof MDBFNew){
                    MDBFNew info = (MDBFNew)msg.obj;
                    showQuotaLimits(info);
                }
            }else if (msg.arg2 == 16 && msg.arg1 == 84){
                if (msg.obj instanceof MDBFNew) {
                    MDBFNew qtinfo= (MDBFNew)msg.obj;
                    // Shows field 193 as 委托编号, then initApp reloads the limits.
                    showDialog("委托编号:"+qtinfo.getString(193));
                    initApp();
                }
            }
        }else {
            // Any other what carrying a String for the limit query clears the labels and shows
            // that text.
            if (msg.arg2 == 18 && msg.arg1 == 6 && msg.obj instanceof String){
                initScreenSize();
                showMessageDialog("提示", (String)msg.obj);
            }
        }
    }

    /**
     * 显示可申请额度
     */
    private void showQuotaLimits(MDBFNew user){

        // maxAmount takes field 2123 even when it is not numeric; submitApplication's parse then
        // fails into its catch.
        maxAmount = user.getString(2123);
        String maximumLimit  = user.getString(2123);
        String buyinLimit  = user.getString(2124);
        String maximumString;
        String buyinString;

        // Numeric values are shown with their ConvertUpMoney.toChinese form; anything else uses
        // the format resource ending in 1, with the raw text.
        if (!StringUtils.isEmpty(maximumLimit) && StringUtils.isNumeric(maximumLimit)){
            maximumString = String.format(context.getResources().getString(R.string.mred_maximum_applicable_limit), maximumLimit,  ConvertUpMoney.toChinese(maximumLimit));
        }else {
            maximumString = String.format(context.getResources().getString(R.string.mred_maximum_applicable_limit1), maximumLimit);
        }

        if (!StringUtils.isEmpty(buyinLimit) && StringUtils.isNumeric(buyinLimit)){
            buyinString = String.format(context.getResources().getString(R.string.mred_buying_applicable_limit), buyinLimit,  ConvertUpMoney.toChinese(buyinLimit));
        }else {
            buyinString = String.format(context.getResources().getString(R.string.mred_buying_applicable_limit1), buyinLimit);
        }
        
        maxLimitView.setText(maximumString);
        buyLimitView.setText(buyinString);
    }

    /**
     * 控制弹出层的显示,选择市场
     */
    private void showMarketPopup(View parent) {
        // A tap while the popup is showing is ignored; otherwise a new popup is built each time.
        if (marketPopup != null && marketPopup.isShowing()) return;
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View view = layoutInflater.inflate(R.layout.view_marketpopupwindow, null);
        marketPopup = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // A background drawable plus outside-touchable lets a tap outside close the popup, which
        // calls onDismiss.
        marketPopup.setBackgroundDrawable(new BitmapDrawable());
        marketPopup.setFocusable(true);
        marketPopup.setOutsideTouchable(true);
        marketPopup.setAnimationStyle(R.style.PopupWindow);
        marketPopup.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        // Closing the popup calls onDismiss, which undoes the 0.5 alpha set below.
        marketPopup.setOnDismissListener(this);
        bindPopupListeners(view);
        setWindowAlpha(0.5F);

    }

    /**
     * 窗口的透明度
     */
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.alpha = alpha;
        // FLAG_DIM_BEHIND is added on every call and not cleared here; restoring alpha to 1.0 is
        // what undoes the dimming.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(layoutParams);
    }

    /**
     * 判断是上海市场还是深圳市场
     */
    public String marketName(int mode) {
        // Only codes 1 and 2 have names; any other code gives an empty label.
        if (mode == 1) return "上证";
        else if (mode == 2) return "深证";
        return "";
    }

}
