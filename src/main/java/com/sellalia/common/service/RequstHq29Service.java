/*
 * Started service that pages through important notices ten at a time and hands each page to
 * SqliteOperation. onCreate makes it foreground on Android 8.0 and later and loads the notice
 * types from the trade ini file. onStart restores app.mTMenu from the txbj_menu JSON when the
 * in-memory list is empty. It then attaches this handler to SqliteOperation, starts the notice
 * thread and requests from index 0. requestNotice points the shared quote net at this handler: a
 * full page triggers the next request, a short page ends the run via 1001, and -100 or 102 restart
 * from 0.
 */
package com.sellalia.common.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.google.gson.Gson;
import com.sellalia.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.NoticeInfo;
import com.sellalia.common.bean.OptionNotificationQueryBean;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.TMenu;
import com.sellalia.common.constant.SqliteOperation;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.STD;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Deprecated
public final class RequstHq29Service extends Service {

    private QlMobileApp app;

    /**
     * Notice type values sent with every request; loadNoticeTypes fills the list, and it is
     * reloaded while still empty.
     */
    private List<Integer> importantNoticeTypes;

    /**
     * Null until onStart runs; the -100 and 102 branches skip their restart while it is null.
     */
    private SqliteOperation sqliteOperation;

    /**
     * Start index of the next page: requestNotice sets it to its index, and each accepted page
     * adds pkgNum.
     */
    private int totalCount = 0;

    private int pkgNum;

    /**
     * Set to true when a page's pkgNum is not 10, and passed with that page to addStockList.
     */
    private boolean hasMore = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Needed because RequestTmenuInfor starts this service with startForegroundService; it
        // uses notification id 1, as RequstHq16Service does, but on its own channel.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //设置service为前台服务
                String NOTIFICATION_CHANNEL_ID = "service_04";
                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
                manager.createNotificationChannel(notificationChannel);
                Notification notification = new Notification.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID).build();
                startForeground(1, notification);
            }
        }

        L.i("ImportantNoticeService", "onCreate");

        app = QlMobileApp.getInstance();
        importantNoticeTypes = new ArrayList<>();
        loadNoticeTypes();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        L.i("ImportantNoticeService", "onDestroy");
        // Dropping queued messages keeps a delayed 1001 from calling stopAndNotify after the
        // notice thread is stopped below.
        handler.removeCallbacksAndMessages(null);
        if (sqliteOperation != null) {
            sqliteOperation.stopNoticeThread();
            sqliteOperation.setHandler(null);
        }
        // The quote net is shared: it is detached only while it still reports to this service.
        if (app != null && app.mHqNet != null && app.mHqNet.getHandler() == handler) {
            app.mHqNet.setHandler(null);
        }
    }

    /**
     * EventBus接收
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent event) {
        int type = event.getType();
        int flag = event.getWhat();
        int funcNo = event.getArg1();
        int exeType = event.getArg2();

        // Passes exeType 145 or funcNo 29; the handler itself checks for funcNo 29, what 100 and
        // pageId -4.
        if (exeType == 145 || funcNo == 29) {
            Message msg = new Message();
            msg.arg1 = funcNo;
            msg.arg2 = exeType;
            msg.obj = event.getObj();
            msg.what = flag;
            handler.sendMessage(msg);
        }
    }

    /**
     * The default onStartCommand calls this callback, so it runs on every start; a null intent
     * skips all work.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        L.i("ImportantNoticeService", "onStart");

        if(intent != null){
            TMenu tempMenu = null;
            // The menu is restored from preferences only when the in-memory list is empty and the
            // stored one is not.
            if (app.mTMenu.menuList.size() <= 0) {
                String txbj_menu = app.spUtils.getString("txbj_menu");
                tempMenu = new Gson().fromJson(txbj_menu, TMenu.class);
            }
            if (tempMenu != null && tempMenu.menuList.size() > 0) {
                app.mTMenu = tempMenu;
            }

            sqliteOperation = SqliteOperation.getInstance(this);
            // SqliteOperation gets this handler and a running notice thread before the first page
            // is requested.
            sqliteOperation.setHandler(handler);
            sqliteOperation.startNoticeThread();
            requestNotice(0);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        return super.onStartCommand(intent, flags, startId);
    }

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {

        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {

            L.i("ImportantNoticeService", "what:" + msg.what + " arg1:" + msg.arg1);
            switch (msg.what) {
                // A connection failure, like the 102 timeout below, restarts the notice thread and
                // refetches from index 0.
                case -100:
                    L.e("ImportantNoticeService", "连接失败:msg.what:" + msg.what + " msg.arg1:" + msg.arg1 + "出错信息:" + msg.obj);
                    if(sqliteOperation != null) {
                        sqliteOperation.stopNoticeThread();
                        sqliteOperation.startNoticeThread();
                        requestNotice(0);
                    }
                    break;
                case 100://接收、解析返回数据
                    if (msg.arg1 == 29) {//重要通告信息
                        Object object = msg.obj;
                        if(object instanceof NoticeInfo) {
                            NoticeInfo result = (NoticeInfo) msg.obj;
                            // Only replies tagged -4, the tag that requestNotice sends, are
                            // accepted.
                            if (result != null && result.pageId == -4) {
                                List<StockInfo> infoList = result.infos;
                                pkgNum = result.pkgNum;
                                // Worked paging: page one gives pkgNum 10, so totalCount becomes
                                // 10 and index 10 is requested. Page two gives 4, so totalCount
                                // becomes 14, hasMore is true and 1001 follows a second later.
                                totalCount += pkgNum;
                                L.d("29接口返回数据包的个数------>" + pkgNum);
                                hasMore = pkgNum != 10 ? true : false;
                                sqliteOperation.addStockList(infoList, hasMore);

                                // A full page of 10, the amount requested, leads to a request for
                                // the next page.
                                if (pkgNum == 10) {
                                    requestNotice(totalCount);
                                } else {
                                    handler.sendEmptyMessageDelayed(1001, 1000);
                                }
                            }
                        }
                    }
                    break;
                case 102:
                    L.e("ImportantNoticeService", "返回结果出错，超时:msg.what:" + msg.what + " msg.arg1:" + msg.arg1 + "出错信息:" + msg.obj);
                    if(sqliteOperation != null) {
                        sqliteOperation.stopNoticeThread();
                        sqliteOperation.startNoticeThread();
                        requestNotice(0);
                    }
                    break;
                case 1000:
                    stopSelf();
                    break;
                // Sent one second after the last page, telling SqliteOperation the run is over.
                case 1001:
                    sqliteOperation.stopAndNotify();
                    break;
            }

        }

    };

    // 取重要通告类型
    private void loadNoticeTypes() {
        // Reads cn entries c1..cN from section opt_重要通告查询 and keeps, as an integer, the value
        // STD.getValue returns for index 2 of each. A non-numeric value makes parseInt throw
        // NumberFormatException; a cn of 0, or a missing one, leaves the list empty.
        MIniFile mMiniFile = app.getTradMIniFile();
        int notCnt = mMiniFile.ReadInt("opt_重要通告查询", "cn", 0);
        for (int i = 0; i < notCnt; i++) {
            String text = mMiniFile.ReadString("opt_重要通告查询", "c" + (i + 1), "");
            String type = STD.getValue(text, 1, ',');
            String typeText = STD.getValue(text, 2, ',');
            L.i("ImportantNoticeService", "opt_重要通告查询:" + type + "//" + typeText);
            importantNoticeTypes.add(Integer.parseInt(typeText));
        }
    }

    /**
     * 请求重要通告查询
     * @param index
     */
    public void requestNotice(int index) {
        OptionNotificationQueryBean bean = new OptionNotificationQueryBean();
        // Each call resets totalCount to index, so the running total continues from the page just
        // requested.
        totalCount = index;
        // start is a short, so an index above 32767 wraps to a negative value.
        bean.start = (short) index;
        bean.amount = 10; //每次请求10条
        // Reloads the types while the list is still empty, for example when the ini listed none at
        // onCreate.
        if (importantNoticeTypes != null && importantNoticeTypes.size() == 0) {
            loadNoticeTypes();
        }
        if (app != null && app.mHqNet != null) {
            // The shared net's handler is pointed here before each request so that the reply lands
            // in this service's handler.
            app.mHqNet.setHandler(handler);
            HqNetProcess.requestImportantNotice(app.mHqNet, bean, importantNoticeTypes, -4);
        }
    }
}
