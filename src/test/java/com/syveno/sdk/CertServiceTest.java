/*
 * Runs personal and company certification end to end against the test backend. newIdentity,
 * smsCode and the phone on Identity come from SdkTestBase. The first test certifies a user, reads
 * the stored data and the contract back, then re-certifies with an SMS code and checks that the
 * new contract lists the old one in its history while the old one is no longer active. The second
 * shows that missing data is refused and that re-certifying needs an earlier certification. The
 * third certifies a company by a license file and then by a base64 license, and re-certifies.
 */
package com.syveno.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.syveno.sdk.model.CertUserInfoStoreItem;
import com.syveno.sdk.model.ChainCertResult;
import com.syveno.sdk.model.ChainedContractStoreInfoDTO;
import com.syveno.sdk.model.CompanyAuthMode;
import com.syveno.sdk.model.CompanyCertInfoStoreItem;
import com.syveno.sdk.model.CompanyType;
import com.syveno.sdk.source.CertService;
import com.syveno.sdk.source.SyvenoSDK;
import com.xxf.arch.http.ResponseException;

import io.reactivex.Observable;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

public class CertServiceTest extends SdkTestBase {
    private final CertService cert = SyvenoSDK.cert();

    @Test
    public void userCertification() throws Exception {
        Identity user = newIdentity();
        // A fresh identity starts uncertified, so the true result later in the test comes from
        // userCert.
        assertFalse(cert.isUserCert(user.uDID).blockingFirst());

        // The three face images are temp files whose bytes are just the given labels.
        ChainCertResult<CertUserInfoStoreItem> result = cert.userCert(user.uDID, "Bob Chen", "110101199001011234", "ID_CARD",
                image("face1"), image("face2"), image("face3")).blockingFirst();
        String contract = result.getCertInfo().getContractAddress();
        assertEquals(user.uDID, result.getDid());
        assertTrue(cert.isUserCert(user.uDID).blockingFirst());
        assertEquals("110101199001011234", cert.getUserCertStoreInfo(user.uDID, contract).blockingFirst().getIdNumber());
        ChainedContractStoreInfoDTO contractInfo = cert.getUserCertContractInfo(contract).blockingFirst();
        assertEquals(user.uDID, contractInfo.getDid());
        // The contract's first transaction hash must be the hash that certification returned.
        assertEquals(result.getTxHash(), contractInfo.getTxHashes().get(0).getTxHash());

        // Re-certification takes no personal data, only the phone and an SMS code fetched from the
        // backend.
        ChainCertResult<CertUserInfoStoreItem> again = cert.reUserCert(user.uDID, user.phone, smsCode(user.phone)).blockingFirst();
        CertUserInfoStoreItem latest = cert.getLatestUserCertStoreInfo(user.uDID).blockingFirst();
        // Re-certification creates a new contract, so the latest info no longer points at the
        // first one.
        assertNotEquals(contract, latest.getContractAddress());
        assertEquals(again.getCertInfo().getContractAddress(), latest.getContractAddress());
        assertEquals("Bob Chen", latest.getName());
        assertEquals(user.phone, latest.getPhone());
        // The new contract's history holds exactly the first contract address.
        assertEquals(Collections.singletonList(contract), cert.getUserCertContractInfo(latest.getContractAddress()).blockingFirst().getHistories());
        // After re-certification the first contract is reported as not active.
        assertFalse(cert.getUserCertContractInfo(contract).blockingFirst().isActived());
    }

    @Test
    public void certificationWithoutItsDataIsRefused() {
        Identity user = newIdentity();
        // An empty name is rejected by the server, which surfaces as ResponseException.
        Observable.wrap(cert.userCert(user.uDID, "", "ID_CARD", "110101199001011234", user.phone, "ZmFjZQ==", "ZmFjZQ==", "ZmFjZQ=="))
                .test().awaitDone(30, TimeUnit.SECONDS).assertError(ResponseException.class);
        // A null second face image is also rejected by the server, as ResponseException.
        Observable.wrap(cert.userCert(user.uDID, "Bob Chen", "ID_CARD", "110101199001011234", user.phone, "ZmFjZQ==", null, "ZmFjZQ=="))
                .test().awaitDone(30, TimeUnit.SECONDS).assertError(ResponseException.class);
        // Re-certifying an identity that was never certified fails as IllegalStateException rather
        // than as a server response.
        cert.reUserCert(user.uDID, user.phone, smsCode(user.phone)).test().awaitDone(30, TimeUnit.SECONDS).assertError(IllegalStateException.class);
        // The refused attempts leave the identity uncertified.
        assertFalse(cert.isUserCert(user.uDID).blockingFirst());
    }

    @Test
    public void companyCertification() throws Exception {
        Identity agent = newIdentity();
        assertFalse(cert.isCompanyCert(agent.uDID).blockingFirst());
        ChainCertResult<CompanyCertInfoStoreItem> byLicense = cert.companyCert(agent.uDID, "Acme Ltd", CompanyAuthMode.BY_LEGAL_PERSON,
                "91110000MA01", CompanyType.ENTERPRISE, agent.phone, image("license")).blockingFirst();
        assertEquals("Acme Ltd", byLicense.getCertInfo().getSubjectName());
        assertTrue(cert.isCompanyCert(agent.uDID).blockingFirst());

        // The same agent certifies a second company through the overload that takes the license as
        // base64.
        ChainCertResult<CompanyCertInfoStoreItem> byBase64 = Observable.wrap(cert.companyCert(agent.uDID, "Beta Ltd", CompanyAuthMode.BY_OFFICIAL_LETTER,
                "91110000MA02", "Li Wei", "110101198001011234", "bGljZW5zZQ==", CompanyType.INDIVIDUAL_BUSINESS, null, "A-1", "letter")).blockingFirst();
        assertEquals(CompanyAuthMode.BY_OFFICIAL_LETTER, byBase64.getCertInfo().getAuthMode());
        ChainedContractStoreInfoDTO contractInfo = cert.getCompanyCertContractInfo(byBase64.getCertInfo().getContractAddress()).blockingFirst();
        assertEquals(2, contractInfo.getType());
        // The newer company contract is active.
        assertTrue(contractInfo.isActived());

        ChainCertResult<CompanyCertInfoStoreItem> again = cert.reCompanyCert(agent.uDID, agent.phone, smsCode(agent.phone)).blockingFirst();
        // Re-certification reuses the most recent company data, so the subject name is that of the
        // second company.
        assertEquals("Beta Ltd", again.getCertInfo().getSubjectName());
        assertEquals(Collections.singletonList(byBase64.getCertInfo().getContractAddress()),
                cert.getCompanyCertContractInfo(again.getCertInfo().getContractAddress()).blockingFirst().getHistories());
    }

    /**
     * Writes the label's bytes into a temp .jpg file; the content does not need to be a real
     * image.
     */
    private static File image(String content) throws Exception {
        File file = File.createTempFile(content, ".jpg");
        Files.write(file.toPath(), content.getBytes());
        return file;
    }
}
