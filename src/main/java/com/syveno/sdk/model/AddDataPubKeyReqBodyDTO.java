/*
 * A request body for adding a data public key to a DID, built as a SignObject. How each field
 * takes part in signing is set by its annotations, not by the accessors. did, addDataPubKey and
 * timestamp carry DataSignField. did and addDataPubKey also carry ChainSignField.
 * opChainPrvKeySign and sign are the SignTargetField slots. The accessors are plain get and set
 * methods with no checks, so every field stays at its default until set.
 */
package com.syveno.sdk.model;

import com.syveno.sdk.common.encrypt.ChainSignField;
import com.syveno.sdk.common.encrypt.DataPublicKeyField;
import com.syveno.sdk.common.encrypt.DataSignField;
import com.syveno.sdk.common.encrypt.SignObject;
import com.syveno.sdk.common.encrypt.SignTargetField;

public class AddDataPubKeyReqBodyDTO implements SignObject {

    @DataPublicKeyField
    private String dataPubKey;
    private String opChainAddress;
    /**
     * There are two sign targets of different kinds: this field is marked CPK_SIGN, while sign is
     * marked DPK_SIGN.
     */
    @SignTargetField(SignTargetField.SignType.CPK_SIGN)
    private String opChainPrvKeySign;

    /**
     * Priority 0 here and priority 1 on addDataPubKey give these two chain-signed fields a fixed
     * relative order.
     */
    @DataSignField
    @ChainSignField(priority = 0)
    private String did;

    @DataSignField
    @ChainSignField(priority = 1)
    private String addDataPubKey;

    /**
     * This field has no signing annotation, unlike addDataPubKey above it, so it is filled only
     * through its setter.
     */
    private String addDataPubKeySign;

    @SignTargetField(SignTargetField.SignType.DPK_SIGN)
    private String sign;

    /**
     * Timestamp is a data-signed field and a primitive long, so it is 0 rather than null until
     * setTimestamp is called.
     */
    @DataSignField
    private long timestamp;


    public String getAddDataPubKey() {
        return addDataPubKey;
    }

    public void setAddDataPubKey(String addDataPubKey) {
        this.addDataPubKey = addDataPubKey;
    }

    public String getAddDataPubKeySign() {
        return addDataPubKeySign;
    }

    public void setAddDataPubKeySign(String addDataPubKeySign) {
        this.addDataPubKeySign = addDataPubKeySign;
    }

    public String getDataPubKey() {
        return dataPubKey;
    }

    public void setDataPubKey(String dataPubKey) {
        this.dataPubKey = dataPubKey;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getOpChainAddress() {
        return opChainAddress;
    }

    public void setOpChainAddress(String opChainAddress) {
        this.opChainAddress = opChainAddress;
    }

    public String getOpChainPrvKeySign() {
        return opChainPrvKeySign;
    }

    public void setOpChainPrvKeySign(String opChainPrvKeySign) {
        this.opChainPrvKeySign = opChainPrvKeySign;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
