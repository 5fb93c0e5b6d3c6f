/*
 * Commodity shipping built on the generic transfer flow. Every type sent to the chain is tagged
 * with the current app id, and the tag is stripped from types that are read back. send starts a
 * transfer with seller/buyer details serialized into extraData, receive confirms it, and transfer
 * hands it on to a new buyer. receive and transfer both read the existing record first and reuse
 * the seller/buyer data stored in its first signature entry. All work is returned as lazy RxJava
 * Observables, and one shared instance is obtained through getInstance.
 */
package com.syveno.sdk.source;

import android.support.annotation.Nullable;

import com.syveno.sdk.common.ObjectUtils;
import com.syveno.sdk.model.CertUserInfoStoreItem;
import com.syveno.sdk.model.CertificateInfoDTO;
import com.syveno.sdk.model.ChainResult;
import com.syveno.sdk.model.SellerBuyerinfoDTO;
import com.syveno.sdk.model.TransferCommodityActionDTO;
import com.syveno.sdk.model.TransferInfoDTO;
import com.syveno.sdk.model.TransferInitResult;
import com.xxf.arch.json.JsonUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

final class AppCommodityRepositoryImpl extends TransferRepositoryImpl implements CommodityService, AppRepo {

    /**
     * Volatile so the double-checked lock in getInstance never publishes a partly constructed
     * instance to another thread.
     */
    private static volatile AppCommodityRepositoryImpl INSTANCE;

    /**
     * Lazily creates the single instance; the second null check inside the lock stops two threads
     * that both passed the first check from each creating one.
     */
    static AppCommodityRepositoryImpl getInstance() {
        if (INSTANCE == null) {
            synchronized (AppCommodityRepositoryImpl.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AppCommodityRepositoryImpl();
                }
            }
        }

        return INSTANCE;
    }

    @Override
    public final Observable<TransferInitResult> initiate(final String uDID, final String identityPwd, final String type, final String content, final @Nullable String extraData, final String toDID) {

        // The type is tagged only after the app id has been emitted, so nothing is sent if
        // getAppId fails. Example: type "fruit" with appId "A1" reaches the parent as
        // "fruit_appId_A1".
        return getAppId().flatMap(new Function<String, ObservableSource<TransferInitResult>>() {
            @Override
            public ObservableSource<TransferInitResult> apply(String appId) throws Exception {
                String appedType = appendAppType(appId, type);

                // Uses super explicitly because a plain call to initiate would recurse into this
                // override.
                return AppCommodityRepositoryImpl.super.initiate(uDID, identityPwd, appedType, content, extraData, toDID);
            }
        });
    }

    @Override
    public final Observable<ChainResult> confirm(String uDID, String identityPwd, String id, String content, final @Nullable String extraData) {

        // Passed through unchanged, as is change below: neither takes a type, so no app tag is
        // added.
        return super.confirm(uDID, identityPwd, id, content, extraData);
    }

    @Override
    public final Observable<ChainResult> change(String uDID, String identityPwd, String id, final @Nullable String extraData, String toDID) {

        return super.change(uDID, identityPwd, id, extraData, toDID);
    }

    @Override
    public final Observable<TransferInfoDTO> getTransfer(final String id) {

        return getAppId().flatMap(new Function<String, ObservableSource<TransferInfoDTO>>() {
            @Override
            public ObservableSource<TransferInfoDTO> apply(final String appId) throws Exception {

                // Strips the tag that initiate added, so callers see the type they passed in. With
                // appId "A1", "fruit_appId_A1" becomes "fruit", and a type without this app's
                // suffix is returned as is.
                return AppCommodityRepositoryImpl.super.getTransfer(id).map(new Function<TransferInfoDTO, TransferInfoDTO>() {
                    @Override
                    public TransferInfoDTO apply(TransferInfoDTO transferInfoDTO) throws Exception {
                        // Mutates the emitted DTO in place before passing it on.
                        transferInfoDTO.setType(clearAppType(appId, transferInfoDTO.getType()));

                        return transferInfoDTO;
                    }
                });
            }
        });

    }

    public final Observable<TransferInfoDTO> getCommodityTransferRecords(String id) {
        return getTransfer(id);
    }

    public final Observable<List<TransferCommodityActionDTO>> getCommodityTransferActionRecords(String commodityId) {
        // Builds one action per signature entry, in list order. Shared fields are copied with
        // ObjectUtils.convert, and the entry's data JSON is parsed into the seller/buyer info. An
        // empty signature list yields an empty list.
        return getCommodityTransferRecords(commodityId).map(new Function<TransferInfoDTO, List<TransferCommodityActionDTO>>() {
            @Override
            public List<TransferCommodityActionDTO> apply(TransferInfoDTO transferInfoDTO) throws Exception {

                final List<TransferCommodityActionDTO> commodityActionBeans = new ArrayList<>();
                for (CertificateInfoDTO.CertificateActionDTO certificateActionDTO : transferInfoDTO.getSignature()) {
                    final TransferCommodityActionDTO commodityAction = ObjectUtils.convert(certificateActionDTO, TransferCommodityActionDTO.class);
                    commodityAction.setSellerBuyerinfo(JsonUtils.toBean(certificateActionDTO.getData(), SellerBuyerinfoDTO.class));
                    commodityActionBeans.add(commodityAction);
                }

                return commodityActionBeans;
            }
        });

    }

    public final Observable<TransferInitResult> send(final String uDID, final String identityPwd, final String sellerName, final String commodityType, final String commodityName,final int commodityCount, final String toBuyerUDID, final String toBuyerName) {

        // fromCallable defers building the DTO until subscription, so nothing runs before someone
        // subscribes.
        return Observable.fromCallable(new Callable<SellerBuyerinfoDTO>() {
            @Override
            public SellerBuyerinfoDTO call() throws Exception {
                SellerBuyerinfoDTO sellerBuyerinfoDTO = new SellerBuyerinfoDTO();
                sellerBuyerinfoDTO.setBuyerDID(toBuyerUDID);
                sellerBuyerinfoDTO.setBuyerName(toBuyerName);
                sellerBuyerinfoDTO.setSellerName(sellerName);
                sellerBuyerinfoDTO.setCommodityName(commodityName);
                sellerBuyerinfoDTO.setCommodityCount(commodityCount);
                // send and transfer write state 1; receive writes 2.
                sellerBuyerinfoDTO.setState(1);
                return sellerBuyerinfoDTO;
            }
        }).flatMap(new Function<SellerBuyerinfoDTO, ObservableSource<TransferInitResult>>() {
            @Override
            public ObservableSource<TransferInitResult> apply(final SellerBuyerinfoDTO sellerBuyerinfoDTO) throws Exception {
                // The whole seller/buyer DTO travels as extraData; receive and transfer later
                // parse it back from the first signature entry.
                final String dataJsonString = JsonUtils.toJsonString(sellerBuyerinfoDTO);

                return AppCommodityRepositoryImpl.this.getAppId().flatMap(new Function<String, ObservableSource<TransferInitResult>>() {
                    @Override
                    public ObservableSource<TransferInitResult> apply(String appId) throws Exception {
                        // Tagged here and again inside initiate. appendAppType leaves a type that
                        // already ends with the tag unchanged, so the suffix appears only once.
                        String appedType =  appendAppType(appId, commodityType);

                        // TreeMap iterates its keys in sorted order, commodityCount before
                        // commodityName, so the content map always has a fixed key order.
                        final Map<String, Object> contentMap = new TreeMap<String, Object>();
                        contentMap.put("commodityName", commodityName);
                        contentMap.put("commodityCount", commodityCount);

                        // Calls this class's initiate, not super's, so the app id is looked up a
                        // second time.
                        return AppCommodityRepositoryImpl.this.initiate(uDID, identityPwd, appedType, JsonUtils.toJsonString(contentMap), dataJsonString, toBuyerUDID);
                    }
                });
            }
        });
    }

    public Observable<ChainResult> receive(final String uDID, final String identityPwd, final String id, final String commodityName, final int commodityCount) {

        // Reads the current record and takes the seller/buyer info from its first signature entry.
        // It then marks that info state 2 and confirms with the same content shape that send
        // builds.
        return getCommodityTransferRecords(id).map(new Function<TransferInfoDTO, CertificateInfoDTO.CertificateActionDTO>() {
            @Override
            public CertificateInfoDTO.CertificateActionDTO apply(TransferInfoDTO transferInfoDTO) throws Exception {
                // A missing or empty signature list means the record carries no shipping data;
                // throwing inside map turns this into an onError for the subscriber.
                if (transferInfoDTO.getSignature() == null || transferInfoDTO.getSignature().isEmpty()) {
                    throw new RuntimeException("该物品并未发货!");
                }
                // Only the first entry is read; any later entries are ignored here.
                return transferInfoDTO.getSignature().get(0);
            }
        }).map(new Function<CertificateInfoDTO.CertificateActionDTO, SellerBuyerinfoDTO>() {
            @Override
            public SellerBuyerinfoDTO apply(CertificateInfoDTO.CertificateActionDTO certificateActionDTO) throws Exception {
                return JsonUtils.toBean(certificateActionDTO.getData(), SellerBuyerinfoDTO.class);
            }
        }).flatMap(new Function<SellerBuyerinfoDTO, ObservableSource<ChainResult>>() {
            @Override
            public ObservableSource<ChainResult> apply(SellerBuyerinfoDTO sellerBuyerinfoDTO) throws Exception {
                sellerBuyerinfoDTO.setState(2);
                final String dataJsonString = JsonUtils.toJsonString(sellerBuyerinfoDTO);
                final Map<String, Object> contentMap = new TreeMap<String, Object>();
                contentMap.put("commodityName", commodityName);
                contentMap.put("commodityCount", commodityCount);

                // The content uses commodityName and commodityCount from the arguments, not from
                // the stored data.
                return AppCommodityRepositoryImpl.this.confirm(uDID, identityPwd, id, JsonUtils.toJsonString(contentMap), dataJsonString);
            }
        });
    }

    public final Observable<ChainResult> transfer(final String uDID, final String identityPwd, final String id, final String toBuyerUDID, final String toBuyerName) {

        // Re-ships an existing record to a new buyer. The stored info is reused, but the seller
        // becomes the calling identity and the buyer becomes the new target.
        return getCommodityTransferRecords(id).map(new Function<TransferInfoDTO, CertificateInfoDTO.CertificateActionDTO>() {
            @Override
            public CertificateInfoDTO.CertificateActionDTO apply(TransferInfoDTO transferInfoDTO) throws Exception {
                if (transferInfoDTO.getSignature() == null || transferInfoDTO.getSignature().isEmpty()) {
                    throw new RuntimeException("该物品并未发货!");
                }
                return transferInfoDTO.getSignature().get(0);
            }
        }).map(new Function<CertificateInfoDTO.CertificateActionDTO, SellerBuyerinfoDTO>() {
            @Override
            public SellerBuyerinfoDTO apply(CertificateInfoDTO.CertificateActionDTO certificateActionDTO) throws Exception {
                return JsonUtils.toBean(certificateActionDTO.getData(), SellerBuyerinfoDTO.class);
            }
        }).flatMap(new Function<SellerBuyerinfoDTO, ObservableSource<SellerBuyerinfoDTO>>() {
            @Override
            public ObservableSource<SellerBuyerinfoDTO> apply(final SellerBuyerinfoDTO sellerBuyerinfoDTO) throws Exception {

                // The seller name comes from the caller's latest certificate store entry, so
                // whoever passes the item on is recorded as seller.
                return CertRepositoryImpl.getInstance().getLatestUserCertStoreInfo(uDID).map(new Function<CertUserInfoStoreItem, SellerBuyerinfoDTO>() {
                    @Override
                    public SellerBuyerinfoDTO apply(CertUserInfoStoreItem certUserInfoStoreItem) throws Exception {

                        sellerBuyerinfoDTO.setSellerName(certUserInfoStoreItem.getName());
                        sellerBuyerinfoDTO.setBuyerName(toBuyerName);
                        sellerBuyerinfoDTO.setBuyerDID(toBuyerUDID);
                        return sellerBuyerinfoDTO;
                    }
                });
            }
        }).flatMap(new Function<SellerBuyerinfoDTO, ObservableSource<ChainResult>>() {
            @Override
            public ObservableSource<ChainResult> apply(SellerBuyerinfoDTO sellerBuyerinfoDTO) throws Exception {
                // Set back to 1, the same state send writes, before change re-targets the record
                // to toBuyerUDID.
                sellerBuyerinfoDTO.setState(1);
                final String dataJsonString = JsonUtils.toJsonString(sellerBuyerinfoDTO);

                return AppCommodityRepositoryImpl.this.change(uDID, identityPwd, id, dataJsonString, toBuyerUDID);
            }
        });
    }

}
