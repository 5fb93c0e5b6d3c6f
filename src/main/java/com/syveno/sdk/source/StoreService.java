package com.syveno.sdk.source;

import com.syveno.sdk.model.StoreItem;

import io.reactivex.Observable;

import java.util.List;

public interface StoreService extends RepoService {
    /**
     * A single store emits one Long; the list overload emits a list of Longs.
     */
    Observable<Long> store(StoreItem<String> item);

    Observable<List<Long>> store(List<StoreItem<String>> items);

    Observable<StoreItem<String>> getStore(String sourceUrl,
                                           String savePassword,
                                           String key);

    Observable<List<StoreItem<String>>> getStore(String sourceUrl,
                                                 String savePassword);

    /**
     * Reads the version for a key without returning the stored value.
     */
    Observable<Long> getStoreVersion(String sourceUrl, String savePassword, String key);

    Observable<Boolean> deleteStore(String sourceUrl, String savePassword, String key);

    /**
     * Takes a raw StoreItem list, so items of any value type are accepted, not only String.
     */
    Observable<Boolean> deleteStore(List<StoreItem> items);
}
