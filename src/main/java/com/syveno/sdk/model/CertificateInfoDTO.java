/*
 * Certificate record filled from JSON and read through getters, with type as the only value that
 * also has a setter; each entry of the signature list is a nested CertificateActionDTO.
 */
package com.syveno.sdk.model;

import java.io.Serializable;
import java.util.List;

/**
 * 证书信息；signature 为按时间先后的签名操作（发布、确认、注销）
 */
public class CertificateInfoDTO implements Serializable {
    private String id;
    private String did;
    private String type;
    private String content;
    private String data;
    /**
     * A primitive long, so it reads 0 rather than null when never set.
     */
    private long expiryDate;
    private String to;
    /** initiated / confirmed / disabled */
    private String status;
    /**
     * getSignature returns this list itself rather than a copy, so a caller's changes to it show
     * up in this object.
     */
    private List<CertificateActionDTO> signature;

    public String getId() {
        return id;
    }

    public String getDid() {
        return did;
    }

    public String getType() {
        return type;
    }

    /**
     * The only setter, so type is the one value a caller can change after the object is built.
     */
    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public String getData() {
        return data;
    }

    public long getExpiryDate() {
        return expiryDate;
    }

    public String getTo() {
        return to;
    }

    public String getStatus() {
        return status;
    }

    public List<CertificateActionDTO> getSignature() {
        return signature;
    }

    /**
     * 一次签名操作：操作者、链地址、内容、附加数据与交易hash
     */
    public static class CertificateActionDTO implements Serializable {
        private String did;
        private String action;
        private String address;
        private String content;
        private String data;
        /**
         * Like expiryDate, a primitive long that reads 0 for an action that never set it.
         */
        private long timestamp;
        private String txHash;

        public String getDid() {
            return did;
        }

        public String getAction() {
            return action;
        }

        public String getAddress() {
            return address;
        }

        public String getContent() {
            return content;
        }

        public String getData() {
            return data;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public String getTxHash() {
            return txHash;
        }
    }
}
