/*
 * Client-side DID operations: each method sends a request to one DIDApiService endpoint, unwraps
 * the reply with ResponseDTOSimpleFunction, and maps the payload to the caller's type. The methods
 * that create, fork or extend a DID take raw private keys. They derive SM2 key pairs from them,
 * get a chain address through ChainRepositoryImpl, and sign the request body with SignUtils before
 * sending it. These signing flows run inside defer or fromCallable and subscribe on a new thread.
 * Key parsing, timestamps and signatures are therefore computed only when subscribed, and again
 * for each subscription. One shared instance is handed out by getInstance.
 */
package com.syveno.sdk.source;

import com.google.gson.JsonElement;
import com.syveno.sdk.api.DIDApiService;
import com.syveno.sdk.common.ObjectUtils;
import com.syveno.sdk.common.encrypt.SignObject;
import com.syveno.sdk.common.encrypt.SignUtils;
import com.syveno.sdk.http.ResponseDTOSimpleFunction;
import com.syveno.sdk.model.AddDataPubKeyReqBodyDTO;
import com.syveno.sdk.model.ChainResult;
import com.syveno.sdk.model.DIDDetailsInfoDTO;
import com.syveno.sdk.model.DIDForkReqDTO;
import com.syveno.sdk.model.DIDReqDTO;
import com.syveno.sdk.model.Sm2KPair;
import com.xxf.arch.XXF;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.annotations.Nullable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;
import java.util.SortedMap;
import java.util.concurrent.Callable;

final class DIDRepositoryImpl implements DIDService, BaseRepo {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile DIDService INSTANCE;

    /**
     * Creates the shared instance lazily; the second null check inside the lock stops two threads
     * that both saw null from each building one.
     */
    static DIDService getInstance() {
        if (INSTANCE == null) {
            synchronized (DIDRepositoryImpl.class) {
                if (INSTANCE == null) {
                    INSTANCE = new DIDRepositoryImpl();
                }
            }
        }

        return INSTANCE;
    }

    /**
     * 向服务器申请创建did，提交chain公钥并用chain&data私钥签名，返回did以及chain/data公钥
     */
    @Override
    public final Observable<ChainResult> createDID(final String phone, final String smsCode, final String chainPrivateKey, final String data, final String dataPrivateKey, final boolean force, @Nullable final String referrerDid) {
        // defer re-runs this whole body for each subscriber, so each subscription gets a fresh
        // timestamp, fresh signatures and a new request, and an exception from key parsing reaches
        // the subscriber as onError instead of escaping createDID.
        return Observable.defer(new Callable<ObservableSource<ChainResult>>() {
            @Override
            public ObservableSource<ChainResult> call() throws Exception {
                final long timestamp = System.currentTimeMillis();
                final Sm2KPair chainKPair = Sm2KPair.create(chainPrivateKey);
                final Sm2KPair dataKPair = Sm2KPair.create(dataPrivateKey);
                // The chain address comes from the chain public key, so both are derived from
                // chainPrivateKey; the data key pair is used here only to report its public key in
                // the result.
                final String chainAddress = ChainRepositoryImpl.getInstance().getChainAddress(chainKPair.getPublicKey());
                XXF.getLogger().d("========>chainPubKey=" + chainKPair.getPublicKey());
                XXF.getLogger().d("========>dataPubKey=" + dataKPair.getPublicKey());

                final DIDReqDTO didReqDTO = new DIDReqDTO();
                didReqDTO.setTimestamp(timestamp);
                didReqDTO.setChainAddress(chainAddress);
                didReqDTO.setChainPubKey(chainKPair.getPublicKey());
                didReqDTO.setData(data);
                didReqDTO.setPhone(phone);
                didReqDTO.setCode(smsCode);
                didReqDTO.setForce(force);
                didReqDTO.setReferrerDid(referrerDid);
                // Signing comes after every field is set and uses both private keys, so the
                // signatures are computed on the finished request.
                SignUtils.signAll(didReqDTO, chainPrivateKey, dataPrivateKey);

                // The unwrapped payload is the new did string, which is packed with the locally
                // derived chain address and both public keys; the third ChainResult argument is
                // left null.
                return XXF.getApiService(DIDApiService.class)
                        .createDID(didReqDTO)
                        .map(new ResponseDTOSimpleFunction<String>())
                        .map(new Function<String, ChainResult>() {
                            @Override
                            public ChainResult apply(String did) throws Exception {
                                return new ChainResult(did, chainAddress, null, chainKPair.getPublicKey(), dataKPair.getPublicKey());
                            }
                        });
            }
        }).subscribeOn(Schedulers.newThread());
    }

    /**
     * 获取did的信息
     *
     * @return did的详细信息
     */
    @Override
    public Observable<DIDDetailsInfoDTO> getDIDInfo(String did) {
        return Observable.defer(new Callable<ObservableSource<DIDDetailsInfoDTO>>() {
            @Override
            public ObservableSource<DIDDetailsInfoDTO> call() throws Exception {
                // Because this runs inside defer, a failed null check reaches the subscriber as an
                // error at subscription time rather than being thrown by getDIDInfo itself.
                ObjectUtils.requireNonNull(did, "did param is null");
                return XXF.getApiService(DIDApiService.class)
                        .getDIDInfo(did)
                        .map(new ResponseDTOSimpleFunction<DIDDetailsInfoDTO>());
            }
        });
    }

    /**
     * 注销did
     *
     * @param phone did对应的phone信息
     * @return
     */
    public Observable<Boolean> deleteDID(final String phone) {
        return Observable.defer(new Callable<ObservableSource<Boolean>>() {
            @Override
            public ObservableSource<Boolean> call() throws Exception {
                // Same deferral as getDIDInfo: a null phone is reported through onError when
                // subscribed, not when deleteDID is called.
                ObjectUtils.requireNonNull(phone, "phone param is null");
                return XXF.getApiService(DIDApiService.class)
                        .deleteDID(phone)
                        .map(new ResponseDTOSimpleFunction<JsonElement>())
                        .map(new Function<JsonElement, Boolean>() {
                            @Override
                            public Boolean apply(JsonElement jsonElement) throws Exception {
                                // The payload arrives as a raw JsonElement; a boolean primitive is
                                // returned as is, while another primitive goes through
                                // Boolean.parseBoolean of its string form, so any string other
                                // than "true" yields false.
                                return jsonElement.getAsBoolean();
                            }
                        });
            }
        });
    }

    /**
     * 根据旧的did以及新的私钥，产生新的DID
     *
     * @param fromDid
     * @param phone
     * @param chainPrivateKey
     * @param dataPrivateKey
     * @return
     */
    @Override
    public final Observable<ChainResult> forkDID(final String fromDid, final String phone, final String chainPrivateKey, final String data, final String dataPrivateKey) {
        // Mirrors createDID, but the request names the source did in forkDid and carries no code,
        // force flag or referrer; the did emitted is the newly forked one, not fromDid.
        return Observable.defer(new Callable<ObservableSource<ChainResult>>() {

            @Override
            public ObservableSource<ChainResult> call() throws Exception {
                final long timestamp = System.currentTimeMillis();
                final Sm2KPair chainKPair = Sm2KPair.create(chainPrivateKey);
                final Sm2KPair dataKPair = Sm2KPair.create(dataPrivateKey);
                final String chainAddress = ChainRepositoryImpl.getInstance().getChainAddress(chainKPair.getPublicKey());
                XXF.getLogger().d("========>chainPubKey=" + chainKPair.getPublicKey());
                XXF.getLogger().d("========>dataPubKey=" + dataKPair.getPublicKey());

                final DIDForkReqDTO didReqDTO = new DIDForkReqDTO();
                didReqDTO.setForkDid(fromDid);
                didReqDTO.setPhone(phone);
                didReqDTO.setChainAddress(chainAddress);
                didReqDTO.setChainPubKey(chainKPair.getPublicKey());
                didReqDTO.setData(data);
                didReqDTO.setTimestamp(timestamp);
                // As in createDID, signing follows the last setter so the fork request is signed
                // complete, with the new chain and data private keys.
                SignUtils.signAll(didReqDTO, chainPrivateKey, dataPrivateKey);

                return XXF.getApiService(DIDApiService.class)
                        .forkDID(didReqDTO)
                        .map(new ResponseDTOSimpleFunction<String>())
                        .map(new Function<String, ChainResult>() {
                            @Override
                            public ChainResult apply(String newDID) throws Exception {
                                return new ChainResult(newDID, chainAddress, null, chainKPair.getPublicKey(), dataKPair.getPublicKey());
                            }
                        });
            }
        }).subscribeOn(Schedulers.newThread());
    }

    /**
     * 查询phone是否绑定了DID
     *
     * @param phone
     * @return
     */
    @Override
    public final Observable<Boolean> isRegisteredDID(String phone) {
        // Unlike the signing methods, this obtains the request observable as soon as it is called
        // and adds no subscribeOn, so threading is left to the caller and the API layer.
        return XXF.getApiService(DIDApiService.class)
                .checkDID(phone)
                .map(new ResponseDTOSimpleFunction<Boolean>())
                .map(new Function<Boolean, Boolean>() {
                    @Override
                    public Boolean apply(Boolean unregistered) throws Exception {
                        // checkDID answers true when the phone has no DID yet
                        return !unregistered;
                    }
                });
    }

    /**
     * 获取DID
     *
     * @param phone
     * @param code
     * @return
     */
    @Override
    public final Observable<String> getDID(String phone, String code) {
        // Sends phone and code unsigned and emits the unwrapped string payload as is.
        return XXF.getApiService(DIDApiService.class)
                .getDID(phone, code)
                .map(new ResponseDTOSimpleFunction<String>());
    }

    /**
     * 增加新的数据公钥
     *
     * @param did
     * @return
     */
    @Override
    public final Observable<Boolean> addDataPublicKey(final String did/*出让did*/, final String chainPrivateKey, final String newDataPrivateKey) {
        // fromCallable builds and signs the body per subscription; flatMap sends it only after
        // that succeeds, so nothing is sent if key parsing or signing throws.
        return Observable.fromCallable(new Callable<AddDataPubKeyReqBodyDTO>() {
            @Override
            public AddDataPubKeyReqBodyDTO call() throws Exception {
                final Sm2KPair chainKPair = Sm2KPair.create(chainPrivateKey);
                final String chainAddress = ChainRepositoryImpl.getInstance().getChainAddress(chainKPair.getPublicKey());
                final Sm2KPair newDataKPair = Sm2KPair.create(newDataPrivateKey);

                // The body carries two kinds of proof: a signature by the new data key, and the
                // chain and data signatures added later by signAll.
                final AddDataPubKeyReqBodyDTO bodyDTO = new AddDataPubKeyReqBodyDTO();
                //签名1
                bodyDTO.setDid(did);
                bodyDTO.setAddDataPubKey(newDataKPair.getPublicKey());

                // The timestamp and operator chain address are set before the new-key signature is
                // computed, so they are already in place for whatever fields getDPKSignFields
                // selects.
                bodyDTO.setTimestamp(System.currentTimeMillis());
                bodyDTO.setOpChainAddress(chainAddress);

                //用新的数据私钥对addDataPubKey字段签名
                final Map<SignObject, SortedMap<String, Object>> dpkSignFields = SignUtils.getDPKSignFields(bodyDTO);
                // The returned map is keyed by sign object; looking up bodyDTO itself picks this
                // request's sorted field set, which is signed with the private key of
                // newDataKPair.
                final String addDataPubKeySign = SignUtils.sign(dpkSignFields.get(bodyDTO), newDataKPair.getPrivateKey());
                bodyDTO.setAddDataPubKeySign(addDataPubKeySign);


                //chain&data的签名(出让方的签名)
                SignUtils.signAll(bodyDTO, chainPrivateKey, getUserDPK(did));
                return bodyDTO;
            }
        }).flatMap(new Function<AddDataPubKeyReqBodyDTO, ObservableSource<Boolean>>() {
            @Override
            public ObservableSource<Boolean> apply(AddDataPubKeyReqBodyDTO bodyDTO) throws Exception {
                return XXF.getApiService(DIDApiService.class)
                        .addDataPublicKey(bodyDTO)
                        .map(new ResponseDTOSimpleFunction<Boolean>());
            }
        }).subscribeOn(Schedulers.newThread());
    }


}
