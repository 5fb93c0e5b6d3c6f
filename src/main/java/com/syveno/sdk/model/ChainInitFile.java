/*
 * A mutable holder for a DID's key material: a chain private key with its address, a data private
 * key, and a consensus private key with its address. Each field is reached only through its plain
 * getter and setter, with no validation, so any field may be null until it is set.
 */
package com.syveno.sdk.model;

public class ChainInitFile {
    private String did;
    /**
     * The private keys are kept as plain strings alongside their addresses. No field is derived
     * from another here.
     */
    private String chainPrvKey;
    private String chainAddress;
    private String dataPrvKey;
    private String consensusPrvKey;
    private String consensusAddress;

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getChainPrvKey() {
        return chainPrvKey;
    }

    public void setChainPrvKey(String chainPrvKey) {
        this.chainPrvKey = chainPrvKey;
    }

    public String getChainAddress() {
        return chainAddress;
    }

    public void setChainAddress(String chainAddress) {
        this.chainAddress = chainAddress;
    }

    public String getDataPrvKey() {
        return dataPrvKey;
    }

    public void setDataPrvKey(String dataPrvKey) {
        this.dataPrvKey = dataPrvKey;
    }

    public String getConsensusPrvKey() {
        return consensusPrvKey;
    }

    public void setConsensusPrvKey(String consensusPrvKey) {
        this.consensusPrvKey = consensusPrvKey;
    }

    public String getConsensusAddress() {
        return consensusAddress;
    }

    public void setConsensusAddress(String consensusAddress) {
        this.consensusAddress = consensusAddress;
    }
}
