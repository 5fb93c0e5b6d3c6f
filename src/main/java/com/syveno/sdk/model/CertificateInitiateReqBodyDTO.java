/*
 * Request body for starting a certificate, with targets for both signatures that SignUtils fills
 * along with dataPubKey. The data signature covers did, type, content, data, expiryDate, address,
 * timestamp and to, sorted by name. The chain signature covers did, type, content, expiryDate,
 * timestamp and to, in that priority order. data and address appear only in the data signature.
 */
package com.syveno.sdk.model;

import com.syveno.sdk.common.encrypt.ChainSignField;
import com.syveno.sdk.common.encrypt.DataPublicKeyField;
import com.syveno.sdk.common.encrypt.DataSignField;
import com.syveno.sdk.common.encrypt.SignObject;
import com.syveno.sdk.common.encrypt.SignTargetField;

/**
 * 证书发布-启动的请求体
 */
public class CertificateInitiateReqBodyDTO implements SignObject {

    @DataPublicKeyField
    private String dataPubKey;

    @DataSignField
    @ChainSignField(priority = 0)
    private String did;

    @DataSignField
    @ChainSignField(priority = 1)
    private String type;

    @DataSignField
    @ChainSignField(priority = 2)
    private String content;

    @DataSignField(nullable = true)
    private String data;

    /**
     * expiryDate and timestamp are primitive longs, so they never fail the non-null check and are
     * signed as 0 if left unset.
     */
    @DataSignField
    @ChainSignField(priority = 3)
    private long expiryDate;

    @DataSignField
    private String address;

    @DataSignField
    @ChainSignField(priority = 4)
    private long timestamp;

    /**
     * to is the only field allowed to be null in both signatures.
     */
    @DataSignField(nullable = true)
    @ChainSignField(priority = 5, nullable = true)
    private String to;

    @SignTargetField(SignTargetField.SignType.CPK_SIGN)
    private String chainSign;

    @SignTargetField(SignTargetField.SignType.DPK_SIGN)
    private String sign;

    public void setDid(String did) {
        this.did = did;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setExpiryDate(long expiryDate) {
        this.expiryDate = expiryDate;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTo(String to) {
        this.to = to;
    }
}
