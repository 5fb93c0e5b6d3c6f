package com.syveno.sdk.source;

import android.support.annotation.IntRange;

import com.syveno.sdk.model.NodeServiceDecryptedPartItem;
import com.syveno.sdk.model.NodeServiceEncryptedPartItem;

import io.reactivex.Observable;

import java.util.List;

public interface NodeEncryptService extends RepoService {
    /**
     * IntRange only lets lint reject negative counts; zero still passes the annotation.
     */
    List<String> splitData(String originData, String salt, @IntRange(from = 0) int spiltCount);

    /**
     * Takes decrypted items, the type emitted by decrypt, together with a salt.
     */
    String composeData(List<NodeServiceDecryptedPartItem> partItemList, String salt);

    Observable<List<NodeServiceEncryptedPartItem>> encrypt(String nodeServerPublic,
                                                                    List<String> wholeEncryptedPrivateKey);

    /**
     * Only encrypt and decrypt are asynchronous; splitData and composeData run on the calling
     * thread.
     */
    Observable<NodeServiceDecryptedPartItem> decrypt(String phone,
                                                     NodeServiceEncryptedPartItem encryptItem,
                                                     String codeToken,
                                                     String codeSign);
}
