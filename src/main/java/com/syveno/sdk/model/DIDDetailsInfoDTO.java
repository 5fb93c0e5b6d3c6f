/*
 * Mutable bean for one DID record: key counts, confirmation and revocation flags, creation and
 * update times, and linked addresses and data public keys. Fields start at Java defaults, so unset
 * numbers read 0, flags read false and references read null. Each field has a plain getter and
 * setter, and toString prints all thirteen.
 */
package com.syveno.sdk.model;

import java.io.Serializable;
import java.util.List;

public class DIDDetailsInfoDTO implements Serializable {
    /**
     * Stored apart from any key list, so nothing here keeps it equal to the size of a list.
     */
    private int chainPubKeyCount;
    private boolean confirmed;
    /**
     * Raw long timestamps whose unit this class does not fix; 0 means the value was never set.
     */
    private long createdTime;
    private String data;
    private String defaultAccount;
    private String did;
    /**
     * Stored as given; this class neither hashes nor checks the value.
     */
    private String phoneHash;
    private String referrerDid;
    /**
     * Independent of confirmed: any mix of the two flags is allowed, because no setter checks the
     * other.
     */
    private boolean revoked;
    private String txHash;
    private long updatedTime;

    /**
     * addresses and dataPubKeySet are kept by reference: the setters keep the caller's list and
     * the getters return it unchanged, so edits made outside show up here.
     */
    private List<String> addresses;
    private List<String> dataPubKeySet;

    public int getChainPubKeyCount() {
        return chainPubKeyCount;
    }

    public void setChainPubKeyCount(int chainPubKeyCount) {
        this.chainPubKeyCount = chainPubKeyCount;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getDefaultAccount() {
        return defaultAccount;
    }

    public void setDefaultAccount(String defaultAccount) {
        this.defaultAccount = defaultAccount;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getPhoneHash() {
        return phoneHash;
    }

    public void setPhoneHash(String phoneHash) {
        this.phoneHash = phoneHash;
    }

    public String getReferrerDid() {
        return referrerDid;
    }

    public void setReferrerDid(String referrerDid) {
        this.referrerDid = referrerDid;
    }

    public boolean isRevoked() {
        return revoked;
    }

    public void setRevoked(boolean revoked) {
        this.revoked = revoked;
    }

    public String getTxHash() {
        return txHash;
    }

    public void setTxHash(String txHash) {
        this.txHash = txHash;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    public List<String> getAddresses() {
        return addresses;
    }

    public void setAddresses(List<String> addresses) {
        this.addresses = addresses;
    }

    public List<String> getDataPubKeySet() {
        return dataPubKeySet;
    }

    public void setDataPubKeySet(List<String> dataPubKeySet) {
        this.dataPubKeySet = dataPubKeySet;
    }

    /**
     * Lists print through List.toString, for example [a, b]; a null list prints as null.
     */
    @Override
    public String toString() {
        return "DIDDetailsInfoDTO{" +
                "chainPubKeyCount=" + chainPubKeyCount +
                ", confirmed=" + confirmed +
                ", createdTime=" + createdTime +
                ", data='" + data + '\'' +
                ", defaultAccount='" + defaultAccount + '\'' +
                ", did='" + did + '\'' +
                ", phoneHash='" + phoneHash + '\'' +
                ", referrerDid='" + referrerDid + '\'' +
                ", revoked=" + revoked +
                ", txHash='" + txHash + '\'' +
                ", updatedTime=" + updatedTime +
                ", addresses=" + addresses +
                ", dataPubKeySet=" + dataPubKeySet +
                '}';
    }
}
