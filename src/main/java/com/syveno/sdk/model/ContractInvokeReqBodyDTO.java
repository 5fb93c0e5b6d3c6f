/*
 * Contract call request with the same shape as the read request but without contractReturns.
 * SignUtils fills dataPubKey and signs did, address, timestamp and contractData, all required,
 * into sign.
 */
package com.syveno.sdk.model;

import com.syveno.sdk.common.encrypt.DataPublicKeyField;
import com.syveno.sdk.common.encrypt.DataSignField;
import com.syveno.sdk.common.encrypt.SignObject;
import com.syveno.sdk.common.encrypt.SignTargetField;

/**
 * 调用合约的请求体
 */
public class ContractInvokeReqBodyDTO implements SignObject {

    @DataPublicKeyField
    private String dataPubKey;

    @DataSignField
    private String did;

    @DataSignField
    private String address;

    /**
     * A primitive long, so it is signed as 0 if never set.
     */
    @DataSignField
    private long timestamp;

    @DataSignField
    private String contractData;

    @SignTargetField(SignTargetField.SignType.DPK_SIGN)
    private String sign;

    public void setDid(String did) {
        this.did = did;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setContractData(String contractData) {
        this.contractData = contractData;
    }
}
