/*
 * Mutable record of a stored contract: the declaring party's did, signature and claims; the
 * authorised target's did, address and signature; and the contract's past states. claimMap maps
 * string keys to ClaimNodeInfoDTO entries, historiesMap keeps earlier maps of the same shape, and
 * txHashes lists the operations with their confirmation state. Every field has a plain getter and
 * setter and no checks, so the object is filled field by field, and every field starts at its Java
 * default.
 */
package com.syveno.sdk.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class ChainedContractStoreInfoDTO implements Serializable {

    /** 合约是否激活 */
    private boolean actived;
    /** 合约地址 */
    private String address;
    /** 申明主体的认证内容 */
    private String claim;
    /** 申明主体的认证信息 */
    private Map<String, ClaimNodeInfoDTO> claimMap;
    /** 申明主体did */
    private String did;
    /** 申明主体的签名 */
    private String sign;
    /** 合约的认证ID */
    private String statementDid;
    /** 认证内容 */
    private String statementMsg;
    /** 被授权的企业地址 */
    private String targetAddress;
    /** 被授权的企业did */
    private String targetDid;
    /** 被授权的企业签字*/
    private String targetSign;

    /** 合约类型 */
    private int type;
    /** 历史合约地址 */
    private List<String> histories;
    /** 历史报文 */
    private List<Map<String, ClaimNodeInfoDTO>> historiesMap;
    /** 操作日志哈希 */
    private List<TxHashesDTO> txHashes;

    /**
     * actived is false until it is set, so an unset record reads as inactive.
     */
    public boolean isActived() {
        return actived;
    }

    public void setActived(boolean actived) {
        this.actived = actived;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getClaim() {
        return claim;
    }

    public void setClaim(String claim) {
        this.claim = claim;
    }

    /**
     * Returns the stored map itself, so changes made through it change this object.
     */
    public Map<String, ClaimNodeInfoDTO> getClaimMap() {
        return claimMap;
    }

    /**
     * Keeps the caller's map by reference; null is accepted and getClaimMap then returns null.
     */
    public void setClaimMap(Map<String, ClaimNodeInfoDTO> claimMap) {
        this.claimMap = claimMap;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getStatementDid() {
        return statementDid;
    }

    public void setStatementDid(String statementDid) {
        this.statementDid = statementDid;
    }

    public String getStatementMsg() {
        return statementMsg;
    }

    public void setStatementMsg(String statementMsg) {
        this.statementMsg = statementMsg;
    }

    public String getTargetAddress() {
        return targetAddress;
    }

    public void setTargetAddress(String targetAddress) {
        this.targetAddress = targetAddress;
    }

    public String getTargetDid() {
        return targetDid;
    }

    public void setTargetDid(String targetDid) {
        this.targetDid = targetDid;
    }

    public String getTargetSign() {
        return targetSign;
    }

    public void setTargetSign(String targetSign) {
        this.targetSign = targetSign;
    }

    /**
     * type is a raw int with no range check; an unset record holds 0.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * histories and historiesMap are separate lists, and nothing here checks that their sizes or
     * order match.
     */
    public List<String> getHistories() {
        return histories;
    }

    public void setHistories(List<String> histories) {
        this.histories = histories;
    }

    public List<Map<String, ClaimNodeInfoDTO>> getHistoriesMap() {
        return historiesMap;
    }

    public void setHistoriesMap(List<Map<String, ClaimNodeInfoDTO>> historiesMap) {
        this.historiesMap = historiesMap;
    }

    /**
     * Returns the list itself; it is null until setTxHashes is called.
     */
    public List<TxHashesDTO> getTxHashes() {
        return txHashes;
    }

    public void setTxHashes(List<TxHashesDTO> txHashes) {
        this.txHashes = txHashes;
    }

    /**
     * Prints all fifteen fields; the map and lists print through their own toString, which for the
     * two nested DTOs is defined below.
     */
    @Override
    public String toString() {
        return "ChainedContractStoreInfoDTO{" +
                "actived=" + actived +
                ", address='" + address + '\'' +
                ", claim='" + claim + '\'' +
                ", claimMap=" + claimMap +
                ", did='" + did + '\'' +
                ", sign='" + sign + '\'' +
                ", statementDid='" + statementDid + '\'' +
                ", statementMsg='" + statementMsg + '\'' +
                ", targetAddress='" + targetAddress + '\'' +
                ", targetDid='" + targetDid + '\'' +
                ", targetSign='" + targetSign + '\'' +
                ", type=" + type +
                ", histories=" + histories +
                ", historiesMap=" + historiesMap +
                ", txHashes=" + txHashes +
                '}';
    }

    /**
     * Value type of claimMap and of each historiesMap entry; a mutable bean with no check that
     * plaintext and value agree.
     */
    public static class ClaimNodeInfoDTO implements Serializable {
        /** 描述现实业务含义 */
        private String desc;
        /**
         * editable defaults to false when never set.
         */
        private boolean editable;
        /**
         * Raw long expiry whose unit this class does not fix; it is 0 when unset.
         */
        private long expiryDate;
        /** 明文 */
        private String plaintext;
        /** 申请的企业 */
        private String targetDid;
        /** 密文 */
        private String value;

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public boolean isEditable() {
            return editable;
        }

        public void setEditable(boolean editable) {
            this.editable = editable;
        }

        /**
         * Returned as stored; no comparison with the current time is made here.
         */
        public long getExpiryDate() {
            return expiryDate;
        }

        public void setExpiryDate(long expiryDate) {
            this.expiryDate = expiryDate;
        }

        public String getPlaintext() {
            return plaintext;
        }

        public void setPlaintext(String plaintext) {
            this.plaintext = plaintext;
        }

        public String getTargetDid() {
            return targetDid;
        }

        public void setTargetDid(String targetDid) {
            this.targetDid = targetDid;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        /**
         * Prints plaintext and value side by side.
         */
        @Override
        public String toString() {
            return "ClaimNodeInfoDTO{" +
                    "desc='" + desc + '\'' +
                    ", editable=" + editable +
                    ", expiryDate=" + expiryDate +
                    ", plaintext='" + plaintext + '\'' +
                    ", targetDid='" + targetDid + '\'' +
                    ", value='" + value + '\'' +
                    '}';
        }
    }

    /**
     * Element type of txHashes; a bean whose boolean starts false and whose strings start null.
     */
    public static class TxHashesDTO implements Serializable {
        /** 是否确认成功 */
        private boolean confirmed;
        /** 执行人did */
        private String did;
        /** 本次执行交易txhash */
        private String txHash;

        /**
         * False until setConfirmed(true) is called, so a fresh entry reads as unconfirmed.
         */
        public boolean isConfirmed() {
            return confirmed;
        }

        public void setConfirmed(boolean confirmed) {
            this.confirmed = confirmed;
        }

        public String getDid() {
            return did;
        }

        public void setDid(String did) {
            this.did = did;
        }

        public String getTxHash() {
            return txHash;
        }

        public void setTxHash(String txHash) {
            this.txHash = txHash;
        }

        @Override
        public String toString() {
            return "TxHashesDTO{" +
                    "confirmed=" + confirmed +
                    ", did='" + did + '\'' +
                    ", txHash='" + txHash + '\'' +
                    '}';
        }
    }
}
