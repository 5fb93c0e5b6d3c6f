/*
 * Runs one certificate through initiate, confirm and disable on the test backend, then checks the
 * stored certificate, lookups by holder and by type, and the chain records of the issuer.
 * Identities and the shared setup come from SdkTestBase.
 */
package com.syveno.sdk;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.syveno.sdk.model.CertificateInfoDTO;
import com.syveno.sdk.model.CertificateInitResult;
import com.syveno.sdk.model.ChainResult;
import com.syveno.sdk.model.StoreChainInfoDTO;
import com.syveno.sdk.source.CertificateService;
import com.syveno.sdk.source.SyvenoSDK;

import org.junit.Test;

import java.util.List;

public class CertificateServiceTest extends SdkTestBase {
    private final CertificateService certificate = SyvenoSDK.certificate();

    @Test
    public void certificateLifecycle() {
        Identity issuer = newIdentity();
        Identity holder = newIdentity();
        CertificateInitResult initiated = certificate.initiate(issuer.uDID, issuer.pwd, "diploma", "bachelor", "{\"year\":2026}", 1893456000000L, holder.uDID).blockingFirst();
        // Confirm and disable use the id returned by initiate; each returns a chain result whose
        // transaction hash is checked against the certificate's signatures below.
        ChainResult confirmed = certificate.confirm(issuer.uDID, issuer.pwd, initiated.getId(), "signed by the dean", null, holder.uDID).blockingFirst();
        ChainResult disabled = certificate.disabled(issuer.uDID, issuer.pwd, initiated.getId(), "revoked", null).blockingFirst();

        CertificateInfoDTO info = certificate.getCertificate(initiated.getId()).blockingFirst();
        assertEquals("diploma", info.getType());
        assertEquals("disabled", info.getStatus());
        assertEquals(holder.uDID, info.getTo());
        // Three steps give three signatures in order: initiate at 0, confirm at 1, disable at 2.
        assertEquals(3, info.getSignature().size());
        assertEquals(confirmed.getTxHash(), info.getSignature().get(1).getTxHash());
        assertEquals(disabled.getTxHash(), info.getSignature().get(2).getTxHash());

        // The holder's list must hold exactly this certificate.
        assertEquals(initiated.getId(), only(certificate.getCertificates(holder.uDID).blockingFirst()).getId());
        assertEquals("diploma", only(certificate.getCertificates(issuer.uDID, "diploma").blockingFirst()).getType());
        // Filtering by a type the issuer never used gives an empty list.
        assertEquals(0, certificate.getCertificates(issuer.uDID, "licence").blockingFirst().size());

        // each write keeps its chain record; the type goes out with the app id suffix
        List<StoreChainInfoDTO<JsonObject>> records = SyvenoSDK.chain().getChainPrivateStoreInfo(issuer.uDID).blockingFirst();
        // The three writes give three chain records for the issuer.
        assertEquals(3, records.size());
        String appId = SyvenoSDK.basic().getAppId().blockingFirst();
        assertEquals("diploma_appId_" + appId, records.get(0).getOriginalData().get("type").getAsString());
    }

    /**
     * Fails the test unless the list has exactly one certificate, then returns it.
     */
    private static CertificateInfoDTO only(List<CertificateInfoDTO> certificates) {
        assertEquals(1, certificates.size());
        return certificates.get(0);
    }
}
