package com.syveno.sdk.source;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.syveno.sdk.model.ChainInfoDTO;
import com.syveno.sdk.model.StoreChainInfoDTO;

import io.reactivex.Observable;

import java.util.List;
import java.util.SortedMap;

import org.web3j.abi.datatypes.Type;

public interface ChainService extends RepoService {
    /**
     * Returns synchronously rather than through an Observable, so it runs on the calling thread.
     */
    String getChainAddress(String password);

    Observable<JsonElement> getChainInfoJson(String password);

    Observable<ChainInfoDTO> getChainInfo(String password);

    Observable<String> chainSign(String password, String remoteUrl, String data);

    /**
     * A SortedMap gives the entries a fixed key order before signing.
     */
    Observable<String> dataSign(String password, SortedMap<String, Object> data);

    /**
     * Takes data that is already signed, so no password is passed here.
     */
    Observable<String> invokeContract(String contractAddress, String signedData,
                                      String contractFunction, List<Type> inputs);

    /**
     * Unlike invokeContract it takes no signed data. The outputs list names the expected result
     * types, and the results come back as strings.
     */
    Observable<List<String>> callContract(String contractAddress,
                                          String group,
                                          String contractFunction, List<Type> inputs,
                                          List<Class<? extends Type>> outputs);

    /**
     * Without a key, every entry is returned as a raw JsonObject; the overload below maps one
     * keyed entry into clazz.
     */
    Observable<List<StoreChainInfoDTO<JsonObject>>> getChainPrivateStoreInfo(String password);

    <T> Observable<StoreChainInfoDTO<T>> getChainPrivateStoreInfo(String contractAddress, String key, Class<T> clazz);

    Observable<String> getChainPublicKey(String myChainAddress, String password, String destChainAddress);

    Observable<String> getChainInitFile(String myChainAddress, String password,
                                        String key, String contractAddress);
}
