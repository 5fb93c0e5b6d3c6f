/*
 * Models a commodity hand-off as certificates of the commodity type. Each operation is a lazy
 * RxJava chain over the CertificateRepositoryImpl singleton: send starts a certificate, receive
 * and transfer confirm one, and the two read methods query by owner. The chains pass state between
 * steps as a SellerBuyerinfoDTO serialized to JSON and stored as an action's data. Receive and
 * transfer re-read that JSON from the first signature action of the certificate and write it back
 * with a changed state.
 */
package com.syveno.sdk.source;

import com.syveno.sdk.Config;
import com.syveno.sdk.common.ObjectUtils;
import com.syveno.sdk.model.CertUserInfoStoreItem;
import com.syveno.sdk.model.CertificateCommodityActionDTO;
import com.syveno.sdk.model.CertificateInfoDTO;
import com.syveno.sdk.model.CertificateInitResult;
import com.syveno.sdk.model.ChainResult;
import com.syveno.sdk.model.SellerBuyerinfoDTO;
import com.xxf.arch.json.JsonUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Single shared instance, created lazily through getInstance; it keeps no fields other than the
 * singleton reference.
 */
final class CommodityRepositoryImpl implements CommodityService, BaseRepo {
    /**
     * Volatile is what makes the double-checked locking below publish a fully built object to
     * other threads.
     */
    private static volatile CommodityService INSTANCE;

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    static CommodityService getInstance() {
        if (INSTANCE == null) {
            synchronized (CommodityRepositoryImpl.class) {
                if (INSTANCE == null) {
                    INSTANCE = new CommodityRepositoryImpl();
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public final Observable<List<CertificateInfoDTO>> getRecords(String uDID) {
        // Returns the certificates of uDID filtered by the commodity type value, unchanged.
        return CertificateRepositoryImpl.getInstance().getCertificates(uDID, Config.CertificateType.TYPE_COMMODITY.getValue());
    }

    @Override
    public final Observable<List<CertificateCommodityActionDTO>> getActionRecords(String uDID) {
        // Flattens every action of every commodity certificate into one list, keeping certificate
        // order and then action order. For example, certificates with null, two and one actions
        // give a list of three.
        return CertificateRepositoryImpl.getInstance()
                .getCertificates(uDID, Config.CertificateType.TYPE_COMMODITY.getValue())
                .map(new Function<List<CertificateInfoDTO>, List<CertificateCommodityActionDTO>>() {
                    @Override
                    public List<CertificateCommodityActionDTO> apply(List<CertificateInfoDTO> certificateInfoDTOS) throws Exception {
                        List<CertificateCommodityActionDTO> commodityActionBeans = new ArrayList<>();
                        for (CertificateInfoDTO certificateInfoDTO : certificateInfoDTOS) {
                            // certificates that have not been signed yet carry no actions
                            if (certificateInfoDTO.getSignature() == null) {
                                continue;
                            }
                            for (CertificateInfoDTO.CertificateActionDTO certificateActionDTO : certificateInfoDTO.getSignature()) {
                                // Common fields are copied by ObjectUtils.convert. The data
                                // payload, the JSON written by send, receive or transfer, is
                                // parsed separately into the seller and buyer details.
                                CertificateCommodityActionDTO certificateCommodityAction = ObjectUtils.convert(certificateActionDTO, CertificateCommodityActionDTO.class);
                                certificateCommodityAction.setSellerBuyerinfo(JsonUtils.toBean(certificateActionDTO.getData(), SellerBuyerinfoDTO.class));
                                commodityActionBeans.add(certificateCommodityAction);
                            }
                        }
                        return commodityActionBeans;
                    }
                });
    }


    @Override
    public final Observable<CertificateInitResult> send(final String uDID, final String identityPwd, final String sellerName, final String commodityName, final int commodityCount, final String toBuyerUDID, final String toBuyerName) {
        // fromCallable defers building the payload until subscription, so nothing is sent to
        // initiate unless the caller subscribes.
        return Observable.fromCallable(new Callable<SellerBuyerinfoDTO>() {
            @Override
            public SellerBuyerinfoDTO call() throws Exception {
                SellerBuyerinfoDTO sellerBuyerinfoDTO = new SellerBuyerinfoDTO();
                sellerBuyerinfoDTO.setBuyerDID(toBuyerUDID);
                sellerBuyerinfoDTO.setBuyerName(toBuyerName);
                sellerBuyerinfoDTO.setSellerName(sellerName);
                sellerBuyerinfoDTO.setCommodityName(commodityName);
                sellerBuyerinfoDTO.setCommodityCount(commodityCount);
                // Send and transfer write state 1, and receive writes 2; the values are stored
                // only inside the JSON payload.
                sellerBuyerinfoDTO.setState(1);
                return sellerBuyerinfoDTO;
            }
        })
                .flatMap(new Function<SellerBuyerinfoDTO, ObservableSource<CertificateInitResult>>() {
                    @Override
                    public ObservableSource<CertificateInitResult> apply(SellerBuyerinfoDTO sellerBuyerinfoDTO) throws Exception {
                        String jsonString = JsonUtils.toJsonString(sellerBuyerinfoDTO);
                        // The description is formatted with the seller name first and the buyer
                        // name second. The JSON payload is what getActionRecords and receive later
                        // parse back. The value 0L and toBuyerUDID are passed straight through to
                        // initiate.
                        return CertificateRepositoryImpl.getInstance().initiate(uDID, identityPwd, Config.CertificateType.TYPE_COMMODITY.getValue(), String.format("%s已发货给%s", sellerBuyerinfoDTO.getSellerName(), sellerBuyerinfoDTO.getBuyerName()), jsonString, 0L, toBuyerUDID);
                    }
                });
    }


    @Override
    public final Observable<ChainResult> receive(final String uDID, final String identityPwd, final String certificateId) {
        // Reads the certificate, takes its first signature action, parses its data, marks it state
        // 2 and confirms with the caller's own uDID as the final argument.
        return CertificateRepositoryImpl.getInstance().getCertificate(certificateId)
                .map(new Function<CertificateInfoDTO, CertificateInfoDTO.CertificateActionDTO>() {
                    @Override
                    public CertificateInfoDTO.CertificateActionDTO apply(CertificateInfoDTO certificateInfoDTO) throws Exception {
                        // A null or empty signature list makes the map throw, so the chain ends in
                        // onError with that message and confirm is never reached.
                        if (certificateInfoDTO.getSignature() != null && !certificateInfoDTO.getSignature().isEmpty()) {
                            // Only the first action is read, so later actions on the certificate
                            // do not affect the payload that is re-confirmed.
                            return certificateInfoDTO.getSignature().get(0);
                        } else {
                            throw new RuntimeException("该物品并未发货!");
                        }
                    }
                })
                .map(new Function<CertificateInfoDTO.CertificateActionDTO, SellerBuyerinfoDTO>() {
                    @Override
                    public SellerBuyerinfoDTO apply(CertificateInfoDTO.CertificateActionDTO certificateActionDTO) throws Exception {
                        return JsonUtils.toBean(certificateActionDTO.getData(), SellerBuyerinfoDTO.class);
                    }
                })
                .flatMap(new Function<SellerBuyerinfoDTO, ObservableSource<ChainResult>>() {
                    @Override
                    public ObservableSource<ChainResult> apply(SellerBuyerinfoDTO sellerBuyerinfoDTO) throws Exception {
                        // Mutates the parsed copy; seller, buyer, commodity name and count carry
                        // over exactly as the first action stored them.
                        sellerBuyerinfoDTO.setState(2);
                        String jsonString = JsonUtils.toJsonString(sellerBuyerinfoDTO);
                        // Null goes in as the fourth argument, and the final argument is uDID
                        // itself, whereas transfer passes the new buyer there.
                        return CertificateRepositoryImpl.getInstance().confirm(uDID, identityPwd, certificateId, null, jsonString, uDID);
                    }
                });
    }


    @Override
    public final Observable<ChainResult> transfer(final String uDID, final String identityPwd, final String certificateId, final String toBuyerUDID, final String toBuyerName) {
        // Same read and parse of the first signature action as receive, with the same error when
        // none exists, followed by an extra lookup of the caller's identity.
        return CertificateRepositoryImpl.getInstance().getCertificate(certificateId)
                .map(new Function<CertificateInfoDTO, CertificateInfoDTO.CertificateActionDTO>() {
                    @Override
                    public CertificateInfoDTO.CertificateActionDTO apply(CertificateInfoDTO certificateInfoDTO) throws Exception {
                        if (certificateInfoDTO.getSignature() != null && !certificateInfoDTO.getSignature().isEmpty()) {
                            return certificateInfoDTO.getSignature().get(0);
                        } else {
                            throw new RuntimeException("该物品并未发货!");
                        }
                    }
                })
                .map(new Function<CertificateInfoDTO.CertificateActionDTO, SellerBuyerinfoDTO>() {
                    @Override
                    public SellerBuyerinfoDTO apply(CertificateInfoDTO.CertificateActionDTO certificateActionDTO) throws Exception {
                        return JsonUtils.toBean(certificateActionDTO.getData(), SellerBuyerinfoDTO.class);
                    }
                })
                .flatMap(new Function<SellerBuyerinfoDTO, ObservableSource<SellerBuyerinfoDTO>>() {
                    @Override
                    public ObservableSource<SellerBuyerinfoDTO> apply(final SellerBuyerinfoDTO sellerBuyerinfoDTO) throws Exception {
                        // The inner map is nested inside flatMap so the captured payload and the
                        // looked-up user record are combined in one step. If the lookup emits
                        // nothing, no confirm happens.
                        return CertRepositoryImpl.getInstance().getUserCertByIDCardInfo(uDID)
                                .map(new Function<CertUserInfoStoreItem, SellerBuyerinfoDTO>() {
                                    @Override
                                    public SellerBuyerinfoDTO apply(CertUserInfoStoreItem certUserInfoStoreItem) throws Exception {
                                        // The caller becomes the new seller under the name from
                                        // their certificate record. The commodity name and count
                                        // stay as first shipped.
                                        sellerBuyerinfoDTO.setSellerName(certUserInfoStoreItem.getName());
                                        sellerBuyerinfoDTO.setBuyerName(toBuyerName);
                                        sellerBuyerinfoDTO.setBuyerDID(toBuyerUDID);
                                        return sellerBuyerinfoDTO;
                                    }
                                });
                    }
                })
                .flatMap(new Function<SellerBuyerinfoDTO, ObservableSource<ChainResult>>() {
                    @Override
                    public ObservableSource<ChainResult> apply(SellerBuyerinfoDTO sellerBuyerinfoDTO) throws Exception {
                        // Resets state to 1, the same value send writes, after receive had stored
                        // 2.
                        sellerBuyerinfoDTO.setState(1);
                        String jsonString = JsonUtils.toJsonString(sellerBuyerinfoDTO);
                        // Unlike receive, the final argument is toBuyerUDID, so the confirmation
                        // is directed at the new buyer rather than the caller.
                        return CertificateRepositoryImpl.getInstance().confirm(uDID, identityPwd, certificateId, null, jsonString, toBuyerUDID);
                    }
                });
    }


}
