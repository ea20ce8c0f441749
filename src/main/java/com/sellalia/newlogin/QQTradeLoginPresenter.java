/*
 * Runs the trade login for the QQ account and keeps its saved login data. It reads the account
 * type from the trade ini config, or from a saved preference, and builds a TradeLoginBean with
 * device and network details. That bean goes to app.mTradeqqNet. Replies come back as
 * ResponseEvent on EventBus, and onEvent passes type-1 replies straight into the handler. The
 * handler can retry the login, turn a token reply into credentials, or on success save the login
 * info. The fields set by login are the state that saveLoginInfo reads later.
 */
package com.sellalia.newlogin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.lifecycle.Lifecycle;

import cn.seldato.skin.manager.util.StringUtils;

import com.google.gson.Gson;
import com.sellalia.common.app.QLOptionsSDK;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.basenew.BasePresenterNew;
import com.sellalia.common.bean.Account;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.Shares;
import com.sellalia.common.bean.TradeLoginBean;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.utils.AccountTool;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.NetUtils;
import com.sellalia.utils.QueryIPUtil;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.STD;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QQTradeLoginPresenter extends BasePresenterNew<QQTradeLoginView> {

    private static final String TAG = "QQTradeLoginPresenter";

    private Context context;

    /**
     * Keyed by position in the config's '|' separated account-type list; only the entry at index 0
     * is ever read, as the fallback account type.
     */
    private SparseArray<KeyValue> accountTypes = new SparseArray<>();
    private MIniFile tradeCfg = null;
    public Gson gson = new Gson();
    public SPUtils spUtils;

    //----------数据------------
    public boolean pwdEmpty = false;
    /**
     * accountName, tradePassword, commandPassword and safeType are written by login (and by the
     * token reply) and read back by saveLoginInfo once the server reports success.
     */
    private String accountName;
    private String tradePassword;
    private String commandPassword;// 命令密码
    private int safeType;// 安全方式
    private int accountType;// 账号类型

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            L.i(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
            switch (msg.what) {
                case 100:
                    // Note the argument order of login: password first, then user.
                    if (msg.arg2 == 146 && msg.arg1 == 0) {
                        login(app.hrPwd, app.hrUser);
                    } else if (msg.arg2 == 146 && msg.arg1 == 1) {// 交易登录成功
                        saveLoginInfo();
                        getView().qqLoginSuccess();
                    } else if (msg.arg2 == 108 && msg.arg1 == 151) {//token
                        // Any other obj type leaves this reply without a view callback.
                        if (msg.obj instanceof MDBFNew) {
                            String data = ((MDBFNew) msg.obj).getString(1961);
                            // The value is split at the first '|': "abc|x|y" gives account "abc"
                            // and password "x|y"; an empty value or one without '|' fails the
                            // login instead.
                            if (!StringUtils.isEmpty(data) && data.contains("|")) {
                                accountName = data.substring(0, data.indexOf('|'));//用户名
                                tradePassword = data.substring(data.indexOf('|') + 1);//密码
                                login(tradePassword, accountName);
                            } else {
                                getView().qqLoginFail("token无效或已过期");
                            }
                        }
                    }
                    break;
                case 102:
                    if (msg.arg2 == 146 && msg.arg1 == 1) {//错误
                        QlMobileApp.getInstance().isQqReLogin = false;
                        // pwdEmpty is true when the last login went out with an empty user; then
                        // the SDK is asked for a token, and its reply (108/151 above) yields the
                        // real credentials and a second login; an empty token ends the flow
                        // silently.
                        if (pwdEmpty) {
                            QLOptionsSDK.getInstance().getToken(context , true, token -> {
                                if (!StringUtils.isEmpty(token)) {
                                    sendToken(token);
                                }
                            });
                        } else {
                            // Expects obj to be the String error text from the server.
                            getView().qqLoginFail((String) msg.obj);
                        }
                    } else if (msg.arg2 == 108 && msg.arg1 == 151) {//token失效
                        getView().qqLoginFail("token无效或已过期");
                    }
                    break;
            }
        }
    };


    /**
     * attachView runs before registerEventBus so that any reply reaching the handler can already
     * call getView().
     */
    public QQTradeLoginPresenter(QQTradeLoginView view, Lifecycle lifecycle, Context context) {
        super(lifecycle);
        this.context = context;
        loadTradeConfig();//加载配置文件
        spUtils = SPUtils.getInstance(context);
        attachView(view);
        registerEventBus();
    }

    private void loadTradeConfig() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();//ini文件
        }
        // Each '|' separated entry is comma separated; only field 2, parsed as an int, is kept as
        // the account type, while fields 1 and 3 are read and discarded.
        String sAccountType = tradeCfg.ReadString("login", "账号类型", "");
        String sSafeType = tradeCfg.ReadString("login", "安全方式", "");
        app.fileVersion = tradeCfg.ReadString("base", "ver", "");
        L.i(TAG, "账号类型:" + sAccountType);
        L.i(TAG, "安全方式:" + sSafeType);

        //解析账户类型
        String[] accTypes = sAccountType.split("\\|");
        if (accTypes.length > 0) {
            for (int i = 0; i < accTypes.length; i++) {
                KeyValue value = new KeyValue();
                STD.getValue(accTypes[i], 1, ',');
                value.accountType = STD.getValueInt(accTypes[i], 2, ',');
                STD.getValueInt(accTypes[i], 3, ',');
                accountTypes.put(i, value);
            }
        }
        // A type saved under "account_type_qq" wins; -1 means nothing saved, so the first config
        // entry is used.
        int sp_accountType = app.spUtils.getInt("account_type_qq", -1);
        if (sp_accountType == -1) {
            accountType = accountTypes.get(0).accountType;
        } else {
            accountType = sp_accountType;
        }
    }

    private class KeyValue {
        public int accountType;
    }

    /**
     * ********************************************************登录相关代码******************************************************
     */
    private void removeSavedAccount() {
        // 已保存的账号数
        app.COUNTQQ = app.spUtils.getInt("QQACCOUNTVELUE");
        // Scans keys QQ_Account0 through QQ_Account{COUNTQQ} inclusive and clears only the first
        // entry whose name matches, so the account is then re-added at the end: with a count of 2,
        // a match is cleared and the new entry becomes QQ_Account3.
        for (int i = 0; i < app.COUNTQQ + 1; i++) {
            Account account = AccountTool.getUser(gson, spUtils, "QQ_Account" + i);
            if (account != null && TextUtils.equals(account.accName, accountName)) {
                AccountTool.clearUser(spUtils, "QQ_Account" + i);
                break;
            }
        }
        saveAccount();
        // The count written back already includes the increment done in saveAccount.
        app.spUtils.putInt("QQACCOUNTVELUE", app.COUNTQQ);
    }

    /**
     * 保存登录时间
     */
    private void saveLoginTime() {
        String loginTime;
        Date d = new Date();
        // Stored as text such as "2024-01-31 09:05:00", using the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        loginTime = sdf.format(d);
        L.e("当前时间：" + loginTime);
        app.spUtils.putString("login_time_qq", "" + loginTime);
    }

    private void saveAccount() {
        // The count is bumped before saving, so the new entry's key index equals the new count.
        app.COUNTQQ++;
        Account account = new Account();
        account.accName = accountName;
        account.accPwd = tradePassword;
        // Copies each stockholder code from the account info into the saved account; gdzhList must
        // be filled by the time login succeeds.
        for (AccountInfo.StockHolderInfo stockHolderInfo : app.qqAccountInfo.gdzhList) {
            String stockHolderCode = stockHolderInfo.gdzh;
            Shares shares = new Shares();
            shares.shaName = stockHolderCode;
            account.lst.add(shares);
        }
        AccountTool.saveUser(account, gson, spUtils, "QQ_Account" + app.COUNTQQ);
    }

    private void onLoginComplete() {
        //不做登录完成操作
    }

    private void saveLoginInfo() {
        // Order matters: the account info is updated first, then the saved-account list is
        // rebuilt, then the time is recorded.
        app.isTradeLogin = true;//交易登陆成功标志
        app.qqAccountInfo.mBasicInfo.safeType = safeType;
        app.qqAccountInfo.mBasicInfo.accountType = accountType;
        app.qqAccountInfo.mBasicInfo.PassWord = tradePassword;
        app.qqAccountInfo.mBasicInfo.CommandPassWord = commandPassword;
        app.spUtils.putString("account_qq", accountName);
        removeSavedAccount();
        onLoginComplete();
        saveLoginTime();
    }

    public void registerEventBus() {
        // EventBus throws if the same subscriber registers twice, so both methods check
        // registration first and can be called repeatedly.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 初始化交易网络
     */
    public void initTradeNet() {
        List<String> allAddressList = app.spUtils.getArray("addr_trade_qq");//获得所有addr_trade_qq
        String selectedAddress = app.spUtils.getString("select_addr_trade_qq");//选择的addr_trade_qq
        // Narrows the list to the single saved address that contains the selected one; with no
        // selection or no match, the full list is used.
        List<String> tradeAddressList = filterAddresses(allAddressList, selectedAddress);//筛选地址
        app.initQqTradeNet(tradeAddressList);//初始化交易网络
    }


    /**
     * ********************************************************网络******************************************************
     */

    /**
     * 接收到通知
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent event) {
        int netType = event.getType();
        int what = event.getWhat();
        Object obj = event.getObj();

        Message message = new Message();
        message.arg1 = event.getArg1();
        message.arg2 = event.getArg2();
        message.obj = obj;
        message.what = what;

        // Only trade messages (type 1) are handled; other types are dropped.
        if (netType == 1) {//交易消息
            handler.handleMessage(message);
        }
    }

    public void sendToken(String token) {
        L.i(TAG, " token:" + (StringUtils.isEmpty(token) ? "" : "******"));
        if (app != null) {
            if (app.mTradeqqNet != null) {
                // An empty token is sent as the literal "empty"; nothing is sent when app or
                // mTradeqqNet is null.
                if (StringUtils.isEmpty(token)) {
                    token = "empty";
                }
                app.mTradeqqNet.sendStringRequest(108, 151, token);
            }
        }
    }

    /**
     * 发送登录信息
     *
     * @param tradePwd
     * @param user
     */
    public void login(final String tradePwd, final String user) {
        // pwdEmpty decides, when an error comes back, whether to fall back to the token flow.
        pwdEmpty = StringUtils.isEmpty(user);
        this.tradePassword = tradePwd;
        this.accountName = user;
        this.commandPassword = "123456";
        this.safeType = 0;

        // Tries the public IP first and falls back to the local IP on failure; either way doLogin
        // uses the accountType field as it stands when the callback runs.
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doSuccess(String ipAddress) {
                doLogin(user, tradePwd, accountType, ipAddress);
            }

            @Override
            public void doFailure() {
                doLogin(user, tradePwd, accountType, NetUtils.getLocalIpAddress());
            }
        });
    }

    /**
     * 发送交易登录请求
     *
     * @param user        用户名
     * @param tradePwd    密码
     * @param accountType 账号类型
     */
    private void doLogin(String user, String tradePwd, int accountType, String ip) {
        L.d(TAG, "User:" + user + "," + "mAccountType:" + accountType);
        TradeLoginBean tradeLoginBean = new TradeLoginBean();
        // With an empty user or password a blank request is built: only safeType is set, and type,
        // att and market keep their defaults; the error reply to it is what starts the token flow.
        if (StringUtils.isEmpty(user) || StringUtils.isEmpty(tradePwd)) {
            tradeLoginBean.account = "";
            tradeLoginBean.tradePwd = "";
            tradeLoginBean.phone = "";
            tradeLoginBean.ip = "";
            tradeLoginBean.mac = "";
            tradeLoginBean.imei = "";
            tradeLoginBean.imsi = "";
            tradeLoginBean.iccid = "";
            tradeLoginBean.lineNumber = "";
            tradeLoginBean.version = "";
            tradeLoginBean.code_yyb = "";
            tradeLoginBean.phoneOs = "";
            tradeLoginBean.safeType = safeType;
            tradeLoginBean.safePwd = "";
            tradeLoginBean.fileVersion = "";
        } else {
            tradeLoginBean.type = accountType;
            tradeLoginBean.att = 6;
            tradeLoginBean.market = 0;
            tradeLoginBean.account = user;
            tradeLoginBean.tradePwd = tradePwd;
            tradeLoginBean.phone = app.spUtils.getString("phone");//手机号码
            tradeLoginBean.ip = ip;//IP地址
            tradeLoginBean.mac = NetUtils.getLocalMacAddress(context);//本机的MAC
            tradeLoginBean.imei = NetUtils.getIMEI(context);//手机的IMEI
            tradeLoginBean.imsi = NetUtils.getIMSI(context);//手机的IMSI
            tradeLoginBean.iccid = NetUtils.getICCID(context);//手机的ICCID
            tradeLoginBean.lineNumber = NetUtils.getLineNumber(context);//手机号码
            tradeLoginBean.version = app.ql_version;
            tradeLoginBean.code_yyb = app.yybCode;
            tradeLoginBean.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;
            tradeLoginBean.safeType = safeType;
            tradeLoginBean.safePwd = "";
            tradeLoginBean.fileVersion = app.fileVersion;
        }

        if (app.mTradeqqNet != null) {
            // The request goes out only if the trade net exists.
            app.mTradeqqNet.login(tradeLoginBean);
        }
        // The bean is stored as JSON under "qqlogin_info" whether or not it was sent.
        app.spUtils.putString("qqlogin_info", new Gson().toJson(tradeLoginBean));
    }

    /**
     * 用选择的地址筛选已保存的交易地址
     *
     * @param list    保存的交易地址
     * @param address 选择的地址
     * @return 筛选过后的交易地址
     */
    private List<String> filterAddresses(List<String> list, String address) {
        List<String> newList = new ArrayList<>();
        if (!TextUtils.isEmpty(address)) {
            for (String s : list) {
                if (s.contains(address)) {
                    newList.add(s);
                    break;
                }
            }
        }
        if (newList.size() == 0) {
            return list;
        }
        return newList;
    }
}
