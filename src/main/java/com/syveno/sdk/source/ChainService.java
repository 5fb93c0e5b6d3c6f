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
    String getChainAddress(String chainPublicKey);

    Observable<JsonElement> getChainInfoJson(String txHash);

    Observable<ChainInfoDTO> getChainInfo(String txHash);

    Observable<String> chainSign(String uDID, String identityPwd, String data);

    /**
     * A SortedMap gives the entries a fixed key order before signing.
     */
    Observable<String> dataSign(String uDID, SortedMap<String, Object> data);

    /**
     * No identity password is passed here.
     */
    Observable<String> invokeContract(String uDID, String contractAddress,
                                      String functionName, List<Type> inputParameters);

    /**
     * The outputParameters list names the expected result types, and the results come back as
     * strings.
     */
    Observable<List<String>> callContract(String uDID,
                                          String contractAddress,
                                          String functionName, List<Type> inputParameters,
                                          List<Class<? extends Type>> outputParameters);

    /**
     * Without a txHash, every entry is returned as a raw JsonObject; the overload below maps the
     * entry of one txHash into clazz.
     */
    Observable<List<StoreChainInfoDTO<JsonObject>>> getChainPrivateStoreInfo(String uDID);

    <T> Observable<StoreChainInfoDTO<T>> getChainPrivateStoreInfo(String uDID, String txHash, Class<T> clazz);

    Observable<String> getChainPublicKey(String uDID, String identityPwd, String targetDID);

    Observable<String> getChainInitFile(String uDID, String identityPwd,
                                        String chainDID, String consensusDID);
}
