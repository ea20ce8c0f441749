/*
 * Runs the options-trading login screen. It builds the account-type and safety-mode choices from
 * the trade config, checks the typed account, password, picture code and privacy consent, connects
 * to a trade server taken from the broker's address list, and sends the login request. Replies
 * come back as messages to handleMessage2. On success that method may show an account hint and a
 * risk dialog, may run the chained questionnaire requests (36, then 37, then 39), or may force a
 * command-password change before completeLogin and onLoginSuccess record the login. State is
 * shared between fields (account, password, accountType, authCodeType, addressList, protocolIndex)
 * and the application object with its preferences. initListeners relies on the views and fromPage
 * that initTitleBar sets, so it must run after it.
 */
package com.brisavex.ui.lianchu.login;

import android.Manifest;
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
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import cn.seldato.skin.manager.util.StringUtils;

import com.google.gson.Gson;
import com.brisavex.common.activity.ExerciseActivity;
import com.brisavex.common.activity.LockUnlockActivity;
import com.brisavex.common.activity.OptionsQueryManageActivity;
import com.brisavex.common.activity.QQTransferActivity;
import com.brisavex.policy.activity.QLPolicySelectActivity;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.router.ARouterUtils;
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
import com.sellalia.login.RiskCheckData;
import com.sellalia.main.activity.AccountManageActivity;
import com.sellalia.main.activity.AuthCodeActivity;
import com.sellalia.main.activity.RiseFallActivity;
import com.sellalia.main.activity.TradeActivity;
import com.sellalia.options.R;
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

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 期权交易登录
 */
public class LianChuLoginForQQActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Log tag used by most L calls in this class; a few calls log without it.
     */
    private static final String TAG5 = LianChuLoginForQQActivity.class.getSimpleName();
    // 账户类型
    private int accountType;
    // 安全方式（验证码类型）
    private int authCodeType;
    // 认证口令
    private String commandPwd;
    // 清空账号
    private TextView clearButton;
    // 交易服务器地址
    private List<String> addressList;
    /**
     * Only one error dialog is kept at a time: showErrorDialog closes a visible one before
     * replacing it, and case 102 skips showDialog while this one is showing.
     */
    private DialogUtils messageDialog;
    // 交易服务器选择框是否正在显示
    private boolean addressDialogShowing;
    /**
     * Set from QlMobileApp.getInstance() in initData. The environment, risk-dialog and
     * questionnaire code reads through it, while the rest of the class uses the inherited app
     * field.
     */
    protected QlMobileApp app4;
    // 风险测评协议下标
    private String protocolIndex;
    // 标题
    private TextView titleView;
    // 返回键
    private TextView backView;
    // 账号
    private EditText accountEdit;
    // 密码
    private EditText passwordEdit;
    // 账户类型
    private TextView accountTypeText;
    // 登录按钮
    private Button loginButton;
    // 登录时长选择
    private LinearLayout loginQqLayout;
    // 登录时长（分钟）
    private TextView minuteText;
    // 券商名称
    private TextView brokerNameText;
    // 券商图标
    private ImageView brokerIcon;
    /**
     * 最近登录的账号
     */
    private String lastAccount;
    /**
     * 登录的账号
     */
    private String account;
    /**
     * 登录的密码
     */
    private String password;
    // 记录从哪个页面打开登录界面的标记
    private int fromPage = -1;
    /**
     * Passed to AccountTool to serialise the saved account records; doLogin builds its own Gson
     * instances for the cached login info.
     */
    public Gson gson = new Gson();
    /**
     * Assigned in initTitleBar; saveAccountHistory and saveAccount read and write the QQ_Account
     * slots through it, so it must be set before a login can succeed.
     */
    public SPUtils prefs;
    // 读取配置文件辅助类
    private MIniFile tradeConfig = null;
    // 登录时长弹窗
    private LoginPopupWindow loginPopup;
    // 账号图标
    private ImageView userIcon;
    // 验证码模式
    private int authCodeMode = -1;
    /**
     * Holds either the typed picture code (authCodeType 0) or the command code, which doLogin
     * sends as safePwd when authCodeType is 4.
     */
    private EditText authCodeEdit;
    /**
     * Tapping it regenerates the code through onClick; it is hidden for every safety mode other
     * than 0.
     */
    private ImageView authCodeImage;
    private RelativeLayout authCodeLayout;
    /**
     * Last generated code. checkAuthCode compares the trimmed input with it exactly, so when
     * authCodeMode is 1 it must have been filled by refreshAuthCode, which initListeners does,
     * before the first check.
     */
    private String authCodeText;
    /**
     * Produces both the random four-character text and the drawable that shows it.
     */
    private AuthCode authCodeGenerator = new AuthCode();
    // 验证方式选择
    private Button authTypeButton;
    /**
     * Keyed 0..n-1 in config order, so the key doubles as the dialog position used by
     * showAccountTypeChooser; the stored code, not the key, is what gets saved and sent.
     */
    private SparseArray<KeyValue> accountTypes = new SparseArray<KeyValue>();
    /**
     * Same layout as accountTypes. The code here is the safety mode that checkAuthCode,
     * updateAuthCodeView and doLogin branch on, and 0 means a picture code.
     */
    private SparseArray<KeyValue> authCodeTypes = new SparseArray<KeyValue>();
    /**
     * Filled by reply 36, given answer options by reply 37 and passed whole to RiskCheckActivity
     * after reply 39. It is cleared only at the start of reply 36, so a rerun starts from an empty
     * list.
     */
    private List<RiskCheckData> riskQuestions = new ArrayList<>();

    //账号输入框监听事件
    TextWatcher accountWatcher = new TextWatcher() {

        // Shows the clear button only while the field has text. Emptying the field, including
        // through the clear button itself, hides it again.
        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    /**
     * Attached in initApp only when no broker is set or isGpLogin is false. It opens the broker
     * picker route, and the chosen broker comes back through onEvent.
     */
    private View.OnClickListener accountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.rl_account) {
                ARouterUtils.navigate("/options/activity/QLSelectBrokersActivity", context);
            }
        }
    };

    /**
     * 设置返回结果
     */
    private void initScreenSize() {
        // Sets RESULT_CANCELED only for callers 2 and 9; for any other fromPage the result is left
        // as it was before finish.
        if (fromPage == 2) {
            setResult(RESULT_CANCELED);
        } else if (fromPage == 9) {
            setResult(RESULT_CANCELED);
        }
    }

    /**
     * 验证成功
     */
    private void onLoginSuccess() {
        //保存账号至登录过的账户，用于切换账户
        app.spUtils.putString("account_qq", account);

        // Clears any saved slot holding this account before saveAccount writes a new one, so
        // logging in again does not add a second record for the same account.
        saveAccountHistory();
        // Environment 1 updates the _FZ account info and flag, 0 the _ZS ones; any other value
        // updates neither, though completeLogin has already set isTradeLogin.
        if (app4.environmentName == 1) {
            AccountInfo.BasicInfo mBasicInfo_FZ = app4.qqAccountInfo_FZ.mBasicInfo;
            mBasicInfo_FZ.ZJZH = account;
            mBasicInfo_FZ.PassWord = password;
            app4.isTradeLogin_FZ = true;
        } else if (app4.environmentName == 0) {
            AccountInfo.BasicInfo mBasicInfo_ZS = app4.qqAccountInfo_ZS.mBasicInfo;
            mBasicInfo_ZS.ZJZH = account;
            mBasicInfo_ZS.PassWord = password;
            app4.isTradeLogin_ZS = true;
        }

        // fromPage picks the follow-up. 2 and 9 return RESULT_OK, 12 and 15 return 986 and 985, 3
        // finishes, and 5, 6, 7, 8, 10, 13 and 19 start another screen; -1 does nothing. Results
        // reach the caller only when completeLogin, or reply 25, finishes this activity
        // afterwards.
        if (fromPage == 2) {
            setResult(RESULT_OK);
        } else if (fromPage == 3) {
            finish();
        } else if (fromPage == 7) {
            startActivity(new Intent(LianChuLoginForQQActivity.this, OptionsQueryManageActivity.class)
                    .putExtra("query_type", "opt_期权历史成交"));
        } else if (fromPage == 5) {//锁定解锁
            Intent intent = new Intent(LianChuLoginForQQActivity.this, LockUnlockActivity.class);
            startActivity(intent);
        } else if (fromPage == 8) { //行权
            Intent intent = new Intent(LianChuLoginForQQActivity.this,
                    ExerciseActivity.class);
            startActivity(intent);
        } else if (fromPage == 6) { // 转账
            startActivity(new Intent(this, QQTransferActivity.class));
        } else if (fromPage == 9) {
            setResult(RESULT_OK);
        } else if (fromPage == 12) {
            setResult(986);
        } else if (fromPage == 13) {//交易页面跳入
            Intent intent = new Intent(this, TradeActivity.class);
            intent.putExtra("trade_index", 0);
            startActivity(intent);
        } else if (fromPage == 15) {
            setResult(985);
        } else if (fromPage == 19) {
            //策略账号选择页
            Intent intent = getIntent();
            // Reuses this screen's own intent, so every extra it was started with is forwarded to
            // the policy selection screen.
            intent.setClass(this, QLPolicySelectActivity.class);
            startActivity(intent);
        } else if (fromPage == 10) {
            Intent intent = getIntent();
            // As for page 19, the original extras travel on to RiseFallActivity.
            intent.setClass(this, RiseFallActivity.class);
            startActivity(intent);
        }
    }

    //风险测评处理
    private void showRiskInfo() {
        // An empty RiskInfo skips the dialog and completes the login at once; otherwise the dialog
        // text is RiskInfo and its buttons come from MutualInfo.
        String riskInfo = app4.qqAccountInfo.mBasicInfo.RiskInfo;
        if (!TextUtils.isEmpty(riskInfo)) {
            final Bundle bundle = new Bundle();
            bundle.putString("dialog_content", riskInfo);
            bundle.putString("dialog_button", app4.qqAccountInfo.mBasicInfo.MutualInfo);
            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
            // Captured once when the dialog is built; the button handler branches on it together
            // with the value of the tapped item.
            final String forceRiskBJ = app4.qqAccountInfo.mBasicInfo.ForceRiskBJ;
            dialog.setDialogButton(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem mutualInfoItem) {
                    // With forceRiskBJ empty or 0, value 0 leaves the user on the login screen and
                    // any other value completes the login. The later checks below match only 1 and
                    // 2, so nothing more happens for these values.
                    dialog.dismiss();
                    if (TextUtils.isEmpty(forceRiskBJ) || "0".equals(forceRiskBJ)) {
                        if ("0".equals(mutualInfoItem.value)) {
                            return;
                        } else {
                            completeLogin();
                        }
                    }
                    // With forceRiskBJ 1, values 1 and 2 complete the login, and 3 and 4 open the
                    // questionnaire link or requests. Value 0, or any value not listed, leaves the
                    // user logged out on this screen.
                    if ("1".equals(forceRiskBJ)) {
                        if ("0".equals(mutualInfoItem.value)) {
                            return;
                        } else if ("1".equals(mutualInfoItem.value) || "2".equals(mutualInfoItem.value)) {
                            completeLogin();
                        } else if ("3".equals(mutualInfoItem.value) || "4".equals(mutualInfoItem.value)) {
                            String qQBIniURL = app4.qqAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(qQBIniURL)) {
                                // An http address is opened in an external viewer. Any other value
                                // is read as a comma list whose second field's first character is
                                // the protocol index, so "a,3b" gives "3".
                                if (qQBIniURL.toLowerCase().startsWith("http") || qQBIniURL.toLowerCase().startsWith("https")) {
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(qQBIniURL));
                                    startActivity(intent);
                                } else {
                                    protocolIndex = qQBIniURL.split(",")[1].substring(0, 1);
                                    L.d(TAG5, "mutualInfoClick: " + protocolIndex);
                                    //请求题信息
                                    requestRiskQuestions(protocolIndex);
                                }
                            }
                            // Stops here for values 3 and 4 so completeLogin is not reached; what
                            // follows depends on the questionnaire replies.
                            return;
                        }
                    }
                    String mutualBJ = app4.qqAccountInfo.mBasicInfo.MutualBJ;
                    // With forceRiskBJ 2 the tapped value is also reported through sendMutualInfo
                    // when MutualBJ is 1. Value 0 is reported but does not log in, values 1 and 2
                    // log in, and 3 and 4 start the questionnaire as above.
                    if ("2".equals(forceRiskBJ)) {
                        if ("0".equals(mutualInfoItem.value)) {
                            if ("1".equals(mutualBJ)) {
                                sendMutualInfo(mutualInfoItem.value);
                            }
                        } else if ("1".equals(mutualInfoItem.value) || "2".equals(mutualInfoItem.value)) {
                            if ("1".equals(mutualBJ)) {
                                sendMutualInfo(mutualInfoItem.value);
                                completeLogin();
                            } else {
                                completeLogin();
                            }
                        } else if ("3".equals(mutualInfoItem.value) || "4".equals(mutualInfoItem.value)) {
                            String qQBIniURL = app4.qqAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(qQBIniURL)) {
                                if (qQBIniURL.toLowerCase().startsWith("http") || qQBIniURL.toLowerCase().startsWith("https")) {
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(qQBIniURL));
                                    startActivity(intent);
                                } else {
                                    protocolIndex = qQBIniURL.split(",")[1].substring(0, 1);
                                    L.d(TAG5, "mutualInfoClick: " + protocolIndex);
                                    //请求题信息
                                    requestRiskQuestions(protocolIndex);
                                }
                            }
                        }
                    }
                }
            });
            // Shown under the tag riskInfo; the handler above dismisses it before acting on the
            // tap.
            dialog.show(getSupportFragmentManager(), "riskInfo");
        } else {
            completeLogin();
        }
    }

    /**
     * Returns true at once for any non-zero authCodeType, the command-code modes, or when
     * authCodeMode is not 1. Otherwise the trimmed input must be non-empty and equal authCodeText
     * exactly, case included. A wrong value shows a message and generates a new code, so the old
     * one cannot be retried.
     */
    private boolean checkAuthCode() {
        if (authCodeType != 0) {
            //口令
            return true;
        }
        String authCode = authCodeEdit.getText().toString().trim();
        if (authCodeMode != 1) {
            return true;
        }
        if (authCode.length() < 1) {
            showDialog("请输入验证码!");
            return false;
        }
        if (!authCodeText.equals(authCode)) {
            showDialog("验证码不正确!");
            refreshAuthCode();
            return false;
        }
        return true;
    }

    private void refreshAuthCode() {
        // Generates four characters and shows them as the image background.
        authCodeText = authCodeGenerator.genAuthCode(4);
        authCodeImage.setBackgroundDrawable(authCodeGenerator
                .createAuthCode(authCodeText));
        authCodeGenerator.createAuthCode(authCodeText).getBitmap().recycle();
        // In debug builds the input is cleared only in picture-code mode, so a typed command code
        // survives. In other builds the field is always emptied.
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (authCodeType == 0) {
                authCodeEdit.setText("");
            }
        } else {
            authCodeEdit.setText("");
        }
    }

    /**
     * loginType 1 routes to the change-command-password dialog, and the login is then recorded
     * only when reply 25 arrives. Otherwise it marks the trade login, runs onLoginSuccess, saves
     * the time and finishes, which delivers any result onLoginSuccess set.
     */
    private void completeLogin() {
        String loginType = app4.qqAccountInfo.mBasicInfo.loginType;
        if ("1".equals(loginType)) {
            showChangePwdDialog();
        } else {
            app4.isTradeLogin = true;
            onLoginSuccess();
            //保存登录时间
            saveLoginTime();
            finish();
        }
    }

    /**
     * 初始化账号类型
     */
    private void initAccountTypes() {
        // Fetched lazily; showBrokerInfo replaces it after resetting the configuration and then
        // calls this method again.
        if (tradeConfig == null) {
            tradeConfig = app.getTradeCfg();
        }
        // Both entries are '|'-separated lists of comma-separated fields. For account types STD
        // field 1 is the label and field 2 the code; for safety modes field 1 is the label and
        // field 3 the code.
        String ac = tradeConfig.ReadString("login", "账号类型", "");
        String au = tradeConfig.ReadString("login", "安全方式", "");
        app.fileVersion = tradeConfig.ReadString("base", "ver", "");
        L.i(TAG5, "账号类型:" + ac);
        L.i(TAG5, "安全方式:" + au);

        // Splitting an empty string yields one empty element, so a missing entry still produces
        // one account type with empty fields.
        String[] acArray = ac.split("\\|");

        // With one choice or none the type selector arrow is hidden; onClick also ignores taps
        // when accountTypes has at most one entry.
        if (acArray.length <= 1) {
            findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }

        // Cleared before refilling because this method runs again after every broker change.
        authCodeTypes.clear();
        accountTypes.clear();

        if (acArray.length > 0) {
            for (int i = 0; i < acArray.length; i++) {
                KeyValue kv = new KeyValue();
                kv.label = STD.getValue(acArray[i], 1, ',');
                kv.code = STD.getValueInt(acArray[i], 2, ',');
                STD.getValueInt(acArray[i], 3, ',');
                accountTypes.put(i, kv);
            }
        }

        // A saved choice wins; otherwise the first configured code is used. Code 7 gets the
        // customer-number label and every other code the fund-account label.
        int accountType = (int) app.spUtils.getInt("account_type_qq", -1);
        if (accountType == -1) {
            accountType = accountTypes.get(0).code;
        }
        if (accountType == 7) {
            accountTypeText.setText("账户类型(客户号)");
        } else {
            accountTypeText.setText("账户类型(资金账号)");
        }
        this.accountType = accountType;

        String[] auArray = au.split("\\|");

        if (acArray.length > 0) {
            for (int i = 0; i < auArray.length; i++) {
                KeyValue kv = new KeyValue();
                kv.label = STD.getValue(auArray[i], 1, ',');
                kv.code = STD.getValueInt(auArray[i], 3, ',');
                STD.getValueInt(auArray[i], 2, ',');
                authCodeTypes.put(i, kv);
            }
        }

        // Must follow the rebuild of authCodeTypes, since it picks the current safety mode from
        // that list.
        updateAuthCodeView();
    }

    /**
     * 保存账户信息（去掉已存在的同名账户后重新存入）
     */
    private void saveAccountHistory() {
        // Scans slots QQ_Account0 through QQ_Account plus COUNTQQ, which covers every slot
        // saveAccount can have written, and clears only the first record whose accName matches.
        for (int i = 0; i < app.COUNTQQ + 1; i++) {
            if (AccountTool.getUser(gson, prefs, "QQ_Account" + i) != null
                    && TextUtils.equals(AccountTool.getUser(gson, prefs, "QQ_Account" + i).accName, account)) {
                // 清理账号
                AccountTool.clearUser(prefs, "QQ_Account" + i);
                break;
            }
        }
        saveAccount();
        // Persists the counter so initTitleBar can restore it. With COUNTQQ at 3, the account
        // lands in QQ_Account4 and 4 is stored.
        app.spUtils.putInt("QQACCOUNTVELUE", app.COUNTQQ);
    }

    /**
     * Takes the safety mode from the saved preference or, without one, the first configured code.
     * Code 0 shows the picture image and a plain number field; any other code hides the image and
     * uses a numeric password field. With a single mode the chooser button is hidden only for code
     * 0. An empty list changes nothing, and authCodeType keeps its value.
     */
    private void updateAuthCodeView() {
        if (authCodeTypes.size() > 0) {
            int authCodeType = (int) app.spUtils.getInt("auth_code_qq", -1);
            if (authCodeType == -1) {
                authCodeType = authCodeTypes.get(0).code;
            }
            if (authCodeTypes.size() != 1) {
                for (int i = 0; i < authCodeTypes.size(); i++) {
                    if (authCodeTypes.get(i).code == authCodeType) {
                        authTypeButton.setText(authCodeTypes.get(i).label);
                        break;
                    }
                }
                if (authCodeType == 0) {
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeImage.setVisibility(View.VISIBLE);
                    authTypeButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setHint("请输入验证码");
                } else {
                    authCodeImage.setVisibility(View.GONE);
                    authTypeButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请输入口令验证码");
                    authCodeEdit.setText("");
                }

            } else {//只有一个
                if (authCodeTypes.get(0).code == 0) {
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authTypeButton.setVisibility(View.GONE);
                    authCodeImage.setVisibility(View.VISIBLE);
                    authCodeEdit.setHint("请输入验证码");
                } else {
                    authCodeImage.setVisibility(View.GONE);
                    authTypeButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请口令验证码");
                    authCodeEdit.setText("");
                    authTypeButton.setText(authCodeTypes.get(0).label);
                }
            }
            // Stored last so checkAuthCode and doLogin act on the mode the view now shows.
            this.authCodeType = authCodeType;
        }
    }

    /**
     * 保存登录时间
     */
    private void saveLoginTime() {
        //获取系统当前时间
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        // Formatted as yyyy-MM-dd HH:mm:ss in the device's default time zone and kept as text
        // under login_time_qq.
        String login_time = formatter.format(date);
        L.e("当前时间：" + login_time);
        //保存登录时间
        app.spUtils.putString("login_time_qq", "" + login_time);
    }

    /**
     * 存入账户信息
     */
    private void saveAccount() {
        // 账号序号加1
        app.COUNTQQ++;
        // 用户信息
        Account user = new Account();
        // COUNTQQ was incremented just before, so this record takes the slot numbered one above
        // the previous count.
        user.accName = account;
        user.accPwd = password;
        List<AccountInfo.StockHolderInfo> gdzhList = app.qqAccountInfo.gdzhList;
        // Each stock-holder code in gdzhList becomes a Shares entry, so the saved record lists the
        // holder accounts returned by this login.
        for (AccountInfo.StockHolderInfo holder : gdzhList) {
            String shaName = holder.gdzh;
            Shares shares = new Shares();
            shares.shaName = shaName;
            user.lst.add(shares);
        }
        //保存账号和密码
        AccountTool.saveUser(user, gson, prefs, "QQ_Account" + app.COUNTQQ);
    }

    /**
     * Lists the stored trade addresses by their second '|' field, marks and preselects the one
     * equal to the current connection, and reconnects with only the chosen address. It returns
     * without a dialog when no addresses are stored.
     */
    private void showAddressChooser() {
        final List<String> addresList = (List<String>) app.spUtils.getArray("addr_trade_qq");
        String select_addr_str = app.mConnectAddress.qqAddress;
        if (addresList == null || addresList.size() < 1) {
            return;
        }
        List<String> itemList = new ArrayList<>();
        int index = 0;
        int selectIndix = 0;
        for (String add : addresList) {
            String itemLabel = STD.getValue(add, 2, '|');
            // Matching compares the whole stored string, so an entry that differs in any field is
            // not marked, and the first entry stays preselected.
            if (TextUtils.equals(add, select_addr_str)) {
                itemLabel = itemLabel + " (当前连接服务器)";
                selectIndix = index;
            }
            itemList.add(itemLabel);
            index++;
        }
        // Set before showing so showErrorDialog stays quiet while the list is open; it is cleared
        // only when an item is chosen.
        addressDialogShowing = true;
        SingleChoiceDialog singleChoiceDialog = new SingleChoiceDialog(LianChuLoginForQQActivity.this);
        singleChoiceDialog.setTitle("选择交易服务器");
        singleChoiceDialog.setChoiceList(itemList, selectIndix, new SingleChoiceDialog.IOnClickListener() {
            @Override
            public void onChoose(String chooseItem, int choosePosition) {
                List<String> selectAddrList = new ArrayList<>();
                selectAddrList.add(addresList.get(choosePosition));
                L.i("address==选择==>" + selectAddrList.get(0));

                connectTrade(selectAddrList);
                addressDialogShowing = false;
            }
        });
        singleChoiceDialog.show();
    }

    /**
     * 显示修改口令dialog
     */
    private void showChangePwdDialog() {
        // The confirm action only validates and sends through modfiyPwd; a successful change
        // arrives later as reply 25 in handleMessage2.
        final View view = getLayoutInflater().inflate(R.layout.ql_dialog_command_pwd, null);
        MultifunctionDialog multifunctionDialog = new MultifunctionDialog(this);
        multifunctionDialog.setTitle("修改口令");

        multifunctionDialog.showCustomView(view, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoose(String chooseItem, int choosePosition) {
                modfiyPwd(view);
            }
        });

        multifunctionDialog.show();
    }

    //初始化券商选择
    public void initApp() {
        // Only a qsdm of 0 in iniFile enables broker selection. Any other value, including the -1
        // default for a missing key, returns before the broker row is set up.
        int qsdm = iniFile.ReadInt("login", "qsdm", -1);
        if (qsdm != 0) {
            return;
        }

        //如果保存了券商，就取保存的券商号
        if ((int) app.spUtils.getInt("brokers_code") != 0) {
            // A saved non-zero broker code rebuilds mBrokersInfo, and showBrokerInfo then rebuilds
            // the address list and account types for it.
            app.mBrokersInfo = new BrokersInfo();
            app.mBrokersInfo.qsdm = (int) app.spUtils.getInt("brokers_code");
            app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
            showBrokerInfo(app.mBrokersInfo);
        } else {
            brokerNameText.setText("请选择券商");
        }

        findViewById(R.id.iv_accType).setOnClickListener(this);

        if (app.mBrokersInfo == null || !app.isGpLogin) {
            findViewById(R.id.rl_account).setOnClickListener(accountClickListener);
        }
    }

    /**
     * Reads the three fields from the inflated dialog view and stops at the first empty one, or
     * when the two new values differ. Otherwise it sends the change with type 4. commandPwd is set
     * first so that reply 25 can store it as the new command password.
     */
    public void modfiyPwd(View view) {
        EditText oldPwdView = (EditText) view.findViewById(R.id.et_pwd);
        EditText newPwdView = (EditText) view.findViewById(R.id.et_newPwd);
        EditText newPwd2View = (EditText) view.findViewById(R.id.et_confirmPwd);

        //原密码
        String oldPwd = oldPwdView.getText().toString().trim();
        if (TextUtils.isEmpty(oldPwd)) {
            showShortToast("请输入原密码");
            return;
        }

        String newPwd = newPwdView.getText().toString().trim();
        if (TextUtils.isEmpty(newPwd)) {
            showShortToast("请输入新密码");
            return;
        }

        String newPwd2 = newPwd2View.getText().toString().trim();
        if (TextUtils.isEmpty(newPwd2)) {
            showShortToast("请输入确认密码");
            return;
        }

        if (!TextUtils.equals(newPwd, newPwd2)) {
            showShortToast("新密码与确认密码不一致,请重新输入");
            return;
        }

        commandPwd = newPwd;
        //发送修改密码
        changePassword(oldPwd, newPwd, 4);
    }

    /**
     * 回调
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 is the SMS verification opened in initData, and cancelling it closes this
        // screen. Result 577, from the account manager, fills in the chosen account: the field
        // shows it masked while lastAccount keeps the full value for onClick.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_CANCELED) {
            finish();
        } else if (resultCode == 577) {//切换账户
            lastAccount = data.getStringExtra("account_qq_zjzh");
            accountEdit.setText(StringUtils.maskAccount(data.getStringExtra("account_qq_zjzh")));
            //光标控制
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        }
    }

    /**
     * 响应点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // The checks run in order: network, account, password, picture code, privacy consent,
        // phone permission. connectTrade is called only when every one passes.
        if (v.getId() == R.id.btn_login_trade) {
            String input = accountEdit.getText().toString().trim();
            password = passwordEdit.getText().toString().trim();
            if (!NetUtils.isNetWorkConnected(LianChuLoginForQQActivity.this)) {
                showDialog("请检查网络是否连接!");
                return;
            } else if (TextUtils.isEmpty(input)) {
                showShortToast("输入账户不能为空！");
                return;
            }
            // The field may hold the masked form set by maskAccount, so the account to send is
            // derived from the typed text together with lastAccount.
            account = StringUtils.resolveMaskedAccountDefault(input, lastAccount);
            if (TextUtils.isEmpty(password)) {
                showShortToast("输入密码不能为空！");
                return;
            }

            if (checkAuthCode()) {
                if (!checkPrivacyAgreed(R.id.cb_agree)) {
                    return;
                }

                //判断电话权限是否获取
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Without the permission nothing connects here. onRequestPermissionsResult for
                    // request 122 connects whether the permission is granted or denied.
                    PermissionTipDialogUtils.getInstance().showPermissionTip(this);
                    PermissionTipDialogUtils.getInstance().mPermissionOnclickLisenner = new PermissionTipDialogUtils.PermissionOnclickLisenner() {
                        @Override
                        public void confirm() {
                            PermissionTipDialogUtils.getInstance().showPermissionPhoneDialog(LianChuLoginForQQActivity.this.activity);
                        }

                        @Override
                        public void cancle() {
                        }
                    };
                } else {
                    L.i(TAG5, "READ_PHONE_STATE Permission 已授权");
                    // Device identifiers are refreshed before each connect so doLogin sends
                    // current values.
                    app.IMEI = NetUtils.getIMEI(activity);
                    app.IMSI = NetUtils.getIMSI(activity);
                    app.ICCID = NetUtils.getICCID(activity);
                    app.LINENUMBER = NetUtils.getLineNumber(activity);
                    connectTrade(addressList);
                }
            }

        } else if (v.getId() == R.id.layout_loginqq_on) {
            loginPopup = new LoginPopupWindow(LianChuLoginForQQActivity.this, 0);
            // 设置弹窗动画
            loginPopup.setAnimationStyle(R.style.PopupAnimation);
            if (loginPopup.isShowing()) {
                loginPopup.dismiss();
            } else {
                // 显示弹窗
                loginPopup.showAtLocation(loginQqLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                loginPopup.isShowing();

                loginPopup.setPopupWinBack(new LoginPopupWindow.PopupWinBack() {
                    @Override
                    public void onSelect(String type) {
                        //接受回调修改分钟
                        minuteText.setText(type + "分钟");
                        // The chosen minutes go both to preferences, which initListeners reads
                        // back, and to app.ProgressTimeQQ.
                        app.spUtils.putString("ProgressTimeQQ_progress", type);
                        app.ProgressTimeQQ = type;
                    }
                });
            }
        } else if (v.getId() == R.id.tv_back) {
            // Sets the cancel result for callers 2 and 9 before closing.
            initScreenSize();
            finish();
        } else if (v.getId() == R.id.iv_user) {
            Intent accountIntent = new Intent(LianChuLoginForQQActivity.this, AccountManageActivity.class);
            // Tells the account manager it was opened from this screen with 13; its 577 result is
            // handled in onActivityResult.
            accountIntent.putExtra("from_which_page_account", 13);
            startActivityForResult(accountIntent, 0);
        } else if (v.getId() == R.id.iv_authCode) {
            refreshAuthCode();
        } else if (v.getId() == R.id.iv_accType) {
            L.i(TAG5, "点击选择账号类型" + accountTypes.size());
            // A selector with one entry or none has nothing to choose from, so taps are ignored.
            if (accountTypes.size() <= 1) {
                return;
            }
            showAccountTypeChooser(accountTypes);
        } else if (v.getId() == R.id.bt_check) {
            if (authCodeTypes.size() <= 1) {
                return;
            }
            showAuthCodeChooser(authCodeTypes);
        } else if (v.getId() == R.id.tv_clear) {
            accountEdit.setText("");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 禁止截屏
        if (QlMobileApp.getInstance().mConfigInfo.isForbidScreenshot()) {
            // FLAG_SECURE keeps the window out of screenshots and screen recordings when the
            // config forbids screenshots.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * 选中券商后更新
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        // Events without a broker are ignored. Otherwise the broker is redrawn, its addresses and
        // account types are rebuilt, and its code and name are saved so initApp restores them next
        // time.
        BrokersInfo mBrokersInfo = event.getBrokers();
        if (mBrokersInfo == null) return;
        showBrokerInfo(mBrokersInfo);

        app.spUtils.putInt("brokers_code", mBrokersInfo.qsdm);
        app.spUtils.putString("brokers_name", mBrokersInfo.qsName);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Request 122 is the phone-state request. On denial fixed marker strings replace IMEI and
        // IMSI and the other two are emptied, and the connection proceeds either way.
        if (requestCode == 122) {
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
            connectTrade(addressList);
            app.isShowPermission = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void loadRequestData() {
        // 返回
        backView.setOnClickListener(LianChuLoginForQQActivity.this);
        // 登录
        loginButton.setOnClickListener(LianChuLoginForQQActivity.this);
        // 登录时长
        loginQqLayout.setOnClickListener(LianChuLoginForQQActivity.this);
        // Every control here routes to onClick; the password field gets the keyboard dialog
        // through its touch listener.
        userIcon.setOnClickListener(LianChuLoginForQQActivity.this);
        authCodeImage.setOnClickListener(this);
        findViewById(R.id.iv_accType).setOnClickListener(LianChuLoginForQQActivity.this);
        authTypeButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        //键盘
        passwordEdit.setOnTouchListener(ListenerUtil.onTouchListener(keyBoardDialog));
    }

    /**
     * Reports the tapped risk-dialog value together with the logged-in account and password, with
     * replies routed to mainHandler. Nothing is sent when there is no trade connection.
     */
    private void sendMutualInfo(String mutualValue) {
        SdxInfo info = new SdxInfo();
        AccountInfo.BasicInfo basicInfo = app4.qqAccountInfo.mBasicInfo;
        info.zjzh = basicInfo.ZJZH;
        info.tradePwd = basicInfo.PassWord;
        info.mutualValue = mutualValue;

        if (app4 != null && app4.mTradeqqNet != null) {
            app4.mTradeqqNet.setHandler(mainHandler);
            app4.mTradeqqNet.sendSdxRequest4(info);
        }
    }

    /**
     * First of three chained requests. Reply 36 triggers requestRiskAnswers, its reply 37 triggers
     * submitRiskAnswers, and reply 39 opens RiskCheckActivity. All three send the same account,
     * password and protocolIndex.
     */
    private void requestRiskQuestions(String protocolIndex) {
        SdxInfo info = new SdxInfo();
        AccountInfo.BasicInfo basicInfo = app4.qqAccountInfo.mBasicInfo;
        info.zjzh = basicInfo.ZJZH;
        info.tradePwd = basicInfo.PassWord;
        info.ProtocalIndex = protocolIndex;

        if (app4 != null && app4.mTradeqqNet != null) {
            app4.mTradeqqNet.setHandler(mainHandler);
            app4.mTradeqqNet.sendSdxRequest36(info);
        }
    }

    /**
     * Answer options for the questions loaded by reply 36; reply 37 attaches them by question
     * number.
     */
    private void requestRiskAnswers(String protocolIndex) {
        SdxInfo info = new SdxInfo();
        AccountInfo.BasicInfo basicInfo = app4.qqAccountInfo.mBasicInfo;
        info.zjzh = basicInfo.ZJZH;
        info.tradePwd = basicInfo.PassWord;
        info.ProtocalIndex = protocolIndex;

        if (app4 != null && app4.mTradeqqNet != null) {
            app4.mTradeqqNet.setHandler(mainHandler);
            app4.mTradeqqNet.sendSdxRequest37(info);
        }
    }

    /**
     * Its reply 39 carries the paper title that opens the questionnaire screen.
     */
    private void submitRiskAnswers(String protocolIndex) {
        SdxInfo info = new SdxInfo();
        AccountInfo.BasicInfo basicInfo = app4.qqAccountInfo.mBasicInfo;
        info.zjzh = basicInfo.ZJZH;
        info.tradePwd = basicInfo.PassWord;
        info.ProtocalIndex = protocolIndex;

        if (app4 != null && app4.mTradeqqNet != null) {
            app4.mTradeqqNet.setHandler(mainHandler);
            app4.mTradeqqNet.sendSdxRequest39(info);
        }
    }

    /**
     * Suppressed while the address list is open. It replaces any visible dialog, and its OK button
     * opens the address chooser so another server can be tried. Failures while showing are only
     * logged.
     */
    private void showErrorDialog(String msg) {    //错误提示
        //若当前弹出的交易选择列表，则不弹错误提示
        if (addressDialogShowing) {
            return;
        }
        try {
            String tis = "提示";
            if (messageDialog != null && messageDialog.isShowing()) {
                messageDialog.cancel();
                messageDialog.dismiss();
                messageDialog = null;
            }
            messageDialog = new DialogUtils(this, tis, msg, null, true);

            messageDialog.setonClick(new IClickCallBack() {

                @Override
                public void onClickCancel() {
                    messageDialog.dismiss();
                }

                @Override
                public void onClickOk() {
                    showAddressChooser();
                    messageDialog.dismiss();
                }
            });
            messageDialog.show();
        } catch (Exception e) {
            L.e(TAG5 + "--->DialogShow:" + e.toString());
        }
    }

    @Override
    protected void initListeners() {
        // initApp may already call initAccountTypes through showBrokerInfo, so account types can
        // be built twice here; each run clears the lists first.
        initApp();
        initAccountTypes();
        // 标题
        titleView.setText(R.string.ql_option_trade_login);

        try {
            // An account passed in the intent wins. Otherwise page 3 starts empty and every other
            // caller gets the last account saved by onLoginSuccess.
            String account = getIntent().getStringExtra("account_qq_zjzh");
            if (TextUtils.isEmpty(account)) {
                if (fromPage == 3) {
                    account = "";
                } else {
                    account = app.spUtils.getString("account_qq");
                }
            }
            // lastAccount keeps the unmasked value, and the field shows only the masked form.
            lastAccount = account;
            accountEdit.setText(StringUtils.maskAccount(account));
            //光标控制
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        } catch (Exception e) {
            L.e(e.getMessage());
        }

        // A saved login duration overrides app.ProgressTimeQQ; without one the app's current value
        // is shown.
        String grogressTimeQQ = app.spUtils.getString("ProgressTimeQQ_progress");
        if (!TextUtils.isEmpty(grogressTimeQQ)) {
            minuteText.setText(grogressTimeQQ + "分钟");
            app.ProgressTimeQQ = grogressTimeQQ;
        } else {
            minuteText.setText(app.ProgressTimeQQ + "分钟");
        }
        // The picture-code row appears only when authCodeMode is 1. A first code is generated
        // then, so checkAuthCode has a value to compare against.
        if (authCodeMode == 1) {
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }
        // Given the stored trade addresses and the previously selected one; the result is the list
        // the login button connects with.
        addressList = filterFirstContaining(app.spUtils.getArray("addr_trade_qq"),
                app.spUtils.getString("select_addr_trade_qq"));
    }

    @Override
    protected void initTitleBar() {
        try {
            // Stays -1 when no caller value is given, and -1 matches no branch in onLoginSuccess
            // or initScreenSize.
            fromPage = getIntent().getIntExtra("from_which_page", -1);
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        // Defaults to 0 when the ini has no entry, which turns the picture-code check off.
        authCodeMode = iniFile.ReadInt("LoginAuthCode", "authcode", 0);
        // 标题
        titleView = (TextView) findViewById(R.id.tv_title);
        // 返回键
        backView = (TextView) findViewById(R.id.tv_back);

        //券商信息
        brokerNameText = findViewById(R.id.tv_qs);
        brokerIcon = findViewById(R.id.iv_qsicon);

        // 用户名
        accountEdit = (EditText) findViewById(R.id.et_user);
        // 密码
        passwordEdit = (EditText) findViewById(R.id.et_pwd);
        // 账户类型
        accountTypeText = (TextView) findViewById(R.id.tv_type);
        // 登录
        loginButton = (Button) findViewById(R.id.btn_login_trade);
        // 登录时长
        loginQqLayout = (LinearLayout) findViewById(R.id.layout_loginqq_on);
        // 登录时长（分钟）
        minuteText = (TextView) findViewById(R.id.tv_loginqq_minute);
        // 账户管理
        userIcon = findViewById(R.id.iv_user);
        // 验证码
        authCodeEdit = findViewById(R.id.et_authCode);
        authCodeImage = findViewById(R.id.iv_authCode);
        authCodeLayout = findViewById(R.id.rl_login_authcode);
        clearButton = findViewById(R.id.tv_clear);
        // 存储账户密码
        prefs = SPUtils.getInstance(LianChuLoginForQQActivity.this);
        // 已保存的账号数
        app.COUNTQQ = (int) app.spUtils.getInt("QQACCOUNTVELUE");
        authTypeButton = findViewById(R.id.bt_check);
        accountEdit.addTextChangedListener(accountWatcher);

        ListenerUtil.setCheckPrivacyView(this, null, R.id.tv_check_privacy);
        if (ScreenShotUtil.isSupportNewPrivacyBroker()) {
            initPrivacyCheckBox(R.id.cb_agree);
        }
        // Both the account and password fields accept digits only, and the password is hidden.
        accountEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        passwordEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);

        updateEnvironmentLabel(R.id.rl_environment, R.id.tv_environment);
    }

    /**
     * 连接交易服务器
     */
    private void connectTrade(List<String> addressList) {
        // Builds the trade connection from the given addresses and stops with a toast when none
        // can be made. If not yet connected it registers with the event bus; if already connected
        // it starts the trade handshake directly. Replies reach mainHandler either way.
        showProgress("登录中，请稍侯...");
        app.initQqTradeNet(addressList);
        if (app.mTradeqqNet == null) {
            Toast.makeText(this, "无期权交易连接地址", Toast.LENGTH_SHORT).show();
            dismissProgress();
            return;
        }
        app.mTradeqqNet.setHandler(mainHandler);
        L.i(TAG5, "是否断开连接：" + app.mTradeqqNet.isQqConnected());
        if (!app.mTradeqqNet.isQqConnected()) {
            app.mTradeqqNet.registerBus();
        } else {
            app.mTradeqqNet.connectTrade("20090514.01");
        }
    }

    /**
     * Sends the old and new passwords with the current account and password. The only caller,
     * modfiyPwd, passes type 4.
     */
    private void changePassword(String pwd, String newPwd, int pwdType) {
        ModfiyPwdBean info = new ModfiyPwdBean();
        AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;
        info.zjzh = basicInfo.ZJZH;
        info.tradePwd = basicInfo.PassWord;
        info.pwd = pwd;
        info.newPwd = newPwd;
        info.pwdType = pwdType;

        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.changePassword(info);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // app4 must be set first because the rest of the class reads it. When the SMS switch is on
        // and no phone is saved, the verification screen opens with request 1. Environment 1 uses
        // the config flag and every other environment uses the ini switch.
        app4 = QlMobileApp.getInstance();

        String phone = app4.spUtils.getString("phone");
        // 未绑定手机号时先进行短信验证
        MyConsumer consumer = adress -> {
            Intent login_smsPwdIntent = new Intent(LianChuLoginForQQActivity.this, AuthCodeActivity.class);
            login_smsPwdIntent.putExtra("from_which_page", 9);
            startActivityForResult(login_smsPwdIntent, 1);
        };
        if (app4.environmentName == 1) {
            if (app4.mConfigInfo.isSmsVerifyEnabled() && TextUtils.isEmpty(phone)) {
                consumer.accept("");
            }
        } else {
            if (iniFile.ReadInt("SmsSwitch", "switch", 0) == 1 && TextUtils.isEmpty(phone)) {
                consumer.accept("");
            }
        }
        setContentView(R.layout.ql_activity_login_qq);
    }

    /**
     * 选择验证码类型
     * @param items
     */
    private void showAuthCodeChooser(final SparseArray<KeyValue> items) {
        // Preselects the entry whose code matches authCodeType, or entry 0 when none does.
        // Choosing saves the code, switches the input the same way updateAuthCodeView does, and
        // regenerates the picture code for code 0.
        String[] itemArray = new String[items.size()];
        int index = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).code == authCodeType) {
                index = i;
            }
            itemArray[i] = items.get(i).label;
        }

        final MultifunctionDialog multifunctionDialog = new MultifunctionDialog(this);
        multifunctionDialog.showChoiceListWithIndex(itemArray, index, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoose(String chooseItem, int choosePosition) {
                app.spUtils.putInt("auth_code_qq", items.get(choosePosition).code);
                authCodeType = items.get(choosePosition).code;
                if (items.get(choosePosition).code == 0) {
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
                authTypeButton.setText(chooseItem);
            }
        });
        multifunctionDialog.show();
    }

    /**
     * count how many a sub-string occur in a string
     *
     * @param srcString
     * @param subString
     * @return count of a sub-string
     */
    private int countOccurrences(String srcString, String subString) {
        // The value -2 marks the first pass so the search starts at 0. Each later search starts
        // one past the previous hit, so overlapping matches count: "aa" in "aaa" is found at 0 and
        // 1, giving 2.
        int count = 0;
        int index = -2;
        while (index != -1) {
            index = (index == -2) ? -1 : index;
            index = srcString.indexOf(subString, index + 1);
            if (index != -1) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void handleMessage2(Message msg) {
        // Handles only what values 100, 102, 106 and 204. For 100, arg1 says which step finished:
        // connect, login, password change or a questionnaire reply.
        switch (msg.what) {
            case 100:
                if (msg.arg1 == 0) {//连接成功，开始登录
                    // Password and command code are read again from the fields at this point, so
                    // any edit made while connecting is what gets sent.
                    password = passwordEdit.getText().toString().trim();
                    commandPwd = authCodeEdit.getText().toString().trim();
                    loginWithRealIp(account, password, accountType);
                } else if (msg.arg1 == 1) {//登录成功
                    dismissProgress();
                    // Records this screen's modes and passwords on the account info, which the
                    // later risk and mutual-info requests read.
                    AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;
                    basicInfo.safeType = authCodeType;
                    basicInfo.accountType = accountType;
                    basicInfo.PassWord = password;
                    basicInfo.CommandPassWord = commandPwd;
                    // With qqSdxEnable off, the hint and risk dialogs are skipped and the login
                    // completes directly.
                    if (app4.qqSdxEnable) {
                        String accountHint = app4.qqAccountInfo.mBasicInfo.AccountHint;
                        if (!TextUtils.isEmpty(accountHint)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("dialog_content", accountHint);
                            bundle.putString("dialog_button", getString(R.string.ql_ok));
                            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
                            dialog.setDialogButton(new SDXFragmentDialog.SDXDialogButton() {
                                @Override
                                public void onButtonClick(SDXFragmentDialog.MutualInfoItem mutualInfoItem) {
                                    dialog.dismiss();
                                    showRiskInfo();
                                }
                            });
                            dialog.show(getSupportFragmentManager(), "accounthint");
                        } else {
                            //风险测评处理
                            showRiskInfo();
                        }
                    } else {
                        completeLogin();
                    }
                } else if (msg.arg1 == 25) {
                    // Reply 25 confirms the command-password change. It records the new value and
                    // then does what completeLogin does for a normal login.
                    showShortToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    //将修改后的口令存入
                    app.qqAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    app.isTradeLogin = true;
                    onLoginSuccess();
                    saveLoginTime();
                    finish();
                } else if (msg.arg1 == 36) {
                    L.e(TAG5, "handlerRecvMsg: 取试题信息成功");
                    // Each row gives a question number and text. orderNum is the 1-based row
                    // position, so the second row's title becomes "2、" followed by its text.
                    MDBFNew reader = (MDBFNew) msg.obj;
                    // 清空
                    riskQuestions.clear();
                    // 取行数
                    int rs = reader.getRecordCount();
                    for (int i = 0; i < rs; i++) {
                        // 定位读取行
                        reader.moveToRow(i);
                        //序号
                        int questNo = reader.getInt(682);
                        //题干
                        String title = reader.getString(685);
                        RiskCheckData data = new RiskCheckData();
                        data.questNo = questNo;
                        data.orderNum = i + 1;
                        data.title = data.orderNum + "、" + title;
                        riskQuestions.add(data);
                    }
                    requestRiskAnswers(protocolIndex);
                } else if (msg.arg1 == 37) {
                    L.e(TAG5, "handlerRecvMsg: 取取答案信息成功");
                    MDBFNew reader = (MDBFNew) msg.obj;
                    // 取行数
                    int rs = reader.getRecordCount();
                    for (int i = 0; i < rs; i++) {
                        // 定位读取行
                        reader.moveToRow(i);
                        //答案
                        String answer = reader.getString(687);
                        // Answers are matched to questions by question number rather than row
                        // order; an answer whose number matches no question is dropped.
                        RiskCheckData data = RiskCheckData.getDataFromQuestNo(reader.getInt(682), riskQuestions);
                        if (data != null) {
                            data.chooseItem.add(answer);
                        }
                    }
                    submitRiskAnswers(protocolIndex);
                } else if (msg.arg1 == 39) {
                    L.e(TAG5, "handlerRecvMsg: 取试卷信息成功");
                    //试卷标题
                    String paperTitle = ((MDBFNew) msg.obj).getString(693);
                    try {
                        Intent intent = new Intent(this, RiskCheckActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("paper_title", paperTitle);
                        bundle.putString("protical_index", protocolIndex);
                        bundle.putInt("from_where", 1);//登录
                        // riskQuestions is an ArrayList, so the cast holds for the list object
                        // passed to the questionnaire screen.
                        bundle.putSerializable("paper_item", (Serializable) riskQuestions);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } catch (Exception e) {
                        L.e(e.getMessage());
                    }
                }
                break;
            case 102:
                // Only String payloads are shown, and not when isSubHandError is set. For broker
                // 34 with the machine-binding text, the login is retried at once with authCodeType
                // 1 while the progress stays up.
                if (msg.obj instanceof String && !isSubHandError) {
                    String connectResultStr = (String) msg.obj;
                    //已经做过机器绑定
                    if (iniFile.ReadInt("login", "qsdm", 0) == 34
                            && connectResultStr.contains("您的账户已做过机器绑定")) {
                        L.e("您的账户已做过机器绑定");
                        authCodeType = 1;
                        loginWithRealIp(account, password, accountType);
                        return;
                    }

                    dismissProgress();
                    // A connection failure gets the dialog that offers the address chooser. Any
                    // other text is shown unless an error dialog is already open.
                    if (connectResultStr.contains("连接交易服务器失败")) {
                        showErrorDialog("连接交易服务器失败!");
                        return;
                    }
                    if (messageDialog == null || !messageDialog.isShowing()) {
                        showDialog((String) msg.obj);
                    }
                }
                // Regenerates the picture code so the next attempt needs a fresh one; the early
                // returns above skip this step.
                refreshAuthCode();
                break;
            case 106:
                // Clears the login flag. arg1 1 shows the reconnect dialog; any other arg1 shows a
                // String payload as a toast.
                app.isTradeLogin = false;

                if (msg.arg1 != 1) {
                    if (msg.obj instanceof String) {
                        showShortToast((String) msg.obj);
                    }
                } else {
                    showErrorDialog("连接交易服务器失败!");
                }
                refreshAuthCode();
                break;
            case 204:
                // With the network up, the failure offers another server; without it, a toast asks
                // the user to check the network.
                dismissProgress();
                if (NetUtils.isNetWorkConnected(context)) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(LianChuLoginForQQActivity.this, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
                break;
        }
    }

    /**
     * 选择账号类型
     * @param items
     */
    private void showAccountTypeChooser(final SparseArray<KeyValue> items) {
        // Preselects the entry whose code matches accountType, or entry 0 when none does. Choosing
        // saves the code and sets the same label rule as initAccountTypes: 7 is the customer
        // number and any other code the fund account.
        String[] itemArray = new String[items.size()];
        int index = 0;

        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).code == accountType) {
                index = i;
            }
            itemArray[i] = items.get(i).label;
        }
        final MultifunctionDialog multifunctionDialog = new MultifunctionDialog(this);
        multifunctionDialog.showChoiceListWithIndex(itemArray, index, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoose(String chooseItem, int choosePosition) {
                app.spUtils.putInt("account_type_qq", items.get(choosePosition).code);
                accountType = items.get(choosePosition).code;
                if (items.get(choosePosition).code == 7) {
                    accountTypeText.setText("账户类型(客户号)");
                } else {
                    accountTypeText.setText("账户类型(资金账号)");
                }
            }
        });
        multifunctionDialog.show();
    }

    /**
     * Looks up the public IP first and logs in with it. If the lookup fails the local address is
     * used, so the login goes ahead either way.
     */
    public void loginWithRealIp(final String account, final String pwd, final int accountType) {
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doFailure() {
                doLogin(account, pwd, accountType, NetUtils.getLocalIpAddress());
            }

            @Override
            public void doSuccess(String ip) {
                doLogin(account, pwd, accountType, ip);
            }
        });
    }

    private void doLogin(String account, String pwd, int accountType, String realIp) {
        L.i(TAG5, "IMEI:" + app.IMEI);

        final TradeLoginBean loginInfo = new TradeLoginBean();
        loginInfo.type = accountType;
        // att and market are fixed for every login request built here.
        loginInfo.att = 6;
        loginInfo.market = 0;
        loginInfo.account = account;        // 帐号
        loginInfo.tradePwd = pwd;        // 交易密码
        loginInfo.phone = app.spUtils.getString("phone");

        loginInfo.ip = realIp;
        loginInfo.mac = NetUtils.getLocalMacAddress(LianChuLoginForQQActivity.this);
        loginInfo.imei = app.IMEI;
        loginInfo.imsi = app.IMSI;
        loginInfo.iccid = app.ICCID;
        loginInfo.lineNumber = app.LINENUMBER;
        loginInfo.version = app.ql_version;
        loginInfo.code_yyb = app.yybCode;
        String model = Build.MODEL;
        String versionRelease = Build.VERSION.RELEASE;
        // phoneOs is the device model and Android release joined by a comma.
        loginInfo.phoneOs = model + "," + versionRelease;

        // Only mode 4 sends the typed text as safePwd; every other mode sends its safeType with an
        // empty safePwd.
        if (authCodeType == 4) {
            loginInfo.safeType = authCodeType;
            loginInfo.safePwd = authCodeEdit.getText().toString().trim();
        } else {
            loginInfo.safeType = authCodeType;
            loginInfo.safePwd = "";
        }
        loginInfo.fileVersion = app.fileVersion;

        // Without a connection the request is skipped, but the login info is still cached below.
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.login(loginInfo);
        }
        //登录信息缓存起来
        app.spUtils.putString("qqlogin_info", new Gson().toJson(loginInfo));
        // The same JSON is also cached in app4's preferences and per environment: the _fz key for
        // environment 1 and the _zs key for 0.
        String json = new Gson().toJson(loginInfo);
        app4.spUtils.putString("qqlogin_info", json);
        //按环境分别缓存
        if (app4.environmentName == 1) {
            app4.spUtils.putStringNew("qqlogin_info_fz", json);
        } else if (app4.environmentName == 0) {
            app4.spUtils.putStringNew("qqlogin_info_zs", json);
        }
    }

    /**
     * 显示券商信息
     *
     * @param brokersInfo
     */
    private void showBrokerInfo(BrokersInfo brokersInfo) {
        //更新券商名称及图标
        brokerNameText.setText(brokersInfo.qsName);
        app.mBrokersInfo = brokersInfo;
        String fileName = "appicon_" + brokersInfo.qsdm;

        // Looks up a mipmap named appicon_ plus the broker code. getIdentifier returns 0 when none
        // exists, and the default login icon is used instead.
        int imgId = getResources().getIdentifier(fileName, "mipmap", context.getPackageName());

        L.i(TAG5, "imgId:" + imgId);

        brokerIcon.setImageResource((imgId == 0) ? R.mipmap.login_icon : imgId);

        // A HashSet merges the addresses from the saved broker list and the bundled brokers.cfg.
        // It drops duplicates but does not keep their order.
        HashSet<String> addresses = new HashSet<String>();

        //从券商配置信息中获取地址
        String serverAddrList = (String) app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(TAG5, "serverAddrList=" + serverAddrList);
            // The count of '|' characters bounds the addrN keys tried, so three '|' try addr1 to
            // addr3. The loop stops at the first key with no value.
            int serverCount = countOccurrences(serverAddrList, "|");
            for (int i = 1; i <= serverCount; i++) {
                String serverAddr = STD.getPara(serverAddrList, "addr" + i, '=', ',');
                //地址列表为空，则退出
                if (TextUtils.isEmpty(serverAddr)) {
                    break;
                }

                // Keeps entries that name this broker and do not contain 股票, storing only the part
                // before the first '|'.
                if (serverAddr.contains(brokersInfo.qsName) && !serverAddr.contains("股票")) {
                    L.i(TAG5, "serveraddr:" + serverAddr);
                    String[] queryAddrInfo = serverAddr.split("\\|");
                    addresses.add(queryAddrInfo[0]);
                }
            }
        }

        //本地配置信息
        MIniFile localConfig = new MIniFile();
        localConfig.setData(localConfig.getFromAssets(context, "brokers.cfg"));

        String addrList = localConfig.ReadString("addr_list", "add", "");

        L.i(TAG5, "addrList=" + addrList);

        int count = countOccurrences(addrList, "|");
        for (int i = 1; i <= count; i++) {
            String queryAddr = STD.getPara(addrList, "addr" + i, '=', ',');
            //地址列表为空，则退出
            if (TextUtils.isEmpty(queryAddr)) {
                break;
            }

            // Same filter as for the saved list, applied to the bundled entries.
            if (queryAddr.contains(brokersInfo.qsName) && !queryAddr.contains("股票")) {
                L.i(TAG5, "localaddr:" + queryAddr);
                String[] queryAddrInfo = queryAddr.split("\\|");
                addresses.add(queryAddrInfo[0]);
            }
        }

        List<String> addressList = new ArrayList<>();

        addressList.addAll(addresses);

        for (String addr : addressList) {
            L.i(TAG5, "Final addr--->" + addr);
        }

        // The merged list replaces addr_trade_qq, which showAddressChooser reads, and addressList
        // is filtered again for the login button.
        app.spUtils.putArray(addressList, "addr_trade_qq");//存入服务器数据
        this.addressList = filterFirstContaining(app.spUtils.getArray("addr_trade_qq"),
                app.spUtils.getString("select_addr_trade_qq"));

        app.resetConfigurationFile();

        // tradeConfig is fetched again after the reset, and initAccountTypes rebuilds the account
        // types and safety modes from it.
        tradeConfig = app.getTradeCfg();

        initAccountTypes();
    }

    @Override
    protected void initViews() {
    }

    /**
     * code is the value saved in preferences, compared in the choosers and sent at login; label is
     * the text shown to the user.
     */
    private class KeyValue {
        public int code;
        public String label = "";
    }
}
