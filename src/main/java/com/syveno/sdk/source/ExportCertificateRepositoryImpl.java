/*
 * Wraps inherited certificate operations so each one first rejects certificate types that
 * Config.CertificateType recognises, then delegates to the superclass. One lazily created instance
 * is handed out as a CertificateService. Each overridden call returns a deferred Observable, so
 * the type check runs at subscription rather than at the call site, and a rejected type reaches
 * the subscriber as an error.
 */
package com.syveno.sdk.source;

import android.support.annotation.Nullable;

import com.google.gson.JsonElement;
import com.syveno.sdk.Config;
import com.syveno.sdk.model.CertificateInfoDTO;
import com.syveno.sdk.model.CertificateInitiateResultDTO;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.List;
import java.util.concurrent.Callable;

final class ExportCertificateRepositoryImpl extends CertificateRepositoryImpl implements BaseRepo {

    /**
     * Volatile is needed for the double-checked locking below, so that other threads see a fully
     * constructed instance rather than a partly published one.
     */
    private static volatile CertificateService INSTANCE;

    public static CertificateService getInstance() {

        // The outer check skips locking once the instance exists; the inner check under the lock
        // stops two racing threads from each creating one.
        if (INSTANCE == null) {
            synchronized (ExportCertificateRepositoryImpl.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ExportCertificateRepositoryImpl();
                }
            }
        }

        return INSTANCE;
    }

    // Types known to Config.CertificateType are reserved and may not be used here.
    private void checkType(String type) {
        // Any type that parseValue maps to a value is rejected with an unchecked exception; only
        // types it returns null for pass through.
        if (Config.CertificateType.parseValue(type) != null) {
            throw new RuntimeException("not allowed type:" + type);
        }
    }

    @Override
    public Observable<CertificateInitiateResultDTO> initiate(final String uDID,
                                                             final String identityPwd,
                                                             final String type,
                                                             final String content,
                                                             final String extraData,
                                                             final long expiryDate,
                                                             final @Nullable String toDID) {
        // Inside defer, the exception from checkType becomes an onError signal, and the superclass
        // Observable is built afresh for each subscription.
        return Observable.defer(new Callable<ObservableSource<? extends CertificateInitiateResultDTO>>() {
            @Override
            public ObservableSource<? extends CertificateInitiateResultDTO> call()
                    throws Exception {
                checkType(type);
                return ExportCertificateRepositoryImpl.super
                        .initiate(uDID, identityPwd, type, content, extraData, expiryDate, toDID);
            }
        });
    }

    @Override
    public Observable<List<CertificateInfoDTO>> getCertificates(final String uDID,
                                                                final String type) {
        return Observable.defer(new Callable<ObservableSource<? extends List<CertificateInfoDTO>>>() {
            @Override
            public ObservableSource<? extends List<CertificateInfoDTO>> call()
                    throws Exception {
                // The check runs again on every subscription, so re-subscribing with a reserved
                // type fails each time.
                checkType(type);
                return ExportCertificateRepositoryImpl.super.getCertificates(uDID, type);
            }
        });
    }

    @Override
    public Observable<JsonElement> getCertificatesJson(final String uDID, final String type) {

        return Observable.defer(new Callable<ObservableSource<? extends JsonElement>>() {
            @Override
            public ObservableSource<? extends JsonElement> call()
                    throws Exception {
                checkType(type);
                return ExportCertificateRepositoryImpl.super.getCertificatesJson(uDID, type);
            }
        });
    }
}
