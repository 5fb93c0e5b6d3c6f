/*
 * Read-only result of super-node encryption, holding the ciphertext and its key id exactly as
 * received.
 */
package com.syveno.sdk.model;

/**
 * 超级节点加密的结果：密文与密钥id
 */
public class EncryptResultDTO {

    private String data;

    private String keyId;

    public String getData() {
        return data;
    }

    public String getKeyId() {
        return keyId;
    }
}
