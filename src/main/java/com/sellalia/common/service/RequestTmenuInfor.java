/*
 * Fetches the T menu list, then quotes for its codes, and saves the merged menu for the rest of
 * the app. start() registers on EventBus, rereads the menu type and sends a funcNo 26 request
 * tagged with pageId -2. onEvent hands matching replies straight to the handler on the main
 * thread. The 26 reply is grouped by code into app.mTMenu.menuList and triggers a funcNo 36 quote
 * request. The 36 reply fills names and prices into that list, which is stored in shared
 * preferences and SQLite; then the listener fires, the two follow-up services start and the
 * instance unregisters.
 */
package com.sellalia.common.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import cn.seldato.skin.manager.util.StringUtils;

import com.google.gson.Gson;
import com.sellalia.common.app.QLOptionsSDK;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.constant.SqliteOperation;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.event.Hq26Event;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.L;
import com.sellalia.utils.TradeUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 类描述：请求T型菜单列表及对应的标的行情
 */
public class RequestTmenuInfor {

    private String tag = RequestTmenuInfor.class.getSimpleName();
    /**
     * Process-wide single instance; it keeps the Context from the first getInstance call, and
     * contexts passed on later calls are ignored.
     */
    @SuppressLint("StaticFieldLeak")
    private static RequestTmenuInfor instance;
    private Context context;
    private final QlMobileApp app;

    /**
     * Menu type sent with every list request. It is read from the ini file at construction and on
     * each start(), and the 102 branch forces it to 0 for one retry.
     */
    public static int menuType;

    /**
     * Holds the raw funcNo 26 reply at first, and is replaced by the merged per-code list once
     * quotes arrive.
     */
    private List<TypeTmenu> tmenuList;

    /**
     * Tag sent with both requests and compared with the first item of each reply, so replies
     * carrying any other tag are dropped.
     */
    private int pageId = -2;

    //开启重要通告查询
    private boolean importantNoticeEnabled = true;

    /**
     * Read once in the constructor with default -1; the important notice query starts only when
     * this is 0 and importantNoticeEnabled is true.
     */
    private int openNotice;

    //市场类型
    private int market = 0;
    /**
     * Set by requestMenu and cleared right after its single onTmenuLoaded call, so a later start()
     * without a listener does not notify it again.
     */
    private QLOptionsSDK.TmenuListener tmenuListener;

    /**
     * openNotice and market are read only here, so later start() calls do not pick up ini changes
     * to them; menuType is reread by start().
     */
    private RequestTmenuInfor(Context context){
        this.context = context;
        app = QlMobileApp.getInstance();
        openNotice = app.getMIniFile().ReadInt("OpenImportantNotice", "openNotice", -1);
        market = app.getMIniFile().ReadInt("market", "bd", 0);
        readMenuType();
    }

    public static RequestTmenuInfor getInstance(Context context){
        if(instance == null)
            instance = new RequestTmenuInfor(context);

        return instance;
    }

    /**
     * EventBus registration comes before the request so the reply can reach onEvent; rereading
     * menuType restores the configured value after a 102 retry has set it to 0.
     */
    public void start(){
        registerEventBus();
        readMenuType();
        requestTMenu();
    }

    /**
     * The listener replaces any earlier one that has not fired yet.
     */
    public void requestMenu(QLOptionsSDK.TmenuListener tmenuListener){
        this.tmenuListener = tmenuListener;
        start();
    }

    /**
     * When false, the notice query is skipped and a Hq26Event is posted instead once quotes are
     * merged.
     */
    public void setImportantNoticeEnabled(boolean importantNoticeEnabled) {
        this.importantNoticeEnabled = importantNoticeEnabled;
    }

    /**
     * EventBus接收
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent event) {
        int type = event.getType();
        int flag = event.getWhat();
        int funcNo = event.getArg1();
        int exeType = event.getArg2();
        Object object = event.getObj();
        // Repacks the event into a Message so the handler code can serve it; what keeps the
        // event's what value, which selects the 100 or 102 branch.
        Message msg = new Message();
        msg.arg1 = funcNo;
        msg.arg2 = exeType;
        msg.obj = object;
        msg.what = flag;

        L.i(tag, tag + ">>>onEvent--->type:" + type + "--->[" + flag + "," + funcNo + "]");

        // Only type 0 events with exeType 145 and funcNo 26 or 36 pass. handleMessage is called
        // directly, so handling runs synchronously here on the main thread rather than being
        // queued.
        if (type == 0) {
            if (exeType == 145 && (funcNo == 26 || funcNo == 36)) {
                handler.handleMessage(msg);
            }
        }
    }

    /**
     * Dispatches on what: 100 carries a parsed reply and 102 a failed menu request; any other
     * value matches no case and has no effect.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {

        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            L.i(tag, tag + ">>>what:" + msg.what + " arg1:" + msg.arg1 + ",arg2:" + msg.arg2);
            switch (msg.what) {
                case 100://接收、解析返回数据
                    if (msg.arg1 == 26 && msg.arg2 == 145) {//T型菜单列表
                        tmenuList = (List<TypeTmenu>) msg.obj;
                        L.i(tag, "requestTMenu>>>1:" + String.valueOf(tmenuList));
                        // An empty list, or one with a null first item, ends handling here without
                        // unregistering, so the instance keeps listening.
                        if(tmenuList == null || tmenuList.isEmpty() || tmenuList.get(0) == null)
                            return;

                        // Only the first item's pageId is checked; a reply with a different tag
                        // was requested elsewhere and is ignored.
                        if (tmenuList.get(0).pageId != pageId) {
                            return;
                        }

                        L.i(tag, "requestTMenu>>>2:" + tmenuList.size());

                        // buildStockInfos also rebuilds app.mTMenu.menuList, which the 36 branch
                        // later merges into.
                        requestQuotes(tmenuList);
                    }else if (msg.arg1 == 36 && msg.arg2 == 145) {//标的行情
                        List<StockInfo> stockInfoList = (List<StockInfo>) msg.obj;
                        L.i(tag, "requestTMenu>>>3:" + stockInfoList);

                        if(stockInfoList == null || stockInfoList.isEmpty() || stockInfoList.get(0) == null)
                            return;

                        if (stockInfoList.get(0).pageId != pageId) {
                            return;
                        }

                        // Quotes are merged into app.mTMenu.menuList, the grouped list that
                        // buildStockInfos produced, not into the raw reply held in tmenuList.
                        mergeStockInfo(stockInfoList, app.mTMenu.menuList);
                        app.mTMenu.menuList = TradeUtil.handleTMenus(app.mTMenu.menuList);
                        tmenuList = app.mTMenu.menuList;
                        // Saved as JSON under txbj_menu; both follow-up services read this key
                        // back when they need the menu.
                        app.spUtils.putString("txbj_menu", new Gson().toJson(app.mTMenu));

                        if(tmenuListener != null) {
                            tmenuListener.onTmenuLoaded();
                            tmenuListener = null;
                        }

                        L.i(tag, "requestTMenu>>>4:" + tmenuList.size());

                        SqliteOperation.getInstance(context).setTmenuList(tmenuList);
                        // the ex-rights and notice services read the menu just stored
                        ContextCompat.startForegroundService(context, new Intent(context, RequstHq16Service.class));
                        ContextCompat.startForegroundService(context, new Intent(context, RequstHq29Service.class));

                        // The notice query runs only when both the ini value and the setter allow
                        // it.
                        if(openNotice == 0 && importantNoticeEnabled){
                            RequestImportantNoticeInfor.getInstance(context).start();
                        }

                        // With notices disabled, Hq26Event is posted instead; with them enabled,
                        // nothing is posted here.
                        if(!importantNoticeEnabled){
                            EventBus.getDefault().post(new Hq26Event());
                        }

                        // Unregistering ends the cycle, so replies that arrive afterwards are
                        // ignored until start() registers again.
                        finish();
                    }
                    break;
                // The menu request failed. If a non-zero menu type was used, it retries once with
                // type 0. After the reset the guard below is false, so a second failure is not
                // retried. For example, type 2 fails, type 0 is requested, and a second 102 only
                // logs.
                case 102:
                    L.i(tag, "requestTMenu>>>5:" + menuType);
                    if (msg.arg1 == 26 && msg.arg2 == 145) {
                        if (menuType != 0) {
                            menuType = 0;
                            L.i(tag, "requestTMenu>>>6:" + menuType);
                            requestTMenu();
                        }
                    }
            }
        }
    };

    private void registerEventBus(){
        try {
            if (!EventBus.getDefault().isRegistered(this)) {
                L.i(tag, tag + ">>>EventBus注册");
                EventBus.getDefault().register(this);
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    private void unregisterEventBus(){
        try {
            if (EventBus.getDefault().isRegistered(this)) {
                L.i(tag, tag + ">>>EventBus注销");
                EventBus.getDefault().unregister(this);
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    // 读取T型菜单类型
    private void readMenuType() {
        menuType = app.getMIniFile().ReadInt("t_menu_type", "type", 0);
    }

    // 请求T型菜单列表
    private void requestTMenu() {
        app.isForTxbj = false;
        // Without a quote connection nothing is sent and no reply comes, so the instance stays
        // registered until a later start().
        if(app.mHqNet != null){
            L.i(tag, "requestTMenu>>>0");
            HqNetProcess.requestTMenuList(app.mHqNet, market, menuType, pageId);
        }
    }

    private void finish(){
        unregisterEventBus();
    }

    private void requestQuotes(List<TypeTmenu> tmenuList){
        // The same seven codes are sent with every quote request, in this order.
        List<Integer> berseCodeList = new ArrayList<>();
        berseCodeList.add(10);
        berseCodeList.add(9);
        berseCodeList.add(30);
        berseCodeList.add(1);
        berseCodeList.add(19);
        berseCodeList.add(5);
        berseCodeList.add(11);

        if(app != null && app.mHqNet != null){
            HqNetProcess.requestStockQuotes(app.mHqNet, buildStockInfos(tmenuList), berseCodeList, pageId);
        }
    }

    /**
     * Matches each quote to menu entries by equal, non-empty code. Every matching entry is
     * updated, and unmatched entries keep their old values. Prices arrive as integers scaled by
     * 10^priceTimes; for example, now 12345 with priceTimes 3 gives 12.345.
     */
    private void mergeStockInfo(List<StockInfo> stockInfoList, List<TypeTmenu> menuList){
        if(stockInfoList == null || menuList == null)
            return;

        for (StockInfo stockInfo : stockInfoList){
            for (TypeTmenu tmenu : menuList){
                if(!StringUtils.isEmpty(stockInfo.zqdm) && !StringUtils.isEmpty(tmenu.code) &&
                        StringUtils.isEqual(stockInfo.zqdm, tmenu.code)){
                    tmenu.name = stockInfo.zqmc;
                    tmenu.yesterday = stockInfo.yesterday * 1.0 / Math.pow(10, stockInfo.priceTimes);
                    tmenu.noterday = stockInfo.now * 1.0 / Math.pow(10, stockInfo.priceTimes);
                    tmenu.zqlb = stockInfo.zqlb;
                }
            }
        }
    }

    // 组成股票合约信息列表
    private List<StockInfo> buildStockInfos(List<TypeTmenu> myTMenuList) {
        // Assumes entries with the same code are adjacent. Each run of equal codes yields one
        // StockInfo and one entry in app.mTMenu.menuList, which is cleared first. The entry kept
        // is the run's last item, with its dateList replaced by the run's dates from today on. For
        // example, A(yesterday), A(tomorrow), B(today) gives StockInfos A and B and menu entries
        // A[tomorrow] and B[today].
        app.mTMenu.menuList.clear();
        List<StockInfo> list = new ArrayList<StockInfo>();
        List<Integer> dateList = new ArrayList<>();
        String lastCode = "";
        int pos = 0;
        for (TypeTmenu menu : myTMenuList) {
            // A code that differs from the previous item's closes the previous run and opens a new
            // one.
            if(!TextUtils.equals(lastCode, menu.code)){
                StockInfo pTag = new StockInfo();
                pTag.market = menu.market;
                pTag.zqdm = menu.code;
                list.add(pTag);

                // The previous item is the last of the run just closed, so it carries that run's
                // dates.
                if (pos != 0) {
                    TypeTmenu tag = myTMenuList.get(pos-1);
                    tag.dateList.clear();
                    tag.dateList.addAll(dateList);
                    app.mTMenu.menuList.add(tag);
                }
                // Safe to clear here because addAll has copied the values into the entry's own
                // list.
                dateList.clear();
            }

            // 保存当天及以后的日期
            if(menu.date >= Integer.parseInt(DateUtils.getCurDate())){
                // Dates are compared as integers against today's date; older entries still get
                // their code quoted but add no date.
                dateList.add(menu.date);
            }

            // The final run has no following code change to close it, so it is flushed here; an
            // empty input adds nothing and returns an empty list.
            if(pos == myTMenuList.size() - 1){
                TypeTmenu tag = myTMenuList.get(pos);
                tag.dateList.clear();
                tag.dateList.addAll(dateList);
                app.mTMenu.menuList.add(tag);
            }

            lastCode = menu.code;
            pos++;
        }

        // Debug builds log each kept code with its dates.
        if(QlMobileApp.getInstance().getIsDebug()){
            String modeStr = "股票代码:";
            StringBuilder stringBuilder;
            for (TypeTmenu tmenu : app.mTMenu.menuList){
                stringBuilder = new StringBuilder();
                stringBuilder.append(modeStr);
                stringBuilder.append(tmenu.code);
                stringBuilder.append("日期：");
                for (Integer date : tmenu.dateList){
                    stringBuilder.append(date).append("/");
                }

                L.d(tag, stringBuilder.toString());
            }
        }

        L.i(tag, tag + ">>>decode_145_26:qlApp.mTMenu.menuList:" + app.mTMenu.menuList);
        return list;
    }
}
