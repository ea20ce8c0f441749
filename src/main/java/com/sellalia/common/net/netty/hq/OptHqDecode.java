/*
 * Turns each raw market-data frame from one connection into result objects and publishes them.
 * decodeFrame checks the 16-byte header, decrypts and/or decompresses the body into a scratch
 * buffer, then either sends an error string or passes the bytes to dispatch, which picks a decoder
 * by main and child type. Many decoders merge multi-package replies: they keep partial results in
 * instance fields or in lists on QlMobileApp between calls, and emit when packageNo reaches
 * packageNum - 1. Results go out through dispatchResult, which posts to LiveEventBus under
 * stickyKey, to the connection's Handler and to EventBus, then drops the request number from the
 * app's pending map. The merge state is unsynchronized, so frames for one instance must be decoded
 * one at a time.
 */
package com.sellalia.common.net.netty.hq;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.HeartEvent;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.CacheKey;
import com.sellalia.common.bean.CommonAddressBean;
import com.sellalia.common.bean.KLineData;
import com.sellalia.common.bean.NoticeInfo;
import com.sellalia.common.bean.QQDetailList;
import com.sellalia.common.bean.QQDetailResponse;
import com.sellalia.common.bean.QuanXiInfo;
import com.sellalia.common.bean.QuanXiList;
import com.sellalia.common.bean.ReLoadBean;
import com.sellalia.common.bean.Rep48Bean;
import com.sellalia.common.bean.StockDictResp;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockListData;
import com.sellalia.common.bean.TrendData;
import com.sellalia.common.bean.TrendInfo;
import com.sellalia.common.kcbcyb.CybPreResp;
import com.sellalia.common.kcbcyb.KcbCybResp;
import com.sellalia.common.liveeventbus.LiveEventBusInfo;
import com.sellalia.common.net.ByteUtil;
import com.sellalia.common.net.CDataEncrypt;
import com.sellalia.common.net.CMobileProt;
import com.sellalia.common.net.LineStep;
import com.sellalia.common.net.MC_FrameHead;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MLZW8192;
import com.sellalia.common.net.NetRequestCode;
import com.sellalia.common.net.UnPackHq;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.statistics.bean.StatisticsInfo;
import com.sellalia.utils.BuglyLog;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.L;
import com.sellalia.utils.STD;
import com.sellalia.zhdc.ui.bean.ZhdcBataBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.util.EncodingUtils;
import org.greenrobot.eventbus.EventBus;

/**
 * desc   : 行情网络数据解析
 */
public final class OptHqDecode {

    /**
     * Partial block replies keyed by an int. decodeKcbCyb always uses key 2 and decodeKcbCybBlock
     * uses the response's type, so the two can share an entry when that type is 2.
     */
    private final HashMap<Integer, KcbCybResp> kcbCybMap = new HashMap<>();//科创板、创业板板块注册表
    /**
     * Partial minute-trend pages for 4/48 and 4/104, keyed by a StockInfo that holds only zqdm and
     * market. decodeTrendPage matches entries by comparing those fields directly.
     */
    private final HashMap<StockInfo, TrendData> trendMap = new HashMap<>();//分时图数据注册表
    /**
     * Partial dictionary pages keyed by market, shared by 145/5 and 145/105. A package numbered 0
     * for a market replaces its entry, and the last package removes it.
     */
    private SparseArray<StockDictResp> dictMap = new SparseArray<>();//缓存接口数据
    /**
     * Rows of a 145/14 reply gathered across packages. The list is cleared only after the merged
     * list is sent.
     */
    private List<QQDetailResponse> qqDetails = new ArrayList<>();
    /**
     * Rows of a 145/16 reply gathered across packages. The list is cleared only after the merged
     * list is sent.
     */
    private List<QuanXiInfo> quanXiInfos = new ArrayList<>();
    /**
     * Partial 145/27 and 145/37 replies keyed by zqdm, market and hydate. mergeStockListPage
     * manages these entries.
     */
    private HashMap<CacheKey,StockListData> stockListCache = new HashMap<>();

    /**
     * Accumulator for a multi-package 4/81 reply. It is null when no group is in progress.
     */
    private    CybPreResp cybPreResp;
    /**
     * Rows of a 145/71 reply. The list is created on first use and set back to null after the last
     * package is sent.
     */
    public  List<ZhdcBataBean> zhdcBeans;
    /**
     * LiveEventBus key that every dispatched result is posted under. It also appears in the log
     * lines.
     */
    private final String stickyKey;
    /**
     * One reader shared by every frame routed to decodeMdbf, whatever its type. A package 0 of any
     * such reply restarts it.
     */
    private MDBF mdbfReader;

    /**
     * 每页先放着的缓存
     */
    public List<StockInfo> pagedStockInfos = new ArrayList<>();
    /**
     * 一组包，各个page接受到的顺序的索引
     */
    private final TreeMap<Short,Short> pageIndexes= new TreeMap<>();
    /**
     * Expected package numbers 0..packageNum-1 for the current 145/17 group. They are compared in
     * string form against pageIndexes to tell when every package has arrived.
     */
    private int[] pageOrder = null;

    /**
     * pageId of the last 4/66 package seen. A nonzero value means a group is in progress, so a
     * package 0 does not reset the accumulator.
     */
    private short kcbPageId;
    /**
     * pageId of the last 4/81 package seen. A nonzero value means a group is in progress, so a
     * package 0 does not create a new accumulator.
     */
    private short cybPreId;
    /**
     * Connection number. It is sent as the event type and used to look up this connection's
     * Handler through NettyManager.
     */
    private final int connId;

    /**
     * Collects the line-based 145/53 reply across packages. It is reset by package 0.
     */
    private LineStep lineAssembler = new LineStep();
    /**
     * One decompressor reused for every compressed frame on this instance.
     */
    private final MLZW8192 lzw = new MLZW8192();

    /**
     * Only stores the connection identity. Every accumulator starts empty or null.
     */
    public OptHqDecode(int connId, String stickyKey) {
        this.stickyKey = stickyKey;
        this.connId = connId;
    }

    /**
     * 数据处理
     *  @param data 数据源 : 头信息和包数据 + 包数据
     */
    public void decodeFrame(byte[] data) {
        //数据若无
        if (data == null || data.length == 0) {
            // Empty frames are logged and dropped. Nothing is dispatched, so the request number
            // stays in the pending map.
            L.e("OptHqDecode", "data is Empty!");
            BuglyLog.tdLogE("BUGLY_LOG_TAG", "行情协议响应出错：数据为空"+BuglyLog.getLogTime(), null);
            return;
        }

        //判断包头信息是否到齐
        int headSize = 16;
        // Fewer than 16 bytes cannot hold a header, so parseHead is not attempted.
        if (data.length < headSize) {
            L.e("OptHqDecode", "size < MC_FrameHead_LEN!");
            BuglyLog.tdLogE("BUGLY_LOG_TAG", "行情协议响应出错：数据长度不正确"+ BuglyLog.getLogTime(), null);
            return;
        }

        //头信息解析
        MC_FrameHead head = new MC_FrameHead();
        // A non-positive return means parseHead rejected the header. The logged types are whatever
        // parseHead left in head.
        if (CMobileProt.parseHead(data, data.length, head) <= 0) {
            BuglyLog.tdLogE("BUGLY_LOG_TAG", "行情协议响应出错：检测数据不正确【" + head.mainType + "、" + head.childType + "】"+ BuglyLog.getLogTime(), null);
            return;
        }

        //包数据处理
        //数据长度
        int size = head.packageSize;
        //解密或解压后的数据长度
        int length = size;
        // The body starts right after the 16-byte header, and pack stays 16 for the rest of the
        // method.
        int pack = headSize;//包偏移值
        L.d("OptHqDecode", "MainType: " + head.mainType + " ChildType: " + head.childType + "  ErrorFlag:" + head.errorFlag + "  ErrorCode" + head.errorCode + ";head.PageID="+head.pageId);
        // Keeps the copies below inside the array. For example, a 100-byte frame allows a size
        // from 0 to 84, and anything negative or larger is dropped.
        if (size < 0 || size > data.length - pack) {
            L.e("OptHqDecode", "packageSize out of range: " + size);
            BuglyLog.tdLogE("BUGLY_LOG_TAG", "行情协议响应出错：数据长度不正确【"+ head.mainType +"、"+ head.childType + "】"+ BuglyLog.getLogTime(), null);
            return;
        }
        //解密
        if (head.crypt == 1) {                          //是否加密包
            // Decrypts in place, with the same array and offset as source and target. The returned
            // plaintext length replaces size as the body length; a negative return aborts.
            int plainLen = CDataEncrypt.decrypt(data, pack, size, data, pack,
                    size, CDataEncrypt.key);
            if (plainLen < 0) {
                L.e("OptHqDecode", "Decrypt Error!!! " + plainLen);
                BuglyLog.tdLogE("BUGLY_LOG_TAG", "行情协议响应出错：解密错误,数据大小：【"+ head.mainType +"、"+ head.childType + "】"+plainLen + BuglyLog.getLogTime(), null);
                return;
            }
            length = plainLen;
        } else if (head.crypt != 0) {
            L.e("OptHqDecode", "head.crypt not support...");
            BuglyLog.tdLogE("BUGLY_LOG_TAG", "行情协议响应出错：不支持的加密方式【"+ head.mainType +"、"+ head.childType + "】"+ BuglyLog.getLogTime(), null);
            return;
        }

        //解压
        byte[] tmpBuf = new byte[9100];        //用于保存解压或解密后的数据
        // Copies size bytes of the body into a buffer with 100 spare bytes, then expands them into
        // tmpBuf with a limit of 9000. A result of 0 or less counts as failure.
        if (head.zip == 1) {
            byte[] temp = new byte[size + 100];
            System.arraycopy(data, pack, temp, 0, size);
            int plainLen = lzw.expandBuf(temp, size, tmpBuf, 9000);
            if (plainLen > 0) {
                length = plainLen;
            } else {
                L.e("OptHqDecode", "ExpandBuf Error!!!");
                BuglyLog.tdLogE("BUGLY_LOG_TAG", "行情协议响应出错：解压出错【"+ head.mainType +"、"+ head.childType + "】"+ BuglyLog.getLogTime(), null);
                return;
            }
        } else if (head.zip == 0) {
            // An uncompressed body must fit the 9100-byte buffer. For example, a size of 9200 is
            // logged and dropped.
            if (size > tmpBuf.length) {
                L.e("OptHqDecode", "packageSize exceeds buffer: " + size);
                BuglyLog.tdLogE("BUGLY_LOG_TAG", "行情协议响应出错：数据长度不正确【"+ head.mainType +"、"+ head.childType + "】"+ BuglyLog.getLogTime(), null);
                return;
            }
            System.arraycopy(data, pack, tmpBuf, 0, size);
        } else {
            L.e("OptHqDecode", "head.zip not support...");
            BuglyLog.tdLogE("BUGLY_LOG_TAG", "行情协议响应出错：不支持的压缩方式【"+ head.mainType +"、"+ head.childType + "】"+ BuglyLog.getLogTime(), null);
            return;
        }

        //字符串处理
        if (head.errorFlag == 1) {
            // When errorFlag is 1, the body is a message string. It is copied out by STD.strcpy
            // and sent with msgId 102, bypassing the type decoders.
            dispatchResult(STD.strcpy(tmpBuf, 0, length), head);
            return;
        }

        //数据处理
        dispatch(tmpBuf, length, head);
    }

    /**
     * Routes by mainType, then by childType. Unlisted child types under 13 and 4 are ignored,
     * while unlisted ones under 144 and 145, and any unknown mainType, fall back to decodeMdbf.
     */
    private void dispatch(byte[] data, int length, MC_FrameHead head) {
        switch (head.mainType) {
            case 13: {
                switch (head.childType) {
                    case 116:
                    case 54:  //市场统计信息
                        decodeStatistics(data, length, head);
                        break;
                    case 55:
                    case 117:
                        decodeRawPack(data, length, head);
                        break;
                }
            }
            break;
            case 144: {
                switch (head.childType) {
                    case 46:  //公共业务号码表
                        decodeCommonAddress(data, length, head);
                        break;
                    default:
                        decodeMdbf(data, length, head);
                        break;
                }
            }
            break;
            case 145: {
                switch (head.childType) {
                    case 5:  //字典信息
                        decodeDictPage(data, length, head);
                        break;
                    case 105: //字典信息
                        decodeDictPageV2(data, length, head);
                        break;
                    case 10:  //个股行情
                        decodeStockInfo(data, head, length);
                        break;
                    case 11:  //多包
                        decodeStockList(data, length, head);
                        break;
                    case 12: //自选股行情
                        decodeSelfSelect(data, length, head);
                        break;
                    case 14:
                        decodeQQDetail(data, length, head);
                        break;
                    // 145/31 is consumed without decoding or dispatch, so its request number is
                    // not removed from the pending map.
                    case 31:
                        break;
                    case 39:
                        decodeKcbCybBlock(data, length, head);
                        break;
                    case 71:
                        decodeZhdcList(data, length, head);
                        break;
                    case 26:
                        decodeAndLog(data, length, head);
                        break;
                    case 27:
                        decodeStockData(data, length, head);
                        break;
                    case 28:  //合约报表
                        decodeContractReport(data, length, head);
                        break;

                    case 29:  //公告
                        decodeNotice(data, length, head);
                        break;
                    case 36:  //多包
                        decodeStockListByPage(data, length, head);
                        break;
                    case 37:
                        decodeStockDataAlt(data, length, head);
                        break;
                    case 33: //分时图数据
                        decodeTrend(data, length, head);
                        break;
                    case 32: //K线图数据
                        decodeKLine(data, length, head);
                        break;
                    case 53: //上传自选股返回
                        decodeUploadResult(data, length, head);
                        break;
                    case 17: //多包
                        decodePagedStockList(data, length, head);
                        break;
                    case 16: //权息
                        decodeQuanXi(data, length, head);
                        break;
                    case 111:
                        decodeMessage(data, length, head);
                        break;
                    case 112:
                        decodeFallback(data, length, head);
                        break;
                    case 110:
                        decodeDefault(data, length, head);
                        break;
                    case 47:
                        decodeBlock(data, head, length);
                        break;
                    case 48:
                        decodeBondInfo(data, length, head);
                        break;
                    case 46:
                        decodeSimplePack(data, length, head);
                        break;
                    case 45:
                        decodeFlaggedPack(data, length, head);
                        break;
                    default:
                        decodeMdbf(data, length, head);
                        break;
                }
            }
            break;
            // Under main type 4, child types 48 and 104 share decodeTrendPage; other child types
            // are dropped silently.
            case 4:
                switch (head.childType) {
                    case 48:
                        decodeTrendPage(data, length, head);
                        break;
                    case 65:
                        decodeDataPack(data, length, head);
                        break;
                    case 66: //科创板、创业板板块数据
                        decodeKcbCyb(data, length, head);
                        break;
                    case 81:
                        decodeCybPre(data, length, head);
                        break;
                    case 104:
                        decodeTrendPage(data, length, head);
                        break;
                }
                break;
            case 0: {   //心跳
                // Only child type 0 with pageId 31 raises a HeartEvent. Every main-type-0 frame is
                // logged, but none go through dispatchResult.
                if (head.childType == 0 && head.pageId == 31) {
                    EventBus.getDefault().post(new HeartEvent(31));
                }
                String msg = "sendMsg>>>" + BuglyLog.toJson(new NetRequestCode.NetRequestBean(head.requestNo, "【" + head.mainType + "、" + head.childType + "】", head.pageId, DateUtils.getCurTimeMillisecond())) + ",sticky_key:" + stickyKey;
                L.e("OptHqDecode", msg);
                BuglyLog.tdLogI("BUGLY_LOG_TAG", "HQ_RESPONSE_HEART===>" + msg);
            }
            break;
            default:
                decodeMdbf(data, length, head);
                break;
        }
    }

    /**
     * 5 代码字典
     */
    private void decodeDictPage(byte[] data, int length, MC_FrameHead head) {
        // Each package's entries are appended to its market's accumulator, and package 0 first
        // installs a fresh one. A later package whose market has no entry matches nothing and is
        // dropped. The last package supplies market and md5Flag before the merged result is sent.
        StockDictResp resp = UnPackHq.unpackStockDict(data, length);
        L.i("OptHqDecode", "decode_145_5  resp.market=" + resp.market + ",head.PackageNo=" + head.packageNo + ",head.PackageNum=" + head.packageNum);
        L.i("OptHqDecode", "decode_145_5  resp.market=" + resp.market + ",head.PackageNo=" + head.packageNo + ",head.PackageNum=" + head.packageNum);
        //多次分包
        if (head.packageNo == 0) {
            dictMap.put(resp.market, new StockDictResp());
        }

        for (int mapIndex = 0, len = dictMap.size(); mapIndex < len; mapIndex++) {
            int key = dictMap.keyAt(mapIndex);
            if (key == resp.market) {
                StockDictResp tempResp = dictMap.get(key);
                tempResp.mDictList.addAll(resp.mDictList);
                //合并代码字典
                if (head.packageNo == head.packageNum - 1) {
                    tempResp.market = resp.market;
                    tempResp.md5Flag = resp.md5Flag;
                    dispatchResult(tempResp, head);
                    // The break after remove matters, because the SparseArray shrinks while the
                    // loop bound len stays fixed.
                    dictMap.remove(key);
                    break;
                }
            }
        }
    }

    /**
     * 53 上传自选股返回
     */
    private void decodeUploadResult(byte[] data, int length, MC_FrameHead head) {
        // Package 0 clears the assembler before appending, so each reply starts from empty; later
        // packages only append.
        if (head.packageNo == 0) {
            lineAssembler.reset();
            lineAssembler.append(data, length);
        } else {
            lineAssembler.append(data, length);
        }
        // Waits for the last package. When packageNum is 1 it continues at once.
        if (head.packageNo + 1 != head.packageNum) {
            return;
        }

        // Reads values from the assembled text with the LineStep getters. Date and time both come
        // from key 3, and only nUpdateFlag is dispatched; the rest are only logged.
        int type = lineAssembler.getInt(1);
        String user = lineAssembler.getString(2);
        int nUpdateFlag = lineAssembler.getInt(5);
        int nDate = lineAssembler.getDate(3);
        int nTime = lineAssembler.getTime(3);
        String codeList = lineAssembler.getString(4);
        dispatchResult(nUpdateFlag, head);
        L.i("OptHqDecode", "上传自选股[145,53]返回--->actionType = " + type + ", user = " + user + ", date = " + nDate + " " + nTime + ", nUpdateFlag = " + nUpdateFlag + ", codelist = " + codeList);
    }

    /**
     * 11 个股行情多包
     */
    private void decodeStockList(byte[] data, int length, MC_FrameHead head) {
        // Uses the app-wide mStockInfos list, which 145/12, 145/28 and 145/36 also use. Package 0
        // clears it, so interleaved replies of these types would mix rows.
        QlMobileApp con = QlMobileApp.getInstance();
        if (head.packageNo == 0) {
            con.mStockInfos.clear();
        }
        List<StockInfo> list = UnPackHq.unpackStockList(data, length);
        con.mStockInfos.addAll(list);
        L.i("OptHqDecode", "多包 PackageNo：" + head.packageNo + "PackageNum:" + head.packageNum);
        // The rows are copied into a new StockListData before the shared list is cleared, so
        // clearing does not empty the object that was sent.
        if (head.packageNo == head.packageNum - 1) {
            //多包发最后一次
            StockListData mStockListData = new StockListData();
            mStockListData.mStockInfos.addAll(con.mStockInfos);
            dispatchResult(mStockListData, head);
            L.i("OptHqDecode", "[145,11]num：" + mStockListData.mStockInfos.size());
            con.mStockInfos.clear();
        }
    }

    /**
     * 145/110 takes the same merged MDBF path as unknown types.
     */
    private void decodeDefault(byte[] data, int length, MC_FrameHead head) {
        decodeMdbf(data, length, head);
    }

    private void decodeMessage(byte[] data, int length, MC_FrameHead head) {
        // Stores the whole body, decoded as UTF-8, under "MESSAGE". It then dispatches a new
        // single-package MDBF over the same bytes; the local mdbfReader hides the shared field,
        // which is left untouched.
        String s = EncodingUtils.getString(data, 0, length, "UTF-8");
        QlMobileApp.getInstance().spUtils.putString("MESSAGE", s);
        MDBF mdbfReader = new MDBF();
        mdbfReader.setData(data, 0, length);
        dispatchResult(mdbfReader, head);
    }

    private void decodeFallback(byte[] data, int length, MC_FrameHead head) {
        // 145/112 takes the same merged MDBF path as unknown types.
        decodeMdbf(data, length, head);
    }

    /**
     * 12 自选股行情
     */
    private void decodeSelfSelect(byte[] data, int length, MC_FrameHead head) {
        // Same flow as decodeStockList, on the same app-wide list; only the log text differs.
        QlMobileApp con = QlMobileApp.getInstance();
        if (head.packageNo == 0) {
            con.mStockInfos.clear();
        }
        List<StockInfo> mStockInfos = UnPackHq.unpackStockList(data, length);
        con.mStockInfos.addAll(mStockInfos);
        L.i("OptHqDecode", "多包 PackageNo：" + head.packageNo + "PackageNum:" + head.packageNum);
        if (head.packageNo == head.packageNum - 1) {
            //多包发最后一次
            StockListData mStockListData = new StockListData();
            mStockListData.mStockInfos.addAll(con.mStockInfos);
            dispatchResult(mStockListData, head);
            L.i("OptHqDecode", "自选num：" + mStockListData.mStockInfos.size());
            con.mStockInfos.clear();
        }
    }

    /**
     * 36 个股行情按页号多包
     */
    private void decodeStockListByPage(byte[] data, int length, MC_FrameHead head) {
        // pageId is passed into unpackStockListByPage. The merged result goes out as a plain List
        // instead of a StockListData.
        L.i("OptHqDecode", "36+pageID=" + head.pageId);
        QlMobileApp con = QlMobileApp.getInstance();
        if (head.packageNo == 0) {
            con.mStockInfos.clear();
        }
        List<StockInfo> mStockInfos = UnPackHq.unpackStockListByPage(data, length, head.pageId);
        con.mStockInfos.addAll(mStockInfos);
        L.i("OptHqDecode", "多包 PackageNo：" + head.packageNo + "PackageNum:" + head.packageNum);
        if (head.packageNo == head.packageNum - 1) {
            //多包发最后一次
            List<StockInfo> list = new ArrayList<>();
            list.addAll(con.mStockInfos);
            dispatchResult(list, head);
            L.i("OptHqDecode", "[145,36]--->num：" + list.size());
            con.mStockInfos.clear();
        }
    }

    /**
     * 17 个股行情多包，所有分包到齐后才发出
     */
    private void decodePagedStockList(byte[] data, int length, MC_FrameHead head) {
        // Clears only when package 0 arrives and no package of the group has been seen. Packages
        // may arrive in any order, and a late package 0 does not wipe pages already gathered.
        if (head.packageNo == 0 && pageIndexes.isEmpty()) {
            pagedStockInfos.clear();
        }
        List<StockInfo> mStockInfos = UnPackHq.unpackStockList(data, length);
        pagedStockInfos.addAll(mStockInfos);
        // The expected order is sized by the packageNum of whichever package arrives first.
        if(pageOrder == null){
            pageOrder = new int[head.packageNum];
            for(int ii = 0 ; ii < head.packageNum ; ii++){
                pageOrder[ii] = ii;
            }
        }
        // The TreeMap keeps package numbers sorted and collapses duplicates, so its values read in
        // ascending order.
        pageIndexes.put(head.packageNo,head.packageNo);

        L.i("OptHqDecode", "多包 PackageNo：" + head.packageNo + "PackageNum:" + head.packageNum);
        String s1 = Arrays.toString(pageOrder);
        String s2 = Arrays.toString(pageIndexes.values().toArray());
        // Sends once the count matches and the sorted numbers equal 0..n-1. Example: with
        // packageNum 3 arriving as 2, 0, 1, the third arrival gives "[0, 1, 2]" on both sides; a
        // repeated 1 in place of 0 leaves size 2, so nothing is sent. Rows keep arrival order, not
        // package order.
        if (pageIndexes.size() == head.packageNum && TextUtils.equals(s2,s1)) {
            //多包发最后一次
            StockListData mStockListData = new StockListData();
            mStockListData.pageID = head.pageId;
            mStockListData.mStockInfos.addAll(pagedStockInfos);
            dispatchResult(mStockListData, head);
            L.i("OptHqDecode", "自选num：" + mStockListData.mStockInfos.size());
            // All three pieces of group state are cleared together, so the next group rebuilds
            // pageOrder from its own packageNum.
            pagedStockInfos.clear();
            pageIndexes.clear();
            pageOrder = null;
        }
    }

    /**
     * 32 个股K线数据
     */
    private void decodeKLine(byte[] data, int length, MC_FrameHead head) {
        // Appends to the app-wide mKLineInfo on every package, with no reset at package 0.
        // startTime and newTime are overwritten each time, so the last package's values are the
        // ones sent.
        QlMobileApp con = QlMobileApp.getInstance();
        KLineData kLineData = UnPackHq.unpackKLine(data, length);
        con.mKLineInfo.addAll(kLineData.mKLineInfos);
        con.kLineData.startTime = kLineData.startTime;
        con.kLineData.newTime = kLineData.newTime;
        if (head.packageNo == head.packageNum - 1) {
            KLineData lineData = new KLineData();
            lineData.pagerId = head.pageId;
            lineData.mKLineInfos.addAll(con.mKLineInfo);
            lineData.newTime = con.kLineData.newTime;
            lineData.startTime = con.kLineData.startTime;
            dispatchResult(lineData, head);
            con.mKLineInfo.clear();
        }
    }

    /**
     * 33 分时图数据
     */
    private void decodeTrend(byte[] data, int length, MC_FrameHead head) {
        // Appends to the app-wide mTrendInfos with no reset at package 0. After the last package
        // the merged data is sent, the unpacker's trend state is reset and the list is cleared.
        QlMobileApp con = QlMobileApp.getInstance();
        List<TrendInfo> tempList = UnPackHq.unpackTrend(data, length);
        con.mTrendInfos.addAll(tempList);
        if (head.packageNo == head.packageNum - 1) {
            TrendData mTrendData = new TrendData();
            mTrendData.mTrendInfos.addAll(con.mTrendInfos);
            mTrendData.pageId = head.pageId;
            dispatchResult(mTrendData, head);
            UnPackHq.resetTrend();
            con.mTrendInfos.clear();
        }
    }

    private void decodeDataPack(byte[] data, int length, MC_FrameHead head) {
        // 4/65 is decoded by unpackRawPack in a single step, with no merging.
        dispatchResult(UnPackHq.unpackRawPack(data, length), head);
    }

    private void decodeSimplePack(byte[] data, int length, MC_FrameHead head) {
        // 145/46 is decoded in a single step, with no merging.
        dispatchResult(UnPackHq.unpackSimplePack(data, length), head);
    }

    /**
     * 66 科创板、创业板板块数据多包
     */
    private void decodeKcbCyb(byte[] data, int length, MC_FrameHead head) {
        L.i("OptHqDecode", "decode_04_66>>>head.PackageNo:" + head.packageNo + ",head.PackageNum:" + head.packageNum+",datasize:" +length);
        // An empty body dispatches null so listeners still get a reply.
        if (length > 0) {
            // Single-package replies are decoded and sent directly, without touching kcbCybMap.
            if(head.packageNum == 1) {
                KcbCybResp resp = UnPackHq.unpackKcbCyb(data, length);
                dispatchResult(resp, head);
                return;
            }

            // A packageNo equal to packageNum, one past the last valid index, sends a ReLoadBean
            // with the row count gathered so far, or nothing if no entry exists. Example: with
            // packageNum 4, packageNo 4 reports the rows from packages 0 to 3.
            if (head.packageNo == head.packageNum) {
                KcbCybResp cached = kcbCybMap.get(2);
                if (cached != null) {
                    int size = cached.dataList.size();
                    dispatchResult(new ReLoadBean(size), head);
                }
                return;
            }
            //处理分包
            if (head.packageNo == 0 && kcbPageId == 0) {
                kcbCybMap.put(2, new KcbCybResp());
            }
            KcbCybResp resp = UnPackHq.unpackKcbCyb(data, length);
            // If a response carries pageId 0, the next package 0 resets the accumulator again.
            kcbPageId = resp.pageId;
            // Looks for key 2. If no entry exists, for example when a group started without
            // package 0, the package is dropped.
            Iterator<Map.Entry<Integer, KcbCybResp>> it = kcbCybMap.entrySet().iterator();
            Map.Entry<Integer, KcbCybResp> entry;
            while (it.hasNext()) {
                entry = it.next();
                int key = entry.getKey();
                if (2 == key) {
                    KcbCybResp tempResp = entry.getValue();
                    tempResp.dataList.addAll(resp.dataList);
                    // The merged response carries only dataList; type and market are left at their
                    // defaults.
                    if (head.packageNo == head.packageNum - 1) {
                        KcbCybResp kcbCybResp = new KcbCybResp();
                        kcbCybResp.dataList.addAll(tempResp.dataList);
                        dispatchResult(kcbCybResp, head);
                        kcbCybMap.remove(2);
                        kcbPageId = 0;
                    }
                    break;
                }
            }

            return;
        }
        dispatchResult(null, head);
    }

    /**
     * 81 盘后数据多包
     */
    private void decodeCybPre(byte[] data, int length, MC_FrameHead head) {
        // Same shape as decodeKcbCyb, but keeps its state in a single field instead of a map, and
        // has no empty-body check.
        L.i("OptHqDecode", "decode_04_81>>>head.PackageNo:" + head.packageNo + ",head.PackageNum:" + head.packageNum);
        if (head.packageNum == 1) {
            CybPreResp resp = UnPackHq.unpackCybPre(data, length);
            dispatchResult(resp, head);
            return;
        }
        // With an accumulator present, this out-of-range package number sends a ReLoadBean.
        // Without one it falls through: cybPreResp is null and packageNo is not packageNum - 1, so
        // nothing is added or sent.
        if (head.packageNo == head.packageNum) {
            if (cybPreResp != null) {
                int size = cybPreResp.dataList.size();
                dispatchResult(new ReLoadBean(size), head);
                return;
            }
        }
        //处理分包
        if (head.packageNo == 0 && cybPreId == 0) {
            cybPreResp = new CybPreResp();
        }
        CybPreResp resp = UnPackHq.unpackCybPre(data, length);
        cybPreId = resp.pageId;
        // Pages that arrive with no accumulator are discarded.
        if (cybPreResp != null) {
            cybPreResp.dataList.addAll(resp.dataList);
        }
        if (head.packageNo == head.packageNum - 1 && cybPreResp != null) {
            CybPreResp tempResp = new CybPreResp();
            tempResp.dataList.addAll(cybPreResp.dataList);
            dispatchResult(tempResp, head);
            cybPreResp = null;
            cybPreId = 0;
        }
    }

    /**
     * 46 公共业务号码表
     */
    private void decodeCommonAddress(byte[] data, int length, MC_FrameHead head) {
        // 144/46 is stored on the app config and never dispatched, so its request number stays
        // pending. The list is cleared first, so a parse error leaves it partly filled; the
        // exception is only logged.
        try {
            QlMobileApp.getInstance().mConfigInfo.commonAddressList.clear();//先清空再添加
            String[] arr;
            String newStr;
            // Takes everything from offset 11 to the end of the array and decodes it with the
            // platform default charset.
            byte[] bytes = new byte[data.length - 11];
            System.arraycopy(data, 11, bytes, 0, data.length - 11);
            newStr = new String(bytes);
            // Splits the text on '|' into records and each record on ',' into serviceID, markID
            // and desc. The piece after the last '|' is skipped. Example: "1,2,A|3,4,B|x" yields
            // two beans.
            arr = newStr.split("\\|");
            for (int i = 0; i < arr.length; i++) {
                if (i != arr.length - 1) {
                    String[] temp = arr[i].split(",");
                    int serviceID = Integer.parseInt(temp[0]);
                    int markID = Integer.parseInt(temp[1]);
                    String desc = temp[2];
                    CommonAddressBean bean = new CommonAddressBean(serviceID, markID, desc);
                    QlMobileApp.getInstance().mConfigInfo.commonAddressList.add(bean);
                }
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    private void decodeFlaggedPack(byte[] data, int length, MC_FrameHead head) {
        // The unpacker is told whether reqType is 2.
        dispatchResult(UnPackHq.unpackFlaggedPack(data, length, head.reqType == 2), head);
    }


    private void decodeRawPack(byte[] data, int length, MC_FrameHead head) {
        // 13/55 and 13/117 are decoded in one step by the same unpacker as 4/65.
        dispatchResult(UnPackHq.unpackRawPack(data, length), head);
    }

    /**
     * 105 字典信息
     */
    private void decodeDictPageV2(byte[] data, int length, MC_FrameHead head) {
        // Like decodeDictPage and sharing dictMap, but it counts merged pages. The result goes
        // only to EventBus through postResponseEvent, so LiveEventBus and the Handler are not
        // notified and the request number is not removed.
        StockDictResp resp = UnPackHq.unpackStockDict(data, length);
        L.d("OptHqDecode", "decode_145_105  resp.market=" + resp.market + ",head.PackageNo=" + head.packageNo + ",head.PackageNum=" + head.packageNum + ",resp.size=" + resp.mDictList.size());
        //多次分包
        if (head.packageNo == 0) {
            dictMap.put(resp.market, new StockDictResp());
        }
        for (int mapIndex = 0, len = dictMap.size(); mapIndex < len; mapIndex++) {
            int key = dictMap.keyAt(mapIndex);
            if (key == resp.market) {
                StockDictResp tempResp = dictMap.get(key);
                tempResp.mDictList.addAll(resp.mDictList);
                //合并代码字典
                tempResp.pageCount = tempResp.pageCount + 1;
                if (head.packageNo == head.packageNum - 1) {
                    tempResp.market = resp.market;
                    tempResp.md5Flag = resp.md5Flag;
                    tempResp.totalNum = resp.totalNum;
                    // Flags a mismatch between pages merged and packages announced. Example:
                    // packageNum 5 with only 4 merged gives losePage true.
                    tempResp.losePage = tempResp.pageCount != head.packageNum;
                    postResponseEvent(tempResp, head);
                    dictMap.remove(key);
                    break;
                }
            }
        }
    }

    private void decodeQQDetail(byte[] data, int length, MC_FrameHead head) {
        // Accumulates in an instance list with no reset at package 0; the list is cleared only
        // after the merged list is sent.
        List<QQDetailResponse> tempList = UnPackHq.unpackQQDetail(data, length);
        qqDetails.addAll(tempList);
        L.i("OptHqDecode", "多包 PackageNo：" + head.packageNo + "PackageNum:" + head.packageNum);
        if (head.packageNo == head.packageNum - 1) {
            QQDetailList mTrendData = new QQDetailList();
            mTrendData.qqDetails.addAll(qqDetails);
            mTrendData.pagerId = head.pageId;
            dispatchResult(mTrendData, head);
            qqDetails.clear();
        }
    }

    //权息
    private void decodeQuanXi(byte[] data, int length, MC_FrameHead head) {
        // Accumulates in an instance list with no reset at package 0; the list is cleared only
        // after the merged list is sent.
        List<QuanXiInfo> tempList = UnPackHq.unpackQuanXi(data, length);
        quanXiInfos.addAll(tempList);
        L.i("OptHqDecode", "多包 PackageNo：" + head.packageNo + "PackageNum:" + head.packageNum);
        if (head.packageNo == head.packageNum - 1) {
            //多包发最后一次
            QuanXiList quanXiList = new QuanXiList();
            quanXiList.qxDetails.addAll(quanXiInfos);
            quanXiList.pageId = head.pageId;
            dispatchResult(quanXiList, head);
            quanXiInfos.clear();
        }
    }

    private void decodeAndLog(byte[] data, int length, MC_FrameHead head) {
        // 145/26 is a single-step decode, and the unpacker receives the frame's pageId.
        dispatchResult(UnPackHq.unpackSimpleQuote(data, length, head.pageId), head);
        L.i("OptHqDecode", "26+pageID=" + head.pageId + " 请求了36");
    }

    //分页行情
    private void decodeStockData(byte[] data, int length, MC_FrameHead head) {
        // 145/27 is merged per security and trading date in mergeStockListPage.
        mergeStockListPage(head, UnPackHq.unpackStockListData(data, length));
    }

    //合约报表
    private void decodeContractReport(byte[] data, int length, MC_FrameHead head) {
        //合约报表查询结果处理
        QlMobileApp con = QlMobileApp.getInstance();
        // Shares the app-wide mStockInfos list with 145/11, 145/12 and 145/36, following the same
        // clear-at-0, send-at-last pattern.
        if (head.packageNo == 0) {
            con.mStockInfos.clear();
        }
        List<StockInfo> mStockInfos = UnPackHq.unpackStockList(data, length);
        con.mStockInfos.addAll(mStockInfos);
        L.i("OptHqDecode", "多包 PackageNo：" + head.packageNo + "PackageNum:" + head.packageNum);
        if (head.packageNo == head.packageNum - 1) {
            //多包发最后一次
            StockListData mStockListData = new StockListData();
            mStockListData.mStockInfos.addAll(con.mStockInfos);
            dispatchResult(mStockListData, head);
            L.i("OptHqDecode", "合约报表num：" + mStockListData.mStockInfos.size());
            con.mStockInfos.clear();
        }
    }

    //消息
    private void decodeNotice(byte[] data, int length, MC_FrameHead head) {
        // Earlier packages are decoded but discarded; only the last package's notice is sent, and
        // a single-package reply is sent at once.
        NoticeInfo noticeInfo = UnPackHq.unpackNotice(data, length);
        noticeInfo.pageId = head.pageId;
        L.i("OptHqDecode", "多包 PackageNo：" + head.packageNo + "PackageNum:" + head.packageNum);
        if (head.packageNo == head.packageNum - 1) {
            //多包发最后一次
            dispatchResult(noticeInfo, head);
        }
    }

    private void decodeStockDataAlt(byte[] data, int length, MC_FrameHead head) {
        // 145/37 uses the same merge path as 145/27.
        mergeStockListPage(head, UnPackHq.unpackStockListData(data, length));
    }

    private void decodeKcbCybBlock(byte[] data, int length, MC_FrameHead head) {
        // Partial results are keyed by the response's type, so groups of different types can build
        // up side by side.
        KcbCybResp response = UnPackHq.unpackKcbCyb(data, length);

        if (head.packageNo == 0) {
            kcbCybMap.put(response.type, new KcbCybResp());
        }

        Iterator<Map.Entry<Integer, KcbCybResp>> it = kcbCybMap.entrySet().iterator();
        Map.Entry<Integer, KcbCybResp> entry = null;
        while (it.hasNext()) {
            entry = it.next();
            int key = entry.getKey();
            if (response.type == key) {
                KcbCybResp tempResp = entry.getValue();
                tempResp.dataList.addAll(response.dataList);
                // Unlike decodeKcbCyb, the merged result keeps type and market from the last
                // package.
                if (head.packageNo == head.packageNum - 1) {
                    KcbCybResp kcbCybResp = new KcbCybResp();
                    kcbCybResp.type = response.type;
                    kcbCybResp.market = response.market;
                    kcbCybResp.dataList.addAll(tempResp.dataList);
                    dispatchResult(kcbCybResp, head);
                    kcbCybMap.remove(response.type);
                }
                break;
            }
        }
    }

    private void decodeBlock(byte[] data, MC_FrameHead head, int length) {
        // 145/47 is a single-step decode.
        dispatchResult(UnPackHq.unpackBlock(data, length), head);
    }

    private void decodeBondInfo(byte[] data, int length, MC_FrameHead head) {
        // Reads a fixed 38-byte record from offset 0 and ignores length. The layout is a 6-byte
        // code (strLen bounds the string within it), then int, int, short, int, byte, four ints
        // and a final byte.
        Rep48Bean bean = new Rep48Bean();
        int pack = 0;
        int len = ByteUtil.strLen(data, pack, 6);
        bean.zqdm = new String(data, pack, len);
        pack += 6;
        bean.issuvol = ByteUtil.getInt(data, pack);
        pack += 4;
        bean.price = ByteUtil.getInt(data, pack);
        pack += 4;
        bean.payTimes = ByteUtil.getShort(data, pack);
        pack += 2;
        bean.rate = ByteUtil.getInt(data, pack);
        pack += 4;
        // Single-byte fields such as payFreq and property are stored as their decimal string.
        bean.payFreq = String.valueOf(ByteUtil.getByte(data, pack));
        pack++;
        bean.mDate = ByteUtil.getInt(data, pack);
        pack += 4;
        bean.issuDate = ByteUtil.getInt(data, pack);
        pack += 4;
        bean.sDate = ByteUtil.getInt(data, pack);
        pack += 4;
        bean.eDate = ByteUtil.getInt(data, pack);
        pack += 4;
        bean.property = String.valueOf(ByteUtil.getByte(data, pack));
        dispatchResult(bean, head);
    }

    private void decodeStatistics(byte[] data, int length, MC_FrameHead head) {
        // 13/54 and 13/116 are decoded in one step and stamped with the frame's pageId.
        StatisticsInfo info = UnPackHq.unpackStatistics(data, length);
        info.pageId = head.pageId;
        dispatchResult(info, head);
    }

    private void decodeStockInfo(byte[] data, MC_FrameHead head, int length) {
        // 145/10 is decoded in one step and stamped with the frame's pageId.
        StockInfo stockInfo = UnPackHq.unpackStockInfo(data, length);
        stockInfo.pageId = head.pageId;
        dispatchResult(stockInfo, head);
    }

    private void decodeZhdcList(byte[] data, int length, MC_FrameHead head) {
        // The accumulator is created lazily and not reset at package 0, so rows keep piling up
        // until a last package arrives.
        if (zhdcBeans == null) {
            zhdcBeans = new ArrayList<>();
        }
        List<ZhdcBataBean> tempList = UnPackHq.unpackZhdcList(data, length);
        zhdcBeans.addAll(tempList);

        if (head.packageNo == head.packageNum - 1) {
            // Reuses the last package's list object: it is emptied and refilled with all gathered
            // rows before being sent.
            tempList.clear();
            tempList.addAll(zhdcBeans);
            dispatchResult(tempList, head);
            zhdcBeans.clear();
            zhdcBeans = null;
        }
    }

    //分时成交历史
    private void decodeTrendPage(byte[] data, int length, MC_FrameHead head) {
        // After a 10-byte prefix, the body must be a nonzero multiple of 20-byte records. Example:
        // length 70 leaves 60 bytes, or 3 records; length 65 leaves 55 with 15 over, and length 10
        // leaves 0, so both dispatch null.
        int listRemain = length - 10;
        int oneTrendSize = 20;//单条记录字节数
        int rest = listRemain % oneTrendSize;
        //解析失败时回调空结果
        if (listRemain <= 0 || rest != 0) {
            dispatchResult(null, head);
            return;
        }

        TrendData trendData = UnPackHq.unpackTrendPage(data, length);
        //多次分包
        if (head.packageNo == 0) {
            StockInfo info = new StockInfo();
            info.zqdm = trendData.zqdm;
            info.market = trendData.market;
            trendMap.put(info, new TrendData());
        }

        Iterator<Map.Entry<StockInfo, TrendData>> it = trendMap.entrySet().iterator();
        Map.Entry<StockInfo, TrendData> entry;
        while (it.hasNext()) {
            entry = it.next();
            StockInfo info = entry.getKey();
            // Entries are matched by market and zqdm. A package with no matching entry is dropped.
            // The return after remove also keeps the loop from running on a modified map.
            if (trendData.market == info.market && TextUtils.equals(info.zqdm, trendData.zqdm)) {
                TrendData tempTrendData = entry.getValue();
                tempTrendData.mTrendInfos.addAll(trendData.mTrendInfos);
                if (head.packageNo == head.packageNum - 1) {
                    TrendData mTrendData = new TrendData();
                    mTrendData.pageId = head.pageId;
                    mTrendData.market = trendData.market;
                    mTrendData.zqdm = trendData.zqdm;
                    mTrendData.mTrendInfos.addAll(tempTrendData.mTrendInfos);
                    dispatchResult(mTrendData, head);
                    trendMap.remove(info);
                    return;
                }
            }
        }
    }

    /**
     * 按分包合并为MDBF数据，最后一包到达后发出
     */
    private void decodeMdbf(byte[] data, int length, MC_FrameHead head) {
        // Package 0 replaces the reader's contents and later packages append. If a reply starts at
        // a non-zero package, a fresh reader is created and appended to.
        L.i("OptHqDecode", "ChildType =" + head.childType + " MainType=" + head.mainType);
        try {
            if (mdbfReader == null) {
                mdbfReader = new MDBF();
            }
            L.i("OptHqDecode", "[" + (int) head.mainType + "," + (int) head.childType + "]" + "PackageNum:" + head.packageNum + " PackageNo:" + head.packageNo + "  PackageSize:" + head.packageSize);
            if (head.packageNo == 0) {
                mdbfReader.setData(data, 0, length);
            } else {
                mdbfReader.appendData(data, 0, length);
            }
            // The reader itself is sent, not a copy, and the field is cleared so the next reply
            // gets a new reader. If an exception occurs, it is logged and the partial reader is
            // kept.
            if (head.packageNo == head.packageNum - 1) { //分包发送完毕,发送最后一次
                MDBF temp = mdbfReader;
                dispatchResult(temp, head);
                mdbfReader = null;
            }
        } catch (Exception e) {
            L.e("OptHqDecode", "reponse_MDBF--->" + e.getMessage());
        }
    }

    /**
     * 将结果分别分发到LiveEventBus、Handler和EventBus
     * */
    private void dispatchResult(Object obj, MC_FrameHead head) {
        // msgId is 100 by default, 101 when reqType is 2 and 102 when errorFlag is 1; the error
        // case wins.
        int msgId = 100;
        if (head.reqType == 2) {
            msgId = 101;
        }
        if (head.errorFlag == 1) {
            msgId = 102;
        }
        // This bean is only logged. String.valueOf turns a null result into "null".
        NetRequestCode.NetRequestBean bean = new NetRequestCode.NetRequestBean(head.requestNo, "【" + head.mainType + "、" + head.childType + "】", head.pageId, DateUtils.getCurTimeMillisecond());
        bean.msgId = msgId;
        bean.object = String.valueOf(obj);

        String msg = "sendMsg>>>" + BuglyLog.toJson(bean) + ",sticky_key:" + stickyKey+",obj:"+obj;
        L.i("OptHqDecode", msg);
        BuglyLog.tdLogI("BUGLY_LOG_TAG", "HQ_RESPONSE===>" + msg);
        // The built info carries pageId, msgId, both types, the result and connId. Its Message
        // feeds the Handler and EventBus copies below.
        LiveEventBusInfo.Builder builder = new LiveEventBusInfo.Builder();
        builder.setPageId(head.pageId);
        builder.setMsgId(msgId);
        builder.setChildType(head.childType);
        builder.setMainType(head.mainType);
        builder.setObject(obj);
        builder.setType(connId);
        LiveEventBusInfo info = builder.build();
        Message msgResp = info.message;
        LiveEventBus.get(stickyKey).post(info);
        // Skips the Handler when the connection has none. Otherwise it sends a fresh Message
        // copied from the info's, including its Bundle.
        Handler handler = NettyManager.getInstance().getHqNetById(connId).getHandler();
        if (handler!=null){
            Message message = handler.obtainMessage(msgResp.what, msgResp.arg1, msgResp.arg2, msgResp.obj);
            message.setData(msgResp.getData());
            handler.sendMessage(message);
        }
        // Also posts to EventBus, then removes the request number, so a request is cleared only
        // after all three posts.
        postMessage(msgResp.what,msgResp.arg1,msgResp.arg2,msgResp.obj);
        //移除
        removeRequestCode(head.requestNo);
    }

    private void postResponseEvent(Object obj, MC_FrameHead head) {
        // Ignores errorFlag, so only msgId 100 or 101 is possible. The event has type 0 and is
        // posted only to EventBus.
        int msgId = head.reqType == 2 ? 101 : 100;
        ResponseEvent.Builder builder = new ResponseEvent.Builder();
        builder.setType(0);
        builder.setMsgId(msgId);
        builder.setMainType(head.mainType);
        builder.setChildType(head.childType);
        builder.setObject(obj);
        postEvent(builder.build());
    }


    private void postEvent(ResponseEvent event) {
        // Posts on the default EventBus.
        EventBus.getDefault().post(event);
    }

    /**
     * 同一页面的分页行情按证券合并，最后一包到达后发出
     */
    private void mergeStockListPage(MC_FrameHead head, StockListData data) {
        // Package 0 registers an empty accumulator keyed by zqdm, market and hydate. Later
        // packages join it only when all three fields match; otherwise they are dropped.
        if (head.packageNo == 0) {
            CacheKey key = new CacheKey();
            key.zqdm = data.zqdm;
            key.market = data.market;
            key.hydate = data.hydate;
            stockListCache.put(key, new StockListData());
        }
        for (Map.Entry<CacheKey, StockListData> entry : stockListCache.entrySet()) {
            CacheKey key = entry.getKey();
            StockListData value = entry.getValue();
            if (data.market != key.market || !TextUtils.equals(key.zqdm, data.zqdm) || data.hydate != key.hydate) {
                continue;
            }
            value.mStockInfos.addAll(data.mStockInfos);
            if (head.packageNo != head.packageNum - 1) {
                continue;
            }
            // The result takes totalNum from the last package. The entry is reset and removed, and
            // the break stops the for-each before it touches the changed map.
            StockListData result = new StockListData();
            result.pageID = head.pageId;
            result.market = data.market;
            result.zqdm = data.zqdm;
            result.mStockInfos.addAll(value.mStockInfos);
            result.totalNum = data.totalNum;
            dispatchResult(result, head);
            value.reset();
            stockListCache.remove(key);
            break;
        }
    }

    private void postMessage(int what, int arg1, int arg2, Object obj) {
        // Builds a Message and wraps it in a type-0 ResponseEvent. The constructor receives arg2
        // before arg1.
        Message msg = new Message();
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = obj;
        EventBus.getDefault().post(new ResponseEvent(0, what, arg2, arg1, obj, msg));
    }

    private void removeRequestCode(int nRequestNo) {
        // Drops the request from the app's pending request map only if it is there. Any exception
        // is logged and swallowed.
        try {
            if (QlMobileApp.getInstance().hqRequestCodeMap.get(nRequestNo) != null) {
                QlMobileApp.getInstance().hqRequestCodeMap.remove(nRequestNo);
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }
}
