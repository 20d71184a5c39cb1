/*
 * Serializes objects to JSON and parses JSON into ResultApi<T>, using one shared Gson instance.
 */
package com.travel.system.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.travel.system.response.ResultApi;

public class GsonUtil {
    private static final Gson gson = new Gson();

    public static String GsonString(Object object) {
        return gson.toJson(object);
    }

    public static <T> ResultApi<T> JsonToBean(String json, Class<T> cls) {
        // Builds the type ResultApi<cls> at runtime, so data is parsed as cls rather than as a
        // generic map.
        return gson.fromJson(json, TypeToken.getParameterized(ResultApi.class, cls).getType());
    }
}
