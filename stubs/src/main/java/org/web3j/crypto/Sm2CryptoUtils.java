// Stand-in for the SM2 build of web3j (not served): SM2 keys and signatures through BouncyCastle,
// hex strings in and out.
package org.web3j.crypto;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Hex;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

public final class Sm2CryptoUtils {
    private static final X9ECParameters CURVE = GMNamedCurves.getByName("sm2p256v1");
    private static final ECDomainParameters DOMAIN =
            new ECDomainParameters(CURVE.getCurve(), CURVE.getG(), CURVE.getN(), CURVE.getH());
    private static final SecureRandom RANDOM = new SecureRandom();

    private Sm2CryptoUtils() {
    }

    /**
     * A new private key: 64 hex digits.
     */
    public static String c_GenerateKey() {
        BigInteger d = BigIntegers.createRandomInRange(BigInteger.ONE, CURVE.getN().subtract(BigInteger.ONE), RANDOM);
        return Hex.toHexString(BigIntegers.asUnsignedByteArray(32, d));
    }

    /**
     * SM2 signature (SM3 digest, DER encoded, hex) of the UTF-8 bytes of data.
     */
    public static String c_Sign(String data, String privateKey) {
        SM2Signer signer = new SM2Signer();
        signer.init(true, new ParametersWithRandom(
                new ECPrivateKeyParameters(new BigInteger(privateKey, 16), DOMAIN), RANDOM));
        byte[] message = data.getBytes(StandardCharsets.UTF_8);
        signer.update(message, 0, message.length);
        try {
            return Hex.toHexString(signer.generateSignature());
        } catch (CryptoException e) {
            throw new IllegalStateException(e);
        }
    }
}
