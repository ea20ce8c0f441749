/*
 * Holds the logged-in account's state, built from server replies read through MDBF readers.
 * SetAccountInfo fills BasicInfo, gpFunctionList and mRegisterInfo from row 0. SetStockHolderInfo
 * rebuilds gdzhList from every row, and SetQQHyHolderInfo then attaches qqHyAcount values to
 * entries already in that list, so it must run after SetStockHolderInfo. The lookup methods
 * normalise the market code, scan gdzhList in order and return the first match. All state sits in
 * public mutable fields shared with callers.
 */
package com.sellalia.common.bean;

import android.text.TextUtils;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.utils.L;
import com.sellalia.utils.StockUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Instances are filled in place by the Set methods, and the list fields keep the same list objects
 * across calls, so callers holding a reference see the refreshed contents.
 */
public class AccountInfo {

    /**
     * SetAccountInfo writes into this object field by field rather than replacing it.
     */
    public BasicInfo mBasicInfo = new BasicInfo();

    //股东帐号列表
    public List<StockHolderInfo> gdzhList = new ArrayList<>();

    //权证功能列表
    public List<FunctionInfo> qqFunctionList = new ArrayList<>();

    //股票功能列表
    public List<FunctionInfo> gpFunctionList = new ArrayList<>();

    /**
     * Lowercases hexStr, removes every occurrence of defaultHex and parses the rest as base 16. It
     * returns 0 when defaultHex is absent or the rest is not valid hex or does not fit in an int;
     * e.g. "0x1A" gives 26, "1A" gives 0 and "0xFFFFFFFF" gives 0. defaultHex must be lowercase to
     * ever match, and a null hexStr throws NullPointerException, which the catch does not handle.
     */
    private int parseHexToInt(String hexStr, String defaultHex) {
        int value = 0;

        try {
            if (hexStr.toLowerCase().contains(defaultHex)) {
                value = Integer.parseInt(hexStr.toLowerCase().replace(defaultHex, ""), 16);
            }
        } catch (NumberFormatException e) {
            value = 0;
            L.e(e.getMessage());
        }

        return value;
    }


    /**
     * Every field is read by a fixed column index, so the reader must hold at least one row.
     * Calling this again replaces gpFunctionList rather than appending to it.
     */
    public void SetAccountInfo(MDBF mdbfreader) {
        // All reads below come from row 0, so the cursor is placed there first, wherever an
        // earlier caller left it.
        mdbfreader.moveToRow(0);
        mBasicInfo.ZJZH = mdbfreader.getString(1);
        mBasicInfo.NAME = mdbfreader.getString(23);
        mBasicInfo.YYBDM = mdbfreader.getString(4);

        mBasicInfo.NeedTradePassword = mdbfreader.getInt(34);
        mBasicInfo.FirstLogin = mdbfreader.getInt(35);

        mBasicInfo.FirstLoginMsg = mdbfreader.getString(50);

        mBasicInfo.Trade_Date = mdbfreader.getString(21);

        mBasicInfo.lastDate = mdbfreader.getString(56);
        mBasicInfo.lastTime = mdbfreader.getString(59);
        mBasicInfo.lastIP = mdbfreader.getString(57);
        mBasicInfo.lastMAC = mdbfreader.getString(58);

        mBasicInfo.loginType = mdbfreader.getString(86);

        mBasicInfo.AccountHint = mdbfreader.getString(100);
        mBasicInfo.RiskInfo = mdbfreader.getString(101);
        mBasicInfo.ForceRiskBJ = mdbfreader.getString(102);
        mBasicInfo.WebTradeGo = mdbfreader.getString(103);
        mBasicInfo.ForceTestGo = mdbfreader.getString(104);
        mBasicInfo.ForceTestUrl = mdbfreader.getString(105);

        mBasicInfo.WebTradeUse = mdbfreader.getString(106);
        mBasicInfo.QQBIniURL = mdbfreader.getString(107);
        mBasicInfo.MutualBJ = mdbfreader.getString(108);
        mBasicInfo.MutualInfo = mdbfreader.getString(109);
        // Only for configured id 49, MutualInfo is cut before the marker text, dropping the marker
        // and the three characters ahead of it. E.g. with the marker at index 10 the first 7
        // characters remain; with it at index 1, Math.max keeps the end at 0 and the result is an
        // empty string.
        if (QlMobileApp.getInstance().mConfigInfo.getQsId() == 49) {
            if (mBasicInfo.MutualInfo.contains("重新评测")) {
                mBasicInfo.MutualInfo = mBasicInfo.MutualInfo.substring(0, Math.max(0, mBasicInfo.MutualInfo.indexOf("重新评测") - 3));
            }
        }

        mBasicInfo.FunctionList = mdbfreader.getString(110);// 所有的功能列表，包括股票、基金……
        mBasicInfo.Confirmation = mdbfreader.getString(64);
        mBasicInfo.Compwdforcmodiflag = mdbfreader.getString(65);
        mBasicInfo.RiskLevelNotMatch = mdbfreader.getString(115);
        mBasicInfo.InvestorConfirmBook = mdbfreader.getString(116);

        mBasicInfo.CACheckInfo = mdbfreader.getString(111);// CA证书检查字段
        mBasicInfo.TipInfo = mdbfreader.getString(115);// 密码过于简单提示信息

        mBasicInfo.RiskMark = mdbfreader.getString(120);
        mBasicInfo.LetterContentOne = mdbfreader.getString(121);
        mBasicInfo.LetterContentTwo = mdbfreader.getString(122);
        // ElecSign is true only for the exact string "0", while SignElecFlag is true only for "1";
        // any other value, including null, gives false.
        mBasicInfo.ElecSign = "0".equals(mdbfreader.getString(123));
        mBasicInfo.SignElecFlag = "1".equals(mdbfreader.getString(129));
        mBasicInfo.date = mdbfreader.getString(124);
        // These go into BasicInfo's private LastLoginIP and LastLoginMAC, which getEchoInfo
        // prints; the same columns also fill the public lastIP and lastMAC above.
        mBasicInfo.LastLoginIP = mdbfreader.getString(57);// 最近登录IP
        mBasicInfo.LastLoginMAC = mdbfreader.getString(58);// 最近登录MAC
        mBasicInfo.Phone = mdbfreader.getString(136);// 客户手机号码
        mBasicInfo.ReserveInfo = mdbfreader.getString(126);// 客户预留信息

        // 功能列表
        gpFunctionList.clear();
        // FunctionList has the form id=type,type|id=type. E.g. "0x10=0x1,0x2|0x20=0x3" yields two
        // entries: intFuncID 16 with bstypes {1, 2}, and 32 with {3}. Empty or null input leaves
        // gpFunctionList empty.
        if (!TextUtils.isEmpty(mBasicInfo.FunctionList)) {
            L.e("mBasicInfo.loginType===" + mBasicInfo.FunctionList);
            String[] funcs = mBasicInfo.FunctionList.split("\\|");

            for (String str : funcs) {
                // Empty segments, such as one between two adjacent '|' characters, are skipped.
                if (!TextUtils.isEmpty(str)) {
                    // child[0] is always the id; an id without the "0x" prefix parses to 0 through
                    // parseHexToInt.
                    String[] child = str.split("=");
                    FunctionInfo function = new FunctionInfo();
                    // The entry is added before its fields are set, so it stays in the list even
                    // when parsing its types fails below.
                    gpFunctionList.add(function);

                    //功能码
                    function.hexFuncID = child[0];
                    //功能码（int类型）
                    function.intFuncID = parseHexToInt(child[0], "0x");

                    //bstype
                    try {
                        // A segment without '=' makes child[1] throw
                        // ArrayIndexOutOfBoundsException, caught below; bstypes then stays null
                        // while hexFuncID and intFuncID are kept.
                        String[] bsTypeList = child[1].split(",");
                        function.bstypes = new int[bsTypeList.length];
                        for (int i = 0; i < bsTypeList.length; i++) {
                            // Each type is parsed on its own, so a bad element becomes 0 without
                            // affecting its neighbours.
                            function.bstypes[i] = parseHexToInt(bsTypeList[i], "0x");
                        }
                    } catch (Exception e) {
                        L.e(e.getMessage());
                    }
                }

            }
        }

        // CA注册信息
        mRegisterInfo.registerFlag = mdbfreader.getString(130);
        // The registration fields are read last and go into mRegisterInfo, not BasicInfo.
        mRegisterInfo.registerRiskURL = mdbfreader.getString(131);
        mRegisterInfo.registerBtn = mdbfreader.getString(132);
        mRegisterInfo.registerTitle = mdbfreader.getString(133);
        mRegisterInfo.registerParam = mdbfreader.getString(134);
    }

    /* 获取该账户在对应市场下的沪深股东号 */
    public String getAccount(int market) {
        // Markets for which StockUtils.isbjsGp is true are replaced by
        // StockUtils.getBjsTradeMarket() before matching, as in the other lookups.
        if (StockUtils.isbjsGp(market)) {
            market = StockUtils.getBjsTradeMarket();
        }
        // Returns the gdzh of the first entry whose jysc equals market, or "" when none matches or
        // gdzhList is empty.
        for (StockHolderInfo stockHolderInfo : gdzhList) {
            if (market == stockHolderInfo.jysc) {
                return stockHolderInfo.gdzh;
            }
        }
        return "";
    }

    /* 查询主账户 */
    public String getMainAccount(int marketFrom) {
        String mainAccount = "";
        if (StockUtils.isbjsGp(marketFrom)) {
            marketFrom = StockUtils.getBjsTradeMarket();
        }
        // Codes 43 and 45 are looked up as 1 and 2, and any other code is used as given; e.g. 45
        // becomes 2 and 7 stays 7.
        int marketTo = (marketFrom == 43 ? 1 : (marketFrom == 45 ? 2 : marketFrom));
        int gdCount = 0;

        // Counts the entries for the target market to decide whether mainflag must be consulted.
        for (StockHolderInfo info : gdzhList) {
            if (marketTo == info.jysc) {
                gdCount++;
            }
        }

        for (StockHolderInfo stockHolderInfo : gdzhList) {
            // With two or more matching entries, only one marked mainflag is returned, so the
            // result is "" when none is marked. With exactly one match the flag is ignored, and
            // with none the result is "". E.g. two entries for market 1 where only the second has
            // mainflag give the second's gdzh.
            if (gdCount > 1) {
                if (marketTo == stockHolderInfo.jysc && stockHolderInfo.mainflag) {
                    mainAccount = stockHolderInfo.gdzh;
                    break;
                }
            } else {
                if (marketTo == stockHolderInfo.jysc) {
                    mainAccount = stockHolderInfo.gdzh;
                    break;
                }
            }
        }

        return mainAccount;
    }


    /**
     * Returns qqHyAcount of the first entry whose jysc matches; it is null unless
     * SetQQHyHolderInfo set it for that entry. The result is "" only when no entry matches.
     */
    public String getQqHyAccount(int market) {
        if (StockUtils.isbjsGp(market)) {
            market = StockUtils.getBjsTradeMarket();
        }
        for (StockHolderInfo stockHolderInfo : gdzhList) {
            if (market == stockHolderInfo.jysc) {
                return stockHolderInfo.qqHyAcount;
            }
        }
        return "";
    }

    /**
     * One parsed segment of BasicInfo.FunctionList, built only by SetAccountInfo.
     */
    public static class FunctionInfo {
        public String hexFuncID;// 功能码
        public int intFuncID;// 功能码(int类型)
        /**
         * Null when the segment had no '=' part; otherwise one value per comma-separated type,
         * with 0 for any that failed to parse.
         */
        public int[] bstypes;// 把买卖方式分开
    }

    /* 股东帐号 */
    public static class StockHolderInfo {
        /**
         * The market code every lookup in AccountInfo matches against, read from column 7 in
         * SetStockHolderInfo.
         */
        public int jysc;
        public int gdsc;
        public String gdzh;
        public int hbdm;
        /*是否是主账户*/
        public boolean mainflag;
        /**
         * Stays null until SetQQHyHolderInfo finds a row with this entry's jysc and gdzh.
         */
        public String qqHyAcount;
    }

    public static class BasicInfo {

        // 基本信息
        public int safeType;// 安全模式
        public int accountType;// 账户类型
        public String CommandPassWord;// 可以执行委托的交易密码
        public String PassWord;
        /**
         * Private field set from column 124 by SetAccountInfo; getEchoInfo splits it into date and
         * time parts.
         */
        private String date;// 上次登录时间
        public String DLPassWord;// 当前评判成功的密码
        public String ZJZH;// 资金账号
        public String ZJZH_JYTZ;
        public String NAME;// 客户姓名
        public String YYBDM;// 营业部代码
        public String Trade_Date;// 当天的交易日期
        public int NeedTradePassword;// 是否需要输入交易密码，0：需要，1：不需要
        public int FirstLogin;// 是否是首次登陆，0：需要，1：不需要
        public String FirstLoginMsg;// 首次登陆提示信息

        public String lastDate;// 上次登录日期
        public String lastTime;// 上次登录时间
        public String lastIP;// 上次登录IP
        public String lastMAC;// 上次登录MAC
        public String loginType;// 登录方式
        public String Address;// 客户住址
        public String IDCARD;// 身份证号码
        public String PostCode;// 邮编
        public String EMail;// 电子邮件地址
        public String HaveCheckBox;// 是否有专用账号

        public String AccountHint;// 补充账户开通提示

        public String RiskInfo;// 提示信息
        public String ForceRiskBJ;// 强制测评标记 为1时判定测评时间之后才能使用

        public String WebTradeGo;// 全球直购控制位
        public String ForceTestGo;// 在投资顾问处进行测试
        public String ForceTestUrl;// 在投资顾问处进行测试url

        public String WebTradeUse;

        public String QQBIniURL;// 权证短信URL

        public String MutualBJ;// 客户资格告知
        public String MutualInfo;// 客户资格告知

        public String FunctionList;// 所有的功能列表，格式: 功能码=买卖方式,买卖方式|...

        public String Confirmation;// 显示确认信息
        public String Compwdforcmodiflag;
        public String RiskLevelNotMatch; // 风骄级别不匹配提示

        public String InvestorConfirmBook; // 投资者承诺书提示

        public String CACheckInfo;// CA证书检查字段
        public String TipInfo;// 密码过于简单提示信息

        // 上海电子签名
        public String RiskMark; // 返回SS的时候返回的要增加历史/最新,C/D标志
        public String LetterContentOne; // 信函的第一段内容
        public String LetterContentTwo; // 信函的第二段内容

        public boolean ElecSign; // 是否需要电子签名
        public boolean SignElecFlag; // 未签署电子协议用户交易限制标志

        // 登录后返回给客户经理的一些信息
        public String Phone; // 客户手机号码
        public String ReserveInfo = ""; // 客户预留信息

        // 返回日期
        private String LastLoginDate = "";
        private String LastLoginTime = "";

        // 返回IP
        private String LastLoginIP = "";

        // 返回MAC地址
        private String LastLoginMAC = "";

        /**
         * Builds a multi-line summary of ZJZH, NAME, the last login date, time, IP and MAC, and
         * Phone. It first splits date on a space: e.g. "A B" sets date A and time B, while fewer
         * than two parts keeps the previous values. Null fields such as an unset Phone are
         * appended as the text "null".
         */
        public String getEchoInfo() {
            if (!TextUtils.isEmpty(date)) {
                String[] strings = date.split(" ");
                if (strings != null && strings.length >= 2) {
                    LastLoginDate = strings[0];
                    LastLoginTime = strings[1];
                }
            }

            StringBuilder sb = new StringBuilder();
            sb.append("资金账号: ").append(ZJZH).append("\n");
            sb.append("客户姓名: ").append(NAME).append("\n");
            sb.append("上次登录日期: ").append(LastLoginDate).append("\n");
            sb.append("上次登录时间: ").append(LastLoginTime).append("\n");
            sb.append("上次登录IP: ").append(LastLoginIP).append("\n");
            sb.append("上次登录MAC: ").append(LastLoginMAC).append("\n");
            sb.append("上次登录手机号: ").append(Phone);
            return sb.toString();
        }
    }

    /**
     * Filled at the end of SetAccountInfo from columns 130 to 134.
     */
    public static class RegisterInfo {
        public String registerFlag; // CA注册标志
        public String registerRiskURL; // CA注册地址
        public String registerBtn; // 按钮名字
        public String registerTitle; // 标题
        public String registerParam; // 注册补充信息
    }

    /**
     * Created up front so SetAccountInfo can write into it without a null check.
     */
    public RegisterInfo mRegisterInfo = new RegisterInfo();

    /* 设置股东代码信息 */
    public void SetStockHolderInfo(MDBF mdbfreader) {
        // Clearing first means each call leaves exactly the reader's rows, in row order, and the
        // first-match lookups depend on that order.
        gdzhList.clear();
        int rows = mdbfreader.getRecordCount();
        L.d("TAG", " ----- num = " + rows);
        for (int i = 0; i < rows; i++) {
            mdbfreader.moveToRow(i);
            StockHolderInfo info = new StockHolderInfo();
            info.gdzh = mdbfreader.getString(5);
            info.jysc = mdbfreader.getInt(7);
            info.hbdm = mdbfreader.getInt(6);
            // mainflag is true only when the column holds 1; getMainAccount consults it when a
            // market has several entries.
            info.mainflag = (mdbfreader.getInt(118) == 1);
            L.i("股东:", info.gdzh + "");
            gdzhList.add(info);
        }
    }

    /**
     * Only updates existing gdzhList entries and never adds or removes any, so it must follow
     * SetStockHolderInfo. For each row, every entry with the same jysc and gdzh is updated, and a
     * later matching row overwrites an earlier one. Entries with no matching row keep their
     * previous value.
     */
    public void SetQQHyHolderInfo(MDBFNew mdbfreader) {
        int rows = mdbfreader.getRecordCount();
        L.d("TAG", " ----- num = " + rows);
        for (int i = 0; i < rows; i++) {
            mdbfreader.moveToRow(i);
            for (StockHolderInfo info : gdzhList) {
                if (info != null && info.jysc == mdbfreader.getInt(22) && info.gdzh.equals(mdbfreader.getString(190))) {
                    info.qqHyAcount = mdbfreader.getString(2072);
                }
            }
        }
    }

    /* 获取股东账号详情 */
    public StockHolderInfo getStockInfoFromGdzh(String gdzh, int jysc) {
        // Codes 18 and 19 are folded into 1 and 2, then any code for which isbjsGp is true becomes
        // 21; e.g. 19 becomes 2.
        if (jysc == 1 || jysc == 18) {
            jysc = 1;
        }
        if (jysc == 2 || jysc == 19) {
            jysc = 2;
        }
        if (StockUtils.isbjsGp(jysc)) {
            jysc = 21;
        }
        for (StockHolderInfo info : gdzhList) {
            // A jysc of -1 matches on gdzh alone; otherwise both must agree. The first match in
            // list order is returned, or null when none matches, and gdzh must not be null because
            // equals is called on it.
            if (jysc == -1) {
                if (gdzh.equals(info.gdzh)) {
                    return info;
                }
            } else {
                if (gdzh.equals(info.gdzh) && jysc == info.jysc) {
                    return info;
                }
            }
        }
        return null;
    }
}
