/*
 * Classifies the active connection into a small integer scale that callers can compare as a rough
 * speed. It asks ConnectivityManager for the active network. A missing service, no network, or a
 * network that isn't connected gives 0, and any non-mobile transport gives 1. Mobile connections
 * are bucketed by their subtype in the telephony switch.
 */
package com.garnetor.framework.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络工具
 */
public class NetUtil {
    private static final int NETWORK_NONE = 0; // 无网络
    private static final int NETWORK_WIFI = 1; // wifi及有线等非移动网络
    private static final int NETWORK_2G = 2;
    private static final int NETWORK_3G = 3;
    /**
     * The only public level; callers get every other value as a plain int.
     */
    public static final int NETWORK_4G = 4; // 4G及更快的移动网络

    /**
     * 当前网络类型：0 无网络，1 wifi，2 2G(及未知移动网络)，3 3G，4 4G/5G
     */
    public static int getNetWorkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return NETWORK_NONE;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as none.
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        // Ethernet, Bluetooth and any other non-mobile type all count as 1, not only Wi-Fi.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NETWORK_WIFI;
        }
        // Example: an HSPAP subtype gives 3 and NR gives 4.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
            case TelephonyManager.NETWORK_TYPE_NR:
                return NETWORK_4G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return NETWORK_3G;
            // Any subtype not listed, including GPRS, EDGE and unknown, falls to 2.
            default:
                return NETWORK_2G;
        }
    }
}
