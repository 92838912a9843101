/*
 * Parses a JSON string into an instance of the given class with Gson, printing and swallowing any
 * parse error so the caller gets null.
 */
package com.ixnera.jishi.utils;

import com.google.gson.Gson;

/**
 * JSON 转对象.
 */
public class NetworkUtil {
    /**
     * @return 解析出的对象, 出错时为 null
     */
    public static <T> T getObjFromJson(String jsonString, Class<T> cls) {
        T obj = null;
        try {
            obj = new Gson().fromJson(jsonString, cls);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }
}
