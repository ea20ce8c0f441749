/*
 * Builds market-data requests. Each public method puts request fields into one MDBF record and
 * hands it to send. send packs the record behind a 16-byte gap, writes a plain frame head carrying
 * the next market request code, and passes the frame to the IOptHqNetty connection. The bracketed
 * pair in each method's doc is the frame's main and child type. pageId goes into the head so the
 * reply can be routed back to the page that asked; several calls fix it at 0. Every method returns
 * the result of send.
 */
package com.sellalia.common.net;

import com.sellalia.common.bean.Hq37Bean;
import com.sellalia.common.bean.Hq48Bean;
import com.sellalia.common.bean.HybjBean;
import com.sellalia.common.bean.KLineBean;
import com.sellalia.common.bean.OptionNotificationQueryBean;
import com.sellalia.common.bean.QQDetailBean;
import com.sellalia.common.bean.QuanXiBean;
import com.sellalia.common.bean.RankBean;
import com.sellalia.common.bean.RequestNextTradeDataBean;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.TrendBean;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.bean.ZxStockBean;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.net.netty.hq.IOptHqNetty;
import com.sellalia.utils.L;

import java.util.List;

/**
 * 行情请求。请求包体为一条 MDBF 记录，字段号与应答相同（见 UnPackHq）：10 代码，30 市场，
 * 1 字段号列表（逗号分隔），3 代码列表（"市场:代码"逗号分隔）等；pageId 写在帧头，应答原样带回。
 */
public class HqNetProcess {
    /**
     * Tag for the request log line written in send.
     */
    private static final String TAG = "HqNetProcess";

    /**
     * [145,10] 个股行情（应答及其后的推送）
     */
    public static int requestStockInfo(IOptHqNetty net, int market, String code, int pageId) {
        // Only the market and the code are sent; later pushes for the same pageId need no further
        // request.
        MDBF mdbf = codePackage(market, code);
        return send(net, 145, 10, pageId, mdbf);
    }

    /**
     * [145,36] 按字段号请求一组合约的行情；stocks 的元素为 StockInfo 或 ZxStockInfo。
     */
    public static int requestStockQuotes(IOptHqNetty net, List<?> stocks, List<Integer> fieldIds, int pageId) {
        // Two items with market 1, code "A" and market 2, code "B" give "1:A,2:B".
        StringBuilder codes = new StringBuilder();
        if (stocks != null) {
            for (Object item : stocks) {
                // Elements of any other type are skipped, so a list of only those sends an empty
                // code list.
                if (item instanceof StockInfo) {
                    appendCode(codes, ((StockInfo) item).market, ((StockInfo) item).zqdm);
                } else if (item instanceof ZxStockInfo) {
                    appendCode(codes, ((ZxStockInfo) item).market, ((ZxStockInfo) item).zqdm);
                }
            }
        }
        MDBF mdbf = new MDBF();
        // Field ids are sent as text, for example [5, 7, 9] as "5,7,9"; a null list gives "".
        mdbf.put(1, join(fieldIds));
        mdbf.put(3, codes.toString());
        return send(net, 145, 36, pageId, mdbf);
    }

    /**
     * [145,26] T型菜单（标的列表）
     */
    public static int requestTMenuList(IOptHqNetty net, int market, int menuType, int pageId) {
        MDBF mdbf = new MDBF();
        // Field 20 carries the menu type; no code is sent.
        mdbf.put(UnPackHq.F_MARKET, market);
        mdbf.put(20, menuType);
        return send(net, 145, 26, pageId, mdbf);
    }

    /**
     * [145,27] 标的某到期月的T型报价；isClear 为1时服务端重发全部合约
     */
    public static int requestTStockList(IOptHqNetty net, TypeTmenu menu, List<Integer> fieldIds, int pageId, boolean isClear) {
        // The menu entry supplies the underlying's market and code, the expiry date, and the
        // paging start (24) and count (25).
        MDBF mdbf = codePackage(menu.market, menu.code);
        mdbf.put(UnPackHq.F_DATE, menu.date);
        mdbf.put(24, menu.startPos);
        mdbf.put(25, menu.num);
        mdbf.put(1, join(fieldIds));
        // Field 4 carries the isClear flag as 1 or 0.
        mdbf.put(4, isClear ? 1 : 0);
        return send(net, 145, 27, pageId, mdbf);
    }

    /**
     * [13,54] 标的全部到期月的市场统计（date 为0）；[13,116] 一个到期月的市场统计及各行权价的明细
     */
    public static int requestStatistics(IOptHqNetty net, int market, String code, int date, int pageId) {
        MDBF mdbf = codePackage(market, code);
        // Date 0 chooses [13,54] with no date field; any other date chooses [13,116] and adds it.
        if (date == 0) {
            return send(net, 13, 54, pageId, mdbf);
        }
        mdbf.put(UnPackHq.F_DATE, date);
        return send(net, 13, 116, pageId, mdbf);
    }

    /**
     * [145,17] 自选合约行情（自选列表由 [145,53] 上传）
     */
    public static int requestZxStockList(IOptHqNetty net, RankBean rankBean, List<Integer> fieldIds, boolean forceZx) {
        MDBF mdbf = new MDBF();
        // A null rankBean sends sort type 0.
        mdbf.put(UnPackHq.F_TYPE, rankBean == null ? 0 : rankBean.sortType);
        mdbf.put(1, join(fieldIds));
        mdbf.put(4, forceZx ? 1 : 0);
        // Sent with pageId 0.
        return send(net, 145, 17, 0, mdbf);
    }

    /**
     * [145,53] 上传自选列表
     */
    public static int uploadZxList(IOptHqNetty net, ZxStockBean bean) {
        MDBF mdbf = new MDBF();
        // The list text is sent as given; MDBF.put turns null into "".
        mdbf.put(3, bean.codeList);
        return send(net, 145, 53, 0, mdbf);
    }

    /**
     * [145,33] 分时
     */
    public static int requestTrend(IOptHqNetty net, TrendBean bean, int pageId) {
        MDBF mdbf = codePackage(bean.market, bean.code);
        // bean.startTime goes into the F_START_TIME field.
        mdbf.put(UnPackHq.F_START_TIME, bean.startTime);
        return send(net, 145, 33, pageId, mdbf);
    }

    /**
     * [4,48] 科创板 / [4,104] 创业板 分时成交
     */
    public static int requestTrendPage(IOptHqNetty net, int childType, TrendBean bean, int pageId) {
        MDBF mdbf = codePackage(bean.market, bean.code);
        mdbf.put(UnPackHq.F_START_TIME, bean.startTime);
        // childType comes from the caller and picks the board, 48 or 104 as the doc states.
        return send(net, 4, childType, pageId, mdbf);
    }

    /**
     * [145,32] K线
     */
    public static int requestKLine(IOptHqNetty net, KLineBean bean, int pageId) {
        MDBF mdbf = codePackage(bean.market, bean.code);
        // The K-line record adds the security class, period (270), bar count (271) and last date
        // (272).
        mdbf.put(UnPackHq.F_ZQLB, bean.zqlb);
        mdbf.put(270, bean.period);
        mdbf.put(271, bean.num);
        mdbf.put(272, bean.lastdate);
        return send(net, 145, 32, pageId, mdbf);
    }

    /**
     * [145,14] 逐笔成交明细
     */
    public static int requestDetail(IOptHqNetty net, QQDetailBean bean, int pageId) {
        MDBF mdbf = codePackage(bean.market, bean.code);
        // Field 25 is the number of trade records asked for.
        mdbf.put(25, bean.requestLen);
        return send(net, 145, 14, pageId, mdbf);
    }

    /**
     * [145,16] 权息
     */
    public static int requestQuanXi(IOptHqNetty net, QuanXiBean bean, int pageId) {
        MDBF mdbf = codePackage(bean.market, bean.code);
        mdbf.put(UnPackHq.F_TYPE, bean.type);
        // Field 273 carries bean.isReturnLastDate unchanged.
        mdbf.put(273, bean.isReturnLastDate);
        return send(net, 145, 16, pageId, mdbf);
    }

    /**
     * [145,29] 重要通告，types 为通告类别
     */
    public static int requestImportantNotice(IOptHqNetty net, OptionNotificationQueryBean bean, List<Integer> types, int pageId) {
        MDBF mdbf = new MDBF();
        // Paging uses the same fields as the other list requests: 24 for the start and 25 for the
        // count.
        mdbf.put(24, bean.start);
        mdbf.put(25, bean.amount);
        mdbf.put(1, join(types));
        return send(net, 145, 29, pageId, mdbf);
    }

    /**
     * [145,105] 代码字典（各市场分别应答）
     */
    public static int requestStockDict(IOptHqNetty net) {
        // The body holds no fields; the reply arrives per market as the doc states.
        return send(net, 145, 105, 0, new MDBF());
    }

    /**
     * [145,11] 按代码或简称搜索，type 见 SM_Define
     */
    public static int searchStock(IOptHqNetty net, String text, int type) {
        MDBF mdbf = new MDBF();
        // Field 2 carries the search text; the match type goes in F_TYPE.
        mdbf.put(2, text);
        mdbf.put(UnPackHq.F_TYPE, type);
        return send(net, 145, 11, 0, mdbf);
    }

    /**
     * [145,28] 合约比价筛选
     */
    public static int sendHybjRequest(IOptHqNetty net, HybjBean bean, List<Integer> fieldIds) {
        MDBF mdbf = codePackage(bean.market, bean.code);
        // The comparison filter adds direction (275) and hyd (276) to the shared date, xsd, sort,
        // flag and paging fields.
        mdbf.put(275, bean.direction);
        mdbf.put(UnPackHq.F_DATE, bean.date);
        mdbf.put(UnPackHq.F_XSD, bean.xsd);
        mdbf.put(276, bean.hyd);
        mdbf.put(UnPackHq.F_TYPE, bean.sortType);
        mdbf.put(UnPackHq.F_FLAG, bean.flag);
        mdbf.put(24, bean.startPos);
        mdbf.put(25, bean.num);
        mdbf.put(1, join(fieldIds));
        return send(net, 145, 28, 0, mdbf);
    }

    /**
     * [145,37] 所属板块
     */
    public static int requestHq37(IOptHqNetty net, Hq37Bean bean, int pageId) {
        // Only market and code are sent, as in requestHq46 and requestHq48.
        MDBF mdbf = codePackage(bean.market, bean.zqdm);
        return send(net, 145, 37, pageId, mdbf);
    }

    /**
     * [145,45] 各证券类别的行情状态（应答及其后的推送）
     */
    public static int requestHq45(IOptHqNetty net, int pageId) {
        // An empty body asks for the status of every security class.
        return send(net, 145, 45, pageId, new MDBF());
    }

    /**
     * [145,46] 单个证券的状态
     */
    public static int requestHq46(IOptHqNetty net, String code, int market, int pageId) {
        MDBF mdbf = codePackage(market, code);
        return send(net, 145, 46, pageId, mdbf);
    }

    /**
     * [145,47] 下一交易日
     */
    public static int requestNextTradeDate(IOptHqNetty net, RequestNextTradeDataBean bean) {
        MDBF mdbf = new MDBF();
        // The market id, date and trade-day flag (274) go into one record.
        mdbf.put(UnPackHq.F_MARKET, bean.ucMarketID);
        mdbf.put(UnPackHq.F_DATE, bean.date);
        mdbf.put(274, bean.tradDayFlag);
        return send(net, 145, 47, 0, mdbf);
    }

    /**
     * [145,48] 债券信息
     */
    public static int requestHq48(IOptHqNetty net, Hq48Bean bean) {
        MDBF mdbf = codePackage(bean.market, bean.zqdm);
        // Sent with pageId 0.
        return send(net, 145, 48, 0, mdbf);
    }

    /**
     * 新请求包，带市场和代码
     */
    private static MDBF codePackage(int market, String code) {
        // Starts a fresh package holding the two fields most requests share.
        MDBF mdbf = new MDBF();
        mdbf.put(UnPackHq.F_MARKET, market);
        mdbf.put(UnPackHq.F_CODE, code);
        return mdbf;
    }

    private static void appendCode(StringBuilder codes, int market, String code) {
        // A comma goes before every entry except the first.
        if (codes.length() > 0) {
            codes.append(',');
        }
        // A null code is sent as an empty code, for example "2:".
        codes.append(market).append(':').append(code == null ? "" : code);
    }

    private static String join(List<Integer> ids) {
        // Same comma rule as appendCode.
        StringBuilder text = new StringBuilder();
        if (ids != null) {
            for (Integer id : ids) {
                if (text.length() > 0) {
                    text.append(',');
                }
                text.append(id);
            }
        }
        return text.toString();
    }

    /**
     * 帧头加 MDBF 包体，行情请求不加密。net 为空时不发送，返回0。
     */
    private static int send(IOptHqNetty net, int mainType, int childType, int pageId, MDBF mdbf) {
        // Logged before the null check, so requests are logged even when nothing is sent.
        L.i(TAG, "行情请求--->[" + mainType + "," + childType + "],pageId:" + pageId);
        if (net == null) {
            return 0;
        }
        // Each request has its own 8192-byte buffer, leaving 8176 bytes for the body after the
        // head.
        byte[] buffer = new byte[8192];
        // Packs only record 0 at offset 16; the Writer returns -1 when it would run past the
        // buffer.
        int len = mdbf.pack(0, 1, buffer, CMobileProt.HEAD_LEN, buffer.length - CMobileProt.HEAD_LEN);
        if (len < 0) {
            return 0;
        }
        // A single-package request: packageNo 0 of packageNum 1, with a total length of body plus
        // 16.
        len = CMobileProt.packHead(mainType, childType, pageId, 0, NetRequestCode.nextMarketRequestCode(),
                buffer, 0, len + CMobileProt.HEAD_LEN, 1);
        // The result is whatever the connection returns, for example -1 from GlobalNet, which
        // sends nothing.
        return net.handleFrame(buffer, 0, len);
    }
}
