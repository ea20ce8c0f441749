package com.sellalia.org.apache.cordova;

import android.app.Activity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * CordovaInterface for a screen hosting a Cordova web view.
 */
public class CordovaInterfaceImpl implements CordovaInterface {

    private final Activity activity;
    // Idle threads end after a minute, so nothing has to shut the pool down.
    private final ExecutorService threadPool = Executors.newCachedThreadPool();

    public CordovaInterfaceImpl(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public ExecutorService getThreadPool() {
        return threadPool;
    }
}
