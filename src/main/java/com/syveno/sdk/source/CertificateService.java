package com.syveno.sdk.source;

import android.support.annotation.Nullable;

import com.syveno.sdk.model.CertificateInfoDTO;
import com.syveno.sdk.model.CertificateInitResult;
import com.syveno.sdk.model.ChainResult;

import io.reactivex.Observable;

import java.util.List;

public interface CertificateService extends RepoService {
    /**
     * Extensions and message may be null. The signature does not fix a unit for timeout.
     */
    Observable<CertificateInitResult> initiate(String contractAddress, String password,
                                               String toDid, String certificateType, @Nullable String extensions,
                                               long timeout, @Nullable String message);

    /**
     * The certificate type is given by its public address; the certificate's own public address
     * may be null.
     */
    Observable<ChainResult> confirm(String contractAddress, String password,
                                    String toDid, String certificateTypePubAddress, @Nullable String certificatePubAddress,
                                    @Nullable String message);

    /**
     * Only the reason may be null.
     */
    Observable<ChainResult> disabled(String contractAddress, String password,
                                     String toDid, String certificateTypePubAddress, @Nullable String reason);

    Observable<CertificateInfoDTO> getCertificate(String contractAddress);

    Observable<List<CertificateInfoDTO>> getCertificates(String did);

    /**
     * Narrows the did lookup to a single certificate type.
     */
    Observable<List<CertificateInfoDTO>> getCertificates(String did, String certificateType);
}
