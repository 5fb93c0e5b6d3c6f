/*
 * Declares the storage contract for string-valued StoreItems addressed by did, data type and data
 * id. It covers single and batch store with optional encryption, reads with optional decryption or
 * by phone and code, version lookup and attachment, and single or batch deletion, each returned as
 * an Observable.
 */
package com.syveno.sdk.source;

import com.syveno.sdk.model.StoreItem;

import io.reactivex.Observable;

import java.util.List;

public interface InnerStoreService {
    // Create
    Observable<Long> store(StoreItem<String> item, boolean encrypt);

    Observable<List<Long>> store(List<StoreItem<String>> items, boolean encrypt);

    // Read
    Observable<StoreItem<String>> getStore(String did, String dataType, String dataId, boolean decrypt);

    Observable<List<StoreItem<String>>> getStore(String did, String type/*非must*/, boolean decrypt);

    Observable<StoreItem<String>> getStoreByPhone(String did, String dataType, String dataId, String phone, String code);

    Observable<List<StoreItem<String>>> attachNewVersion(List<StoreItem<String>> items);

    Observable<Long> getStoreVersion(String did, String dataType, String dataId);

    // Delete
    Observable<Boolean> deleteStore(String did, String dataType, String dataId);

    Observable<Boolean> deleteStore(List<StoreItem> items);
}
