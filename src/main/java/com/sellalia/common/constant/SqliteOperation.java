/*
 * Keeps option notice data in memory and in the LitePal Notice table, and builds the ItemInfo
 * lists for two reminder screens. setTmenuList and addStockList raise volatile flags. A polling
 * NoticeThread sees them and calls saveTmenuNotices or saveStockNotices, which write Notice rows
 * on the RxJava io scheduler. getMyReminder and queryMyQq read those rows back with
 * DataSupport.where and combine them with the cached menu, position, order, combo, QuanXi, warning
 * and notice lists. Each section adds a header, adds rows whose text is not yet present, and
 * removes the header when its counter stays zero. Both query methods clear and return the same
 * mItemInfos object, so a later call empties the list an earlier caller still holds.
 */
package com.sellalia.common.constant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.text.TextUtils;

import cn.seldato.skin.manager.util.StringUtils;

import com.google.gson.Gson;
import com.sellalia.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.GroupPositionInfo;
import com.sellalia.common.bean.ItemInfo;
import com.sellalia.common.bean.Notice;
import com.sellalia.common.bean.OptionInfo;
import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.QuanXiInfo;
import com.sellalia.common.bean.StockDictInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.TMenu;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.service.RequestTmenuInfor;
import com.sellalia.manager.StockDictManager;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.L;
import com.sellalia.utils.NumberUtil;
import com.sellalia.utils.rxjava.RxTimer;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.litepal.crud.DataSupport;
import org.reactivestreams.Publisher;

public class SqliteOperation {

    private static final String TAG = SqliteOperation.class.getSimpleName();
    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static SqliteOperation varMyNotice;
    /**
     * Result list shared by getMyReminder and queryMyQq; cleared at the start of each and returned
     * as the same object.
     */
    private final ArrayList<ItemInfo> mItemInfos = new ArrayList<>();
    /**
     * Per-section counter, reset before each section; a zero value after the loop removes that
     * section's header.
     */
    private int count = 0;
    /**
     * Filled by setTmenuList, or lazily by getMyReminder from the stored "txbj_menu" JSON when
     * still empty.
     */
    private final List<TypeTmenu> mMenuList = new ArrayList<>();
    /**
     * Guarded by synchronized (mStockList) in addStockList and NoticeThread; NoticeThread empties
     * it after each save.
     */
    private final List<StockInfo> mStockList = new ArrayList<>();
    /**
     * Refreshed from DateUtils.getCurDate at the start of each build; substring(0, 6) and
     * substring(4, 6) are taken from it, so it must be at least six characters long.
     */
    private String curDate;
    private final List<OptionInfo> mOptionList = new ArrayList<>();
    /**
     * Matched against notices by zqmc name containment or by zqdm equal to the notice's bdCode, to
     * supply the data value shown as the cq date.
     */
    private final List<QuanXiInfo> mQuanXiList = new ArrayList<>();
    private final List<String> mWarnings = new ArrayList<>();
    /**
     * Only ever set, and only to true, in addWarning, so just the first non-empty warning wipes
     * earlier ones; clearAll empties mWarnings but leaves this flag set.
     */
    private boolean misc_clear;
    /**
     * These flags are volatile because NoticeThread reads them while callers on other threads
     * write them.
     */
    private volatile boolean menuNeedNotify = false;
    private volatile boolean rwbNeedNotify = false;
    private volatile boolean bLoop = true;
    private volatile boolean allDoneNotify = false;
    /**
     * Receives message 1000 when NoticeThread exits after stopAndNotify.
     */
    private Handler handler;
    private final List<PositionInfo> mPositionList = new ArrayList<>();
    private final List<OrderQueryInfo> mOrderQueryList = new ArrayList<>();
    private final List<GroupPositionInfo> mGroupPositionList = new ArrayList<>();
    /**
     * Keyed by zqdm, so a later stock with the same code replaces the earlier value but keeps its
     * first insertion position. The map is not cleared between saveStockNotices calls, so each
     * save re-emits every code seen so far.
     */
    private final LinkedHashMap<String, StockInfo> mStockMap = new LinkedHashMap<>();

    /**
     * Set by the field initializer from the application instance; the constructor's Context
     * argument plays no part.
     */
    private Context context = QlMobileApp.getInstance().getContext();
    private final List<String> riskNotices = new ArrayList<>();
    private final List<String> exerciseAssignNotices = new ArrayList<>();

    /**
     * Replaces the contents rather than keeping a reference to the caller's list; a null list
     * throws from addAll.
     */
    public void setOptionList(List<OptionInfo> list) {
        mOptionList.clear();
        mOptionList.addAll(list);
    }

    /**
     * Replacement list consulted by getMyReminder and queryMyQq when they assign cq dates.
     */
    public void setQuanXiList(List<QuanXiInfo> list) {
        mQuanXiList.clear();
        mQuanXiList.addAll(list);
    }


    /**
     * Rewrites the Notice rows built from menu entries. Rows with xq 1 are deleted before the
     * empty check, so an empty or null list just removes them. Each entry becomes one Notice with
     * xq 1, and its data is the first dateList value whose decimal string contains the current
     * year-month prefix. Rows are saved asynchronously on the io scheduler, so the method returns
     * before they exist; menuNeedNotify is cleared right away so NoticeThread does not resubmit
     * the same list.
     */
    @SuppressLint("CheckResult")
    public void saveTmenuNotices(List<TypeTmenu> tmenuList) {
        try {
            // The condition limits the delete to rows this method writes, since each one is marked
            // with xq 1.
            DataSupport.deleteAll(Notice.class, "xq = ?", "1");
            if (tmenuList == null || tmenuList.isEmpty()) {
                return;
            }
            curDate = DateUtils.getCurDate();
            // The count read here is used only for the log line.
            int count = DataSupport.count(Notice.class);
            L.i("deleteAll-------------->删除26的数据" + count);
            String ym = curDate.substring(0, 6);
            Flowable.fromIterable(tmenuList)
                    .flatMap((Function<TypeTmenu, Publisher<Notice>>) menuItem -> {
                        Notice menuNotice = new Notice();
                        menuNotice.setName(menuItem.name);
                        menuNotice.setCode(menuItem.code);
                        menuNotice.setNoterday(menuItem.noterday);
                        menuNotice.setYesterday(menuItem.yesterday);
                        // dateList must be non-null; when no value contains the prefix, the
                        // notice's data stays unset.
                        for (Integer dateValue : menuItem.dateList) {
                            String dateStr = "" + dateValue;
                            if (dateStr.contains(ym)) {
                                menuNotice.setData(dateStr);
                                break;
                            }
                        }
                        menuNotice.setXq(1);
                        return Flowable.just(menuNotice);
                    }).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                    .subscribe((Consumer<Notice>) Notice::save, (Consumer<Throwable>) error -> L.e1(TAG, error.getMessage()));
            menuNeedNotify = false;
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * Rebuilds every Notice row from the accumulated stock map. A null or empty list returns
     * before anything is deleted. The unconditioned deleteAll also removes the xq 1 rows written
     * by saveTmenuNotices. The merge and save run inside the block given to RxTimer.timer2 with
     * 200L, after this method has returned.
     */
    @SuppressLint("CheckResult")
    public void saveStockNotices(List<StockInfo> stockList) {
        try {
            if (stockList == null || stockList.isEmpty()) {
                return;
            }
            // A copy is needed because NoticeThread clears mStockList as soon as this method
            // returns, before the deferred block reads the stocks.
            List<StockInfo> pendingStocks = new ArrayList<>(stockList);
            DataSupport.deleteAll(Notice.class);
            L.i(TAG, "重要通告29返回数据长度===============>" + stockList.size());
            RxTimer.timer2(200L, () -> {
                for (StockInfo stock : pendingStocks) {
                    mStockMap.put(stock.zqdm, stock);
                }
                // Emits the whole map, not only pendingStocks, so codes from earlier calls are
                // saved again.
                Flowable.fromIterable(mStockMap.values())
                        .flatMap((Function<StockInfo, Publisher<Notice>>) stock -> {
                            Notice notice = new Notice();
                            notice.setName(stock.zqmc_qq);
                            notice.setCode(stock.zqdm);
                            notice.setXg(stock.xg);
                            notice.setTp(stock.tp);
                            notice.setDq(stock.dq);
                            notice.setCq(stock.cq);
                            // dqDate is stored as the notice's data, which the expiry checks in
                            // queryMyQq later measure with daysBetween.
                            notice.setData(String.valueOf(stock.dqDate));
                            // Resolving bdCode before saving persists it, so later fillBdCode
                            // calls on loaded rows skip the dictionary lookup.
                            fillBdCode(notice);
                            L.i(TAG, "zqdm:" + stock.zqdm + ",zqmc_qq:" + stock.zqmc_qq +
                                    ",xg:" + (int) stock.xg + ",tp:" + (int) stock.tp + ",dq:" + (int) stock.dq +
                                    ",cq:" + (int) stock.cq + ",bdCode:" + notice.getBdCode());
                            return Flowable.just(notice);
                        }).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                        .subscribe((Consumer<Notice>) Notice::save, (Consumer<Throwable>) error -> L.e1(TAG, error.getMessage()));
                // Cleared inside the deferred block, so NoticeThread may call this method again
                // during the 200L wait if the flag is still set.
                rwbNeedNotify = false;
                int count = DataSupport.count(Notice.class);
                L.i("数据库存储的数据-------------->" + count);
            });
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * Combo positions used by the spread and straddle section of queryMyQq.
     */
    public void setGroupPositionList(List<GroupPositionInfo> list) {
        mGroupPositionList.clear();
        mGroupPositionList.addAll(list);
    }

    /**
     * Orders scanned by the exercise section of queryMyQq.
     */
    public void setOrderQueryList(List<OrderQueryInfo> list) {
        mOrderQueryList.clear();
        mOrderQueryList.addAll(list);
    }

    /**
     * Positions that drive the tp, cq, and expiry sections of queryMyQq.
     */
    public void setPositionList(List<PositionInfo> list) {
        mPositionList.clear();
        mPositionList.addAll(list);
    }

    private SqliteOperation(Context context) {
    }

    /**
     * Lazily creates the single instance; the context passed here is not stored.
     */
    public static SqliteOperation getInstance(Context context) {
        if (varMyNotice == null) {
            varMyNotice = new SqliteOperation(context);
        }
        return varMyNotice;
    }

    /**
     * Passing clear as true starts a new batch; duplicates are kept here and filtered out by text
     * when queryMyQq renders them.
     */
    public void addRiskNotice(String notice, boolean clear) {
        if (clear) {
            riskNotices.clear();
        }
        riskNotices.add(notice);
    }

    /**
     * Gson returns null when no JSON is stored under the key, and the caller checks for that.
     */
    private TMenu getTmenu() {
        String json = QlMobileApp.getInstance().spUtils.getString("txbj_menu");
        return new Gson().fromJson(json, TMenu.class);
    }

    /**
     * Builds four sections in order (tp, cq, expiry, xg). tpAdded removes duplicate rows by exact
     * text across all sections. RequestTmenuInfor.menuType 1 takes the tp and cq rows from the
     * cached menu; any other value takes them from stored Notice rows.
     */
    public ArrayList<ItemInfo> getMyReminder() {
        curDate = DateUtils.getCurDate();
        mItemInfos.clear();
        // With no context there are no string resources to format, so the cleared list is
        // returned.
        if (context == null) {
            return mItemInfos;
        }
        // The stored menu JSON is used only when setTmenuList has not filled the list yet.
        if (mMenuList.isEmpty()) {
            TMenu tmenu = getTmenu();
            if (tmenu != null && tmenu.menuList != null) {
                mMenuList.addAll(tmenu.menuList);
            }
        }
        List<String> tpAdded = new ArrayList<>();
        List<Notice> notices = DataSupport.where("tp = ? ", "1").find(Notice.class);
        count = 0;
        ItemInfo itemInfo0 = new ItemInfo(true, "停牌提醒", true);
        mItemInfos.add(itemInfo0);
        HashSet<String> tpHashSet = new HashSet<>();
        // Menu entries with status 1 are listed first, and their codes go into tpHashSet. A stored
        // tp notice is then added only when its dictionary entry has a non-empty bdCode that is
        // not among those menu codes, so an underlying code already listed from the menu is not
        // repeated.
        if (RequestTmenuInfor.menuType == 1) {
            for (TypeTmenu menu : mMenuList) {
                if (menu.status == 1) {
                    tpHashSet.add(menu.code);
                    String nameAndCode = TextUtils.isEmpty(menu.name) ? "----" : menu.name + "(" + menu.code + ")";
                    String tpStr = String.format(context.getResources().getString(R.string.sqlite_all_tp_1), nameAndCode);
                    if (!tpAdded.contains(tpStr)) {
                        tpAdded.add(tpStr);
                        mItemInfos.add(new ItemInfo(false, tpStr, false));
                    }
                    count++;
                }
            }
            for (Notice notice : notices) {
                StockDictInfo dictInfo = findStockDict(notice.getCode());
                if (dictInfo != null && !TextUtils.isEmpty(dictInfo.bdCode) && !tpHashSet.contains(dictInfo.bdCode)) {
                    String nameAndCode = TextUtils.isEmpty(notice.getName()) ? "----" : notice.getName() + "(" + notice.getCode() + ")";
                    String tpStr = String.format(context.getResources().getString(R.string.sqlite_all_tp), nameAndCode);
                    if (!tpAdded.contains(tpStr)) {
                        tpAdded.add(tpStr);
                        mItemInfos.add(new ItemInfo(false, tpStr, false));
                    }
                    count++;
                }
            }
        } else {
            // Every stored tp notice is listed; the row's third argument is true only when the
            // name contains "购".
            for (Notice notice : notices) {
                String nameAndCode = TextUtils.isEmpty(notice.getName()) ? "----" : notice.getName() + "(" + notice.getCode() + ")";
                String tpStr = String.format(context.getResources().getString(R.string.sqlite_all_tp), nameAndCode);
                if (!tpAdded.contains(tpStr)) {
                    tpAdded.add(tpStr);
                    mItemInfos.add(new ItemInfo(false, tpStr, !TextUtils.isEmpty(notice.getName()) && notice.getName().contains("购")));
                }
                count++;
            }
        }
        // count also rises for duplicate texts, so the header stays whenever any entry matched,
        // even if all its rows were already present.
        if (count == 0) {
            mItemInfos.remove(itemInfo0);
        }
        //除权提醒
        List<Notice> notices4 = DataSupport.where("cq = ? ", "1").find(Notice.class);
        count = 0;
        ItemInfo itemInfo3 = new ItemInfo(true, "除权调整提醒", true);
        mItemInfos.add(itemInfo3);
        if (RequestTmenuInfor.menuType == 1) {
            for (TypeTmenu menu : mMenuList) {
                // Only entries with a nonzero dateExRights greater than today's date read as an
                // integer are listed.
                if (menu.dateExRights != 0 && menu.dateExRights > NumberUtil.parseInt(DateUtils.getCurDate())) {
                    String nameAndCode = TextUtils.isEmpty(menu.name) ? "----" : menu.name + "(" + menu.code + ")";
                    String newExRightsDate = String.format(context.getResources().getString(R.string.sqlite_all_cq_1)
                            , nameAndCode, (menu.dateExRights == 0 ? "----" : String.valueOf(menu.dateExRights)));
                    if (!tpAdded.contains(newExRightsDate)) {
                        tpAdded.add(newExRightsDate);
                        mItemInfos.add(new ItemInfo(false, newExRightsDate, false));
                    }
                    count++;
                }
            }
        } else {
            // For each cq notice, every QuanXi entry whose zqmc is in the name, or whose zqdm
            // equals the bdCode, overwrites the cq date. The last match in mQuanXiList wins.
            // Entries with an empty zqmc are skipped even when their zqdm would match.
            for (Notice notice : notices4) {
                fillBdCode(notice);
                for (QuanXiInfo info : mQuanXiList) {
                    if (StringUtils.isEmpty(info.zqmc) || StringUtils.isEmpty(notice.getName())) {
                        continue;
                    }
                    if (notice.getName().contains(info.zqmc) || TextUtils.equals(notice.getBdCode(), info.zqdm)) {
                        notice.setCqData(String.valueOf(info.data));
                    }
                }
                // Names that isAbnormalName flags are left out; an empty name still gets a row,
                // shown as "----".
                if (TextUtils.isEmpty(notice.getName()) || !isAbnormalName(notice.getName())) {
                    String nameAndCode = TextUtils.isEmpty(notice.getName()) ? "----" : notice.getName() + "(" + notice.getCode() + ")";
                    //没有除权日期时显示：----
                    String newExRightsDate = "" + (TextUtils.isEmpty(notice.getCqData()) ? "----" : notice.getCqData());
                    //除权日期
                    String cqDate = String.format(context.getResources().getString(R.string.sqlite_all_cq), nameAndCode, newExRightsDate);
                    if (!tpAdded.contains(cqDate)) {
                        tpAdded.add(cqDate);
                        mItemInfos.add(new ItemInfo(false, cqDate, !TextUtils.isEmpty(notice.getName()) && notice.getName().contains("购")));
                    }
                    count++;
                }
            }
        }
        if (count == 0) {
            mItemInfos.remove(itemInfo3);
        }
        //到期提醒
        count = 0;
        ItemInfo itemInfo2 = new ItemInfo(true, "到期提醒", true);
        mItemInfos.add(itemInfo2);
        // Defaults to menu.date, but a non-empty dateList overrides it with its first date whose
        // daysBetween result lies between 0 and EXPIRE_DAY. That is the first such date in list
        // order, not the closest one. Entries whose final day count falls outside that range
        // produce no row.
        for (TypeTmenu menu : mMenuList) {
            int date = menu.date;
            int days = DateUtils.daysBetween(String.valueOf(date), curDate);
            //如果dateList不为空，取其中第一个在提醒范围内的日期
            if (!menu.dateList.isEmpty()) {
                for (int date2 : menu.dateList) {
                    int days2 = DateUtils.daysBetween(String.valueOf(date2), curDate);
                    if (days2 < 0 || days2 > QlMobileApp.EXPIRE_DAY) continue;
                    date = date2;
                    days = days2;
                    break;
                }
            }
            if (days < 0 || days > QlMobileApp.EXPIRE_DAY) {
                continue;
            }
            String date_str = "" + date;
            // The text appended after the code is curDate.substring(4, 6), the two characters
            // after the first four.
            String nameAndCodeDateTime = (StringUtils.isEmpty(menu.name) ? "----" : menu.name) + "(" + menu.code + ")" + curDate.substring(4, 6);
            String tpStr = String.format(context.getResources().getString(R.string.sqlite_all_dq), nameAndCodeDateTime, date_str);
            if (!tpAdded.contains(tpStr)) {
                tpAdded.add(tpStr);
                mItemInfos.add(new ItemInfo(false, tpStr, false));
            }
            count++;
        }
        if (count == 0) {
            mItemInfos.remove(itemInfo2);
        }
        //四、新挂合约
        List<Notice> notices5 = DataSupport.where("xg = ? ", "1").find(Notice.class);
        count = 0;
        ItemInfo itemInfo5 = new ItemInfo(true, "新挂合约提醒", true);
        mItemInfos.add(itemInfo5);
        // Every stored xg notice is listed; the flag is true only when data and name are both
        // non-empty and the name contains "购".
        for (Notice notice : notices5) {
            try {
                String nameAndCode = TextUtils.isEmpty(notice.getName()) ? "----" : notice.getName() + "(" + notice.getCode() + ")";
                String tpStr = String.format(context.getResources().getString(R.string.sqlite_all_xg), nameAndCode);
                if (!tpAdded.contains(tpStr)) {
                    tpAdded.add(tpStr);
                    mItemInfos.add(new ItemInfo(false, tpStr,
                            TextUtils.isEmpty(notice.getData()) || TextUtils.isEmpty(notice.getName()) ? false : notice.getName().contains("购")));
                }
                count++;
            } catch (NumberFormatException | Resources.NotFoundException e) {
                L.e(e.getMessage());
            }
        }
        if (count == 0) {
            mItemInfos.remove(itemInfo5);
        }
        return mItemInfos;
    }

    /**
     * Each call starts another thread, and all running threads share the same flags, so two
     * threads can poll at once.
     */
    public void startNoticeThread() {
        bLoop = true;
        new NoticeThread().start();
    }

    /**
     * Parses yyyyMMdd text; on a ParseException it returns the current time instead of throwing,
     * so a bad date quietly becomes today.
     */
    @SuppressLint("SimpleDateFormat")
    private Date parseDate(String dateStr) {
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        //注意 ：SimpleDateFormat 需要和 parse 参数对应，否则抛出异常
        try {
            return dateFormat.parse(dateStr);
        } catch (ParseException e) {
            L.e(e.getMessage());
            return new Date();
        }
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Empty warnings are ignored; see misc_clear for when earlier warnings are discarded.
     */
    public void addWarning(String warning) {
        if (TextUtils.isEmpty(warning)) {
            return;
        }
        if (!misc_clear) {
            misc_clear = true;
            mWarnings.clear();
        }
        mWarnings.add(warning);
    }

    /**
     * True when the name contains any of three fixed substrings; getMyReminder uses it to drop
     * such names from the non-menu cq list.
     */
    private boolean isAbnormalName(String name) {
        if (name.contains("波指")
                || name.contains("溢指")
                || name.contains("偏指")) {
            return true;
        }
        return false;
    }

    /**
     * The loop ends after its current pass; a handler message is still sent if an earlier
     * stopAndNotify set allDoneNotify, which is never reset.
     */
    public void stopNoticeThread() {
        bLoop = false;
    }

    /**
     * NoticeThread will pass mMenuList itself, not a copy, to saveTmenuNotices on its next pass.
     */
    public void setTmenuList(List<TypeTmenu> menuList) {
        mMenuList.clear();
        mMenuList.addAll(menuList);
        menuNeedNotify = true;
    }

    public void addExerciseAssignNotice(String notice, boolean clear) {
        if (clear) {
            exerciseAssignNotices.clear();
        }
        exerciseAssignNotices.add(notice);
    }

    /**
     * Clears five lists; menu, stock, QuanXi, risk and exercise notices, and the stock map are
     * kept.
     */
    public void clearAll() {
        //所有
        mPositionList.clear();
        mOrderQueryList.clear();
        mOptionList.clear();
        mGroupPositionList.clear();
        mWarnings.clear();
    }

    /**
     * Spins while bLoop is true, with no wait between passes, and runs a save only when a flag is
     * set. The stock branch holds the mStockList lock across the save and the clear, so
     * addStockList cannot add entries in between. After the loop it optionally posts message 1000
     * and clears both flags, which drops any save still pending.
     */
    class NoticeThread extends Thread {
        @Override
        public void run() {
            super.run();
            while (bLoop) {
                if (menuNeedNotify) {
                    L.i("保存26接口数据");
                    saveTmenuNotices(mMenuList);
                }
                if (rwbNeedNotify) {
                    L.i("重要通告接口数据");
                    synchronized (mStockList) {
                        saveStockNotices(mStockList);
                        mStockList.clear();
                    }
                }
            }
            if (allDoneNotify && handler != null) {
                handler.sendEmptyMessage(1000);
            }
            rwbNeedNotify = false;
            menuNeedNotify = false;
        }
    }

    public void stopAndNotify() {
        bLoop = false;
        allDoneNotify = true;
    }

    public void release() {

    }

    /**
     * Returns null when StockDictManager has no entry for the code; each caller checks for that.
     */
    private StockDictInfo findStockDict(String code) {
        return StockDictManager.getInstance().getStockDictInfo(code);
    }

    /**
     * 查询我的提醒
     */
    public ArrayList<ItemInfo> queryMyQq(Boolean hasMyQq) {
        // Holds every text added by this call, across all sections, and is passed to addMyRemind
        // so no text appears twice.
        List<String> addedContracts = new ArrayList<>();
        curDate = DateUtils.getCurDate();
        mItemInfos.clear();
        // Only an explicit FALSE shows the placeholder rows; null is treated like TRUE.
        if (Boolean.FALSE.equals(hasMyQq)) {
            ItemInfo itemInfo1 = new ItemInfo(true, "未登录期权账号", true);
            mItemInfos.add(itemInfo1);
            mItemInfos.add(new ItemInfo(false, "无数据", true));
        } else {
            //一、停牌提醒
            List<Notice> notices = DataSupport.where("tp = ? ", "1").find(Notice.class);
            count = 0;
            ItemInfo itemInfo0 = new ItemInfo(true, "停牌提醒", true);
            mItemInfos.add(itemInfo0);
            // For each position, only the first tp notice whose code equals hydm is used.
            for (PositionInfo info : mPositionList) {
                L.d(TAG, "queryMyQq: market = " + info.tradeMarket);
                for (Notice notice : notices) {
                    //xg(是否新挂合约)，tp(是否停牌)，cq(是否除权)
                    if (TextUtils.equals(notice.getCode(), info.hydm) && notice.getTp() == 1) {
                        //我的提醒-types：tp(停牌)
                        addMyRemind(info.tradeMarket, notice, 1, addedContracts);
                        count++;
                        break;
                    }
                }
            }
            if (count == 0) {
                mItemInfos.remove(itemInfo0);
            }

            //三、备兑补足提醒
            count = 0;
            ItemInfo itemInfo5 = new ItemInfo(true, "备兑补足提醒", true);
            mItemInfos.add(itemInfo5);
            // A cq notice becomes a type 3 row only when its code equals the position's hydm, the
            // position has bdFlag 1, hyType "C" (in either case) and type 1, and a QuanXi entry
            // matches its name or bdCode. fillBdCode runs in the inner loop but does a dictionary
            // lookup only once per notice, because it skips a notice whose bdCode is already set.
            List<Notice> cqNotices = DataSupport.where("cq = ? ", "1").find(Notice.class);
            for (PositionInfo position : mPositionList) {
                for (QuanXiInfo info : mQuanXiList) {
                    for (Notice notice : cqNotices) {
                        //填充标的证券
                        fillBdCode(notice);
                        if (StringUtils.isEmpty(info.zqmc) || StringUtils.isEmpty(notice.getName())) {
                            continue;
                        }
                        if ((notice.getName().contains(info.zqmc) || TextUtils.equals(notice.getBdCode(), info.zqdm))
                                && TextUtils.equals(notice.getCode(), position.hydm)
                                && position.bdFlag == 1 && !TextUtils.isEmpty(position.hyType)
                                && TextUtils.equals(position.hyType.toUpperCase(), "C")
                                && position.type == 1 && notice.getCq() == 1) {
                            notice.setCqData(String.valueOf(info.data));
                            addMyRemind(position.tradeMarket, notice, 3, addedContracts);
                            count++;
                        }
                    }
                }
            }
            if (count == 0) {
                mItemInfos.remove(itemInfo5);
            }

            //二、到期提醒
            List<Notice> list6 = DataSupport.findAll(Notice.class);
            count = 0;
            ItemInfo itemInfo6 = new ItemInfo(true, "到期提醒", true);
            mItemInfos.add(itemInfo6);
            for (PositionInfo info : mPositionList) {
                boolean isAddedExpireRemind = false;
                // Takes the first notice whose code equals hydm and whose data is between 0 and
                // EXPIRE_DAY days away; rows with empty data are skipped before daysBetween is
                // called.
                Iterator<Notice> iter = list6.iterator();
                while (iter.hasNext()) {
                    Notice notice = iter.next();
                    if (TextUtils.isEmpty(notice.getData())) {
                        continue;
                    }
                    int days = DateUtils.daysBetween(notice.getData(), curDate);
                    if (TextUtils.equals(notice.getCode(), info.hydm)) {
                        if (days <= QlMobileApp.EXPIRE_DAY && days >= 0) {
                            //isAddedExpireRemind：是否保证有且只有添加一条到期提醒，否则会显示多份（同标的不同到期日）
                            //addTypedMyRemind：我的提醒，添加到期提醒
                            addTypedMyRemind(info.tradeMarket, notice, 5, addedContracts, info.type);
                            count++;
                            isAddedExpireRemind = true;
                            break;
                        }
                    }
                }
                //我的持仓
                if (!TextUtils.isEmpty(info.dqDate)) {
                    //期权合约到期日：info.dqDate;
                    int days = DateUtils.daysBetween(info.dqDate, curDate);
                    //isAddedExpireRemind：是否保证有且只有添加一条到期提醒，否则会显示多份（同标的不同到期日）
                    if (!isAddedExpireRemind && (days <= QlMobileApp.EXPIRE_DAY && days >= 0)) {
                        Notice notice = new Notice();
                        notice.setName(info.hyName);
                        notice.setCode(info.hydm);
                        notice.setDq(info.dqDays);
                        notice.setData(info.dqDate);
                        // info.type is forwarded; case 5 renders only for 0 or 1, yet count still
                        // rises for other types, so the header can remain with no row under it.
                        addTypedMyRemind(info.tradeMarket, notice, 5, addedContracts, info.type);
                        count++;
                    }
                }
            }
            // The footnote is added with the expiry header and removed with it when count is zero.
            ItemInfo itemInfo = new ItemInfo(false, "*实值合约是以合约标的昨收价计算所得.仅供参考", false);
            mItemInfos.add(itemInfo);
            if (count == 0) {
                mItemInfos.remove(itemInfo6);
                mItemInfos.remove(itemInfo);
            }
            //四、行权提醒
            List<OrderQueryInfo> orderQueryInfos = mOrderQueryList;
            count = 0;
            ItemInfo itemInfo2 = new ItemInfo(true, "行权提醒(请于15:30前提交行权申报)", true);
            mItemInfos.add(itemInfo2);
            // An order with a cjDate gets a row only if that date equals today's text exactly.
            // Otherwise the first stored notice with a matching code whose data is today is used.
            for (OrderQueryInfo info : orderQueryInfos) {
                if (!TextUtils.isEmpty(info.cjDate)) {
                    if (curDate.equals(info.cjDate)) {
                        Notice notice = new Notice();
                        notice.setName(info.hyName);
                        addMyRemind(info.market, notice, 4, addedContracts);
                        count++;
                    }
                } else {
                    for (Notice notice : list6) {
                        if (TextUtils.equals(notice.getCode(), info.hydm)) {
                            if (curDate.equals(notice.getData())) {
                                addMyRemind(info.market, notice, 4, addedContracts);
                                count++;
                                break;
                            }
                        }
                    }
                }
            }
            if (count == 0) {
                mItemInfos.remove(itemInfo2);
            }
            //五、组合策略到期自动解除追加保证金提醒
            count = 0;
            ItemInfo itemInfo4 = new ItemInfo(true, "组合策略到期自动解除追加保证金提醒", true);
            mItemInfos.add(itemInfo4);
            // The four spread codes are reminded 0 to 7 days before dqDate, showing dqDate minus 2
            // days, or "今" at 0 days. KS and KKS use a 0 to 5 day window and show dqDate itself. A
            // dqDate of 0 and any other comboCode are skipped.
            for (GroupPositionInfo info : mGroupPositionList) {
                if (TextUtils.equals("CNSJC", info.comboCode) ||
                        TextUtils.equals("CXSJC", info.comboCode) ||
                        TextUtils.equals("PNSJC", info.comboCode) ||
                        TextUtils.equals("PXSJC", info.comboCode)) {
                    //价差组合：到期前7天内提醒，提示日期取到期日减2
                    int day = info.dqDate;
                    if (day == 0) {
                        continue;
                    }
                    int days = DateUtils.daysBetweenCurDate(String.valueOf(day));
                    if (days < 0 || days > 7) {
                        continue;
                    }
                    String tpStr = "";
                    if (days != 0) {
                        tpStr = String.format(context.getResources().getString(R.string.sqlite_my_hbxq), info.comboName, info.LegName1,
                                info.LegName2, minusDays(info.dqDate, 2));
                    } else {
                        tpStr = String.format(context.getResources().getString(R.string.sqlite_my_hbxq), info.comboName, info.LegName1,
                                info.LegName2, "今");
                    }
                    ItemInfo item = new ItemInfo(false, tpStr, true);
                    if (!addedContracts.contains(tpStr)) {
                        addedContracts.add(tpStr);
                        mItemInfos.add(item);
                    }
                    count++;
                } else if (TextUtils.equals("KS", info.comboCode) ||
                        TextUtils.equals("KKS", info.comboCode)) {
                    //跨式、宽跨式：到期前5天内提醒
                    int day = info.dqDate;
                    if (day == 0) {
                        continue;
                    }
                    int days = DateUtils.daysBetweenCurDate(String.valueOf(day));
                    if (days < 0 || days > 5) {
                        continue;
                    }
                    String tpStr = "";
                    if (days != 0) {
                        tpStr = String.format(context.getResources().getString(R.string.sqlite_my_hbxq1), info.comboName, info.LegName1,
                                info.LegName2, String.valueOf(info.dqDate));
                    } else {
                        tpStr = String.format(context.getResources().getString(R.string.sqlite_my_hbxq1), info.comboName, info.LegName1,
                                info.LegName2, "今");
                    }
                    ItemInfo item = new ItemInfo(false, tpStr, true);
                    if (!addedContracts.contains(tpStr)) {
                        addedContracts.add(tpStr);
                        mItemInfos.add(item);
                    }
                    count++;
                }

            }
            if (count == 0) {
                mItemInfos.remove(itemInfo4);
            }
            //交收日欠资欠券提醒
            count = 0;
            // Unlike the earlier sections, count here rises only for newly added texts, so the
            // header remains only with a visible row.
            ItemInfo itemInfo3 = new ItemInfo(true, "交收日欠资欠券提醒", true);
            mItemInfos.add(itemInfo3);
            for (String warning : mWarnings) {
                ItemInfo item = new ItemInfo(false, warning, true);
                if (!addedContracts.contains(warning)) {
                    addedContracts.add(warning);
                    mItemInfos.add(item);
                    count++;
                }
            }
            if (count == 0) {
                mItemInfos.remove(itemInfo3);
            }
            count = 0;
            // Same dedupe and count rule as the warnings section, with rows flagged false.
            ItemInfo itemInfo7 = new ItemInfo(true, "当日风险通知提醒", true);
            mItemInfos.add(itemInfo7);
            for (String notice : riskNotices) {
                ItemInfo item = new ItemInfo(false, notice, false);
                if (!addedContracts.contains(notice)) {
                    addedContracts.add(notice);
                    mItemInfos.add(item);
                    count++;
                }
            }
            if (count == 0) {
                mItemInfos.remove(itemInfo7);
            }
            count = 0;
            // Built like the risk section, from the notices collected by addExerciseAssignNotice.
            ItemInfo itemInfo8 = new ItemInfo(true, "行权指派通知", true);
            mItemInfos.add(itemInfo8);
            for (String notice : exerciseAssignNotices) {
                ItemInfo item = new ItemInfo(false, notice, false);
                if (!addedContracts.contains(notice)) {
                    addedContracts.add(notice);
                    mItemInfos.add(item);
                    count++;
                }
            }
            if (count == 0) {
                mItemInfos.remove(itemInfo8);
            }
        }
        return mItemInfos;
    }

    /**
     * Passes holdingType -1, which case 5 rejects, so this path renders only types 1 to 4.
     */
    private void addMyRemind(int market, Notice notice, int types, List<String> addedContracts) {
        addTypedMyRemind(market, notice, types, addedContracts, -1);
    }

    /**
     * types selects the string resource. When tpStr stays empty (an unknown type, case 5 with
     * another holding type, or a failure in the market 19 branch) nothing is added. Otherwise the
     * row is added once per text, flagged when the name contains "购".
     */
    private void addTypedMyRemind(int market, Notice notice, int types, List<String> addedContracts, int holdingType) {
        curDate = DateUtils.getCurDate();
        if (this.context == null) {
            return;
        }
        String tpStr = "";
        switch (types) {
            case 1:
                tpStr = String.format(context.getResources().getString(R.string.sqlite_my_tp), notice.getName());
                break;
            case 2:
                String cqDate = TextUtils.isEmpty(notice.getCqData()) ? "--" : notice.getCqData();
                tpStr = String.format(context.getResources().getString(R.string.sqlite_my_cqtz), notice.getName(), cqDate);
                break;
            case 3:
                String cqDate2;
                // For market 19 the cq date is reformatted through parseDate and
                // formatChineseDate, so text that is not yyyyMMdd is shown as today. Other markets
                // use a separate resource when the cq date equals today.
                if (market == 19) {
                    try {
                        cqDate2 = formatChineseDate(parseDate(notice.getCqData()));
                        tpStr = String.format(context.getResources().getString(R.string.sqlite_my_cqbd_shenzhen), notice.getName(), cqDate2);
                    } catch (Exception e) {
                        L.e(e.getMessage());
                    }
                } else {
                    if (DateUtils.getCurDate().equals(notice.getCqData())) {
                        tpStr = String.format(context.getResources().getString(R.string.sqlite_my_bdbz), notice.getName());
                    } else {
                        tpStr = String.format(context.getResources().getString(R.string.sqlite_my_cqbd), notice.getName(), notice.getCqData());
                    }
                }
                break;
            case 4:
                tpStr = String.format(context.getResources().getString(R.string.sqlite_my_xq), notice.getName());
                break;
            case 5:
                if (holdingType != 0 && holdingType != 1) {
                    break;
                }
                tpStr = String.format(context.getResources().getString(R.string.sqlite_my_szqc_5), notice.getName(), notice.getCode(), notice.getData());
                break;
            default:
                break;
        }
        //对一般条目去重加筛选(防止重复添加一般条目)
        if (addedContracts != null && !addedContracts.contains(tpStr) && !TextUtils.isEmpty(tpStr)) {
            addedContracts.add(tpStr);
            // A null name is replaced with an empty string so the contains check below can run.
            if (TextUtils.isEmpty(notice.getName())) {
                notice.setName("");
            }
            mItemInfos.add(new ItemInfo(false, tpStr, notice.getName().contains("购")));
        }
    }

    @SuppressLint("SimpleDateFormat")
    private String formatChineseDate(Date date) {
        // Formats year, month and day with Chinese unit characters between them.
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy年MM月dd日");
        return format1.format(date);
    }

    /**
     * Calendar carries the subtraction across month and year boundaries; for example, day 1 of a
     * month minus 2 lands in the previous month. An unparseable input starts from today through
     * parseDate.
     */
    @SuppressLint("SimpleDateFormat")
    private String minusDays(int yyyyMMdd, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(parseDate(String.valueOf(yyyyMMdd)));
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        return new SimpleDateFormat("yyyyMMdd").format(calendar.getTime());
    }

    /**
     * Appends under the lock; with needSaveData false the stocks wait until a later call passes
     * true and NoticeThread saves them.
     */
    public void addStockList(List<StockInfo> list, boolean needSaveData) {
        synchronized (mStockList) {
            mStockList.addAll(list);
        }
        if (needSaveData) {
            rwbNeedNotify = true;
        }
    }

    /**
     * Keeps an existing bdCode and leaves it empty when the dictionary has no entry for the code.
     */
    private void fillBdCode(Notice notice) {
        if (notice != null && TextUtils.isEmpty(notice.getBdCode())) {
            StockDictInfo stockDictInfo = findStockDict(notice.getCode());
            if (stockDictInfo != null) {
                notice.setBdCode(stockDictInfo.bdCode);
            }
        }
    }

}
