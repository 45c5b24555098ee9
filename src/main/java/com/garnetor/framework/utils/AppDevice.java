/*
 * Static lookups of the package version, the uid and the screen width. All of them go through the
 * global context from BaseApp, so the application must be attached first.
 */
package com.garnetor.framework.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.garnetor.framework.base.BaseApp;

/**
 * 应用及设备信息
 */
public class AppDevice {

    /**
     * 应用版本名，取不到时返回空串
     */
    public static String getVersionName() {
        Context context = BaseApp.context();
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName can be null in the package info, so null maps to an empty string, the
            // same result as a failed lookup.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 应用的uid，用于流量统计
     */
    public static int getAppUid() {
        return BaseApp.context().getApplicationInfo().uid;
    }

    /**
     * 屏幕宽度，像素
     */
    public static int getScreenWidth() {
        return BaseApp.context().getResources().getDisplayMetrics().widthPixels;
    }
}
