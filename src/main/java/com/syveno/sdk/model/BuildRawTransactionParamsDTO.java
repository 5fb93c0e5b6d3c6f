/*
 * Mutable holder for the four parts of a raw transaction to be signed: payload data, nonce,
 * recipient and value, with value kept as a string. The no-argument constructor leaves the strings
 * null and the nonce zero, to be filled through setters or JSON.
 */
package com.syveno.sdk.model;

/**
 * 待签名原始交易的参数
 */
public class BuildRawTransactionParamsDTO {

    private String data;

    private long nonce;

    private String to;

    private String value;

    public BuildRawTransactionParamsDTO() {
    }

    public BuildRawTransactionParamsDTO(String data, long nonce, String to, String value) {
        this.data = data;
        this.nonce = nonce;
        this.to = to;
        this.value = value;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public long getNonce() {
        return nonce;
    }

    public void setNonce(long nonce) {
        this.nonce = nonce;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
