/*
 * Holds one decrypted value with the name of the node service that produced it and the encrypted
 * part it came from, which also supplies its number.
 */
package com.syveno.sdk.model;

import java.io.Serializable;

/**
 * 超级节点解密后的一个分片，序号与其加密分片相同
 */
public class NodeServiceDecryptedPartItem implements Serializable {
    private String serviceName;
    private NodeServiceEncryptedPartItem encryptedPart;
    private String value;

    public NodeServiceDecryptedPartItem(String serviceName, NodeServiceEncryptedPartItem encryptedPart, String value) {
        this.serviceName = serviceName;
        this.encryptedPart = encryptedPart;
        this.value = value;
    }

    /**
     * Delegates to the encrypted part, so a null encryptedPart makes this throw
     * NullPointerException.
     */
    public int getNo() {
        return encryptedPart.getNo();
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getValue() {
        return value;
    }
}
