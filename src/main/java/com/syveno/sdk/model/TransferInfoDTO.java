/*
 * Read model of a transfer as returned by the server; only type can be changed after loading.
 */
package com.syveno.sdk.model;

import java.io.Serializable;
import java.util.List;

/**
 * 转让信息；signature 为按时间先后的签名操作（启动、确认、变更）
 */
public class TransferInfoDTO implements Serializable {
    private String id;
    private String did;
    private String type;
    private String content;
    private String data;
    private String to;
    /** initiated / confirmed / changed */
    private String status;
    /**
     * getSignature returns this list itself rather than a copy, so changes a caller makes show up
     * in this object; the list is null if it was never filled.
     */
    private List<CertificateInfoDTO.CertificateActionDTO> signature;

    public String getId() {
        return id;
    }

    public String getDid() {
        return did;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public String getData() {
        return data;
    }

    public String getTo() {
        return to;
    }

    public String getStatus() {
        return status;
    }

    public List<CertificateInfoDTO.CertificateActionDTO> getSignature() {
        return signature;
    }
}
