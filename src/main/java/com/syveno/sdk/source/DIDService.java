package com.syveno.sdk.source;

import com.syveno.sdk.model.ChainResult;
import com.syveno.sdk.model.DIDDetailsInfoDTO;

import io.reactivex.Observable;
import io.reactivex.annotations.Nullable;

public interface DIDService extends RepoService {
    /**
     * Only data and referrerDid may be null. Nullable here is the RxJava annotation, not the
     * Android one.
     */
    Observable<ChainResult> createDID(String phone, String smsCode, String chainPrivateKey,
                                      @Nullable String data,
                                      String dataPrivateKey,
                                      boolean force,
                                @Nullable String referrerDid);

    Observable<DIDDetailsInfoDTO> getDIDInfo(String did);

    Observable<Boolean> deleteDID(String phone);

    /**
     * Forks from fromDid with the same keys and data as createDID takes, but no SMS code, force or
     * referrerDid.
     */
    Observable<ChainResult> forkDID(String fromDid, String phone, String chainPrivateKey,
                                    @Nullable String data,
                                    String dataPrivateKey);

    /**
     * The DID is looked up from the phone and its SMS code alone.
     */
    Observable<String> getDID(String phone, String code);

    Observable<Boolean> isRegisteredDID(String phone);

    Observable<Boolean> addDataPublicKey(String did, String chainPrivateKey, String newDataPrivateKey);
}
