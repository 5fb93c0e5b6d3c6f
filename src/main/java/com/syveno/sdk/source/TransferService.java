package com.syveno.sdk.source;

import android.support.annotation.Nullable;

import com.syveno.sdk.model.ChainResult;
import com.syveno.sdk.model.TransferInfoDTO;
import com.syveno.sdk.model.TransferInitResult;

import io.reactivex.Observable;

/**
 * 转让合约
 */
public interface TransferService {

    /**
     * Unlike the other services, this interface does not extend RepoService. The remark may be
     * null, but extensions is not annotated.
     */
    Observable<TransferInitResult> initiate(String contractAddress,
                                            String fromDid, String toDid,
                                            String password, @Nullable String remark,
                                            String extensions);

    /**
     * Takes a code and a verification address; only the remark may be null.
     */
    Observable<ChainResult> confirm(String contractAddress,
                                    String password,
                                    String pubAddressForVerify,
                                    String code,
                                    @Nullable String remark);

    /**
     * Here pubAddressForVerify may be null, unlike in confirm.
     */
    Observable<ChainResult> change(String contractAddress,
                                   String password, String encryptContract,
                                   @Nullable String pubAddressForVerify,
                                   String authorization);

    Observable<TransferInfoDTO> getTransfer(String contractAddress);
}
