/*
 * Turns quote response bodies into the app's beans. Most methods wrap the bytes in a new MDBFNew
 * through load, and readAll then moves through each record, handing the MDBFNew on that row to a
 * RecordReader that builds one object. Responses with a summary go through readHeadAndList, which
 * reads the first record into the result bean and decodes the list from the offset where the
 * head's decoding stopped. getLong and getDouble turn empty or unparsable text into 0, and getChar
 * falls back to a given default. unpackTrend keeps static running totals across calls until
 * resetTrend, while unpackTrendPage reads a fixed binary layout through ByteUtil.
 */
package com.sellalia.common.net;

import android.text.TextUtils;

import com.sellalia.common.basenew.NextTradeResponseBean;
import com.sellalia.common.bean.Hq45Bean;
import com.sellalia.common.bean.Hq46Bean;
import com.sellalia.common.bean.KLineData;
import com.sellalia.common.bean.KLineInfo;
import com.sellalia.common.bean.NoticeInfo;
import com.sellalia.common.bean.QQDetailResponse;
import com.sellalia.common.bean.QuanXiInfo;
import com.sellalia.common.bean.StockDictInfo;
import com.sellalia.common.bean.StockDictResp;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockListData;
import com.sellalia.common.bean.TrendData;
import com.sellalia.common.bean.TrendInfo;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.kcbcyb.CybPreResp;
import com.sellalia.common.kcbcyb.KcbCybItem;
import com.sellalia.common.kcbcyb.KcbCybResp;
import com.sellalia.statistics.bean.StatisticsInfo;
import com.sellalia.zhdc.ui.bean.ZhdcBataBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 行情应答解包。应答包体为 MDBFNew 记录（字段号见 F_* 常量，行情字段号与 FiledToName 一致）；
 * 带汇总信息的应答先是一条记录的"头"包，后跟列表包。[4,48]/[4,104] 分时页为定长二进制。
 */
public class UnPackHq {
    // 行情字段号
    static final int F_YESTERDAY = 1;
    static final int F_OPEN = 2;
    static final int F_HIGH = 3;
    static final int F_LOW = 4;
    static final int F_NOW = 5;
    static final int F_VOLUME = 6;
    static final int F_AMOUNT = 7;
    static final int F_AVERAGE = 8;
    static final int F_NAME = 9;
    static final int F_CODE = 10;
    static final int F_PRICE_TIMES = 11;
    static final int F_NAME_QQ = 12;
    static final int F_VOLUNIT = 13;
    static final int F_UP_PRICE = 14;
    static final int F_DOWN_PRICE = 15;
    static final int F_PRE_SETTLE = 16;
    static final int F_ZD = 17;
    static final int F_SETTLE = 18;
    static final int F_ZQLB = 19;
    static final int F_STOCK_TYPE = 20;
    static final int F_STATUS = 21;
    static final int F_EXPIRE_DATE = 22;
    static final int F_ZF = 23;
    static final int F_HQ_TIME = 25;
    static final int F_HSL = 26;
    static final int F_LB = 27;
    static final int F_LTGB = 28;
    static final int F_LTSZ = 29;
    static final int F_MARKET = 30;
    static final int F_ZSZ = 31;
    static final int F_STRIKE = 32;
    static final int F_MINUTE_COUNT = 33;
    static final int F_HQ_STATUS = 34;
    static final int F_SZZQ_STATUS = 35;
    static final int F_KCB_STATUS = 36;
    static final int F_CYB_STATUS = 37;
    static final int F_XG = 38;
    static final int F_TP = 39;
    static final int F_DQ = 40;
    static final int F_CQ = 41;
    static final int F_MNJZ = 42;
    static final int F_RDCK_PRICE = 43;
    static final int F_HIGHLIGHT = 44;
    static final int F_TITLE_NOW = 45;
    static final int F_PHL = 46;
    static final int F_PHE = 47;
    static final int F_KCB_FX = 48;
    static final int F_ZZCGB = 49;
    static final int F_PRE_CC = 53;
    static final int F_BUY = 72;
    static final int F_SELL = 73;
    static final int F_BUY_PRICE = 80;     // 80-84 买一至买五价
    static final int F_SELL_PRICE = 85;    // 85-89 卖一至卖五价
    static final int F_BUY_VOLUME = 90;    // 90-94 买一至买五量
    static final int F_SELL_VOLUME = 95;   // 95-99 卖一至卖五量
    static final int F_CC = 160;
    static final int F_HIST_VOL = 170;
    static final int F_LL_PRICE = 171;
    static final int F_DELTA = 172;
    static final int F_GAMMA = 173;
    static final int F_VEGA = 174;
    static final int F_THETA = 175;
    static final int F_RHO = 176;
    static final int F_YJL = 177;
    static final int F_IN_VALUE = 178;
    static final int F_GG = 180;
    static final int F_XSD = 182;
    static final int F_IMPLIED_VOL = 183;
    static final int F_CANG_CHA = 502;
    // 其他应答字段号
    static final int F_HYDATE = 200;
    static final int F_TOTAL_NUM = 201;
    static final int F_DATE_LIST = 202;
    static final int F_DATE = 203;
    static final int F_EX_RIGHTS_DATE = 204;
    static final int F_MD5 = 205;
    static final int F_BD_CODE = 210;
    static final int F_QI_OR_Q = 211;
    static final int F_NO_PROFIT = 212;
    static final int F_WEIGHTED_VOTING = 213;
    static final int F_IS_VIE = 214;
    static final int F_IS_CDR = 215;
    static final int F_SZB_SUB_PHASE = 216;
    static final int F_START_TIME = 220;
    static final int F_NEW_TIME = 221;
    static final int F_TIME = 223;
    static final int F_JSJ = 224;
    static final int F_VOLUME_S = 225;
    static final int F_TIME_TEXT = 226;
    static final int F_TOTAL_VOLUME = 227;
    static final int F_TOTAL_AMOUNT = 228;
    static final int F_SJC = 229;
    static final int F_REAL_VOL = 230;
    static final int F_XZ = 231;
    static final int F_FLAG = 232;
    static final int F_IS_PUSH = 233;
    static final int F_SG = 240;
    static final int F_ZZ = 241;
    static final int F_PG = 242;
    static final int F_PG_PRICE = 243;
    static final int F_BONUS = 244;
    static final int F_TYPE = 250;
    static final int F_PAGE_ID = 251;
    static final int F_PROFIT_FLAG = 252;
    static final int F_VOTE_DIFF_FLAG = 253;
    static final int F_REGISTER_FLAG = 254;
    static final int F_PROTOCOL_FLAG = 255;
    static final int F_NEXT_TRADE_DATE = 260;
    // 市场统计字段号（认购、认沽）
    static final int F_CALL_VOLUME = 300;
    static final int F_PUT_VOLUME = 301;
    static final int F_CALL_AMOUNT = 302;
    static final int F_PUT_AMOUNT = 303;
    static final int F_CALL_CC = 304;
    static final int F_PUT_CC = 305;
    static final int F_CALL_IV = 306;
    static final int F_PUT_IV = 307;
    static final int F_MAX_PAIN = 308;
    static final int F_CALL_PAIN = 309;
    static final int F_PUT_PAIN = 310;

    /**
     * [4,48]/[4,104] 分时页：10字节头（0-5 代码，6 市场，7 保留，8-9 条数）和每条20字节
     * （时间HHmm、最新、均价、成交量、成交额，各4字节）。
     */
    static final int TREND_PAGE_HEAD = 10;
    static final int TREND_PAGE_ITEM = 20;

    /**
     * Running totals for unpackTrend are static, so they carry from one call to the next and are
     * shared by every caller; only resetTrend clears them.
     */
    private static long trendVolume;
    private static long trendAmount;

    /*------------------------------ 证券行情 ------------------------------*/

    /**
     * [145,10] 个股行情
     */
    public static StockInfo unpackStockInfo(byte[] data, int length) {
        // A response with no records gives a default StockInfo instead of reading a row that isn't
        // there.
        MDBFNew list = load(data, 0, length);
        if (list.getRecordCount() == 0) {
            return new StockInfo();
        }
        list.moveToRow(0);
        return readStock(list);
    }

    /**
     * 行情列表 [145,11]/[145,12]/[145,17]/[145,28]
     */
    public static List<StockInfo> unpackStockList(byte[] data, int length) {
        // Gives one StockInfo per record, in record order; no records give an empty list.
        return readAll(load(data, 0, length), UnPackHq::readStock);
    }

    /**
     * [145,36] 按字段请求的行情列表，每条带请求的 pageId
     */
    public static List<StockInfo> unpackStockListByPage(byte[] data, int length, int pageId) {
        List<StockInfo> infos = unpackStockList(data, length);
        // The page id comes from the caller, not the response, and overwrites whatever readStock
        // left in each item.
        for (StockInfo info : infos) {
            info.pageId = pageId;
        }
        return infos;
    }

    /**
     * [145,27]/[145,37] T型报价分页：头（标的代码、市场、到期日、总数）和合约列表
     */
    public static StockListData unpackStockListData(byte[] data, int length) {
        return readHeadAndList(data, length, new StockListData(), (result, head) -> {
            // The head record fills the bean and the bean's mStockInfos is returned, so
            // readHeadAndList appends each contract there.
            result.zqdm = head.getString(F_CODE);
            result.market = (byte) head.getInt(F_MARKET);
            result.hydate = head.getInt(F_HYDATE);
            result.totalNum = head.getInt(F_TOTAL_NUM);
            return result.mStockInfos;
        }, UnPackHq::readStock);
    }

    /**
     * [145,26] T型菜单：标的列表
     */
    public static List<TypeTmenu> unpackSimpleQuote(byte[] data, int length, int pageId) {
        // pageId comes from the caller and is stamped on every menu item.
        return readAll(load(data, 0, length), m -> {
            TypeTmenu menu = new TypeTmenu();
            menu.pageId = pageId;
            menu.code = m.getString(F_CODE);
            menu.name = m.getString(F_NAME);
            menu.market = (byte) m.getInt(F_MARKET);
            menu.zqlb = (byte) m.getInt(F_ZQLB);
            menu.status = m.getInt(F_STATUS);
            menu.date = m.getInt(F_DATE);
            menu.dateExRights = m.getInt(F_EX_RIGHTS_DATE);
            // The date list is split on commas; blank items are skipped and the rest go through
            // toInt, so " 12 , ,34" gives 12 and 34, and a non-number still adds a 0.
            for (String date : m.getString(F_DATE_LIST).split(",")) {
                if (!TextUtils.isEmpty(date.trim())) {
                    menu.dateList.add(toInt(date));
                }
            }
            return menu;
        });
    }

    /**
     * [145,5]/[145,105] 代码字典：头（市场、MD5、总数）和代码列表
     */
    public static StockDictResp unpackStockDict(byte[] data, int length) {
        return readHeadAndList(data, length, new StockDictResp(), (resp, head) -> {
            resp.market = head.getInt(F_MARKET);
            // totalNum comes from the head and is not compared with the number of records decoded
            // here.
            resp.md5Flag = head.getString(F_MD5);
            resp.totalNum = head.getInt(F_TOTAL_NUM);
            return resp.mDictList;
        }, m -> {
            // The listed flag fields are copied as raw strings, with no conversion.
            StockDictInfo info = new StockDictInfo();
            info.zqdm = m.getString(F_CODE);
            info.zqmc = m.getString(F_NAME);
            info.market = (byte) m.getInt(F_MARKET);
            info.bdCode = m.getString(F_BD_CODE);
            info.qiOrQ = m.getString(F_QI_OR_Q);
            info.noProfit = m.getString(F_NO_PROFIT);
            info.weightedVotingRights = m.getString(F_WEIGHTED_VOTING);
            info.isVIE = m.getString(F_IS_VIE);
            info.isCDR = m.getString(F_IS_CDR);
            info.mSZBSubPhaseList = m.getString(F_SZB_SUB_PHASE);
            return info;
        });
    }

    /**
     * [145,29] 重要通告：有通告的合约列表，pkgNum 为本页条数
     */
    public static NoticeInfo unpackNotice(byte[] data, int length) {
        NoticeInfo info = new NoticeInfo();
        info.infos.addAll(unpackStockList(data, length));
        // pkgNum counts only the contracts decoded from this body.
        info.pkgNum = info.infos.size();
        return info;
    }

    /*------------------------------ 走势 ------------------------------*/

    /**
     * [145,32] K线：头（起始时间、最新时间）和K线列表
     */
    public static KLineData unpackKLine(byte[] data, int length) {
        return readHeadAndList(data, length, new KLineData(), (kLineData, head) -> {
            // startTime and newTime come from the head record; in each K-line, prices are ints,
            // while volume, volume_s, amount and ccl go through getLong.
            kLineData.startTime = head.getInt(F_START_TIME);
            kLineData.newTime = head.getInt(F_NEW_TIME);
            return kLineData.mKLineInfos;
        }, m -> {
            KLineInfo info = new KLineInfo();
            info.date = m.getInt(F_DATE);
            info.time = m.getInt(F_TIME);
            info.open = m.getInt(F_OPEN);
            info.high = m.getInt(F_HIGH);
            info.low = m.getInt(F_LOW);
            info.close = m.getInt(F_NOW);
            info.yesterday = m.getInt(F_YESTERDAY);
            info.jsj = m.getInt(F_JSJ);
            info.volume = getLong(m, F_VOLUME);
            info.volume_s = getLong(m, F_VOLUME_S);
            info.amount = getLong(m, F_AMOUNT);
            info.ccl = getLong(m, F_CC);
            return info;
        });
    }

    /**
     * [145,33] 分时：每分钟一条。应答未给累计量时按到达的分包依次累加，resetTrend 后重新开始。
     */
    public static List<TrendInfo> unpackTrend(byte[] data, int length) {
        return readAll(load(data, 0, length), m -> {
            TrendInfo info = new TrendInfo();
            info.hqTimeInt = m.getInt(F_TIME);
            info.hqTime = m.getString(F_TIME_TEXT);
            // Without a text time, HHmm is formatted from the int, so 930 becomes 09:30.
            if (TextUtils.isEmpty(info.hqTime)) {
                info.hqTime = String.format("%02d:%02d", info.hqTimeInt / 100, info.hqTimeInt % 100);
            }
            info.now = m.getInt(F_NOW);
            info.average = m.getInt(F_AVERAGE);
            info.volume = getLong(m, F_VOLUME);
            info.amount = getLong(m, F_AMOUNT);
            info.ccl = getLong(m, F_CC);
            info.lb = m.getInt(F_LB);
            info.sjc = m.getInt(F_SJC);
            // Every record adds to the static totals, even when the response carries its own; with
            // volumes 10, 20 and 5 the totals read 10, 30 and 35, and a later call without
            // resetTrend goes on from 35.
            trendVolume += info.volume;
            trendAmount += info.amount;
            String totalVolume = m.getString(F_TOTAL_VOLUME);
            String totalAmount = m.getString(F_TOTAL_AMOUNT);
            // Totals from the response win when present; an empty field falls back to the running
            // sum.
            info.totalVolume = TextUtils.isEmpty(totalVolume) ? trendVolume : toLong(totalVolume);
            info.totalAmount = TextUtils.isEmpty(totalAmount) ? trendAmount : toLong(totalAmount);
            return info;
        });
    }

    /**
     * 一次分时应答收齐后清除累计量
     */
    public static void resetTrend() {
        // Must run between responses; otherwise the next unpackTrend's totals include the previous
        // response's volumes.
        trendVolume = 0;
        trendAmount = 0;
    }

    /**
     * [4,48]/[4,104] 分时成交历史（定长格式，见 TREND_PAGE_HEAD）
     */
    public static TrendData unpackTrendPage(byte[] data, int length) {
        TrendData trendData = new TrendData();
        // The code is the first ByteUtil.strLen(data, 0, 6) bytes, turned into a String with the
        // platform default charset, and byte 6 is the market; the count in bytes 8 and 9 is not
        // read.
        int codeLen = ByteUtil.strLen(data, 0, 6);
        trendData.zqdm = new String(data, 0, codeLen);
        trendData.market = data[6];
        long volume = 0;
        long amount = 0;
        // Items are taken while a whole 20 bytes remain before length, so length 50 gives items at
        // 10 and 30, and a shorter tail is dropped.
        for (int pos = TREND_PAGE_HEAD; pos + TREND_PAGE_ITEM <= length; pos += TREND_PAGE_ITEM) {
            TrendInfo info = new TrendInfo();
            info.hqTimeInt = ByteUtil.getInt(data, pos);
            info.hqTime = String.format("%02d:%02d", info.hqTimeInt / 100, info.hqTimeInt % 100);
            info.now = ByteUtil.getInt(data, pos + 4);
            info.average = ByteUtil.getInt(data, pos + 8);
            // Masking reads volume and amount as unsigned 32-bit values, so an int of -1 becomes
            // 4294967295 rather than a negative count.
            info.volume = ByteUtil.getInt(data, pos + 12) & 0xFFFFFFFFL;
            info.amount = ByteUtil.getInt(data, pos + 16) & 0xFFFFFFFFL;
            // These totals are local to one page, unlike unpackTrend's static sums, and resetTrend
            // has no effect on them.
            volume += info.volume;
            amount += info.amount;
            info.totalVolume = volume;
            info.totalAmount = amount;
            trendData.mTrendInfos.add(info);
        }
        return trendData;
    }

    /**
     * [145,14] 期权逐笔成交明细
     */
    public static List<QQDetailResponse> unpackQQDetail(byte[] data, int length) {
        return readAll(load(data, 0, length), m -> {
            QQDetailResponse detail = new QQDetailResponse();
            // Time, price and change are ints; the three volume-like fields go through getLong, so
            // they keep values beyond int range.
            detail.timeHms = m.getInt(F_TIME);
            detail.price = m.getInt(F_NOW);
            detail.zd = m.getInt(F_ZD);
            detail.volume_g = getLong(m, F_VOLUME);
            detail.realVol = getLong(m, F_REAL_VOL);
            detail.cangcha = getLong(m, F_CANG_CHA);
            detail.xz = (byte) m.getInt(F_XZ);
            detail.flag = m.getInt(F_FLAG);
            // isPush is true only for the value 1.
            detail.isPush = m.getInt(F_IS_PUSH) == 1;
            return detail;
        });
    }

    /**
     * [145,16] 权息
     */
    public static List<QuanXiInfo> unpackQuanXi(byte[] data, int length) {
        return readAll(load(data, 0, length), m -> {
            QuanXiInfo info = new QuanXiInfo();
            info.zqdm = m.getString(F_CODE);
            info.zqmc = m.getString(F_NAME);
            // The date and the bonus, share and price values are stored as ints, as received.
            info.data = m.getInt(F_DATE);
            info.sgNume = m.getInt(F_SG);
            info.zzNume = m.getInt(F_ZZ);
            info.pgNume = m.getInt(F_PG);
            info.pgPrice = m.getInt(F_PG_PRICE);
            info.bonus = m.getInt(F_BONUS);
            return info;
        });
    }

    /*------------------------------ 科创板、创业板 ------------------------------*/

    /**
     * [4,66]/[145,39] 科创板、创业板板块：头（类型、市场、页号）和证券列表
     */
    public static KcbCybResp unpackKcbCyb(byte[] data, int length) {
        return readHeadAndList(data, length, new KcbCybResp(), (resp, head) -> {
            // pageId is narrowed to short, so 32768 would become -32768.
            resp.type = head.getInt(F_TYPE);
            resp.market = head.getInt(F_MARKET);
            resp.pageId = (short) head.getInt(F_PAGE_ID);
            return resp.dataList;
        }, m -> {
            KcbCybItem item = new KcbCybItem();
            item.market = m.getInt(F_MARKET);
            item.zqdm = m.getString(F_CODE);
            item.profitFlag = m.getString(F_PROFIT_FLAG);
            item.voteDiffFlag = m.getString(F_VOTE_DIFF_FLAG);
            item.registerFlag = m.getString(F_REGISTER_FLAG);
            item.protocolFlag = m.getString(F_PROTOCOL_FLAG);
            return item;
        });
    }

    /**
     * [4,81] 盘后数据：头（页号）和行情列表
     */
    public static CybPreResp unpackCybPre(byte[] data, int length) {
        return readHeadAndList(data, length, new CybPreResp(), (resp, head) -> {
            resp.pageId = (short) head.getInt(F_PAGE_ID);
            return resp.dataList;
        }, UnPackHq::readStock);
    }

    /**
     * [145,45] 各证券类别的行情状态：头（市场）和 类别、状态 列表
     */
    public static Hq45Bean unpackFlaggedPack(byte[] data, int length, boolean isPush) {
        Hq45Bean bean = new Hq45Bean();
        // The bean is created first so the record lambda can also fill bean.array keyed by zqlb; a
        // repeated zqlb keeps both list entries, but array holds the last status. A missing status
        // reads as '0'.
        return readHeadAndList(data, length, bean, (b, head) -> {
            b.marketID = head.getInt(F_MARKET);
            return b.mHqStatusList;
        }, m -> {
            Hq45Bean.HqStatus status = new Hq45Bean.HqStatus();
            status.zqlb = m.getInt(F_ZQLB);
            status.status = getChar(m, F_HQ_STATUS, '0');
            bean.array.put(status.zqlb, status.status);
            return status;
        });
    }

    /**
     * [145,46] 单个证券的状态
     */
    public static Hq46Bean unpackSimplePack(byte[] data, int length) {
        MDBFNew list = load(data, 0, length);
        Hq46Bean bean = new Hq46Bean();
        // Unlike unpackStockInfo, the record count is not checked; fields are read from row 0
        // whatever the count.
        list.moveToRow(0);
        bean.market = list.getInt(F_MARKET);
        bean.zqdm = list.getString(F_CODE);
        bean.status = list.getString(F_STATUS);
        return bean;
    }

    /*------------------------------ 其他 ------------------------------*/

    /**
     * [145,47] 下一交易日
     */
    public static NextTradeResponseBean unpackBlock(byte[] data, int length) {
        MDBFNew list = load(data, 0, length);
        NextTradeResponseBean bean = new NextTradeResponseBean();
        // Only the first record is read; any further records are ignored.
        list.moveToRow(0);
        bean.market = list.getInt(F_MARKET);
        bean.date = list.getInt(F_DATE);
        bean.nextTradeDate = list.getInt(F_NEXT_TRADE_DATE);
        return bean;
    }

    /**
     * [145,71] 组合对冲列表：每条记录一项
     */
    public static List<ZhdcBataBean> unpackZhdcList(byte[] data, int length) {
        return readAll(load(data, 0, length), m -> new ZhdcBataBean());
    }

    /**
     * [13,54]/[13,116] 市场统计：头（标的、到期日、认购认沽的成交量、成交额、持仓量、隐含波动率、最痛点位），
     * [13,116] 其后为各行权价的列表（行权价、持仓量、隐含波动率、行权价值）
     */
    public static StatisticsInfo unpackStatistics(byte[] data, int length) {
        MDBFNew head = new MDBFNew();
        // Unlike readHeadAndList, the list is loaded only when the head's decoding stopped before
        // length, so a body without a list leaves items empty.
        int offset = head.load(data, 0, length);
        head.moveToRow(0);
        StatisticsInfo info = new StatisticsInfo();
        info.market = head.getInt(F_MARKET);
        info.code = head.getString(F_CODE);
        info.date = head.getInt(F_DATE);
        info.callVolume = getLong(head, F_CALL_VOLUME);
        info.putVolume = getLong(head, F_PUT_VOLUME);
        info.callAmount = getDouble(head, F_CALL_AMOUNT);
        info.putAmount = getDouble(head, F_PUT_AMOUNT);
        info.callCc = getLong(head, F_CALL_CC);
        info.putCc = getLong(head, F_PUT_CC);
        info.callIv = getDouble(head, F_CALL_IV);
        info.putIv = getDouble(head, F_PUT_IV);
        info.maxPain = getDouble(head, F_MAX_PAIN);
        if (offset < length) {
            info.items.addAll(readAll(load(data, offset, length - offset), m -> {
                StatisticsInfo.Item item = new StatisticsInfo.Item();
                item.strike = getDouble(m, F_STRIKE);
                item.callCc = getLong(m, F_CALL_CC);
                item.putCc = getLong(m, F_PUT_CC);
                item.callIv = getDouble(m, F_CALL_IV);
                item.putIv = getDouble(m, F_PUT_IV);
                item.callPain = getDouble(m, F_CALL_PAIN);
                item.putPain = getDouble(m, F_PUT_PAIN);
                return item;
            }));
        }
        return info;
    }

    /**
     * [4,65]、[13,55]/[13,117]：原样返回包体
     */
    public static byte[] unpackRawPack(byte[] data, int length) {
        // The copy length is clamped to 0..data.length, so a negative length gives an empty array
        // and a length past the array copies all of it.
        return Arrays.copyOf(data, Math.max(0, Math.min(length, data.length)));
    }

    /*------------------------------ 记录读取 ------------------------------*/

    /**
     * 由当前记录生成一个应答对象
     */
    private interface RecordReader<T> {
        T read(MDBFNew m);
    }

    /**
     * load on the new MDBFNew decodes at once; its return value, the end offset, is dropped here.
     */
    private static MDBFNew load(byte[] data, int offset, int length) {
        MDBFNew list = new MDBFNew();
        list.load(data, offset, length);
        return list;
    }

    /**
     * 头包的记录读入应答对象，返回其列表
     */
    private interface HeadReader<B, T> {
        List<T> read(B bean, MDBFNew head);
    }

    /**
     * 带头包的应答：头包的记录由 head 读入 bean，其后列表包的每条记录由 reader 读出、放入 head 返回的列表
     */
    private static <B, T> B readHeadAndList(byte[] data, int length, B bean, HeadReader<B, T> head, RecordReader<T> reader) {
        // The offset load returns, where the head's decoded records end, becomes the start of the
        // list package. The list is appended to whatever the HeadReader returns, so that reader
        // must return the bean's own live list.
        MDBFNew first = new MDBFNew();
        int offset = first.load(data, 0, length);
        first.moveToRow(0);
        head.read(bean, first).addAll(readAll(load(data, offset, length - offset), reader));
        return bean;
    }

    /**
     * 列表包的每条记录依次读出
     */
    private static <T> List<T> readAll(MDBFNew list, RecordReader<T> reader) {
        List<T> items = new ArrayList<>();
        // Each reader sees the same MDBFNew moved to row i, so readers must copy values out and
        // not keep m.
        for (int i = 0; i < list.getRecordCount(); i++) {
            list.moveToRow(i);
            items.add(reader.read(list));
        }
        return items;
    }

    /**
     * 当前记录的行情字段写入 StockInfo，未带的字段保持默认值
     */
    private static StockInfo readStock(MDBFNew m) {
        StockInfo info = new StockInfo();
        info.market = (byte) m.getInt(F_MARKET);
        info.zqdm = m.getString(F_CODE);
        info.zqmc = m.getString(F_NAME);
        info.zqmc_qq = m.getString(F_NAME_QQ);
        info.zqlb = (byte) m.getInt(F_ZQLB);
        info.priceTimes = (byte) m.getInt(F_PRICE_TIMES);
        // VOLUNIT and minuteCount are set only when their fields have text, so otherwise
        // StockInfo's initial values remain; the other fields are overwritten with whatever the
        // getters return.
        if (!m.getString(F_VOLUNIT).isEmpty()) {
            info.VOLUNIT = (short) m.getInt(F_VOLUNIT);
        }
        info.now = m.getInt(F_NOW);
        info.yesterday = m.getInt(F_YESTERDAY);
        info.ZRJSJ = m.getInt(F_PRE_SETTLE);
        info.jrjsj = m.getInt(F_SETTLE);
        info.open = m.getInt(F_OPEN);
        info.high = m.getInt(F_HIGH);
        info.low = m.getInt(F_LOW);
        info.average = m.getInt(F_AVERAGE);
        info.upprice = m.getInt(F_UP_PRICE);
        info.downprice = m.getInt(F_DOWN_PRICE);
        info.buy = m.getInt(F_BUY);
        info.sell = m.getInt(F_SELL);
        info.zd = m.getInt(F_ZD);
        info.zf = m.getInt(F_ZF);
        info.volume = getLong(m, F_VOLUME);
        info.amount = getLong(m, F_AMOUNT);
        info.cc = getLong(m, F_CC);
        info.zrcc = getLong(m, F_PRE_CC);
        info.cangcha = getLong(m, F_CANG_CHA);
        info.lb = m.getInt(F_LB);
        info.hsl = m.getInt(F_HSL);
        info.ltgb = getLong(m, F_LTGB);
        info.ltsz = getLong(m, F_LTSZ);
        info.zsz = getLong(m, F_ZSZ);
        // Five depth levels, where level i reads fields 80+i, 85+i, 90+i and 95+i, so the third
        // level (i = 2) uses 82, 87, 92 and 97.
        for (int i = 0; i < 5; i++) {
            info.buyprice[i] = m.getInt(F_BUY_PRICE + i);
            info.sellprice[i] = m.getInt(F_SELL_PRICE + i);
            info.buyvolume[i] = getLong(m, F_BUY_VOLUME + i);
            info.sellvolume[i] = getLong(m, F_SELL_VOLUME + i);
        }
        info.zxj = m.getInt(F_STRIKE);
        info.dqDate = m.getInt(F_EXPIRE_DATE);
        info.stockType = m.getInt(F_STOCK_TYPE);
        info.status = m.getInt(F_STATUS);
        info.titleNow = getDouble(m, F_TITLE_NOW);
        info.inValue = m.getInt(F_IN_VALUE);
        info.gg = m.getInt(F_GG);
        info.xsd = m.getInt(F_XSD);
        info.yjl = m.getInt(F_YJL);
        info.yb = m.getInt(F_IMPLIED_VOL);
        info.llPrice = m.getInt(F_LL_PRICE);
        info.qqb_lsbdl = getDouble(m, F_HIST_VOL);
        info.Delta = m.getInt(F_DELTA);
        info.Gamma = m.getInt(F_GAMMA);
        info.Vega = m.getInt(F_VEGA);
        info.Theta = m.getInt(F_THETA);
        info.Rho = m.getInt(F_RHO);
        info.mnjz = getLong(m, F_MNJZ);
        info.rdckPrice = m.getInt(F_RDCK_PRICE);
        info.xg = (byte) m.getInt(F_XG);
        info.tp = (byte) m.getInt(F_TP);
        info.dq = (byte) m.getInt(F_DQ);
        info.cq = (byte) m.getInt(F_CQ);
        info.hqtime = m.getInt(F_HQ_TIME);
        // The char fields pass the current value as the default, so a missing field keeps
        // StockInfo's initial value.
        info.hqStatus = getChar(m, F_HQ_STATUS, info.hqStatus);
        info.szzqStatus = getChar(m, F_SZZQ_STATUS, info.szzqStatus);
        info.kcbStatus = m.getInt(F_KCB_STATUS);
        info.cybStatus = m.getInt(F_CYB_STATUS);
        info.phl = getLong(m, F_PHL);
        info.phe = getDouble(m, F_PHE);
        info.kcbFX = getLong(m, F_KCB_FX);
        info.zzcgb = getLong(m, F_ZZCGB);
        if (!m.getString(F_MINUTE_COUNT).isEmpty()) {
            info.minuteCount = m.getInt(F_MINUTE_COUNT);
        }
        info.isHighlightShow = getChar(m, F_HIGHLIGHT, info.isHighlightShow);
        return info;
    }

    /**
     * Parses the field's text rather than using getInt, so values beyond int range keep their
     * size.
     */
    private static long getLong(MDBFNew m, int fieldId) {
        return toLong(m.getString(fieldId));
    }

    private static double getDouble(MDBFNew m, int fieldId) {
        try {
            // The text is trimmed; empty or unparsable text gives 0.
            String text = m.getString(fieldId).trim();
            return text.isEmpty() ? 0 : Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static char getChar(MDBFNew m, int fieldId, char defaultValue) {
        String text = m.getString(fieldId);
        // Only the first character is kept, so "AB" gives 'A'.
        return text.isEmpty() ? defaultValue : text.charAt(0);
    }

    private static long toLong(String text) {
        try {
            // Tries a long first, then a double cut toward zero: "12.7" gives 12, "1e3" gives 1000
            // and "abc" gives 0. Doubles beyond the long range saturate at Long.MAX_VALUE or
            // Long.MIN_VALUE.
            return text.trim().isEmpty() ? 0 : Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(text.trim());
            } catch (NumberFormatException e2) {
                return 0;
            }
        }
    }

    private static int toInt(String text) {
        // Narrowing keeps the low 32 bits, so 4294967297 becomes 1.
        return (int) toLong(text);
    }
}
