/*
 * Declares the certificate lifecycle as RxJava calls. initiate emits a CertificateInitResult, and
 * confirm and disabled act on a certificateId and emit ChainResult. The getters read
 * CertificateInfoDTO back by id or by DID. Each write call takes the uDID and identity password.
 */
package com.syveno.sdk.source;

import android.support.annotation.Nullable;

import com.syveno.sdk.model.CertificateInfoDTO;
import com.syveno.sdk.model.CertificateInitResult;
import com.syveno.sdk.model.ChainResult;

import io.reactivex.Observable;

import java.util.List;

public interface CertificateService extends RepoService {
    /**
     * extraData and toDID may be null. The signature does not fix a unit for expiryDate.
     */
    Observable<CertificateInitResult> initiate(String uDID, String identityPwd,
                                               String type, String content, @Nullable String extraData,
                                               long expiryDate, @Nullable String toDID);

    /**
     * extraData and toDID may be null.
     */
    Observable<ChainResult> confirm(String uDID, String identityPwd,
                                    String certificateId, String content, @Nullable String extraData,
                                    @Nullable String toDID);

    /**
     * Only extraData may be null.
     */
    Observable<ChainResult> disabled(String uDID, String identityPwd,
                                     String certificateId, String content, @Nullable String extraData);

    Observable<CertificateInfoDTO> getCertificate(String certificateId);

    /**
     * This overload takes only the DID and no filter, while the next one also narrows by
     * certificateType.
     */
    Observable<List<CertificateInfoDTO>> getCertificates(String did);

    Observable<List<CertificateInfoDTO>> getCertificates(String did, String certificateType);
}
