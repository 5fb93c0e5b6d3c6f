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

    Observable<Boolean> isCreatedUDID(String did, String pwd);

    Observable<Boolean> isLogined(String password);

    Observable<IdentityInfoStoreItem> getUDIDStoreInfo(String password, String udid);

    Observable<IdentityInfoStoreItem> getUDIDStoreInfo(String password);

    Observable<String> getPhone(String password, String udid);

    /**
     * Only nodes may be null, marked with the RxJava Nullable.
     */
    Observable<ChainSignedResult<DIDSignature>> createUDID(String method,
                                                           String password,
                                                           String phone,
                                                           boolean needReg,
                                                           @Nullable String nodes);
    /**
     * Login takes no password, only code, app id, udid and SMS code.
     */
    Observable<ChainSignedResult<DIDSignature>> loginUDID(String code,
                                                          String appId,
                                                          String udid,
                                                          String smsCode);
    /**
     * 获取登录缓存信息
     */
    Observable<ChainSignedResult<DIDSignature>> getLoginCache(String password, String udid);

    /**
     * Returns a nested list of encrypted parts. Each part goes through decryptIdentityPwdPart, and
     * the resulting decrypted items feed the list overload of resetIdentityPwd.
     */
    Observable<List<List<NodeServiceEncryptedPartItem>>> getEncryptIdentityPwdParts(String password,
                                                                                    String udid,
                                                                                    String smsCode);

    Observable<NodeServiceDecryptedPartItem> decryptIdentityPwdPart(String phone,
                                                                    NodeServiceEncryptedPartItem encryptedPart,
                                                                    String smsCode,
                                                                    String appId);

    /**
     * Reset path for when the original password is known.
     */
    Observable<Boolean> resetIdentityPwd(String udid, String originPwd, String newPwd);

    /**
     * Reset path without the original password. The list holds NodeServiceDecryptedPartItem
     * values, the type emitted by decryptIdentityPwdPart.
     */
    Observable<Boolean> resetIdentityPwd(IdentityInfoStoreItem identityInfoStoreItem,
                                         List<NodeServiceDecryptedPartItem> encryptedParts,
                                         String newPwd);

    /**
     * Checks a password together with an SMS code.
     */
    Observable<Boolean> validateIdentityPwd(String pwd, String smsCode);

    /**
     * Forks from a udid using an SMS code and app id rather than a password.
     */
    Observable<ChainResult> forkDIDFromUDID(String udid,
                                            String smsCode,
                                            String appId,
                                            String xDid);
}
