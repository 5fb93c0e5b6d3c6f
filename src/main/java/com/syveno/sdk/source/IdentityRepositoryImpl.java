/*
 * Manages a user's decentralized identity as RxJava Observables: creating it, logging in, reading
 * it back, changing its password and forking new DIDs from it. Secret material (a map of data
 * private keys holding a root key and per-app keys, a map of chain private keys keyed by DID, and
 * the phone) is TEA-encrypted with the identity password and stored remotely through
 * _storeIdentityInfo. The password itself is split into parts and encrypted twice through the node
 * encryption repository, so it can later be recovered from decrypted parts. Reads go through the
 * two _getIdentityInfo variants, and decryption goes through IdentityInfoDecrytCacheFunction.
 * Successful creation or login writes the root data key, app data key and chain address to SDKsp,
 * which getLoginCache reads back.
 */
package com.syveno.sdk.source;

import android.text.TextUtils;

import com.syveno.sdk.common.ObjectUtils;
import com.syveno.sdk.common.SDKsp;
import com.syveno.sdk.common.encrypt.SignUtils;
import com.syveno.sdk.common.encrypt.TEAUtils;
import com.syveno.sdk.common.function.IdentityInfoDecrytCacheFunction;
import com.syveno.sdk.model.ChainResult;
import com.syveno.sdk.model.ChainSignedResult;
import com.syveno.sdk.model.DIDSignature;
import com.syveno.sdk.model.IdentityDecryptData;
import com.syveno.sdk.model.IdentityInfoStoreItem;
import com.syveno.sdk.model.NodeServiceDecryptedPartItem;
import com.syveno.sdk.model.NodeServiceEncryptedPartItem;
import com.syveno.sdk.model.Sm2KPair;
import com.syveno.sdk.model.StoreItem;
import com.xxf.arch.http.ResponseException;
import com.xxf.arch.json.JsonUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.annotations.Nullable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.web3j.crypto.Sm2CryptoUtils;

/**
 * Used as a process-wide singleton through getInstance; it holds no instance fields, so all state
 * lives in SDKsp and the remote store.
 */
final class IdentityRepositoryImpl implements IdentityService, BaseRepo {

    /**
     * Passed to splitData as the number of parts the identity password is cut into before each
     * encryption pass.
     */
    private volatile static int PWD_SPLIT_COUNT = 3;// 节点分割的份数

    /**
     * Volatile so that a thread reading a non-null value in getInstance's unlocked check also sees
     * the fully constructed object.
     */
    private volatile static IdentityRepositoryImpl INSTANCE;

    /**
     * Key of the root data private key inside the decrypted dpk map; loginUDID reads records by
     * this exact key, so changing it would stop existing stored records from yielding their root
     * key.
     */
    private volatile static String KEY_ROOT_DPK = "root_dpk";

    /**
     * Format for per-app data key entries in the same dpk map, filled with the app id by
     * String.format, e.g. app id "abc" gives "abc_dpk".
     */
    private volatile static String KEY_APP_DPK_FORMAT = "%s_dpk";

    /**
     * Double-checked locking: the unlocked check avoids taking the lock once the instance exists,
     * and the second check inside the lock stops two threads that both saw null from each creating
     * an instance.
     */
    static IdentityRepositoryImpl getInstance() {
        if (INSTANCE == null) {
            synchronized (IdentityService.class) {
                if (INSTANCE == null) {
                    INSTANCE = new IdentityRepositoryImpl();
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public final Observable<ChainSignedResult<DIDSignature>> createUDID(final String phone, final String smsCode, final String identityPwd, final boolean force, @Nullable final String referrerDid) {

        // Deferred so the keys are generated at subscription time; each subscription, including a
        // retry, generates fresh keys and makes a new createDID call.
        return Observable.defer(new Callable<ObservableSource<? extends ChainSignedResult<DIDSignature>>>() {
            @Override
            public ObservableSource<? extends ChainSignedResult<DIDSignature>> call() throws Exception {

                // Three separate SM2 keys: the chain key is handed to createDID and
                // addDataPublicKey, the data key becomes the root entry of the dpk map, and appDPK
                // becomes the entry for the current app id.
                final String chainPrivateKey = Sm2CryptoUtils.c_GenerateKey();
                final String dataPrivateKey = Sm2CryptoUtils.c_GenerateKey();
                final String appDPK = Sm2CryptoUtils.c_GenerateKey();

                // 1. create a did in blockchain
                return DIDRepositoryImpl.getInstance().createDID(phone, smsCode, chainPrivateKey, null, dataPrivateKey, force, referrerDid)
                        .flatMap(new Function<ChainResult, ObservableSource<ChainResult>>() {
                            @Override
                            public ObservableSource<ChainResult> apply(final ChainResult chainResult) throws Exception {
                                // The DID returned by the chain is the key used for every local
                                // SDKsp write and for the remote identity record.
                                final String did = chainResult.getDid();

                                // 2. save dpk to local in top priority.
                                {
                                    // These writes run before either remote step below, so the
                                    // keys are already held locally for this DID even if
                                    // registering the app key or storing the identity info later
                                    // fails.
                                    SDKsp.getInstance()._putDPK(did, dataPrivateKey);
                                    SDKsp.getInstance()._putAppDPK(did, appDPK);
                                    SDKsp.getInstance()._putChainAddress(did, chainResult.getChainAddress());
                                }

                                // zip waits for one value from each source and combines them; an
                                // error from either source fails the whole creation.
                                return Observable.zip(
                                        // 2. notify blockchain data address of new dpk
                                        DIDRepositoryImpl.getInstance().addDataPublicKey(did, chainPrivateKey, appDPK),
                                        // 3. save identity info to node service
                                        BasicRepositoryImpl.getInstance().getAppId().flatMap(new Function<String, ObservableSource<Boolean>>() {
                                            @Override
                                            public ObservableSource<Boolean> apply(final String appId) throws Exception {

                                                // 5.2 Map<item key, private>
                                                final Map<String, String> dpkPrivateMap = generateDPKMap(dataPrivateKey, appId, appDPK);
                                                // 5.3 Map<did, cpk>
                                                final Map<String, String> cpkMap = new HashMap<>();
                                                // At creation the chain key map has a single entry
                                                // for this DID; forkDIDFromUDID later adds entries
                                                // for forked DIDs.
                                                cpkMap.put(did, chainPrivateKey);

                                                return IdentityRepositoryImpl.this._storeIdentityInfo(did, dpkPrivateMap, identityPwd, cpkMap, phone); // storeIdentityInfo 4. store identity info
                                            }
                                        }),
                                        new BiFunction<Boolean, Boolean, ChainResult>() {
                                            @Override
                                            public ChainResult apply(Boolean aBoolean, Boolean aBoolean2) throws Exception {
                                                // Both flags must be true; a false from either side
                                                // is turned into ResponseException code 105 so
                                                // callers see an error rather than a false result.
                                                if (aBoolean && aBoolean2) return chainResult;
                                                else throw new ResponseException(105, "addDataPublicKey fail or _storeIdentityInfo fail");
                                            }
                                        });
                            }
                        })
                        .map(new Function<ChainResult, ChainSignedResult<DIDSignature>>() {

                            @Override
                            public ChainSignedResult<DIDSignature> apply(ChainResult chainResult) throws Exception {

                                // The signed payload carries the DID, phone and root data public
                                // key, plus a random UUID nonce and the current time, so two
                                // signatures over the same identity differ.
                                DIDSignature didSignature = new DIDSignature();
                                didSignature.setDid(chainResult.getDid());
                                didSignature.setPhone(phone);
                                didSignature.setDataPubKey(chainResult.getDataPublicKey());
                                didSignature.setNonceStr(UUID.randomUUID().toString());
                                didSignature.setTimestamp(System.currentTimeMillis());
                                // Signed with whatever getUserDPK returns for the new DID, which
                                // is looked up after the local writes above have been made.
                                SignUtils.signByDPK(didSignature, getUserDPK(didSignature.getDid()));

                                return new ChainSignedResult<DIDSignature>(chainResult, didSignature);
                            }
                        });
            }
        });
    }

    /**
     * Builds the plain dpk map that _storeIdentityInfo encrypts, e.g. app id "abc" yields
     * {"root_dpk": rootDPk, "abc_dpk": appDPk}; an app id equal to "root" would produce the same
     * key as the root entry and overwrite it.
     */
    private final Map<String, String> generateDPKMap(String rootDPk, String appId, String appDPk) {
        final Map<String, String> map = new HashMap<>();
        map.put(KEY_ROOT_DPK, rootDPk);
        map.put(String.format(KEY_APP_DPK_FORMAT, appId), appDPk);
        return map;
    }

    @Override
    public final Observable<Boolean> isCreatedUDID(String phone, String smsCode) {
        return getUDIDStoreInfo(phone, smsCode).map(new Function<IdentityInfoStoreItem, Boolean>() {
            @Override
            public Boolean apply(IdentityInfoStoreItem identityInfoStoreItem) throws Exception {
                // The answer depends only on IdentityInfoStoreItem.available(), so the placeholder
                // item with null DID and null data produced by getUDIDStoreInfo decides the
                // not-created case.
                return identityInfoStoreItem.available();
            }
        });
    }

    @Override
    public Observable<Boolean> isLogined(String uDID) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The null check sits outside the try block, so whatever it raises is delivered as
                // an error instead of being turned into false.
                ObjectUtils.requireNonNull(uDID, "uDID param is null");
                try {
                    final String dpkPrivate = getUserDPK(uDID);
                    final String appDPK = _getAppDPK(uDID);
                    // Logged in means both the root data key and the app data key read back as
                    // non-empty; any exception while reading them is printed and reported as
                    // false.
                    return !TextUtils.isEmpty(dpkPrivate) && !TextUtils.isEmpty(appDPK);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
    }

    @Override
    public final Observable<IdentityInfoStoreItem> getUDIDStoreInfo(final String phone, final String smsCode) {
        // Three outcomes: an unregistered phone, or a registered phone whose DID or store lookup
        // emits nothing, each yield an item created with null DID and null data; otherwise the
        // stored data is wrapped with its DID.
        return DIDRepositoryImpl.getInstance().isRegisteredDID(phone)
                .flatMap(new Function<Boolean, ObservableSource<IdentityInfoStoreItem>>() {
                    @Override
                    public ObservableSource<IdentityInfoStoreItem> apply(Boolean isRegisteredDID) throws Exception {
                        if (isRegisteredDID) {
                            return DIDRepositoryImpl.getInstance().getDID(phone, smsCode)
                                    .flatMap(new Function<String, ObservableSource<IdentityInfoStoreItem>>() {
                                        @Override
                                        public ObservableSource<IdentityInfoStoreItem> apply(final String uDID) throws Exception {
                                            return IdentityRepositoryImpl.this._getIdentityInfo(uDID, phone, smsCode)
                                                    .map(new Function<IdentityInfoStoreItem.IdentityDataDTO, IdentityInfoStoreItem>() {
                                                        @Override
                                                        public IdentityInfoStoreItem apply(IdentityInfoStoreItem.IdentityDataDTO identityDataDTO) throws Exception {
                                                            return IdentityInfoStoreItem.create(uDID, identityDataDTO);
                                                        }
                                                    });
                                        }
                                    }).defaultIfEmpty(IdentityInfoStoreItem.create(null, null));
                        } else {
                            return Observable.just(IdentityInfoStoreItem.create(null, null));
                        }
                    }
                });
    }

    @Override
    public final Observable<IdentityInfoStoreItem> getUDIDStoreInfo(final String uDID) {
        // Reads the remote record by DID alone, without phone and SMS code; an empty result
        // becomes an item carrying the DID but null data.
        return _getIdentityInfo(uDID).map(new Function<IdentityInfoStoreItem.IdentityDataDTO, IdentityInfoStoreItem>() {
            @Override
            public IdentityInfoStoreItem apply(IdentityInfoStoreItem.IdentityDataDTO identityDataDTO) throws Exception {
                return IdentityInfoStoreItem.create(uDID, identityDataDTO);
            }
        }).defaultIfEmpty(IdentityInfoStoreItem.create(uDID, null));
    }

    @Override
    public final Observable<String> getPhone(String uDID, String identityPwd) {
        // Requires the correct identity password, since the phone is only available after
        // decrypting the stored record.
        return _getDecryptedIdentityInfo(uDID, identityPwd)
                .map(new Function<IdentityDecryptData, String>() {
                    @Override
                    public String apply(IdentityDecryptData identityDecryptData) throws Exception {
                        return identityDecryptData.getDecrypted_phone();
                    }
                });
    }

    @Override
    public final Observable<ChainSignedResult<DIDSignature>> loginUDID(final String uDID, final String phone, final String smsCode, final String identityPwd) {
        // Login flow: fetch the app id, fetch and decrypt the remote record, rebuild the chain
        // result and signature from the decrypted keys, add an app key if this app has none yet,
        // then persist keys locally. The chain runs on a new thread because of subscribeOn.
        return BasicRepositoryImpl.getInstance().getAppId()
                .flatMap(new Function<String, ObservableSource<ChainSignedResult<DIDSignature>>>() {
                    @Override
                    public ObservableSource<ChainSignedResult<DIDSignature>> apply(final String appId) throws Exception {
                        // Uses the phone-and-SMS variant of _getIdentityInfo, so login needs a
                        // valid SMS code as well as the password.
                        return IdentityRepositoryImpl.this._getIdentityInfo(uDID, phone, smsCode) // 1. get identity info from node service
                                .map(new IdentityInfoDecrytCacheFunction(uDID, identityPwd)) // 2. decrypt identity info and cache to decrypted_dpk, decrypted_cpk, decrypted_phone
                                .flatMap(new Function<IdentityDecryptData, ObservableSource<ChainSignedResult<DIDSignature>>>() {
                                    @Override
                                    public ObservableSource<ChainSignedResult<DIDSignature>> apply(final IdentityDecryptData identityDecryptData) throws Exception {

                                        // The chain private key is looked up under the login DID
                                        // itself; keys added for forked DIDs sit under other
                                        // entries and are not used here.
                                        final String chainPrivateKey = identityDecryptData.getDecrypted_cpk().get(uDID);
                                        final String chainPublicKey = Sm2KPair.create(chainPrivateKey).getPublicKey();

                                        final String rootDPK = identityDecryptData.getDecrypted_dpk().get(KEY_ROOT_DPK);// get rootDPK
                                        // Public keys are derived from the decrypted private keys
                                        // through Sm2KPair rather than read from the chain.
                                        final String rootDataPublicKey = Sm2KPair.create(rootDPK).getPublicKey();

                                        // A one-element array, because Java lambdas and inner
                                        // classes can only capture effectively final locals and
                                        // the value may be replaced further down when a new app
                                        // key is generated.
                                        final String[] appDPK = {identityDecryptData.getDecrypted_dpk().get(String.format(KEY_APP_DPK_FORMAT, appId))};

                                        return Observable.fromCallable(new Callable<ChainSignedResult<DIDSignature>>() {
                                            @Override
                                            public ChainSignedResult<DIDSignature> call() throws Exception {
                                                // Computed inside fromCallable, so the address
                                                // lookup runs on subscription on the login thread;
                                                // the chain result is given a null for its third
                                                // field.
                                                final String chainAddress = ChainRepositoryImpl.getInstance().getChainAddress(chainPublicKey);
                                                final ChainResult chainResult = new ChainResult(uDID, chainAddress, null, chainPublicKey, rootDataPublicKey);
                                                final DIDSignature didSignature = new DIDSignature();
                                                didSignature.setDid(chainResult.getDid());
                                                didSignature.setPhone(phone);
                                                didSignature.setDataPubKey(chainResult.getDataPublicKey());
                                                didSignature.setNonceStr(UUID.randomUUID().toString());
                                                didSignature.setTimestamp(System.currentTimeMillis());
                                                // Signed with the decrypted root data key, unlike
                                                // createUDID, which signs with the key returned by
                                                // getUserDPK.
                                                SignUtils.signByDPK(didSignature, rootDPK);
                                                return new ChainSignedResult<DIDSignature>(chainResult, didSignature);
                                            }
                                        }).flatMap(new Function<ChainSignedResult<DIDSignature>, ObservableSource<ChainSignedResult<DIDSignature>>>() {
                                            @Override
                                            public ObservableSource<ChainSignedResult<DIDSignature>> apply(final ChainSignedResult<DIDSignature> didSignatureChainSignedResult) throws Exception {
                                                // First login from an app with no stored key for its
                                                // app id: a fresh app key is generated, its public
                                                // key registered on chain, and the identity record
                                                // re-stored so the next login finds it.
                                                if (TextUtils.isEmpty(appDPK[0])) {
                                                    appDPK[0] = Sm2CryptoUtils.c_GenerateKey();
                                                    // The new key is put into the decrypted map before
                                                    // re-storing, so the re-encrypted record includes it
                                                    // alongside the existing keys.
                                                    identityDecryptData.getDecrypted_dpk().put(String.format(KEY_APP_DPK_FORMAT, appId), appDPK[0]);

                                                    // Re-stores with the same password, chain keys and
                                                    // phone that were just decrypted, so only the dpk
                                                    // map changes.
                                                    return Observable.zip(
                                                            DIDRepositoryImpl.getInstance().addDataPublicKey(uDID, chainPrivateKey, appDPK[0]),
                                                            IdentityRepositoryImpl.this._storeIdentityInfo(uDID, identityDecryptData.getDecrypted_dpk(), identityPwd, identityDecryptData.getDecrypted_cpk(), identityDecryptData.getDecrypted_phone()),
                                                            new BiFunction<Boolean, Boolean, Boolean>() {
                                                                @Override
                                                                public Boolean apply(Boolean aBoolean, Boolean aBoolean2) throws Exception {
                                                                    return aBoolean && aBoolean2;
                                                                }
                                                            }).flatMap(new Function<Boolean, ObservableSource<? extends ChainSignedResult<DIDSignature>>>() {
                                                        @Override
                                                        public ObservableSource<? extends ChainSignedResult<DIDSignature>> apply(Boolean aBoolean) throws Exception {
                                                            // If either step reports false the login fails;
                                                            // doOnError below then blanks the local keys.
                                                            if (!aBoolean) {
                                                                throw new RuntimeException("storeIdentityInfo fails");
                                                            } else {
                                                                return Observable.just(didSignatureChainSignedResult);
                                                            }
                                                        }
                                                    });
                                                } else {
                                                    return Observable.just(didSignatureChainSignedResult);
                                                }
                                            }
                                        }).doOnNext(new Consumer<ChainSignedResult<DIDSignature>>() {
                                            @Override
                                            public void accept(ChainSignedResult<DIDSignature> didSignatureChainSignedResult) throws Exception {
                                                // Runs only after a signed result is emitted, so
                                                // local keys change only on successful login;
                                                // appDPK[0] is either the stored key or the newly
                                                // generated one.
                                                SDKsp.getInstance()._putDPK(uDID, rootDPK);
                                                SDKsp.getInstance()._putAppDPK(uDID, appDPK[0]);
                                                SDKsp.getInstance()._putChainAddress(uDID, didSignatureChainSignedResult.getChainAddress());
                                            }
                                        }).doOnError(new Consumer<Throwable>() {
                                            @Override
                                            public void accept(Throwable throwable) throws Exception {
                                                // On any error in this chain, the locally held root
                                                // and app data keys for this DID are overwritten
                                                // with empty strings; the chain address is left
                                                // untouched.
                                                SDKsp.getInstance()._putDPK(uDID, "");
                                                SDKsp.getInstance()._putAppDPK(uDID, "");
                                            }
                                        });
                                    }
                                });
                    }
                }).subscribeOn(Schedulers.newThread());
    }

    @Override
    public Observable<ChainSignedResult<DIDSignature>> getLoginCache(final String uDID, final String phone) {
        // Builds a fresh signed result purely from locally stored values with no network call; the
        // chain public key is null because it is not kept locally. Runs on a new thread.
        return Observable.fromCallable(new Callable<ChainSignedResult<DIDSignature>>() {
            @Override
            public ChainSignedResult<DIDSignature> call() throws Exception {
                // Data public key and signing key both come from the pair returned by
                // getUserDPKPair for this DID.
                final Sm2KPair pair = getUserDPKPair(uDID);
                final String chainAddress = SDKsp.getInstance()._getChainAddress(uDID);
                final ChainResult chainResult = new ChainResult(uDID, chainAddress, null, null, pair.getPublicKey());
                final DIDSignature didSignature = new DIDSignature();
                didSignature.setDid(chainResult.getDid());
                didSignature.setPhone(phone);
                didSignature.setDataPubKey(chainResult.getDataPublicKey());
                didSignature.setNonceStr(UUID.randomUUID().toString());
                didSignature.setTimestamp(System.currentTimeMillis());
                SignUtils.signByDPK(didSignature, pair.getPrivateKey());
                return new ChainSignedResult<DIDSignature>(chainResult, didSignature);
            }
        }).subscribeOn(Schedulers.newThread());
    }

    @Override
    public final Observable<NodeServiceDecryptedPartItem> decryptIdentityPwdPart(String uDid, NodeServiceEncryptedPartItem pwdEncryptedPartItem, String phone, String smsCode) {
        // Delegates one encrypted password part to the node encryption repository for decryption,
        // authorised by phone and SMS code.
        return NodeEncryptRepositoryImpl.getInstance().decrypt(uDid, pwdEncryptedPartItem, phone, smsCode);
    }

    @Override
    public final Observable<List<List<NodeServiceEncryptedPartItem>>> getEncryptIdentityPwdParts(final String uDid, final String phone, final String smsCode) {
        return _getIdentityInfo(uDid, phone, smsCode)
                .map(new Function<IdentityInfoStoreItem.IdentityDataDTO, List<List<NodeServiceEncryptedPartItem>>>() {
                    @Override
                    public List<List<NodeServiceEncryptedPartItem>> apply(IdentityInfoStoreItem.IdentityDataDTO identityDataDTO) throws Exception {
                        // The outer list holds the two independent encryption passes made by
                        // identityPwdEncrypt2Times, each an inner list of parts for the same split
                        // password.
                        return identityDataDTO.getEncrypted_pwd();
                    }
                });
    }

    @Override
    public final Observable<Boolean> resetIdentityPwd(final IdentityInfoStoreItem identityInfoStoreItem, final List<NodeServiceDecryptedPartItem> nodeServiceDecryptedParts, final String newIdentityPwd) {
        return Observable.fromCallable(new Callable<String>() { // decryptedPwds must be sorted by no
            @Override
            public String call() throws Exception {
                // Sorts the caller's list in place by part number, ascending, e.g. parts numbered
                // 3, 1, 2 become 1, 2, 3 before recombination.
                Collections.sort(nodeServiceDecryptedParts, new Comparator<NodeServiceDecryptedPartItem>() {
                    @Override
                    public int compare(NodeServiceDecryptedPartItem o1, NodeServiceDecryptedPartItem o2) {
                        return o1.getNo() - o2.getNo();
                    }
                });
                // Recombines the sorted decrypted parts into the old identity password for this
                // DID.
                return NodeEncryptRepositoryImpl.getInstance().composeData(nodeServiceDecryptedParts, identityInfoStoreItem.getDid());
            }
        }).flatMap(new Function<String, ObservableSource<IdentityDecryptData>>() {
            @Override
            public ObservableSource<IdentityDecryptData> apply(final String oldIdentityPwd) throws Exception {
                // Works from the data already inside the supplied item rather than fetching the
                // record again, so the item must hold current JSON data for its DID.
                return Observable.just(identityInfoStoreItem)
                        .map(new Function<IdentityInfoStoreItem, IdentityInfoStoreItem.IdentityDataDTO>() {
                            @Override
                            public IdentityInfoStoreItem.IdentityDataDTO apply(IdentityInfoStoreItem identityInfoStoreItem) throws Exception {
                                return JsonUtils.toBean(identityInfoStoreItem.getData(), IdentityInfoStoreItem.IdentityDataDTO.class);
                            }
                        })
                        .map(new IdentityInfoDecrytCacheFunction(identityInfoStoreItem.getDid(), oldIdentityPwd));
            }
        }).flatMap(new Function<IdentityDecryptData, ObservableSource<Boolean>>() {
            @Override
            public ObservableSource<Boolean> apply(IdentityDecryptData identityDecryptData) throws Exception {
                // Re-encrypts the same keys and phone under the new password, which also splits
                // and re-encrypts the new password itself.
                return IdentityRepositoryImpl.this._storeIdentityInfo(identityInfoStoreItem.getDid(),
                        identityDecryptData.getDecrypted_dpk(),
                        newIdentityPwd,
                        identityDecryptData.getDecrypted_cpk(),
                        identityDecryptData.getDecrypted_phone());
            }
        });
    }

    @Override
    public Observable<Boolean> resetIdentityPwd(final String uDID, String oldIdentityPwd, final String newIdentityPwd) {
        // Password change when the old password is known: fetch by DID, decrypt with the old
        // password, store again with the new one.
        return _getDecryptedIdentityInfo(uDID, oldIdentityPwd)
                .flatMap(new Function<IdentityDecryptData, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(IdentityDecryptData identityDecryptData) throws Exception {
                        return IdentityRepositoryImpl.this._storeIdentityInfo(uDID, identityDecryptData.getDecrypted_dpk(),
                                newIdentityPwd,
                                identityDecryptData.getDecrypted_cpk(),
                                identityDecryptData.getDecrypted_phone());
                    }
                });
    }


    private final Observable<List<List<NodeServiceEncryptedPartItem>>> identityPwdEncrypt2Times(final String uDID, final String identityPwd) {
        // Splitting happens when this method is called, not when the returned Observable is
        // subscribed, so an error from splitData is thrown to the caller directly.
        final List<String> pwdStringList = NodeEncryptRepositoryImpl.getInstance().splitData(identityPwd, uDID, PWD_SPLIT_COUNT);
        // The same parts are encrypted by two separate encrypt calls; zip pairs their results into
        // a two-element list, first pass then second.
        return Observable.zip(NodeEncryptRepositoryImpl.getInstance().encrypt(uDID, pwdStringList),
                NodeEncryptRepositoryImpl.getInstance().encrypt(uDID, pwdStringList),
                new BiFunction<List<NodeServiceEncryptedPartItem>, List<NodeServiceEncryptedPartItem>, List<List<NodeServiceEncryptedPartItem>>>() {
                    @Override
                    public List<List<NodeServiceEncryptedPartItem>> apply(List<NodeServiceEncryptedPartItem> nodeServiceEncryptedPartItems, List<NodeServiceEncryptedPartItem> nodeServiceEncryptedPartItems2) throws Exception {
                        return Arrays.asList(nodeServiceEncryptedPartItems, nodeServiceEncryptedPartItems2);
                    }
                });

    }

    /**
     * 加密后存储identity info至远端节点
     *
     * @param uDID
     * @param dpk 解密状态的数据私钥
     * @param identityPwd
     * @param cpk 解密状态的链私钥
     * @param phone 解密状态的手机号
     * @return
     */
    private final Observable<Boolean> _storeIdentityInfo(final String uDID, final Map<String, String> dpk, final String identityPwd, final Map<String, String> cpk, final String phone) {
        // The password is split and encrypted first; the record is built only once both encryption
        // passes have produced their parts.
        return identityPwdEncrypt2Times(uDID, identityPwd)
                .map(new Function<List<List<NodeServiceEncryptedPartItem>>, IdentityInfoStoreItem>() {
                    @Override
                    public IdentityInfoStoreItem apply(final List<List<NodeServiceEncryptedPartItem>> encrypted_pwd) throws Exception {
                        // Rejects null DID, key maps and password before any encryption; phone is
                        // passed through unchecked.
                        Objects.requireNonNull(uDID);
                        Objects.requireNonNull(dpk);
                        Objects.requireNonNull(identityPwd);
                        Objects.requireNonNull(cpk);

                        // Both key maps are serialised to JSON and TEA-encrypted with the identity
                        // password as key, so decrypting them again requires that same password.
                        final String encrypted_dpk = TEAUtils.encryptString(JsonUtils.toJsonString(dpk), identityPwd);
                        final String encrypted_keyStore = TEAUtils.encryptString(JsonUtils.toJsonString(cpk), identityPwd);
                        final String encrypted_phone = TEAUtils.encryptString(phone, identityPwd);

                        // The record for a DID holds four fields: encrypted dpk map, encrypted
                        // chain key map, the two passes of encrypted password parts, and encrypted
                        // phone.
                        return IdentityInfoStoreItem.create(uDID, new IdentityInfoStoreItem.IdentityDataDTO(encrypted_dpk, encrypted_keyStore, encrypted_pwd, encrypted_phone));
                    }
                })
                .flatMap(new Function<IdentityInfoStoreItem, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(IdentityInfoStoreItem identityInfoStoreItem) throws Exception {
                        // The store result is mapped to true whatever Long it carries, so this
                        // method emits true on success and reports failure only as an error.
                        return InnerStoreRepositoryImpl.getInstance().store(identityInfoStoreItem, false)
                                .map(new Function<Long, Boolean>() {
                                    @Override
                                    public Boolean apply(Long aLong) throws Exception {
                                        return true;
                                    }
                                });
                    }
                });
    }

    /**
     * 获取远程节点中的加密identity info
     *
     * @param uDID
     * @return
     */
    private final Observable<IdentityInfoStoreItem.IdentityDataDTO> _getIdentityInfo(String uDID, String phone, String smsCode) {
        // Fetches the stored record through the phone and SMS-code path, with the DID supplied for
        // all three identifying arguments.
        return InnerStoreRepositoryImpl.getInstance().getStoreByPhone(uDID, uDID, uDID, phone, smsCode)
                .map(new Function<StoreItem<String>, IdentityInfoStoreItem.IdentityDataDTO>() {

                    @Override
                    public IdentityInfoStoreItem.IdentityDataDTO apply(StoreItem<String> stringStoreItem) throws Exception {
                        // The store item's data is a JSON string parsed into the encrypted
                        // identity DTO; nothing is decrypted here.
                        return JsonUtils.toBean(stringStoreItem.getData(), IdentityInfoStoreItem.IdentityDataDTO.class);
                    }
                });
    }

    public final Observable<IdentityInfoStoreItem.IdentityDataDTO> _getIdentityInfo(String uDID) {
        // Fetches by DID alone with the flag set to false and parses the same JSON DTO as the
        // phone variant.
        return InnerStoreRepositoryImpl.getInstance().getStore(uDID, uDID, uDID, false)
                .map(new Function<StoreItem<String>, IdentityInfoStoreItem.IdentityDataDTO>() {

                    @Override
                    public IdentityInfoStoreItem.IdentityDataDTO apply(StoreItem<String> stringStoreItem) throws Exception {
                        return JsonUtils.toBean(stringStoreItem.getData(), IdentityInfoStoreItem.IdentityDataDTO.class);
                    }
                });
    }


    /**
     * 1. 获取远程节点中的加密identity info
     * 2. 解密identity info
     * 3. cache identity info
     *
     * @param uDID
     * @param identityPwd
     * @return
     */
    public final Observable<IdentityDecryptData> _getDecryptedIdentityInfo(final String uDID, final String identityPwd) {
        // Combines the DID-only fetch with decryption; a wrong password is handled however
        // IdentityInfoDecrytCacheFunction handles it.
        return _getIdentityInfo(uDID)
                .map(new IdentityInfoDecrytCacheFunction(uDID, identityPwd));
    }

    @Override
    public final Observable<Boolean> validateIdentityPwd(String uDID, String identityPwd) {
        return _getDecryptedIdentityInfo(uDID, identityPwd)
                .map(new Function<IdentityDecryptData, Boolean>() {

                    @Override
                    public Boolean apply(IdentityDecryptData identityDecryptData) throws Exception {
                        // Valid only when the decrypted dpk map is non-null and non-empty and the
                        // chain key map is non-empty.
                        return identityDecryptData.getDecrypted_dpk() != null && !identityDecryptData.getDecrypted_dpk().isEmpty()
                                && !identityDecryptData.getDecrypted_cpk().isEmpty();
                    }
                });
    }

    @Override
    public Observable<ChainResult> forkDIDFromUDID(final String uDID, final String identityPwd, final String newChainPrivateKey, final String newDataPrivateKey) {
        // Forking needs the identity password, because the phone and key maps must be decrypted
        // before they can be re-stored.
        return _getDecryptedIdentityInfo(uDID, identityPwd)
                .flatMap(new Function<IdentityDecryptData, ObservableSource<ChainResult>>() {

                    @Override
                    public ObservableSource<ChainResult> apply(final IdentityDecryptData identityDecryptData) throws Exception {
                        final String phone = identityDecryptData.getDecrypted_phone();
                        // The fork call receives the original DID, the decrypted phone and the
                        // caller-supplied new chain and data private keys.
                        return DIDRepositoryImpl.getInstance().forkDID(uDID, phone, newChainPrivateKey, null, newDataPrivateKey)
                                .flatMap(new Function<ChainResult, ObservableSource<ChainResult>>() {
                                    @Override
                                    public ObservableSource<ChainResult> apply(final ChainResult chainResult) throws Exception {
                                        final String newDID = chainResult.getDid();
                                        // Only the new chain key is recorded, under the forked
                                        // DID; the new data private key is not added to the dpk
                                        // map.
                                        identityDecryptData.getDecrypted_cpk().put(newDID, newChainPrivateKey);
                                        // The record is re-stored under the original DID with the
                                        // unchanged password, so the forked DID's chain key
                                        // becomes retrievable from the original identity.
                                        return IdentityRepositoryImpl.this._storeIdentityInfo(uDID, identityDecryptData.getDecrypted_dpk(), identityPwd, identityDecryptData.getDecrypted_cpk(), identityDecryptData.getDecrypted_phone())
                                                .map(new Function<Boolean, ChainResult>() {
                                                    @Override
                                                    public ChainResult apply(Boolean aBoolean) throws Exception {
                                                        // The emitted value is the chain result of the fork;
                                                        // the store flag is discarded once storing succeeds.
                                                        return chainResult;
                                                    }
                                                });
                                    }
                                });
                    }
                });
    }
}
