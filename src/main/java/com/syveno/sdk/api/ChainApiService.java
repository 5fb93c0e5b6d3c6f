package com.syveno.sdk.api;

import com.google.gson.JsonElement;
import com.syveno.sdk.http.DefaultRxHttpCacheDirectoryProvider;
import com.syveno.sdk.http.GlobalGsonConvertInterceptor;
import com.syveno.sdk.http.ResponseDTO;
import com.syveno.sdk.model.BuildRawTransactionParamsDTO;
import com.syveno.sdk.model.ChainInfoDTO;
import com.syveno.sdk.model.ContractCallReqBodyDTO;
import com.syveno.sdk.model.ContractInvokeReqBodyDTO;
import com.syveno.sdk.model.RawTransactionParamsDTO;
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
 * 链及积分相关
 */
@GsonInterceptor(GlobalGsonConvertInterceptor.class)
@RxHttpCacheProvider(DefaultRxHttpCacheDirectoryProvider.class)
@BaseUrl("https://api.sdkvendor.example/api/v2/chain/test/")
public interface ChainApiService {

    /**
     * 获取链上信息
     *
     * @param hash hash
     * @return
     */
    @GET("chain/tx/{hash}")
    Observable<ResponseDTO<ChainInfoDTO>> getChainInfo(@Path("hash") String hash);

    /**
     * 获取链上信息
     *
     * @param hash hash
     * @return
     */
    @GET("chain/tx/{hash}")
    Observable<ResponseDTO<JsonElement>> getChainInfoJson(@Path("hash") String hash);

    /**
     * 查询积分余额
     *
     * @param address 积分地址
     * @return 积分余额
     */
    @GET("chain/balance/{address}")
    Observable<ResponseDTO<String>> getIntegralBalance(@Path("address") String address);

    /**
     * 获取地址的nonce
     *
     * @param address
     * @return
     */
    @GET("chain/nonce/{address}")
    Observable<ResponseDTO<Long>> getNonce(@Path("address") String address);


    /**
     * 创建待签名的原始交易
     *
     * @param request
     * @return
     */
    @POST("chain/build_raw_transaction")
    Observable<ResponseDTO<String>> buildRawTransaction(@Body BuildRawTransactionParamsDTO request);

    /**
     * 广播已签名的交易
     *
     * @param request
     * @return
     */
    @POST("chain/send_raw_transaction2")
    Observable<ResponseDTO<String>> sendRawTransaction2(@Body RawTransactionParamsDTO request);


    /**
     * 调用合约
     *
     * @param request
     * @return
     */
    @POST("chain/invoke")
    Observable<ResponseDTO<String>> invokeContarct(@Body ContractInvokeReqBodyDTO request);


    /**
     * 读取合约
     *
     * @param request
     * @return
     */
    @POST("chain/call")
    Observable<ResponseDTO<List<String>>> callContarct(@Body ContractCallReqBodyDTO request);

}
