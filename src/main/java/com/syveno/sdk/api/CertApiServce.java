package com.syveno.sdk.api;

import com.google.gson.JsonElement;
import com.syveno.sdk.http.DefaultRxHttpCacheDirectoryProvider;
import com.syveno.sdk.http.GlobalGsonConvertInterceptor;
import com.syveno.sdk.http.ResponseDTO;
import com.syveno.sdk.model.ChainedContractStoreInfoDTO;
import com.syveno.sdk.model.CompanyCertReqBodyDTO;
import com.syveno.sdk.model.UserCertByIdCardReqBodyDTO;
import com.xxf.arch.annotation.BaseUrl;
import com.xxf.arch.annotation.GsonInterceptor;
import com.xxf.arch.annotation.RxHttpCacheProvider;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * 认证相关的Api
 */
@GsonInterceptor(GlobalGsonConvertInterceptor.class)
@RxHttpCacheProvider(DefaultRxHttpCacheDirectoryProvider.class)
@BaseUrl("https://api.sdkvendor.example/api/v2/chain/auth/test/")
public interface CertApiServce {
    /**
     * 个人实名认证
     *
     * @param request
     * @return
     */
    @POST("auth/user")
    Observable<ResponseDTO<JsonElement>> userCertByIdCard(@Body UserCertByIdCardReqBodyDTO request);

    /**
     * 企业实名认证
     *
     * @param request
     * @return
     */
    @POST("auth/company")
    Observable<ResponseDTO<JsonElement>> companyCert(@Body CompanyCertReqBodyDTO request);

    /**
     * 查询认证合约
     *
     * @param address 合约地址
     * @return 合约信息
     */
    @GET("auth/contract/{address}")
    Observable<ResponseDTO<ChainedContractStoreInfoDTO>> getContractInfo(@Path("address") String address);

}
