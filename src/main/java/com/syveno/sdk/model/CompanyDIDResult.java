/*
 * An immutable result holding a DID with its chain and data private keys. All three are set once
 * in the constructor and exposed only through getters, and there are no setters.
 */
package com.syveno.sdk.model;

public class CompanyDIDResult {
    public CompanyDIDResult(String did, String chainPrivateKey, String dataPrivateKey) {
        this.did = did;
        this.chainPrivateKey = chainPrivateKey;
        this.dataPrivateKey = dataPrivateKey;
    }

    private String did;
    private String chainPrivateKey;
    private String dataPrivateKey;

    public String getDid() {
        return did;
    }

    public String getChainPrivateKey() {
        return chainPrivateKey;
    }

    public String getDataPrivateKey() {
        return dataPrivateKey;
    }
}
