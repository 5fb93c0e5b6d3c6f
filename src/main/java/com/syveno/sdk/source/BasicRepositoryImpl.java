/*
 * Process-wide singleton for basic calls to the API service obtained from XXF: fetching the host
 * app's id, sending an SMS code, and downloading an organisation letter image. Each method wraps
 * its work in Observable.defer, so argument checks, key lookup, timestamps and the request all run
 * per subscription. A null argument reaches the subscriber as an error instead of being thrown
 * from the call.
 */
package com.syveno.sdk.source;

import android.support.annotation.Nullable;

import com.syveno.sdk.api.BasicApiService;
import com.syveno.sdk.common.ObjectUtils;
import com.syveno.sdk.common.encrypt.SignUtils;
import com.syveno.sdk.http.ResponseDTOSimpleFunction;
import com.syveno.sdk.model.Sm2KPair;
import com.xxf.arch.XXF;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.io.InputStream;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import okhttp3.ResponseBody;

final class BasicRepositoryImpl implements BasicService, BaseRepo {
    /**
     * Declared volatile so that a thread reading a non-null INSTANCE without the lock sees a fully
     * built object.
     */
    private static volatile BasicRepositoryImpl INSTANCE;

    /**
     * Double-checked locking: the unlocked check skips the monitor once the instance exists, and
     * the second check inside the lock stops two racing threads from each creating one.
     */
    static BasicRepositoryImpl getInstance() {
        if (INSTANCE == null) {
            synchronized (BasicRepositoryImpl.class) {
                if (INSTANCE == null) {
                    INSTANCE = new BasicRepositoryImpl();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 宿主应用包名对应的appid
     */
    @Override
    public Observable<String> getAppId() {
        // The package name is read at subscription, so each subscription asks the server again;
        // nothing is cached here.
        return Observable.defer(new Callable<ObservableSource<String>>() {
            @Override
            public ObservableSource<String> call() throws Exception {
                return XXF.getApiService(BasicApiService.class)
                        .getAppId(XXF.getApplication().getPackageName())
                        .map(new ResponseDTOSimpleFunction<String>());
            }
        });
    }

    @Override
    public Observable<Boolean> sendSmsCode(final String phone) {
        return Observable.defer(new Callable<ObservableSource<Boolean>>() {
            @Override
            public ObservableSource<Boolean> call() throws Exception {
                ObjectUtils.requireNonNull(phone, "phone param is null");
                return XXF.getApiService(BasicApiService.class)
                        .sendSmsCode(phone)
                        .map(new ResponseDTOSimpleFunction<Boolean>());
            }
        });
    }

    /**
     * 企业授权书图片，请求用uDID的数据私钥签名
     *
     * @return 图片数据，由调用方关闭
     */
    @Override
    public Observable<InputStream> getOrgLetterImage(final String uDID,
                                                     @Nullable final String orgName,
                                                     @Nullable final String userIdentityCode,
                                                     @Nullable final String userName) {
        return Observable.defer(new Callable<ObservableSource<InputStream>>() {
            @Override
            public ObservableSource<InputStream> call() throws Exception {
                ObjectUtils.requireNonNull(uDID, "uDID param is null");
                // The data key pair of uDID supplies both the key that signs and the public key
                // sent with the request.
                final Sm2KPair dataKPair = getUserDPKPair(uDID);
                // A single timestamp feeds both the signature and the request parameter, so the
                // two always agree.
                final long timestamp = System.currentTimeMillis();
                // A TreeMap orders the entries by key as did, orgName, timestamp,
                // userIdentityCode, userName, and it accepts the null values of the optional
                // parameters.
                final SortedMap<String, Object> signFields = new TreeMap<>();
                signFields.put("did", uDID);
                signFields.put("orgName", orgName);
                signFields.put("timestamp", timestamp);
                signFields.put("userIdentityCode", userIdentityCode);
                signFields.put("userName", userName);
                final String sign = SignUtils.sign(signFields, dataKPair.getPrivateKey());
                return XXF.getApiService(BasicApiService.class)
                        .getOrgLetterImage(uDID, orgName, sign, dataKPair.getPublicKey(), timestamp, userIdentityCode, userName)
                        .map(new Function<ResponseBody, InputStream>() {
                            @Override
                            public InputStream apply(ResponseBody responseBody) throws Exception {
                                return responseBody.byteStream();
                            }
                        });
            }
        });
    }
}
