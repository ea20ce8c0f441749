/*
 * Runs the options bank-transfer screen. On each resume it reads function entries from the trade
 * config and sends the matching bank-list and fund requests over app.mTradeqqNet, with mainHandler
 * as the reply target. Replies come back through handleMessage2, keyed by msg.what, arg1 and arg2.
 * The handlers fill bankList, pick selectedBank and copy its code, account and currency into
 * shared fields. Balance and transfer requests then read those fields plus the passwords stored by
 * the password dialog, so the bank list has to load first. Column positions for some result rows
 * come from the f_303 section, parsed into fieldKeys.
 */
package com.brisavex.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.WindowManager;

import com.sellalia.R;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseTransferActivity;
import com.sellalia.common.basenew.NextTradeResponseBean;
import com.sellalia.common.bean.AdvanceTransferinforBean;
import com.sellalia.common.bean.BankDataInfo;
import com.sellalia.common.bean.RequestNextTradeDataBean;
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.TradeNetProcess;
import com.sellalia.common.view.BankInputDialog;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.L;
import com.sellalia.utils.STD;

import java.util.ArrayList;
import java.util.List;

/**
 * 期权银衍转账：
 *   1.查询银行
 *   2.查询银行余额
 *   3.券转银
 *   4.银转券
 *   5.预约转账
 */
public class QQTransferActivity extends BaseTransferActivity {
    private final static String TAG = QQTransferActivity.class.getSimpleName();
    /**
     * Filled from the opt_银衍转账 section entries c1..cN, in entry order. Each entry gives one int:
     * comma field 3, then colon part 1.
     */
    private final List<Integer> transferKeys = new ArrayList<>();
    /**
     * Column indices for reply rows, parsed the same way from section f_303. handleBalanceResult
     * reads positions 0 and 6 and handleTransferResult reads position 0, so the section needs at
     * least seven entries or get throws IndexOutOfBoundsException.
     */
    private final List<Integer> fieldKeys = new ArrayList<>();
    /**
     * Bank password and fund password from the last confirmed dialog. They stay set afterwards, so
     * a later request that needs no prompt still sends the last values.
     */
    private String editPwd = "", zjPwd = "";
    /**
     * Kept so onPause can close a prompt that is still open.
     */
    private BankInputDialog bankInputDialog;

    @Override
    protected void initListeners() {
        super.initListeners();
        // Each call appends a full set of keys without clearing the lists first.
        loadTransferKeys();

        loadFieldKeys();
    }

    private void loadTransferKeys() {
        // Expects iniFile to be set already, because unlike loadFieldKeys it does not fetch the
        // trade config itself. A missing cn reads as 0 and leaves the list empty.
        int transCount = iniFile.ReadInt("opt_银衍转账", "cn", 0);
        for (int j = 0; j < transCount; j++) {
            String key = "c" + (j + 1);
            String Item = iniFile.ReadString("opt_银衍转账", key, "");
            STD.getValue(Item, 1, ',');
            int filedKey = STD.getValueInt(STD.getValue(Item, 3, ','), 1, ':');
            L.i(TAG, "filedKey:" + filedKey);
            transferKeys.add(filedKey);
        }
    }

    private void loadFieldKeys() {
        // Falls back to the app's trade config when iniFile has not been set yet.
        if (iniFile == null) {
            iniFile = app.getTradeCfg();
        }
        int cnCount = iniFile.ReadInt("f_303", "cn", 0);
        for (int i = 0; i < cnCount; i++) {
            String key = "c" + (i + 1);
            String Item = iniFile.ReadString("f_303", key, "");
            STD.getValue(Item, 1, ',');
            int filedKey = STD.getValueInt(STD.getValue(Item, 3, ','), 1, ':');
            L.i(TAG, "filedKey:" + filedKey);
            fieldKeys.add(filedKey);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window out of screenshots and screen recordings when the app
        // config forbids screenshots.
        if (QlMobileApp.getInstance().mConfigInfo.isForbidScreenshot()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes a password prompt still showing when the activity leaves the foreground.
        // Passwords already confirmed stay in editPwd and zjPwd.
        if (null != bankInputDialog && bankInputDialog.isShowing()) {
            bankInputDialog.closeDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running on every resume reloads the bank list and fund figures after the user returns
        // from another screen; onMultiEvent also reaches here.
        dispatchFuncConfig();
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        titleText.setText("银衍转账");
    }

    /**
     * 解析交易所配置文件
     */
    private void dispatchFuncConfig() {
        if (iniFile == null) {
            iniFile = app.getTradeCfg();//读取配置文件
        }
        // Each funcN entry reads as main,child. Only the pairs 146,40 (bank list) and 146,217 are
        // acted on, in entry order, and other pairs are only logged. A funcnum of 0 or absent
        // sends nothing.
        int funcCount = iniFile.ReadInt("opt_银衍转账", "funcnum", 0);
        for (int i = 0; i < funcCount; i++) {
            String key = "func" + (i + 1);
            String Item = iniFile.ReadString("opt_银衍转账", key, "");
            int mMainType = STD.getValueInt(Item, 1, ',');
            int mChildType = STD.getValueInt(Item, 2, ',');
            L.i(TAG, "mainType:" + mMainType + " childType:" + mChildType);

            if (mMainType == 146 && mChildType == 40) {
                queryBankList();
            }
            if (mMainType == 146 && mChildType == 217) {
                queryBankTransferRecords();
            }
        }
    }

    private void queryBankTransferRecords(){
        // The 146,217 config entry leads here, and handleMessage2 routes arg1 217 replies to
        // handleCustodyAccount. No progress dialog is shown, unlike queryBankList.
        TradeBaseBean tradeBaseBean = new TradeBaseBean();
        tradeBaseBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        tradeBaseBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        if(app.mTradeqqNet != null){
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendTradeBean(tradeBaseBean);
        }
    }

    //请求银行账号列表
    private void queryBankList() {
        // handleMessage2 dismisses this dialog on the next message of any kind. The reply arrives
        // as arg1 40.
        showProgress(getString(R.string.loading_query));
        BankDataInfo bankDataInfo = new BankDataInfo();
        bankDataInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        bankDataInfo.Pwd = app.qqAccountInfo.mBasicInfo.PassWord;
        bankDataInfo.yhbm = "";
        if (app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendBankRequest40(bankDataInfo);
        }
    }

    //查询银行余额
    private void queryBankBalance() {
        // Reads the bank code, account and currency set in handleBankAccountList and the passwords
        // stored by the dialog, so it must run after the bank list has loaded and any prompt has
        // been confirmed. The reply arrives as arg1 43.
        showProgress(getString(R.string.loading_query));
        BankDataInfo bankDataInfo = new BankDataInfo();
        bankDataInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        bankDataInfo.Pwd = app.qqAccountInfo.mBasicInfo.PassWord;
        bankDataInfo.yhbm = bankCode;
        bankDataInfo.yhzh = bankAccount;
        bankDataInfo.yhpwd = editPwd;
        bankDataInfo.zjpwd = zjPwd;
        bankDataInfo.bz = currency;
        L.i("查询银行余额--yhbm:", bankCode +"");
        if (null != app) {
            if (null != app.mTradeqqNet) {
                app.mTradeqqNet.setHandler(mainHandler);
                app.mTradeqqNet.sendBankRequest43(bankDataInfo);
            }
        }
    }

    //查询银行账号列表结果
    private void handleBankAccountList(MDBF mdbf) {
        // Rows are visited by index from 0 to count-1. With zero records bankList ends empty, the
        // selection block below is skipped, and the earlier selection and fields stay as they
        // were.
        mdbf.moveToRow(0);
        int count = mdbf.getRecordCount();
        if (bankList != null) {
            bankList.clear();
        }
        for (int i = 0; i < count; i++) {
            mdbf.moveToRow(i);
            BankDataInfo bankDataInfo = new BankDataInfo();
            // bankAccount, bankCode and currency are activity fields overwritten per record. After
            // the loop all three are reset to the selected bank below.
            bankAccount = mdbf.getString(22);//yhzh
            String yhName = mdbf.getString(21);//yhname
            bankCode = mdbf.getString(20);//yhbm
            currency = mdbf.getInt(6);//bz
            String currencyName = mdbf.getString(15);//bzname
            // These six flags are the per-operation password requirements that
            // checkPasswordThenQuery reads back: balance query, securities-to-bank and
            // bank-to-securities, each with a bank flag and a fund flag.
            int yeyhbz = mdbf.getInt(23);
            int yeqsbz = mdbf.getInt(42);
            int qzzjbz = mdbf.getInt(24);
            int qzyhbz = mdbf.getInt(25);
            int yzqzjbz = mdbf.getInt(26);
            int yzqyhbz = mdbf.getInt(27);
            int yhsize = mdbf.getInt(29);//yhsize


            bankDataInfo.yeyhbz = yeyhbz;
            bankDataInfo.yeqsbz = yeqsbz;
            bankDataInfo.qzzjbz = qzzjbz;
            bankDataInfo.qzyhbz = qzyhbz;
            bankDataInfo.yzqzjbz = yzqzjbz;
            bankDataInfo.yzqyhbz = yzqyhbz;
            bankDataInfo.yhsize = yhsize;//yhsize


            L.i(TAG, "yhname:" + yhName + ",yhbm:" + bankCode + ",bz:" + currency + ",bzname:" + currencyName);
            L.i(TAG, "余额查询 银行密码标志:" + bankDataInfo.yeyhbz
                    + ",余额查询 券商密码标志:" + bankDataInfo.yeqsbz
                    + ",券转银 资金密码标志:" + bankDataInfo.qzzjbz
                    + ",券转银 银行密码标志:" + bankDataInfo.qzyhbz
                    + ",银转券 资金密码标志:" + bankDataInfo.yzqzjbz
                    + ",银转券 银行密码标志:" + bankDataInfo.yzqyhbz);
            bankDataInfo.yhname = yhName;
            bankDataInfo.yhbm = bankCode;
            bankDataInfo.bz = currency;
            bankDataInfo.yhzh = bankAccount;
            bankList.add(bankDataInfo);
        }


        if (bankList != null && bankList.size() > 0) {
            bankCode = bankList.get(0).yhbm;
            bankAccount = bankList.get(0).yhzh;
            // An earlier selection survives a refresh, and only the first load selects record 0.
            // bankCode, bankAccount and currency then follow the selected bank.
            if (selectedBank == null) {
                selectedBank = bankList.get(0);
                selectBank(0, (String) null);
            }
            bankCode = selectedBank.yhbm;
            bankAccount = selectedBank.yhzh;
            currency = selectedBank.bz;
            // Tells the balance view, the transfer view and the optional passwordType view which
            // passwords the selected bank needs.
            bankBalanceView.setCurrentPasswordType(selectedBank);
            bankTransferView.setCurrentPasswordType(selectedBank);
            if (passwordType != null) {
                passwordType.setCurrentPasswordType(selectedBank);
            }
        }

    }

    //查询可取资金结果
    public void handleCustodyAccount(MDBF mdbf) {
        // Only row 0 is read. Column 28 holds the withdrawable amount as text, and it is shown
        // unformatted.
        mdbf.moveToRow(0);
        String kqzj = mdbf.getString(28);
        L.i(TAG, "kqzj:" + kqzj);
        availableFundsView.setAvailableMoney(kqzj);
    }

    //查询银行余额结果
    private void handleBalanceResult(MDBF mdbf) {
        mdbf.moveToRow(0);
        // Positions come from fieldKeys: position 0 is read here but not used, and position 6 is
        // the bank balance. An empty balance is reported as a bank information error.
        mdbf.getString(fieldKeys.get(0));//券商名称
        String yhye = mdbf.getString(fieldKeys.get(6));//银行余额
        //显示余额VIEW
        if (yhye.isEmpty()) {
            showDialog("银行信息错误");
        } else {
            showMessageDialog("查询成功", "余额: " + yhye);
        }
    }

    /**
     * 银证转账总体查询
     *
     * @param mModel 查询哪一个 单独模块
     */
    public void checkPasswordThenQuery(int mModel) {
        BankDataInfo mBankBlanceBean = selectedBank;
        if (mBankBlanceBean == null) {
            showShortToast("没有银行账号!");
            return;
        }
        // cn takes the bank-password flag and zj the fund-password flag for the chosen operation.
        // An mModel outside 0..2 leaves both at 0, and runQueryByType ignores such a value.
        int cn = 0;
        int zj = 0;
        switch (mModel) {
            case 0:
                cn = mBankBlanceBean.yeyhbz;
                zj = mBankBlanceBean.yeqsbz;
                break;
            case 1:
                cn = mBankBlanceBean.yzqyhbz;
                zj = mBankBlanceBean.yzqzjbz;
                break;
            case 2:
                cn = mBankBlanceBean.qzyhbz;
                zj = mBankBlanceBean.qzzjbz;
                break;
            default:
                break;
        }
        List<String> info = getPasswordLabels(cn, zj);
        String zjNmae = "";
        String yhName = "";
        // No labels means no prompt, so the request goes out at once with whatever editPwd and
        // zjPwd already hold.
        if (info.isEmpty()) {
            runQueryByType(mModel);
        } else {
            // With one label, text containing 银行 marks a bank-password field, and 不能查询 means the
            // operation is unsupported, so the method stops. Any other text is a fund-password
            // field. With two labels, the first is the bank field and the second the fund field.
            // Any other count opens the dialog with both names empty.
            if (info.size() == 1) {
                if (info.get(0).contains("银行")) {
                    yhName = info.get(0);
                } else if (info.get(0).contains("不能查询")) {
                    showShortToast("不支持查询！");
                    return;
                } else {
                    zjNmae = info.get(0);
                }
            } else if (info.size() == 2) {
                yhName = info.get(0);
                zjNmae = info.get(1);
            }
            bankInputDialog = new BankInputDialog(this);
            bankInputDialog.setTitleText("请输入密码");
            bankInputDialog.setPasswordInputs(yhName, zjNmae, new BankInputDialog.IOnClickListerner() {
                @Override
                public void onConfirm(String edPwd, String zjPwd) {
                    showProgress("请求数据,请稍后...");
                    QQTransferActivity.this.zjPwd = zjPwd;
                    QQTransferActivity.this.editPwd = edPwd;
                    runQueryByType(mModel);
                }
            });
            bankInputDialog.show();
        }
    }

    /**
     * @param mModel 0：银证转账余额查询；1：银转券；2：券转银
     */
    private void runQueryByType(int mModel) {
        // Example: mModel 1 calls transferBankSecurities(1) and mModel 2 calls
        // transferBankSecurities(0), so the direction value differs from the model number.
        switch (mModel) {
            case 0://查询银行余额
                queryBankBalance();
                break;
            case 1://银行转证券
                transferBankSecurities(1);
                break;
            case 2://证券转银行
                transferBankSecurities(0);
                break;
            default:
                break;
        }
    }

    /**
     * 证券银行互转，使用输入框中输入的密码
     *
     * @param direction 划转方向
     */
    public void transferBankSecurities(int direction) {
        showProgress(getString(R.string.loading));
        // Uses the bank chosen by handleBankAccountList and the passwords from the dialog. The
        // reply arrives as arg1 41 with arg2 146 and goes to handleTransferResult.
        BankDataInfo bankDataInfo = new BankDataInfo();
        bankDataInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        bankDataInfo.Pwd = app.qqAccountInfo.mBasicInfo.PassWord;
        bankDataInfo.yhbm = bankCode;
        bankDataInfo.zjpwd = zjPwd;
        bankDataInfo.yhzh = bankAccount;
        bankDataInfo.yhpwd = editPwd;
        bankDataInfo.bz = currency;
        bankDataInfo.direction = direction;//划转方向
        L.i(TAG, "证券银行互转: 资金账号： " + bankDataInfo.zjzh
                + "银行账号：" + bankDataInfo.yhzh);
        L.i(TAG, "证券银行互转： 银行编码 :" + bankDataInfo.yhbm + " 币种 "
                + currency + "划转方向" + direction);
        if (null != app) {
            if (null != app.mTradeqqNet) {
                app.mTradeqqNet.setHandler(mainHandler);
                app.mTradeqqNet.sendBankRequest41(bankDataInfo);
            }
        }
    }

    /**
     * 证券银行互转
     *
     * @param mDireation 划转方向
     */
    public void transferSecurityToBank(int mDireation, String fsje, String zjpwd, String yhpwd) {
        showProgress(getString(R.string.loading));
        // Unlike transferBankSecurities, the amount and both passwords come from the caller, and
        // the account number comes straight from selectedBank. With no selection, yhzh stays unset
        // while bankCode still comes from the shared field.
        BankDataInfo bankDataInfo = new BankDataInfo();
        bankDataInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        bankDataInfo.Pwd = app.qqAccountInfo.mBasicInfo.PassWord;
        bankDataInfo.yhbm = bankCode;
        bankDataInfo.zjpwd = zjpwd;
        if (selectedBank != null)
            bankDataInfo.yhzh = selectedBank.yhzh;
        bankDataInfo.yhpwd = yhpwd;
        bankDataInfo.bz = currency;
        bankDataInfo.fsje = fsje;
        bankDataInfo.direction = mDireation;//划转方向
        L.i(TAG, "证券银行互转: 资金账号： " + bankDataInfo.zjzh
                + "银行账号：" + bankDataInfo.yhzh);
        L.i(TAG, "证券银行互转： 银行编码 :" + bankDataInfo.yhbm + " 币种 "
                + currency + "划转方向" + mDireation);

        if (app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendBankRequest41(bankDataInfo);
        }
    }

    /**
     * 外围用来刷新银行信息
     */
    @Override
    public void onMultiEvent(MultiEvent event) {
        super.onMultiEvent(event);
        // Calling onResume directly also runs the base class onResume and then dispatchFuncConfig,
        // which reloads the bank list and fund figures.
        if (event.getType() == 8) {//点击查询银行信息的刷新
            onResume();
        }
    }

    @Override
    public void handleMessage2(Message msg) {
        super.handleMessage2(msg);
        // Every message closes the progress dialog before it is routed.
        dismissProgress();
        // what 100 carries result data, keyed by arg1 and, for some types, arg2. what 102 carries
        // a text message for request types 43 and 41.
        switch (msg.what) {
            case 100:
                L.i(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
                switch (msg.arg1) {

                    case 40://查询银行账号列表
                        if (msg.obj instanceof MDBF) {
                            handleBankAccountList((MDBF) msg.obj);
                        }
                        break;
                    case 217:
                        if (msg.obj instanceof MDBF) {
                            handleCustodyAccount((MDBF) msg.obj);
                        }
                        break;
                    case 43://查询银行余额
                        if (msg.obj instanceof MDBF) {
                            handleBalanceResult((MDBF) msg.obj);
                        }
                        break;
                    case 41:
                        // Type 41 is shared. arg2 146 is a transfer reply to
                        // transferBankSecurities or transferSecurityToBank, and arg2 20 is the
                        // record list asked for by queryTransferRecord.
                        if (msg.arg2 == 146) {//银证转账
                            if (msg.obj instanceof MDBF) {
                                handleTransferResult((MDBF) msg.obj);
                            }
                        } else if (msg.arg2 == 20) {//预约转账查询
                            if (msg.obj instanceof MDBFNew) {
                                showAdvanceTransferRecords(3, (MDBFNew) msg.obj);
                            }
                        }
                        break;
                    case 49:
                        // A reply to transferAdvance refreshes the page and then confirms with a
                        // dialog.
                        if (msg.arg2 == 20) {
                            refreshPage(3);
                            showDialog("预约转账提交成功");
                        }
                        break;
                    case 47:
                        if (msg.arg2 == 145) {
                            // A reply to requestNextTradeData, which went out over mHqNet with
                            // mainHandler as its target.
                            if (msg.obj instanceof NextTradeResponseBean) {
                                onNextTradeDate(3, (NextTradeResponseBean) msg.obj);
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 102:
                switch (msg.arg1) {
                    case 43:
                        if (msg.obj instanceof String) {
                            // Text containing 流水号 opens SearchTransferActivity after a delay of
                            // 1000 ms. Any other text is shown in a dialog as it is.
                            if (((String) msg.obj).contains("流水号")) {
                                mainHandler.postDelayed(() -> {
                                    Intent searchIntent = new Intent(QQTransferActivity.this, SearchTransferActivity.class);
                                    searchIntent.putExtra("transfer_type", "transfer_type_qq");
                                    startActivity(searchIntent);
                                }, 1000L);
                            } else {
                                showDialog((String) msg.obj);
                            }
                        }
                        break;
                    case 41:
                        if (msg.obj instanceof String) {
                            showDialog((String) msg.obj);
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 处理银证转账结果 说明：1）证券转银行 2）银行转证券
     */
    private void handleTransferResult(MDBF mdbf) {
        mdbf.moveToRow(0);
        String liushuihao = mdbf.getString(fieldKeys.get(0));
        if ("".equals(liushuihao)) {
            showShortToast("银行信息错误");
        } else {
            L.i(TAG, "liushuihao:" + liushuihao);
            // transferMode 99 only changes the toast wording. In both modes a non-empty serial
            // number is shown, and SearchTransferActivity is then opened at once.
            if (transferMode == 99) {
                if (!TextUtils.isEmpty(liushuihao)) {
                    showLongToast("转账请求已经发送,流水号: " + liushuihao + " 请在转账查询中查询转账结果!");
                } else {
                    String yhye = mdbf.getString(40);
                    showMessageDialog("查询成功", "余额" + yhye);
                }
            } else {
                if (!TextUtils.isEmpty(liushuihao)) {
                    showLongToast("流水号: " + liushuihao);
                } else {
                    String yhye = mdbf.getString(40);
                    showMessageDialog("查询成功", "余额" + yhye);
                }

            }
            if (!TextUtils.isEmpty(liushuihao)) {
                Intent searchIntent = new Intent(QQTransferActivity.this, SearchTransferActivity.class);
                searchIntent.putExtra("transfer_type", "transfer_type_qq");
                startActivity(searchIntent);
            }
        }
    }

    //查询银证转账记录
    public void queryTransferRecord(String date){
        // The reply comes back as arg1 41 with arg2 20 and is shown by showAdvanceTransferRecords.
        // date is passed through as given.
        app.mTradeqqNet.setHandler(mainHandler);
        TradeBaseBean tradeBaseBean = new TradeBaseBean();
        tradeBaseBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        tradeBaseBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        tradeBaseBean.withdrawalDate = date;
        TradeNetProcess.requestWithdrawal(app.mTradeqqNet, tradeBaseBean, 20, 41);
    }

    //预约转账请求
    public void transferAdvance(String withDrawalData, String money){
        app.mTradeqqNet.setHandler(mainHandler);
        // Bank code, account and currency come from the shared fields set when the bank list
        // loaded, and currency is sent as its decimal text. The reply arrives as arg1 49 with arg2
        // 20.
        AdvanceTransferinforBean transferinforBean = new AdvanceTransferinforBean();
        transferinforBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        transferinforBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        transferinforBean.bz = String.valueOf(currency);
        transferinforBean.bAccount = bankAccount;
        transferinforBean.bankID = bankCode;
        transferinforBean.withDrawalData = withDrawalData;
        transferinforBean.money = money;
        TradeNetProcess.sendAdvanceTransfer(app.mTradeqqNet, transferinforBean);
    }

    //请求下一个交易日
    public void requestNextTradeData(){
        // Goes over the quote connection, not the trade connection, with today's date. The reply
        // is handled as arg1 47 with arg2 145.
        RequestNextTradeDataBean requestNextTradeDataBean = new RequestNextTradeDataBean();
        requestNextTradeDataBean.tradDayFlag = 1;
        requestNextTradeDataBean.date = DateUtils.getCurDate();
        requestNextTradeDataBean.ucMarketID = 1;
        if(app != null && app.mHqNet != null){
            app.mHqNet.setHandler(mainHandler);
            HqNetProcess.requestNextTradeDate(app.mHqNet, requestNextTradeDataBean);
        }
    }
}
