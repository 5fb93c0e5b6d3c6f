/*
 * Immutable, serializable snapshot of a company certification: every field is set once by the
 * constructor and exposed only through getters. authMode and companyType are kept as enums rather
 * than strings, so only their declared constants can be stored. It mirrors the descriptive fields
 * of CompanyCertReqBodyDTO and adds the contract address.
 */
package com.syveno.sdk.model;

import java.io.Serializable;

/**
 * 企业实名认证信息，存于私有存储（Config.StoreType.TYPE_COMPANY_CERT_INFO，dataId为认证合约地址）
 */
public class CompanyCertInfoStoreItem implements Serializable {

    private String subjectName;

    private String subjectCode;

    private CompanyAuthMode authMode;

    private CompanyType companyType;

    private String legalPersonName;

    private String legalPersonIdNumber;

    private String agentPhone;

    private String contractAddress;

    /**
     * Arguments are stored exactly as given with no checks, so a null argument stays null in the
     * record.
     */
    public CompanyCertInfoStoreItem(String subjectName, String subjectCode, CompanyAuthMode authMode, CompanyType companyType, String legalPersonName, String legalPersonIdNumber, String agentPhone, String contractAddress) {
        this.subjectName = subjectName;
        this.subjectCode = subjectCode;
        this.authMode = authMode;
        this.companyType = companyType;
        this.legalPersonName = legalPersonName;
        this.legalPersonIdNumber = legalPersonIdNumber;
        this.agentPhone = agentPhone;
        this.contractAddress = contractAddress;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public String getSubjectCode() {
        return subjectCode;
    }

    public CompanyAuthMode getAuthMode() {
        return authMode;
    }

    public CompanyType getCompanyType() {
        return companyType;
    }

    public String getLegalPersonName() {
        return legalPersonName;
    }

    public String getLegalPersonIdNumber() {
        return legalPersonIdNumber;
    }

    public String getAgentPhone() {
        return agentPhone;
    }

    public String getContractAddress() {
        return contractAddress;
    }
}
