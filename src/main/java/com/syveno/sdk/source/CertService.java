/*
 * Declares the asynchronous contract for personal and company certification. Each call returns an
 * RxJava Observable, or an ObservableSource for the Base64 overloads, that the caller subscribes
 * to. Status checks emit a Boolean per uDID. Store-info lookups emit CertUserInfoStoreItem,
 * contract-info lookups emit ChainedContractStoreInfoDTO, and certification calls wrap the
 * resulting item in ChainCertResult. The interface extends RepoService, which declares no methods.
 */
package com.syveno.sdk.source;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.syveno.sdk.model.CertUserInfoStoreItem;
import com.syveno.sdk.model.ChainCertResult;
import com.syveno.sdk.model.ChainedContractStoreInfoDTO;
import com.syveno.sdk.model.CompanyAuthMode;
import com.syveno.sdk.model.CompanyCertInfoStoreItem;
import com.syveno.sdk.model.CompanyType;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.io.File;

/**
 * Contract-info lookups take only an address, while store-info lookups also need the uDID.
 */
public interface CertService extends RepoService {
    /**
     * Emits a Boolean for whether the uDID holds a user certification; company status is checked
     * separately through isCompanyCert.
     */
    Observable<Boolean> isUserCert(String uDID);

    /**
     * Takes only the uDID, unlike getUserCertStoreInfo, which also takes a contract address; both
     * emit the same item type.
     */
    Observable<CertUserInfoStoreItem> getLatestUserCertStoreInfo(String uDID);

    Observable<CertUserInfoStoreItem> getUserCertStoreInfo(String uDID, String contractAddress);

    /**
     * Takes the contract address alone and emits chain contract data rather than the stored user
     * item.
     */
    Observable<ChainedContractStoreInfoDTO> getUserCertContractInfo(String contractAddress);

    /**
     * File-based user certification with three face image files. The parameter order here is
     * userName, userIdNumber, documentType, while the Base64 overload puts documentType before
     * userIdNumber. Swapping these String arguments still compiles, so check positions when
     * switching between overloads.
     */
    Observable<ChainCertResult<CertUserInfoStoreItem>> userCert(String uDID,
                                                                String userName,
                                                                String userIdNumber,
                                                                String documentType,
                                                                File face1,
                                                                File face2,
                                                                File face3);

    /**
     * Returns ObservableSource rather than Observable, so callers need Observable.wrap or a
     * flatMap before applying operators. It also takes a phone, and all three faces are Base64
     * strings.
     */
    ObservableSource<ChainCertResult<CertUserInfoStoreItem>> userCert(String uDID,
                                                                              String userName,
                                                                              String documentType,
                                                                              String userIdNumber,
                                                                              String phone,
                                                                              String base64Face1,
                                                                              String base64Face2,
                                                                              String base64Face3);

    /**
     * Repeats user certification from a phone and its SMS code instead of the personal data.
     */
    Observable<ChainCertResult<CertUserInfoStoreItem>> reUserCert(String uDID,
                                                                              String phone,
                                                                              String smsCode);

    /**
     * Company counterpart of isUserCert, keyed by the uDID alone.
     */
    Observable<Boolean> isCompanyCert(String uDID);

    /**
     * Emits the same ChainedContractStoreInfoDTO type as the user contract lookup, also from an
     * address alone.
     */
    Observable<ChainedContractStoreInfoDTO> getCompanyCertContractInfo(String contractAddress);

    /**
     * File-based company certification. agentPhone may be null, and authMode carries no
     * annotation. Every other parameter is marked NonNull. The result is typed on
     * CompanyCertInfoStoreItem instead of the user item.
     */
    Observable<ChainCertResult<CompanyCertInfoStoreItem>> companyCert(@NonNull String uDID,
                                                                      @NonNull String subjectName,
                                                                      CompanyAuthMode authMode,
                                                                      @NonNull String subjectCode,
                                                                      @NonNull CompanyType companyType,
                                                                      @Nullable String agentPhone,
                                                                      @NonNull File license);

    /**
     * Base64 counterpart that also returns ObservableSource. It also takes the legal person's name
     * and id number, and authCode and methodDetail last, after agentPhone; the license is a Base64
     * string.
     */
    ObservableSource<ChainCertResult<CompanyCertInfoStoreItem>> companyCert(String uDID,
                                                                                    String subjectName,
                                                                                    CompanyAuthMode authMode,
                                                                                    String subjectCode,
                                                                                    String legalPersonName,
                                                                                    String legalPersonIdNumber,
                                                                                    String base64License,
                                                                                    CompanyType companyType,
                                                                                    @Nullable String agentPhone,
                                                                                    String authCode,
                                                                                    String methodDetail);

    /**
     * Takes the same phone and SMS code arguments as reUserCert but emits a company result.
     */
    Observable<ChainCertResult<CompanyCertInfoStoreItem>> reCompanyCert(String uDID,
                                                                        String phone,
                                                                        String smsCode);
}
