package com.sellalia.utils.rxjava;

import com.sellalia.common.bean.BrokersInfo;
import com.sellalia.utils.L;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

/**
 * One-shot timers and repeating intervals (times in ms) whose work runs on the main thread.
 * Each named timer keeps one subscription: starting it again stops the running one, and each
 * cancel method stops its own timer only. timer1 and timer2 timers are independent and are
 * stopped through the Disposable they return.
 */
public final class RxTimer {

    private static final String TAG = "RxTimer";

    private static Disposable timerDisposable;
    private static Disposable intervalDisposable;
    private static Disposable qqIntervalDisposableCTP;
    private static Disposable gpIntervalDisposableCTP;
    private static Disposable foregroundIntervalHQ;
    private static Disposable foregroundIntervalGP;
    private static Disposable foregroundIntervalQQ;
    private static Disposable foregroundTimerQQ;
    private static Disposable foregroundTimerGP;
    private static Disposable requestCodeTimerQQ;
    private static Disposable requestCodeTimerHq;

    private RxTimer() {
    }

    /**
     * Refresh period of the trade pages' polling.
     */
    public static final class TimeDelay {

        private static final long DEFAULT_PERIOD = 30000L;
        private static final long SHORT_PERIOD = 10000L;

        private TimeDelay() {
        }

        /**
         * 10 s for the brokers listed for a short period, 30 s for the others.
         */
        public static long getTimeRefreshPeriod() {
            return BrokersInfo.BrokersUtil.isTimeRefreshPeriod10Brokers() ? SHORT_PERIOD : DEFAULT_PERIOD;
        }
    }

    private static Disposable once(long milliseconds, Scheduler scheduler, TimerScheduler next) {
        return Observable.timer(milliseconds, TimeUnit.MILLISECONDS)
                .observeOn(scheduler == null ? AndroidSchedulers.mainThread() : scheduler)
                .subscribe(tick -> next.onSchedule(), error -> L.e(TAG, "timer: " + error.getMessage()));
    }

    private static Disposable repeat(long initialDelay, long period, TimerScheduler next) {
        return Observable.interval(initialDelay, period, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tick -> next.onSchedule(), error -> L.e(TAG, "interval: " + error.getMessage()));
    }

    private static void dispose(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * The shared one-shot timer; cancelTimer stops it.
     */
    public static void timer(long milliseconds, TimerScheduler next) {
        dispose(timerDisposable);
        timerDisposable = once(milliseconds, null, next);
    }

    public static void cancelTimer() {
        dispose(timerDisposable);
        timerDisposable = null;
    }

    /**
     * An independent one-shot timer observed on the given scheduler (the main thread for null).
     */
    public static Disposable timer1(long milliseconds, Scheduler scheduler, TimerScheduler next) {
        return once(milliseconds, scheduler, next);
    }

    /**
     * An independent one-shot timer on the main thread.
     */
    public static Disposable timer2(long milliseconds, TimerScheduler next) {
        return once(milliseconds, null, next);
    }

    /**
     * The trade pages' polling interval; cancelIntervalTimer stops it.
     */
    public static void interval(long initialDelay, long period, TimerScheduler next) {
        dispose(intervalDisposable);
        intervalDisposable = repeat(initialDelay, period, next);
    }

    public static void cancelIntervalTimer() {
        dispose(intervalDisposable);
        intervalDisposable = null;
    }

    /**
     * Drain of the options request queue (CTP brokers).
     */
    public static void intervalQqCTP(long initialDelay, long period, TimerScheduler next) {
        dispose(qqIntervalDisposableCTP);
        qqIntervalDisposableCTP = repeat(initialDelay, period, next);
    }

    public static Disposable getQqIntervalSubscriptionCTP() {
        return qqIntervalDisposableCTP;
    }

    public static void cancelQqIntervalTimerCTP() {
        dispose(qqIntervalDisposableCTP);
        qqIntervalDisposableCTP = null;
    }

    /**
     * Drain of the stock request queue (CTP brokers).
     */
    public static void intervalGpCTP(long initialDelay, long period, TimerScheduler next) {
        dispose(gpIntervalDisposableCTP);
        gpIntervalDisposableCTP = repeat(initialDelay, period, next);
    }

    public static Disposable getGpIntervalSubscriptionCTP() {
        return gpIntervalDisposableCTP;
    }

    public static void cancelGpIntervalTimerCTP() {
        dispose(gpIntervalDisposableCTP);
        gpIntervalDisposableCTP = null;
    }

    /**
     * Quote heartbeat loop.
     */
    public static void intervalForegroundHQ(long initialDelay, long period, TimerScheduler next) {
        dispose(foregroundIntervalHQ);
        foregroundIntervalHQ = repeat(initialDelay, period, next);
    }

    public static void cancelIntervalForegroundTimerHQ() {
        dispose(foregroundIntervalHQ);
        foregroundIntervalHQ = null;
    }

    /**
     * Stock trade heartbeat loop.
     */
    public static void intervalForegroundGP(long initialDelay, long period, TimerScheduler next) {
        dispose(foregroundIntervalGP);
        foregroundIntervalGP = repeat(initialDelay, period, next);
    }

    public static void cancelIntervalForegroundTimerGP() {
        dispose(foregroundIntervalGP);
        foregroundIntervalGP = null;
    }

    /**
     * Options trade heartbeat loop.
     */
    public static void intervalForegroundQQ(long initialDelay, long period, TimerScheduler next) {
        dispose(foregroundIntervalQQ);
        foregroundIntervalQQ = repeat(initialDelay, period, next);
    }

    public static void cancelIntervalForegroundTimerQQ() {
        dispose(foregroundIntervalQQ);
        foregroundIntervalQQ = null;
    }

    /**
     * Reply check after the options link comes back to the foreground.
     */
    public static void timerForegroundQQ(long milliseconds, TimerScheduler next) {
        dispose(foregroundTimerQQ);
        foregroundTimerQQ = once(milliseconds, null, next);
    }

    public static void cancelTimerForegroundQQ() {
        dispose(foregroundTimerQQ);
        foregroundTimerQQ = null;
    }

    /**
     * Reply check after the stock link comes back to the foreground.
     */
    public static void timerForegroundGP(long milliseconds, TimerScheduler next) {
        dispose(foregroundTimerGP);
        foregroundTimerGP = once(milliseconds, null, next);
    }

    public static void cancelTimerForegroundGP() {
        dispose(foregroundTimerGP);
        foregroundTimerGP = null;
    }

    /**
     * Check of unanswered options request codes.
     */
    public static void timerRequestCodeQQ(long milliseconds, TimerScheduler next) {
        dispose(requestCodeTimerQQ);
        requestCodeTimerQQ = once(milliseconds, null, next);
    }

    public static void cancelTimerRequestCodeQQ() {
        dispose(requestCodeTimerQQ);
        requestCodeTimerQQ = null;
    }

    /**
     * Check of unanswered quote request codes.
     */
    public static void timerRequestCodeHq(long milliseconds, TimerScheduler next) {
        dispose(requestCodeTimerHq);
        requestCodeTimerHq = once(milliseconds, null, next);
    }

    public static void cancelTimerRequestCodeHq() {
        dispose(requestCodeTimerHq);
        requestCodeTimerHq = null;
    }
}
