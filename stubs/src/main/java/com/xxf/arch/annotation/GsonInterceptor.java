// Stand-in for the xxf app framework (not served): the class that configures the Gson of an API interface.
package com.xxf.arch.annotation;

import com.google.gson.GsonBuilder;

import io.reactivex.functions.Function;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface GsonInterceptor {
    Class<? extends Function<GsonBuilder, GsonBuilder>> value();
}
