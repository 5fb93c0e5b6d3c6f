/*
 * An app-scoped certificate repository that wraps the parent's RxJava calls with an app id lookup
 * through getAppId. initiate and the type-filtered getCertificates combine the app id with the
 * caller's type through appendAppType before calling the parent. The certificates returned by the
 * get methods have their type passed back through clearAppType, so callers see the type as they
 * gave it. A single shared instance is handed out by getInstance.
 */
package com.syveno.sdk.source;

import android.support.annotation.Nullable;

import com.syveno.sdk.model.CertificateInfoDTO;
import com.syveno.sdk.model.CertificateInitResult;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.List;

final class AppCertificateRepositoryImpl extends CertificateRepositoryImpl implements AppRepo {

    /**
     * This field must be volatile for the double-checked locking in getInstance. Without it,
     * another thread could see a reference to an instance that is not fully constructed.
     */
    private static volatile CertificateService INSTANCE;

    /**
     * Creates the instance lazily. The unlocked check avoids synchronizing once the instance
     * exists. The second check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    static CertificateService getInstance() {
        if (INSTANCE == null) {
            synchronized (AppCertificateRepositoryImpl.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AppCertificateRepositoryImpl();
                }
            }
        }
        return INSTANCE;
    }


    /**
     * The app id must be known before the parent call, so the parent's initiate runs inside
     * flatMap only after getAppId emits. An error from getAppId ends the stream before any
     * certificate is initiated.
     */
    @Override
    public final Observable<CertificateInitResult> initiate(final String uDID, final String identityPwd, final String type, final String content, final String extraData, final long expiryDate, @Nullable final String toDID) {
        return getAppId()
                .flatMap(new Function<String, ObservableSource<CertificateInitResult>>() {
                    @Override
                    public ObservableSource<CertificateInitResult> apply(String appId) throws Exception {
                        String appendAppType = appendAppType(appId, type);
                        // The qualified super call is needed inside the anonymous class. A plain
                        // initiate call would reach this override again and recurse without end.
                        return AppCertificateRepositoryImpl.super.initiate(uDID, identityPwd, appendAppType, content, extraData, expiryDate, toDID);
                    }
                });

    }

    /**
     * Fetches the certificate first and the app id second. It then rewrites the type in place on
     * the same DTO before emitting it.
     */
    @Override
    public final Observable<CertificateInfoDTO> getCertificate(final String certificateId) {
        return super.getCertificate(certificateId)
                .flatMap(new Function<CertificateInfoDTO, ObservableSource<CertificateInfoDTO>>() {
                    @Override
                    public ObservableSource<CertificateInfoDTO> apply(final CertificateInfoDTO certificateInfoDTO) throws Exception {
                        return getAppId().map(new Function<String, CertificateInfoDTO>() {
                            @Override
                            public CertificateInfoDTO apply(String appId) throws Exception {
                                // clearAppType receives the app id with the stored type, the same
                                // pair of inputs that initiate gives appendAppType.
                                String clearAppType = clearAppType(appId, certificateInfoDTO.getType());
                                certificateInfoDTO.setType(clearAppType);
                                return certificateInfoDTO;
                            }
                        });
                    }
                });
    }

    /**
     * This overload does not filter by type, so the parent call needs no app id. The app id is
     * fetched only afterwards, to clear each returned type.
     */
    @Override
    public final Observable<List<CertificateInfoDTO>> getCertificates(String uDID) {
        return super.getCertificates(uDID)
                .flatMap(new Function<List<CertificateInfoDTO>, ObservableSource<List<CertificateInfoDTO>>>() {
                    @Override
                    public ObservableSource<List<CertificateInfoDTO>> apply(final List<CertificateInfoDTO> certificateInfoDTOS) throws Exception {
                        return getAppId().map(new Function<String, List<CertificateInfoDTO>>() {
                            @Override
                            public List<CertificateInfoDTO> apply(String appId) throws Exception {
                                // Types are rewritten in place on the list the parent emitted, and
                                // that same list is returned. An empty list passes through
                                // unchanged.
                                for (CertificateInfoDTO certificateInfoDTO : certificateInfoDTOS) {
                                    String clearAppType = clearAppType(appId, certificateInfoDTO.getType());
                                    certificateInfoDTO.setType(clearAppType);
                                }

                                return certificateInfoDTOS;
                            }
                        });
                    }
                });
    }

    /**
     * getAppId is subscribed to twice here: once to build the query type, and again to clear the
     * types of the returned certificates.
     */
    @Override
    public final Observable<List<CertificateInfoDTO>> getCertificates(final String uDID, final String type) {
        return getAppId()
                .flatMap(new Function<String, ObservableSource<List<CertificateInfoDTO>>>() {
                    @Override
                    public ObservableSource<List<CertificateInfoDTO>> apply(String appId) throws Exception {
                        // certificates are kept under the app type, as initiate stores them
                        return AppCertificateRepositoryImpl.super.getCertificates(uDID, appendAppType(appId, type));
                    }
                })
                .flatMap(new Function<List<CertificateInfoDTO>, ObservableSource<List<CertificateInfoDTO>>>() {
                    @Override
                    public ObservableSource<List<CertificateInfoDTO>> apply(final List<CertificateInfoDTO> certificateInfoDTOS) throws Exception {
                        // This is the same in-place rewrite as in the untyped overload. The list
                        // keeps its order and size, and only each type is replaced.
                        return getAppId().map(new Function<String, List<CertificateInfoDTO>>() {
                            @Override
                            public List<CertificateInfoDTO> apply(String appId) throws Exception {
                                for (CertificateInfoDTO certificateInfoDTO : certificateInfoDTOS) {
                                    String clearAppType = clearAppType(appId, certificateInfoDTO.getType());
                                    certificateInfoDTO.setType(clearAppType);
                                }

                                return certificateInfoDTOS;
                            }
                        });
                    }
                });
    }
}
