/*
 * Keeps one cached pool of daemon threads named ql-pool, created lazily. execute creates the pool
 * when needed; stopAll interrupts its jobs and drops it, so the next execute starts a fresh pool.
 */
package com.sellalia.common.net.netty.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background pool for connects and short network jobs.
 */
public class ThreadPoolManager {
    private static ThreadPoolManager instance;
    private ExecutorService executor;

    public static synchronized ThreadPoolManager getInstance() {
        if (instance == null) {
            instance = new ThreadPoolManager();
        }
        return instance;
    }

    /**
     * 创建线程池（已存在时不变）
     */
    public synchronized void init() {
        // A pool that was shut down is also replaced, so execute does not submit to a dead
        // executor.
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newCachedThreadPool(job -> {
                Thread thread = new Thread(job, "ql-pool");
                thread.setDaemon(true);
                return thread;
            });
        }
    }

    /**
     * Every method is synchronized, so stopAll cannot run between this init and the submit.
     */
    public synchronized void execute(Runnable task) {
        init();
        executor.execute(task);
    }

    /**
     * 停止所有正在执行和等待的任务，下次 execute 时重新创建线程池
     */
    public synchronized void stopAll() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }
}
