/*
 * Builds request bodies as MDBF field sets, one new MDBF per call, copying bean values under the
 * field numbers given in the class comment; nothing is sent here. Most trade builders start from
 * accountPackage, which puts the fund account in field 1 and the password in field 2. The shared
 * helpers tradeBasePackage, bankPackage and stockOrderPackage then add the paging, currency and
 * order fields that several requests have in common. Values are copied as the beans hold them at
 * call time, and buildDefaultParams instead reads the current option account from the QlMobileApp
 * singleton.
 */
package com.sellalia.common.net;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.AutoRightBean;
import com.sellalia.common.bean.BankDataInfo;
import com.sellalia.common.bean.BaseBean;
import com.sellalia.common.bean.CoveredEntrust;
import com.sellalia.common.bean.DisEntrustBean;
import com.sellalia.common.bean.HqLoginInfo;
import com.sellalia.common.bean.InformationInfo;
import com.sellalia.common.bean.LoginInfo;
import com.sellalia.common.bean.ModfiyPwdBean;
import com.sellalia.common.bean.OrderBean;
import com.sellalia.common.bean.PermissionOpenBean;
import com.sellalia.common.bean.PermissionQueryBean;
import com.sellalia.common.bean.QuEnableLockAmountBean;
import com.sellalia.common.bean.QuMaxAmount;
import com.sellalia.common.bean.QueryTransferNumBean;
import com.sellalia.common.bean.QuotaBean;
import com.sellalia.common.bean.SdxInfo;
import com.sellalia.common.bean.StockBaseBean;
import com.sellalia.common.bean.StockPos;
import com.sellalia.common.bean.StockPosition;
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.common.bean.TradeLoginBean;
import com.sellalia.common.bean.TradePosition;
import com.sellalia.common.bean.ZuheXingQuanBean;
import com.sellalia.news.NewsTitleBean;

/**
 * 旧格式(MDBF)请求包。交易请求字段号：
 * 1 资金账号，2 交易密码，3 新密码，4 密码类型，5 股东账号，7 市场，8 证券/合约代码，9 合约名称，
 * 10 委托价格，11 委托数量，12 价格类型，13 开平标志，14 买卖类别，15 备兑标志，16 委托编号，
 * 17 委托日期，18 FOK标志，19 查询标志/类型，24 起始位置，25 请求条数，26 起始日期，27 结束日期，
 * 28 币种，29 行权类型，30 证券类别；银行：40 银行代码，41 银行账号，42 银行密码，43 资金密码，
 * 44 发生金额，45 转账方向。
 */
public class MakeMdbfPackage {

    /*------------------------------ 行情、认证 ------------------------------*/

    /**
     * [144,6] 认证登录：1 券商代码，4 手机号，5 密码
     */
    public static MDBF makeLoginPackage(LoginInfo info) {
        // Fields 2 and 3, which makeHqLoginPackage fills with passport and version, are left out
        // here.
        MDBF mdbf = new MDBF();
        mdbf.put(1, info.qsdm);
        mdbf.put(4, info.phone);
        mdbf.put(5, info.password);
        return mdbf;
    }

    /**
     * [144,7] 行情登录：1 券商代码，2 通行证，3 版本，4 手机号，5 密码
     */
    public static MDBF makeHqLoginPackage(HqLoginInfo info) {
        MDBF mdbf = new MDBF();
        mdbf.put(1, info.qsdm);
        mdbf.put(2, info.passport);
        mdbf.put(3, info.version);
        mdbf.put(4, info.phone);
        mdbf.put(5, info.password);
        return mdbf;
    }

    /**
     * [145,110] 订阅：1 分组
     */
    public static MDBF makeSubscribePackage(int group) {
        MDBF mdbf = new MDBF();
        mdbf.put(1, group);
        return mdbf;
    }

    /**
     * [145,111] 1 市场，2 代码
     */
    public static MDBF makeCodePackage(String code, int market) {
        // The parameters come code first, but the market goes in field 1 and the code in field 2.
        MDBF mdbf = new MDBF();
        mdbf.put(1, market);
        mdbf.put(2, code);
        return mdbf;
    }

    /**
     * [145,81] 资讯标题：1 市场，2 代码，3 类型
     */
    public static MDBF makeNewsTitlePackage(NewsTitleBean bean) {
        MDBF mdbf = new MDBF();
        mdbf.put(1, bean.market);
        mdbf.put(2, bean.code);
        mdbf.put(3, bean.type);
        return mdbf;
    }

    /**
     * [145,82] 1 请求串
     */
    public static MDBF makeStringPackage(String request) {
        MDBF mdbf = new MDBF();
        mdbf.put(1, request);
        return mdbf;
    }

    /**
     * [145,114] 1 编号
     */
    public static MDBF makeIdPackage(int id) {
        MDBF mdbf = new MDBF();
        mdbf.put(1, id);
        return mdbf;
    }

    /**
     * [145,115] InformationInfo carries no fields, so the request body is an empty record set.
     */
    public static MDBF makeInformationPackage(InformationInfo info) {
        return new MDBF();
    }

    /*------------------------------ 交易公共 ------------------------------*/

    /**
     * [146,1] 交易登录
     */
    public static MDBF buildLogin(TradeLoginBean bean) {
        // Here fields 3 and 4 carry the login type and att, not a new password and its type, and
        // field 7 the market; fields 50 to 62 take the bean's phone through fileVersion values,
        // one number each.
        MDBF mdbf = accountPackage(bean.account, bean.tradePwd);
        mdbf.put(3, bean.type);
        mdbf.put(4, bean.att);
        mdbf.put(7, bean.market);
        mdbf.put(50, bean.phone);
        mdbf.put(51, bean.ip);
        mdbf.put(52, bean.mac);
        mdbf.put(53, bean.imei);
        mdbf.put(54, bean.imsi);
        mdbf.put(55, bean.iccid);
        mdbf.put(56, bean.lineNumber);
        mdbf.put(57, bean.version);
        mdbf.put(58, bean.code_yyb);
        mdbf.put(59, bean.phoneOs);
        mdbf.put(60, bean.safeType);
        mdbf.put(61, bean.safePwd);
        mdbf.put(62, bean.fileVersion);
        return mdbf;
    }

    /**
     * [146,25] 修改密码
     */
    public static MDBF buildModifyPwd(ModfiyPwdBean bean) {
        // Field 3 takes the new password, 4 its type and 6 the bean's pwd; field 5 is not sent.
        MDBF mdbf = accountPackage(bean.zjzh, bean.tradePwd);
        mdbf.put(3, bean.newPwd);
        mdbf.put(4, bean.pwdType);
        mdbf.put(6, bean.pwd);
        return mdbf;
    }

    /**
     * 新请求包，带 1 资金账号、2 交易密码
     */
    private static MDBF accountPackage(String zjzh, String tradePwd) {
        // Shared first step of most builders, which then put their own fields on top of fields 1
        // and 2.
        MDBF mdbf = new MDBF();
        mdbf.put(1, zjzh);
        mdbf.put(2, tradePwd);
        return mdbf;
    }

    /**
     * 账号和密码
     */
    public static MDBF buildBaseParams(BaseBean bean) {
        MDBF mdbf = accountPackage(bean.zjzh, bean.tradePwd);
        // Only the currency in field 28 is added; the paging fields of tradeBasePackage are not.
        mdbf.put(28, bean.bz);
        return mdbf;
    }

    /**
     * 当前期权账号和密码
     */
    public static MDBF buildDefaultParams() {
        // Values are read at call time, so the package reflects whichever option account the app
        // holds at that moment; only ZJZH and PassWord are used.
        AccountInfo.BasicInfo info = QlMobileApp.getInstance().qqAccountInfo.mBasicInfo;
        return accountPackage(info.ZJZH, info.PassWord);
    }

    /**
     * 账号、密码和分页查询条件
     */
    public static MDBF buildTradeRequest(TradeBaseBean bean) {
        // Same fields as tradeBasePackage: account, password and fields 24 to 27, with nothing
        // added.
        return tradeBasePackage(bean);
    }

    /**
     * [146,217/226/245] 委托查询
     */
    public static MDBF buildEntrustQuery(TradeBaseBean bean) {
        MDBF mdbf = tradeBasePackage(bean);
        // quFlag goes into field 19 and type into field 30, on top of the paging and date fields.
        mdbf.put(19, bean.quFlag);
        mdbf.put(30, bean.type);
        return mdbf;
    }

    /**
     * [18,0]/[18,1] 资金与成交汇总
     */
    public static MDBF buildQuotationRequest(TradeBaseBean bean) {
        MDBF mdbf = tradeBasePackage(bean);
        // Adds only the currency in field 28 to the paged base package.
        mdbf.put(28, bean.bz);
        return mdbf;
    }

    /**
     * Shared by the three paged TradeBaseBean builders; buildStockPosition puts the same four
     * fields itself because StockPosition is a different bean and takes its password from Pwd.
     */
    private static MDBF tradeBasePackage(TradeBaseBean bean) {
        MDBF mdbf = accountPackage(bean.zjzh, bean.tradePwd);
        mdbf.put(24, bean.start);
        mdbf.put(25, bean.requesNum);
        mdbf.put(26, bean.dataStart);
        mdbf.put(27, bean.dataStop);
        return mdbf;
    }

    /*------------------------------ 期权交易 ------------------------------*/

    /**
     * [146,213] 下单
     */
    public static MDBF buildPlaceOrder(OrderBean bean) {
        // Fields 16 and 17 (order number and date) are not sent for a new order; 29 and 30 carry
        // xqType and zqType.
        MDBF mdbf = accountPackage(bean.zjzh, bean.tradePwd);
        mdbf.put(5, bean.gdzh);
        mdbf.put(7, bean.market);
        mdbf.put(8, bean.hydm);
        mdbf.put(10, bean.wtPrice);
        mdbf.put(11, bean.wtNum);
        mdbf.put(12, bean.jglb);
        mdbf.put(13, bean.kpcFlag);
        mdbf.put(14, bean.mmlb);
        mdbf.put(15, bean.bdFlag);
        mdbf.put(18, bean.fokFlag);
        mdbf.put(29, bean.xqType);
        mdbf.put(30, bean.zqType);
        return mdbf;
    }

    /**
     * [146,212] 最大可委托数量
     */
    public static MDBF buildMaxAmountQuery(QuMaxAmount bean) {
        // Same fields as buildPlaceOrder without quantity 11, open/close flag 13 and fields 29 and
        // 30.
        MDBF mdbf = accountPackage(bean.zjzh, bean.tradePwd);
        mdbf.put(5, bean.gdzh);
        mdbf.put(7, bean.market);
        mdbf.put(8, bean.hydm);
        mdbf.put(10, bean.wtPrice);
        mdbf.put(12, bean.jglb);
        mdbf.put(14, bean.mmlb);
        mdbf.put(15, bean.bdFlag);
        mdbf.put(18, bean.fokFlag);
        return mdbf;
    }

    /**
     * 撤单：委托编号、股东账号和市场
     */
    public static MDBF buildDisEntrust(DisEntrustBean bean) {
        // Identifies the order by number and date in 16 and 17, plus xwh in 31 and OrderXwh in 32;
        // no contract code is sent in field 8.
        MDBF mdbf = accountPackage(bean.zjzh, bean.tradePwd);
        mdbf.put(5, bean.gdzh);
        mdbf.put(7, bean.tradeMarket);
        mdbf.put(14, bean.bsType);
        mdbf.put(16, bean.wtbh);
        mdbf.put(17, bean.wtDate);
        mdbf.put(31, bean.xwh);
        mdbf.put(32, bean.OrderXwh);
        return mdbf;
    }

    /**
     * [146,218] 期权持仓
     */
    public static MDBF buildTradePosition(TradePosition bean) {
        MDBF mdbf = accountPackage(bean.zjzh, bean.tradePwd);
        // Only flag in field 19 is added, with no paging fields.
        mdbf.put(19, bean.flag);
        return mdbf;
    }

    /**
     * 证券持仓
     */
    public static MDBF buildStockPosition(StockPosition bean) {
        // The password comes from bean.Pwd, not tradePwd; fields 24 to 27 match tradeBasePackage.
        MDBF mdbf = accountPackage(bean.zjzh, bean.Pwd);
        mdbf.put(24, bean.start);
        mdbf.put(25, bean.requesNum);
        mdbf.put(26, bean.dataStart);
        mdbf.put(27, bean.dataStop);
        return mdbf;
    }

    /**
     * 组合行权
     */
    public static MDBF buildComboExercise(ZuheXingQuanBean bean) {
        // Only fields 1 and 2 are sent, as in buildEnableLockAmount, buildPermissionQuery and
        // buildSdxContractInfo.
        return accountPackage(bean.zjzh, bean.tradePwd);
    }

    /**
     * [146,228] 可锁定数量
     */
    public static MDBF buildEnableLockAmount(QuEnableLockAmountBean bean) {
        return accountPackage(bean.zjzh, bean.tradePwd);
    }

    /**
     * [146,215] 可划转数量
     */
    public static MDBF buildTransferNum(QueryTransferNumBean bean) {
        MDBF mdbf = accountPackage(bean.zjzh, bean.tradePwd);
        // Field 8 takes zqdm here, where the option order builders put hydm.
        mdbf.put(5, bean.gdzh);
        mdbf.put(7, bean.market);
        mdbf.put(8, bean.zqdm);
        mdbf.put(14, bean.mmlb);
        return mdbf;
    }

    /**
     * [146,216] 备兑证券锁定/解锁
     */
    public static MDBF buildCoveredEntrust(CoveredEntrust bean) {
        MDBF mdbf = accountPackage(bean.zjzh, bean.tradePwd);
        mdbf.put(5, bean.gdzh);
        mdbf.put(7, bean.market);
        mdbf.put(8, bean.zqdm);
        // Same as buildTransferNum, plus the quantity wtsl in field 11.
        mdbf.put(11, bean.wtsl);
        mdbf.put(14, bean.mmlb);
        return mdbf;
    }

    /**
     * [146,21] 权限查询
     */
    public static MDBF buildPermissionQuery(PermissionQueryBean bean) {
        return accountPackage(bean.zjzh, bean.tradePwd);
    }

    /**
     * [146,22] 权限开通
     */
    public static MDBF buildPermissionOpen(PermissionOpenBean bean) {
        MDBF mdbf = accountPackage(bean.zjzh, bean.tradePwd);
        // Shareholder account and market only; no contract code.
        mdbf.put(5, bean.gdzh);
        mdbf.put(7, bean.market);
        return mdbf;
    }

    /**
     * [146,231] 自动行权设置
     */
    public static MDBF buildAutoRight(AutoRightBean bean) {
        MDBF mdbf = accountPackage(bean.zjzh, bean.tradePwd);
        mdbf.put(5, bean.gdzh);
        mdbf.put(7, bean.market);
        // Fields 33 to 39 follow the settings in order, and xqNum goes into field 11, the quantity
        // slot, put last.
        mdbf.put(8, bean.hydm);
        mdbf.put(9, bean.hyName);
        mdbf.put(30, bean.zqType);
        mdbf.put(33, bean.zqdm);
        mdbf.put(34, bean.hyType);
        mdbf.put(35, bean.bdzqName);
        mdbf.put(36, bean.settingWay);
        mdbf.put(37, bean.controlSwitch);
        mdbf.put(38, bean.clType);
        mdbf.put(39, bean.clValue);
        mdbf.put(11, bean.xqNum);
        return mdbf;
    }

    /**
     * [18,6] 买入额度
     */
    public static MDBF buildQuota(QuotaBean bean) {
        MDBF mdbf = accountPackage(bean.zjzh, bean.tradePwd);
        // Field 44, the amount slot that bank transfers also use, holds buyQuotaAmount here; no
        // shareholder account is sent.
        mdbf.put(7, bean.market);
        mdbf.put(44, bean.buyQuotaAmount);
        return mdbf;
    }

    /**
     * [146,252] 合约信息查询：资金账号、市场、合约代码、股东账号（TradeQqNet.sendSignedRequest 的四个参数）
     */
    public static MDBF buildSignError(String zjzh, int market, String hydm, String gdzh) {
        // Starts without accountPackage, so no password field is sent; the parameter order (zjzh,
        // market, hydm, gdzh) differs from the field order 1, 7, 8, 5.
        MDBF mdbf = new MDBF();
        mdbf.put(1, zjzh);
        mdbf.put(5, gdzh);
        mdbf.put(7, market);
        mdbf.put(8, hydm);
        return mdbf;
    }

    /*------------------------------ 适当性 ------------------------------*/

    /**
     * [1,36]/[1,37]/[1,39] 适当性查询
     */
    public static MDBF buildSdxDkRequest(SdxInfo info) {
        // Field 70 holds ProtocalIndex; buildSdxRequest sends the same fields plus 71 and 72.
        MDBF mdbf = accountPackage(info.zjzh, info.tradePwd);
        mdbf.put(70, info.ProtocalIndex);
        return mdbf;
    }

    /**
     * [1,6]/[1,34] 适当性标志
     */
    public static MDBF buildSdxRequest(SdxInfo info) {
        MDBF mdbf = accountPackage(info.zjzh, info.tradePwd);
        mdbf.put(70, info.ProtocalIndex);
        mdbf.put(71, info.accRiskLevel);
        mdbf.put(72, info.mutualValue);
        return mdbf;
    }

    /**
     * [1,4] 适当性合约信息
     */
    public static MDBF buildSdxContractInfo(SdxInfo info) {
        return accountPackage(info.zjzh, info.tradePwd);
    }

    /*------------------------------ 银行 ------------------------------*/

    /**
     * [146,40] 银行列表
     */
    public static MDBF buildBankQuery(BankDataInfo info) {
        // Only account, password and the currency in field 28; no bank fields.
        return bankPackage(info);
    }

    /**
     * [146,41] 银证转账：转账页以它发出转账，故带上银行账号、密码、金额和方向
     */
    public static MDBF buildBankStatusQuery(BankDataInfo info) {
        // Delegates fully, so this package matches buildBankTransfer's, and a change there changes
        // both.
        return buildBankTransfer(info);
    }

    /**
     * [146,43] 银证转账
     */
    public static MDBF buildBankTransfer(BankDataInfo info) {
        MDBF mdbf = bankPackage(info);
        mdbf.put(40, info.yhbm);
        mdbf.put(41, info.yhzh);
        mdbf.put(42, info.yhpwd);
        mdbf.put(43, info.zjpwd);
        mdbf.put(44, info.fsje);
        mdbf.put(45, info.direction);
        return mdbf;
    }

    /**
     * [146,44] 银行余额
     */
    public static MDBF buildBankCancel(BankDataInfo info) {
        // Bank code, bank account and bank password only; the fund password, amount and direction
        // of a transfer are left out.
        MDBF mdbf = bankPackage(info);
        mdbf.put(40, info.yhbm);
        mdbf.put(41, info.yhzh);
        mdbf.put(42, info.yhpwd);
        return mdbf;
    }

    private static MDBF bankPackage(BankDataInfo info) {
        // A null tradePwd falls back to Pwd; an empty string is not null and is sent as it is.
        MDBF mdbf = accountPackage(info.zjzh, info.tradePwd != null ? info.tradePwd : info.Pwd);
        mdbf.put(28, info.bz);
        return mdbf;
    }

    /*------------------------------ 股票交易 ------------------------------*/

    /**
     * [3,0] 委托下单，orderBS 为买卖类别
     */
    public static MDBF buildOrderSubmitParams(OrderBean bean, int type, String orderBS) {
        // Price and quantity are added to the common order fields; order number and date are not.
        MDBF mdbf = stockOrderPackage(bean, type, orderBS);
        mdbf.put(10, bean.wtPrice);
        mdbf.put(11, bean.wtNum);
        return mdbf;
    }

    /**
     * [146,27] 撤单
     */
    public static MDBF buildOrderCancelParams(OrderBean bean, int type, String orderBS) {
        // Cancel adds the order number from wtbh and the date from wtrq, but not the price or
        // quantity.
        MDBF mdbf = stockOrderPackage(bean, type, orderBS);
        mdbf.put(16, bean.wtbh);
        mdbf.put(17, bean.wtrq);
        return mdbf;
    }

    /**
     * [146,26] 改单
     */
    public static MDBF buildOrderModifyParams(OrderBean bean, int type, String orderBS) {
        // Modify sends both the new price and quantity and the order's number and date.
        MDBF mdbf = stockOrderPackage(bean, type, orderBS);
        mdbf.put(10, bean.wtPrice);
        mdbf.put(11, bean.wtNum);
        mdbf.put(16, bean.wtbh);
        mdbf.put(17, bean.wtrq);
        return mdbf;
    }

    /**
     * [6,2] 委托状态
     */
    public static MDBF buildOrderStatusParams(OrderBean bean, int type, String orderBS) {
        // Only the order number is added to the common order fields.
        MDBF mdbf = stockOrderPackage(bean, type, orderBS);
        mdbf.put(16, bean.wtbh);
        return mdbf;
    }

    /**
     * orderBS goes into field 12, the price-type slot, and type into field 19; the bean's own jglb
     * is not used by the stock builders.
     */
    private static MDBF stockOrderPackage(OrderBean bean, int type, String orderBS) {
        MDBF mdbf = accountPackage(bean.zjzh, bean.tradePwd);
        mdbf.put(5, bean.gdzh);
        mdbf.put(7, bean.market);
        mdbf.put(8, bean.hydm);
        mdbf.put(12, orderBS);
        mdbf.put(14, bean.mmlb);
        mdbf.put(19, type);
        return mdbf;
    }

    /**
     * [146,28] 当日委托
     */
    public static MDBF buildOrderQueryParams(OrderBean bean) {
        // Only market and order number are added; shareholder account and code are not sent.
        MDBF mdbf = accountPackage(bean.zjzh, bean.tradePwd);
        mdbf.put(7, bean.market);
        mdbf.put(16, bean.wtbh);
        return mdbf;
    }

    /**
     * [146,10] 持仓，start 为分页起点
     */
    public static MDBF buildStockPosParams(StockPos bean) {
        // Only the paging start in field 24 is sent, with no row count or date range; the password
        // comes from Pwd.
        MDBF mdbf = accountPackage(bean.zjzh, bean.Pwd);
        mdbf.put(7, bean.market);
        mdbf.put(8, bean.zqdm);
        mdbf.put(24, bean.start);
        return mdbf;
    }

    /**
     * [146,2] 资金股份，updateBatchN 为更新批次
     */
    public static MDBF buildStockBaseParams(StockBaseBean bean, int updateBatchN) {
        // updateBatchN in field 19 is the only field beyond account and the Pwd password.
        MDBF mdbf = accountPackage(bean.zjzh, bean.Pwd);
        mdbf.put(19, updateBatchN);
        return mdbf;
    }
}
