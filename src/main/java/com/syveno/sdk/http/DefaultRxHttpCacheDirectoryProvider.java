/*
 * Supplies the HTTP cache directory as a subdirectory named http inside the application's cache
 * directory, resolved anew on each call.
 */
package com.syveno.sdk.http;

import com.xxf.arch.XXF;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * Api的http缓存目录：应用缓存目录下的 http
 */
public class DefaultRxHttpCacheDirectoryProvider implements Callable<File> {

    @Override
    public File call() {
        return new File(XXF.getApplication().getCacheDir(), "http");
    }
}
