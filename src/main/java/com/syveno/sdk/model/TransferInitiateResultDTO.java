/*
 * Read-only result of starting a transfer, holding the transaction hash and the transfer id.
 */
package com.syveno.sdk.model;

/**
 * 转让-启动的结果
 */
public class TransferInitiateResultDTO {

    private String txHash;

    private String id;

    public String getTxHash() {
        return txHash;
    }

    public String getId() {
        return id;
    }
}
