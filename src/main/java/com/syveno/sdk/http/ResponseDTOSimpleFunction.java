/*
 * Unwraps a ResponseDTO in an RxJava chain. Any code other than 200 becomes a ResponseException
 * carrying the code and message; otherwise the data is returned.
 */
package com.syveno.sdk.http;

import com.xxf.arch.http.ResponseException;

import io.reactivex.functions.Function;

/**
 * 取出返回体的data；接口返回失败时抛出ResponseException
 */
public class ResponseDTOSimpleFunction<T> implements Function<ResponseDTO<T>, T> {

    @Override
    public T apply(ResponseDTO<T> responseDTO) throws Exception {
        if (responseDTO.getCode() != ResponseDTO.CODE_SUCCESS) {
            throw new ResponseException(responseDTO.getCode(), responseDTO.getMessage());
        }
        return responseDTO.getData();
    }
}
