/*
 * Static helpers that each build one request record and hand it to an IOptTradeNetty through
 * dispatchNewRequest or dispatchRequest, with either a fixed main/sub pair or one the caller
 * supplies. Records come from MakeMdbfNewPackage, from MakeMdbfPackage, or are filled by hand with
 * numeric field keys. The class holds no state: queueing, encryption and sending are left to the
 * IOptTradeNetty implementation. Some helpers return early on a null connection, and the order
 * helpers rewrite the bean's market before building.
 */
package com.sellalia.common.net;

import com.sellalia.common.bean.AdvanceTransferinforBean;
import com.sellalia.common.bean.BankDataInfo;
import com.sellalia.common.bean.BaseBean;
import com.sellalia.common.bean.MarkBean;
import com.sellalia.common.bean.OrderBean;
import com.sellalia.common.bean.QulimitPositonBean;
import com.sellalia.common.bean.SdxInfo;
import com.sellalia.common.bean.StockBaseBean;
import com.sellalia.common.bean.StockPosition;
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.common.bean.UpdateAccountInfo;
import com.sellalia.common.net.netty.jy.IOptTradeNetty;
import com.sellalia.utils.StockUtils;

public final class TradeNetProcess {

    public static void requestAccountLogin(IOptTradeNetty iOptTradeNetty, int mianType, int childType) {
        // Returns without building anything when the connection is null. Helpers without this
        // check, such as requestSdxAuth, throw NullPointerException on a null connection.
        if (iOptTradeNetty == null) return;
        iOptTradeNetty.dispatchNewRequest(mianType, childType, MakeMdbfNewPackage.buildAccountLoginParams());
    }

    /**
     * 不带字段的新格式请求，服务端按已登录的账户应答
     */
    public static void sendEmptyNew(IOptTradeNetty iOptTradeNetty, int mianType, int childType) {
        if (iOptTradeNetty == null) return;
        // With TradeGpNet and CTP enabled, this empty request is queued unless the pair is [3,0].
        iOptTradeNetty.dispatchNewRequest(mianType, childType, new MDBFNew());
    }

    /**
     * 不带字段的旧格式请求
     */
    public static void sendEmpty(IOptTradeNetty iOptTradeNetty, int mianType, int childType) {
        if (iOptTradeNetty == null) return;
        // Old-format counterpart. With TradeGpNet it skips the CTP queue only for [146,0] or
        // [146,1].
        iOptTradeNetty.dispatchRequest(mianType, childType, new MDBF());
    }

    public static void requestDefault(IOptTradeNetty iOptTradeNetty, int iZljg, int iZh) {
        if (iOptTradeNetty == null) return;
        // iZljg becomes the main type and iZh the sub type.
        iOptTradeNetty.dispatchRequest(iZljg, iZh, MakeMdbfPackage.buildDefaultParams());
    }

    public static void requestSdxAuth(IOptTradeNetty iOptTradeNetty, SdxInfo pstSdxInfo) {
        // subscribeSdxQuote sends the same record as [1,32].
        iOptTradeNetty.dispatchNewRequest(1, 48, MakeMdbfNewPackage.buildSdxAuthParams(pstSdxInfo));
    }

    public static void sendSdxFlag(IOptTradeNetty iOptTradeNetty, SdxInfo pstSdxInfo) {
        // cancelSdxQuoteFlag sends the same record as [1,34].
        iOptTradeNetty.dispatchNewRequest(1, 6, MakeMdbfNewPackage.buildSdxFlagParams(pstSdxInfo));
    }

    public static void queryHistory(IOptTradeNetty iOptTradeNetty, TradeBaseBean pstTradeBaseBean, int mianType, int childType) {
        if (iOptTradeNetty == null) return;
        iOptTradeNetty.dispatchNewRequest(mianType, childType, MakeMdbfNewPackage.buildHistoryRequestParams(pstTradeBaseBean));
    }

    public static void requestWithdrawal(IOptTradeNetty iOptTradeNetty, TradeBaseBean pstTradeBaseBean, int mianType, int childType) {
        iOptTradeNetty.dispatchNewRequest(mianType, childType, MakeMdbfNewPackage.buildWithdrawalParams(pstTradeBaseBean));
    }

    /**
     * @param account 资金账号
     * @param sn      硬件指纹
     * @param system  [device]静态
     */
    public static void sendAccountExtraInfo(IOptTradeNetty iOptTradeNetty, String account, String sn, String system) {
        // The three strings go to the builder in the order account, sn, system.
        iOptTradeNetty.dispatchNewRequest(108, 153, MakeMdbfNewPackage.buildAccountExtraParams(account, sn, system));
    }

    public static void requestFieldQuery(IOptTradeNetty iOptTradeNetty, String field614, String field148, String field2) {
        // Each parameter is stored under the field number in its name.
        MDBFNew mdbf = new MDBFNew();
        mdbf.putString(148, field148);
        mdbf.putString(2, field2);
        mdbf.putString(614, field614);
        iOptTradeNetty.dispatchNewRequest(1, 60, mdbf);
    }

    public static void queryStockPosition(IOptTradeNetty iOptTradeNetty, StockPosition pstStockPosition, int mianType, int childType) {
        if (iOptTradeNetty == null) return;
        iOptTradeNetty.dispatchNewRequest(mianType, childType, MakeMdbfNewPackage.buildPositionHistoryParams(pstStockPosition));
    }

    public static void sendTradeFlag(IOptTradeNetty iOptTradeNetty, TradeBaseBean pstTradeBaseBean) {
        iOptTradeNetty.dispatchNewRequest(1, 53, MakeMdbfNewPackage.buildTradeFlagParams(pstTradeBaseBean));
    }

    public static void queryLimitPosition(IOptTradeNetty iOptTradeNetty, QulimitPositonBean pstQulimitPositonBean, int mianType, int childType) {
        iOptTradeNetty.dispatchNewRequest(mianType, childType, MakeMdbfNewPackage.buildLimitPositionParams(pstQulimitPositonBean));
    }

    public static void cancelSdxQuoteFlag(IOptTradeNetty iOptTradeNetty, SdxInfo pstSdxInfo) {
        iOptTradeNetty.dispatchNewRequest(1, 34, MakeMdbfNewPackage.buildSdxFlagParams(pstSdxInfo));
    }

    /**
     * 预受理报文
     */
    public static void sendAdvanceTransfer(IOptTradeNetty iOptTradeNetty, AdvanceTransferinforBean pstAdvanceTransferinforBean) {
        iOptTradeNetty.dispatchNewRequest(20, 49, MakeMdbfNewPackage.buildAdvanceTransferParams(pstAdvanceTransferinforBean));
    }

    public static void queryOrder(IOptTradeNetty iOptTradeNetty, OrderBean pstOrderBean) {
        // Mutates the caller's bean, so it keeps the trading market after the call; submitOrder
        // does the same.
        pstOrderBean.market = StockUtils.isbjsGp(pstOrderBean.market) ? StockUtils.getBjsTradeMarket() : pstOrderBean.market;
        iOptTradeNetty.dispatchNewRequest(16, 3, MakeMdbfNewPackage.buildOrderQueryParams(pstOrderBean));
    }

    public static void submitOrder(IOptTradeNetty iOptTradeNetty, OrderBean pstOrderBean) {
        pstOrderBean.market = StockUtils.isbjsGp(pstOrderBean.market) ? StockUtils.getBjsTradeMarket() : pstOrderBean.market;
        // TradeGpNet's dispatchNewRequest sends only [3,0] directly, so under CTP this [16,134]
        // order is queued.
        iOptTradeNetty.dispatchNewRequest(16, 134, MakeMdbfNewPackage.buildOrderSubmitParams(pstOrderBean));
    }

    public static void sendNewBaseRequest(IOptTradeNetty iOptTradeNetty, BaseBean pstBaseBean) {
        MDBFNew mdbf = MakeMdbfNewPackage.buildBaseParams(pstBaseBean);
        // The request type comes from the bean itself, so the caller controls both the type pair
        // and the fields.
        iOptTradeNetty.dispatchNewRequest(pstBaseBean.mianType, pstBaseBean.childType, mdbf);
    }

    public static void queryTrade(IOptTradeNetty iOptTradeNetty, TradeBaseBean pstTradeBaseBean) {
        iOptTradeNetty.dispatchNewRequest(16, 24, MakeMdbfNewPackage.buildTradeParams(pstTradeBaseBean));
    }

    /**
     * 验证资金密码
     *
     * @param zjzh 资金账号
     * @param pwd  密码
     */
    public static void verifyPassword(IOptTradeNetty iOptTradeNetty, String zjzh, String pwd) {
        // Field 22 is the integer 10. The request goes in the old MDBF format as [146,248], which
        // TradeGpNet queues when CTP is enabled.
        MDBF mdbf = new MDBF();
        mdbf.put(20, zjzh);
        mdbf.put(21, pwd);
        mdbf.put(22, 10);
        iOptTradeNetty.dispatchRequest(146, 248, mdbf);
    }

    public static void requestStockWithValue(IOptTradeNetty iOptTradeNetty, StockBaseBean pstStockBaseBean, String accPwd) {
        iOptTradeNetty.dispatchNewRequest(5, 2, MakeMdbfNewPackage.buildStockParamsWithValue(pstStockBaseBean, accPwd));
    }

    public static void requestStockAuth(IOptTradeNetty iOptTradeNetty, StockBaseBean pstStockBaseBean) {
        iOptTradeNetty.dispatchNewRequest(5, 1, MakeMdbfNewPackage.buildStockAuthParams(pstStockBaseBean));
    }


    /**
     * @param account  资金账号
     * @param pwd      交易密码
     * @param authcode 验证码
     */
    public static void sendAccountPwdCode(IOptTradeNetty iOptTradeNetty, String account, String pwd, String authcode) {
        iOptTradeNetty.dispatchNewRequest(108, 152, MakeMdbfNewPackage.buildAccountPwdCodeParams(account, pwd, authcode));
    }

    public static void sendMark(IOptTradeNetty iOptTradeNetty, MarkBean markBean) {
        iOptTradeNetty.dispatchNewRequest(1, 5, MakeMdbfNewPackage.buildMarkParams(markBean));
    }

    public static void queryBankList(IOptTradeNetty iOptTradeNetty, BankDataInfo pstBankDataInfo) {
        iOptTradeNetty.dispatchNewRequest(8, 3, MakeMdbfNewPackage.buildBankQueryParams(pstBankDataInfo));
    }

    public static void subscribeSdxQuote(IOptTradeNetty iOptTradeNetty, SdxInfo pstSdxInfo) {
        iOptTradeNetty.dispatchNewRequest(1, 32, MakeMdbfNewPackage.buildSdxAuthParams(pstSdxInfo));
    }

    public static void updateAccountInfo(IOptTradeNetty iOptTradeNetty, UpdateAccountInfo pstUpdateAccountInfo) {
        iOptTradeNetty.dispatchNewRequest(1, 33, MakeMdbfNewPackage.buildUpdateAccountParams(pstUpdateAccountInfo));
    }

    public static void sendBaseRequest(IOptTradeNetty iOptTradeNetty, BaseBean pstBaseBean) {
        MDBF mdbf = MakeMdbfPackage.buildBaseParams(pstBaseBean);
        // Old-format counterpart of sendNewBaseRequest, using the same bean type pair.
        iOptTradeNetty.dispatchRequest(pstBaseBean.mianType, pstBaseBean.childType, mdbf);
    }

    public static void queryBankTransfer(IOptTradeNetty iOptTradeNetty, BankDataInfo pstBankDataInfo) {
        iOptTradeNetty.dispatchNewRequest(8, 1, MakeMdbfNewPackage.buildBankTransferParams(pstBankDataInfo));
    }

    public static void queryGpAccount(IOptTradeNetty iOptTradeNetty, String fundId) {
        iOptTradeNetty.dispatchNewRequest(1, 4, MakeMdbfNewPackage.buildGpAccountParams(fundId));
    }

    public static void queryOrderByDateRange(IOptTradeNetty iOptTradeNetty, String beginTime, String endTime) {
        // Date-only range query as [16,66]; queryStockOrderByDateRange adds a market and uses
        // [16,137].
        iOptTradeNetty.dispatchNewRequest(16, 66, MakeMdbfNewPackage.buildDateRangeParams(beginTime, endTime));
    }

    public static void queryStockOrderByDateRange(IOptTradeNetty iOptTradeNetty, String market, String beginTime, String endTime) {
        MDBFNew mdbf = MakeMdbfNewPackage.buildStockDateRangeParams(market, beginTime, endTime);
        iOptTradeNetty.dispatchNewRequest(16, 137, mdbf);
    }

}
