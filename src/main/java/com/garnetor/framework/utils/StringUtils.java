/*
 * String helpers for blank checks, lenient integer parsing and random ids.
 */
package com.garnetor.framework.utils;

import java.util.UUID;

/**
 * 字符串工具
 */
public class StringUtils {

    /**
     * null、空串或只含空白字符时返回true
     */
    public static boolean isEmpty(String input) {
        if (input == null || input.length() == 0) {
            return true;
        }
        for (int i = 0; i < input.length(); i++) {
            if (!Character.isWhitespace(input.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 转为整数，无法转换时返回0
     */
    public static int toInt(String str) {
        if (str == null) {
            return 0;
        }
        try {
            // Example: " 42 " gives 42, while "4.2", "" or a value beyond int range give 0, the
            // same as a real "0".
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 新的随机UUID字符串
     */
    public static String newUuid() {
        return UUID.randomUUID().toString();
    }
}
