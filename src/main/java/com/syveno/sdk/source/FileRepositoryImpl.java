/*
 * Uploads a file through the file API, with a request signed by the uploader's data key pair. Each
 * subscription runs the deferred block again: it reads the whole file to get its MD5 hex, fetches
 * the uDID's data key pair through getUserDPKPair, and signs did, fileMd5, targetDid and a
 * millisecond timestamp. The same values go out as form fields, along with the public key and the
 * file as a multipart part. The result is the file id from the response. One instance is shared,
 * created lazily by double-checked locking.
 */
package com.syveno.sdk.source;

import android.support.annotation.Nullable;

import com.syveno.sdk.api.FileApiService;
import com.syveno.sdk.common.ObjectUtils;
import com.syveno.sdk.common.encrypt.SignUtils;
import com.syveno.sdk.http.ResponseDTOSimpleFunction;
import com.syveno.sdk.model.Sm2KPair;
import com.xxf.arch.XXF;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.io.File;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.BufferedSource;
import okio.Okio;

final class FileRepositoryImpl implements FileService, BaseRepo {
    /**
     * Volatile so that a thread passing the unsynchronized null check sees a fully built instance.
     */
    private static volatile FileRepositoryImpl INSTANCE;

    static FileRepositoryImpl getInstance() {
        if (INSTANCE == null) {
            synchronized (FileRepositoryImpl.class) {
                if (INSTANCE == null) {
                    INSTANCE = new FileRepositoryImpl();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 上传文件：附带文件的MD5，用uDID的数据私钥签名
     *
     * @param targetDID 文件共享给的did，可为空
     * @return 文件id
     */
    @Override
    public Observable<String> upload(final String uDID, final File file, @Nullable final String targetDID) {
        return Observable.defer(new Callable<ObservableSource<String>>() {
            @Override
            public ObservableSource<String> call() throws Exception {
                ObjectUtils.requireNonNull(uDID, "uDID param is null");
                ObjectUtils.requireNonNull(file, "file param is null");
                final String fileMd5;
                // Reads the entire file into memory to hash it, so memory use grows with file
                // size; the source is closed even if reading throws.
                try (BufferedSource source = Okio.buffer(Okio.source(file))) {
                    fileMd5 = source.readByteString().md5().hex();
                }
                final Sm2KPair dataKPair = getUserDPKPair(uDID);
                final long timestamp = System.currentTimeMillis();
                // The TreeMap orders the keys alphabetically (did, fileMd5, targetDid, timestamp),
                // giving the signer a stable field order. A null targetDID is still put, since
                // TreeMap accepts null values.
                final SortedMap<String, Object> signFields = new TreeMap<>();
                signFields.put("did", uDID);
                signFields.put("fileMd5", fileMd5);
                signFields.put("targetDid", targetDID);
                signFields.put("timestamp", timestamp);
                final String sign = SignUtils.sign(signFields, dataKPair.getPrivateKey());

                // The part carries the file's own name under the form field "file". The body reads
                // the file again when the request is written.
                final MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file));
                // The same fileMd5, timestamp and targetDID that were signed are sent, so the
                // server can check the signature against them.
                return XXF.getApiService(FileApiService.class)
                        .upload(uDID, part, fileMd5, sign, dataKPair.getPublicKey(), targetDID, timestamp)
                        .map(new ResponseDTOSimpleFunction<String>());
            }
        });
    }
}
