package com.syveno.sdk.api;

import com.google.gson.JsonElement;
import com.syveno.sdk.http.DefaultRxHttpCacheDirectoryProvider;
import com.syveno.sdk.http.GlobalGsonConvertInterceptor;
import com.syveno.sdk.http.ResponseDTO;
import com.syveno.sdk.model.AddDataPubKeyReqBodyDTO;
import com.syveno.sdk.model.DIDDetailsInfoDTO;
import com.syveno.sdk.model.DIDForkReqDTO;
import com.syveno.sdk.model.DIDReqDTO;
import com.xxf.arch.annotation.BaseUrl;
import com.xxf.arch.annotation.GsonInterceptor;
import com.xxf.arch.annotation.RxHttpCacheProvider;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * DID相关的Api
 */
@GsonInterceptor(GlobalGsonConvertInterceptor.class)
@RxHttpCacheProvider(DefaultRxHttpCacheDirectoryProvider.class)
@BaseUrl("https://api.sdkvendor.example/api/v2/chain/test/")
public interface DIDApiService {

    /**
     * 创建DID
     *
     * @return
     */
    @POST("did")
    Observable<ResponseDTO<String>> createDID(@Body DIDReqDTO request);

    /**
     * 根据DID获取DID信息
     *
     * @param did
     * @return
     */
    @GET("did/{did}")
    Observable<ResponseDTO<DIDDetailsInfoDTO>> getDIDInfo(@Path("did") String did);


    /**
     * 根据手机号删除DID
     *
     * @param phone
     * @return
     */
    @GET("did/clear/{phone}")
    Observable<ResponseDTO<JsonElement>> deleteDID(@Path("phone") String phone);


    /**
     * DID分支
     *
     * @return
     */
    @POST("did/fork")
    Observable<ResponseDTO<String>> forkDID(@Body DIDForkReqDTO request);


    /**
     * 检查手机号是否注册了DID
     *
     * @param phone
     * @return true表示未注册(可以新建DID)，false表示已注册(不能新建DID)
     */
    @GET("did/check/phone/{phone}")
    Observable<ResponseDTO<Boolean>> checkDID(@Path("phone") String phone);


    /**
     * 获取DID （根据手机号 +短信验证码的方式 等同于注册+登录 ）
     *
     * @param phone
     * @param code
     * @return DID
     */
    @GET("did/get/{phone}/{code}")
    Observable<ResponseDTO<String>> getDID(@Path("phone") String phone, @Path("code") String code);

    /**
     * 添加 DID 数据公钥
     *
     * @return
     */
    @POST("did/data_pub_key")
    Observable<ResponseDTO<Boolean>> addDataPublicKey(@Body AddDataPubKeyReqBodyDTO addDataPubKeyReqBodyDTO);

}
