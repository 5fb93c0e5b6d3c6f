/*
 * Request body for a super-node encryption call. The caller sets did, data and timestamp, which
 * carry @DataSignField. dataPubKey and sign have no setter in this class; they are marked for the
 * data public key and the DPK_SIGN target.
 */
package com.syveno.sdk.model;

import com.syveno.sdk.common.encrypt.DataPublicKeyField;
import com.syveno.sdk.common.encrypt.DataSignField;
import com.syveno.sdk.common.encrypt.SignObject;
import com.syveno.sdk.common.encrypt.SignTargetField;

/**
 * 超级节点加密的请求体
 */
public class EncryptReqBodyDTO implements SignObject {

    @DataPublicKeyField
    private String dataPubKey;

    @DataSignField
    private String did;

    @DataSignField
    private String data;

    @DataSignField
    private long timestamp;

    @SignTargetField(SignTargetField.SignType.DPK_SIGN)
    private String sign;

    public void setDid(String did) {
        this.did = did;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
