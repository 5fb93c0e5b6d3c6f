// Stand-in for the xxf app framework (not served): the class that gives the HTTP cache directory of an API interface.
package com.xxf.arch.annotation;

import java.io.File;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.concurrent.Callable;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface RxHttpCacheProvider {
    Class<? extends Callable<File>> value();
}
