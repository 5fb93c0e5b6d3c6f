/*
 * Runs the chain service through the SDK's public entry against the test back end. Each test makes
 * a fresh identity with the base-class helpers and waits on each call with blockingFirst. Results
 * are checked against values from other services: login results, DID info, certificate results and
 * decrypted init files. Signatures are checked against the public keys that login reports, so key
 * lookup and signing must agree. The contract test writes and reads the same address, then looks
 * up the write's transaction by its hash.
 */
package com.syveno.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.syveno.sdk.common.encrypt.SignUtilsTest;
import com.syveno.sdk.common.encrypt.TEAUtils;
import com.syveno.sdk.model.ChainInitFile;
import com.syveno.sdk.model.ChainInfoDTO;
import com.syveno.sdk.model.ChainResult;
import com.syveno.sdk.model.ChainSignedResult;
import com.syveno.sdk.model.DIDSignature;
import com.syveno.sdk.model.StoreChainInfoDTO;
import com.syveno.sdk.source.ChainService;
import com.syveno.sdk.source.SyvenoSDK;
import com.xxf.arch.json.JsonUtils;

import org.junit.Test;
import org.web3j.abi.datatypes.Type;
import org.web3j.abi.datatypes.Utf8String;
import org.web3j.abi.datatypes.generated.Uint256;
import org.web3j.crypto.Sm2CryptoUtils;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

public class ChainServiceTest extends SdkTestBase {
    private final ChainService chain = SyvenoSDK.chain();

    @Test
    public void addressesKeysAndSignatures() {
        Identity user = newIdentity();
        ChainSignedResult<DIDSignature> login = SyvenoSDK.identity().loginUDID(user.uDID, user.phone, smsCode(user.phone), user.pwd).blockingFirst();

        String address = chain.getChainAddress(login.getChainPublicKey());
        // An address is "0x" followed by exactly 40 lowercase hex digits, which is 20 bytes.
        assertTrue(address.matches("0x[0-9a-f]{40}"));
        assertEquals(login.getChainAddress(), address);
        // Passing the uDID both as owner and as target DID must give the same chain public key
        // that login reported.
        assertEquals(login.getChainPublicKey(), chain.getChainPublicKey(user.uDID, user.pwd, user.uDID).blockingFirst());

        // The chain signature must verify against the login chain public key over the exact text
        // passed in.
        assertTrue(SignUtilsTest.verifies(chain.chainSign(user.uDID, user.pwd, "pay 10").blockingFirst(), login.getChainPublicKey(), "pay 10"));
        SortedMap<String, Object> data = new TreeMap<>();
        data.put("b", 2);
        data.put("a", "one");
        // A TreeMap keeps its keys sorted, so the signed JSON has "a" before "b" even though "b"
        // was put first, and the expected string follows that order.
        assertTrue(SignUtilsTest.verifies(chain.dataSign(user.uDID, data).blockingFirst(), login.getDataPublicKey(), "{\"a\":\"one\",\"b\":2}"));

        // A null message arrives as an error event in the stream, not as a thrown exception;
        // awaitDone waits up to 30 seconds for the terminal event.
        chain.chainSign(user.uDID, user.pwd, null).test().awaitDone(30, TimeUnit.SECONDS).assertError(NullPointerException.class);
        chain.dataSign(user.uDID, null).test().awaitDone(30, TimeUnit.SECONDS).assertError(NullPointerException.class);
    }

    @Test
    public void chainInitFileOfAForkedDID() {
        Identity user = newIdentity();
        ChainResult fork = SyvenoSDK.identity().forkDIDFromUDID(user.uDID, user.pwd, Sm2CryptoUtils.c_GenerateKey(), Sm2CryptoUtils.c_GenerateKey()).blockingFirst();
        // The consensus address comes from the uDID's own chain key, which is the DID later passed
        // as the last argument of getChainInitFile.
        String consensusAddress = chain.getChainAddress(chain.getChainPublicKey(user.uDID, user.pwd, user.uDID).blockingFirst());

        // The init file is TEA-encrypted with the identity password, and its plain text is a
        // "[token]" prefix followed by JSON.
        String decrypted = TEAUtils.decryptString(chain.getChainInitFile(user.uDID, user.pwd, fork.getDid(), user.uDID).blockingFirst(), user.pwd);
        assertTrue(decrypted.startsWith("[token]"));
        ChainInitFile initFile = JsonUtils.toBean(decrypted.substring("[token]".length()), ChainInitFile.class);
        assertEquals(fork.getDid(), initFile.getDid());
        assertEquals(fork.getChainAddress(), initFile.getChainAddress());
        assertEquals(consensusAddress, initFile.getConsensusAddress());
    }

    @Test
    public void invokeThenCallAContractAndLookUpTheTransaction() {
        Identity user = newIdentity();
        String contract = "0x00000000000000000000000000000000000000c1";
        List<Type> written = Arrays.<Type>asList(new Uint256(BigInteger.valueOf(42)), new Utf8String("hello"));
        String txHash = chain.invokeContract(user.uDID, contract, "set", written).blockingFirst();

        // The list of output classes tells callContract how to decode the return values, which
        // come back as strings in that order, so Uint256 42 reads as "42".
        List<String> read = chain.callContract(user.uDID, contract, "get", Collections.<Type>emptyList(),
                Arrays.<Class<? extends Type>>asList(Uint256.class, Utf8String.class)).blockingFirst();
        assertEquals(Arrays.asList("42", "hello"), read);

        ChainInfoDTO info = chain.getChainInfo(txHash).blockingFirst();
        assertEquals(txHash, info.getTxHash());
        assertEquals(user.uDID, info.getDid());
        // The JSON form of the same lookup carries the hash under the key "txHash".
        assertEquals(txHash, chain.getChainInfoJson(txHash).blockingFirst().getAsJsonObject().get("txHash").getAsString());
    }

    @Test
    public void privateChainRecordsOfTransactions() {
        Identity user = newIdentity();
        // For a fresh identity, the certificate initiate call is the only action made before the
        // lookup, and the test then expects exactly one private-store record.
        String txHash = SyvenoSDK.certificate().initiate(user.uDID, user.pwd, "diploma", "bachelor", null, 0L, null).blockingFirst().getTxHash();

        List<StoreChainInfoDTO<JsonObject>> records = chain.getChainPrivateStoreInfo(user.uDID).blockingFirst();
        assertEquals(1, records.size());
        assertEquals("bachelor", records.get(0).getOriginalData().get("content").getAsString());
        assertEquals("bachelor", records.get(0).getChainHash().get("content"));

        // This overload maps originalData onto Record, so the JSON keys must match the field names
        // did and content.
        StoreChainInfoDTO<Record> record = chain.getChainPrivateStoreInfo(user.uDID, txHash, Record.class).blockingFirst();
        assertEquals("bachelor", record.getOriginalData().content);
        assertEquals(user.uDID, record.getOriginalData().did);
    }

    static final class Record {
        String did;
        String content;
    }
}
