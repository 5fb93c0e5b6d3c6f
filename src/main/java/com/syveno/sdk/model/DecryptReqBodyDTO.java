/*
 * A request body of five strings, filled only by the constructor. It has no getters or setters, so
 * the values cannot be changed after it is built.
 */
package com.syveno.sdk.model;

public class DecryptReqBodyDTO {
    public DecryptReqBodyDTO(String did, String phone, String code, String data, String keyId) {
        this.did = did;
        this.phone = phone;
        this.code = code;
        this.data = data;
        this.keyId = keyId;
    }

    private String did;
    private String phone;
    private String code;
    private String data;
    private String keyId;

}
