/*
 * Adjusts the shared Gson builder so that characters such as < > & = are written as-is instead of
 * as unicode escapes.
 */
package com.syveno.sdk.http;

import com.google.gson.GsonBuilder;

import io.reactivex.functions.Function;

/**
 * 所有Api共用的Gson配置：签过名的字段原样收发
 */
public class GlobalGsonConvertInterceptor implements Function<GsonBuilder, GsonBuilder> {

    @Override
    public GsonBuilder apply(GsonBuilder gsonBuilder) {
        return gsonBuilder.disableHtmlEscaping();
    }
}
