package com.syveno.sdk.common.encrypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.GsonBuilder;
import com.syveno.sdk.http.GlobalGsonConvertInterceptor;
import com.syveno.sdk.model.AddDataPubKeyReqBodyDTO;
import com.syveno.sdk.model.CertificateConfirmReqBodyDTO;
import com.syveno.sdk.model.Sm2KPair;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;
import org.web3j.crypto.Sm2CryptoUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.SortedMap;
import java.util.TreeMap;

public class SignUtilsTest {
    private final String chainKey = Sm2CryptoUtils.c_GenerateKey();
    private final String dataKey = Sm2CryptoUtils.c_GenerateKey();

    /**
     * Whether sign is an SM2 signature of message by the holder of publicKey.
     */
    public static boolean verifies(String sign, String publicKey, String message) {
        X9ECParameters curve = GMNamedCurves.getByName("sm2p256v1");
        ECDomainParameters domain = new ECDomainParameters(curve.getCurve(), curve.getG(), curve.getN(), curve.getH());
        SM2Signer signer = new SM2Signer();
        signer.init(false, new ECPublicKeyParameters(curve.getCurve().decodePoint(Hex.decode(publicKey)), domain));
        byte[] bytes = message.getBytes(StandardCharsets.UTF_8);
        signer.update(bytes, 0, bytes.length);
        return signer.verifySignature(Hex.decode(sign));
    }

    @Test
    public void signAllSignsTheMarkedFieldsWithEachKey() throws Exception {
        AddDataPubKeyReqBodyDTO body = new AddDataPubKeyReqBodyDTO();
        body.setDid("did:sdk:1");
        body.setAddDataPubKey("04ab");
        body.setTimestamp(42L);
        body.setOpChainAddress("0x12");

        SignUtils.signAll(body, chainKey, dataKey);

        String dataPublicKey = Sm2KPair.create(dataKey).getPublicKey();
        assertEquals(dataPublicKey, body.getDataPubKey());
        String dataFields = "{\"addDataPubKey\":\"04ab\",\"did\":\"did:sdk:1\",\"timestamp\":42}";
        assertTrue(verifies(body.getSign(), dataPublicKey, dataFields));
        // chain fields in priority order (did 0, addDataPubKey 1), not by name
        String chainFields = "{\"did\":\"did:sdk:1\",\"addDataPubKey\":\"04ab\"}";
        assertEquals(new ArrayList<>(Arrays.asList("did", "addDataPubKey")),
                new ArrayList<>(SignUtils.getCPKSignFields(body).get(body).keySet()));
        assertTrue(verifies(body.getOpChainPrvKeySign(), Sm2KPair.create(chainKey).getPublicKey(), chainFields));
        assertFalse(verifies(body.getOpChainPrvKeySign(), dataPublicKey, chainFields));
    }

    @Test
    public void nullableFieldsMayBeNullOthersMayNot() throws Exception {
        CertificateConfirmReqBodyDTO body = new CertificateConfirmReqBodyDTO();
        body.setDid("did:sdk:1");
        body.setId("cert-1");
        body.setContent("content");
        body.setAddress("0x12");
        SignUtils.signAll(body, chainKey, dataKey);

        body.setContent(null);
        try {
            SignUtils.signAll(body, chainKey, dataKey);
            fail("a null content was signed");
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("content"));
        }
    }

    @Test
    public void signsTheJsonThatTheApiSends() {
        SortedMap<String, Object> fields = new TreeMap<>();
        fields.put("face", "ZmFjZQ==");
        fields.put("name", "Alice's farm");

        String sign = SignUtils.sign(fields, dataKey);

        String sent = new GlobalGsonConvertInterceptor().apply(new GsonBuilder()).create().toJson(fields);
        assertTrue(verifies(sign, Sm2KPair.create(dataKey).getPublicKey(), sent));
    }
}
