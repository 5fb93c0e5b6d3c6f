package com.syveno.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syveno.sdk.model.ChainSignedResult;
import com.syveno.sdk.model.DIDSignature;
import com.syveno.sdk.source.SyvenoSDK;

import org.junit.Test;

public class IdentityServiceTest extends SdkTestBase {

    @Test
    public void createdIdentityLogsIn() {
        String phone = newPhone();
        ChainSignedResult<DIDSignature> created = SyvenoSDK.identity()
                .createUDID(phone, smsCode(phone), "secret", false, null).blockingFirst();
        assertTrue(created.getDid().startsWith("did:"));
        assertEquals(phone, created.getDataSign().getPhone());

        ChainSignedResult<DIDSignature> login = SyvenoSDK.identity()
                .loginUDID(created.getDid(), phone, smsCode(phone), "secret").blockingFirst();
        assertEquals(created.getDid(), login.getDid());
        assertEquals(created.getChainAddress(), login.getChainAddress());
        assertTrue(SyvenoSDK.identity().isLogined(created.getDid()).blockingFirst());
    }
}
