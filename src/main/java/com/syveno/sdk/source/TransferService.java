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
     * Unlike the other services, this interface does not extend RepoService. extraData may be
     * null, but toDID is not annotated.
     */
    Observable<TransferInitResult> initiate(String uDID,
                                            String identityPwd, String type,
                                            String content, @Nullable String extraData,
                                            String toDID);

    /**
     * Only extraData may be null.
     */
    Observable<ChainResult> confirm(String uDID,
                                    String identityPwd,
                                    String id,
                                    String content,
                                    @Nullable String extraData);

    /**
     * Here too only extraData may be null.
     */
    Observable<ChainResult> change(String uDID,
                                   String identityPwd, String id,
                                   @Nullable String extraData,
                                   String toDID);

    Observable<TransferInfoDTO> getTransfer(String id);
}
