// Stand-in for the SM2 build of web3j (not served): the chain address of an SM2 public key.
package org.web3j.crypto;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.util.encoders.Hex;

import java.util.Arrays;

public final class Sm2Keys {
    private Sm2Keys() {
    }

    /**
     * The last 20 bytes of the SM3 hash of the public key point (x and y), as 40 hex digits.
     *
     * @param publicKey uncompressed point in hex, with or without its leading 04
     */
    public static String getAddress(String publicKey) {
        byte[] point = Hex.decode(publicKey);
        if (point.length == 65) {
            point = Arrays.copyOfRange(point, 1, 65);
        }
        SM3Digest digest = new SM3Digest();
        digest.update(point, 0, point.length);
        byte[] hash = new byte[digest.getDigestSize()];
        digest.doFinal(hash, 0);
        return Hex.toHexString(Arrays.copyOfRange(hash, hash.length - 20, hash.length));
    }
}
