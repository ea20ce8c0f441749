/*
 * Holds process-wide app state in one lazily created instance: login flags, account info, the
 * watchlist, address lists and the client objects for quote, message, option, stock and futures
 * servers. Startup calls setEnvir, then init, which runs initBasicData to pick
 * environment-specific address keys, reset and re-merge the stored address lists, build the
 * certification client, seed default preferences and load the watchlist. Configuration files are
 * parsed from assets with MIniFile; some parsed files are cached in fields until reset, and the
 * others are reread on every call. The trade configuration may come from a newer copy in the app
 * files directory, which saveConfigFile writes. Option and quote requests can be recorded by
 * request code, and a 10-second timer restarted on each recording reports whatever is still
 * recorded and then clears it.
 */
package com.sellalia.common.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;

import cn.seldato.skin.manager.util.StringUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.stetho.Stetho;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sellalia.R;
import com.sellalia.common.basenew.SplashActivity;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.BrokersInfo;
import com.sellalia.common.bean.ConnectAddress;
import com.sellalia.common.bean.KLineData;
import com.sellalia.common.bean.KLineInfo;
import com.sellalia.common.bean.KLineSettingInfo;
import com.sellalia.common.bean.RequestCacheBean;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockPosition;
import com.sellalia.common.bean.TMenu;
import com.sellalia.common.bean.TrendInfo;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.bean.ZxStockInfoOld;
import com.sellalia.common.net.GlobalNet;
import com.sellalia.common.net.NetRequestCode;
import com.sellalia.common.net.TradeGpNet;
import com.sellalia.common.net.TradeQhNet;
import com.sellalia.common.net.TradeQqNet;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.common.net.netty.common.ThreadPoolManager;
import com.sellalia.common.net.netty.hq.IOptHqNetty;
import com.sellalia.common.receiver.NetworkChangedReceiver;
import com.sellalia.common.reconnect.ReconnectGpNetty;
import com.sellalia.common.reconnect.ReconnectQqNetty;
import com.sellalia.common.service.ActivityManagerUtil;
import com.sellalia.db.RealmHelperImpl;
import com.sellalia.manager.DataManager;
import com.sellalia.manager.PreferenceHelperImpl;
import com.sellalia.manager.RequestHelperImpl;
import com.sellalia.newlogin.AddrManager;
import com.sellalia.newlogin.CertHqLoginUtil;
import com.sellalia.router.ARouterUtils;
import com.sellalia.router.OptionsTradeService;
import com.sellalia.utils.BuglyLog;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.MyConsumer;
import com.sellalia.utils.MyOptional;
import com.sellalia.utils.NetUtils;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.STD;
import com.sellalia.utils.rxjava.RxTimer;
import com.uphyca.stetho_realm.RealmInspectorModulesProvider;

import io.realm.Realm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.util.EncodingUtils;
import org.litepal.LitePalApplication;

public class QlMobileApp {

    private static final String HQPATH = "hq_server.ini";
    private static final String TRADEZTPATH = "trade_zhongtai.cfg";
    private static final String CONFIGPATH = "qlmobile.cfg";
    private static final String TRADEPATH = "trade.cfg";
    public static final String HQ_LIST_INI = "gphqlist.ini";
    public static final String PLEDGED_INI = "pledged.cfg";
    public static final String FUTURES_INI = "futures.ini";
    public static final String FUTURES_TRADE_INI = "futures_trade.ini";
    public static final String COMMON_CONFIG_CFG = "common_config.cfg";
    public static final String TRADECFG = "trade_server.ini";
    /**
     * The single shared instance, created by getInstance; the constructor is private, so
     * getInstance is the only way to obtain one.
     */
    private static QlMobileApp mQlMobileApp;
    //服务器标识
    public int environmentName;    //0为正式环境，1为仿真环境, 2测试环境
    public GlobalNet mCertifyNet;
    public IOptHqNetty mHqNet;
    public IOptHqNetty mHqNet1;
    public IOptHqNetty mHqNet2;
    public IOptHqNetty mMessageNet;
    public TradeQqNet mTradeqqNet;
    public TradeGpNet mTradegpNet;
    public TradeQhNet mTradeqhNet;
    public Activity mainActivity;//主窗口
    public String fieldPMDTxt;
    public String notificationMsg;
    public String echoInfo;
    public MyConsumer<Boolean> buglyInitConsumer;
    public ConfigInfo mConfigInfo;
    public int openFlavor;
    public int titleSettingClickNum;
    public static boolean isMove;
    public static boolean isShow;
    /**
     * Read through getIsDebug and set by IsPrintLog; initARouter checks it to turn on router debug
     * mode before initialising the router.
     */
    private boolean IsDebug = true;//创建一个打印开关！

    //post请求http地址
    public String httpIp_XWTT = "HttpIp_XWTT";
    public String httpIp_QQBXY = "HttpIp_QQBXY_Menu";
    public String httpIp_QQTrade = "HttpIp_QQTrade";
    public String httpIp_CheckPhone = "HttpIp_CheckPhone";
    public String httpIp_External_Browser = "HttpIp_External_Browser";
    public String httpIp_sq = "HttpIp_SQ";
    public String httpIp_Notice = "HttpIp_Notice";
    public String RzIp;
    public String HqIp;
    public String QqIp;
    public String GpIp;
    public List<Activity> mActivityList = new ArrayList<>();
    public String IMEI = "NoPermissionGetIMEI";      //设备号
    public String IMSI = "NoPermissionGetIMSI";      //SIM卡唯一标识
    public String ICCID = "";     //sim卡序列号
    public String LINENUMBER = "";//手机号
    //是否超时
    public boolean IsQQTimeOut = false;
    public boolean IsGPTimeOut = false;
    public boolean IsBackground = false;
    public boolean IsShowImportNotice = false;//是否显示重要通告
    public boolean IsShowRiskTip = false;//是否显示风险提示
    public boolean qqSdxEnable = true;//期权是否允许刷新流水号
    public boolean gpSdxEnable = true;//股票是否允许刷新流水号

    /**
     * 期权参数
     */
    public boolean isTradeLogin = false;//是否已登录期权
    public boolean isTradeLogin_FZ = false;
    public boolean isTradeLogin_ZS = false;
    public boolean isqqReconnect = true;//true重连 false不重连
    public ConcurrentHashMap<String, Integer> qqAddressMap = new ConcurrentHashMap<>();//连接地址 如果次数不够则把新地址加进来 地址,查询次数
    /**
     * 股票参数
     */
    public boolean isGpLogin = false;//是否已登录股票
    public boolean isGpLogin_FZ = false;
    public boolean isGpLogin_ZS = false;
    public boolean isgpReconnect = true;//true重连 false不重连
    public ConcurrentHashMap<String, Integer> gpAddressMap = new ConcurrentHashMap<>();
    /**
     * 期货登录
     */
    public boolean isFuturesLogin = false; //true 期货登录成功
    /**
     * 股票持仓
     */
    public List<StockPosition> lstStock = new ArrayList<>();
    public int position = 0;
    public int COUNTQQ = 0;
    public int COUNTGP = 0;
    public AccountInfo qqAccountInfo = new AccountInfo();
    public AccountInfo qqAccountInfo_FZ = new AccountInfo();
    public AccountInfo qqAccountInfo_ZS = new AccountInfo();
    public AccountInfo gpAccountInfo = new AccountInfo();
    public AccountInfo gpAccountInfo_FZ = new AccountInfo();
    public AccountInfo gpAccountInfo_ZS = new AccountInfo();
    public String passport = "";
    /**
     * 标志,是菜单数据还是自选股数据;1-菜单数据,2-自选股数据,3-搜索数据,4-行情数据
     */
    public TMenu mTMenu = new TMenu();
    //请求的数据
    public List<StockInfo> mStockInfos = new ArrayList<>();
    public List<TrendInfo> mTrendInfos = new ArrayList<>();
    public ArrayList<KLineInfo> mKLineInfo = new ArrayList<>();
    public KLineData kLineData = new KLineData();
    public ArrayList<ZxStockInfo> mZxStockInfos = new ArrayList<>();
    public String QQZJZH = "";
    public String GPZJZH = "";
    public boolean isPurchase = true;
    public boolean isMarket = true;//是否允许交易
    public String ProgressTimeQQ = "30";
    public String ProgressTimeGP = "30";
    public String fileVersion = " ";
    public List<ZxStockInfoOld> mZxStockInfosOld = new ArrayList<>();
    public String yybCode = " ";
    /**
     * Holds 5 until other code assigns it.
     */
    public int pkgNum = 5;
    public String dishPrice = "";// 入金单子号，每次都要上送，每次都要存储这个值

    //经纪人信息
    public BrokersInfo mBrokersInfo = null;
    // 双委托方式设置的标识。1：两次密码验证方式；2：单密码验证方式。
    public int LoginWay = 0;
    /**
     * Set lazily in several places. Both initTxbjFiled and initBasicData assign it
     * unconditionally, and initHybjFiled uses it without a null check, so initHybjFiled must run
     * after one of those.
     */
    public SPUtils spUtils;
    public boolean isSdk;
    public boolean isNetty;//是否使用netty
    public String[] mAddress_QH;
    public String[] mAddress_hq;
    public String[] mAddress_Certify;
    public String[] mAddress_message;
    public int mAddrNum_QH;
    public int mAddrNum_hq;
    public int mAddrNum_Certify;
    public int mAddrNum_message;
    public String ql_about_version;
    public String ql_version;
    //交易配置
    private MIniFile mTradeIniFile = null;
    //行情配置
    private MIniFile mHqIniFile = null;
    private MIniFile mFuturesIni = null;
    private MIniFile qlmobileIniFile = null;
    private MIniFile tradeIniFile = null;
    private MIniFile commonConfigCfgIniFile = null;
    public boolean isForTxbj = false;
    public boolean isKCB_CYBGG = false;
    public boolean isShowUW = false;
    //表示是否显示 委托排名和汇涨汇跌 功能
    public boolean isShowPHFS = true;
    //是否更新了
    public boolean isUpdate = false;
    /**
     * 开启页面的集合
     */
    public List<String> activityClassNames = new ArrayList<>();
    //email
    public String ql18User = "";
    //email
    public String ql18FinalUser = "";
    //推荐码
    public String referralCode = "";
    /**
     * loginFromPage="1";//记录页面跳转位置 限价入口
     * loginFromPage="2";//记录页面跳转位置 闪电入口
     * loginFromPage="3";//记录页面跳转位置 打新股入口
     */
    public int loginFromPage = 0;
    /**
     * Caches the assets copy of trade_server.ini so that getTradeConfigure parses it only once;
     * the files-directory copy is not cached and is reread on each call.
     */
    private MIniFile iniFileForAssets;
    /**
     * Set by initRealm. Until then getDataManager builds a new, unstored DataManager on each call.
     */
    private DataManager dataManager;
    private Context mContext;
    private final CertHqLoginUtil mCertHqLoginUtil = new CertHqLoginUtil();
    public int sendSMSNum = 0;
    public boolean isFirstLoadZx = true;
    public boolean isLoginPrivacyChecked = false;
    public String hrUser = "";
    public String hrPwd = "";

    private QlMobileApp() {
    }

    /**
     * Builds an address string of the form shown below from the qlmobile.cfg section configName.
     * The "num" key gives the count, and the keys ip1..ipN each hold a '|'-separated value whose
     * first and second fields STD.getValue returns as ip and port.
     */
    private void appendAddressString(String configName, String addrName, StringBuilder sb, String type) {
        int ip_num;
        MIniFile iniFile = getMIniFile();
        ip_num = iniFile.ReadInt(configName, "num", 0);
        String ipAndPort;
        String ip;
        String port;
        String tag;
        // The type prefix is written even when num is 0, giving just "type=X,".
        sb.append("type=").append(type).append(",");
        //例如 extNetAddr1=203.0.113.23|8382|1,extNetAddr2=203.0.113.24|8382|1
        for (int i = 0; i < ip_num; i++) {
            ipAndPort = iniFile.ReadString(configName, "ip" + (i + 1), "");
            ip = STD.getValue(ipAndPort, 1, '|');
            port = STD.getValue(ipAndPort, 2, '|');
            tag = addrName + (i + 1);
            // When ip is empty, the tag and ip are left out, but "port|1" is still appended, so
            // that entry shows no name.
            if (!TextUtils.isEmpty(ip)) {
                sb.append(tag).append("=").append(ip).append("|");
            }
            sb.append(port).append("|").append("1");
            // A comma goes between entries only. For num 2 the result is
            // "type=X,tag1=ip|port|1,tag2=ip|port|1" with no trailing comma.
            if (i != ip_num - 1) {
                sb.append(",");
            }
        }
    }

    /**
     * 从本地地址中选出第一个包含优选地址的地址，没有则返回全部本地地址
     * @param localAddr 本地地址
     * @param bestAddr 优选地址
     */
    private List<String> getAddrList(List<String> localAddr, String bestAddr) {
        // Matching is by substring. For local ["a|1","b|2"] and best "b", the result is ["b|2"];
        // only the first match is kept, even if later entries also contain bestAddr.
        List<String> addrList = new ArrayList<>();
        if (!TextUtils.isEmpty(bestAddr) && !localAddr.isEmpty()) {
            for (String s : localAddr) {
                if (s.contains(bestAddr)) {
                    addrList.add(s);
                    break;
                }
            }
        }
        // With no match, or with an empty bestAddr, the caller's own list object is returned
        // rather than a copy.
        if (addrList.isEmpty()) {
            addrList = localAddr;
        }
        return addrList;
    }

    /**
     * Synchronized, so concurrent first calls cannot create two instances.
     */
    public static synchronized QlMobileApp getInstance() {
        if (mQlMobileApp == null) {
            mQlMobileApp = new QlMobileApp();
        }
        return mQlMobileApp;
    }

    /**
     * Both queues are bounded at 48 entries.
     */
    public static final ArrayBlockingQueue<RequestCacheBean> mQqCacheBeanList = new ArrayBlockingQueue<>(48);
    public static final ArrayBlockingQueue<RequestCacheBean> mGpCacheBeanList = new ArrayBlockingQueue<>(48);

    public static byte queryCodeType = 0;

    public static int EXPIRE_DAY = 7;

    /**
     * Parsed once from assets and then reused until the process ends; nothing in this class clears
     * it.
     */
    public MIniFile getCommonConfigFile() {
        if (commonConfigCfgIniFile != null) {
            return commonConfigCfgIniFile;
        }
        commonConfigCfgIniFile = new MIniFile();
        String comCfg = commonConfigCfgIniFile.getFromAssets(mContext, COMMON_CONFIG_CFG);
        commonConfigCfgIniFile.setData(comCfg);
        return commonConfigCfgIniFile;
    }

    public Context getContext() {
        return mContext;
    }

    //初始化证书行情认证网络
    private void initCertifyNet() {
        // Reads the "addr_attestation" list that initBasicData has just cleared and re-merged, so
        // it must run after those steps to pick up the environment's addresses.
        if (spUtils == null) {
            spUtils = SPUtils.getInstance(mContext);
        }
        List<String> addr_attestation = spUtils.getArray("addr_attestation");
        String[] addr_attestation_new = new String[addr_attestation.size()];
        if (addr_attestation.size() > 0) {
            for (int i = 0; i < addr_attestation.size(); i++) {
                addr_attestation_new[i] = addr_attestation.get(i);
            }
        }
        // A stored list with no entries yields an empty array and a count of 0 for initAddresses.
        mCertifyNet = new GlobalNet(this);
        mAddress_Certify = addr_attestation_new;
        mAddrNum_Certify = mAddress_Certify.length;
        mCertifyNet.initAddresses(mAddress_Certify, mAddrNum_Certify);
    }

    //初始化txbj默认显示字段
    private void initTxbjFiled() {
        spUtils = SPUtils.getInstance(mContext);
        // The defaults are written once. After the "txbj_is_save" flag is set, any saved field
        // list is left untouched on later starts.
        if (!spUtils.getBoolean("txbj_is_save")) {
            List<Integer> filedList = new ArrayList<>();
            filedList.add(5);
            filedList.add(17);
            filedList.add(23);
            filedList.add(6);
            filedList.add(160);
            filedList.add(72);
            filedList.add(73);
            filedList.add(182);
            filedList.add(178);
            filedList.add(179);
            filedList.add(177);
            filedList.add(180);
            filedList.add(181);
            filedList.add(171);
            filedList.add(183);
            filedList.add(172);
            filedList.add(173);
            filedList.add(174);
            filedList.add(175);
            filedList.add(176);
            spUtils.saveTxbjFiledArray(filedList);
            spUtils.putBoolean("txbj_is_save", true);
        }
    }

    //初始化hybj默认显示字段
    private void initHybjFiled() {
        // Same seeding as initTxbjFiled, guarded by its own "hybj_is_save" flag, so the two lists
        // can be changed independently.
        if (!spUtils.getBoolean("hybj_is_save")) {
            List<Integer> filedList = new ArrayList<>();
            filedList.add(5);
            filedList.add(17);
            filedList.add(23);
            filedList.add(6);
            filedList.add(160);
            filedList.add(72);
            filedList.add(73);
            filedList.add(182);
            filedList.add(178);
            filedList.add(179);
            filedList.add(177);
            filedList.add(180);
            filedList.add(181);
            filedList.add(171);
            filedList.add(183);
            filedList.add(172);
            filedList.add(173);
            filedList.add(174);
            filedList.add(175);
            filedList.add(176);
            spUtils.saveHybjFiledArray(filedList);
            spUtils.putBoolean("hybj_is_save", true);
        }
    }

    private void initZxData() {
        String zx_data = spUtils.getString("zx_data");
        L.i("zxJson", "zxJson>>>" + zx_data);
        // An empty or missing "zx_data" value empties the current list in place.
        if (TextUtils.isEmpty(zx_data)) {
            mZxStockInfos.clear();
        } else {
            // On success, the parsed list replaces mZxStockInfos as a new object; any reference to
            // the old list that was handed out earlier no longer sees updates.
            try {
                mZxStockInfos = new Gson().fromJson(zx_data, new TypeToken<List<ZxStockInfo>>() {
                }.getType());
            } catch (Exception e) {
                L.e(e.getMessage());
                // When JSON in the current format fails to parse, the data is retried as the older
                // ZxStockInfoOld format and each entry is copied field by field into the current
                // type.
                try {
                    mZxStockInfosOld = new Gson().fromJson(zx_data, new TypeToken<List<ZxStockInfoOld>>() {
                    }.getType());
                    if (mZxStockInfosOld != null) {
                        for (ZxStockInfoOld oldZxInfo : mZxStockInfosOld) {
                            ZxStockInfo zxStockInfo = new ZxStockInfo();
                            zxStockInfo.name = oldZxInfo.name;
                            zxStockInfo.zqdm = oldZxInfo.zqdm;
                            zxStockInfo.market = oldZxInfo.market;
                            zxStockInfo.remind = oldZxInfo.remind;
                            zxStockInfo.hytype = oldZxInfo.hytype;
                            zxStockInfo.openType = oldZxInfo.openType;
                            zxStockInfo.bdFlag = oldZxInfo.bdFlag;
                            zxStockInfo.isReSelect = oldZxInfo.isReSelect;
                            // Converted entries are appended to whatever mZxStockInfos already
                            // holds; the list is not cleared first.
                            mZxStockInfos.add(zxStockInfo);
                        }
                    }
                } catch (Exception e2) {
                    L.e(e2.getMessage());
                }
            }
        }
    }

    //获取自选股
    public String getZxCodeList() {
        StringBuilder sb = new StringBuilder();
        for (ZxStockInfo stockInfo : mZxStockInfos) {
            //市场信息
            String marketStr;
            // Markets 1 and 2 get a leading zero to form two digits. For example, market 1 with
            // zqdm "600000" becomes "01600000,", while market 10 stays "10".
            if (stockInfo.market == 1 || stockInfo.market == 2) {
                marketStr = "0" + stockInfo.market;
            } else {
                marketStr = stockInfo.market + "";
            }
            sb.append(marketStr).append(stockInfo.zqdm).append(",");
        }
        // Every entry ends with a comma, including the last one; an empty watchlist gives "".
        String zxData = sb.toString();
        return zxData;
    }

    //返回全局自选股设置
    public List<ZxStockInfo> getZxStockInfos() {
        return mZxStockInfos;
    }

    /**
     * Activities are finished and the exit flag is set before the process is stopped, so both
     * happen while the process is still running.
     */
    public void ExitApp() {
        this.clearActivityList();
        ForegroundServiceUtil.Companion.setExitApp(true);
        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 关闭并清空所有记录的Activity
     */
    public void clearActivityList() {
        // Calls finish on every recorded Activity, then empties the list so that no finished
        // Activity stays referenced.
        for (Activity a : mActivityList) {
            a.finish();
        }
        mActivityList.clear();
    }

    public boolean getIsDebug() {
        return IsDebug;
    }

    /**
     * Adds a class name only if it is non-empty and not already present; empty entries already in
     * the list are skipped during the duplicate check.
     */
    public void addActivityClassName(String className) {
        if (StringUtils.isEmpty(className)) {
            return;
        }
        boolean contain = false;
        for (String s : activityClassNames) {
            if (StringUtils.isEmpty(s)) {
                continue;
            }
            if (StringUtils.isEqual(className, s)) {
                contain = true;
                break;
            }
        }
        if (!contain) {
            activityClassNames.add(className);
        }
    }

    //当前页面是否在已记录的页面集合中
    public boolean currentPageIsInQQ() {
        boolean isPage = false;
        // With no current Activity the class name becomes "", and the method returns false without
        // scanning the list.
        Activity activity = ActivityManagerUtil.getInstance().getCurrentActivity();
        String currentClass;
        if (activity == null) {
            currentClass = "";
        } else {
            currentClass = activity.getLocalClassName();
        }
        // Compares the current Activity's local class name against the names recorded by
        // addActivityClassName.
        if (!StringUtils.isEmpty(currentClass)) {
            for (String s : activityClassNames) {
                if (StringUtils.isEmpty(s)) {
                    continue;
                }
                if (StringUtils.isEqual(currentClass, s)) {
                    isPage = true;
                    break;
                }
            }
        }
        return isPage;
    }

    public DataManager getDataManager() {
        if (dataManager != null) {
            return dataManager;
        } else {
            // Before initRealm has run, the DataManager returned here is built fresh on each call
            // and is not kept.
            return new DataManager(new RequestHelperImpl(), new PreferenceHelperImpl(mContext), new RealmHelperImpl());
        }
    }

    /**
     * Parsed from assets on first use and cached; later calls return the same object, so edits
     * made to it are seen by every caller.
     */
    public MIniFile getMIniFile() {
        //qq配置文件缓存 减少大量IO操作
        if (null != qlmobileIniFile) {
            return qlmobileIniFile;
        }
        qlmobileIniFile = new MIniFile();
        String iniData = qlmobileIniFile.getFromAssets(mContext, CONFIGPATH);
        qlmobileIniFile.setData(iniData);
        return qlmobileIniFile;
    }


    public MIniFile getTradMIniFile() {
        //交易配置文件缓存 减少大量IO操作
        if (null != tradeIniFile) {
            return tradeIniFile;
        }
        tradeIniFile = new MIniFile();
        String iniData = tradeIniFile.getFromAssets(mContext, TRADEPATH);
        tradeIniFile.setData(iniData);
        return tradeIniFile;
    }

    /**
     * Unlike the cached getters, this one and getStockHqCfg, getPledgedIniFile and getFuturesCfg
     * re-read and re-parse the asset on every call.
     */
    public MIniFile getTradZtMIniFile() {
        MIniFile tradMIniFile = new MIniFile();
        String iniData = tradMIniFile.getFromAssets(mContext, TRADEZTPATH);
        tradMIniFile.setData(iniData);
        return tradMIniFile;
    }

    /**
     * 加载 /assets/hq_server.ini
     * 行情服务器所有地址
     */
    public MIniFile getHqCfg() {
        // Cached after the first load and never cleared in this class.
        if (mHqIniFile == null) {
            mHqIniFile = new MIniFile();
            String iniData = mHqIniFile.getFromAssets(mContext, HQPATH);
            mHqIniFile.setData(iniData);
        }
        return mHqIniFile;
    }

    /**
     * 加载assets目录下/trade_server.ini
     */
    public MIniFile getTradeCfg() {
        // Cached until resetConfigurationFile or saveConfigFile sets it back to null, after which
        // the next call reloads it.
        if (mTradeIniFile == null) {
            mTradeIniFile = new MIniFile();
            // With broker info present, the file name is built by inserting the broker's qsdm
            // between the base name and extension of TRADECFG; the default file is not consulted.
            if (mBrokersInfo != null) {
                //注意需要在/assets目录下存在以“经纪人代码”命名的配置文件，如trade_server6808.ini
                String cfgIni = TRADECFG.split("\\.")[0] + mBrokersInfo.qsdm + "." + TRADECFG.split("\\.")[1];
                L.i("QLMobileApp", "读取配置文件:" + cfgIni);
                String iniData = mTradeIniFile.getFromAssets(mContext, cfgIni);
                mTradeIniFile.setData(iniData);
            } else {//打开默认的
                // The result of getTradeConfigure is cached here, so a newer files-directory copy
                // saved later is picked up only after the cache is cleared.
                mTradeIniFile = getTradeConfigure();
            }
        }

        return mTradeIniFile;
    }

    public MIniFile getStockHqCfg() {
        MIniFile hqThsIniFile = new MIniFile();
        String iniData = hqThsIniFile.getFromAssets(mContext, HQ_LIST_INI);
        hqThsIniFile.setData(iniData);
        return hqThsIniFile;
    }

    public MIniFile getPledgedIniFile() {
        MIniFile PledgedINIFile = new MIniFile();
        String iniData = PledgedINIFile.getFromAssets(mContext, PLEDGED_INI);
        PledgedINIFile.setData(iniData);
        return PledgedINIFile;
    }

    public MIniFile getFuturesCfg() {
        MIniFile futuresIniFile = new MIniFile();
        String iniData = futuresIniFile.getFromAssets(mContext, FUTURES_INI);
        futuresIniFile.setData(iniData);
        return futuresIniFile;
    }

    public MIniFile getFuturesTradeCfg() {
        if (mFuturesIni == null) {
            mFuturesIni = new MIniFile();
            String iniData = mFuturesIni.getFromAssets(mContext, FUTURES_TRADE_INI);
            mFuturesIni.setData(iniData);
        }
        return mFuturesIni;
    }

    /**
     * 返回assets与本地文件中版本号较新的交易配置文件
     */
    public MIniFile getTradeConfigure() {
        if (null == iniFileForAssets) {
            iniFileForAssets = new MIniFile(mContext, TRADECFG);
            // IsShowImportNotice is read from the assets copy only, and only when that copy is
            // first loaded and cached in iniFileForAssets.
            IsShowImportNotice = "yes".equals(iniFileForAssets.ReadString("login", "是否显示重要通告", ""));
        }
        String cfgVer = iniFileForAssets.ReadString("base", "ver", "");//assets目录下配置文件版本号
        // The files-directory copy is the file that saveConfigFile writes when it is given
        // TRADECFG as the name.
        File serverTradeCfg = new File(mContext.getFilesDir(), TRADECFG);
        if (serverTradeCfg.exists() && serverTradeCfg.isFile()) {
            // The server copy is parsed again on each call; only the assets copy is cached.
            MIniFile serverIni = new MIniFile();
            serverIni.setFilePath(mContext, TRADECFG);
            String cfgVer0 = serverIni.ReadString("base", "ver", "");//Files下面配置文件版本号
            L.i("initCfgINI--->本地配置文件版本号 = " + cfgVer + ", 服务器配置文件版本号 = " + cfgVer0);
            // Both ver values are compared part by part between dots, numerically when both parts
            // are digits, so "2.10" is newer than "2.9". The files copy wins only when its ver is
            // strictly newer than the assets ver; an equal or missing ver keeps the assets copy.
            if (compareVersion(cfgVer0, cfgVer) > 0) {
                L.i("initCfgINI--->目前使用服务器配置文件");
                return serverIni;
            } else {
                L.i("initCfgINI--->目前本地服务器配置文件");
            }
        } else {
            L.i("initCfgINI--->目前本地服务器配置文件");
        }
        return iniFileForAssets;
    }

    /**
     * Returns a negative number, zero or a positive number, like compareTo. A missing part counts
     * as "0", so "1" equals "1.0". Digit-only parts are compared as BigInteger, so "01" equals "1"
     * and long parts cannot overflow.
     */
    private static int compareVersion(String v1, String v2) {
        String[] a = v1.split("\\.");
        String[] b = v2.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            String x = i < a.length ? a[i] : "0";
            String y = i < b.length ? b[i] : "0";
            int c;
            // Any part that is empty or not all digits falls back to String.compareTo. For
            // example, "" against "1" is negative, so a files copy with no ver never wins.
            if (!x.isEmpty() && !y.isEmpty() && TextUtils.isDigitsOnly(x) && TextUtils.isDigitsOnly(y)) {
                c = new BigInteger(x).compareTo(new BigInteger(y));
            } else {
                c = x.compareTo(y);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /**
     * 加载qlmobile.cfg 配置文件
     */
    public void initQlmobileCfg() {
        mConfigInfo = new ConfigInfo(this);
    }

    /**
     * 获取券商代码
     *
     * @return
     */
    public int getQSIDFromMIniFile() {
        // Prefers ConfigInfo once initQlmobileCfg has run; before that it reads qsdm from the
        // login section of qlmobile.cfg, and returns 0 if the key is missing or reading throws.
        if (mConfigInfo != null) {
            return mConfigInfo.getQsId();
        } else {
            try {
                return getMIniFile().ReadInt("login", "qsdm", 0);
            } catch (Exception e) {
                L.e(e.getMessage());
            }
        }
        return 0;
    }

    /**
     * 初始化app的一些基本连接地址信息
     * 这部分信息在SDK的情况下 需要提供
     *
     * @param context
     * @param environmentName 环境名称
     */
    public void initBasicData(Context context, int environmentName) {
        // initRealm receives the context directly because mContext is assigned only on the next
        // line.
        initRealm(context);
        this.mContext = context;
        // Only 0, 1 and 2 are handled; any other value leaves the RzIp, HqIp, QqIp and GpIp keys
        // and the http keys at their current values.
        if (environmentName == 0) { // 正式环境地址
            RzIp = "RzIp";
            HqIp = "HqIp";
            QqIp = "QqIp";
            GpIp = "GpIp";
        } else if (environmentName == 1) { //仿真环境地址
            RzIp = "RzIpFz";
            HqIp = "HqIpFz";
            QqIp = "QqIpFz";
            GpIp = "GpIpFz";
        } else if (environmentName == 2) { //测试环境地址
            httpIp_XWTT = "HttpIp_XWTT_Test";
            httpIp_QQBXY = "HttpIp_QQBXY_Menu_Test";
            httpIp_QQTrade = "HttpIp_QQTrade_Test";
            httpIp_CheckPhone = "HttpIp_CheckPhone_Test";
            RzIp = "RzIpTest";
            HqIp = "HqIpTest";
            QqIp = "QqIpTest";
            GpIp = "GpIpTest";
        }

        // The stored address lists are cleared before being merged with the current environment's
        // keys, so lists left from a previous environment are not carried over.
        spUtils = SPUtils.getInstance(mContext);
        //SP数据库清除，防止切换环境出现bug
        spUtils.clearArray("addr_attestation");
        spUtils.clearArray("addr_hq");
        spUtils.clearArray("addr_trade_qq");
        spUtils.clearArray("addr_trade_gp");
        spUtils.clearArray("addr_http_xwtt");
        spUtils.clearArray("addr_http_qqbxy");
        spUtils.clearArray("addr_http_qqtrade");
        spUtils.clearArray("addr_http_checkphone");
        spUtils.clearArray("addr_http_external_browser");
        spUtils.clearArray("addr_http_sq");
        spUtils.clearArray("addr_http_notice");
        //本地IP地址 和打包服务器的IP地址不一致需要重新使用打包服务器的地址
        AddrManager.getInstance().mergeAddrs("addr_attestation", RzIp);
        AddrManager.getInstance().mergeAddrs("addr_hq", HqIp);
        AddrManager.getInstance().mergeAddrs("addr_trade_qq", QqIp);
        AddrManager.getInstance().mergeAddrs("addr_trade_gp", GpIp);
        AddrManager.getInstance().mergeAddrs("addr_http_xwtt", httpIp_XWTT);
        AddrManager.getInstance().mergeAddrs("addr_http_qqbxy", httpIp_QQBXY);
        AddrManager.getInstance().mergeAddrs("addr_http_qqtrade", httpIp_QQTrade);
        AddrManager.getInstance().mergeAddrs("addr_http_checkphone", httpIp_CheckPhone);
        AddrManager.getInstance().mergeAddrs("addr_http_external_browser", httpIp_External_Browser);
        AddrManager.getInstance().mergeAddrs("addr_http_sq", httpIp_sq);
        AddrManager.getInstance().mergeAddrs("addr_http_notice", httpIp_Notice);

        // Must follow the merges above, because initCertifyNet reads the "addr_attestation" list
        // they produce.
        initCertifyNet();//初始化证书行情连接
        // initTxbjFiled assigns spUtils again and must stay before initHybjFiled, which relies on
        // it.
        initTxbjFiled();
        initHybjFiled();
        initZxData();
        LitePalApplication.initialize(mContext);//初始化 LitePal
        mConnectAddress = new ConnectAddress();
        /** 重置一些默认值 **/
        String loginTime = spUtils.getString("SETTING_LOGIN_TIME");
        // The login-time preference is only defaulted when empty, but flavor 75 then overwrites it
        // on every start, whatever the user chose.
        if (TextUtils.isEmpty(loginTime)) {
            spUtils.putString("SETTING_LOGIN_TIME", mContext.getResources().getString(R.string.thirty_minute_exit));
        }
        if (openFlavor == 75) {
            spUtils.putString("SETTING_LOGIN_TIME", mContext.getResources().getString(R.string.always_login));
        }
        String POSITION_FILTER_SETTINGS_TIME = spUtils.getString("POSITION_FILTER_SETTINGS");
        if (TextUtils.isEmpty(POSITION_FILTER_SETTINGS_TIME)) {
            spUtils.putString("POSITION_FILTER_SETTINGS", mContext.getResources().getString(R.string.keep_one_day));
        }
        String settingdata = spUtils.getString("k_setingdata");//K线设置
        // "is_pingcang" is reset to false on each start; the K-line settings are seeded with a
        // default KLineSettingInfo as JSON only when none is stored.
        spUtils.putBoolean("is_pingcang", false);
        if (null == settingdata || settingdata.isEmpty()) {
            spUtils.putString("k_setingdata", new Gson().toJson(new KLineSettingInfo()));
        }
        // Both flags are true only when the "enable" key of their section in qlmobile.cfg reads
        // exactly 1; a missing key gives 0, which means false.
        isKCB_CYBGG = getMIniFile().ReadInt("isKCB_CYBGG", "enable", 0) == 1;
        isShowUW = getMIniFile().ReadInt("isShowUW", "enable", 0) == 1;
        isShowPHFS = spUtils.getBoolean("show_ph_fs", true);
        activityClassNames.clear();
        isLoginPrivacyChecked = spUtils.getBoolean("login_privacy_checked", false);
    }

    //初始化基本数据，SDK模式下同时注册网络监听
    public void init(Context context, int envir) {
        // environmentName is stored before initBasicData, which uses the passed value to pick the
        // address keys.
        this.environmentName = envir;
        initBasicData(context, envir);
        // The cast requires context to be an Application; any other Context throws
        // ClassCastException here.
        Foreground.init((Application) context);
        // isSdk comes from setEnvir, so setEnvir must be called before init for the network
        // receiver to be registered in SDK mode.
        if (isSdk) {
            initOther(context);
        }

    }

    public boolean isYSAgree() {
        if (spUtils != null) {
            // Needs mConfigInfo, so initQlmobileCfg must have run whenever spUtils is set; broker
            // 61 reads a separate agreement key.
            if (mConfigInfo.getQsId() == 61) {//特殊处理
                return spUtils.getBoolean("yinSiXieYiAndMianZe_CAIFU", false);
            } else {
                return spUtils.getBoolean("yinSiXieYiAndMianZe", false);
            }
        }
        return false;
    }

    /**
     * 注册网络监听
     *
     * @param context
     */
    public void initOther(Context context) {
        registerNetListener(context);
    }

    public void EntrySdkHomePage(Context context) {
        Intent intent = new Intent(context, SplashActivity.class);
        context.startActivity(intent);
    }

    /**
     * 是否允许打印日志信息
     *
     * @param IsPrint true允许打印日期
     */
    public void IsPrintLog(boolean IsPrint) {
        IsDebug = IsPrint;
    }

    /**
     * 创建一个网络变化广播来对网络状态进行监听
     *
     * @param context
     */
    public void registerNetListener(Context context) {
        // Each call registers a new receiver instance for connectivity broadcasts, so calling it
        // twice gives two receivers.
        NetworkChangedReceiver networkChangedReceiver = new NetworkChangedReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(networkChangedReceiver, intentFilter);
    }

    /**
     * 初始化行情
     */
    public void initHqNet(List<String> mAddressList) {
        if (mQlMobileApp.isNetty) {
        } else {
            if (mAddressList == null || mAddressList.size() == 0) {
                L.e("======无行情连接地址========");
            } else {
                // Three quote clients are created and all share the same address array and count.
                mHqNet = new GlobalNet(this);
                mHqNet1 = new GlobalNet(this);
                mHqNet2 = new GlobalNet(this);
                if (spUtils == null) {
                    spUtils = SPUtils.getInstance(mContext);
                }
                // The preferred address stored under "select_addr_hq" narrows the list to its
                // first matching entry; if nothing matches, all given addresses are used.
                List<String> addrList = getAddrList(mAddressList, spUtils.getString("select_addr_hq"));
                mAddrNum_hq = addrList.size();
                mAddress_hq = new String[mAddrNum_hq];
                int index = 0;
                for (String s : addrList) {
                    mAddress_hq[index] = s;
                    index++;
                }
                mHqNet.initAddresses(mAddress_hq, mAddrNum_hq);
                mHqNet1.initAddresses(mAddress_hq, mAddrNum_hq);
                mHqNet2.initAddresses(mAddress_hq, mAddrNum_hq);
            }
        }
    }

    /**
     * 初始化期权交易服务器
     */
    public void initQqTradeNet(List<String> mAddressList) {
        if (mAddressList == null || mAddressList.size() == 0) {
            L.e("=========无期权交易连接地址========");
        } else {
            // The thread pool is initialised before the trade client is created and connected.
            ThreadPoolManager.getInstance().init();
            mTradeqqNet = new TradeQqNet(getInstance());
            if (spUtils == null) {
                spUtils = SPUtils.getInstance(mContext);
            }
            // Same preferred-address narrowing as the quote client, using the
            // "select_addr_trade_qq" key.
            List<String> addrList = getAddrList(mAddressList, spUtils.getString("select_addr_trade_qq"));
            mTradeqqNet.connectNettyServers(addrList);
        }
    }

    /**
     * 证书行情登录
     */
    public void certHqLogin() {
        // Runs off the calling thread; it waits 500 ms, then creates the presenters before logging
        // in, since login runs after them.
        ThreadPoolManager.getInstance().execute(() -> {
            SystemClock.sleep(500);
            mCertHqLoginUtil.createPresenters();
            mCertHqLoginUtil.login();
        });
    }

    /**
     * 资讯服务器的 连接属性赋值并进行一些必要的赋值操作
     */
    public void initMessageNet(List<String> mAddressList) {
        // In Netty mode the message client comes from NettyManager and the address list is not
        // used.
        if (mQlMobileApp.isNetty) {
            NettyManager.getInstance().getMessageNet();
        } else {
            if (mAddressList == null || mAddressList.size() == 0) {
                L.e("===========无资讯连接地址===========");
            } else if (mMessageNet == null) {
                mMessageNet = new GlobalNet(this);
                mAddrNum_message = mAddressList.size();
                mAddress_message = new String[mAddrNum_message];
                int index = 0;
                for (String s : mAddressList) {
                    mAddress_message[index] = s;
                    index++;
                }
                mMessageNet.initAddresses(mAddress_message, mAddrNum_message);
            }
        }
    }

    /**
     * 初始化期货交易服务器
     */
    public void initQhTradeNet(List<String> mAddressList) {

        if (mAddressList == null || mAddressList.size() == 0) {
            L.e("=========无期货交易连接地址========");

        } else {
            // A new futures client is created on every call with addresses, and all given
            // addresses are used with no preferred-address narrowing.
            mTradeqhNet = new TradeQhNet(this);
            mAddrNum_QH = mAddressList.size();
            mAddress_QH = new String[mAddrNum_QH];
            int index = 0;

            for (String s : mAddressList) {
                L.d("期货交易地址---->" + s);

                mAddress_QH[index] = s;
                index++;
            }
            mTradeqhNet.initAddresses(mAddress_QH, mAddrNum_QH);
        }
    }

    /**
     * 初始化股票交易服务器
     */
    public void initGpTradeNet(List<String> mAddressList) {

        if (mAddressList == null || mAddressList.size() == 0) {
            L.e("=========无期权交易连接地址========");

        } else {
            // Same order as the option client: pool initialised first, then the list is narrowed
            // by "select_addr_trade_gp", then connect is called.
            ThreadPoolManager.getInstance().init();
            mTradegpNet = new TradeGpNet(this);
            if (spUtils == null) {
                spUtils = SPUtils.getInstance(mContext);
            }
            List<String> addrList = getAddrList(mAddressList, spUtils.getString("select_addr_trade_gp"));
            mTradegpNet.connect(addrList);
        }

    }

    /**
     * 设置版本及环境参数
     *
     * @param osdkIp    关于页版本
     * @param version    版本
     * @param environmentName 0代表正式环境，1代表仿真环境，2代表测试环境
     * @param isNetty
     * @param isSdk
     * @param openFlavor
     */
    public void setEnvir(String osdkIp, String version, int environmentName, boolean isNetty, boolean isSdk, int openFlavor) {
        // Only stores values. isNetty, isSdk and openFlavor are read later by the init methods, so
        // this must be called before init.
        this.ql_about_version = osdkIp;
        this.ql_version = version;
        this.environmentName = environmentName;
        this.isNetty = isNetty;
        this.isSdk = isSdk;
        this.openFlavor = openFlavor;
    }

    //交易配置文件
    public void resetConfigurationFile() {
        // Clearing the cache makes the next getTradeCfg reload from assets or from the files
        // directory.
        if (null != mTradeIniFile) {
            mTradeIniFile = null;
        }
    }

    //重连
    public void resetQqConnect() {//qq
        // The login and reconnect flags are cleared and the reconnect scheduler stopped before
        // disconnecting; this needs mTradeqqNet to have been created by initQqTradeNet.
        isTradeLogin = false;
        isqqReconnect = false;
        ReconnectQqNetty.getInstance().stopScheduler();
        NettyManager.getInstance().connectAttempts = 0;
        mTradeqqNet.disconnectNetty();
    }

    public void resetGpConnect() {//gp
        isGpLogin = false;
        isgpReconnect = false;
        ReconnectGpNetty.getInstance().stopScheduler();
        NettyManager.getInstance().reconnectAttempts = 0;
        mTradegpNet.disconnect();
    }

    public ConnectAddress mConnectAddress;

    //保存交易URL 配置文件
    public void saveConfigFile(String fn, byte[] cfg) {
        L.e("trade", "saveConfigFile--->fileName = " + fn);
        // The incoming bytes are decoded with the "UNICODE" charset name, then re-encoded with the
        // platform default charset when written.
        String str = new String(EncodingUtils.getString(cfg, "UNICODE"));
        try (FileOutputStream outputStream = mContext.openFileOutput(fn, Context.MODE_PRIVATE)) {
            outputStream.write((byte) 65279);
            outputStream.write((str).getBytes());
        } catch (IOException e) {
            L.e(e.toString());
        } finally {
            // Cleared in finally, so the trade config cache is dropped even when writing fails and
            // is reloaded on the next getTradeCfg.
            mTradeIniFile = null;
        }

    }

    public boolean isGrayView = false;
    public boolean hasInitARouter = false;

    //初始化路由
    public void initARouter(Application application) {
        this.hasInitARouter = true;
        // Debug mode has to be switched on before ARouter.init for it to apply.
        if (mQlMobileApp.getIsDebug()) {
            ARouter.openDebug();
        }
        ARouter.init(application);
        // Each routed service is initialised only if the router can supply it; a missing service
        // is skipped without error.
        MyOptional.ofNullable(ARouterUtils.getOptionsTradeService())
                .ifPresent(optionsTradeService -> {
                    optionsTradeService.init();
                });
        MyOptional.ofNullable(ARouterUtils.getJpushService())
                .ifPresent(iJpushService -> {
                    iJpushService.init(application);
                });
    }

    public void initRealm(Context context) {
        SPUtils.getInstance(context);
        Realm.init(context);
        // The Realm inspector is built after Realm.init and handed to Stetho as its WebKit
        // inspector module.
        RealmInspectorModulesProvider provider = RealmInspectorModulesProvider.builder(context)
                .withDeleteIfMigrationNeeded(true).build();
        Stetho.initialize(Stetho.newInitializerBuilder(context)
                .enableDumpapp(Stetho.defaultDumperPluginsProvider(context))
                .enableWebKitInspector(provider).build());
        // Stores the DataManager that getDataManager returns from now on.
        dataManager = new DataManager(new RequestHelperImpl(), new PreferenceHelperImpl(context), new RealmHelperImpl());
    }

    public void setSystemMacAddress() {
        // Sets the machine id Netty can use from the device's local MAC address; it only affects
        // Netty code that reads the property after this call.
        System.setProperty("io.netty.machineId", NetUtils.getLocalMacAddress(mContext));
    }

    public void initSDKData(Context context, int environmentName) {
        this.environmentName = environmentName;
        OutIniteSdkData.init(context, environmentName);
    }

    public void initSDKData(Context context) {
        // Uses the environmentName already stored by setEnvir, init or the other overload.
        OutIniteSdkData.init(context, environmentName);
    }

    public boolean isQqReLogin = false;
    public int txbjMonthPos = 0;

    public boolean isSplashInit = false;
    public String APK_MD5 = "";

    /**
     * Keyed by request code, so recording the same code again replaces the earlier entry.
     */
    public SparseArray<NetRequestCode.NetRequestBean> tradeQQRequestCodeMap = new SparseArray<>();
    public SparseArray<NetRequestCode.NetRequestBean> hqRequestCodeMap = new SparseArray<>();

    public void startTimerRequestCodeQQ() {
        // Cancelling first means each new recording restarts the 10-second countdown; the report
        // fires only after 10 s with no further qualifying request.
        RxTimer.cancelTimerRequestCodeQQ();
        RxTimer.timerRequestCodeQQ(10000L, () -> {
            // The report holds the broker id, app version, masked fund account and one JSON object
            // per pending entry, joined with ';'.
            if (tradeQQRequestCodeMap.size() > 0) {
                try {
                    StringBuilder sb = new StringBuilder(mConfigInfo.getQsId() + "-" + ql_version + "-" + StringUtils.maskAccount(qqAccountInfo.mBasicInfo.ZJZH) + ": ");
                    for (int i = 0; i < tradeQQRequestCodeMap.size(); i++) {
                        NetRequestCode.NetRequestBean bean = tradeQQRequestCodeMap.valueAt(i);
                        String json = new Gson().toJson(bean);
                        sb.append(json).append(";");
                    }
                    BuglyLog.postException("tradeQQRequestType", "交易请求超时协议: " + sb, "tradeQQRequestStack");
                    BuglyLog.uploadLog("BUGLY_LOG_TAG", 0, null);
                    // The map is cleared only after posting succeeds; if building or posting
                    // throws, the entries stay for the next timer run.
                    tradeQQRequestCodeMap.clear();
                    L.i("交易请求超时协议: " + sb);
                } catch (Exception e) {
                    L.e(e.getMessage());
                }
            } else {
                L.i("startTimerRequestCodeQQ:" + tradeQQRequestCodeMap.size());
            }
        });
    }

    public void requestCodeQQ(int qq, int type, int requestCode, int k) {
        // Requests with qq equal to 0 or type equal to 1 are not recorded and do not restart the
        // timer.
        if (qq != 0 && type != 1) {
            tradeQQRequestCodeMap.put(requestCode, new NetRequestCode.NetRequestBean(requestCode, "【" + qq + "、" + type + "】", k, DateUtils.getCurTimeMillisecond()));
            startTimerRequestCodeQQ();
        }
    }

    /**
     * Works like the option timer but for quote requests; the report header still uses the option
     * account from qqAccountInfo.
     */
    public void startTimerRequestCodeHq() {
        RxTimer.cancelTimerRequestCodeHq();
        RxTimer.timerRequestCodeHq(10000L, () -> {
            if (hqRequestCodeMap.size() > 0) {
                try {
                    StringBuilder sb = new StringBuilder(mConfigInfo.getQsId() + "-" + ql_version + "-" + StringUtils.maskAccount(qqAccountInfo.mBasicInfo.ZJZH) + ": ");
                    for (int i = 0; i < hqRequestCodeMap.size(); i++) {
                        NetRequestCode.NetRequestBean bean = hqRequestCodeMap.valueAt(i);
                        String json = new Gson().toJson(bean);
                        sb.append(json).append(";");
                    }
                    BuglyLog.postException("hqRequestType", "行情请求超时协议: " + sb, "hqRequestStack");
                    BuglyLog.uploadLog("BUGLY_LOG_TAG", 0, null);
                    hqRequestCodeMap.clear();
                    L.i("行情请求超时协议: " + sb);
                } catch (Exception e) {
                    L.e(e.getMessage());
                }
            } else {
                L.i("startTimerRequestCodeHq:" + hqRequestCodeMap.size());
            }
        });
    }

    public void requestCodeHq(int hq, int type, int requestCode, int k) {
        // Requests with hq equal to 0 or with type 0 or 105 are not recorded.
        if (hq != 0 && type != 0 && type != 105) {
            hqRequestCodeMap.put(requestCode, new NetRequestCode.NetRequestBean(requestCode, "【" + hq + "、" + type + "】", k, DateUtils.getCurTimeMillisecond()));
            startTimerRequestCodeHq();
        }
    }

    public int versionCode = 0;

    public boolean isShowLastLoginInfo_QQ = true;
    public boolean isShowLastLoginInfo_GP = true;
    public boolean isShowNotificationMsg = true;
    public boolean isBrowse = false;
    public String kqzj = "0";//可取资金
    public String stockZZC = "0";//总资产
    public String stockZSZ = "0";//总市值
    public boolean isShowPermission = false;
}
