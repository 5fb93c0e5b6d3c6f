/*
 * Read-only pair of some original data and a SortedMap of chain hash values, whose keys iterate in
 * natural string order.
 */
package com.syveno.sdk.model;

import java.util.SortedMap;

public class StoreChainInfoDTO<T> {

    private T originalData;

    private SortedMap<String, Object> chainHash;

    public StoreChainInfoDTO(T originalData, SortedMap<String, Object> chainHash) {
        this.originalData = originalData;
        this.chainHash = chainHash;
    }

    public T getOriginalData() {
        return originalData;
    }

    public SortedMap<String, Object> getChainHash() {
        return chainHash;
    }
}
