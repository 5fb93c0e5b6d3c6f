/*
 * Runs the identity service through the whole account life cycle: creating a uDID by phone and SMS
 * code, logging in, the login cache, checking and resetting the identity password, and recovering
 * it from encrypted parts. Every test but the wrong-SMS-code one starts from a new identity made
 * by the base class. The DID service checks how many data public keys a uDID holds after creation
 * and after logins from a second app. The chain service checks a key kept in the identity for a
 * forked DID. Failures are checked as error events with specific exception types.
 */
package com.syveno.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;

import com.syveno.sdk.common.encrypt.SignUtilsTest;
import com.syveno.sdk.exceptions.IllegalIdentityStateException;
import com.syveno.sdk.exceptions.InvalidIdentityPwdException;
import com.syveno.sdk.model.ChainResult;
import com.syveno.sdk.model.ChainSignedResult;
import com.syveno.sdk.model.DIDSignature;
import com.syveno.sdk.model.IdentityInfoStoreItem;
import com.syveno.sdk.model.NodeServiceDecryptedPartItem;
import com.syveno.sdk.model.NodeServiceEncryptedPartItem;
import com.syveno.sdk.model.Sm2KPair;
import com.syveno.sdk.source.IdentityService;
import com.syveno.sdk.source.SyvenoSDK;
import com.xxf.arch.http.ResponseException;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.web3j.crypto.Sm2CryptoUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class IdentityServiceTest extends SdkTestBase {
    private final IdentityService identity = SyvenoSDK.identity();

    @Test
    public void createUDIDKeepsKeysAndStoresIdentityInfo() {
        String phone = newPhone();
        // Arguments are phone, SMS code, identity password, a force flag set to false, and null.
        ChainSignedResult<DIDSignature> created = identity.createUDID(phone, smsCode(phone), "secret", false, null).blockingFirst();
        String uDID = created.getDid();

        // The creation result carries a data signature over the phone and the same data public
        // key.
        assertEquals(phone, created.getDataSign().getPhone());
        assertEquals(created.getDataPublicKey(), created.getDataSign().getDataPubKey());
        assertTrue(identity.isLogined(uDID).blockingFirst());
        // root data key and the app's data key
        assertEquals(2, SyvenoSDK.did().getDIDInfo(uDID).blockingFirst().getDataPubKeySet().size());

        IdentityInfoStoreItem item = identity.getUDIDStoreInfo(uDID).blockingFirst();
        assertTrue(item.available());
        // The stored identity data must not hold the phone number in plain text.
        assertFalse(item.getData().contains(phone));
        // The password is held as two lists of three encrypted parts each.
        List<List<NodeServiceEncryptedPartItem>> parts = identity.getEncryptIdentityPwdParts(uDID, phone, smsCode(phone)).blockingFirst();
        assertEquals(2, parts.size());
        assertEquals(3, parts.get(0).size());
        assertEquals(3, parts.get(1).size());
    }

    @Test
    public void createUDIDWithAWrongSmsCodeIsRefused() {
        String phone = newPhone();
        smsCode(phone);
        identity.createUDID(phone, "wrong", "secret", false, null).test().awaitDone(30, TimeUnit.SECONDS)
                .assertError(error -> error instanceof ResponseException && ((ResponseException) error).getCode() == 403);
        // isCreatedUDID needs a valid code, so a fresh one is sent and read here.
        assertFalse(identity.isCreatedUDID(phone, smsCode(phone)).blockingFirst());
    }

    @Test
    public void isCreatedUDIDAndStoreInfoByPhone() {
        Identity user = newIdentity();
        String code = smsCode(user.phone);
        assertTrue(identity.isCreatedUDID(user.phone, code).blockingFirst());
        IdentityInfoStoreItem item = identity.getUDIDStoreInfo(user.phone, code).blockingFirst();
        assertEquals(user.uDID, item.getDid());
        assertTrue(item.available());

        String unknown = newPhone();
        String unknownCode = smsCode(unknown);
        assertFalse(identity.isCreatedUDID(unknown, unknownCode).blockingFirst());
        assertFalse(identity.getUDIDStoreInfo(unknown, unknownCode).blockingFirst().available());
    }

    @Test
    public void loginAddsAnAppDataKeyOnlyOnTheFirstLoginOfAnApp() {
        Identity user = newIdentity();
        // Re-initialising with a context that reports another package name makes the following
        // login count as coming from a different app.
        SyvenoSDK.init(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return "com.example.other";
            }
        });
        ChainSignedResult<DIDSignature> login = identity.loginUDID(user.uDID, user.phone, smsCode(user.phone), user.pwd).blockingFirst();
        assertEquals(user.uDID, login.getDid());
        // Three keys: the root data key, the first app's key and this app's key.
        assertEquals(3, SyvenoSDK.did().getDIDInfo(user.uDID).blockingFirst().getDataPubKeySet().size());

        identity.loginUDID(user.uDID, user.phone, smsCode(user.phone), user.pwd).blockingFirst();
        // A second login from the same app adds no further key.
        assertEquals(3, SyvenoSDK.did().getDIDInfo(user.uDID).blockingFirst().getDataPubKeySet().size());
    }

    @Test
    public void loginStateAndLoginCache() {
        assertFalse(identity.isLogined("did:sdk:never-logged-in").blockingFirst());
        // Without a login there is no cache, and getLoginCache fails with
        // IllegalIdentityStateException.
        identity.getLoginCache("did:sdk:never-logged-in", newPhone()).test().awaitDone(30, TimeUnit.SECONDS)
                .assertError(IllegalIdentityStateException.class);

        Identity user = newIdentity();
        // A wrong password fails login with InvalidIdentityPwdException before the correct login
        // runs.
        identity.loginUDID(user.uDID, user.phone, smsCode(user.phone), "wrong").test().awaitDone(30, TimeUnit.SECONDS)
                .assertError(InvalidIdentityPwdException.class);
        ChainSignedResult<DIDSignature> login = identity.loginUDID(user.uDID, user.phone, smsCode(user.phone), user.pwd).blockingFirst();
        assertTrue(identity.isLogined(user.uDID).blockingFirst());
        ChainSignedResult<DIDSignature> cache = identity.getLoginCache(user.uDID, user.phone).blockingFirst();
        assertEquals(user.uDID, cache.getDataSign().getDid());
        assertEquals(login.getDataPublicKey(), cache.getDataPublicKey());
        assertEquals(login.getChainAddress(), cache.getChainAddress());
        // The cached signature must verify over the JSON rebuilt from its own fields, in the key
        // order of dataSignJson.
        assertTrue(SignUtilsTest.verifies(cache.getDataSign().getSign(), cache.getDataPublicKey(), dataSignJson(cache.getDataSign())));
    }

    @Test
    public void getPhoneAndValidateIdentityPwd() {
        Identity user = newIdentity();
        assertEquals(user.phone, identity.getPhone(user.uDID, user.pwd).blockingFirst());
        assertTrue(identity.validateIdentityPwd(user.uDID, user.pwd).blockingFirst());
        identity.validateIdentityPwd(user.uDID, "wrong").test().awaitDone(30, TimeUnit.SECONDS)
                .assertError(InvalidIdentityPwdException.class);
    }

    @Test
    public void resetIdentityPwdWithTheOldOne() {
        Identity user = newIdentity();
        // Resetting with the old password makes only the new one valid.
        assertTrue(identity.resetIdentityPwd(user.uDID, user.pwd, "new secret").blockingFirst());
        assertTrue(identity.validateIdentityPwd(user.uDID, "new secret").blockingFirst());
        identity.validateIdentityPwd(user.uDID, user.pwd).test().awaitDone(30, TimeUnit.SECONDS)
                .assertError(InvalidIdentityPwdException.class);
    }

    @Test
    public void recoverIdentityPwdBySmsCode() {
        Identity user = newIdentity();
        String code = smsCode(user.phone);
        // Only the second of the two part lists is decrypted and used for recovery.
        List<NodeServiceEncryptedPartItem> parts = identity.getEncryptIdentityPwdParts(user.uDID, user.phone, code).blockingFirst().get(1);
        // Decrypting a part with a wrong SMS code is refused.
        identity.decryptIdentityPwdPart(user.uDID, parts.get(0), user.phone, "wrong").test().awaitDone(30, TimeUnit.SECONDS)
                .assertError(ResponseException.class);

        List<NodeServiceDecryptedPartItem> decrypted = new ArrayList<>();
        // One SMS code serves for decrypting every part in the list.
        for (NodeServiceEncryptedPartItem part : parts) {
            decrypted.add(identity.decryptIdentityPwdPart(user.uDID, part, user.phone, code).blockingFirst());
        }
        IdentityInfoStoreItem item = identity.getUDIDStoreInfo(user.phone, code).blockingFirst();
        // This overload takes the stored identity item and the decrypted parts in place of the old
        // password.
        assertTrue(identity.resetIdentityPwd(item, decrypted, "recovered").blockingFirst());
        assertTrue(identity.validateIdentityPwd(user.uDID, "recovered").blockingFirst());
    }

    @Test
    public void forkDIDFromUDIDKeepsTheNewChainKeyInTheIdentity() {
        Identity user = newIdentity();
        String chainKey = Sm2CryptoUtils.c_GenerateKey();
        ChainResult fork = identity.forkDIDFromUDID(user.uDID, user.pwd, chainKey, Sm2CryptoUtils.c_GenerateKey()).blockingFirst();
        assertNotEquals(user.uDID, fork.getDid());
        // The chain public key that the uDID holds for the fork equals the public key of the
        // chosen chain key, so the identity keeps the fork's key.
        assertEquals(Sm2KPair.create(chainKey).getPublicKey(),
                SyvenoSDK.chain().getChainPublicKey(user.uDID, user.pwd, fork.getDid()).blockingFirst());
        assertEquals(fork.getChainAddress(), SyvenoSDK.did().getDIDInfo(fork.getDid()).blockingFirst().getDefaultAccount());
    }

    /**
     * Builds the signed text with keys in alphabetical order and the timestamp unquoted; any
     * change of order or quoting breaks verification.
     */
    private static String dataSignJson(DIDSignature signature) {
        return String.format("{\"dataPubKey\":\"%s\",\"did\":\"%s\",\"nonceStr\":\"%s\",\"phone\":\"%s\",\"timestamp\":%d}",
                signature.getDataPubKey(), signature.getDid(), signature.getNonceStr(), signature.getPhone(), signature.getTimestamp());
    }
}
