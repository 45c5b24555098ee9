/*
 * Parses a local-time timestamp text into epoch milliseconds.
 */
package com.garnetor.framework.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtil {
    private static final String FORMAT_DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    /**
     * 把本地时区的 "yyyy-MM-dd HH:mm:ss" 转为毫秒时间戳，格式不对时返回0
     */
    public static long getDateMills(String dateTime) {
        if (dateTime == null) {
            return 0;
        }
        // A new formatter on each call, since SimpleDateFormat keeps state while parsing;
        // Locale.US keeps the expected digits whatever the device locale.
        SimpleDateFormat format = new SimpleDateFormat(FORMAT_DATE_TIME, Locale.US);
        try {
            // trim lets surrounding spaces pass, and parse(String) ignores any text after the
            // seconds field.
            return format.parse(dateTime.trim()).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
