package com.syveno.sdk.api;

import com.syveno.sdk.http.DefaultRxHttpCacheDirectoryProvider;
import com.syveno.sdk.http.GlobalGsonConvertInterceptor;
import com.syveno.sdk.http.ResponseDTO;
import com.syveno.sdk.model.StoreItem;
import com.syveno.sdk.model.StoreItemRemoveReqBodyDTO;
import com.syveno.sdk.model.StoreItemReqBodyDTO;
import com.xxf.arch.annotation.BaseUrl;
import com.xxf.arch.annotation.GsonInterceptor;
import com.xxf.arch.annotation.RxHttpCacheProvider;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 存储数据Api 接口封装
 */
@GsonInterceptor(GlobalGsonConvertInterceptor.class)
@RxHttpCacheProvider(DefaultRxHttpCacheDirectoryProvider.class)
@BaseUrl("https://api.sdkvendor.example/api/v2/chain/test/")
public interface StoreApiService {

    /**
     * 保存/更新存储的数据项
     */
    @POST("store")
    Observable<ResponseDTO<List<Long>>> store(@Body List<StoreItemReqBodyDTO> request);



    /**
     * 获取存储数据
     *
     * @param did          DID地址
     * @param dataType     数据类型
     * @param dataId       数据ID
     * @param phone        手机号
     * @param code         验证码（与手机号一起传）
     * @return 存储的数据项
     */
    @GET("store/phone")
    Observable<ResponseDTO<StoreItem<String>>> getStoreByPhone(@Query("did") String did, @Query("dataType") String dataType,
                                                               @Query("dataId") String dataId,
                                                               @Query("phone") String phone, @Query("code") String code);

    /**
     * 获取存储数据
     *
     * @param did          DID地址
     * @param dataType     数据类型
     * @param dataId       数据ID
     * @param dataPubKey   非兑换码数据公钥
     * @param sign         加密数据（数据ID）
     * @param timestamp    非兑换码时间戳
     * @return 存储的数据项
     */
    @GET("store")
    Observable<ResponseDTO<StoreItem<String>>> getStore(@Query("did") String did, @Query("dataType") String dataType,
                                                        @Query("dataId") String dataId,
                                                        @Query("dataPubKey") String dataPubKey, @Query("sign") String sign,
                                                        @Query("timestamp") long timestamp);

    /**
     * 根据业务类型获取存储数据
     *
     * @param did          DID地址
     * @param dataType     数据类型
     * @param dataPubKey   非兑换码数据公钥
     * @param sign         加密数据（数据ID）
     * @param timestamp    非兑换码时间戳
     * @return 存储的数据项列表
     */
    @GET("store/data_type")
    Observable<ResponseDTO<List<StoreItem<String>>>>  getStoreByType( @Query("did") String did, @Query("dataType") String dataType,
                                                                        @Query("dataPubKey") String dataPubKey, @Query("sign") String sign,
                                                                        @Query("timestamp") long timestamp);


    /**
     * 删除存储数据
     *
     * @param request 被删除数据项数组
     * @return 成功返回 true
     */
    @HTTP(method = "DELETE", path = "store", hasBody = true)
    Observable<ResponseDTO<Boolean>> deleteStore(@Body List<StoreItemRemoveReqBodyDTO> request);


}
