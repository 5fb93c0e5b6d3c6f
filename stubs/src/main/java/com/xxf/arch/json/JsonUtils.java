// Stand-in for the xxf app framework (not served): JSON helpers, handed on to Gson.
package com.xxf.arch.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

public final class JsonUtils {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private JsonUtils() {
    }

    public static String toJsonString(Object src) {
        return GSON.toJson(src);
    }

    public static <T> T toBean(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    /**
     * Reads a generic type: raw with typeArguments, e.g. StoreChainInfoDTO&lt;T&gt;.
     */
    public static <R> R toBean(String json, Class<?> raw, Type... typeArguments) {
        return GSON.fromJson(json, TypeToken.getParameterized(raw, typeArguments).getType());
    }

    public static <K, V> Map<K, V> toMap(String json, TypeToken<Map<K, V>> typeToken) {
        return GSON.fromJson(json, typeToken.getType());
    }
}
