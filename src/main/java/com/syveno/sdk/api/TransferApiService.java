package com.syveno.sdk.api;

import com.syveno.sdk.http.DefaultRxHttpCacheDirectoryProvider;
import com.syveno.sdk.http.GlobalGsonConvertInterceptor;
import com.syveno.sdk.http.ResponseDTO;
import com.syveno.sdk.model.TransferChangeReqBodyDTO;
import com.syveno.sdk.model.TransferConfirmReqBodyDTO;
import com.syveno.sdk.model.TransferInfoDTO;
import com.syveno.sdk.model.TransferInitiateReqBodyDTO;
import com.syveno.sdk.model.TransferInitiateResultDTO;
import com.xxf.arch.annotation.BaseUrl;
import com.xxf.arch.annotation.GsonInterceptor;
import com.xxf.arch.annotation.RxHttpCacheProvider;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * 应用 - 转让相关的Api
 */
@GsonInterceptor(GlobalGsonConvertInterceptor.class)
@RxHttpCacheProvider(DefaultRxHttpCacheDirectoryProvider.class)
@BaseUrl("https://api.sdkvendor.example/api/v2/chain/test/")
public interface TransferApiService {

    /**
     * 转让 - 启动
     *
     * @return
     */
    @POST("transfer/initiate")
    Observable<ResponseDTO<TransferInitiateResultDTO>> initiate(@Body TransferInitiateReqBodyDTO request);

    /**
     * 转让 - 确认
     *
     * @param request
     * @return
     */
    @POST("transfer/confirm")
    Observable<ResponseDTO<String>> confirm(@Body TransferConfirmReqBodyDTO request);

    /**
     * 转让 - 变更
     *
     * @param request
     * @return
     */
    @POST("transfer/change")
    Observable<ResponseDTO<String>> change(@Body TransferChangeReqBodyDTO request);

    /**
     * 根据ID查询转让
     *
     * @param id
     * @return
     */
    @GET("transfer/{id}")
    Observable<ResponseDTO<TransferInfoDTO>> queryById(@Path("id") String id);




}
