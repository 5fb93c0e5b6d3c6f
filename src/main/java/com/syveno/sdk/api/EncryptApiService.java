package com.syveno.sdk.api;

import com.syveno.sdk.http.DefaultRxHttpCacheDirectoryProvider;
import com.syveno.sdk.http.GlobalGsonConvertInterceptor;
import com.syveno.sdk.http.ResponseDTO;
import com.syveno.sdk.model.DecryptReqBodyDTO;
import com.syveno.sdk.model.EncryptReqBodyDTO;
import com.syveno.sdk.model.EncryptResultDTO;
import com.xxf.arch.annotation.BaseUrl;
import com.xxf.arch.annotation.GsonInterceptor;
import com.xxf.arch.annotation.RxHttpCacheProvider;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * 加密/解密相关的Api
 */
@GsonInterceptor(GlobalGsonConvertInterceptor.class)
@RxHttpCacheProvider(DefaultRxHttpCacheDirectoryProvider.class)
@BaseUrl("https://api.sdkvendor.example/api/v2/chain/test/")
public interface EncryptApiService {

    /**
     * 加密接口的相对路径
     */
    String ENCRYPT_SECOND_HALF_URI = "codec/encrypt";

    /**
     * 加密
     *
     * @return 加密结果
     */
    @POST
    Observable<ResponseDTO<EncryptResultDTO>> encrypt(@Url String fullUrl, @Body EncryptReqBodyDTO request);


    /**
     * 解密接口的相对路径
     */
    String DECRYPT_SECOND_HALF_URI = "codec/decrypt";

    /**
     * 解密
     *
     * @param request
     * @return 解密结果
     */
    @POST
    Observable<ResponseDTO<String>> decrypt(@Url String fullUrl, @Body DecryptReqBodyDTO request);
}
