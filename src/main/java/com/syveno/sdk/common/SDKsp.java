/*
 * Keeps three per-identity strings in one private SharedPreferences file. Each key is a fixed
 * prefix plus the uDID, so "dpk_" + "abc" gives "dpk_abc", and the three prefixes keep the values
 * for one uDID apart. Getters return null when nothing was saved, and a null uDID simply becomes
 * the text "null" in the key.
 */
package com.syveno.sdk.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.xxf.arch.XXF;

/**
 * SDK的SharedPreferences：按uDID保存解密后的数据私钥(dpk)、应用数据私钥(app dpk)与链地址
 */
public final class SDKsp {
    private static final String NAME = "syveno_sdk";
    private static final String KEY_DPK = "dpk_";
    private static final String KEY_APP_DPK = "app_dpk_";
    private static final String KEY_CHAIN_ADDRESS = "chain_address_";

    /**
     * Volatile so that the double-checked lazy creation in getInstance publishes a fully built
     * instance to other threads.
     */
    private static volatile SDKsp INSTANCE;

    private SDKsp() {
    }

    public static SDKsp getInstance() {
        if (INSTANCE == null) {
            synchronized (SDKsp.class) {
                if (INSTANCE == null) {
                    INSTANCE = new SDKsp();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Looked up on every call through XXF.getApplication(), so an application must be set there
     * before any read or write.
     */
    private SharedPreferences sp() {
        return XXF.getApplication().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public void _putDPK(String uDID, String dpk) {
        // commit() writes synchronously and its boolean result is ignored.
        sp().edit().putString(KEY_DPK + uDID, dpk).commit();
    }

    public String _getDPK(String uDID) {
        return sp().getString(KEY_DPK + uDID, null);
    }

    public void _putAppDPK(String uDID, String appDpk) {
        sp().edit().putString(KEY_APP_DPK + uDID, appDpk).commit();
    }

    public String _getAppDPK(String uDID) {
        return sp().getString(KEY_APP_DPK + uDID, null);
    }

    public void _putChainAddress(String uDID, String chainAddress) {
        sp().edit().putString(KEY_CHAIN_ADDRESS + uDID, chainAddress).commit();
    }

    public String _getChainAddress(String uDID) {
        return sp().getString(KEY_CHAIN_ADDRESS + uDID, null);
    }
}
