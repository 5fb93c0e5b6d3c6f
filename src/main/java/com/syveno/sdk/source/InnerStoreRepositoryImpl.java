/*
 * Stores, reads, versions and deletes a user's private items through the store API. Writes and
 * deletes build one request body per item, stamp it with the current time and sign it with the
 * data key of that item's did, then send the whole batch in one call. Reads sign a sorted
 * did/dataType/dataId/timestamp map with the data private key and send the public key alongside.
 * Each call that looks up keys is wrapped in Observable.defer, so key lookup, encryption and
 * timestamps happen at subscription. attachNewVersion reads each item's current version without
 * decrypting and sets the next one.
 */
package com.syveno.sdk.source;

import com.syveno.sdk.api.StoreApiService;
import com.syveno.sdk.common.ObjectUtils;
import com.syveno.sdk.common.encrypt.SignUtils;
import com.syveno.sdk.common.encrypt.TEAUtils;
import com.syveno.sdk.http.ResponseDTOSimpleFunction;
import com.syveno.sdk.model.Sm2KPair;
import com.syveno.sdk.model.StoreItem;
import com.syveno.sdk.model.StoreItemRemoveReqBodyDTO;
import com.syveno.sdk.model.StoreItemReqBodyDTO;
import com.xxf.arch.XXF;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.Callable;

/**
 * 私有存储：请求用数据私钥签名；encrypt/decrypt 时数据在本地用数据私钥(TEA)加密/解密，服务端只保存密文
 */
class InnerStoreRepositoryImpl implements InnerStoreService, BaseRepo {
    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private static volatile InnerStoreRepositoryImpl INSTANCE;

    static InnerStoreRepositoryImpl getInstance() {
        if (INSTANCE == null) {
            synchronized (InnerStoreRepositoryImpl.class) {
                if (INSTANCE == null) {
                    INSTANCE = new InnerStoreRepositoryImpl();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Package-visible, so code in this package can create instances besides the shared one.
     */
    InnerStoreRepositoryImpl() {
    }

    @Override
    public Observable<Long> store(StoreItem<String> item, boolean encrypt) {
        // Wraps the item in a one-element list and takes element 0 of the returned versions, which
        // relies on the server returning one version per item.
        return store(Collections.singletonList(item), encrypt)
                .map(new Function<List<Long>, Long>() {
                    @Override
                    public Long apply(List<Long> versions) throws Exception {
                        return versions.get(0);
                    }
                });
    }

    /**
     * @return the new version of each item, in the order of items
     */
    @Override
    public Observable<List<Long>> store(final List<StoreItem<String>> items, final boolean encrypt) {
        return Observable.defer(new Callable<ObservableSource<List<Long>>>() {
            @Override
            public ObservableSource<List<Long>> call() throws Exception {
                final List<StoreItemReqBodyDTO> bodies = new ArrayList<>();
                // The key is looked up per item, so one batch may mix items of different dids. An
                // empty list still sends a request with no bodies.
                for (StoreItem<String> item : items) {
                    final String dpk = getUserDPK(item.getDid());
                    final StoreItemReqBodyDTO body = new StoreItemReqBodyDTO();
                    body.setDid(item.getDid());
                    body.setDataType(item.getDataType());
                    body.setDataId(item.getDataId());
                    // With encrypt set, the data is TEA-encrypted with the did's data key before
                    // signing; otherwise it is sent as plain text.
                    body.setData(encrypt ? TEAUtils.encryptString(item.getData(), dpk) : item.getData());
                    body.setTimestamp(System.currentTimeMillis());
                    // Signing comes after every setter, so the signature covers the final
                    // (possibly encrypted) data and the timestamp.
                    SignUtils.signByDPK(body, dpk);
                    bodies.add(body);
                }
                return XXF.getApiService(StoreApiService.class)
                        .store(bodies)
                        .map(new ResponseDTOSimpleFunction<List<Long>>());
            }
        });
    }

    @Override
    public Observable<StoreItem<String>> getStore(final String did, final String dataType, final String dataId, final boolean decrypt) {
        return Observable.defer(new Callable<ObservableSource<StoreItem<String>>>() {
            @Override
            public ObservableSource<StoreItem<String>> call() throws Exception {
                // Throwing inside defer delivers a null did to the subscriber as onError rather
                // than to the caller.
                ObjectUtils.requireNonNull(did, "did param is null");
                final Sm2KPair dataKPair = getUserDPKPair(did);
                final long timestamp = System.currentTimeMillis();
                final String sign = signQuery(did, dataType, dataId, timestamp, dataKPair);
                return XXF.getApiService(StoreApiService.class)
                        .getStore(did, dataType, dataId, dataKPair.getPublicKey(), sign, timestamp)
                        .map(new ResponseDTOSimpleFunction<StoreItem<String>>())
                        .map(new Function<StoreItem<String>, StoreItem<String>>() {
                            @Override
                            public StoreItem<String> apply(StoreItem<String> item) throws Exception {
                                // decrypt changes the received item in place and returns it.
                                return decrypt ? decrypt(item, dataKPair) : item;
                            }
                        });
            }
        });
    }

    @Override
    public Observable<List<StoreItem<String>>> getStore(final String did, final String dataType, final boolean decrypt) {
        return Observable.defer(new Callable<ObservableSource<List<StoreItem<String>>>>() {
            @Override
            public ObservableSource<List<StoreItem<String>>> call() throws Exception {
                ObjectUtils.requireNonNull(did, "did param is null");
                final Sm2KPair dataKPair = getUserDPKPair(did);
                final long timestamp = System.currentTimeMillis();
                // The list query has no dataId, so the signature carries it as null under the same
                // key.
                final String sign = signQuery(did, dataType, null, timestamp, dataKPair);
                return XXF.getApiService(StoreApiService.class)
                        .getStoreByType(did, dataType, dataKPair.getPublicKey(), sign, timestamp)
                        .map(new ResponseDTOSimpleFunction<List<StoreItem<String>>>())
                        .map(new Function<List<StoreItem<String>>, List<StoreItem<String>>>() {
                            @Override
                            public List<StoreItem<String>> apply(List<StoreItem<String>> items) throws Exception {
                                // Each item is decrypted in place with the same key pair used for
                                // signing; an empty list is returned unchanged.
                                if (decrypt) {
                                    for (StoreItem<String> item : items) {
                                        decrypt(item, dataKPair);
                                    }
                                }
                                return items;
                            }
                        });
            }
        });
    }

    /**
     * Reads an item by the phone and SMS code of its did, without a data key; the data stays as
     * stored.
     */
    @Override
    public Observable<StoreItem<String>> getStoreByPhone(String did, String dataType, String dataId, String phone, String code) {
        // Not deferred and not signed: the service proxy is obtained when this method is called,
        // and the phone and SMS code are the only proof sent.
        return XXF.getApiService(StoreApiService.class)
                .getStoreByPhone(did, dataType, dataId, phone, code)
                .map(new ResponseDTOSimpleFunction<StoreItem<String>>());
    }

    /**
     * Sets on each item the version its next store will get.
     */
    @Override
    public Observable<List<StoreItem<String>>> attachNewVersion(List<StoreItem<String>> items) {
        // concatMap queries one item at a time and keeps the input order. If the stored version is
        // 3, the item gets 4. The items are changed in place, and any failed lookup fails the
        // whole list.
        return Observable.fromIterable(items)
                .concatMap(new Function<StoreItem<String>, ObservableSource<StoreItem<String>>>() {
                    @Override
                    public ObservableSource<StoreItem<String>> apply(final StoreItem<String> item) throws Exception {
                        return getStoreVersion(item.getDid(), item.getDataType(), item.getDataId())
                                .map(new Function<Long, StoreItem<String>>() {
                                    @Override
                                    public StoreItem<String> apply(Long version) throws Exception {
                                        item.setVersion(version + 1);
                                        return item;
                                    }
                                });
                    }
                })
                .toList()
                .toObservable();
    }

    @Override
    public Observable<Long> getStoreVersion(String did, String dataType, String dataId) {
        // Reads without decryption because only the version field is used.
        return getStore(did, dataType, dataId, false)
                .map(new Function<StoreItem<String>, Long>() {
                    @Override
                    public Long apply(StoreItem<String> item) throws Exception {
                        return item.getVersion();
                    }
                });
    }

    @Override
    public Observable<Boolean> deleteStore(String did, String dataType, String dataId) {
        // Only did, dataType and dataId are set, since deletion needs just the key fields.
        final StoreItem<String> item = new StoreItem<>();
        item.setDid(did);
        item.setDataType(dataType);
        item.setDataId(dataId);
        return delete(Collections.<StoreItem>singletonList(item));
    }

    @Override
    public Observable<Boolean> deleteStore(List<StoreItem> items) {
        return delete(items);
    }

    /**
     * Deletes items as they are (an override of deleteStore(List) is not run again).
     */
    private Observable<Boolean> delete(final List<StoreItem> items) {
        return Observable.defer(new Callable<ObservableSource<Boolean>>() {
            @Override
            public ObservableSource<Boolean> call() throws Exception {
                final List<StoreItemRemoveReqBodyDTO> bodies = new ArrayList<>();
                for (StoreItem item : items) {
                    final StoreItemRemoveReqBodyDTO body = new StoreItemRemoveReqBodyDTO();
                    body.setDid(item.getDid());
                    body.setDataType(item.getDataType());
                    body.setDataId(item.getDataId());
                    body.setTimestamp(System.currentTimeMillis());
                    // The body is signed with the data key of its own did after its timestamp is
                    // set.
                    SignUtils.signByDPK(body, getUserDPK(item.getDid()));
                    bodies.add(body);
                }
                return XXF.getApiService(StoreApiService.class)
                        .deleteStore(bodies)
                        .map(new ResponseDTOSimpleFunction<Boolean>());
            }
        });
    }

    /**
     * Sorted keys give the order dataId, dataType, did, timestamp ('I' sorts before 'T'). The
     * server must build the same string to check the signature.
     */
    private String signQuery(String did, String dataType, String dataId, long timestamp, Sm2KPair dataKPair) {
        final SortedMap<String, Object> signFields = new TreeMap<>();
        signFields.put("did", did);
        signFields.put("dataType", dataType);
        signFields.put("dataId", dataId);
        signFields.put("timestamp", timestamp);
        return SignUtils.sign(signFields, dataKPair.getPrivateKey());
    }

    private StoreItem<String> decrypt(StoreItem<String> item, Sm2KPair dataKPair) {
        // Decrypts with the pair's private key, while store encrypts with getUserDPK(did). Both
        // must yield the same key for the text to round-trip.
        item.setData(TEAUtils.decryptString(item.getData(), dataKPair.getPrivateKey()));
        return item;
    }
}
