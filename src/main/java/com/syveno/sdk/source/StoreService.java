/*
 * Declares an RxJava store of StoreItem<String> entries addressed by DID, dataType and dataId.
 */
package com.syveno.sdk.source;

import com.syveno.sdk.model.StoreItem;

import io.reactivex.Observable;

import java.util.List;

public interface StoreService extends RepoService {
    /**
     * A single store emits one Long, and the list overload emits a List<Long> for the batch.
     */
    Observable<Long> store(StoreItem<String> item);

    Observable<List<Long>> store(List<StoreItem<String>> items);

    Observable<StoreItem<String>> getStore(String did,
                                           String dataType,
                                           String dataId);

    /**
     * Without a dataId, this overload reads the items of a dataType for a DID.
     */
    Observable<List<StoreItem<String>>> getStore(String did,
                                                 String dataType);

    /**
     * Reads the version for a dataId without returning the stored value.
     */
    Observable<Long> getStoreVersion(String did, String dataType, String dataId);

    Observable<Boolean> deleteStore(String did, String dataType, String dataId);

    /**
     * The batch delete takes raw StoreItem rather than the StoreItem<String> used elsewhere.
     */
    Observable<Boolean> deleteStore(List<StoreItem> items);
}
