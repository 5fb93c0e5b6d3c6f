/*
 * Holds the result of decrypting an identity record: the dpk and cpk string maps plus the phone,
 * set at construction. The maps are stored and returned as given, not copied, so changes made
 * through a getter's map show up here.
 */
package com.syveno.sdk.model;

import java.util.Map;

public class IdentityDecryptData {

    public IdentityDecryptData(Map<String, String> decrypted_dpk, Map<String, String> decrypted_cpk, String decrypted_phone) {
        this.decrypted_dpk = decrypted_dpk;
        this.decrypted_cpk = decrypted_cpk;
        this.decrypted_phone = decrypted_phone;
    }

    Map<String, String> decrypted_dpk;
    Map<String, String> decrypted_cpk;
    String decrypted_phone;

    public Map<String, String> getDecrypted_dpk() {
        return decrypted_dpk;
    }

    public Map<String, String> getDecrypted_cpk() {
        return decrypted_cpk;
    }

    public String getDecrypted_phone() {
        return decrypted_phone;
    }
}
