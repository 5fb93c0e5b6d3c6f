/*
 * Runs DID creation, lookup, forking, deletion and data-key registration through the DID service.
 * Each DID is bound to a phone, and calls that read or change it by phone need a fresh SMS code
 * from the base-class helper. The DID info read back is compared with what creation returned:
 * default account, profile data and the set of data public keys. Private keys come from
 * Sm2CryptoUtils, and Sm2KPair derives their public keys for comparison.
 */
package com.syveno.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.syveno.sdk.common.encrypt.TEAUtils;
import com.syveno.sdk.model.ChainInitFile;
import com.syveno.sdk.model.ChainResult;
import com.syveno.sdk.model.DIDDetailsInfoDTO;
import com.syveno.sdk.model.Sm2KPair;
import com.syveno.sdk.source.DIDService;
import com.syveno.sdk.source.SyvenoSDK;
import com.xxf.arch.http.ResponseException;
import com.xxf.arch.json.JsonUtils;

import org.junit.Test;
import org.web3j.crypto.Sm2CryptoUtils;

import java.util.concurrent.TimeUnit;

public class DIDServiceTest extends SdkTestBase {
    private final DIDService did = SyvenoSDK.did();

    @Test
    public void didLifecycle() {
        String phone = newPhone();
        String dataKey = Sm2CryptoUtils.c_GenerateKey();
        // Arguments are phone, SMS code, chain key, profile data, data key, a force flag set to
        // false, and null.
        ChainResult created = did.createDID(phone, smsCode(phone), Sm2CryptoUtils.c_GenerateKey(), "profile", dataKey, false, null).blockingFirst();

        DIDDetailsInfoDTO info = did.getDIDInfo(created.getDid()).blockingFirst();
        assertEquals(created.getChainAddress(), info.getDefaultAccount());
        assertEquals("profile", info.getData());
        // The DID info holds public keys only, so the private data key is turned into its public
        // key before the lookup.
        assertTrue(info.getDataPubKeySet().contains(Sm2KPair.create(dataKey).getPublicKey()));

        // The fork is a separate DID with its own chain key, profile and data key, and its own
        // default account.
        ChainResult fork = did.forkDID(created.getDid(), phone, Sm2CryptoUtils.c_GenerateKey(), "fork profile", Sm2CryptoUtils.c_GenerateKey()).blockingFirst();
        assertNotEquals(created.getDid(), fork.getDid());
        DIDDetailsInfoDTO forkInfo = did.getDIDInfo(fork.getDid()).blockingFirst();
        assertEquals(fork.getChainAddress(), forkInfo.getDefaultAccount());
        assertEquals("fork profile", forkInfo.getData());

        // The first delete by phone returns true, the DID can no longer be read, and a second
        // delete returns false.
        assertTrue(did.deleteDID(phone).blockingFirst());
        did.getDIDInfo(created.getDid()).test().awaitDone(30, TimeUnit.SECONDS).assertError(ResponseException.class);
        assertFalse(did.deleteDID(phone).blockingFirst());
    }

    @Test
    public void aPhoneHasOneDIDUnlessForced() {
        String phone = newPhone();
        did.createDID(phone, smsCode(phone), Sm2CryptoUtils.c_GenerateKey(), null, Sm2CryptoUtils.c_GenerateKey(), false, null).blockingFirst();
        // A second create on the same phone without the force flag is refused.
        did.createDID(phone, smsCode(phone), Sm2CryptoUtils.c_GenerateKey(), null, Sm2CryptoUtils.c_GenerateKey(), false, null)
                .test().awaitDone(30, TimeUnit.SECONDS).assertError(ResponseException.class);
        // With the force flag the create succeeds, and the phone then maps to this newer DID.
        ChainResult forced = did.createDID(phone, smsCode(phone), Sm2CryptoUtils.c_GenerateKey(), null, Sm2CryptoUtils.c_GenerateKey(), true, null).blockingFirst();
        assertEquals(forced.getDid(), did.getDID(phone, smsCode(phone)).blockingFirst());
    }

    @Test
    public void lookUpTheDIDOfAPhone() {
        String phone = newPhone();
        assertFalse(did.isRegisteredDID(phone).blockingFirst());
        ChainResult created = did.createDID(phone, smsCode(phone), Sm2CryptoUtils.c_GenerateKey(), null, Sm2CryptoUtils.c_GenerateKey(), false, null).blockingFirst();
        assertTrue(did.isRegisteredDID(phone).blockingFirst());
        assertEquals(created.getDid(), did.getDID(phone, smsCode(phone)).blockingFirst());
        // A wrong SMS code fails the lookup with a ResponseException.
        did.getDID(phone, "wrong").test().awaitDone(30, TimeUnit.SECONDS).assertError(ResponseException.class);
    }

    @Test
    public void addDataPublicKey() {
        Identity user = newIdentity();
        // The uDID's own init file, once decrypted and stripped of its "[token]" prefix, holds the
        // chain private key that addDataPublicKey needs.
        String initFile = TEAUtils.decryptString(SyvenoSDK.chain().getChainInitFile(user.uDID, user.pwd, user.uDID, user.uDID).blockingFirst(), user.pwd);
        String chainKey = JsonUtils.toBean(initFile.substring("[token]".length()), ChainInitFile.class).getChainPrvKey();
        String newDataKey = Sm2CryptoUtils.c_GenerateKey();

        assertTrue(did.addDataPublicKey(user.uDID, chainKey, newDataKey).blockingFirst());
        assertTrue(did.getDIDInfo(user.uDID).blockingFirst().getDataPubKeySet().contains(Sm2KPair.create(newDataKey).getPublicKey()));
    }
}
