package com.syveno.sdk.source;

import android.support.annotation.Nullable;

import io.reactivex.Observable;

import java.io.InputStream;

public interface BasicService extends RepoService {
    Observable<String> getAppId();

    Observable<Boolean> sendSmsCode(String phone);

    /**
     * Password, size and alpha may be null; the image arrives as a raw InputStream that the caller
     * must close.
     */
    Observable<InputStream> getOrgLetterImage(String phone,
                                              @Nullable String password,
                                              @Nullable String size,
                                              @Nullable String alpha);
}
