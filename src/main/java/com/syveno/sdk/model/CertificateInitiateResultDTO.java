/*
 * Result of starting a certificate: the chain transaction hash and the certificate id, read-only.
 */
package com.syveno.sdk.model;

/**
 * 证书发布-启动的结果
 */
public class CertificateInitiateResultDTO {

    private String txHash;

    private String id;

    public String getTxHash() {
        return txHash;
    }

    public String getId() {
        return id;
    }
}
