/*
 * Builds the MDBFNew request bodies that the trading code sends. Each static method creates a
 * fresh MDBFNew and fills numbered tags from a bean, from explicit arguments or from an account
 * held by QlMobileApp, then returns it for the caller to send. All builders except
 * buildAdvanceTransferParams put the account into tag 148 and the password into tag 2, then add
 * tags for their own request. No state is kept between calls, so the builders can be called in any
 * order. Only a few optional values are checked for emptiness; every other value is put as given.
 */
package com.sellalia.common.net;

import android.text.TextUtils;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.AccountInfo;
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

/**
 * 返回的MDBFNew
 */
public class MakeMdbfNewPackage {
    /**
     * Credentials come from the qqAccountInfo login held by QlMobileApp rather than from a
     * parameter, so that account's basic info must be loaded before this is called; if mBasicInfo
     * is null the field access throws NullPointerException.
     */
    public static MDBFNew buildAccountLoginParams() {
        AccountInfo.BasicInfo mBasicInfo = QlMobileApp.getInstance().qqAccountInfo.mBasicInfo;
        String account = mBasicInfo.ZJZH;
        String password = mBasicInfo.PassWord;
        MDBFNew mdbf = new MDBFNew();
        mdbf.putString(148, account);
        mdbf.putString(2, password);
        return mdbf;
    }

    /**
     * Matches buildTradeParams, with tag 553 fixed at "5" in both, and adds tag 555 fixed at "1".
     */
    public static MDBFNew buildTradeFlagParams(TradeBaseBean mTradeBcaseInfo) {
        MDBFNew mdbf = new MDBFNew();
        mdbf.putString(148, mTradeBcaseInfo.zjzh);
        mdbf.putString(2, mTradeBcaseInfo.tradePwd);
        mdbf.putString(553, "5");
        mdbf.putString(555, "1");
        return mdbf;
    }

    public static MDBFNew buildWithdrawalParams(TradeBaseBean mTradeBcaseInfo) {
        MDBFNew mdbf = new MDBFNew();
        mdbf.putString(148, mTradeBcaseInfo.zjzh);
        mdbf.putString(2, mTradeBcaseInfo.tradePwd);
        // String.valueOf turns withdrawalDate into text; if it is a null reference, the tag gets
        // the text "null" instead of the call failing.
        mdbf.putString(420, String.valueOf(mTradeBcaseInfo.withdrawalDate));
        return mdbf;
    }

    public static MDBFNew buildHistoryRequestParams(TradeBaseBean mTradeBcaseInfo) {
        MDBFNew mdbf = new MDBFNew();
        mdbf.putString(148, mTradeBcaseInfo.zjzh);
        mdbf.putString(2, mTradeBcaseInfo.tradePwd);
        // Paging values are sent as text, so start 0 and requesNum 20 become "0" and "20" in tags
        // 1829 and 1830.
        mdbf.putString(1829, String.valueOf(mTradeBcaseInfo.start));
        mdbf.putString(1830, String.valueOf(mTradeBcaseInfo.requesNum));
        // The range is added only when both ends are non-empty; if either is null or "", neither
        // tag 229 nor tag 230 is put, so the request never carries a one-sided range.
        if (!TextUtils.isEmpty(mTradeBcaseInfo.dataStart) && !TextUtils.isEmpty(mTradeBcaseInfo.dataStop)) {
            mdbf.putString(229, mTradeBcaseInfo.dataStart);
            mdbf.putString(230, mTradeBcaseInfo.dataStop);
        }
        // Tag 245 is left out when quFlag is null or empty.
        if (!TextUtils.isEmpty(mTradeBcaseInfo.quFlag)) {
            mdbf.putString(245, mTradeBcaseInfo.quFlag);
        }
        return mdbf;
    }

    public static MDBFNew buildAccountPwdCodeParams(String account, String password, String code) {
        MDBFNew mdbf = new MDBFNew();
        mdbf.putString(148, account);
        mdbf.putString(2, password);
        mdbf.putString(142, code);
        return mdbf;
    }

    /**
     * Sends the same order tags as buildOrderSubmitParams, except that bdFlag (tag 1751) is left
     * out and gdzh is added as tag 190; no value is checked for emptiness.
     */
    public static MDBFNew buildOrderQueryParams(OrderBean orderBean) {
        MDBFNew mdbf = new MDBFNew();
        mdbf.putString(358, orderBean.jglb);
        mdbf.putString(148, orderBean.zjzh);
        mdbf.putString(2, orderBean.tradePwd);
        mdbf.putString(736, orderBean.hydm);
        mdbf.putString(190, orderBean.gdzh);
        mdbf.putString(22, orderBean.market);
        mdbf.putString(219, orderBean.mmlb);
        mdbf.putString(1750, orderBean.kpcFlag);
        mdbf.putString(185, orderBean.wtPrice);
        mdbf.putString(360, orderBean.wtNum);
        return mdbf;
    }

    public static MDBFNew buildLimitPositionParams(QulimitPositonBean mTradeBcaseInfo) {
        MDBFNew mdbf = new MDBFNew();
        mdbf.putString(148, mTradeBcaseInfo.zjzh);
        mdbf.putString(2, mTradeBcaseInfo.tradePwd);
        // When LimitInstrCode is null or empty, tag 2190 is left out and the request carries only
        // the account and password.
        if (!TextUtils.isEmpty(mTradeBcaseInfo.LimitInstrCode)) {
            mdbf.putString(2190, String.valueOf(mTradeBcaseInfo.LimitInstrCode));
        }
        return mdbf;
    }

    /**
     * Follows buildHistoryRequestParams tag for tag, with the same optional rules for the date
     * range and quFlag, but takes the password from Pwd on StockPosition.
     */
    public static MDBFNew buildPositionHistoryParams(StockPosition mTradeBcaseInfo) {
        MDBFNew mdbf = new MDBFNew();
        mdbf.putString(148, mTradeBcaseInfo.zjzh);
        mdbf.putString(2, mTradeBcaseInfo.Pwd);
        mdbf.putString(1829, String.valueOf(mTradeBcaseInfo.start));
        mdbf.putString(1830, String.valueOf(mTradeBcaseInfo.requesNum));
        if (!TextUtils.isEmpty(mTradeBcaseInfo.dataStart) && !TextUtils.isEmpty(mTradeBcaseInfo.dataStop)) {
            mdbf.putString(229, mTradeBcaseInfo.dataStart);
            mdbf.putString(230, mTradeBcaseInfo.dataStop);
        }
        if (!TextUtils.isEmpty(mTradeBcaseInfo.quFlag)) {
            mdbf.putString(245, mTradeBcaseInfo.quFlag);
        }
        return mdbf;
    }

    /**
     * Unlike buildTradeFlagParams, tag 553 here comes from ProtocalIndex instead of the fixed "5",
     * and tag 574 is fixed at "1".
     */
    public static MDBFNew buildSdxFlagParams(SdxInfo sdxInfo) {
        MDBFNew mdbf = new MDBFNew();
        mdbf.putString(148, sdxInfo.zjzh);
        mdbf.putString(2, sdxInfo.tradePwd);
        mdbf.putString(553, sdxInfo.ProtocalIndex);
        mdbf.putString(563, sdxInfo.accRiskLevel);
        mdbf.putString(574, "1");
        return mdbf;
    }

    /**
     * Has no account or password tags. bz is parsed for putInt, so a null, empty or non-numeric bz
     * such as "1.0" makes Integer.parseInt throw NumberFormatException and no MDBFNew is returned.
     */
    public static MDBFNew buildAdvanceTransferParams(AdvanceTransferinforBean transferinforBean) {
        MDBFNew mdbf = new MDBFNew();
        mdbf.putString(383, transferinforBean.bankID);
        mdbf.putString(384, transferinforBean.bAccount);
        mdbf.putInt(200, Integer.parseInt(transferinforBean.bz));
        mdbf.putString(420, transferinforBean.withDrawalData);
        mdbf.putString(391, transferinforBean.money);
        return mdbf;
    }

    /**
     * Same as buildAccountPwdCodeParams, except that the third value goes to tag 1870 instead of
     * tag 142.
     */
    public static MDBFNew buildAccountExtraParams(String account, String password, String extra) {
        MDBFNew mdbf = new MDBFNew();
        mdbf.putString(148, account);
        mdbf.putString(2, password);
        mdbf.putString(1870, extra);
        return mdbf;
    }

    public static MDBFNew buildBankQueryParams(BankDataInfo bankInfo) {
        MDBFNew mdbf = new MDBFNew();
        mdbf.putString(148, bankInfo.zjzh);
        mdbf.putString(2, bankInfo.tradePwd);
        return mdbf;
    }

    public static MDBFNew buildTradeParams(TradeBaseBean mTradeBcaseInfo) {
        MDBFNew mdbf = new MDBFNew();
        mdbf.putString(148, mTradeBcaseInfo.zjzh);
        mdbf.putString(2, mTradeBcaseInfo.tradePwd);
        mdbf.putString(553, "5");
        return mdbf;
    }

    public static MDBFNew buildOrderSubmitParams(OrderBean orderBean) {
        MDBFNew mdbf = new MDBFNew();
        mdbf.putString(148, orderBean.zjzh);
        mdbf.putString(2, orderBean.tradePwd);
        mdbf.putString(22, orderBean.market);
        mdbf.putString(219, orderBean.mmlb);
        mdbf.putString(1750, orderBean.kpcFlag);
        mdbf.putString(1751, orderBean.bdFlag);
        mdbf.putString(736, orderBean.hydm);
        mdbf.putString(360, orderBean.wtNum);
        mdbf.putString(185, orderBean.wtPrice);
        mdbf.putString(358, orderBean.jglb);
        return mdbf;
    }

    /**
     * Tag 200 is written here as a string, whereas buildAdvanceTransferParams writes tag 200 as an
     * int.
     */
    public static MDBFNew buildStockParamsWithValue(StockBaseBean mInfo, String value) {
        MDBFNew mdbf = new MDBFNew();
        mdbf.putString(148, mInfo.zjzh);
        mdbf.putString(2, mInfo.Pwd);
        mdbf.putString(200, value);
        return mdbf;
    }

    public static MDBFNew buildStockAuthParams(StockBaseBean mInfo) {
        MDBFNew mdbf = new MDBFNew();
        mdbf.putString(148, mInfo.zjzh);
        mdbf.putString(2, mInfo.Pwd);
        return mdbf;
    }

    /**
     * riskMark is the only value here written with putText; the rest use putString.
     */
    public static MDBFNew buildMarkParams(MarkBean mark) {
        MDBFNew mdbf = new MDBFNew();
        mdbf.putString(148, mark.account);
        mdbf.putString(2, mark.password);
        mdbf.putString(1853, mark.mutualValue);
        mdbf.putText(1929, mark.riskMark);
        mdbf.putString(1930, mark.elecSign);
        return mdbf;
    }

    public static MDBFNew buildSdxAuthParams(SdxInfo sdxInfo) {
        MDBFNew mdbf = new MDBFNew();
        mdbf.putString(148, sdxInfo.zjzh);
        mdbf.putString(2, sdxInfo.tradePwd);
        return mdbf;
    }

    /**
     * Tag 148 takes faccount rather than zjzh. Every field is put unconditionally, so each one
     * must hold the value to be sent, not only the fields being changed.
     */
    public static MDBFNew buildUpdateAccountParams(UpdateAccountInfo modifyAccInfo) {
        MDBFNew mdbf = new MDBFNew();
        mdbf.putString(148, modifyAccInfo.faccount);
        mdbf.putString(2, modifyAccInfo.tradePwd);
        mdbf.putString(156, modifyAccInfo.mobile);
        mdbf.putString(154, modifyAccInfo.email);
        mdbf.putText(152, modifyAccInfo.address);
        mdbf.putString(153, modifyAccInfo.zip);
        mdbf.putString(165, modifyAccInfo.edu);
        mdbf.putString(164, modifyAccInfo.vocation);
        mdbf.putText(1985, modifyAccInfo.duty);//职位
        mdbf.putText(1987, modifyAccInfo.investor);//投资者姓名
        mdbf.putText(1988, modifyAccInfo.beneficiary);//受益人
        mdbf.putText(1991, modifyAccInfo.honestyType);//诚信类别
        mdbf.putText(1986, modifyAccInfo.honestyScore);//诚信分
        mdbf.putText(1992, modifyAccInfo.commonCode);//社区编码
        return mdbf;
    }

    public static MDBFNew buildBaseParams(BaseBean mBaseBean) {
        MDBFNew mdbf = new MDBFNew();
        mdbf.putString(148, mBaseBean.zjzh);
        mdbf.putString(2, mBaseBean.tradePwd);
        return  mdbf;
    }

    /**
     * Sends two passwords, the trade password in tag 2 and zjpwd in tag 31, along with the bank
     * account and its own password in tag 385. The direction in tag 387 is passed through
     * unchecked.
     */
    public static MDBFNew buildBankTransferParams(BankDataInfo bankDateInfo) {
        MDBFNew mdbf = new MDBFNew();
        mdbf.putString(148, bankDateInfo.zjzh);
        mdbf.putString(2, bankDateInfo.tradePwd);
        mdbf.putString(31, bankDateInfo.zjpwd);
        mdbf.putString(384, bankDateInfo.yhzh);
        mdbf.putString(385, bankDateInfo.yhpwd);
        mdbf.putString(391, bankDateInfo.fsje);//交易金额
        mdbf.putString(387, bankDateInfo.direction);
        return mdbf;
    }

    /**
     * Credentials come from gpAccountInfo, while the login and date-range builders read
     * qqAccountInfo, so the gp account must be loaded first.
     */
    public static MDBFNew buildGpAccountParams(String accountType) {
        MDBFNew mdbf = new MDBFNew();
        mdbf.putString(148, QlMobileApp.getInstance().gpAccountInfo.mBasicInfo.ZJZH);
        mdbf.putString(2, QlMobileApp.getInstance().gpAccountInfo.mBasicInfo.PassWord);
        mdbf.putString(1853, accountType);
        return mdbf;
    }

    /**
     * Both bounds are put even when empty, unlike the check in buildHistoryRequestParams.
     */
    public static MDBFNew buildDateRangeParams(String start, String stop) {
        MDBFNew mdbf = new MDBFNew();
        mdbf.putString(148, QlMobileApp.getInstance().qqAccountInfo.mBasicInfo.ZJZH);
        mdbf.putString(2, QlMobileApp.getInstance().qqAccountInfo.mBasicInfo.PassWord);
        mdbf.putString(229, start);
        mdbf.putString(230, stop);
        return mdbf;
    }

    /**
     * Same as buildDateRangeParams, with value added in tag 200.
     */
    public static MDBFNew buildStockDateRangeParams(String value, String start, String stop) {
        MDBFNew mdbf = new MDBFNew();
        mdbf.putString(148, QlMobileApp.getInstance().qqAccountInfo.mBasicInfo.ZJZH);
        mdbf.putString(2, QlMobileApp.getInstance().qqAccountInfo.mBasicInfo.PassWord);
        mdbf.putString(200, value);
        mdbf.putString(229, start);
        mdbf.putString(230, stop);
        return mdbf;
    }
}
