package com.syveno.sdk.source;

import com.syveno.sdk.model.ChainResult;
import com.syveno.sdk.model.TransferCommodityActionDTO;
import com.syveno.sdk.model.TransferInfoDTO;
import com.syveno.sdk.model.TransferInitResult;

import io.reactivex.Observable;

import java.util.List;

public interface CommodityService extends RepoService {
    /**
     * valuableDay is a plain int with no range enforced here, and the seat number travels with its
     * own password.
     */
    Observable<TransferInitResult> send(String assetProofAddr,
                                        String fromDid, String toDid,
                                        String password, String remark,
                                        int valuableDay, String seatNo,
                                        String seatNoPwd);

    /**
     * Transfer and receive both identify the operation by contract address plus transferId.
     */
    Observable<ChainResult> transfer(String contractAddress,
                                     String transferId, String password,
                                     String pubAddressForVerify,
                                     String newOwner);

    Observable<ChainResult> receive(String contractAddress,
                                    String transferId, String password,
                                    String remark,
                                    int valuableDay);

    /**
     * Returns a single transfer record; the call below returns the individual actions as a list.
     */
    Observable<TransferInfoDTO> getCommodityTransferRecords(String contractAddress);

    Observable<List<TransferCommodityActionDTO>> getCommodityTransferActionRecords(String contractAddress);
}
