package com.sellalia.common.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.NoticeInfo;
import com.sellalia.common.bean.OptionNotificationQueryBean;
import com.sellalia.common.constant.SqliteOperation;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.event.Hq26Event;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.STD;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Loads the important notices after the T-menu: pages through the notice query [145,29] ten at a
 * time, hands each page to SqliteOperation, and posts Hq26Event once everything is stored.
 */
public final class RequestImportantNoticeInfor {

    private static final String TAG = "RequestImportantNotice";
    /**
     * Tag of the requests, checked on the replies.
     */
    private static final int PAGE_ID = -4;
    private static final int PAGE_SIZE = 10;
    /**
     * SqliteOperation reports the end of its notice thread with this message.
     */
    private static final int MSG_SAVED = 1000;
    private static final long STOP_DELAY = 1000L;

    @SuppressLint("StaticFieldLeak")
    private static RequestImportantNoticeInfor instance;

    private final Context context;
    private final QlMobileApp app;
    private final List<Integer> noticeTypes = new ArrayList<>();
    private SqliteOperation sqliteOperation;
    private int received;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SAVED) {
                EventBus.getDefault().post(new Hq26Event());
            }
        }
    };

    private RequestImportantNoticeInfor(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        app = QlMobileApp.getInstance();
    }

    /**
     * The first context is kept for the life of the process.
     */
    public static synchronized RequestImportantNoticeInfor getInstance(Context context) {
        if (instance == null) {
            instance = new RequestImportantNoticeInfor(context);
        }
        return instance;
    }

    /**
     * Starts a fresh load from the first notice.
     */
    public void start() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        sqliteOperation = SqliteOperation.getInstance(context);
        sqliteOperation.setHandler(handler);
        sqliteOperation.startNoticeThread();
        received = 0;
        request(0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent event) {
        if (event.getType() != 0 || event.getArg2() != 145 || event.getArg1() != 29) {
            return;
        }
        if (event.getWhat() == 102) {
            L.e(TAG, "notice query failed: " + event.getObj());
            finish();
            return;
        }
        if (event.getWhat() != 100 || !(event.getObj() instanceof NoticeInfo)) {
            return;
        }
        NoticeInfo page = (NoticeInfo) event.getObj();
        if (page.pageId != PAGE_ID) {
            return;
        }
        received += page.pkgNum;
        boolean last = page.pkgNum < PAGE_SIZE;
        // The stored list is written only with the last page; earlier pages are collected.
        sqliteOperation.addStockList(page.infos, last);
        if (last) {
            finish();
        } else {
            request(received);
        }
    }

    /**
     * Stops listening; a second later the notice thread is told to finish, which gives it time to
     * store the last page, and then reports MSG_SAVED.
     */
    private void finish() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        handler.postDelayed(() -> {
            if (sqliteOperation != null) {
                sqliteOperation.stopAndNotify();
            }
        }, STOP_DELAY);
    }

    private void request(int start) {
        if (noticeTypes.isEmpty()) {
            loadNoticeTypes();
        }
        if (app.mHqNet == null) {
            finish();
            return;
        }
        OptionNotificationQueryBean bean = new OptionNotificationQueryBean();
        bean.start = (short) start;
        bean.amount = PAGE_SIZE;
        HqNetProcess.requestImportantNotice(app.mHqNet, bean, noticeTypes, PAGE_ID);
    }

    /**
     * Notice types of the trade config's "opt_重要通告查询" (cN = name,type).
     */
    private void loadNoticeTypes() {
        MIniFile ini = app.getTradMIniFile();
        if (ini == null) {
            return;
        }
        int count = ini.ReadInt("opt_重要通告查询", "cn", 0);
        for (int i = 1; i <= count; i++) {
            String text = ini.ReadString("opt_重要通告查询", "c" + i, "");
            try {
                noticeTypes.add(Integer.parseInt(STD.getValue(text, 2, ',').trim()));
            } catch (NumberFormatException e) {
                L.e(TAG, "notice type " + text + ": " + e.getMessage());
            }
        }
    }
}
