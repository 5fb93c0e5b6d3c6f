/*
 * Request body for forking a DID, with targets for both signatures. The data signature covers
 * forkDid, phone, chainAddress, chainPubKey, data and timestamp by name. The chain signature
 * covers forkDid, chainAddress, chainPubKey and timestamp, in that priority order. Only data may
 * be null.
 */
package com.syveno.sdk.model;

import com.syveno.sdk.common.encrypt.ChainSignField;
import com.syveno.sdk.common.encrypt.DataPublicKeyField;
import com.syveno.sdk.common.encrypt.DataSignField;
import com.syveno.sdk.common.encrypt.SignObject;
import com.syveno.sdk.common.encrypt.SignTargetField;

/**
 * DID分支的请求体（新的链私钥与数据私钥签名）
 */
public class DIDForkReqDTO implements SignObject {

    /**
     * Filled during signing rather than by a setter.
     */
    @DataPublicKeyField
    private String dataPubKey;

    @DataSignField
    @ChainSignField(priority = 0)
    private String forkDid;

    /**
     * phone is in the data signature but not the chain signature.
     */
    @DataSignField
    private String phone;

    @DataSignField
    @ChainSignField(priority = 1)
    private String chainAddress;

    @DataSignField
    @ChainSignField(priority = 2)
    private String chainPubKey;

    @DataSignField(nullable = true)
    private String data;

    @DataSignField
    @ChainSignField(priority = 3)
    private long timestamp;

    @SignTargetField(SignTargetField.SignType.CPK_SIGN)
    private String chainSign;

    @SignTargetField(SignTargetField.SignType.DPK_SIGN)
    private String sign;

    public void setForkDid(String forkDid) {
        this.forkDid = forkDid;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setChainAddress(String chainAddress) {
        this.chainAddress = chainAddress;
    }

    public void setChainPubKey(String chainPubKey) {
        this.chainPubKey = chainPubKey;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
