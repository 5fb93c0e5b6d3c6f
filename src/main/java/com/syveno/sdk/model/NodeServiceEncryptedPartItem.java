/*
 * One element of the nested encrypted_pwd lists in IdentityInfoStoreItem: a number, a service did,
 * a value and a key id. All four are stored as given, with no null or range checks, and can be
 * changed through setters.
 */
package com.syveno.sdk.model;

import java.io.Serializable;

public class NodeServiceEncryptedPartItem implements Serializable {


    private int no;
    private String serviceDid;
    private String value;
    private String keyId;

    /**
     * no is an int with no range check, and nothing here enforces an order among parts.
     */
    public NodeServiceEncryptedPartItem( int no, String serviceDid, String value, String keyId) {
        this.no = no;
        this.serviceDid = serviceDid;
        this.value = value;
        this.keyId = keyId;
    }

    public int getNo() {
        return no;
    }

    public void setNo(int no) {
        this.no = no;
    }

    public String getServiceDid() {
        return serviceDid;
    }

    public void setServiceDid(String serviceDid) {
        this.serviceDid = serviceDid;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getKeyId() {
        return keyId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }
}
