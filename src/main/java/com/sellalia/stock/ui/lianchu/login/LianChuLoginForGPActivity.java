/*
 * Runs the stock-trading login screen. It reads login options from the trade config: account
 * types, security modes and an optional branch list. It then checks the account, password and
 * optional on-screen captcha, opens the trade connection through app.mTradegpNet and sends a
 * TradeLoginBean. Replies return through handleMessage2, which moves the flow on: arg1 0 starts
 * the account login, and arg1 1 stores the credentials and leads through optional account-hint,
 * risk and password-change dialogs to initScreenSize. The chosen account type, security mode,
 * branch position, last account and saved account slots persist in app.spUtils, and a BrokersEvent
 * on EventBus rebuilds the server list and reloads the config.
 */
package com.sellalia.stock.ui.lianchu.login;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import cn.seldato.skin.manager.util.StringUtils;

import com.google.gson.Gson;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.Account;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.BrokersEvent;
import com.sellalia.common.bean.BrokersInfo;
import com.sellalia.common.bean.ModfiyPwdBean;
import com.sellalia.common.bean.SdxInfo;
import com.sellalia.common.bean.Shares;
import com.sellalia.common.bean.TradeLoginBean;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.view.LoginPopupWindow;
import com.sellalia.common.view.MultifunctionDialog;
import com.sellalia.common.view.SDXFragmentDialog;
import com.sellalia.common.view.SingleChoiceDialog;
import com.sellalia.hstrade.R;
import com.sellalia.login.LoginEvent;
import com.sellalia.login.RiskCheckData;
import com.sellalia.main.activity.AccountManageActivity;
import com.sellalia.main.activity.AuthCodeActivity;
import com.sellalia.main.activity.TradeActivity;
import com.sellalia.router.ARouterUtils;
import com.sellalia.sdx.RiskCheckActivity;
import com.sellalia.utils.AccountTool;
import com.sellalia.utils.AuthCode;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.L;
import com.sellalia.utils.ListenerUtil;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.MyConsumer;
import com.sellalia.utils.NetUtils;
import com.sellalia.utils.PermissionTipDialogUtils;
import com.sellalia.utils.QueryIPUtil;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.STD;
import com.sellalia.utils.ScreenShotUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Most views send their clicks to onClick below; the broker row uses brokersClickListener instead,
 * and spinner selection uses its own listener.
 */
public final class LianChuLoginForGPActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG15 = LianChuLoginForGPActivity.class.getSimpleName();
    /**
     * Caller code from the from_which_page extra, -1 when absent. It picks the cancel path in
     * initApp (2 uses setResult, anything else posts a LoginEvent) and the routing after success
     * in initScreenSize.
     */
    private int fromWhere = -1;
    private QlMobileApp qlApp;
    private TextView backView; // 返回
    private TextView brokersNameView; // 券商名称
    private ImageView brokersIcon; // 券商图标
    private EditText accountEdit; // 账号
    private EditText pwdEdit; // 密码
    private TextView accountTypeView; // 账户类型
    /**
     * Code of the chosen account type, from the saved account_type_gp preference or else the first
     * config entry. Code 7 is labelled as customer number, and the value is sent as
     * TradeLoginBean.type.
     */
    private int accountType;
    private Button loginButton; // 登录
    private String account;
    /**
     * Unmasked account behind the masked text shown in accountEdit. It is set from the intent,
     * preferences or a 577 activity result, and passed to resolveMaskedAccount when the login
     * button is pressed.
     */
    private String savedAccount;

    private String password;

    //进度条
    private LinearLayout popupAnchor;
    private TextView minuteView;
    private LoginPopupWindow popupWindow;
    private Gson gson = new Gson();
    private SPUtils spUtils;
    private List<String> addressList;
    // 营业部
    private Spinner yybSpinner;
    private RelativeLayout yybLayout;
    private myAdapter yybAdapter = null;
    /**
     * Static, so every instance of this activity shares it; initBusinessSpinner replaces it each
     * time the spinner is rebuilt, and myAdapter reads it.
     */
    private static String[] yybItems = null;// 营业部数组
    private int businessFlag = -1; // -1不显示,1显示
    private String currentYybItem = "";
    /**
     * Spinner position of the chosen branch, not a branch code; saveBusinessCode stores it only
     * when businessFlag is 1.
     */
    private int businessCode = -1;
    private MIniFile zhongtaiCfg;

    private ImageView yybIconView;

    // 帐号选择
    private ImageView userIcon;
    private DialogUtils errorDialog;
    // 是否显示验证码(1显示)
    private int authCodeMode = -1;
    // 验证码
    private EditText authCodeEdit;
    private ImageView authCodeImage; // 验证码
    private final AuthCode authCodeGenerator = new AuthCode();
    /**
     * Current locally generated captcha text, compared with the input in checkAuthCode.
     */
    private String authCode;
    // 验证码布局
    private RelativeLayout authCodeLayout;
    private MIniFile tradeCfg = null;

    // 账户类型
    private final SparseArray<KeyValue> accountTypeList = new SparseArray<>();
    // 安全方式
    private final SparseArray<KeyValue> authCodeList = new SparseArray<>();
    private Button authCodeButton;// 安全方式

    /**
     * Chosen security mode code. 0 is the local image captcha checked in checkAuthCode, 4 sends
     * the typed code as safePwd in sendTradeLogin, and any other value sends an empty safePwd.
     */
    private int safeType; // 安全方式
    private TextView titleView; // 标题
    private TextView clearView;

    // SDX Func
    private final List<RiskCheckData> riskQuestions = new ArrayList<>();
    /**
     * Protocol index parsed from the risk URL and reused by each request of the question chain,
     * then passed on to RiskCheckActivity.
     */
    private String protocolIndex;
    /**
     * New password kept between the password-change request and its arg1 25 reply; the arg1 0
     * login reply also overwrites it with the security-code input.
     */
    private String commandPwd;
    /**
     * True while the server chooser is open; showErrorDialog returns early while it is set.
     */
    private boolean addressSelecting;

    // 取消登录时返回结果
    private void initApp() {
        // A caller that opened this screen with code 2 gets RESULT_CANCELED through setResult; any
        // other caller is told through a LoginEvent posted on EventBus.
        if (fromWhere == 2) {
            setResult(RESULT_CANCELED);
        } else {
            EventBus.getDefault().post(new LoginEvent(RESULT_CANCELED));
        }
    }

    // 登录成功后的处理
    private void initScreenSize() {
        // Final success step, called from loginByType and after a password-change reply. It marks
        // the stock login, stores the account as the last used one and rewrites the saved account
        // slots before routing by fromWhere.
        app.isGpLogin = true;
        L.i(TAG15, "fromWhere:" + fromWhere);
        app.spUtils.putString("account_gp", account);
        removeSavedAccount();

        QlMobileApp mApp = qlApp;
        int environmentName = mApp.environmentName;
        // Credentials go into the account info of the active environment: 1 fills the _FZ copy, 0
        // fills the _ZS copy, and any other value fills neither.
        if (environmentName == 1) {
            AccountInfo.BasicInfo info = mApp.gpAccountInfo_FZ.mBasicInfo;
            info.ZJZH = account; // 资金账号
            info.PassWord = password; // 交易密码
            mApp.isGpLogin_FZ = true;
        } else if (environmentName == 0) {
            AccountInfo.BasicInfo info = mApp.gpAccountInfo_ZS.mBasicInfo;
            info.ZJZH = account; // 资金账号
            info.PassWord = password; // 交易密码
            mApp.isGpLogin_ZS = true;
        }
        if (fromWhere == 2) {
            setResult(RESULT_OK);
        } else if (fromWhere == 3) {
            finish();
        } else if (fromWhere == 5) {
            ARouterUtils.navigate("/options/activity/LockUnlockActivity", context);
        } else if (fromWhere == 10) {
            setResult(988);
        } else if (fromWhere == 9) {
            setResult(RESULT_OK);
        } else if (fromWhere == 14) { // 来自登陆股票交易
            Intent it = new Intent(this, TradeActivity.class);
            it.putExtra("trade_index", 1);
            startActivity(it);
        } else if (fromWhere == 18) {
            QlMobileApp app1 = app;
            if (!(TextUtils.equals(app1.qqAccountInfo.mBasicInfo.NAME, app1.gpAccountInfo.mBasicInfo.NAME))) {
                showShortToast(getResources().getString(R.string.cljy_zhbyz_tip));
                QlMobileApp app2 = app;
                app2.isGpLogin = false;
                app2.mTradegpNet.disconnect();
                return;
            }
            ARouterUtils.navigate("/options/activity/QLPolicyTradeActivity", getIntent(), this);
        }

        saveLoginTime(); // 保存登录时间
        saveBusinessCode();
        finish();
    }

    private void showRiskInfoDialog() {
        // Shown after login when RiskInfo is non-empty, with buttons built from MutualInfo;
        // ForceRiskBJ decides how the chosen value is handled. An empty RiskInfo goes straight to
        // loginByType.
        String riskInfo = qlApp.gpAccountInfo.mBasicInfo.RiskInfo;
        if (!TextUtils.isEmpty(riskInfo)) {
            Bundle bundle = new Bundle();
            bundle.putString("dialog_content", riskInfo);
            bundle.putString("dialog_button", qlApp.gpAccountInfo.mBasicInfo.MutualInfo);
            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
            final String forceRiskBj = qlApp.gpAccountInfo.mBasicInfo.ForceRiskBJ;

            dialog.setDialogButton(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                    dialog.dismiss(); // 关闭提示框
                    // With ForceRiskBJ empty or "0", value "0" stops and any other value continues
                    // the login; the "1" and "2" checks below then match nothing.
                    if (TextUtils.isEmpty(forceRiskBj) || "0".equals(forceRiskBj)) {
                        if ("0".equals(item.value)) {
                            return;
                        } else {
                            loginByType();
                        }
                    }
                    // ForceRiskBJ "1": values "1" and "2" continue the login, while "3" and "4"
                    // open QQBIniURL or start the protocol requests and do not continue the login.
                    if ("1".equals(forceRiskBj)) {
                        if ("0".equals(item.value)) {
                            return;
                        } else if ("1".equals(item.value) || "2".equals(item.value)) {
                            loginByType();
                        } else if ("3".equals(item.value) || "4".equals(item.value)) {
                            String url = qlApp.gpAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(url)) {
                                // A URL starting with http is opened with an ACTION_VIEW intent.
                                // Anything else is split on commas, and the first character of the
                                // second part is the protocol index, e.g. "p,7x" gives "7". This
                                // needs a comma and a non-empty second part.
                                if (url.toLowerCase().startsWith("http") || url.toLowerCase().startsWith("https")) {// 外部链接
                                    final Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    final Uri uri = Uri.parse(url);
                                    intent.setData(uri);
                                    startActivity(intent);
                                } else {// 请求协议
                                    final String[] split = url.split(",");
                                    protocolIndex = split[1].substring(0, 1);
                                    L.d(TAG15, "mutualInfoClick: " + protocolIndex);
                                    // Starts the request chain that handleMessage2 continues for
                                    // arg1 36, 37 and 39.
                                    sendProtocolAgree(protocolIndex);
                                }
                            }
                            return;
                        }
                    }
                    String mutualBJ = qlApp.gpAccountInfo.mBasicInfo.MutualBJ;
                    // ForceRiskBJ "2": when MutualBJ is "1" the chosen value is first reported
                    // with sendMutualValue. For example, value "1" with MutualBJ "1" sends "1" and
                    // then continues the login, while value "0" only reports and stops.
                    if ("2".equals(forceRiskBj)) {
                        if ("0".equals(item.value)) {
                            if ("1".equals(mutualBJ)) {
                                sendMutualValue(item.value);
                            }
                        } else if ("1".equals(item.value) || "2".equals(item.value)) {
                            if ("1".equals(mutualBJ)) {
                                sendMutualValue(item.value);
                                loginByType();
                            } else {
                                loginByType();
                            }
                        } else if ("3".equals(item.value) || "4".equals(item.value)) {
                            String url = qlApp.gpAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(url)) {
                                if (url.toLowerCase().startsWith("http") || url.toLowerCase().startsWith("https")) {// 外部链接
                                    final Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    final Uri uri = Uri.parse(url);
                                    intent.setData(uri);
                                    startActivity(intent);
                                } else {// 请求协议
                                    final String[] split = url.split(",");
                                    protocolIndex = split[1].substring(0, 1);
                                    L.d(TAG15, "mutualInfoClick: " + protocolIndex);
                                    sendProtocolAgree(protocolIndex);
                                }
                            }
                        }
                    }
                }
            });

            dialog.show(getSupportFragmentManager(), "riskInfo");
        } else {
            loginByType();
        }
    }

    private boolean checkAuthCode() {
        // Only the local captcha mode (safeType 0) with authCodeMode 1 is checked. For example,
        // captcha "4821" passes with input "4821", while "4820" fails and draws a new captcha.
        // Other modes pass here.
        if (safeType == 0) {
            String inputCode = authCodeEdit.getText().toString().trim();
            if (authCodeMode == 1) {
                if (inputCode.length() < 1) {
                    showDialog("请输入验证码!");
                    return false;
                }
            } else {
                return true;
            }
            if (!authCode.equals(inputCode)) {
                showDialog("验证码不正确!");
                refreshAuthCode();
                return false;
            }
        }
        return true;
    }

    private void refreshAuthCode() {
        // Makes a new 4-character code and sets its drawing as the image background. The input is
        // cleared, except in debug builds when a mode other than captcha is active, where the
        // typed code is kept.
        authCode = authCodeGenerator.genAuthCode(4);
        authCodeImage.setBackgroundDrawable(authCodeGenerator.createAuthCode(authCode));
        authCodeGenerator.createAuthCode(authCode).getBitmap().recycle();
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (safeType == 0) {
                authCodeEdit.setText("");
            }
        } else {
            authCodeEdit.setText("");
        }
    }

    // 读取保存的营业部位置
    private int getBusinessCode() {
        // Spinner position that saveBusinessCode stored under Busines_Code.
        return !TextUtils.isEmpty(app.spUtils.getInt("Busines_Code") + "") ? app.spUtils.getInt("Busines_Code") : 0;
    }

    private void loginByType() {
        // loginType "1" in the returned account info forces the password-change dialog first, and
        // its success reply later calls initScreenSize; any other value completes the login at
        // once.
        if ("1".equals(app.gpAccountInfo.mBasicInfo.loginType)) {
            showModifyPwdDialog();
        } else {
            initScreenSize();
        }
    }

    /**
     * 加载交易配置
     */
    private void loadTradeConfig() {
        // Loaded once and reused; updateBrokers reloads it after resetting the config file, so a
        // broker switch reaches the parsing below.
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        String accType = tradeCfg.ReadString("login", "账号类型", ""); // 账户类型
        String safeTypeNames = tradeCfg.ReadString("login", "安全方式", ""); // 安全方式
        app.fileVersion = tradeCfg.ReadString("base", "ver", "");
        // Account types are "|"-separated entries, with the label at comma part 1 and the code at
        // part 2. For example, "A,1|B,7" gives two items. An empty setting still splits into one
        // empty element, so accountTypeList always has an entry at index 0.
        final String[] accTypeArr = accType.split("\\|");
        // 只有一个账号类型，隐藏图标
        if (accTypeArr.length <= 1) {
            findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }
        // 解析账号类型
        accountTypeList.clear();
        if (accTypeArr.length > 0) {
            for (int i = 0; i < accTypeArr.length; i++) {
                KeyValue kv = new KeyValue();
                kv.label = STD.getValue(accTypeArr[i], 1, ',');
                kv.code = STD.getValueInt(accTypeArr[i], 2, ',');
                STD.getValueInt(accTypeArr[i], 3, ',');
                accountTypeList.put(i, kv);
            }
        }
        // 账户类型预设置(默认:第一个|记录:保存)
        int tmpType = app.spUtils.getInt("account_type_gp", -1);
        // -1 means no saved choice, so the first configured code is used.
        if (tmpType == -1) {
            tmpType = accountTypeList.get(0).code;
        }
        if (tmpType == 7) {
            accountTypeView.setText("账户类型(客户号)");
        } else {
            accountTypeView.setText("账户类型(资金账号)");
        }
        accountType = tmpType;

        // 解析安全方式
        final String[] safeTypeNamesArr = safeTypeNames.split("\\|");
        authCodeList.clear();
        if (accTypeArr.length > 0) {
            for (int i = 0; i < safeTypeNamesArr.length; i++) {
                KeyValue kv = new KeyValue();
                kv.label = STD.getValue(safeTypeNamesArr[i], 1, ',');
                kv.code = STD.getValueInt(safeTypeNamesArr[i], 3, ',');
                STD.getValueInt(safeTypeNamesArr[i], 2, ',');
                authCodeList.put(i, kv);
            }
        }
        // Must run after authCodeList is filled, because it picks the mode and sets the input
        // views from that list.
        updateAuthCodeView();
        initBusinessSpinner(); // 营业部配置
    }

    /**
     * 清除本地记录中与当前登录账号相同的账号，再重新保存
     */
    private void removeSavedAccount() {
        // Scans slots GP_Account0 to GP_Account{COUNTGP} and clears the first slot whose accName
        // equals the login account; saveGpAccount then appends the account in a new slot. For
        // example, with COUNTGP 3 it checks slots 0 to 3, the account lands in slot 4, and
        // GPACCOUNTVELUE becomes 4.
        for (int i = 0; i < app.COUNTGP + 1; i++) {
            if (AccountTool.getUser(gson, spUtils, "GP_Account" + i) != null) {
                if (TextUtils.equals(AccountTool.getUser(gson, spUtils, "GP_Account" + i).accName, account)) {
                    AccountTool.clearUser(spUtils, "GP_Account" + i);
                    break;
                }
            }
        }
        saveGpAccount();
        QlMobileApp mApp = app;
        mApp.spUtils.putInt("GPACCOUNTVELUE", mApp.COUNTGP);// 登录成功后，记录账户个数
    }

    private void updateAuthCodeView() {
        // 解析安全方式
        if (authCodeList.size() > 0) {
            // 安全方式预设置  默认空
            int tmpType = app.spUtils.getInt("auth_code_gp", -1);
            // The saved auth_code_gp wins; -1 means nothing was saved, so the first configured
            // mode is used.
            if (tmpType == -1) {
                tmpType = authCodeList.get(0).code;
            }
            // With one configured mode there is nothing to choose. Captcha (code 0) hides the
            // selector button and shows the image, and any other mode shows the button with that
            // mode's label and a hidden numeric input.
            if (authCodeList.size() == 1) {
                if (authCodeList.get(0).code == 0) {
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeButton.setVisibility(View.GONE);// 安全方式
                    authCodeImage.setVisibility(View.VISIBLE);
                    authCodeEdit.setHint("请输入验证码");
                } else {
                    authCodeImage.setVisibility(View.GONE);
                    authCodeButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请口令验证码");
                    authCodeEdit.setText("");
                    authCodeButton.setText(authCodeList.get(0).label); // 安全方式
                }
            } else {
                // With several modes the button shows the label of the mode matching tmpType. If
                // none matches, the button text is left unchanged.
                for (int i = 0; i < authCodeList.size(); i++) {
                    if (authCodeList.get(i).code == tmpType) {
                        authCodeButton.setText(authCodeList.get(i).label);
                        break;
                    }
                }
                if (tmpType == 0) {
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeImage.setVisibility(View.VISIBLE);
                    authCodeButton.setVisibility(View.VISIBLE);// 安全方式
                    authCodeEdit.setHint("请输入验证码");
                } else {
                    authCodeImage.setVisibility(View.GONE);
                    authCodeButton.setVisibility(View.VISIBLE);// 安全方式
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请输入口令验证码");
                    authCodeEdit.setText("");
                }
            }
            // safeType is updated only when at least one mode is configured; otherwise it keeps
            // its earlier value.
            safeType = tmpType;
        }
    }

    private void initBrokers() {
        // Runs only when the login section's qsdm setting is 0. A saved nonzero brokers_code
        // restores that broker through updateBrokers, which also reloads the trade config;
        // otherwise the name asks the user to choose one.
        if (iniFile.ReadInt("login", "qsdm", -1) == 0) {
            if (app.spUtils.getInt("brokers_code") != 0) {
                app.mBrokersInfo = new BrokersInfo();
                app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
                app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
                updateBrokers(app.mBrokersInfo);
            } else {
                brokersNameView.setText("请选择券商");
            }
            // 帐号选择
            findViewById(R.id.iv_accType).setOnClickListener(this); // 账户类型
            // The broker row opens the broker chooser only when no broker is set yet or no trade
            // login is active.
            if (app.mBrokersInfo == null || !app.isTradeLogin) {
                findViewById(R.id.rl_account).setOnClickListener(brokersClickListener);
            }
        }
    }

    private void saveBusinessCode() {
        if (businessFlag == 1) {
            app.spUtils.putInt("Busines_Code", businessCode);
        }
    }

    private void saveGpAccount() {
        // COUNTGP is raised first, so the record takes the next slot number. The record holds the
        // account, the password and one Shares entry for each shareholder account in
        // gpAccountInfo.gdzhList.
        app.COUNTGP++;
        Account account1 = new Account();
        account1.accName = this.account;
        account1.accPwd = this.password;
        for (AccountInfo.StockHolderInfo sh : app.gpAccountInfo.gdzhList) {
            String tmpSH = sh.gdzh;
            Shares shares = new Shares();
            shares.shaName = tmpSH;
            account1.lst.add(shares);
        }
        AccountTool.saveUser(account1, gson, spUtils, "GP_Account" + app.COUNTGP);
    }

    @SuppressLint("SimpleDateFormat")
    private void saveLoginTime() {
        // 获取当前时间
        final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        final Date curDate = new Date(System.currentTimeMillis());
        final String time = formatter.format(curDate);
        L.e("当前时间：" + time);
        app.spUtils.putString("login_time_gp", time + "");
    }

    private void initBusinessSpinner() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        // "yes" shows the branch row; any other value, including the "no" default for a missing
        // key, hides it.
        String defaultBusiness = tradeCfg.ReadString("login", "是否需要设置营业部", "no"); // yes,no
        if (TextUtils.equals(defaultBusiness, "yes")) {
            businessFlag = 1;
        } else {
            businessFlag = -1;
        }
        if (businessFlag == 1) {
            yybLayout.setVisibility(View.VISIBLE);
            zhongtaiCfg = app.getTradZtMIniFile();
            // DepAccount gives the entry count N, and keys dep1 to depN are read. Each non-empty
            // entry is stored as part 1 plus "," plus the integer at part 3, e.g. "North" and 12
            // become "North,12". Empty entries stay null.
            int depCount = zhongtaiCfg.ReadInt("trade_zhongtai", "DepAccount", 0);
            yybItems = new String[depCount];
            for (int i = 0; i < depCount; i++) {
                String tmpCfg = zhongtaiCfg.ReadString("trade_zhongtai", "dep" + (i + 1), ""); // dep1-depn
                if (tmpCfg.length() > 0) {
                    String tmpyyb = STD.getValue(tmpCfg, 1, ',');
                    int tmpyybValue = STD.getValueInt(tmpCfg, 3, ',');
                    yybItems[i] = tmpyyb + "," + tmpyybValue;
                }
            }
            yybAdapter = new myAdapter();
            yybSpinner.setAdapter(yybAdapter);
            yybSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The text after the comma becomes app.yybCode, which sendTradeLogin sends as
                    // code_yyb.
                    currentYybItem = yybItems[position];
                    businessCode = position; // 记录当前的Position
                    app.yybCode = currentYybItem.split(",")[1]; // yyb代码
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // Restores the saved position; this fires onItemSelected, which sets app.yybCode
            // before any login.
            yybSpinner.setSelection(getBusinessCode());
        } else {
            yybLayout.setVisibility(View.GONE);
        }
    }

    private void showAddressDialog() {
        // Lists the saved trade server entries, showing STD.getValue part 2 with '|' of each. The
        // entry equal to app.mConnectAddress.gpAddress is marked and preselected, and index 0 is
        // preselected if none matches.
        List<String> arr = (List<String>) app.spUtils.getArray("addr_trade_gp");
        String tmpSelAddr = app.mConnectAddress.gpAddress;
        if (arr == null || arr.size() < 1)
            return;
        final List<String> finalArr = arr;
        List<String> list = new ArrayList<>();
        int iconIndex = 0;
        for (int i = 0; i < arr.size(); i++) {
            String tmp = STD.getValue(arr.get(i), 2, '|');
            if (TextUtils.equals(arr.get(i), tmpSelAddr)) {
                tmp = tmp + " (当前连接服务器)";
                iconIndex = i;
            }
            list.add(tmp);
        }
        // While set, connection error dialogs are suppressed. The chosen entry is then used as the
        // only address for a new login attempt.
        addressSelecting = true;
        SingleChoiceDialog dialog = new SingleChoiceDialog(this);
        dialog.setTitle("选择交易服务器");
        dialog.setChoiceList(list, iconIndex, new SingleChoiceDialog.IOnClickListener() {
            @Override
            public void onChoose(String choose, int position) {
                List<String> arrs = new ArrayList<>();
                arrs.add(finalArr.get(position));
                L.i("address==选择==>" + arrs.get(0));
                loginWithAddresses(arrs);
                addressSelecting = false;
            }
        });
        dialog.show();
    }

    // 修改口令
    private void showModifyPwdDialog() {
        // Opened when loginType is "1"; the dialog's confirm action passes the inflated view to
        // modfiyPwd, which reads the three password fields from it.
        View dialogView = getLayoutInflater().inflate(R.layout.ql_dialog_command_pwd, null);
        MultifunctionDialog d = new MultifunctionDialog(this);
        d.setDialogTitle("修改口令");
        d.showCustomView(dialogView, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoose(String item, int position) {
                modfiyPwd(dialogView);
            }
        });
        d.show();
    }

    private void modfiyPwd(View view) {
        EditText oldPwdEdit = view.findViewById(R.id.et_pwd);
        EditText newPwdEdit = view.findViewById(R.id.et_newPwd);
        EditText confirmPwdEdit = view.findViewById(R.id.et_confirmPwd);
        String oldPwd = oldPwdEdit.getText().toString().trim();
        // Each field must be non-empty and the new password must match its confirmation.
        // commandPwd is set before sending, so the arg1 25 reply stores the new value.
        if (TextUtils.isEmpty(oldPwd)) {
            showShortToast("请输入原密码");
            return;
        }
        String newPwd = newPwdEdit.getText().toString().trim();
        if (TextUtils.isEmpty(newPwd)) {
            showShortToast("请输入新密码");
            return;
        }
        String confirmPwd = confirmPwdEdit.getText().toString().trim();
        if (TextUtils.isEmpty(confirmPwd)) {
            showShortToast("请输入确认密码");
            return;
        }
        if (!TextUtils.equals(newPwd, confirmPwd)) {
            showShortToast("新密码与确认密码不一致,请重新输入");
            return;
        }
        commandPwd = newPwd;
        sendModifyPwd(oldPwd, newPwd, 4);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the AuthCodeActivity started in initData, and cancelling it closes
        // this login screen. Result 577 carries an account in account_gp_zjzh, which is kept
        // unmasked in savedAccount and shown masked.
        if (requestCode == 1 && resultCode == RESULT_CANCELED) {
            finish();
        } else if (resultCode == 577) {
            savedAccount = data.getStringExtra("account_gp_zjzh");
            accountEdit.setText(StringUtils.maskAccount(data.getStringExtra("account_gp_zjzh")));
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        }
    }

    @Override
    public void onClick(View view) {
        int img = view.getId();
        if (img == R.id.btn_login_trade) {
            // Checks in order: network, account, password, captcha, privacy consent, phone-state
            // permission. Any failure stops before a connection is made.
            String inputAccount = accountEdit.getText().toString().trim();
            password = pwdEdit.getText().toString().trim();
            if (!NetUtils.isNetWorkConnected(this)) {
                showDialog("请检查网络是否连接!");
                return;
            } else if (TextUtils.isEmpty(inputAccount)) {
                showShortToast("输入账户不能为空！");
                return;
            } else {
                // a masked account is looked up among the saved stock accounts only
                account = StringUtils.resolveMaskedAccount(inputAccount, savedAccount, true);
            }
            if (TextUtils.isEmpty(password)) {
                showShortToast("输入密码不能为空！");
                return;
            }
            if (checkAuthCode()) {
                if (!checkPrivacyAgreed(R.id.cb_agree)) {
                    return;
                }
                // Without the permission only the tip dialog is shown. In this class the login
                // then resumes only from onRequestPermissionsResult with code 122.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    PermissionTipDialogUtils.getInstance().showPermissionTip(this);
                    PermissionTipDialogUtils.getInstance().mPermissionOnclickLisenner = new PermissionTipDialogUtils.PermissionOnclickLisenner() {
                        @Override
                        public void confirm() {
                            PermissionTipDialogUtils.getInstance().showPermissionPhoneDialog(activity);
                        }

                        @Override
                        public void cancle() {

                        }
                    };
                } else {
                    L.i(TAG15, "READ_PHONE_STATE Permission 已授权");
                    // Device identifiers are read into the app before connecting, because
                    // sendTradeLogin copies them into the login bean.
                    app.IMEI = NetUtils.getIMEI(activity);
                    app.IMSI = NetUtils.getIMSI(activity);
                    app.ICCID = NetUtils.getICCID(activity);
                    app.LINENUMBER = NetUtils.getLineNumber(activity);
                    loginWithAddresses(addressList);
                }
            }
        } else if (img == R.id.layout_logingp_on) {
            popupWindow = new LoginPopupWindow(this, 1);
            popupWindow.setAnimationStyle(R.style.PopupAnimation);

            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                popupWindow.showAtLocation(popupAnchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                popupWindow.isShowing();
                popupWindow.setPopupWinBack(new LoginPopupWindow.PopupWinBack() {
                    @Override
                    public void onSelect(String result) {
                        // The chosen minute value is shown, saved under ProgressTimeGP_progress
                        // and applied to app.ProgressTimeGP; initListeners reads it back on the
                        // next start.
                        minuteView.setText(result + "分钟");
                        app.spUtils.putString("ProgressTimeGP_progress", result);
                        app.ProgressTimeGP = result;
                    }
                });
            }
        } else if (img == R.id.tv_back) {// 返回
            initApp();
            finish();
        } else if (img == R.id.iv_yyb2) {// 营业部
            yybSpinner.performClick();
        } else if (img == R.id.iv_user) {// 用户展开
            Intent it = new Intent(this, AccountManageActivity.class);
            it.putExtra("from_which_page_account", 14);
            startActivityForResult(it, 2);
        } else if (img == R.id.iv_authCode) {// 验证码图片
            refreshAuthCode();
        } else if (img == R.id.iv_accType) { // 账户类型(资金账号)
            // The type and mode choosers open only when there is more than one option.
            if (accountTypeList.size() <= 1) return;
            showAccountTypeDialog(accountTypeList);
        } else if (img == R.id.bt_check) {// 安全方式
            if (authCodeList.size() <= 1) return;
            showAuthCodeTypeDialog(authCodeList);
        } else if (img == R.id.tv_clear) {
            accountEdit.setText("");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 屏蔽Activity录屏功能
        if (QlMobileApp.getInstance().mConfigInfo.isForbidScreenshot()) {
            // FLAG_SECURE makes Android block screenshots and screen recording of this window when
            // the config forbids them.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    // EventBus 券商切换
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        // A null broker is ignored. updateBrokers must run first, because it rewrites
        // addr_trade_gp, which the address list below is rebuilt from.
        BrokersInfo info = event.getBrokers();
        if (info == null) return;
        // 交易服务器切换
        updateBrokers(info);
        addressList = filterFirstContaining(app.spUtils.getArray("addr_trade_gp"),
                app.spUtils.getString("select_addr_trade_gp"));

        // 保存选择的券商
        app.spUtils.putInt("brokers_code", info.qsdm);
        app.spUtils.putString("brokers_name", info.qsName);
    }

    @Override
    public void onRequestPermissionsResult(int code, String[] permissions, int[] grantResults) {
        // Request code 122: granted reads the real identifiers, denied uses placeholder values.
        // Either way the login continues with the current address list.
        if (code == 122) {
            PermissionTipDialogUtils.getInstance().permissionPhoneDialogDismiss();
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                app.IMEI = NetUtils.getIMEI(activity);
                app.IMSI = NetUtils.getIMSI(activity);
                app.ICCID = NetUtils.getICCID(activity);
                app.LINENUMBER = NetUtils.getLineNumber(activity);
            } else {
                app.IMEI = "NoPermissionGetIMEI";
                app.IMSI = "NoPermissionGetIMSI";
                app.ICCID = "";
                app.LINENUMBER = "";
            }
            loginWithAddresses(addressList);
            app.isShowPermission = false;
        }
    }

    @Override
    protected void onRegisterConfirmed() {
        // When gpSdxEnable is set, a non-empty AccountHint is shown first and its OK button leads
        // to the risk dialog; otherwise the flow goes straight to loginByType.
        if (qlApp.gpSdxEnable) {
            String accoutHint = qlApp.gpAccountInfo.mBasicInfo.AccountHint;
            if (!TextUtils.isEmpty(accoutHint)) {
                Bundle bundle = new Bundle();
                bundle.putString("dialog_content", accoutHint);
                bundle.putString("dialog_button", getString(R.string.ql_ok));
                final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
                dialog.setDialogButton(new SDXFragmentDialog.SDXDialogButton() {
                    @Override
                    public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                        dialog.dismiss(); // 关闭提示框
                        showRiskInfoDialog();
                    }
                });
                dialog.show(getSupportFragmentManager(), "accounthint");
            } else {
                showRiskInfoDialog();
            }
        } else {
            loginByType();
        }
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initTitleBar() {
        try {
            // Any exception while reading the extra is only logged, and fromWhere stays -1.
            fromWhere = getIntent().getIntExtra("from_which_page", -1);
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        // Defaults to 0, which hides the captcha row in initListeners and skips the captcha check.
        authCodeMode = iniFile.ReadInt("LoginAuthCode", "authcode", 0); // 是否需要验证码
        // 控件初始化
        titleView = findViewById(R.id.tv_title);
        backView = findViewById(R.id.tv_back); // 返回
        brokersNameView = findViewById(R.id.tv_qs); // 券商
        brokersIcon = findViewById(R.id.iv_qsicon); // 券商图标
        accountEdit = findViewById(R.id.et_user); // 账号
        pwdEdit = findViewById(R.id.et_pwd); // 密码
        accountTypeView = findViewById(R.id.tv_type); // 账户类型
        loginButton = findViewById(R.id.btn_login_trade); // 登录

        popupAnchor = findViewById(R.id.layout_logingp_on); // 层叠
        minuteView = findViewById(R.id.tv_logingp_minute);

        yybSpinner = findViewById(R.id.spinner_yyb);// 营业部
        TextView yybTextView = findViewById(R.id.tv_yyb);
        yybLayout = findViewById(R.id.rl_yyb_code);
        yybIconView = findViewById(R.id.iv_yyb2);
        userIcon = findViewById(R.id.iv_user);// 用户
        authCodeEdit = findViewById(R.id.et_authCode);// 验证码
        authCodeImage = findViewById(R.id.iv_authCode);
        authCodeLayout = findViewById(R.id.rl_login_authcode);// 验证码布局
        clearView = findViewById(R.id.tv_clear);
        spUtils = SPUtils.getInstance(this);
        QlMobileApp mApp = app;
        // The saved slot count is restored before any login, so saveGpAccount continues numbering
        // after the existing slots.
        mApp.COUNTGP = mApp.spUtils.getInt("GPACCOUNTVELUE");// 得到SP中存的是账户的个数
        authCodeButton = findViewById(R.id.bt_check);// 安全方式
        accountEdit.addTextChangedListener(authWatcher);
        ListenerUtil.setCheckPrivacyView(this, null, R.id.tv_check_privacy);
        if (ScreenShotUtil.isSupportNewPrivacyBroker()) {
            initPrivacyCheckBox(R.id.cb_agree); // 隐私权限同意
        }
        // Both the account and password fields accept digits only, and the password stays hidden.
        accountEdit.setInputType(InputType.TYPE_CLASS_NUMBER);// 券商账号限制只输入数字
        pwdEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);

        //显示环境状态
        updateEnvironmentLabel(R.id.rl_environment, R.id.tv_environment);
    }

    @Override
    protected void loadRequestData() {
        backView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        popupAnchor.setOnClickListener(this);
        yybLayout.setOnClickListener(this);
        yybIconView.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        authCodeImage.setOnClickListener(this);
        findViewById(R.id.iv_accType).setOnClickListener(this); // 账号类型
        authCodeButton.setOnClickListener(this); // 安全方式
        clearView.setOnClickListener(this);
        // Password touches go through ListenerUtil.onTouchListener together with keyBoardDialog.
        pwdEdit.setOnTouchListener(ListenerUtil.onTouchListener(keyBoardDialog));
    }

    private void sendModifyPwd(final String oldPwd, final String newPwd, int type) {
        // Sends the stored account and trade password together with the old and new values. Type 4
        // comes from modfiyPwd, and the reply goes to mainHandler, where arg1 25 marks success.
        ModfiyPwdBean bean = new ModfiyPwdBean();
        AccountInfo.BasicInfo baseInfo = app.gpAccountInfo.mBasicInfo;
        bean.zjzh = baseInfo.ZJZH;
        bean.tradePwd = baseInfo.PassWord;
        bean.pwd = oldPwd;
        bean.newPwd = newPwd;
        bean.pwdType = type;
        if (app == null || app.mTradegpNet == null)
            return;
        app.mTradegpNet.setHandler(mainHandler);
        app.mTradegpNet.modifyPassword(bean);
    }

    private void loginWithAddresses(List<String> addresses) {
        // app.initGpTradeNet builds the connection for the given addresses, and a null result
        // means there is no address to use. If not yet connected, only registerEventBus is called
        // here; if already connected, loginTrade is called with a fixed version string.
        showProgress("登录中，请稍侯...");
        app.initGpTradeNet(addresses);
        if (app.mTradegpNet == null) {
            Toast.makeText(this, "无股票交易连接地址", Toast.LENGTH_SHORT).show();
            dismissProgress();
            return;
        }
        app.mTradegpNet.setHandler(mainHandler);
        L.i(TAG15, "是否断开连接：" + app.mTradegpNet.isConnected());
        if (!app.mTradegpNet.isConnected()) {
            app.mTradegpNet.registerEventBus();
        } else {
            app.mTradegpNet.loginTrade("20090514.01");
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // SMS verification is required only when no phone is saved. Environment 1 takes the switch
        // from mConfigInfo and other environments from the SmsSwitch ini key, and both open
        // AuthCodeActivity with request code 1.
        qlApp = QlMobileApp.getInstance();
        String phone = app.spUtils.getString("phone");
        MyConsumer myConsumer = o -> {
            Intent intentAuth = new Intent(this, AuthCodeActivity.class);
            intentAuth.putExtra("from_which_page", 10);
            startActivityForResult(intentAuth, 1);
        };
        QlMobileApp mApp = app;
        if (mApp.environmentName == 1) {
            if (mApp.mConfigInfo.isSmsVerifyEnabled() && TextUtils.isEmpty(phone)) {
                myConsumer.accept("");
            }
        } else {
            if (iniFile.ReadInt("SmsSwitch", "switch", 0) == 1 && TextUtils.isEmpty(phone)) {
                myConsumer.accept("");
            }
        }

        setContentView(R.layout.ql_activity_login_gp);

    }

    @Override
    public void handleMessage2(Message msg) {
        switch (msg.what) {
            // 107: login error. arg1 1 shows the connection-failure dialog; otherwise a String obj
            // is toasted. A new captcha is drawn in both cases.
            case 107: // 登录 错误
                app.isGpLogin = false;
                dismissProgress();
                if (msg.arg1 != 1) {
                    if (msg.obj instanceof String) {
                        showShortToast((String) msg.obj);
                    }
                } else {
                    showErrorDialog("连接交易服务器失败!");
                }
                refreshAuthCode();
                break;
            case 100: //登录返回
                // arg1 0: the password and security code are read again from the inputs, and the
                // account login is sent with the public IP.
                if (msg.arg1 == 0) {
                    final LianChuLoginForGPActivity loginActivity = this;
                    loginActivity.password = loginActivity.pwdEdit.getText().toString().trim();
                    loginActivity.commandPwd = loginActivity.authCodeEdit.getText().toString().trim();

                    loginWithRealIp(loginActivity.account, loginActivity.password, loginActivity.accountType);
                } else if (msg.arg1 == 1) {
                    // arg1 1: the chosen security and account settings plus both passwords go into
                    // the account info. If showRegisterInfo returns true the flow stops here;
                    // otherwise onRegisterConfirmed continues it.
                    dismissProgress();
                    AccountInfo.BasicInfo info = this.app.gpAccountInfo.mBasicInfo;
                    info.safeType = this.safeType;
                    info.accountType = this.accountType;
                    info.PassWord = this.password;
                    info.CommandPassWord = this.commandPwd;
                    if (showRegisterInfo()) {
                        break;
                    } else {
                        onRegisterConfirmed();
                    }
                } else if (msg.arg1 == 25) {// 认证口令修改成功
                    showShortToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    app.gpAccountInfo.mBasicInfo.CommandPassWord = this.commandPwd;
                    initScreenSize();
                    saveLoginTime();// 保存登录时间
                    saveBusinessCode();
                    finish();
                } else if (msg.arg1 == 36) {// 取试题信息成功
                    L.e(TAG15, "handlerRecvMsg: 取试题信息成功");
                    MDBFNew bf16 = (MDBFNew) msg.obj;
                    riskQuestions.clear();
                    int num = bf16.getRecordCount();
                    for (int j = 0; j < num; j++) {
                        bf16.moveToRow(j);
                        int quest_no_330 = bf16.getInt(682);
                        String title_580 = bf16.getString(685);
                        RiskCheckData data = new RiskCheckData();
                        data.questNo = quest_no_330;
                        data.orderNum = (j + 1);
                        data.title = data.orderNum + "、" + title_580;
                        riskQuestions.add(data);
                    }
                    sendProtocolRefuse(protocolIndex);
                } else if (msg.arg1 == 37) {// 取试题答案成功
                    L.e(TAG15, "handlerRecvMsg: 取取答案信息成功");
                    MDBFNew bf16 = (MDBFNew) msg.obj;
                    int num = bf16.getRecordCount();
                    for (int j = 0; j < num; j++) {
                        bf16.moveToRow(j);
                        String item_Value_598 = bf16.getString(687);
                        int quest_no_330 = bf16.getInt(682);
                        RiskCheckData data = RiskCheckData.getDataFromQuestNo(quest_no_330, riskQuestions);
                        if (data != null) {
                            data.chooseItem.add(item_Value_598);
                        }
                    }
                    sendProtocolCancel(protocolIndex);
                } else if (msg.arg1 == 39) {// 取试卷成功
                    L.e(TAG15, "handlerRecvMsg: 取试卷信息成功");
                    MDBFNew bf16 = (MDBFNew) msg.obj;
                    String paperTitle = bf16.getString(693);
                    try {
                        Intent intent = new Intent(this, RiskCheckActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("paper_title", paperTitle);
                        bundle.putString("protical_index", protocolIndex);
                        bundle.putInt("from_where", 2);
                        bundle.putSerializable("paper_item", (Serializable) riskQuestions);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } catch (Exception e) {
                        L.e(e.getMessage());
                    }
                }
                break;
            case 102: //登录失败返回值
                if (msg.obj instanceof String) {
                    if (!isSubHandError) {
                        String result = (String) msg.obj;
                        // PAD设备绑定逻辑
                        if (iniFile.ReadInt("login", "qsdm", 0) == 34 && result.contains("您的账户已做过机器绑定")) {
                            L.e("您的账户已做过机器绑定");
                            safeType = 1;
                            loginWithRealIp(account, password, accountType);
                            return;
                        }
                        // Hidden here, because the two earlier branches either return or retry.
                        dismissProgress();
                        if (result.contains("连接交易服务器失败")) { // 连接交易服务器失败
                            showErrorDialog("连接交易服务器失败!");
                            return;
                        }

                        // 显示登录错误
                        if (errorDialog == null || !errorDialog.isShowing()) {
                            showDialog((String) msg.obj);
                        }
                    }
                }
                refreshAuthCode();
                break;
            case 205:// 连接服务器错误
                // 205 tells a missing network (toast) apart from an unreachable server (dialog
                // offering the server chooser).
                dismissProgress();
                if (NetUtils.isNetWorkConnected(activity)) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(this, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
                break;
            default:
        }
    }

    private void showAccountTypeDialog(final SparseArray<KeyValue> accountTypeList) {
        // Preselects the entry whose code equals accountType, or index 0 if none matches. The
        // choice is saved and relabels the type view, with 7 shown as customer number.
        String[] arr = new String[accountTypeList.size()];
        int curIndex = 0;
        for (int i = 0; i < accountTypeList.size(); i++) {
            if (accountTypeList.get(i).code == accountType)
                curIndex = i;
            arr[i] = accountTypeList.get(i).label;
        }
        MultifunctionDialog d = new MultifunctionDialog(this);
        d.showChoiceListWithIndex(arr, curIndex, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoose(String item, int position) {
                // 账户类型预设置(默认:第一个|记录:保存)
                app.spUtils.putInt("account_type_gp", accountTypeList.get(position).code);
                accountType = accountTypeList.get(position).code;
                if (accountTypeList.get(position).code == 7) {
                    accountTypeView.setText("账户类型(客户号)");
                } else {
                    accountTypeView.setText("账户类型(资金账号)");
                }
            }
        });
        d.show();
    }

    private void loginWithRealIp(String account1, String password1, int accountT) {
        // Falls back to the local device address when the public IP lookup fails, so a login is
        // sent either way.
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doFailure() {
                sendTradeLogin(account1, password1, accountT, NetUtils.getLocalIpAddress());
            }

            @Override
            public void doSuccess(String realIp) {
                sendTradeLogin(account1, password1, accountT, realIp);
            }
        });
    }

    private void sendTradeLogin(final String account1, final String password1, int accountT, String realIp) {
        // att and market are fixed at 0. The branch code and device identifiers come from app
        // fields set earlier in the flow.
        TradeLoginBean bean = new TradeLoginBean();
        bean.type = accountT;
        bean.att = 0;
        bean.market = 0;
        bean.account = account1;
        bean.tradePwd = password1;
        bean.phone = app.spUtils.getString("phone");
        bean.ip = realIp;
        bean.mac = NetUtils.getLocalMacAddress(this);
        bean.imei = app.IMEI;
        bean.imsi = app.IMSI;
        bean.iccid = app.ICCID;
        bean.lineNumber = app.LINENUMBER;
        bean.version = app.ql_version; // APP版本号
        bean.code_yyb = app.yybCode; // 营业部代码
        bean.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE; // 手机型号,手机系统版本号
        // Only mode 4 sends the typed code as safePwd; every other mode sends an empty string.
        if (safeType == 4) {
            bean.safeType = safeType;
            bean.safePwd = authCodeEdit.getText().toString().trim();// 安全方式口令
        } else {
            bean.safeType = safeType;// 安全方式
            bean.safePwd = "";// 安全方式口令
        }
        bean.fileVersion = app.fileVersion; // 配置文件版本号
        // The bean is still saved below when there is no connection.
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.login(bean);
        }
        // The serialized bean is stored under gplogin_info and also under an environment-specific
        // key for environments 1 and 0.
        app.spUtils.putString("gplogin_info", new Gson().toJson(bean));
        String gsonData = new Gson().toJson(bean);
        app.spUtils.putString("gplogin_info", gsonData);

        QlMobileApp mApp = qlApp;
        int environmentName = mApp.environmentName;
        if (environmentName == 1) {
            mApp.spUtils.putStringNew("gplogin_info_fz", gsonData);
        } else if (environmentName == 0) {
            mApp.spUtils.putStringNew("gplogin_info_zs", gsonData);
        }
    }

    private void updateBrokers(BrokersInfo info) {
        brokersNameView.setText(info.qsName);
        app.mBrokersInfo = info;
        // The icon is looked up by name, e.g. qsdm 12 looks for mipmap appicon_12; a missing
        // resource (id 0) falls back to login_icon.
        String brokersIconUri = "appicon_" + info.qsdm;
        int resId = getResources().getIdentifier(brokersIconUri, "mipmap", context.getPackageName());
        L.i(TAG15, "imgId:" + resId);
        if (resId == 0) {
            resId = R.mipmap.login_icon;
        }
        brokersIcon.setImageResource(resId);
        HashSet<String> set = new HashSet<String>();
        String serverAddrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(TAG15, "serverAddrList=" + serverAddrList);
            // The "|" count gives the number of addrN keys tried. For example,
            // "addr1=x|a,addr2=y|b" yields 2, so addr1 and addr2 are read, and reading stops at
            // the first empty key.
            int serverIPCount = countOccurrences(serverAddrList, "|");
            for (int i = 1; i <= serverIPCount; i++) {
                String serveraddr = STD.getPara(serverAddrList, "addr" + i, '=', ',');
                if (!TextUtils.isEmpty(serveraddr)) {
                    // Only entries containing the broker name and not marked for options are kept,
                    // using the text before the first "|". The HashSet drops duplicates between
                    // saved and built-in lists.
                    if (serveraddr.contains(info.qsName) && !serveraddr.contains("期权")) {
                        L.i(TAG15, "serveraddr:" + serveraddr);
                        set.add(serveraddr.split("\\|")[0]);
                    }
                } else {
                    break;
                }
            }
        }
        MIniFile file = new MIniFile();
        file.setData(file.getFromAssets(context, "brokers.cfg")); // 内置配置
        String addrList = file.ReadString("addr_list", "add", ""); // 内置文件
        L.i(TAG15, "addrList=" + addrList);
        int ipCount = countOccurrences(addrList, "|");
        for (int i = 1; i <= ipCount; i++) {
            String addr = STD.getPara(addrList, "addr" + i, '=', ',');
            if (!TextUtils.isEmpty(addr)) {
                if (addr.contains(info.qsName) && !addr.contains("期权")) {
                    L.i(TAG15, "localaddr:" + addr);
                    set.add(addr.split("\\|")[0]);
                }
            } else {
                break;
            }
        }
        // HashSet iteration order is unspecified, so the stored server order does not follow
        // either list.
        List<String> addresses = new ArrayList<>(set);
        for (String address : addresses) {
            L.i(TAG15, "Final addr--->" + address);
        }
        app.spUtils.putArray(addresses, "addr_trade_gp");
        L.i(TAG15, "读取配置文件:trade_server" + info.qsdm + ".ini");

        // The config is reset and reloaded before loadTradeConfig, so account types, modes and
        // branches follow the new broker.
        app.resetConfigurationFile();
        tradeCfg = app.getTradeCfg();

        loadTradeConfig();
    }

    private void showErrorDialog(String msg) {
        // Skipped while the server chooser is open. An existing dialog is closed first, and OK
        // opens the server chooser so the user can retry with another address.
        if (addressSelecting) return;
        try {
            if (errorDialog != null && errorDialog.isShowing()) {
                errorDialog.cancel();
                errorDialog.dismiss();
                errorDialog = null;
            }
            errorDialog = new DialogUtils(this, "提示", msg, null, true);
            errorDialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    errorDialog.dismiss();
                }

                @Override
                public void onClickOk() {
                    showAddressDialog();
                    errorDialog.dismiss();
                }
            });
            errorDialog.show();
        } catch (Exception e) {
            L.e(TAG15 + "--->" + "DialogShow:" + e.toString());
        }
    }

    private int countOccurrences(String mainString, String subString) {
        // Counts matches by searching again from one past each hit, so overlaps count: "aaa" holds
        // "aa" twice, "a|b|c" holds "|" twice, and an empty main string gives 0.
        int count = 0;
        int lastIndex = -2; // 初始化为不可能的值
        while (lastIndex != -1) {
            if (lastIndex == -2) {
                lastIndex = -1; // 设置第一次查找的起始点
            }
            lastIndex = mainString.indexOf(subString, lastIndex + 1);
            if (lastIndex != -1) {
                count++;
            }
        }
        return count;
    }

    private void showAuthCodeTypeDialog(final SparseArray<KeyValue> authCodeList) {
        // Preselects the current safeType, or index 0 if it has no match. Choosing captcha (0)
        // shows the image and draws a new code, and any other mode hides the image and clears the
        // input.
        String[] arr = new String[authCodeList.size()];
        int curIndex = 0;
        for (int i = 0; i < authCodeList.size(); i++) {
            if (authCodeList.get(i).code == safeType)
                curIndex = i;
            arr[i] = authCodeList.get(i).label;
        }
        MultifunctionDialog d = new MultifunctionDialog(this);
        d.showChoiceListWithIndex(arr, curIndex, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoose(String item, int position) {
                // 安全方式预设置  默认空
                app.spUtils.putInt("auth_code_gp", authCodeList.get(position).code);
                safeType = authCodeList.get(position).code;
                if (authCodeList.get(position).code == 0) {
                    authCodeImage.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeEdit.setHint("请输入验证码");
                    refreshAuthCode();
                } else {
                    authCodeImage.setVisibility(View.GONE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请输入口令验证码");
                    authCodeEdit.setText("");
                }
                authCodeButton.setText(item);
            }
        });
        d.show();
    }

    // 输入文字时，改变删除图标的状态
    private final TextWatcher authWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Shows the clear button only while the account field has text; the watcher is
            // attached in initTitleBar.
            if (s.length() > 0) {
                clearView.setVisibility(View.VISIBLE);
            } else {
                clearView.setVisibility(View.GONE);
            }
        }
    };

    // 顶部券商点击
    private final View.OnClickListener brokersClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int img = view.getId();
            // Opens the broker chooser; the chosen broker comes back through the BrokersEvent
            // handled in onEvent.
            if (img == R.id.rl_account) {
                ARouterUtils.navigate("/options/activity/QLSelectBrokersActivity", context);
            }
        }
    };

    // 配置项(名称, 代码)
    private class KeyValue {
        /**
         * Display label and numeric code of one config entry, used for both account types and
         * security modes.
         */
        public String label = "";
        public int code;
    }

    // 营业部下拉框
    private class myAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            // Returns 0 until initBusinessSpinner has filled yybItems.
            if (yybItems == null) return 0;
            return yybItems.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the entry text; the text is read from yybItems in
            // getView.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        // 创建View方法
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // 获得ViewHolder对象
                holder = new ViewHolder();
                // 导入布局并赋值给convertview
                convertView = LayoutInflater.from(context).inflate(R.layout.ql_spinner_yyb_item, parent, false);
                holder.textView = convertView.findViewById(R.id.tv_text);
                // 为view设置标签
                convertView.setTag(holder);
            } else {
                // 取出holder
                holder = (ViewHolder) convertView.getTag();
            }
            // 设置控件值
            String[] temp = yybItems[position].split(",");
            // Only the name before the comma is shown; the code after it is used in
            // onItemSelected.
            holder.textView.setText(temp[0] + "");
            return convertView;
        }

        // ViewHolder
        public final class ViewHolder {
            public TextView textView;
        }

    }

    @Override
    protected void initListeners() {
        // initBrokers may already call loadTradeConfig through updateBrokers, and it runs again
        // here so the views are set up even without a broker switch.
        initBrokers();
        loadTradeConfig();
        titleView.setText(R.string.ql_gp_trade_login);
        // 当前账号为最后登录用户，此字段使用户名输入框一直能显示上个用户的账号
        try {
            String inputText = getIntent().getStringExtra("account_gp_zjzh");
            if (TextUtils.isEmpty(inputText)) {
                // Caller 3 starts with an empty account; other callers fall back to the last stock
                // account saved in account_gp.
                if (fromWhere == 3) {
                    inputText = "";
                } else {
                    inputText = app.spUtils.getString("account_gp");
                }
            }
            savedAccount = inputText;
            accountEdit.setText(StringUtils.maskAccount(inputText));
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        } catch (Exception e) {
            L.e(e.getMessage());
        }

        // Captcha mode 1 shows the row and draws the first code, so checkAuthCode has a value to
        // compare against.
        if (authCodeMode == 1) {
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }
        // A saved minute setting overrides app.ProgressTimeGP; otherwise the app's current value
        // is only displayed.
        String result = app.spUtils.getString("ProgressTimeGP_progress");
        if (!TextUtils.isEmpty(result)) {
            minuteView.setText(result + "分钟");
            app.ProgressTimeGP = result;
        } else {
            minuteView.setText(app.ProgressTimeGP + "分钟");
        }
        // The address list is built from the saved servers and the saved selection; login uses
        // this list unless one server is picked in the chooser.
        addressList = filterFirstContaining(app.spUtils.getArray("addr_trade_gp"),
                app.spUtils.getString("select_addr_trade_gp"));
    }

    // SDX Func
    private void sendMutualValue(String mutualValue) {
        // Reports the risk button value with the stored account and trade password; it sends
        // nothing if there is no connection.
        SdxInfo sdxInfo = new SdxInfo();
        AccountInfo.BasicInfo baseInfo = qlApp.gpAccountInfo.mBasicInfo;
        sdxInfo.zjzh = baseInfo.ZJZH;
        sdxInfo.tradePwd = baseInfo.PassWord;
        sdxInfo.mutualValue = mutualValue;
        if (qlApp == null || qlApp.mTradegpNet == null)
            return;
        qlApp.mTradegpNet.setHandler(mainHandler);
        qlApp.mTradegpNet.queryStockBase(sdxInfo);
    }

    // 同意
    private void sendProtocolAgree(String protocalIndex) {
        // Sends the agree request for the given protocol index, using the stored credentials, with
        // replies going to mainHandler.
        SdxInfo sdxInfo = new SdxInfo();
        AccountInfo.BasicInfo baseInfo = qlApp.gpAccountInfo.mBasicInfo;
        sdxInfo.zjzh = baseInfo.ZJZH;
        sdxInfo.tradePwd = baseInfo.PassWord;
        sdxInfo.ProtocalIndex = protocalIndex;
        if (qlApp == null || qlApp.mTradegpNet == null)
            return;
        qlApp.mTradegpNet.setHandler(mainHandler);
        qlApp.mTradegpNet.queryStockList(sdxInfo);
    }

    // 拒绝
    private void sendProtocolRefuse(String protocalIndex) {
        // Sends the refuse request; handleMessage2 calls it after the question records arrive.
        SdxInfo sdxInfo = new SdxInfo();
        AccountInfo.BasicInfo baseInfo = qlApp.gpAccountInfo.mBasicInfo;
        sdxInfo.zjzh = baseInfo.ZJZH;
        sdxInfo.tradePwd = baseInfo.PassWord;
        sdxInfo.ProtocalIndex = protocalIndex;
        if (qlApp == null || qlApp.mTradegpNet == null)
            return;
        qlApp.mTradegpNet.setHandler(mainHandler);
        qlApp.mTradegpNet.queryStockStatus(sdxInfo);
    }

    // 查看
    private void sendProtocolCancel(String protocalIndex) {
        // Sends the cancel request; handleMessage2 calls it after the answer records arrive, which
        // should lead to the paper reply.
        SdxInfo sdxInfo = new SdxInfo();
        AccountInfo.BasicInfo baseInfo = qlApp.gpAccountInfo.mBasicInfo;
        sdxInfo.zjzh = baseInfo.ZJZH;
        sdxInfo.tradePwd = baseInfo.PassWord;
        sdxInfo.ProtocalIndex = protocalIndex;
        if (qlApp == null || qlApp.mTradegpNet == null)
            return;
        qlApp.mTradegpNet.setHandler(mainHandler);
        qlApp.mTradegpNet.queryStockDetail(sdxInfo);
    }

}
