package com.sellalia.utils.rxjava;

/**
 * Work run by an RxTimer timer or on each interval tick.
 */
public interface TimerScheduler {

    void onSchedule();
}
