/*
 * Runs the bank–securities transfer screen for a stock account. It reads two field-key lists from
 * the trade config, then requests the linked bank accounts and holdings, with replies delivered to
 * mainHandler. handleMessage2 dispatches each reply on arg1 to fill the bank list or to show
 * available funds, a balance or a flow number. User actions go through showPasswordDialog, which
 * asks only for the passwords the selected bank's flags call for, stores them on the activity and
 * then sends a balance query or a transfer in the chosen direction. Bank code, account and
 * currency live on the activity and are overwritten by bank-list replies.
 */
package com.sellalia.stock.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.WindowManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.sellalia.router.ARouterUtils;
import com.sellalia.R;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseTransferActivity;
import com.sellalia.common.bean.BankDataInfo;
import com.sellalia.common.bean.StockBaseBean;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.view.BankInputDialog;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.STD;

import java.util.ArrayList;
import java.util.List;

/**
 * 股票 银证转账
 */
public final class GPTransferActivity extends BaseTransferActivity {
    private final static String TAG = GPTransferActivity.class.getSimpleName();

    /** 报送字段 */
    private final List<Integer> transferFieldKeys = new ArrayList<>();
    /**
     * Field keys from the f_303 config section. Replies read key 0 as the flow number and key 6 as
     * the balance, so at least seven entries are expected.
     */
    private final List<Integer> queryFieldKeys = new ArrayList<>();

    private BankInputDialog bankInputDialog;
    /**
     * Bank and funds passwords last entered in BankInputDialog; queryBankBalance and doTransfer
     * read them.
     */
    private String editPwd = "";
    private String zjPwd = "";
    /**
     * Loaded lazily by whichever key loader runs first.
     */
    private MIniFile tradeCfg;
    @Override
    protected void loadRequestData() {
        super.loadRequestData();

        // Key lists are filled before the requests go out, so the reply handlers that index
        // queryFieldKeys find entries.
        loadQueryFieldKeys();
        loadTransferFieldKeys();

        requestBankList();
        requestTransferStatus();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE also hides the window content in the recent-apps preview.
        if (QlMobileApp.getInstance().mConfigInfo.isForbidScreenshot()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);//禁止截屏
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The password dialog is closed whenever the screen pauses, so the user must reopen it on
        // return.
        if (bankInputDialog != null && bankInputDialog.isShowing()) {
            bankInputDialog.closeDialog();
        }
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        titleText.setText("银证转账");
    }

    /**
     * 加载转账字段Key
     */
    private void loadTransferFieldKeys() {
        if(tradeCfg == null)
            tradeCfg = app.getTradeCfg();

        // cn holds the entry count, and the entries are named c1..cn. From each entry, comma field
        // 3 is cut out and its colon part 1 is parsed as the key, both as numbered by STD. Keys
        // are appended without clearing the list.
        final int count = tradeCfg.ReadInt("tra_银证转账", "cn", 0);
        for (int i = 0; i < count; i++) {
            final String value = tradeCfg.ReadString("tra_银证转账", "c" + (i+1), "");
            final String filedDesc = STD.getValue(value, 1, ',');
            final String param = STD.getValue(value, 3, ',');
            final int filedKey = STD.getValueInt(param, 1, ':');

            L.i(TAG, "filedKey:" + filedKey);
            transferFieldKeys.add(filedKey);
        }
    }

    /**
     * 加载查询字段Key
     */
    private void loadQueryFieldKeys() {
        if(tradeCfg == null)
            tradeCfg = app.getTradeCfg();

        final int count = tradeCfg.ReadInt("f_303", "cn", 0);
        for (int i = 0; i < count; i++) {
            final String value = tradeCfg.ReadString("f_303", "c" + (i+1), "");
            final String filedDesc = STD.getValue(value, 1, ',');
            final String param = STD.getValue(value, 3, ',');
            final int filedKey = STD.getValueInt(param, 1, ':');

            L.i(TAG, "filedKey:" + filedKey);
            queryFieldKeys.add(filedKey);
        }
    }

    /**
     * The bank list request is sent with an empty bank code, so it is not tied to one bank.
     */
    private void requestBankList() {
        BankDataInfo d = new BankDataInfo();
        d.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        d.Pwd = app.gpAccountInfo.mBasicInfo.PassWord;
        d.yhbm = "";

        if (app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.queryBankList(d);
        }
    }

    private void requestTransferStatus() {
        StockBaseBean d = new StockBaseBean();
        d.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        d.Pwd = app.gpAccountInfo.mBasicInfo.PassWord;

        if (app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.queryStockHolding(d, 1);
        }
    }

    /**
     * 查询银行余额
     */
    private void queryBankBalance() {
        // Sends the current bank code, account and currency and both stored passwords. These must
        // first be set by onBankListReceived and the dialog; otherwise their initial values are
        // sent.
        BankDataInfo d = new BankDataInfo();
        d.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        d.Pwd = app.gpAccountInfo.mBasicInfo.PassWord;
        d.yhbm = bankCode;
        d.yhzh = bankAccount;
        d.yhpwd = editPwd;
        d.zjpwd = zjPwd;
        d.bz = currency;

        L.i("查询银行余额--yhbm:", "" + bankCode);
        if(app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.queryBankTransfer(d);
        }
    }

    /**
     * 处理转账返回的流水号
     */
    private void onQueryFlowNo(MDBF hsReader) {
        // Shows the flow number if the first query key holds one; otherwise it treats the reply as
        // a balance from column 40. In both cases it then opens the transfer search screen.
        hsReader.moveToRow(0);

        String liushuihao = hsReader.getString(queryFieldKeys.get(0));//流水号
        L.i(TAG, "liushuihao:" + liushuihao);
        if (!TextUtils.isEmpty(liushuihao)) {
            showDialog("流水号：" + liushuihao);
        }else {
            String ye = hsReader.getString(40);//银行余额
            showMessageDialog("查询成功", "余额" + ye);
        }

        ARouterUtils.navigate("/options/activity/SearchTransferActivity");
    }

    /**
     * 处理余额查询返回
     */
    private void onQueryBalance(MDBF hsReader) {
        hsReader.moveToRow(0);

        String liushuihao = hsReader.getString(queryFieldKeys.get(0));//流水号
        // Index 6 of queryFieldKeys names the balance column; with fewer than seven keys, get
        // throws.
        String ye = hsReader.getString(queryFieldKeys.get(6 ));//银行余额
        L.i(TAG, "liushuihao:" + liushuihao + ";ye:" + ye);
        showMessageDialog("查询成功", "余额" + ye);
    }

    /**
     * Type 0 queries the balance. Type 1 transfers with direction 1 and type 2 with direction 0,
     * matching the bank-to-securities and securities-to-bank flag pairs chosen in
     * showPasswordDialog. Any other type does nothing.
     */
    private void transferByType(int type) {
        switch (type) {
            case 0:
                queryBankBalance();
                break;
            case 1:
                doTransfer(1);
                break;
            case 2:
                doTransfer(0);
                break;
        }
    }

    /**
     * Sends a transfer with no amount set, built from the activity's bank fields and stored
     * passwords; the reply comes back through mainHandler.
     */
    private void doTransfer(int direction) {
        BankDataInfo d = new BankDataInfo();
        d.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        d.Pwd = app.gpAccountInfo.mBasicInfo.PassWord;
        d.yhbm = bankCode;
        d.zjpwd = zjPwd;
        d.yhzh = bankAccount;
        d.yhpwd = editPwd;
        d.bz = currency;
        d.direction = direction;
        L.i("证券银行互转-zjzh:", d.zjzh);
        L.i("证券银行互转-yhbm:", bankCode+currency);
        if (app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.queryBankRecord(d);
        }
    }

    public void showPasswordDialog(int type) {
        String title = "请输入密码";
        int bankPwdFlag = 0;
        int jsPwdFlag = 0;
        // Without a selected bank there are no password flags, so the action stops with a toast.
        if(selectedBank == null) {
            showShortToast("没有银行账号!");
            return;
        }
        switch (type) {
            case 0:
                bankPwdFlag = selectedBank.yeyhbz;
                jsPwdFlag = selectedBank.yeqsbz;
                break;
            case 1:
                bankPwdFlag = selectedBank.yzqyhbz;
                jsPwdFlag = selectedBank.yzqzjbz;
                break;
            case 2:
                bankPwdFlag = selectedBank.qzyhbz;
                jsPwdFlag = selectedBank.qzzjbz;
                break;
        }
        // getPasswordLabels turns the two flags into labels for the inputs needed. An empty list
        // means no password is asked for, and the action runs at once.
        List<String> bankPwdFlagList = getPasswordLabels(bankPwdFlag, jsPwdFlag);

        if(bankPwdFlagList.size() < 1) {
            transferByType(type);
        } else {
            String bankLabel = "";
            String jsLabel = "";
            if(bankPwdFlagList.size() == 1) {
                // A single label is sorted by its text: one naming the bank fills the bank input,
                // a "cannot query" label aborts, and any other fills the funds input. The bank
                // check runs first. More than two labels leave both inputs empty.
                if(bankPwdFlagList.get(0).contains("银行"))
                    bankLabel = bankPwdFlagList.get(0);
                else if(bankPwdFlagList.get(0).contains("不能查询")) {
                    showShortToast("不支持查询！");
                    return;
                }
                else
                    jsLabel = bankPwdFlagList.get(0);
            } else if(bankPwdFlagList.size() == 2){
                bankLabel = bankPwdFlagList.get(0);
                jsLabel = bankPwdFlagList.get(1);
            }
            bankInputDialog = new BankInputDialog(this);
            bankInputDialog.setTitleText(title);
            bankInputDialog.setPasswordInputs(bankLabel, jsLabel, new BankInputDialog.IOnClickListerner() {

                @Override
                public void onConfirm(String EditPwd, String zjPwd) {
                    showProgress("请求数据,请稍后...");
                    // The passwords are stored on the activity before transferByType because the
                    // request builders read the fields, not these parameters. The outer this is
                    // needed because the parameter zjPwd shadows the field.
                    GPTransferActivity.this.zjPwd =  zjPwd;
                    GPTransferActivity.this.editPwd = EditPwd;
                    transferByType(type);
                }
            });
            bankInputDialog.show();
        }
    }

        /**
     * 银证转账
     * @param mode 划转方向
     * @param fsje 发生金额
     * @param zjPwd 资金密码
     * @param bankPwd 银行密码
     */
        public void transferWithPassword(final int mode, String fsje, String zjPwd, String bankPwd) {
        // Unlike doTransfer, this sends an amount and passwords passed in directly and takes the
        // account from selectedBank; with no selected bank, the account stays unset.
        showProgress(getString(R.string.loading));
        BankDataInfo d = new BankDataInfo();
        d.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        d.Pwd = app.gpAccountInfo.mBasicInfo.PassWord;
        d.yhbm = bankCode;
        d.zjpwd = zjPwd;
        if(selectedBank != null) {
            d.yhzh = selectedBank.yhzh;
        }
        d.yhpwd = bankPwd;
            d.bz = currency;
            d.fsje = fsje;
            d.direction = mode;
            L.i(TAG, "证券银行互转: 资金账号： " + d.zjzh + "银行账号：" + d.yhzh);
            L.i(TAG, "证券银行互转： 银行编码 :" + d.yhbm + " 币种 " + currency + "划转方向" + d.direction);
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.queryBankRecord(d);
        }
    }

    private void onBankListReceived(MDBF hsReader) {

                // Positioned at row 0 before the record count is read.
                hsReader.moveToRow(0);

                int count = hsReader.getRecordCount();//账号个数
                if(bankList != null)
                    bankList.clear();
                // Each record also overwrites bankCode, bankAccount and currency on the activity.
                // After the loop, code, account and currency are set to the selected bank's.
                for (int i = 0; i<count; i++) {
                    hsReader.moveToRow(i);

                    BankDataInfo bankDataInfo = new BankDataInfo();

                    bankAccount = hsReader.getString(22);//银行帐号
                    String yhname = hsReader.getString(21);//银行名称
                    bankCode = hsReader.getString(20);//银行编码
                    currency = hsReader.getInt(6);//币种
                    String bzname = hsReader.getString(15);//币种名称
                    bankDataInfo.yeyhbz = hsReader.getInt(23);//余额 银行密码标志
                    bankDataInfo.yeqsbz = hsReader.getInt(42);//余额 券商密码标志
                    bankDataInfo.qzzjbz = hsReader.getInt(24);//券转 资金密码标志
                    bankDataInfo.qzyhbz = hsReader.getInt(25);//券转 银行密码标志
                    bankDataInfo.yzqzjbz = hsReader.getInt(26);//银转券 资金密码标志
                    bankDataInfo.yzqyhbz = hsReader.getInt(27);//银转券 银行密码标志
                    bankDataInfo.yhsize = hsReader.getInt(29);//协议银行个数

                    L.i(TAG, "yhname:" + yhname + ",yhbm:" + bankCode + ",bz:" + currency + ",bzname:" + bzname);
                    L.i(TAG,  "余额查询 银行密码标志:" + bankDataInfo.yeyhbz + ",余额查询 券商密码标志:" +  bankDataInfo.yeqsbz + ",券转银 资金密码标志:" + bankDataInfo.qzzjbz
                            + ",券转银 银行密码标志:" + bankDataInfo.qzyhbz + ",银转券 资金密码标志:" + bankDataInfo.yzqzjbz + ",银转券 银行密码标志:" + bankDataInfo.yzqyhbz);
                    bankDataInfo.yhname = yhname;
                    bankDataInfo.yhbm = bankCode;
                    bankDataInfo.bz = currency;
                    bankDataInfo.yhzh = bankAccount;

                    bankList.add(bankDataInfo);
                }
                // A refresh keeps the existing selectedBank object rather than one from the new
                // list; only the first load selects index 0.
                if (bankList != null && bankList.size()> 0) {
                    if (selectedBank == null) {
                        selectedBank = bankList.get(0);
                        selectBank(0, "转入现货账户");
                    }
                    // Restores the activity's bank fields from the selection, replacing the values
                    // the per-row loop left behind.
                    bankCode = selectedBank.yhbm;//转入银行编码
                    bankAccount = selectedBank.yhzh;//转入银行账号
                    currency = selectedBank.bz;//币种

                    bankBalanceView.setCurrentPasswordType(selectedBank);
                    bankTransferView.setCurrentPasswordType(selectedBank);
                    if (passwordType != null) {
                        passwordType.setCurrentPasswordType(selectedBank);
                    }
                }
    }

    @Override
    public void onMultiEvent(MultiEvent event) {
        super.onMultiEvent(event);
        // Event type 9 reloads the bank list, which runs onBankListReceived again.
        if (event.getType() == 9) {
            requestBankList();
        }
    }

    @Override
    public void handleMessage2(Message hsMessage) {
        super.handleMessage2(hsMessage);
        // Progress is dismissed for every message before dispatch, including messages this method
        // ignores.
        dismissProgress();
        switch (hsMessage.what) {
            // what 100 carries an MDBF record set, and arg1 picks the handler: 40 bank list, 2
            // available funds, 43 balance, 41 flow number. Payloads of any other type are ignored.
            case 100: {
                L.i(TAG, "what:" + hsMessage.what + " arg1:" + hsMessage.arg1);
                if (hsMessage.arg1 == 40) {
                    if (hsMessage.obj instanceof MDBF) {
                        MDBF mDbfReadList = (MDBF) hsMessage.obj;
                        onBankListReceived(mDbfReadList);
                    }
                } else if (hsMessage.arg1 == 2) {
                    if (hsMessage.obj instanceof MDBF) {
                        MDBF mDbfReadList = (MDBF) hsMessage.obj;
                        onKqzjReceived(mDbfReadList);
                    }
                } else if (hsMessage.arg1 == 43) {
                    if (hsMessage.obj instanceof MDBF) {
                        MDBF mDbfReadList = (MDBF) hsMessage.obj;
                        onQueryBalance(mDbfReadList);
                    }
                } else if(hsMessage.arg1 == 41) {
                    if (hsMessage.obj instanceof MDBF) {
                        MDBF mDbfReadList = (MDBF) hsMessage.obj;
                        onQueryFlowNo(mDbfReadList);
                    }
                }
            }
            break;
            // what 102 carries a text message. For arg1 43, text that contains 流水号 (flow number)
            // opens the transfer search after one second instead of showing a dialog.
            case 102: {
                if (hsMessage.arg1 == 43) {
                    if (hsMessage.obj instanceof String) {
                        if (((String) hsMessage.obj).contains("流水号")) {
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ARouterUtils.navigate("/options/activity/SearchTransferActivity");
                                }
                            }, 1000);
                        } else {
                            showDialog((String)hsMessage.obj);
                        }
                    }
                } else if (hsMessage.arg1 == 41) {
                    if (hsMessage.obj instanceof String) {
                        showDialog((String)hsMessage.obj);
                    }
                }
            }
            break;
        }
    }


    /**
     * 查询可取资金
     */
    public void onKqzjReceived(MDBF hsReader) {
        // Column 29 of row 0 is shown as the available funds.
        hsReader.moveToRow(0);
        String kqzj = hsReader.getString(29);
        L.i(TAG, "kqzj:" + kqzj);
        availableFundsView.setAvailableMoney(kqzj);
    }
}
