/*
 * Keeps a static reference to the running application for global context and toasts, starts crash
 * reporting, and tracks foreground and background state from activity pause and resume calls.
 * Activities call startActivityTransitionTimer when paused and stopActivityTransitionTimer when
 * resumed. If no resume comes within two seconds of a pause, the posted task marks the app as in
 * background and calls onGotoBackground. The next resume then clears the flag and calls
 * onGotoForeground.
 */
package com.garnetor.framework.base;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import org.acra.ACRA;

/**
 * Application基类：保存全局context，初始化崩溃上报（ACRA读取子类上的@ReportsCrashes），
 * 并根据Activity切换判断程序进入后台/回到前台。
 */
public abstract class BaseApp extends Application {
    // Activity暂停后超过这个时间没有其他Activity恢复，视为进入后台
    private static final long MAX_ACTIVITY_TRANSITION_TIME_MS = 2000;

    /**
     * Set in attachBaseContext already, so context() works during ACRA.init and before onCreate
     * runs.
     */
    private static BaseApp _app;

    public boolean wasInBackground = false; // 程序是否处于后台

    private Handler mHandler;
    private final Runnable mActivityTransitionTask = new Runnable() {
        @Override
        public void run() {
            wasInBackground = true;
            onGotoBackground();
        }
    };

    /**
     * 每个进程创建时调用
     */
    protected abstract void onCreateProcess();

    /**
     * 程序进入后台
     */
    protected abstract void onGotoBackground();

    /**
     * 程序从后台回到前台
     */
    protected abstract void onGotoForeground();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        _app = this;
        // ACRA 4.x reads @ReportsCrashes from getClass(), so the subclass's annotation applies.
        ACRA.init(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        _app = this;
        onCreateProcess();
    }

    /**
     * 全局的application context
     */
    public static Context context() {
        return _app;
    }

    /**
     * 显示提示信息，可在任意线程调用
     */
    public static void showToast(final String msg) {
        // Before the application is attached there is no context to build the toast with, so the
        // message is dropped.
        if (_app == null) {
            return;
        }
        // On the main thread the toast is shown at once; calls from other threads are posted to
        // the main looper instead.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(_app, msg, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(_app, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Activity进入pause时调用：宽限时间后仍没有Activity恢复，则视为进入后台
     */
    public void startActivityTransitionTimer() {
        Handler handler = getHandler();
        // Only one pending task: a later pause restarts the grace period.
        handler.removeCallbacks(mActivityTransitionTask);
        handler.postDelayed(mActivityTransitionTask, MAX_ACTIVITY_TRANSITION_TIME_MS);
    }

    /**
     * Activity进入resume时调用：取消计时，若之前处于后台则回调回到前台
     */
    public void stopActivityTransitionTimer() {
        getHandler().removeCallbacks(mActivityTransitionTask);
        // Only a resume after the background task has actually run reports a return to the
        // foreground. Switching between activities inside the grace period reports nothing.
        if (wasInBackground) {
            wasInBackground = false;
            onGotoForeground();
        }
    }

    /**
     * Created on first use on the main looper, so the transition task runs on the main thread
     * whichever thread starts the timer.
     */
    private Handler getHandler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        return mHandler;
    }
}
