/*
 * Declares four operations: splitting data into parts for a uDid, encrypting the parts, decrypting
 * one part at a time, and composing decrypted parts back into a string. splitData and composeData
 * return their result directly, while encrypt and decrypt are asynchronous Observables.
 */
package com.syveno.sdk.source;

import android.support.annotation.IntRange;

import com.syveno.sdk.model.NodeServiceDecryptedPartItem;
import com.syveno.sdk.model.NodeServiceEncryptedPartItem;

import io.reactivex.Observable;

import java.util.List;

public interface NodeEncryptService extends RepoService {
    /**
     * partNum is annotated with a lower bound of zero and no upper bound. The returned strings
     * match the List<String> that encrypt takes.
     */
    List<String> splitData(String data, String uDid, @IntRange(from = 0) int partNum);

    /**
     * Takes decrypted items, the type emitted by decrypt, together with the uDid they were split
     * with.
     */
    String composeData(List<NodeServiceDecryptedPartItem> partItems, String uDid);

    Observable<List<NodeServiceEncryptedPartItem>> encrypt(String uDid,
                                                                    List<String> partData);

    /**
     * Decrypting a part also takes a phone and a code alongside the uDid.
     */
    Observable<NodeServiceDecryptedPartItem> decrypt(String uDid,
                                                     NodeServiceEncryptedPartItem encryptedPartItem,
                                                     String phone,
                                                     String code);
}
