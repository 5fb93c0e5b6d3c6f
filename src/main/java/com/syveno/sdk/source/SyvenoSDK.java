/*
 * Static entry point of the SDK. init passes the Context to XXF, and each accessor returns the
 * shared instance from the matching repository's getInstance, typed as its service interface.
 */
package com.syveno.sdk.source;

import android.content.Context;

import com.xxf.arch.XXF;

/**
 * SDK入口：先调用一次 init，再取各个服务
 */
public final class SyvenoSDK {
    /**
     * Private so that the class is used only through its static methods.
     */
    private SyvenoSDK() {
    }

    /**
     * Hands the SDK the host app's Context (its package name names the app, its preferences keep the
     * keys).
     */
    public static void init(Context context) {
        // Can be called again with another Context; BasicServiceTest does this and sees getAppId
        // change with the new package name.
        XXF.init(context);
    }

    public static BasicService basic() {
        return BasicRepositoryImpl.getInstance();
    }

    public static IdentityService identity() {
        return IdentityRepositoryImpl.getInstance();
    }

    public static DIDService did() {
        return DIDRepositoryImpl.getInstance();
    }

    public static ChainService chain() {
        return ChainRepositoryImpl.getInstance();
    }

    public static CertificateService certificate() {
        return AppCertificateRepositoryImpl.getInstance();
    }

    public static TransferService transfer() {
        return TransferRepositoryImpl.getInstance();
    }

    public static CommodityService commodity() {
        return AppCommodityRepositoryImpl.getInstance();
    }

    public static StoreService store() {
        return AppStoreRepositoryImpl.getInstance();
    }

    public static NodeEncryptService nodeEncrypt() {
        return NodeEncryptRepositoryImpl.getInstance();
    }

    public static NodeService node() {
        return NodeRepositoryImpl.getInstance();
    }

    public static FileService file() {
        return FileRepositoryImpl.getInstance();
    }

    public static CertService cert() {
        return CertRepositoryImpl.getInstance();
    }
}
