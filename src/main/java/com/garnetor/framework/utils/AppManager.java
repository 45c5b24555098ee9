/*
 * Singleton list of live activities, created on first use, that lets all of them be finished at
 * once. Adding and removing lock on the list. AppExit copies and clears the list under the same
 * lock, then finishes the activities on the main thread.
 */
package com.garnetor.framework.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity管理栈，用于退出应用
 */
public class AppManager {
    private static AppManager instance;
    private final List<Activity> activityStack = new ArrayList<>();

    private AppManager() {
    }

    public static synchronized AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /**
     * 添加Activity到栈
     */
    public void addActivity(Activity activity) {
        synchronized (activityStack) {
            // A null activity and one already in the list are ignored, so each activity appears
            // only once.
            if (activity != null && !activityStack.contains(activity)) {
                activityStack.add(activity);
            }
        }
    }

    /**
     * 从栈中移除Activity
     */
    public void removeActivity(Activity activity) {
        synchronized (activityStack) {
            activityStack.remove(activity);
        }
    }

    /**
     * 退出应用：结束栈中所有Activity。可从任意线程调用，结束动作在主线程执行。
     */
    public void AppExit() {
        Runnable finishAll = new Runnable() {
            @Override
            public void run() {
                List<Activity> activities;
                synchronized (activityStack) {
                    // The copy lets the loop run without holding the lock, and clearing here means
                    // later removeActivity calls find nothing to remove.
                    activities = new ArrayList<>(activityStack);
                    activityStack.clear();
                }
                for (Activity activity : activities) {
                    // Activities that are already finishing are skipped.
                    if (!activity.isFinishing()) {
                        activity.finish();
                    }
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            finishAll.run();
        } else {
            new Handler(Looper.getMainLooper()).post(finishAll);
        }
    }
}
