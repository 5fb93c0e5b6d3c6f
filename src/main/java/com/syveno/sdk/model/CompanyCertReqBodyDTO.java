/*
 * Company certification request signed by the data key only. SignUtils writes dataPubKey and sign,
 * and the data signature covers the other fourteen fields, sorted by name. did, subjectName,
 * authMode, subjectCode, companyType and timestamp must be set before signing, or an
 * IllegalArgumentException names the missing field. The remaining eight may be null.
 */
package com.syveno.sdk.model;

import com.syveno.sdk.common.encrypt.DataPublicKeyField;
import com.syveno.sdk.common.encrypt.DataSignField;
import com.syveno.sdk.common.encrypt.SignObject;
import com.syveno.sdk.common.encrypt.SignTargetField;

/**
 * 企业实名认证的请求体；重新认证时以手机验证码与历史合约代替营业执照
 */
public class CompanyCertReqBodyDTO implements SignObject {

    /**
     * No setter: filled during signing with the public key derived from the data private key,
     * before the signed fields are read.
     */
    @DataPublicKeyField
    private String dataPubKey;

    @DataSignField
    private String did;

    @DataSignField
    private String subjectName;

    @DataSignField
    private CompanyAuthMode authMode;

    @DataSignField
    private String subjectCode;

    @DataSignField(nullable = true)
    private String legalPersonName;

    @DataSignField(nullable = true)
    private String legalPersonIdNumber;

    /**
     * Because license, code and historyContract are all nullable, signing succeeds whichever of
     * them are left unset.
     */
    @DataSignField(nullable = true)
    private String license;

    @DataSignField
    private CompanyType companyType;

    @DataSignField(nullable = true)
    private String agentPhone;

    @DataSignField(nullable = true)
    private String authCode;

    @DataSignField(nullable = true)
    private String methodDetail;

    @DataSignField(nullable = true)
    private String code;

    @DataSignField(nullable = true)
    private String historyContract;

    /**
     * A primitive long, so the non-null rule can never fail here, and an unset timestamp is signed
     * as 0.
     */
    @DataSignField
    private long timestamp;

    @SignTargetField(SignTargetField.SignType.DPK_SIGN)
    private String sign;

    public void setDid(String did) {
        this.did = did;
    }

    /**
     * Getters cover only subjectName, authMode, subjectCode, the legal person fields, companyType
     * and agentPhone. From outside, did, license, the codes, methodDetail, historyContract and
     * timestamp can only be set, not read back.
     */
    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public CompanyAuthMode getAuthMode() {
        return authMode;
    }

    public void setAuthMode(CompanyAuthMode authMode) {
        this.authMode = authMode;
    }

    public String getSubjectCode() {
        return subjectCode;
    }

    public void setSubjectCode(String subjectCode) {
        this.subjectCode = subjectCode;
    }

    public String getLegalPersonName() {
        return legalPersonName;
    }

    public void setLegalPersonName(String legalPersonName) {
        this.legalPersonName = legalPersonName;
    }

    public String getLegalPersonIdNumber() {
        return legalPersonIdNumber;
    }

    public void setLegalPersonIdNumber(String legalPersonIdNumber) {
        this.legalPersonIdNumber = legalPersonIdNumber;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public CompanyType getCompanyType() {
        return companyType;
    }

    public void setCompanyType(CompanyType companyType) {
        this.companyType = companyType;
    }

    public String getAgentPhone() {
        return agentPhone;
    }

    public void setAgentPhone(String agentPhone) {
        this.agentPhone = agentPhone;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public void setMethodDetail(String methodDetail) {
        this.methodDetail = methodDetail;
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
