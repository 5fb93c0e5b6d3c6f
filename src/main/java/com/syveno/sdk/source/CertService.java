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
 * Contract-info lookups take only an address, while store-info lookups also need the password.
 */
public interface CertService extends RepoService {
    Observable<Boolean> isUserCert(String password);

    Observable<CertUserInfoStoreItem> getLatestUserCertStoreInfo(String password);

    Observable<CertUserInfoStoreItem> getUserCertStoreInfo(String contractAddress, String password);

    Observable<ChainedContractStoreInfoDTO> getUserCertContractInfo(String contractAddress);

    /**
     * This File overload orders its arguments userName, userIdNumber, documentType. The Base64
     * overload below takes documentType before userIdNumber, so positional arguments cannot be
     * copied between the two.
     */
    Observable<ChainCertResult<CertUserInfoStoreItem>> userCert(String userName,
                                                                String userIdNumber,
                                                                String documentType,
                                                                String phone,
                                                                File face1,
                                                                File face2,
                                                                File face3);

    /**
     * Returns ObservableSource rather than Observable, so callers need Observable.wrap or a
     * flatMap before applying operators. The password comes first and all three faces are Base64
     * strings.
     */
    ObservableSource<ChainCertResult<CertUserInfoStoreItem>> userCert(String password,
                                                                              String userName,
                                                                              String documentType,
                                                                              String userIdNumber,
                                                                              String phone,
                                                                              String base64Face1,
                                                                              String base64Face2,
                                                                              String base64Face3);

    /**
     * Repeats user certification from an SMS code and app id instead of the personal data.
     */
    Observable<ChainCertResult<CertUserInfoStoreItem>> reUserCert(String smsCode,
                                                                              String appId,
                                                                              String password);

    Observable<Boolean> isCompanyCert(String password);

    Observable<ChainedContractStoreInfoDTO> getCompanyCertContractInfo(String contractAddress);

    /**
     * Only agentPhone may be null; authMode carries no annotation either way.
     */
    Observable<ChainCertResult<CompanyCertInfoStoreItem>> companyCert(@NonNull String password,
                                                                      @NonNull String authCode,
                                                                      CompanyAuthMode authMode,
                                                                      @NonNull String methodDetail,
                                                                      @NonNull CompanyType companyType,
                                                                      @Nullable String agentPhone,
                                                                      @NonNull File license);

    /**
     * Base64 counterpart that also returns ObservableSource. Here authCode and methodDetail come
     * last, after agentPhone, instead of second and fourth, and the license is a Base64 string.
     */
    ObservableSource<ChainCertResult<CompanyCertInfoStoreItem>> companyCert(String password,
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
     * Company counterpart of reUserCert, taking the same three arguments.
     */
    Observable<ChainCertResult<CompanyCertInfoStoreItem>> reCompanyCert(String smsCode,
                                                                        String appId,
                                                                        String password);
}
