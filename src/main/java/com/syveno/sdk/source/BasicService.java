package com.syveno.sdk.source;

import android.support.annotation.Nullable;

import io.reactivex.Observable;

import java.io.InputStream;

public interface BasicService extends RepoService {
    Observable<String> getAppId();

    Observable<Boolean> sendSmsCode(String phone);

    /**
     * orgName, userIdentityCode and userName may be null; the image arrives as a raw InputStream that the caller
     * must close.
     */
    Observable<InputStream> getOrgLetterImage(String uDID,
                                              @Nullable String orgName,
                                              @Nullable String userIdentityCode,
                                              @Nullable String userName);
}
