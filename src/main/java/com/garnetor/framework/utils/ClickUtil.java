/*
 * Decides whether a click should be ignored by remembering the last accepted view and when it was
 * accepted, both held in static fields guarded by the class lock. isFastClick compares each click
 * against them and records only accepted clicks, while init clears them so the next click is
 * always accepted.
 */
package com.garnetor.framework.utils;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * 防止快速重复点击：同一个控件在500ms内的第二次点击视为快速点击
 */
public class ClickUtil {
    private static final long FAST_CLICK_INTERVAL = 500; // ms

    /**
     * Weak so the remembered view is not kept reachable; a collected view counts as no previous
     * click.
     */
    private static WeakReference<View> lastClickView;
    private static long lastClickTime;

    /**
     * 页面恢复时重置点击记录
     */
    public static synchronized void init(Context context) {
        lastClickView = null;
        lastClickTime = 0;
    }

    /**
     * @return true 表示快速点击，应忽略本次点击
     */
    public static synchronized boolean isFastClick(Context context, View view) {
        long now = SystemClock.elapsedRealtime();
        View lastView = lastClickView == null ? null : lastClickView.get();
        // Example: clicks on one view at 1000 ms and 1400 ms give false then true; a click at 1600
        // ms still compares with 1000 and is accepted.
        if (lastView != null && lastView == view && now - lastClickTime < FAST_CLICK_INTERVAL) {
            // A dropped click does not restart the interval.
            return true;
        }
        lastClickView = new WeakReference<>(view);
        lastClickTime = now;
        return false;
    }
}
