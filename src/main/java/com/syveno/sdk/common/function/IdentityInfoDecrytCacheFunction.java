/*
 * Runs the parent's identity decryption, then hands the entry stored under the key "root_dpk" in
 * the decrypted dpk map to SDKsp's _putDPK, keyed by uDID, before returning the same result
 * unchanged.
 */
package com.syveno.sdk.common.function;

import com.syveno.sdk.common.SDKsp;
import com.syveno.sdk.model.IdentityDecryptData;
import com.syveno.sdk.model.IdentityInfoStoreItem;

public class IdentityInfoDecrytCacheFunction extends IdentityInfoDecrytFunction {


    public IdentityInfoDecrytCacheFunction(String uDID, String identityPwd) {
        super(identityPwd);
        this.uDID = uDID;
    }

    String uDID;

    private static volatile String KEY_ROOT_DPK = "root_dpk";

    @Override
    public final IdentityDecryptData apply(IdentityInfoStoreItem.IdentityDataDTO identityDataDTO) throws Exception {
        IdentityDecryptData decryptData = super.apply(identityDataDTO);
        // If the parent throws, nothing is stored. If the map has no "root_dpk" entry, null is
        // passed to _putDPK.
        SDKsp.getInstance()._putDPK(uDID, decryptData.getDecrypted_dpk().get(KEY_ROOT_DPK));
        return decryptData;
    }
}
