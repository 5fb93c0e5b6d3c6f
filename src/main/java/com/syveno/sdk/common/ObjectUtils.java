package com.syveno.sdk.common;

import com.xxf.arch.json.JsonUtils;

public final class ObjectUtils {
    private ObjectUtils() {
    }

    /**
     * @throws NullPointerException with message when obj is null
     */
    public static <T> T requireNonNull(T obj, String message) {
        if (obj == null) {
            throw new NullPointerException(message);
        }
        return obj;
    }

    /**
     * Copies the fields of src into a new instance of target (e.g. a subclass of src's class).
     */
    public static <T> T convert(Object src, Class<T> target) {
        return JsonUtils.toBean(JsonUtils.toJsonString(src), target);
    }
}
