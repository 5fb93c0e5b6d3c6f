/*
 * Generic holder that pairs evidence data of any type with a string-keyed map of block details,
 * both read and written through plain accessors.
 */
package com.syveno.sdk.model;

import java.util.Map;

/**
 * 上链内容
 */
public class ChainStoreDataDTO<T> {
    /**
     * 存证数据
     */
    private T originalData;
    /**
     * 区块信息
     */
    private Map<String,Object> chainHash;

    public T getOriginalData() {
        return originalData;
    }

    public void setOriginalData(T originalData) {
        this.originalData = originalData;
    }

    /**
     * Returns the stored map reference itself, which is null until the setter runs.
     */
    public Map<String, Object> getChainHash() {
        return chainHash;
    }

    public void setChainHash(Map<String, Object> chainHash) {
        this.chainHash = chainHash;
    }
}
