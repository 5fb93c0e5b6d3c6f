package com.syveno.sdk.source;

import com.syveno.sdk.model.ChainResult;
import com.syveno.sdk.model.DIDDetailsInfoDTO;

import io.reactivex.Observable;
import io.reactivex.annotations.Nullable;

public interface DIDService extends RepoService {
    /**
     * Only whiteList and abiGroup may be null. Nullable here is the RxJava annotation, not the
     * Android one.
     */
    Observable<ChainResult> createDID(String did, String password, String expired,
                                      @Nullable String whiteList,
                                      String salt,
                                      boolean needReg,
                                @Nullable String abiGroup);

    Observable<DIDDetailsInfoDTO> getDIDInfo(String did);

    Observable<Boolean> deleteDID(String did);

    /**
     * Takes the same arguments as createDID except needReg and abiGroup.
     */
    Observable<ChainResult> forkDID(String did, String password, String expired,
                                    @Nullable String whiteList,
                                    String salt);

    /**
     * The DID is looked up from the password and salt alone.
     */
    Observable<String> getDID(String password, String salt);

    Observable<Boolean> isRegisteredDID(String did);

    Observable<Boolean> addDataPublicKey(String did, String pwd, String newDataPublicKey);
}
