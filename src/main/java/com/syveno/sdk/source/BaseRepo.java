/*
 * Default key lookups from SDK storage by uDID. Both key lookups throw
 * IllegalIdentityStateException when the stored key is null or empty.
 */
package com.syveno.sdk.source;

import android.text.TextUtils;

import com.syveno.sdk.common.SDKsp;
import com.syveno.sdk.exceptions.IllegalIdentityStateException;
import com.syveno.sdk.model.Sm2KPair;

interface BaseRepo {

    default String _getAppDPK(String uDID) throws IllegalIdentityStateException {
        String  appDPK = SDKsp.getInstance()._getAppDPK(uDID);

        // TextUtils.isEmpty treats null and "" alike, so a key that was never stored also throws.
        if (TextUtils.isEmpty(appDPK)) {
            throw new IllegalIdentityStateException();
        }

        return appDPK;
    }

    default String getUserDPK(String uDID) throws IllegalIdentityStateException {
        String dpk = SDKsp.getInstance()._getDPK(uDID);

        if (TextUtils.isEmpty(dpk)) {
            throw new IllegalIdentityStateException();
        }

        return dpk;
    }

    /**
     * Goes through getUserDPK, so an implementor that overrides it, as AppRepo does, gets a pair
     * built from that key instead.
     */
    default Sm2KPair getUserDPKPair(String uDID) throws IllegalIdentityStateException {

        final String dataPrivateKey = getUserDPK(uDID);
        return Sm2KPair.create(dataPrivateKey);
    }
}
