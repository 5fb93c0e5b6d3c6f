/*
 * Chain result that also carries a certificate id; the id is set only through the constructor and
 * has no setter.
 */
package com.syveno.sdk.model;

public class CertificateInitResult extends ChainResult {
    /** 证书id */
    private String id;

    public String getId() {
        return id;
    }

    public CertificateInitResult(String did, String chainAddress, String txHash, String chainPublicKey, String dataPublicKey, String id) {
        super(did, chainAddress, txHash, chainPublicKey, dataPublicKey);
        this.id = id;
    }
}
