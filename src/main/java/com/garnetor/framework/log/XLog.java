/*
 * Static wrappers around android.util.Log, one per log level. Extra error overloads take the tag
 * from an object's class or use a fixed default tag.
 */
package com.garnetor.framework.log;

import android.util.Log;

/**
 * 日志输出，封装android.util.Log
 */
public class XLog {
    private static final String DEFAULT_TAG = "XLog";

    public static void v(String tag, String msg) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * 以对象的类名作为tag
     */
    public static void e(Object obj, String msg) {
        // A null object falls back to the default tag instead of throwing.
        e(obj == null ? DEFAULT_TAG : obj.getClass().getSimpleName(), msg);
    }

    public static void e(String msg) {
        e(DEFAULT_TAG, msg);
    }
}
