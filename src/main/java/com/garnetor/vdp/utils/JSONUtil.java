/*
 * Parses JSON into a given class with one shared Gson, turning null, blank or malformed input into
 * null instead of an exception.
 */
package com.garnetor.vdp.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * JSON工具类
 */
public class JSONUtil {

    private static final Gson gson = new Gson();

    /**
     * 把JSON字符串转成对象；空串或格式不对时返回null
     */
    public static <T> T fromJson(String json, Class<T> cls) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        try {
            return gson.fromJson(json, cls);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
