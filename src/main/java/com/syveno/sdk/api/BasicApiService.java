/*
 * Declares Retrofit endpoints, resolved against the annotated base URL, that return RxJava
 * Observables, so each request runs when subscribed. The xxf annotations attach the shared Gson
 * interceptor and cache directory provider to every call. Most methods wrap their result in
 * ResponseDTO.
 */
package com.syveno.sdk.api;

import com.syveno.sdk.http.DefaultRxHttpCacheDirectoryProvider;
import com.syveno.sdk.http.GlobalGsonConvertInterceptor;
import com.syveno.sdk.http.ResponseDTO;
import com.syveno.sdk.model.NodeServiceItem;
import com.syveno.sdk.model.NodeServiceType;
import com.xxf.arch.annotation.BaseUrl;
import com.xxf.arch.annotation.GsonInterceptor;
import com.xxf.arch.annotation.RxHttpCacheProvider;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 基础的Api
 */
@GsonInterceptor(GlobalGsonConvertInterceptor.class)
@RxHttpCacheProvider(DefaultRxHttpCacheDirectoryProvider.class)
@BaseUrl("https://api.sdkvendor.example/api/v2/chain/test/")
public interface BasicApiService {

    /**
     * 短信验证码的发送
     *
     * @param phone 手机号
     * @return 是否成功
     */
    @GET("basic/code/phone/{phone}")
    Observable<ResponseDTO<Boolean>> sendSmsCode(@Path("phone") String phone);

    /**
     * 获取appid
     *
     * @param pkgName 包名
     * @return appid
     */
    @GET("basic/appid")
    Observable<ResponseDTO<String>> getAppId(@Query("pkgName") String pkgName);


    /**
     * Returns the raw OkHttp ResponseBody, unparsed, so the caller reads and closes the stream
     * itself. All arguments go as query parameters, with timestamp sent as its decimal value, and
     * Retrofit omits any query parameter whose value is null.
     */
    @GET("basic/letter/image/org")
    Observable<ResponseBody> getOrgLetterImage(@Query("did") String did, @Query("orgName") String orgName,
                                               @Query("sign") String sign, @Query("dataPubKey") String DataPubKey,
                                               @Query("timestamp") long timestamp, @Query("userIdentityCode") String userIdentityCode,
                                               @Query("userName") String userName);

    /**
     * 获取节点服务列表
     *
     * @param type 节点服务类型
     * @return 该类型的全部节点
     */
    @GET("basic/node")
    Observable<ResponseDTO<List<NodeServiceItem>>> getNodeService(@Query("type") NodeServiceType type);


}
