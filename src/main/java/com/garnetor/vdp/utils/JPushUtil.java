/*
 * Installs a basic JPush notification builder with the given status bar icon as the default for
 * incoming push notifications.
 */
package com.garnetor.vdp.utils;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

/**
 * JPush 相关设置
 */
public class JPushUtil {

    /**
     * 设置推送通知的默认样式（状态栏图标）
     */
    public static void setDefaultNotification(Context context, int iconRes) {
        JPushInterface.BasicPushNotificationBuilder builder =
                new JPushInterface.BasicPushNotificationBuilder(context);
        builder.statusBarDrawable = iconRes;
        // Each call installs a new builder as the default.
        JPushInterface.setDefaultPushNotificationBuilder(builder);
    }
}
