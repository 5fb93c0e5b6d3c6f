/*
 * Request body for personal identity certification. CertRepositoryImpl fills it through the
 * setters and passes it to SignUtils.signByDPK before sending. It serves both a first
 * certification and a renewal, which leave different optional fields null.
 */
package com.syveno.sdk.model;

import com.syveno.sdk.common.encrypt.DataPublicKeyField;
import com.syveno.sdk.common.encrypt.DataSignField;
import com.syveno.sdk.common.encrypt.SignObject;
import com.syveno.sdk.common.encrypt.SignTargetField;

/**
 * 个人实名认证的请求体；重新认证时以手机验证码与历史合约代替人脸
 */
public class UserCertByIdCardReqBodyDTO implements SignObject {

    @DataPublicKeyField
    private String dataPubKey;

    @DataSignField
    private String did;

    @DataSignField
    private String name;

    @DataSignField
    private String idNumber;

    /**
     * From documentType through historyContract, every field is flagged nullable; did, name,
     * idNumber and timestamp are the only signed fields without that flag.
     */
    @DataSignField(nullable = true)
    private String documentType;

    @DataSignField(nullable = true)
    private String phone;

    /**
     * CertRepositoryImpl fills the three faces with Base64 file contents on a first certification.
     * On a renewal it leaves them null and sets code and historyContract instead.
     */
    @DataSignField(nullable = true)
    private String face1;

    @DataSignField(nullable = true)
    private String face2;

    @DataSignField(nullable = true)
    private String face3;

    @DataSignField(nullable = true)
    private String code;

    @DataSignField(nullable = true)
    private String historyContract;

    @DataSignField
    private long timestamp;

    @SignTargetField(SignTargetField.SignType.DPK_SIGN)
    private String sign;

    public void setDid(String did) {
        this.did = did;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public void setDocumentType(String documentType) {
        this.documentType = documentType;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setFace1(String face1) {
        this.face1 = face1;
    }

    public void setFace2(String face2) {
        this.face2 = face2;
    }

    public void setFace3(String face3) {
        this.face3 = face3;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setHistoryContract(String historyContract) {
        this.historyContract = historyContract;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
