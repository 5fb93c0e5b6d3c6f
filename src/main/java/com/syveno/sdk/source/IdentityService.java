/*
 * Declares uDID identity management as RxJava calls. Checks and lookups work by phone and SMS code
 * or by uDID, and creation and login emit a ChainSignedResult of DIDSignature. For password work,
 * getEncryptIdentityPwdParts emits encrypted parts and decryptIdentityPwdPart turns one part into
 * a decrypted item. A list of decrypted items goes with an IdentityInfoStoreItem into the second
 * resetIdentityPwd overload. The first overload instead takes the original password.
 */
package com.syveno.sdk.source;

import com.syveno.sdk.model.ChainResult;
import com.syveno.sdk.model.ChainSignedResult;
import com.syveno.sdk.model.DIDSignature;
import com.syveno.sdk.model.IdentityInfoStoreItem;
import com.syveno.sdk.model.NodeServiceDecryptedPartItem;
import com.syveno.sdk.model.NodeServiceEncryptedPartItem;

import io.reactivex.Observable;
import io.reactivex.annotations.Nullable;

import java.util.List;

public interface IdentityService extends RepoService {

    /**
     * This check and the first getUDIDStoreInfo overload both take a phone and SMS code, while the
     * other overload takes the uDID.
     */
    Observable<Boolean> isCreatedUDID(String phone, String smsCode);

    Observable<Boolean> isLogined(String uDID);

    Observable<IdentityInfoStoreItem> getUDIDStoreInfo(String phone, String smsCode);

    Observable<IdentityInfoStoreItem> getUDIDStoreInfo(String uDID);

    /**
     * Reading the phone back needs the identity password as well as the uDID.
     */
    Observable<String> getPhone(String uDID, String identityPwd);

    /**
     * Only referrerDid may be null, marked with the RxJava Nullable.
     */
    Observable<ChainSignedResult<DIDSignature>> createUDID(String phone,
                                                           String smsCode,
                                                           String identityPwd,
                                                           boolean force,
                                                           @Nullable String referrerDid);
    /**
     * Login takes the uDID, its phone and SMS code, and the identity password.
     */
    Observable<ChainSignedResult<DIDSignature>> loginUDID(String uDID,
                                                          String phone,
                                                          String smsCode,
                                                          String identityPwd);
    /**
     * 获取登录缓存信息
     */
    Observable<ChainSignedResult<DIDSignature>> getLoginCache(String uDID, String phone);

    /**
     * Emits a list of lists, and each inner list has the same type that NodeEncryptService.encrypt
     * emits.
     */
    Observable<List<List<NodeServiceEncryptedPartItem>>> getEncryptIdentityPwdParts(String uDID,
                                                                                    String phone,
                                                                                    String smsCode);

    /**
     * Handles one encrypted part per call. It has the same arguments as
     * NodeEncryptService.decrypt, with the part placed before the phone and SMS code.
     */
    Observable<NodeServiceDecryptedPartItem> decryptIdentityPwdPart(String uDID,
                                                                    NodeServiceEncryptedPartItem encryptedPart,
                                                                    String phone,
                                                                    String smsCode);

    /**
     * The parameter is spelled udid here, and the call needs the original password alongside the
     * new one.
     */
    Observable<Boolean> resetIdentityPwd(String udid, String originPwd, String newPwd);

    /**
     * Resets without the original password, working from a stored identity item and the decrypted
     * parts.
     */
    Observable<Boolean> resetIdentityPwd(IdentityInfoStoreItem identityInfoStoreItem,
                                         List<NodeServiceDecryptedPartItem> decryptedParts,
                                         String newPwd);

    /**
     * Checks the identity password of a uDID.
     */
    Observable<Boolean> validateIdentityPwd(String uDID, String identityPwd);

    /**
     * Forks a new DID from a uDID with its identity password and the new DID's private keys.
     */
    Observable<ChainResult> forkDIDFromUDID(String uDID,
                                            String identityPwd,
                                            String newChainPrivateKey,
                                            String newDataPrivateKey);
}
