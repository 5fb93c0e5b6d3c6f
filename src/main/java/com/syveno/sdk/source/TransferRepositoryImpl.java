/*
 * Builds, signs and submits transfer operations (initiate, confirm, change) and looks up a
 * transfer by id, each returned as an RxJava Observable. Every write path runs the same sequence
 * inside Observable.defer. It checks the required arguments, fetches the chain private key through
 * the ChainRepositoryImpl singleton, and derives the chain key pair and address. It then fills a
 * request body, signs it with both the chain key and the user's data key, and posts it through
 * TransferApiService. Finally it stores the returned transaction hash with the body's signed
 * fields before emitting a result. Nothing runs until subscription, and each subscription repeats
 * the whole sequence with a fresh timestamp.
 */
package com.syveno.sdk.source;

import android.support.annotation.Nullable;

import com.syveno.sdk.api.TransferApiService;
import com.syveno.sdk.common.ObjectUtils;
import com.syveno.sdk.common.encrypt.SignUtils;
import com.syveno.sdk.http.ResponseDTOSimpleFunction;
import com.syveno.sdk.model.ChainResult;
import com.syveno.sdk.model.Sm2KPair;
import com.syveno.sdk.model.TransferChangeReqBodyDTO;
import com.syveno.sdk.model.TransferConfirmReqBodyDTO;
import com.syveno.sdk.model.TransferInfoDTO;
import com.syveno.sdk.model.TransferInitResult;
import com.syveno.sdk.model.TransferInitiateReqBodyDTO;
import com.syveno.sdk.model.TransferInitiateResultDTO;
import com.xxf.arch.XXF;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.SortedMap;
import java.util.concurrent.Callable;

public class TransferRepositoryImpl implements TransferService, BaseRepo {
    /**
     * Shared instance, volatile so the double-checked locking in getInstance publishes a fully
     * constructed object to other threads.
     */
    private volatile static TransferService INSTANCE;

    static TransferService getInstance() {
        if (INSTANCE == null) {
            synchronized (TransferRepositoryImpl.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // creating an instance.
                if (INSTANCE == null) {
                    INSTANCE = new TransferRepositoryImpl();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Package-private, so only code in this package can construct it; callers elsewhere reach the
     * shared instance through getInstance.
     */
    TransferRepositoryImpl() {
    }

    /**
     * Emits a TransferInitResult that, unlike the ChainResult of confirm and change, also carries
     * the server-assigned transfer id from the initiate response. extraData may be null and is
     * sent as is; every other argument is required.
     */
    @Override
    public Observable<TransferInitResult> initiate(String uDID, String identityPwd, String type,
                                                   final String content, @Nullable final String extraData, final String toDID) {
        return Observable.defer(new Callable<ObservableSource<? extends TransferInitResult>>() {
            @Override
            public ObservableSource<? extends TransferInitResult> call() throws Exception {
                // The checks run inside defer, so a null argument is only detected on
                // subscription, and anything thrown here reaches the subscriber as onError rather
                // than escaping the call to initiate.
                ObjectUtils.requireNonNull(uDID, "uDID param is null");
                ObjectUtils.requireNonNull(identityPwd, "identityPwd param is null");
                ObjectUtils.requireNonNull(type, "type param is null");
                ObjectUtils.requireNonNull(content, "content param is null");
                ObjectUtils.requireNonNull(toDID, "toDID param is null");
                // The emitted chain private key feeds both the key pair used for the address and
                // the signature below; if this lookup fails, no request is built or sent.
                return ChainRepositoryImpl.getInstance().getChainPrivateKey(uDID, identityPwd, uDID).flatMap(new Function<String, ObservableSource<TransferInitResult>>() {
                    @Override
                    public ObservableSource<TransferInitResult> apply(String chainPrivateKey) throws Exception {
                        // The public key from this pair yields the chain address here and is
                        // echoed back in the result.
                        final Sm2KPair chainKPair = Sm2KPair.create(chainPrivateKey);
                        final String chainAddress = ChainRepositoryImpl.getInstance().getChainAddress(chainKPair.getPublicKey());
                        final TransferInitiateReqBodyDTO body = new TransferInitiateReqBodyDTO();
                        body.setDid(uDID);
                        body.setType(type);
                        body.setContent(content);
                        body.setData(extraData);
                        body.setAddress(chainAddress);
                        // The timestamp is taken at subscription time, so each resubscription
                        // signs and sends a body with a new timestamp.
                        body.setTimestamp(System.currentTimeMillis());
                        body.setTo(toDID);
                        final Sm2KPair dataKPair = getUserDPKPair(uDID);
                        // Signing comes after every field is set and before the body is sent; a
                        // setter moved below this line would alter a body that has already been
                        // signed.
                        SignUtils.signAll(body, chainPrivateKey, dataKPair.getPrivateKey());
                        // ResponseDTOSimpleFunction unwraps the response envelope to its payload,
                        // here the DTO holding the transaction hash and the transfer id.
                        return XXF.getApiService(TransferApiService.class).initiate(body)
                                .map(new ResponseDTOSimpleFunction<TransferInitiateResultDTO>())
                                .flatMap(new Function<TransferInitiateResultDTO, ObservableSource<TransferInitResult>>() {
                                    @Override
                                    public ObservableSource<TransferInitResult> apply(final TransferInitiateResultDTO transferInitiateResultDTO) throws Exception {
                                        // getCPKSignFields returns a map keyed by body; its entry
                                        // for this body is the sorted field map that is stored
                                        // alongside the hash.
                                        SortedMap<String, Object> chainHash = SignUtils.getCPKSignFields(body).get(body);
                                        // The result is emitted only after storeChainInfo emits. A
                                        // local storage error therefore fails the whole operation
                                        // even though the server has already accepted the
                                        // transfer. The emitted Long is ignored.
                                        return ChainRepositoryImpl.getInstance().storeChainInfo(uDID, transferInitiateResultDTO.getTxHash(), body, chainHash).map(new Function<Long, TransferInitResult>() {
                                            @Override
                                            public TransferInitResult apply(Long aLong) throws Exception {
                                                return new TransferInitResult(uDID, chainAddress,
                                                        transferInitiateResultDTO.getTxHash(), chainKPair.getPublicKey(), dataKPair.getPublicKey(), transferInitiateResultDTO.getId());
                                            }
                                        });
                                    }
                                });
                    }
                });
            }
        });
    }

    /**
     * Same flow as initiate, but for an existing transfer id. Content is required here, and the
     * unwrapped response payload is taken directly as the transaction hash.
     */
    @Override
    public Observable<ChainResult> confirm(String uDID, String identityPwd, String id, String content, @Nullable final String extraData) {
        return Observable.defer(new Callable<ObservableSource<? extends ChainResult>>() {
            @Override
            public ObservableSource<? extends ChainResult> call() throws Exception {
                ObjectUtils.requireNonNull(uDID, "uDID param is null");
                ObjectUtils.requireNonNull(identityPwd, "identityPwd param is null");
                ObjectUtils.requireNonNull(id, "id param is null");
                ObjectUtils.requireNonNull(content, "content param is null");
                return ChainRepositoryImpl.getInstance().getChainPrivateKey(uDID, identityPwd, uDID).flatMap(new Function<String, ObservableSource<ChainResult>>() {
                    @Override
                    public ObservableSource<ChainResult> apply(String chainPrivateKey) throws Exception {
                        Sm2KPair chainKPair = Sm2KPair.create(chainPrivateKey);
                        final String chainAddress = ChainRepositoryImpl.getInstance().getChainAddress(chainKPair.getPublicKey());
                        final Sm2KPair dataKPair = getUserDPKPair(uDID);
                        final TransferConfirmReqBodyDTO body = new TransferConfirmReqBodyDTO();
                        body.setDid(uDID);
                        body.setId(id);
                        body.setContent(content);
                        body.setData(extraData);
                        body.setAddress(chainAddress);
                        body.setTimestamp(System.currentTimeMillis());
                        SignUtils.signAll(body, chainPrivateKey, dataKPair.getPrivateKey());
                        return XXF.getApiService(TransferApiService.class).confirm(body).map(new ResponseDTOSimpleFunction<String>()).
                                flatMap(new Function<String, ObservableSource<ChainResult>>() {
                                    @Override
                                    public ObservableSource<ChainResult> apply(final String txHash) throws Exception {
                                        SortedMap<String, Object> chainHash = SignUtils.getCPKSignFields(body).get(body);
                                        return ChainRepositoryImpl.getInstance().storeChainInfo(uDID, txHash, body, chainHash).map(new Function<Long, ChainResult>() {
                                            @Override
                                            public ChainResult apply(Long aLong) throws Exception {
                                                return new ChainResult(uDID, chainAddress, txHash, chainKPair.getPublicKey(), dataKPair.getPublicKey());
                                            }
                                        });
                                    }
                                });
                    }
                });
            }
        });
    }

    /**
     * Same flow as confirm, but the body carries a new recipient toDID and no content, so content
     * is neither taken nor checked.
     */
    @Override
    public Observable<ChainResult> change(String uDID, String identityPwd, String id, @Nullable final String extraData, final String toDID) {
        return Observable.defer(new Callable<ObservableSource<? extends ChainResult>>() {
            @Override
            public ObservableSource<? extends ChainResult> call() throws Exception {
                ObjectUtils.requireNonNull(uDID, "uDID param is null");
                ObjectUtils.requireNonNull(identityPwd, "identityPwd param is null");
                ObjectUtils.requireNonNull(id, "id param is null");
                ObjectUtils.requireNonNull(toDID, "toDID param is null");
                return ChainRepositoryImpl.getInstance().getChainPrivateKey(uDID, identityPwd, uDID).flatMap(new Function<String, ObservableSource<ChainResult>>() {
                    @Override
                    public ObservableSource<ChainResult> apply(String chainPrivateKey) throws Exception {
                        Sm2KPair chainKPair = Sm2KPair.create(chainPrivateKey);
                        final String chainAddress = ChainRepositoryImpl.getInstance().getChainAddress(chainKPair.getPublicKey());
                        final Sm2KPair dataKPair = getUserDPKPair(uDID);
                        final TransferChangeReqBodyDTO body = new TransferChangeReqBodyDTO();
                        body.setDid(uDID);
                        body.setId(id);
                        body.setData(extraData);
                        body.setAddress(chainAddress);
                        body.setTimestamp(System.currentTimeMillis());
                        body.setTo(toDID);
                        SignUtils.signAll(body, chainPrivateKey, dataKPair.getPrivateKey());

                        // As in confirm, the payload is the transaction hash, which is stored with
                        // the body's signed fields before the result is built.
                        return XXF.getApiService(TransferApiService.class).change(body).map(new ResponseDTOSimpleFunction<String>())
                                .flatMap(new Function<String, ObservableSource<ChainResult>>() {
                                    @Override
                                    public ObservableSource<ChainResult> apply(final String txHash) throws Exception {
                                        SortedMap<String, Object> chainHash = SignUtils.getCPKSignFields(body).get(body);
                                        return ChainRepositoryImpl.getInstance().storeChainInfo(uDID, txHash, body, chainHash)
                                                .map(new Function<Long, ChainResult>() {
                                                    @Override
                                                    public ChainResult apply(Long aLong) throws Exception {
                                                        return new ChainResult(uDID, chainAddress, txHash, chainKPair.getPublicKey(), dataKPair.getPublicKey());
                                                    }
                                                });
                                    }
                                });
                    }
                });
            }
        });
    }

    /**
     * A plain lookup with no defer and no argument checks: the API call is built when this method
     * runs, and id is passed through unchecked.
     */
    @Override
    public Observable<TransferInfoDTO> getTransfer(String id) {
        return XXF.getApiService(TransferApiService.class).queryById(id).map(new ResponseDTOSimpleFunction<TransferInfoDTO>());
    }
}
