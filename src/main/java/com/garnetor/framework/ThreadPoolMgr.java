/*
 * Hands out two separate cached thread pools through synchronized static getters, each created on
 * first use, so callers can keep unrelated work apart.
 */
package com.garnetor.framework;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池管理。两个线程池都是可伸缩的多线程池，长时间占用线程的任务（如超时检测）不会阻塞其他任务。
 */
public class ThreadPoolMgr {
    private static ExecutorService mCustomThreadPool;
    private static ExecutorService mCustomThreadPool2;

    public static synchronized ExecutorService getCustomThreadPool() {
        // A pool that a caller has shut down is replaced with a new one, so the getter does not
        // return an executor that was already shut down when it was called.
        if (mCustomThreadPool == null || mCustomThreadPool.isShutdown()) {
            mCustomThreadPool = Executors.newCachedThreadPool();
        }
        return mCustomThreadPool;
    }

    public static synchronized ExecutorService getCustomThreadPool2() {
        if (mCustomThreadPool2 == null || mCustomThreadPool2.isShutdown()) {
            mCustomThreadPool2 = Executors.newCachedThreadPool();
        }
        return mCustomThreadPool2;
    }
}
