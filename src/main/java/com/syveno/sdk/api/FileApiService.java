package com.syveno.sdk.api;

import com.syveno.sdk.http.DefaultRxHttpCacheDirectoryProvider;
import com.syveno.sdk.http.GlobalGsonConvertInterceptor;
import com.syveno.sdk.http.ResponseDTO;
import com.syveno.sdk.model.FileTokenResDTO;
import com.xxf.arch.annotation.BaseUrl;
import com.xxf.arch.annotation.GsonInterceptor;
import com.xxf.arch.annotation.RxHttpCacheProvider;

import io.reactivex.Observable;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 文件相关
 */
@GsonInterceptor(GlobalGsonConvertInterceptor.class)
@RxHttpCacheProvider(DefaultRxHttpCacheDirectoryProvider.class)
@BaseUrl("https://api.sdkvendor.example/api/v2/chain/file/test/")
public interface FileApiService {

    /**
     * 文件上传
     *
     * @param did
     * @param file
     * @param fileMd5
     * @param sign
     * @param dataPubKey
     * @param targetDID
     * @return
     */
    @Multipart
    @POST("file/upload")
    Observable<ResponseDTO<String>> upload(@Query("did") String did,
                                           @Part MultipartBody.Part file,
                                           @Query("fileMd5") String fileMd5,
                                           @Query("sign") String sign,
                                           @Query("dataPubKey") String dataPubKey,
                                           @Query("targetDid") String targetDID,
                                           @Query("timestamp") long timestamp);

    /**
     * 获取分享 token
     *
     * @param did
     * @param fileId
     * @param timestamp
     * @param sign
     * @param dataPubKey
     * @return
     */
    @GET("file/token")
    Observable<ResponseDTO<FileTokenResDTO>> getFileToken(@Query("did") String did,
                                                          @Query("fileId") String fileId,
                                                          @Query("timestamp") long timestamp,
                                                          @Query("sign") String sign,
                                                          @Query("dataPubKey") String dataPubKey);

    /**
     * 文件下载
     *
     * @param token
     * @return
     */
    @GET("file/download/{token}")
    Observable<ResponseBody> download(@Path("token") String token);

}
