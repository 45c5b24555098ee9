/*
 * Stand-in for the MediaTek Elian smart-connection library (com.mediatek.elian.ElianNative, a JNI
 * class over libelianjni.so, which is not served). The real library broadcasts the Wi-Fi name and
 * password over the air so that a device without a network can pick them up. This stand-in keeps
 * the Wi-Fi name and password it was asked to send, and returns the library's success code (0) as the
 * callers expect.
 */
package com.mediatek.elian;

import android.util.Log;

/**
 * Every call returns 0 without loading or calling native code; the start call only stores the name
 * and password in static fields, which the two getters read back even after the stop call clears
 * the flag.
 */
public class ElianNative {

    private static final String TAG = "ElianNative";

    /**
     * the library's return value for success
     */
    private static final int OK = 0;

    private static volatile String sendingSsid;
    private static volatile String sendingPwd;
    private static volatile boolean sending;

    public ElianNative() {
    }

    /**
     * target: the device to address (null for all); sendV1 / sendV4: which protocol versions to
     * send (1 on, 0 off).
     */
    public int InitSmartConnection(String target, int sendV1, int sendV4) {
        Log.i(TAG, "InitSmartConnection target=" + target + " v1=" + sendV1 + " v4=" + sendV4);
        return OK;
    }

    /**
     * Starts sending; it goes on until StopSmartConnection.
     */
    public int StartSmartConnection(String ssid, String password, String custom, byte authMode) {
        Log.i(TAG, "StartSmartConnection ssid=" + ssid + " custom=" + custom + " auth=" + authMode);
        synchronized (ElianNative.class) {
            sendingSsid = ssid;
            sendingPwd = password;
            sending = true;
        }
        return OK;
    }

    public int StopSmartConnection() {
        synchronized (ElianNative.class) {
            if (sending) {
                Log.i(TAG, "StopSmartConnection ssid=" + sendingSsid);
            }
            sending = false;
        }
        return OK;
    }

    /**
     * The Wi-Fi name last sent (still kept after the sending stopped), or null.
     */
    public static String getSentSsid() {
        return sendingSsid;
    }

    /**
     * The password last sent, or null.
     */
    public static String getSentPwd() {
        return sendingPwd;
    }
}
