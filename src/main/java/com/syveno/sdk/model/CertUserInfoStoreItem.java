/*
 * Immutable, serializable record of a person's real-name certification: name, ID number, document
 * type, phone and contract address. There is no no-argument constructor and no setter, so every
 * value comes from the constructor arguments. Those arguments are stored without checks, nulls
 * included, and are only read afterwards through getters.
 */
package com.syveno.sdk.model;

import java.io.Serializable;

/**
 * 个人实名认证信息，存于私有存储（Config.StoreType.TYPE_USER_CERT_INFO，dataId为认证合约地址）
 */
public class CertUserInfoStoreItem implements Serializable {

    private String name;

    private String idNumber;

    private String documentType;

    private String phone;

    private String contractAddress;

    public CertUserInfoStoreItem(String name, String idNumber, String documentType, String phone, String contractAddress) {
        this.name = name;
        this.idNumber = idNumber;
        this.documentType = documentType;
        this.phone = phone;
        this.contractAddress = contractAddress;
    }

    public String getName() {
        return name;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public String getDocumentType() {
        return documentType;
    }

    public String getPhone() {
        return phone;
    }

    public String getContractAddress() {
        return contractAddress;
    }
}
