/*
 * Moves money between the customer's two fund accounts. It queries and shows the available amount,
 * checks the amount and fund password entered, and sends the transfer on the trade link.
 * handleMessage2 tells the two replies apart by their arg values. A successful transfer clears the
 * inputs and queries again, so the shown amount stays current.
 */
package com.brisavex.common.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.BankDataInfo;
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.TradeNetProcess;
import com.sellalia.options.R;
import com.sellalia.utils.L;

/**
 * 资金内转：同一客户的证券资金账户与期权资金账户之间划转。可取资金来自 [146,217] 字段 28，
 * 划转以新格式 [8,1] 在期权交易连接上发出（方向 1 为证券转入期权，0 为期权转出到证券）
 */
public class IntroductoryMoneyActivityNew extends BaseActivity {
    private static final String TAG = IntroductoryMoneyActivityNew.class.getSimpleName();

    private TextView availableView;
    private RadioGroup directionGroup;
    private EditText amountEdit;
    private EditText pwdEdit;

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_introductory_money);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initTitleBar() {
        availableView = findViewById(R.id.tv_kqzj);
        directionGroup = findViewById(R.id.rg_direction);
        amountEdit = findViewById(R.id.et_amount);
        pwdEdit = findViewById(R.id.et_fund_pwd);
        ((TextView) findViewById(R.id.tv_title)).setText("资金内转");
        findViewById(R.id.tv_back).setOnClickListener(v -> finish());
    }

    @Override
    protected void loadRequestData() {
        // The inbound button is checked first, so a transfer made without touching the group is
        // sent with direction 1.
        directionGroup.check(R.id.rbtn_in);
        queryAvailableFunds();
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.btn_transfer).setOnClickListener(v -> transfer());
    }

    private void queryAvailableFunds() {
        // Without a trade link nothing is queried, and the available amount is left as laid out.
        if (app.mTradeqqNet == null) {
            return;
        }
        TradeBaseBean bean = new TradeBaseBean();
        bean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        bean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        app.mTradeqqNet.setHandler(mainHandler);
        app.mTradeqqNet.sendTradeBean(bean);
    }

    private void transfer() {
        String amount = amountEdit.getText().toString().trim();
        double value;
        try {
            // Blank or non-numeric input, such as "12a", throws and is treated as 0, so it gets
            // the amount prompt below. Zero and negative values are refused the same way.
            value = Double.parseDouble(amount);
        } catch (NumberFormatException e) {
            value = 0;
        }
        if (value <= 0) {
            showShortToast("请输入划转金额");
            return;
        }
        String pwd = pwdEdit.getText().toString();
        if (TextUtils.isEmpty(pwd)) {
            showShortToast("请输入资金密码");
            return;
        }
        if (app.mTradeqqNet == null) {
            return;
        }
        BankDataInfo info = new BankDataInfo();
        info.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        info.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        info.zjpwd = pwd;
        info.yhzh = "";
        info.yhpwd = "";
        // The trimmed text is sent rather than the parsed number, so "100.50" goes out exactly as
        // typed.
        info.fsje = amount;
        // Any state other than the inbound button being checked gives direction 0.
        info.direction = directionGroup.getCheckedRadioButtonId() == R.id.rbtn_in ? 1 : 0;
        // The progress dialog stays until the transfer reply reaches handleMessage2.
        showProgress("请求数据,请稍后...");
        app.mTradeqqNet.setHandler(mainHandler);
        TradeNetProcess.queryBankTransfer(app.mTradeqqNet, info);
    }

    @Override
    public void handleMessage2(Message msg) {
        L.i(TAG, "what:" + msg.what + " arg1:" + msg.arg1 + " arg2:" + msg.arg2);
        if (msg.what == 100 && msg.arg1 == 217 && msg.obj instanceof MDBF) {
            MDBF mdbf = (MDBF) msg.obj;
            // Only the first record is read.
            mdbf.moveToRow(0);
            availableView.setText(mdbf.getString(28));
        } else if (msg.arg2 == 8 && msg.arg1 == 1) {
            dismissProgress();
            if (msg.what == 100) {
                showMessageDialog("提示", "划转成功");
                amountEdit.setText("");
                pwdEdit.setText("");
                // Querying again refreshes the available amount after the transfer.
                queryAvailableFunds();
            }
        }
    }
}
