/*
 * App-scoped defaults for repositories: they fetch the app id, tag and untag transfer types with
 * it, and make getUserDPK return BaseRepo's app key instead of the user key.
 */
package com.syveno.sdk.source;

import android.support.annotation.NonNull;

import com.syveno.sdk.exceptions.IllegalIdentityStateException;

import io.reactivex.Observable;

public interface AppRepo extends BaseRepo {


    String APPID_TYPE_TAG = "_appId_";


    default Observable<String> getAppId() {
        return BasicRepositoryImpl.getInstance().getAppId();
    }

    @Override
    default String getUserDPK(String uDID) throws IllegalIdentityStateException {
        return _getAppDPK(uDID);
    }


    /**
     * Idempotent: a type already ending in "_appId_" plus this appId is returned as is; otherwise
     * the suffix is appended.
     */
    default String appendAppType(@NonNull String appId, @NonNull String type) {
        String wrapperType = null;
        if (type.endsWith( APPID_TYPE_TAG + appId)) {

            wrapperType = type;
        } else {
            wrapperType = String.format("%s%s%s", type, APPID_TYPE_TAG, appId);
        }

        return wrapperType;
    }


    default String clearAppType(@NonNull String appId, @NonNull String type) {
        String orginalType = null;
        if (type.endsWith(APPID_TYPE_TAG + appId)) {

            // Example: with appId "A1", "fruit_appId_A1" gives "fruit".
            orginalType = type.replace(APPID_TYPE_TAG + appId, "");
        } else {

            orginalType = type;
        }

        return orginalType;
    }
}
