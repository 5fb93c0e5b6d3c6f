package com.syveno.sdk.api;

import com.google.gson.JsonElement;
import com.syveno.sdk.http.DefaultRxHttpCacheDirectoryProvider;
import com.syveno.sdk.http.GlobalGsonConvertInterceptor;
import com.syveno.sdk.http.ResponseDTO;
import com.syveno.sdk.model.CertificateConfirmReqBodyDTO;
import com.syveno.sdk.model.CertificateInfoDTO;
import com.syveno.sdk.model.CertificateInitiateReqBodyDTO;
import com.syveno.sdk.model.CertificateInitiateResultDTO;
import com.xxf.arch.annotation.BaseUrl;
import com.xxf.arch.annotation.GsonInterceptor;
import com.xxf.arch.annotation.RxHttpCacheProvider;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * 应用 - 证书相关的Api
 */
@GsonInterceptor(GlobalGsonConvertInterceptor.class)
@RxHttpCacheProvider(DefaultRxHttpCacheDirectoryProvider.class)
@BaseUrl("https://api.sdkvendor.example/api/v2/chain/test/")
public interface CertificateApiService {

    /**
     * 证书发布 - 启动
     *
     * @return
     */
    @POST("certificate/initiate")
    Observable<ResponseDTO<CertificateInitiateResultDTO>> initiate(@Body CertificateInitiateReqBodyDTO request);

    /**
     * 证书发布 - 确认
     *
     * @param request
     * @return
     */
    @POST("certificate/confirm")
    Observable<ResponseDTO<String>> confirm(@Body CertificateConfirmReqBodyDTO request);

    /**
     * 证书注销 - 确认
     *
     * @param request
     * @return
     */
    @POST("certificate/disabled")
    Observable<ResponseDTO<String>> disabled(@Body CertificateConfirmReqBodyDTO request);

    /**
     * 根据业务编号查询证书
     *
     * @param id 业务编号
     * @return 证书信息
     */
    @GET("certificate/{id}")
    Observable<ResponseDTO<CertificateInfoDTO>> queryById(@Path("id") String id);


    /**
     * 根据业务编号查询证书
     *
     * @param id 业务编号
     * @return 证书信息
     */
    @GET("certificate/{id}")
    Observable<ResponseDTO<JsonElement>> queryJsonById(@Path("id") String id);


    /**
     * 查询DID持有的所有证书
     *
     * @param did
     * @return
     */
    @GET("certificate/did/{did}")
    Observable<ResponseDTO<List<CertificateInfoDTO>>> queryByDID(@Path("did") String did);

    /**
     * 查询DID持有的所有证书
     *
     * @param did
     * @return
     */
    @GET("certificate/did/{did}")
    Observable<ResponseDTO<JsonElement>> queryJsonByDID(@Path("did") String did);

    /**
     * 根据DID和证书类型查询证书列表
     *
     * @param did
     * @param type
     * @return
     */
    @GET("certificate/did/{did}/{type}")
    Observable<ResponseDTO<List<CertificateInfoDTO>>> query(@Path("did") String did,
                                                            @Path("type") String type);

    /**
     * 根据DID和证书类型查询证书列表
     *
     * @param did
     * @param type
     * @return
     */
    @GET("certificate/did/{did}/{type}")
    Observable<ResponseDTO<JsonElement>> queryJson(@Path("did") String did,
                                                   @Path("type") String type);

}
