/*
 * Chain result paired with a serializable certificate payload; every field is set in a constructor
 * and read only through getters.
 */
package com.syveno.sdk.model;

import java.io.Serializable;

public class ChainCertResult<T extends Serializable> extends ChainResult implements Serializable {

    private T certInfo;


    public ChainCertResult(String did, String chainAddress, String txHash, String chainPublicKey, String dataPublicKey, T certInfo) {
        super(did, chainAddress, txHash, chainPublicKey, dataPublicKey);
        this.certInfo = certInfo;
    }

    /**
     * Reads the five base values from an existing result through its getters and pairs them with
     * the payload.
     */
    public ChainCertResult(ChainResult chainResult, T certInfo) {
        super(chainResult.getDid(), chainResult.getChainAddress(), chainResult.getTxHash(), chainResult.getChainPublicKey(), chainResult.getDataPublicKey());
        this.certInfo = certInfo;
    }

    public T getCertInfo() {
        return certInfo;
    }

    @Override
    public String toString() {
        // Base fields print first, then certInfo.
        return super.toString() + "ChainCertResult{" +
                "certInfo=" + certInfo +
                '}';
    }
}
