/*
 * Shows one leg of a combination position, read from the JSON saved under "singlepositioninfor",
 * and sends an order that closes it. initData parses the JSON and picks the leg. loadRequestData
 * fills the name, code and available amount and asks for a quote, and handleMessage2 puts the
 * quote price into an empty price field. On submit, checkAndConfirm validates the price and amount
 * and opens a confirmation dialog whose listener calls placeOrder; the trade reply with arg1 213
 * ends the progress and reports success.
 */
package com.brisavex.common.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sellalia.common.bean.OrderBean;
import com.sellalia.common.bean.SinglePositionInfor;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.view.OrderConfirmDialog;
import com.sellalia.options.R;
import com.sellalia.utils.L;
import com.sellalia.utils.NumConverter;

import java.util.ArrayList;

/**
 * 组合持仓单腿平仓：组合持仓页把所选的腿和组合以 JSON 存于 "singlepositioninfor"。
 * 本页显示该腿，带入最新价和可用数量，确认后以限价平仓委托 [146,213] 发出
 */
public class SingleOrderActivity extends BaseActivity {
    private static final String TAG = SingleOrderActivity.class.getSimpleName();
    /**
     * Page id passed with the quote request; handleMessage2 does not compare it when the reply
     * arrives.
     */
    private static final int QUOTE_PAGE_ID = 97;

    private TextView nameView;
    private TextView codeView;
    private TextView availableView;
    private EditText priceEdit;
    private EditText numEdit;
    private SinglePositionInfor positionInfor;
    private ZxStockInfo leg;

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_single_order);
        String json = app.spUtils.getString("singlepositioninfor");
        if (!TextUtils.isEmpty(json)) {
            positionInfor = new Gson().fromJson(json, SinglePositionInfor.class);
        }
        // An empty ZxStockInfo is used when no JSON or leg is saved, so later code reads leg
        // fields without null checks; if its code is empty, both the quote request and submission
        // are skipped.
        leg = positionInfor == null || positionInfor.stockInfo == null ? new ZxStockInfo() : positionInfor.stockInfo;
    }

    @Override
    protected void initViews() {
        nameView = findViewById(R.id.tv_hyname);
        codeView = findViewById(R.id.tv_hydm);
        availableView = findViewById(R.id.tv_kysl);
        priceEdit = findViewById(R.id.et_price);
        numEdit = findViewById(R.id.et_num);
    }

    @Override
    protected void initTitleBar() {
        ((TextView) findViewById(R.id.tv_title)).setText("单腿平仓");
        findViewById(R.id.tv_back).setOnClickListener(v -> finish());
    }

    @Override
    protected void loadRequestData() {
        nameView.setText(leg.name);
        codeView.setText(leg.zqdm);
        // The available amount is shown, and prefilled as the order quantity, without its decimal
        // part: "20.00" becomes "20" and a missing value becomes "0".
        String kysl = removeDecimal(leg.kysl);
        availableView.setText(kysl);
        numEdit.setText(kysl);
        // The latest price of the leg is fetched to fill the price field.
        if (!TextUtils.isEmpty(leg.zqdm) && app.mHqNet != null) {
            // The handler is set before the request so the reply reaches this page's mainHandler.
            app.mHqNet.setHandler(mainHandler);
            HqNetProcess.requestStockInfo(app.mHqNet, quoteMarket(), leg.zqdm, QUOTE_PAGE_ID);
        }
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.btn_submit).setOnClickListener(v -> checkAndConfirm());
    }

    private static String removeDecimal(String value) {
        if (TextUtils.isEmpty(value)) {
            return "0";
        }
        // Truncates at the first dot rather than rounding, so "3.9" gives "3".
        return value.contains(".") ? value.substring(0, value.indexOf('.')) : value;
    }

    /**
     * Trade market 1/2 (or quote market 18/19) of the leg as quote market 18/19.
     */
    private int quoteMarket() {
        // Any other value, including 0 or 1, maps to 18.
        return leg.market == 2 || leg.market == 19 ? 19 : 18;
    }

    private int tradeMarket() {
        // Derived from quoteMarket, so leg market 2 or 19 trades on 2 and everything else trades
        // on 1.
        return quoteMarket() == 19 ? 2 : 1;
    }

    /**
     * A leg held long (direction 1) is closed by selling it, the other by buying it back.
     */
    private int closeDirection() {
        // Without the combination details the leg is closed by selling (2).
        if (positionInfor == null || positionInfor.positionInfo == null) {
            return 2;
        }
        // Any code not equal to LegCode1, including a missing one, uses the second leg's
        // direction.
        boolean isLeg1 = TextUtils.equals(leg.zqdm, positionInfor.positionInfo.LegCode1);
        int direct = isLeg1 ? positionInfor.positionInfo.LegDirect1 : positionInfor.positionInfo.LegDirect2;
        // Example: LegDirect1 = 1 gives 2 (sell to close); any other direction, such as 2, gives 1
        // (buy to close).
        return direct == 1 ? 2 : 1;
    }

    private void checkAndConfirm() {
        if (TextUtils.isEmpty(leg.zqdm)) {
            showDialog("没有可平仓的合约");
            return;
        }
        String price = priceEdit.getText().toString().trim();
        String numText = numEdit.getText().toString().trim();
        double priceValue;
        try {
            // An empty or non-numeric price parses to 0 and is rejected by the check below.
            priceValue = Double.parseDouble(price);
        } catch (NumberFormatException e) {
            priceValue = 0;
        }
        if (priceValue <= 0) {
            showShortToast("请输入正确的委托价格");
            return;
        }
        int num;
        try {
            // The quantity must be a whole number; "1.5" or empty text fails to parse and counts
            // as 0.
            num = Integer.parseInt(numText);
        } catch (NumberFormatException e) {
            num = 0;
        }
        if (num <= 0) {
            showShortToast("请输入委托数量");
            return;
        }
        int available;
        try {
            // The limit comes from the leg's saved amount, not the editable field. For example,
            // kysl "10.0" allows up to 10, and a missing amount allows nothing.
            available = Integer.parseInt(removeDecimal(leg.kysl));
        } catch (NumberFormatException e) {
            available = 0;
        }
        if (num > available) {
            showDialog("委托数量不能大于可用数量");
            return;
        }
        ArrayList<String> contents = new ArrayList<>();
        contents.add("合约名称：" + leg.name);
        contents.add("合约代码：" + leg.zqdm);
        contents.add("委托方向：" + (closeDirection() == 2 ? "卖平" : "买平"));
        contents.add("委托价格：" + price);
        contents.add("委托数量：" + num);
        Bundle bundle = new Bundle();
        bundle.putString("order_name", "平仓确认");
        bundle.putStringArrayList("order_content", contents);
        OrderConfirmDialog dialog = OrderConfirmDialog.newInstance(bundle);
        // num is reassigned in the catch block and so is not effectively final; this copy lets the
        // lambda capture it, while price is sent exactly as typed and trimmed.
        final int orderNum = num;
        dialog.setOrderConfirmListener(() -> placeOrder(price, orderNum));
        dialog.show(getSupportFragmentManager(), "orderConfirmDialog");
    }

    private void placeOrder(String price, int num) {
        // Without a trade connection nothing is sent and no progress is shown.
        if (app.mTradeqqNet == null) {
            return;
        }
        OrderBean order = new OrderBean();
        order.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        order.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        // market is set before gdzh because getMainAccount reads it.
        order.market = tradeMarket();
        order.gdzh = app.qqAccountInfo.getMainAccount(order.market);
        order.hydm = leg.zqdm;
        order.kpcFlag = 2;
        order.mmlb = closeDirection();
        order.bdFlag = leg.bdFlag;
        order.jglb = 1;
        order.wtPrice = price;
        order.wtNum = num;
        order.xqType = leg.hytype;
        showProgress("委托中，请稍后...");
        app.mTradeqqNet.setHandler(mainHandler);
        app.mTradeqqNet.placeOrder(order);
    }

    @Override
    public void handleMessage2(Message msg) {
        L.i(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        // Quote replies are recognised by what 100, arg1 10 and a StockInfo payload.
        if (msg.what == 100 && msg.arg1 == 10 && msg.obj instanceof StockInfo) {
            StockInfo info = (StockInfo) msg.obj;
            // The price is only filled for this leg's code and only while the field is empty, so a
            // price the user already typed, or one from an earlier reply, is kept.
            if (TextUtils.equals(info.zqdm, leg.zqdm) && TextUtils.isEmpty(priceEdit.getText())) {
                // When the latest price is 0, the ZRJSJ value is used instead.
                int price = info.now != 0 ? info.now : info.ZRJSJ;
                priceEdit.setText(NumConverter.Int2Decimal(price, info.priceTimes, info.priceTimes));
            }
        } else if (msg.arg1 == 213) {
            dismissProgress();
            if (msg.what == 100) {
                showMessageDialog("委托成功", msg.obj instanceof String ? (String) msg.obj : "");
            }
        }
    }
}
