/*
 * Chain result paired with a signable payload; the type bound limits the payload to SignObject
 * implementations.
 */
package com.syveno.sdk.model;

import com.syveno.sdk.common.encrypt.SignObject;

public class ChainSignedResult<T extends SignObject> extends ChainResult {

    private T dataSign;




    public ChainSignedResult(String did, String chainAddress, String txHash, String chainPublicKey, String dataPublicKey, T dataSign) {
        super(did, chainAddress, txHash, chainPublicKey, dataPublicKey);
        this.dataSign = dataSign;
    }

    /**
     * Builds from an existing result by reading its five getters, so a plain ChainResult can be
     * given the signed data afterwards.
     */
    public ChainSignedResult(ChainResult chainResult, T dataSign) {
        super(chainResult.getDid(), chainResult.getChainAddress(), chainResult.getTxHash(), chainResult.getChainPublicKey(), chainResult.getDataPublicKey());
        this.dataSign = dataSign;
    }

    public T getDataSign() {
        return dataSign;
    }

    /**
     * Unlike ChainCertResult, this puts the payload before the base fields.
     */
    @Override
    public String toString() {
        return "ChainSignedResult{" +
                "dataSign=" + dataSign +
                '}' + super.toString();
    }
}
