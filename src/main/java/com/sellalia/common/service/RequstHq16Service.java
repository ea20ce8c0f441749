/*
 * Started service that requests QuanXi records for every code in the in-memory T menu and stores
 * the first qualifying record of each reply. onCreate makes it foreground on Android 8.0 and later
 * and registers with EventBus. It then sends one request per menu entry, tagged pageId -3, and
 * schedules a stop after 40 seconds. onEvent queues replies on the handler, which passes tagged
 * funcNo 16 replies to handleQuanXiList. Accepted records accumulate in quanXiInfos, and the whole
 * list is handed to SQLite on each addition; onDestroy unregisters.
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

import cn.seldato.skin.manager.util.StringUtils;

import com.google.gson.Gson;
import com.sellalia.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.QuanXiBean;
import com.sellalia.common.bean.QuanXiInfo;
import com.sellalia.common.bean.QuanXiList;
import com.sellalia.common.bean.TMenu;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.constant.SqliteOperation;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.L;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Deprecated
public final class RequstHq16Service extends Service {

    /**
     * Set in onCreate before requestQuanXi runs; requestQuanXi and handleQuanXiList both read
     * through it.
     */
    private QlMobileApp app;

    //权息list
    private final List<QuanXiInfo> quanXiInfos = new ArrayList<>();

    /**
     * The service is only started, never bound, so binding returns no interface.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // A service started with startForegroundService must call startForeground soon afterwards
        // or the system raises an error, so this runs first; the low-importance channel keeps the
        // notification quiet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //设置service为前台服务
                String NOTIFICATION_CHANNEL_ID = "service_03";
                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
                manager.createNotificationChannel(notificationChannel);
                Notification notification = new Notification.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID).build();
                startForeground(1, notification);
            }
        }

        // Registration comes before requestQuanXi so that replies to the requests can reach
        // onEvent.
        try {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }

        app = QlMobileApp.getInstance();

        requestQuanXi();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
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

        // This filter passes any event with exeType 145 or funcNo 16; the handler then requires
        // both, plus what 100 and pageId -3.
        if (exeType == 145 || funcNo == 16) {
            Message msg = new Message();
            msg.arg1 = funcNo;
            msg.arg2 = exeType;
            msg.obj = event.getObj();
            msg.what = flag;
            handler.sendMessage(msg);
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * 倒序遍历权息明细，找到第一条有权息变动且日期不早于当天的记录，补全名称后持久化存储
     *
     * @param quanXiList
     */
    public void handleQuanXiList(QuanXiList quanXiList) {
        // The menu is parsed from the txbj_menu JSON stored by RequestTmenuInfor and is used only
        // to copy names onto records.
        SqliteOperation sqliteOperation = SqliteOperation.getInstance(getApplicationContext());
        String txbj_menu = app.spUtils.getString("txbj_menu");
        TMenu menu = new Gson().fromJson(txbj_menu, TMenu.class);

        L.e("RequstHq16Service", "145,16");
        if (quanXiList != null) {
            List<QuanXiInfo> quanXiInfoList = quanXiList.qxDetails;
            if (quanXiInfoList != null && quanXiInfoList.size() > 0) {
                for (int i = quanXiInfoList.size() - 1; i >= 0; i--) {
                    QuanXiInfo quanXiInfo = quanXiInfoList.get(i);
                    // A record qualifies when any of its five amounts is non-zero.
                    if (quanXiInfo != null && (quanXiInfo.sgNume != 0 || quanXiInfo.pgNume != 0 || quanXiInfo.pgPrice != 0 || quanXiInfo.bonus != 0 || quanXiInfo.zzNume != 0)) {
                        String date = DateUtils.getCurDate();
                        int curDate = Integer.parseInt(date);
                        // Dates compare as integers with today's date; a qualifying record dated
                        // earlier is skipped, and the scan continues toward the start.
                        if (quanXiInfo.data >= curDate) {
                            if (menu != null && menu.menuList != null && menu.menuList.size() > 0) {
                                for (TypeTmenu menu1 : menu.menuList) {
                                    // Codes are compared after trimming; if several menu entries
                                    // match, the last one's name is kept.
                                    if (!StringUtils.isEmpty(menu1.code) && !StringUtils.isEmpty(quanXiInfo.zqdm) && menu1.code.trim().equals(quanXiInfo.zqdm.trim())) {
                                        quanXiInfo.zqmc = menu1.name;
                                    }
                                }
                            }
                            // At most one record per reply is kept, because the break ends the
                            // scan. For example, with details [A past, B future, both non-zero, C
                            // all zero], the scan from the end skips C, keeps B and never reaches
                            // A.
                            quanXiInfos.add(quanXiInfo);
                            // The whole accumulated list is passed each time, so each accepted
                            // reply adds one record to what is handed over.
                            sqliteOperation.setQuanXiList(quanXiInfos);
                            break;
                        }
                    }
                }
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {

        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {

            L.i("RequstHq16Service", "what:" + msg.what + " arg1:" + msg.arg1);
            switch (msg.what) {
                case 100://接收、解析返回数据
                    if (msg.arg1 == 16 && msg.arg2 == 145) {
                        QuanXiList quanXiList = (QuanXiList) msg.obj;
                        if(quanXiList != null && quanXiList.pageId == -3) {
                            handleQuanXiList(quanXiList);
                        }
                    }
                    break;
                // Sent by the 40-second timer in requestQuanXi; once stopSelf leads to onDestroy,
                // EventBus delivery to this service ends.
                case 1000:
                {
                    stopSelf();
                }
                break;
            }
        }
    };

    private void requestQuanXi() {
        // With no menu, nothing is requested and the 40-second stop is not scheduled.
        if (app != null && app.mTMenu != null && app.mTMenu.menuList != null && app.mTMenu.menuList.size() > 0) {
            // Cleared so that records from an earlier run of the same instance are not handed over
            // again.
            quanXiInfos.clear();
            for (TypeTmenu tmenuData : app.mTMenu.menuList) {
                // A null entry ends the method, so later entries are not requested and the stop
                // timer is not scheduled.
                if(tmenuData == null)
                    return;
                QuanXiBean quanXiBean = new QuanXiBean();
                quanXiBean.code = tmenuData.code;
                quanXiBean.market = tmenuData.market;
                quanXiBean.type = 1;
                quanXiBean.isReturnLastDate = 1;
                if (app != null && app.mHqNet != null) {
                    // The handler checks for tag -3 before accepting a reply.
                    HqNetProcess.requestQuanXi(app.mHqNet, quanXiBean, -3);
                }
            }

            //40秒后停止服务
            handler.sendEmptyMessageDelayed(1000, 40 * 1000);
        }
    }
}
