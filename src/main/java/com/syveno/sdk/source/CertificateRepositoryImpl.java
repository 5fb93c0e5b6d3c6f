/*
 * Runs the certificate operations for a DID: three signed writes (initiate, confirm, disabled) and
 * three unsigned reads. Every write follows one path: check the arguments, get the chain private
 * key from ChainRepositoryImpl, rebuild its key pair and chain address, fill and sign a request
 * body with both the chain key and the user's data key, send it through CertificateApiService,
 * then record the returned transaction hash with the signed fields through storeChainInfo before
 * emitting a result. The reads only check their arguments and forward the query to the API. Each
 * method wraps its pipeline in Observable.defer, and all callers share one lazily created
 * instance.
 */
package com.syveno.sdk.source;

import android.support.annotation.Nullable;

import com.syveno.sdk.api.CertificateApiService;
import com.syveno.sdk.common.ObjectUtils;
import com.syveno.sdk.common.encrypt.SignUtils;
import com.syveno.sdk.http.ResponseDTOSimpleFunction;
import com.syveno.sdk.model.CertificateConfirmReqBodyDTO;
import com.syveno.sdk.model.CertificateInfoDTO;
import com.syveno.sdk.model.CertificateInitResult;
import com.syveno.sdk.model.CertificateInitiateReqBodyDTO;
import com.syveno.sdk.model.CertificateInitiateResultDTO;
import com.syveno.sdk.model.ChainResult;
import com.syveno.sdk.model.Sm2KPair;
import com.xxf.arch.XXF;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.List;
import java.util.SortedMap;
import java.util.concurrent.Callable;

/**
 * The class holds no state apart from the singleton. Because work starts only when the Observable
 * is subscribed, a failed requireNonNull reaches the subscriber as onError rather than being
 * thrown by the method call, and each new subscription repeats the whole pipeline.
 */
class CertificateRepositoryImpl implements CertificateService, BaseRepo {
  /**
   * volatile is what makes the double-checked locking below work: a thread that reads the field
   * outside the lock sees a fully constructed instance.
   */
  private static volatile CertificateService INSTANCE;

  /**
   * The second null check inside the lock stops two threads that both passed the first check from
   * each creating an instance.
   */
  static CertificateService getInstance() {
    if (INSTANCE == null) {
      synchronized (CertificateRepositoryImpl.class) {
        if (INSTANCE == null) {
          INSTANCE = new CertificateRepositoryImpl();
        }
      }
    }

    return INSTANCE;
  }

  /**
   * Creates a certificate and emits the DID, chain address, transaction hash, both public keys and
   * the certificate id returned by the server. expiryDate is passed through unchanged. extraData
   * and toDID are not checked, and toDID may be null.
   */
  @Override public Observable<CertificateInitResult> initiate(final String uDID,
                                                              final String identityPwd,
                                                              final String type,
                                                              final String content,
                                                              final String extraData,
                                                              final long expiryDate,
                                                              @Nullable final String toDID) {
    return Observable.defer(new Callable<ObservableSource<CertificateInitResult>>() {
      @Override public ObservableSource<CertificateInitResult> call() throws Exception {
        ObjectUtils.requireNonNull(uDID, "uDID param is null");
        ObjectUtils.requireNonNull(identityPwd, "identityPwd param is null");
        ObjectUtils.requireNonNull(type, "type param is null");
        ObjectUtils.requireNonNull(content, "content param is null");

        // Nothing below runs unless this emits a key. If it errors, no body is built, signed or
        // sent.
        return ChainRepositoryImpl.getInstance()
            .getChainPrivateKey(uDID, identityPwd, uDID)
            .flatMap(new Function<String, ObservableSource<CertificateInitResult>>() {
              @Override
              public ObservableSource<CertificateInitResult> apply(String chainPrivateKey) throws Exception {
                // The key pair is rebuilt from the private key because its public key gives the
                // chain address and is also returned to the caller.
                final Sm2KPair chainKPair = Sm2KPair.create(chainPrivateKey);
                final String chainAddress = ChainRepositoryImpl.getInstance().getChainAddress(chainKPair.getPublicKey());
                final CertificateInitiateReqBodyDTO body = new CertificateInitiateReqBodyDTO();
                body.setDid(uDID);
                body.setType(type);
                body.setContent(content);
                body.setData(extraData);
                body.setExpiryDate(expiryDate);
                body.setAddress(chainAddress);
                // The timestamp is taken at subscription time, so resubscribing builds a body with
                // a new timestamp that must be signed again.
                body.setTimestamp(System.currentTimeMillis());
                body.setTo(toDID);

                // The data key pair for the same DID signs alongside the chain key, and its public
                // key goes into the result.
                final Sm2KPair dataKPair = getUserDPKPair(uDID);
                // Every field is set before this call, so the signing sees the final body. A
                // setter moved after this line would change the body after it was signed.
                SignUtils.signAll(body, chainPrivateKey, dataKPair.getPrivateKey());

                // The API response is mapped through ResponseDTOSimpleFunction to the initiate
                // result DTO, whose transaction hash and id are used in the next step.
                return XXF.getApiService(CertificateApiService.class).initiate(body).map(
                    new ResponseDTOSimpleFunction<CertificateInitiateResultDTO>())
                    .flatMap(new Function<CertificateInitiateResultDTO, ObservableSource<CertificateInitResult>>() {
                      @Override
                      public ObservableSource<CertificateInitResult> apply(final CertificateInitiateResultDTO certificateInitiateResultDTO) throws Exception {
                        // The fields are looked up with the body itself as the key.
                        final SortedMap<String, Object> chainHash = SignUtils.getCPKSignFields(body).get(body);
                        // The Long emitted by storeChainInfo is ignored. It only means storing
                        // finished, so the result is emitted only after the local record succeeds,
                        // and a storing error fails the whole Observable.
                        return ChainRepositoryImpl.getInstance()
                            .storeChainInfo(uDID, certificateInitiateResultDTO.getTxHash(), body, chainHash)
                            .map(new Function<Long, CertificateInitResult>() {
                              @Override
                              public CertificateInitResult apply(Long aLong) throws Exception {
                                // The result combines values from two sources: the DID, address
                                // and keys built in this call, and the transaction hash and
                                // certificate id sent back by the server.
                                return new CertificateInitResult(uDID, chainAddress, certificateInitiateResultDTO.getTxHash(),
                                        chainKPair.getPublicKey(), dataKPair.getPublicKey(),
                                        certificateInitiateResultDTO.getId());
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
   * Confirms an existing certificate by id through the same check, sign, send and store flow as
   * initiate. It uses a CertificateConfirmReqBodyDTO with no type or expiry. The server reply is
   * the transaction hash itself, and the result carries no certificate id.
   */
  @Override public final Observable<ChainResult> confirm(final String uDID,
                                                         final String identityPwd,
                                                         final String certificateId,
                                                         final String content,
                                                         @Nullable final String extraData,
                                                         @Nullable final String toDID) {
    return Observable.defer(new Callable<ObservableSource<ChainResult>>() {
      @Override public ObservableSource<ChainResult> call() throws Exception {
        ObjectUtils.requireNonNull(uDID, "uDID param is null");
        ObjectUtils.requireNonNull(identityPwd, "identityPwd param is null");
        ObjectUtils.requireNonNull(certificateId, "certificateId param is null");
        ObjectUtils.requireNonNull(content, "content param is null");

        return ChainRepositoryImpl.getInstance()
            .getChainPrivateKey(uDID, identityPwd, uDID)
            .flatMap(new Function<String, ObservableSource<ChainResult>>() {
              @Override
              public ObservableSource<ChainResult> apply(String chainPrivateKey) throws Exception {
                final Sm2KPair chainKPair = Sm2KPair.create(chainPrivateKey);
                final String chainAddress = ChainRepositoryImpl.getInstance().getChainAddress(chainKPair.getPublicKey());

                // The data key pair is fetched before the body is filled here. Order does not
                // matter because it depends only on uDID, as long as it exists before signAll.
                final Sm2KPair dataKPair = getUserDPKPair(uDID);
                final CertificateConfirmReqBodyDTO body = new CertificateConfirmReqBodyDTO();
                body.setDid(uDID);
                body.setId(certificateId);
                body.setContent(content);
                body.setData(extraData);
                body.setAddress(chainAddress);
                body.setTimestamp(System.currentTimeMillis());
                body.setTo(toDID);

                SignUtils.signAll(body, chainPrivateKey, dataKPair.getPrivateKey());

                // The response maps to a plain String, which the next step uses directly as the
                // transaction hash.
                return XXF.getApiService(CertificateApiService.class).confirm(body)
                    .map(new ResponseDTOSimpleFunction<String>())
                    .flatMap(new Function<String, ObservableSource<ChainResult>>() {
                      @Override
                      public ObservableSource<ChainResult> apply(final String txHash) throws Exception {
                        // This is the same sign-field lookup as in initiate. It runs only after
                        // the server has accepted the request.
                        final SortedMap<String, Object> chainHash = SignUtils.getCPKSignFields(body).get(body);
                        return ChainRepositoryImpl.getInstance().storeChainInfo(uDID, txHash, body, chainHash)
                            .map(new Function<Long, ChainResult>() {
                              @Override public ChainResult apply(Long aLong) throws Exception {
                                return new ChainResult(uDID, chainAddress, txHash,
                                    chainKPair.getPublicKey(), dataKPair.getPublicKey());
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
   * Disables a certificate. It reuses the confirm body type but sends it to the disabled endpoint.
   * There is no recipient parameter, and extraData may be null.
   */
  @Override public final Observable<ChainResult> disabled(final String uDID, final String identityPwd,
                                                          final String certificateId,
                                                          final String content,
                                                          @Nullable final String extraData) {
    return Observable.defer(new Callable<ObservableSource<? extends ChainResult>>() {
      @Override public ObservableSource<? extends ChainResult> call() throws Exception {
        ObjectUtils.requireNonNull(uDID, "uDID param is null");
        ObjectUtils.requireNonNull(identityPwd, "identityPwd param is null");
        ObjectUtils.requireNonNull(certificateId, "certificateId param is null");
        ObjectUtils.requireNonNull(content, "content param is null");

        return ChainRepositoryImpl.getInstance()
            .getChainPrivateKey(uDID, identityPwd, uDID)
            .flatMap(new Function<String, ObservableSource<ChainResult>>() {
              @Override
              public ObservableSource<ChainResult> apply(String chainPrivateKey) throws Exception {
                final Sm2KPair chainKPair = Sm2KPair.create(chainPrivateKey);
                final String chainAddress = ChainRepositoryImpl.getInstance().getChainAddress(chainKPair.getPublicKey());

                final Sm2KPair dataKPair = getUserDPKPair(uDID);
                final CertificateConfirmReqBodyDTO body = new CertificateConfirmReqBodyDTO();
                body.setDid(uDID);
                body.setId(certificateId);
                body.setData(extraData);
                body.setContent(content);
                body.setAddress(chainAddress);
                body.setTimestamp(System.currentTimeMillis());
                // The recipient is always set to null, so the signed disable body never names one.
                body.setTo(null);

                SignUtils.signAll(body, chainPrivateKey, dataKPair.getPrivateKey());

                return XXF.getApiService(CertificateApiService.class).disabled(body)
                    .map(new ResponseDTOSimpleFunction<String>())
                    .flatMap(new Function<String, ObservableSource<ChainResult>>() {
                      @Override
                      public ObservableSource<ChainResult> apply(final String txHash) throws Exception {
                        final SortedMap<String, Object> chainHash = SignUtils.getCPKSignFields(body).get(body);
                        // The record is stored the same way as in confirm, and the emitted
                        // ChainResult waits for the store to finish.
                        return ChainRepositoryImpl.getInstance().storeChainInfo(uDID, txHash, body, chainHash)
                            .map(new Function<Long, ChainResult>() {
                              @Override public ChainResult apply(Long aLong) throws Exception {
                                return new ChainResult(uDID, chainAddress, txHash,
                                    chainKPair.getPublicKey(), dataKPair.getPublicKey());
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
   * A read-only query: no keys are fetched and nothing is signed. Only certificateId is checked,
   * and only when subscribed.
   */
  @Override public Observable<CertificateInfoDTO> getCertificate(final String certificateId) {
    return Observable.defer(new Callable<ObservableSource<? extends CertificateInfoDTO>>() {
      @Override
      public ObservableSource<? extends CertificateInfoDTO> call() throws Exception {
        ObjectUtils.requireNonNull(certificateId, "certificateId param is null");
        return XXF.getApiService(CertificateApiService.class).queryById(certificateId)
            .map(new ResponseDTOSimpleFunction<CertificateInfoDTO>());
      }
    });
  }

  /**
   * Lists every certificate the server returns for the DID, unwrapped through
   * ResponseDTOSimpleFunction into a list.
   */
  @Override public Observable<List<CertificateInfoDTO>> getCertificates(final String uDID) {
    return Observable.defer(new Callable<ObservableSource<? extends List<CertificateInfoDTO>>>() {
      @Override
      public ObservableSource<? extends List<CertificateInfoDTO>> call() throws Exception {
        ObjectUtils.requireNonNull(uDID, "uDID param is null");
        return XXF.getApiService(CertificateApiService.class).queryByDID(uDID)
            .map(new ResponseDTOSimpleFunction<List<CertificateInfoDTO>>());
      }
    });
  }

  /**
   * Same as the single-argument overload but filtered by type on the server side. Both arguments
   * are required, and a null in either ends the stream with an error before any request is made.
   */
  @Override public Observable<List<CertificateInfoDTO>> getCertificates(final String uDID, final String type) {
    return Observable.defer(new Callable<ObservableSource<? extends List<CertificateInfoDTO>>>() {
      @Override public ObservableSource<? extends List<CertificateInfoDTO>> call() throws Exception {
        ObjectUtils.requireNonNull(uDID, "uDID param is null");
        ObjectUtils.requireNonNull(type, "type param is null");
        return XXF.getApiService(CertificateApiService.class).query(uDID, type)
            .map(new ResponseDTOSimpleFunction<List<CertificateInfoDTO>>());
      }
    });
  }
}
