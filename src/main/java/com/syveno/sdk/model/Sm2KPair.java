/*
 * Builds an SM2 key pair from a hex private key by deriving the matching public key on the
 * sm2p256v1 curve; instances are immutable once created.
 */
package com.syveno.sdk.model;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.util.encoders.Hex;

import java.math.BigInteger;

/**
 * SM2密钥对：私钥为64位hex，公钥为未压缩点(04 + x + y)的hex
 */
public class Sm2KPair {
    private final String privateKey;
    private final String publicKey;

    private Sm2KPair(String privateKey, String publicKey) {
        this.privateKey = privateKey;
        this.publicKey = publicKey;
    }

    /**
     * Multiplies the curve generator by the key and encodes the affine point uncompressed: 65
     * bytes, so 130 hex characters. Input that is not hex throws NumberFormatException.
     */
    public static Sm2KPair create(String privateKey) {
        final byte[] publicKey = GMNamedCurves.getByName("sm2p256v1").getG()
                .multiply(new BigInteger(privateKey, 16)).normalize().getEncoded(false);
        return new Sm2KPair(privateKey, Hex.toHexString(publicKey));
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public String getPublicKey() {
        return publicKey;
    }
}
