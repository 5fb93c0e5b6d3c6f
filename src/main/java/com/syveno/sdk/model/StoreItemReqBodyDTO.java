/*
 * Request body for saving one stored item; unlike the removal body, it also carries the data
 * string. Every caller-set field is annotated @DataSignField, while dataPubKey and sign, the
 * DPK_SIGN target, have no setter in this class.
 */
package com.syveno.sdk.model;

import com.syveno.sdk.common.encrypt.DataPublicKeyField;
import com.syveno.sdk.common.encrypt.DataSignField;
import com.syveno.sdk.common.encrypt.SignObject;
import com.syveno.sdk.common.encrypt.SignTargetField;

/**
 * 存储数据项的请求体（用数据私钥签名）
 */
public class StoreItemReqBodyDTO implements SignObject {

    @DataPublicKeyField
    private String dataPubKey;

    @DataSignField
    private String did;

    @DataSignField
    private String dataType;

    @DataSignField
    private String dataId;

    /**
     * A String, unlike the generic data of StoreItem, and its annotation sets no nullable flag,
     * unlike the optional fields of the transfer bodies.
     */
    @DataSignField
    private String data;

    @DataSignField
    private long timestamp;

    @SignTargetField(SignTargetField.SignType.DPK_SIGN)
    private String sign;

    public void setDid(String did) {
        this.did = did;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
