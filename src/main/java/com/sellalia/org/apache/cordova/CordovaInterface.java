package com.sellalia.org.apache.cordova;

import android.app.Activity;

import java.util.concurrent.ExecutorService;

/**
 * What a plugin gets from its host screen: the activity and a pool for work off the main thread.
 */
public interface CordovaInterface {

    Activity getActivity();

    ExecutorService getThreadPool();
}
