/*
 * Request body that SignUtils signs by reflection: dataPubKey, sign and chainSign have no setters
 * and are filled during signing, while the caller sets everything else. The data signature covers
 * did, id, content, data, address, timestamp and to. The chain signature covers did, id, content,
 * timestamp and to, in that order. Only data and to may be null.
 */
package com.syveno.sdk.model;

import com.syveno.sdk.common.encrypt.ChainSignField;
import com.syveno.sdk.common.encrypt.DataPublicKeyField;
import com.syveno.sdk.common.encrypt.DataSignField;
import com.syveno.sdk.common.encrypt.SignObject;
import com.syveno.sdk.common.encrypt.SignTargetField;

/**
 * 证书发布-确认 / 证书注销的请求体
 */
public class CertificateConfirmReqBodyDTO implements SignObject {

    @DataPublicKeyField
    private String dataPubKey;

    @DataSignField
    @ChainSignField(priority = 0)
    private String did;

    @DataSignField
    @ChainSignField(priority = 1)
    private String id;

    @DataSignField
    @ChainSignField(priority = 2)
    private String content;

    @DataSignField(nullable = true)
    private String data;

    /**
     * address is covered by the data signature only and must be set, or signing throws.
     */
    @DataSignField
    private String address;

    @DataSignField
    @ChainSignField(priority = 3)
    private long timestamp;

    @DataSignField(nullable = true)
    @ChainSignField(priority = 4, nullable = true)
    private String to;

    @SignTargetField(SignTargetField.SignType.CPK_SIGN)
    private String chainSign;

    @SignTargetField(SignTargetField.SignType.DPK_SIGN)
    private String sign;

    public void setDid(String did) {
        this.did = did;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setData(String data) {
        this.data = data;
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
