/*
 * Moves money between the bank and the option account. initView checks the bank-to-option
 * direction and requests the linked banks. The bank reply fills bankList and preselects the first
 * bank. The picker can change selectedBank later. transfer checks the form against the chosen
 * bank's flags and sends the request. handleResponse handles the bank-list reply and the transfer
 * reply (arg1 40 and 41) under arg2 146.
 */
package com.brisavex.common.fragment;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brisavex.views.BankPickerWindow;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.BankDataInfo;
import com.sellalia.common.net.MDBF;
import com.sellalia.options.R;
import com.sellalia.utils.L;
import com.sellalia.utils.STD;

import java.util.ArrayList;
import java.util.List;

/**
 * 银衍互转标签：查询存管银行 [146,40]，选择方向（银行转期权 / 期权转银行）、输入金额和密码后发起
 * [146,41]。方向与股票转账一致：1 为银行转证券，0 为证券转银行
 */
public class QQTransferFragment extends BaseFragment {
    private static final String TAG = QQTransferFragment.class.getSimpleName();

    private TextView bankView;
    private RadioGroup directionGroup;
    private EditText amountEdit;
    private EditText bankPwdEdit;
    private EditText fundPwdEdit;

    /**
     * Rebuilt from each bank reply. Both the picker and the default choice come from it.
     */
    private final List<BankDataInfo> bankList = new ArrayList<>();
    /**
     * Null until a bank reply arrives or the user picks one; transfer refuses to run while it is
     * null.
     */
    private BankDataInfo selectedBank;

    public static QQTransferFragment newInstance() {
        return new QQTransferFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_qq_transfer;
    }

    @Override
    public void initData() {
        bankView = rootView.findViewById(R.id.tv_bank);
        directionGroup = rootView.findViewById(R.id.rg_direction);
        amountEdit = rootView.findViewById(R.id.et_amount);
        bankPwdEdit = rootView.findViewById(R.id.et_bank_pwd);
        fundPwdEdit = rootView.findViewById(R.id.et_fund_pwd);
    }

    @Override
    public void initView() {
        directionGroup.check(R.id.rbtn_in);
        bankView.setOnClickListener(v -> showBankPicker());
        rootView.findViewById(R.id.btn_transfer).setOnClickListener(v -> transfer());
        queryBankList();
    }

    private void queryBankList() {
        // With no trade link the list stays empty, so the picker reports that there are no banks.
        if (app.mTradeqqNet == null) {
            return;
        }
        if (mainHandler == null) {
            initMainHandler();
        }
        BankDataInfo info = new BankDataInfo();
        info.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        info.Pwd = app.qqAccountInfo.mBasicInfo.PassWord;
        info.yhbm = "";
        app.mTradeqqNet.setHandler(mainHandler);
        app.mTradeqqNet.sendBankRequest40(info);
    }

    private void showBankPicker() {
        if (bankList.isEmpty()) {
            showDialog("提示", "无银行信息!");
            return;
        }
        // Closes any earlier picker first, so only one is open at a time.
        BankPickerWindow.dismissPrevious();
        BankPickerWindow window = BankPickerWindow.create(getActivity(), bankList, "请选择存管银行");
        // The current choice is marked by the bank name shown in the view.
        window.setSelectedBank(bankView.getText().toString());
        window.setOnSelectStockListener(bank -> {
            selectedBank = bank;
            bankView.setText(bank.yhname);
        });
        window.show(rootView);
    }

    private void transfer() {
        if (selectedBank == null) {
            showToastMsg("没有银行账号!");
            return;
        }
        String amount = amountEdit.getText().toString().trim();
        if (TextUtils.isEmpty(amount)) {
            showToastMsg("请输入转账金额");
            return;
        }
        // Any checked id other than the in button counts as option to bank.
        boolean bankToOption = directionGroup.getCheckedRadioButtonId() == R.id.rbtn_in;
        // The bank's flags say which passwords this direction asks for.
        int bankPwdFlag = bankToOption ? selectedBank.yzqyhbz : selectedBank.qzyhbz;
        // Example: for bank to option with yzqyhbz 1 and yzqzjbz 0, the bank password is required
        // and the fund password may be empty. A non-zero flag means required.
        int fundPwdFlag = bankToOption ? selectedBank.yzqzjbz : selectedBank.qzzjbz;
        // The passwords are sent as typed, with no trimming, unlike the amount.
        String bankPwd = bankPwdEdit.getText().toString();
        String fundPwd = fundPwdEdit.getText().toString();
        if (bankPwdFlag != 0 && TextUtils.isEmpty(bankPwd)) {
            showToastMsg("请输入银行密码");
            return;
        }
        if (fundPwdFlag != 0 && TextUtils.isEmpty(fundPwd)) {
            showToastMsg("请输入资金密码");
            return;
        }
        BankDataInfo info = new BankDataInfo();
        info.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        info.Pwd = app.qqAccountInfo.mBasicInfo.PassWord;
        info.yhbm = selectedBank.yhbm;
        info.yhzh = selectedBank.yhzh;
        info.bz = selectedBank.bz;
        info.yhpwd = bankPwd;
        info.zjpwd = fundPwd;
        // The amount goes out as the entered text; it is only checked for emptiness here.
        info.fsje = amount;
        info.direction = bankToOption ? 1 : 0;
        showProgress("请求数据,请稍后...");
        app.mTradeqqNet.setHandler(mainHandler);
        app.mTradeqqNet.sendBankRequest41(info);
    }

    @Override
    public void handleResponse(Message msg) {
        L.i(TAG, "what:" + msg.what + " arg1:" + msg.arg1 + " arg2:" + msg.arg2);
        if (msg.arg2 != 146) {
            return;
        }
        if (msg.what == 100 && msg.obj instanceof MDBF) {
            MDBF mdbf = (MDBF) msg.obj;
            if (msg.arg1 == 40) {
                loadBanks(mdbf);
            } else if (msg.arg1 == 41) {
                dismissProgress();
                // The serial number is read from the first reply row.
                mdbf.moveToRow(0);
                // The serial number is the first field of section f_303, as on the transfer screen.
                String serialColumn = app.getTradeCfg().ReadString("f_303", "c1", "");
                // When the configured field is empty, a plain "sent" message is shown. All three
                // inputs are then cleared, so another transfer needs a new amount and passwords.
                String serial = mdbf.getString(STD.getValueInt(STD.getValue(serialColumn, 3, ','), 1, ':'));
                showDialog("提示", TextUtils.isEmpty(serial) ? "转账请求已经发送" : "转账请求已经发送,流水号: " + serial);
                amountEdit.setText("");
                bankPwdEdit.setText("");
                fundPwdEdit.setText("");
            }
        } else if (msg.what == 102 && msg.arg1 == 41) {
            dismissProgress();
            if (msg.obj instanceof String) {
                showDialog("提示", (String) msg.obj);
            }
        }
    }

    private void loadBanks(MDBF mdbf) {
        bankList.clear();
        for (int i = 0; i < mdbf.getRecordCount(); i++) {
            mdbf.moveToRow(i);
            BankDataInfo bank = new BankDataInfo();
            bank.yhbm = mdbf.getString(20);
            bank.yhname = mdbf.getString(21);
            bank.yhzh = mdbf.getString(22);
            bank.bz = mdbf.getInt(6);
            bank.yeyhbz = mdbf.getInt(23);
            bank.qzzjbz = mdbf.getInt(24);
            bank.qzyhbz = mdbf.getInt(25);
            bank.yzqzjbz = mdbf.getInt(26);
            bank.yzqyhbz = mdbf.getInt(27);
            bank.yhsize = mdbf.getInt(29);
            bank.yeqsbz = mdbf.getInt(42);
            bankList.add(bank);
        }
        // An existing selection is kept over a reload. The first bank is taken only when none is
        // set.
        if (!bankList.isEmpty() && selectedBank == null) {
            selectedBank = bankList.get(0);
            bankView.setText(selectedBank.yhname);
        }
    }
}
