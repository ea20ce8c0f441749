/*
 * Runs one timer per Hq group (2, 6 and 7), each with its own executor and running flag.
 * startReconnectTask starts a group only when three things hold: hqConnectStatus is on, the SDK is
 * initialised (SDK mode) or the app is in the foreground, and a network is connected. Each timer
 * runs every 5 s until its group's NettyManager connection reports connected, then stops itself
 * through stopReconnectTask. Group 2 also calls certHqLogin at that point unless isSplashInit is
 * set. Both methods are synchronized on the singleton, so starting and stopping a group never
 * interleave, and ability values other than 2, 6 and 7 are ignored.
 */
package com.sellalia.common.reconnect;

import android.os.SystemClock;

import com.sellalia.common.app.Foreground;
import com.sellalia.common.app.QLOptionsSDK;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.common.net.netty.common.NettyBaseNet;
import com.sellalia.utils.L;
import com.sellalia.utils.NetUtils;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * 行情自动重连
 */

public class HqReconnectNetty {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static HqReconnectNetty instance;

    private String TAG = "QLHQConnect";  //用来标示行情连接相关操作

    //行情 线程
    private ScheduledExecutorService hqScheduler;
    /**
     * volatile because the timer thread reads these flags while start and stop write them from the
     * callers' threads.
     */
    private volatile boolean hqTaskRunning = false;

    private ScheduledExecutorService hq1Scheduler;
    private volatile boolean hq1TaskRunning = false;

    private ScheduledExecutorService hq2Scheduler;
    private volatile boolean hq2TaskRunning = false;

    public static HqReconnectNetty getInstance() {
        if (instance == null) {
            instance = new HqReconnectNetty();
        }
        return instance;
    }

    /**
     * 开始行情重连定时器
     *
     * @param ability 分组
     */
    public synchronized void startReconnectTask(int ability) {
        // In SDK mode the SDK must be initialised; otherwise the app must be in the foreground. In
        // both modes hqConnectStatus must be true.
        if (QlMobileApp.getInstance().isSdk) {
            if (!QLOptionsSDK.getInstance().hqConnectStatus
                || !QLOptionsSDK.getInstance().isInitSDK){
                return;
            }
        } else {
            if (!QLOptionsSDK.getInstance().hqConnectStatus
                || Foreground.defaultInstance().appBackground){
                return;
            }
        }
        // Without a network nothing starts; NetworkChangedReceiver calls this again on the next
        // connectivity change.
        if (NetUtils.isNetWorkConnected(QlMobileApp.getInstance().getContext())) {
            // 2、6、7 为三个行情分组
            if (ability == 2) {
                // A running group is left alone, so repeated calls (the receiver starts all three
                // groups each time) do not stack timers.
                if (hqTaskRunning) {
                    return;
                }
                // Clears any leftover executor before a new one is built.
                stopReconnectTask(ability);
                hqTaskRunning = true;
                // The executor has 10 core threads and a plain Thread factory, but only this one
                // periodic task is submitted to it.
                hqScheduler = new ScheduledThreadPoolExecutor(10, (ThreadFactory) Thread::new);
                // The first run starts at once (delay 0), and each later run starts 5000 ms after
                // the previous one finishes; with the 500 ms sleep inside, that makes about 5.5 s
                // per cycle.
                hqScheduler.scheduleWithFixedDelay(() -> {
                    // Everything is caught because an exception escaping a scheduleWithFixedDelay
                    // task cancels all its later runs.
                    try {
                        L.i(TAG, "网络连接>>>行情网络重连定时器运行中>>>" + hqTaskRunning);
                        // The flag is checked again because stopReconnectTask may have cleared it
                        // while this run was waiting.
                        if (!hqTaskRunning
                                || !NetUtils.isNetWorkConnected(QlMobileApp.getInstance().getContext())) {
                            return;
                        }
                        L.i(TAG, "网络连接>>>SOCKET>>>行情已断开连接>>>定时器>>>开始重新连接>>>");
                        NettyBaseNet net = NettyManager.getInstance().getHqNet();
                        SystemClock.sleep(500);
                        // Still disconnected: this run returns and the timer tries again on the
                        // next cycle.
                        if (net == null || !net.isConnected()) {
                            return;
                        }
                        // Only group 2 sends certHqLogin once connected, and it skips it when
                        // isSplashInit is set.
                        if (!QlMobileApp.getInstance().isSplashInit) {
                            QlMobileApp.getInstance().certHqLogin();
                        }
                        // The timer shuts itself down once the connection is up; a later
                        // startReconnectTask builds a fresh executor.
                        stopReconnectTask(ability);
                    } catch (Exception e) {
                        L.e(e.getMessage());
                    }
                }, 0, 5000, TimeUnit.MILLISECONDS);
            } else if (ability == 6) {
                // Groups 6 and 7 repeat group 2's steps with their own flag and executor, without
                // the certHqLogin step.
                if (hq1TaskRunning) {
                    return;
                }
                stopReconnectTask(ability);
                hq1TaskRunning = true;
                hq1Scheduler = new ScheduledThreadPoolExecutor(10, (ThreadFactory) Thread::new);
                hq1Scheduler.scheduleWithFixedDelay(() -> {
                    try {
                        L.i(TAG, "网络连接>>>行情1网络重连定时器运行中>>>" + hq1TaskRunning);
                        if (!hq1TaskRunning
                                || !NetUtils.isNetWorkConnected(QlMobileApp.getInstance().getContext())) {
                            return;
                        }
                        L.i(TAG, "网络连接>>>SOCKET>>>行情1已断开连接>>>定时器>>>开始重新连接>>>");
                        // Group 6 waits on getHqNet1, and group 7 below on getHqNet2.
                        NettyBaseNet net = NettyManager.getInstance().getHqNet1();
                        SystemClock.sleep(500);
                        if (net == null || !net.isConnected()) {
                            return;
                        }
                        stopReconnectTask(ability);
                    } catch (Exception e) {
                        L.e(e.getMessage());
                    }
                }, 0, 5000, TimeUnit.MILLISECONDS);
            } else if (ability == 7) {
                if (hq2TaskRunning) {
                    return;
                }
                stopReconnectTask(ability);
                hq2TaskRunning = true;
                hq2Scheduler = new ScheduledThreadPoolExecutor(10, (ThreadFactory) Thread::new);
                hq2Scheduler.scheduleWithFixedDelay(() -> {
                    try {
                        L.i(TAG, "网络连接>>>行情2网络重连定时器运行中>>>" + hq2TaskRunning);
                        if (!hq2TaskRunning
                                || !NetUtils.isNetWorkConnected(QlMobileApp.getInstance().getContext())) {
                            return;
                        }
                        L.i(TAG, "网络连接>>>SOCKET>>>行情2已断开连接>>>定时器>>>开始重新连接>>>");
                        NettyBaseNet net = NettyManager.getInstance().getHqNet2();
                        SystemClock.sleep(500);
                        if (net == null || !net.isConnected()) {
                            return;
                        }
                        stopReconnectTask(ability);
                    } catch (Exception e) {
                        L.e(e.getMessage());
                    }
                }, 0, 5000, TimeUnit.MILLISECONDS);
            }
        }
    }

    /**
     * 停止对应分组心跳重连定时器
     *
     * @param ability 分组
     */
    public synchronized void stopReconnectTask(int ability) {
        // The flag is cleared even when no executor exists, so a run already waiting returns at
        // its flag check.
        if (ability == 2) {
            hqTaskRunning = false;
            if (hqScheduler != null) {
                // shutdownNow cancels later runs, and nulling the field marks the group as stopped
                // for the next start.
                hqScheduler.shutdownNow();
                hqScheduler = null;
                L.i(TAG, "网络连接>>>行情>>>定时器>>>关闭>>>");
            }
        } else if (ability == 6) {
            hq1TaskRunning = false;
            if (hq1Scheduler != null) {
                hq1Scheduler.shutdownNow();
                hq1Scheduler = null;
                L.i(TAG, "网络连接>>>行情1>>>定时器>>>关闭>>>");
            }
        } else if (ability == 7) {
            hq2TaskRunning = false;
            if (hq2Scheduler != null) {
                hq2Scheduler.shutdownNow();
                hq2Scheduler = null;
                L.i(TAG, "网络连接>>>行情2>>>定时器>>>关闭>>>");
            }
        }
    }
}
