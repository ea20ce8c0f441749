/*
 * Loads the customer's banks when the view starts and sends a transfer for the chosen bank,
 * amount, direction and passwords. Both requests go through app.mTradegpNet with mainHandler set
 * as its handler, and handleResponse routes each reply by what and arg1. A 100 with an MDBF fills
 * the bank list (arg1 40) or shows the transfer result (arg1 41), and a 102 with a String shows an
 * error. bankList is shared between the list reply and submitTransfer, and spinner position i is
 * bankList index i because both are filled in the same loop.
 */
package com.sellalia.stock.fragment;

import android.os.Message;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.BankDataInfo;
import com.sellalia.common.net.MDBF;
import com.sellalia.hstrade.R;
import com.sellalia.utils.STD;

import java.util.ArrayList;
import java.util.List;

/**
 * Bank-securities transfer tab of GpTransferActivityNew: bank list [146,40], then a transfer in
 * (bank to securities, direction 1) or out (direction 0) with amount and passwords [146,41].
 */
public class GPTransferFragment extends BaseFragment {

    /**
     * Filled only by onBankListReceived; until that reply arrives, submitTransfer stops at the
     * no-bank toast.
     */
    private final List<BankDataInfo> bankList = new ArrayList<>();
    private Spinner bankSpinner;
    private RadioGroup directionGroup;
    private EditText amountEdit;
    private EditText fundPwdEdit;
    private EditText bankPwdEdit;

    public static GPTransferFragment newInstance() {
        return new GPTransferFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_gp_transfer;
    }

    @Override
    public void initData() {
        bankSpinner = rootView.findViewById(R.id.spinner_bank);
        directionGroup = rootView.findViewById(R.id.rg_direction);
        amountEdit = rootView.findViewById(R.id.et_amount);
        fundPwdEdit = rootView.findViewById(R.id.et_fund_pwd);
        bankPwdEdit = rootView.findViewById(R.id.et_bank_pwd);
        rootView.findViewById(R.id.btn_transfer).setOnClickListener(v -> submitTransfer());
    }

    @Override
    public void initView() {
        requestBankList();
    }

    private void requestBankList() {
        BankDataInfo d = new BankDataInfo();
        d.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        d.Pwd = app.gpAccountInfo.mBasicInfo.PassWord;
        d.yhbm = "";
        // With no trade connection nothing is sent, and the spinner stays empty.
        if (app.mTradegpNet != null) {
            // The handler is set before every request so that the reply is delivered to this
            // fragment's handleResponse.
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.queryBankList(d);
        }
    }

    private void submitTransfer() {
        if (bankList.isEmpty()) {
            showToastMsg("没有银行账号!");
            return;
        }
        String amount = amountEdit.getText().toString().trim();
        // Only emptiness is checked here; the amount goes to the server exactly as typed.
        if (TextUtils.isEmpty(amount)) {
            showToastMsg("请输入转账金额");
            return;
        }
        // Math.max turns the spinner's -1 "nothing selected" position into 0, the first bank;
        // bankList is known to be non-empty here.
        BankDataInfo bank = bankList.get(Math.max(bankSpinner.getSelectedItemPosition(), 0));
        BankDataInfo d = new BankDataInfo();
        d.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        d.Pwd = app.gpAccountInfo.mBasicInfo.PassWord;
        d.yhbm = bank.yhbm;
        d.yhzh = bank.yhzh;
        d.bz = bank.bz;
        d.fsje = amount;
        d.zjpwd = fundPwdEdit.getText().toString().trim();
        d.yhpwd = bankPwdEdit.getText().toString().trim();
        // 银行转证券 sends direction 1, 证券转银行 direction 0 (as GPTransferActivity).
        d.direction = directionGroup.getCheckedRadioButtonId() == R.id.rb_out ? 0 : 1;
        // The progress dialog appears only when a request is actually sent, and handleResponse
        // closes it.
        if (app.mTradegpNet != null) {
            showProgress("请求数据,请稍后...");
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.queryBankRecord(d);
        }
    }

    private void onBankListReceived(MDBF reader) {
        bankList.clear();
        List<String> names = new ArrayList<>();
        // Each record supplies the bank code (column 20), name (21), account (22) and currency
        // (6).
        for (int i = 0; i < reader.getRecordCount(); i++) {
            reader.moveToRow(i);
            BankDataInfo bank = new BankDataInfo();
            bank.yhbm = reader.getString(20);
            bank.yhname = reader.getString(21);
            bank.yhzh = reader.getString(22);
            bank.bz = reader.getInt(6);
            bankList.add(bank);
            names.add(bank.yhname);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        bankSpinner.setAdapter(adapter);
    }

    /**
     * The flow number's field is the first key of the "f_303" section, as in GPTransferActivity.
     */
    private void onTransferReplied(MDBF reader) {
        reader.moveToRow(0);
        // The field index of the flow number comes from config, not the reply. A key that is not
        // positive leaves flowNo empty, and the dialog then shows the generic "submitted" text.
        String value = app.getTradeCfg().ReadString("f_303", "c1", "");
        int key = STD.getValueInt(STD.getValue(value, 3, ','), 1, ':');
        String flowNo = key > 0 ? reader.getString(key) : "";
        // The amount and both password fields are cleared once the server answers.
        amountEdit.setText("");
        fundPwdEdit.setText("");
        bankPwdEdit.setText("");
        showDialog("提示", TextUtils.isEmpty(flowNo) ? "转账请求已提交" : "流水号：" + flowNo);
    }

    @Override
    public void handleResponse(Message msg) {
        // The progress dialog is closed for every message, including ones this fragment ignores.
        dismissProgress();
        if (msg.what == 100 && msg.obj instanceof MDBF) {
            // arg1 names the request being answered: 40 is the bank list and 41 the transfer.
            if (msg.arg1 == 40) {
                onBankListReceived((MDBF) msg.obj);
            } else if (msg.arg1 == 41) {
                onTransferReplied((MDBF) msg.obj);
            }
        } else if (msg.what == 102 && msg.obj instanceof String) {
            showErrorDialog((String) msg.obj);
        }
    }
}
