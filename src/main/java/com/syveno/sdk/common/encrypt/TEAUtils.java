package com.syveno.sdk.common.encrypt;

import org.xxtea.XXTEA;

/**
 * XXTEA加密/解密，密文为Base64字符串
 */
public final class TEAUtils {
    private TEAUtils() {
    }

    public static String encryptString(String data, String key) {
        return XXTEA.encryptToBase64String(data, key);
    }

    /**
     * @return the plain text, or null when data is not a cipher text of key (e.g. a wrong key)
     */
    public static String decryptString(String data, String key) {
        try {
            return XXTEA.decryptBase64StringToString(data, key);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
