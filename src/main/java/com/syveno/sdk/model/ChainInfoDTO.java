/*
 * Read-only, serializable record of one chain transaction: hash, block number, DID, method and
 * timestamp, with both numbers as primitive longs that read 0 when never set.
 */
package com.syveno.sdk.model;

import java.io.Serializable;

/**
 * 链上交易信息
 */
public class ChainInfoDTO implements Serializable {

    private String txHash;

    private long blockNumber;

    private String did;

    private String method;

    private long timestamp;

    public String getTxHash() {
        return txHash;
    }

    public long getBlockNumber() {
        return blockNumber;
    }

    public String getDid() {
        return did;
    }

    public String getMethod() {
        return method;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
