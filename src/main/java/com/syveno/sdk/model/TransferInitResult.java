/*
 * Chain result plus an id given only at construction; like CertificateInitResult, it has no setter
 * and keeps the base toString.
 */
package com.syveno.sdk.model;

public class TransferInitResult extends ChainResult {
    private String id;

    public String getId() {
        return id;
    }

    public TransferInitResult(String did, String chainAddress, String txHash, String chainPublicKey, String dataPublicKey,String id) {
        super(did, chainAddress, txHash, chainPublicKey, dataPublicKey);
        this.id = id;
    }
}
