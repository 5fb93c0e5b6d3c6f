/*
 * DID creation body with targets for both signatures. The data signature covers phone,
 * chainAddress, chainPubKey, data, referrerDid and timestamp. The chain signature covers phone,
 * chainAddress, chainPubKey and timestamp, in that order. data and referrerDid may be null.
 */
package com.syveno.sdk.model;

import com.syveno.sdk.common.encrypt.ChainSignField;
import com.syveno.sdk.common.encrypt.DataPublicKeyField;
import com.syveno.sdk.common.encrypt.DataSignField;
import com.syveno.sdk.common.encrypt.SignObject;
import com.syveno.sdk.common.encrypt.SignTargetField;

/**
 * 创建DID的请求体（链私钥与数据私钥签名）
 */
public class DIDReqDTO implements SignObject {

    @DataPublicKeyField
    private String dataPubKey;

    @DataSignField
    @ChainSignField(priority = 0)
    private String phone;

    /**
     * code has no signing annotation, so it travels in the body without being covered by either
     * signature.
     */
    private String code;

    @DataSignField
    @ChainSignField(priority = 1)
    private String chainAddress;

    @DataSignField
    @ChainSignField(priority = 2)
    private String chainPubKey;

    @DataSignField(nullable = true)
    private String data;

    /**
     * force is likewise unsigned, and as a primitive boolean it stays false unless set.
     */
    private boolean force;

    @DataSignField(nullable = true)
    private String referrerDid;

    @DataSignField
    @ChainSignField(priority = 3)
    private long timestamp;

    @SignTargetField(SignTargetField.SignType.CPK_SIGN)
    private String chainSign;

    @SignTargetField(SignTargetField.SignType.DPK_SIGN)
    private String sign;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCode(String code) {
        this.code = code;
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

    public void setForce(boolean force) {
        this.force = force;
    }

    public void setReferrerDid(String referrerDid) {
        this.referrerDid = referrerDid;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
