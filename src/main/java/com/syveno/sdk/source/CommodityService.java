/*
 * Declares commodity transfer as RxJava calls. send starts a transfer and emits a
 * TransferInitResult, and transfer and receive then act on an operation id and emit ChainResult.
 * The two readers return the record for an id or the action list for a commodityId. Every write
 * call takes the uDID and identity password.
 */
package com.syveno.sdk.source;

import com.syveno.sdk.model.ChainResult;
import com.syveno.sdk.model.TransferCommodityActionDTO;
import com.syveno.sdk.model.TransferInfoDTO;
import com.syveno.sdk.model.TransferInitResult;

import io.reactivex.Observable;

import java.util.List;

public interface CommodityService extends RepoService {
    /**
     * commodityCount is a plain int with no range enforced here.
     */
    Observable<TransferInitResult> send(String uDID,
                                        String identityPwd, String sellerName,
                                        String commodityType, String commodityName,
                                        int commodityCount, String toBuyerUDID,
                                        String toBuyerName);

    /**
     * Transfer and receive both identify the operation by its id.
     */
    Observable<ChainResult> transfer(String uDID,
                                     String identityPwd, String id,
                                     String toBuyerUDID,
                                     String toBuyerName);

    /**
     * receive also carries commodityName and commodityCount, again as a plain int with no range
     * enforced here.
     */
    Observable<ChainResult> receive(String uDID,
                                    String identityPwd, String id,
                                    String commodityName,
                                    int commodityCount);

    Observable<TransferInfoDTO> getCommodityTransferRecords(String id);

    /**
     * Keyed by commodityId rather than by the operation id that getCommodityTransferRecords takes.
     */
    Observable<List<TransferCommodityActionDTO>> getCommodityTransferActionRecords(String commodityId);
}
