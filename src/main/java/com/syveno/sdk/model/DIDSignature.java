/*
 * Identity proof signed with the data key only. signByDPK first writes the public key into
 * dataPubKey, then signs did, phone, dataPubKey, nonceStr and timestamp in name order, so the key
 * itself is part of what is signed. Unlike the request bodies, it exposes getters and setters for
 * every signed field plus a getter for sign.
 */
package com.syveno.sdk.model;

import com.syveno.sdk.common.encrypt.DataPublicKeyField;
import com.syveno.sdk.common.encrypt.DataSignField;
import com.syveno.sdk.common.encrypt.SignObject;
import com.syveno.sdk.common.encrypt.SignTargetField;

/**
 * 身份的数据签名：用数据私钥对did、phone、随机串与时间戳签名
 */
public class DIDSignature implements SignObject {

    @DataSignField
    private String did;

    @DataSignField
    private String phone;

    /**
     * Carrying both annotations means a value set through setDataPubKey is overwritten at signing
     * time.
     */
    @DataPublicKeyField
    @DataSignField
    private String dataPubKey;

    @DataSignField
    private String nonceStr;

    @DataSignField
    private long timestamp;

    @SignTargetField(SignTargetField.SignType.DPK_SIGN)
    private String sign;

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getDataPubKey() {
        return dataPubKey;
    }

    public void setDataPubKey(String dataPubKey) {
        this.dataPubKey = dataPubKey;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public void setNonceStr(String nonceStr) {
        this.nonceStr = nonceStr;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getSign() {
        return sign;
    }

    /**
     * Lists every field, sign included.
     */
    @Override
    public String toString() {
        return "DIDSignature{" +
                "did='" + did + '\'' +
                ", phone='" + phone + '\'' +
                ", dataPubKey='" + dataPubKey + '\'' +
                ", nonceStr='" + nonceStr + '\'' +
                ", timestamp=" + timestamp +
                ", sign='" + sign + '\'' +
                '}';
    }
}
