/*
 * Runs one end-to-end pass of the SDK under Robolectric. It starts a local back end, points the
 * SDK at its URL, creates an identity from a phone, SMS code and identity password, and logs in
 * with the returned uDID. It then stores a note under that uDID and reads it back. Every call is
 * made synchronous with blockingFirst, so the steps run strictly in order and any error ends the
 * test.
 */
package com.syveno.example;

import com.syveno.sdk.model.ChainSignedResult;
import com.syveno.sdk.model.DIDSignature;
import com.syveno.sdk.model.StoreItem;
import com.syveno.sdk.source.SyvenoSDK;
import com.xxf.arch.XXF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BackEndStandIn;

/**
 * The README's example: a host app (here Robolectric's) uses the SDK against the back-end stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    @Test
    public void run() throws Exception {
        // Try-with-resources closes the back end when the test ends, even after a failed step.
        try (BackEndStandIn backEnd = BackEndStandIn.start()) {
            // point the SDK at the stand-in and hand it the app
            System.setProperty(XXF.PROPERTY_API_HOST, backEnd.url());
            SyvenoSDK.init(RuntimeEnvironment.getApplication());

            String phone = "13800000000";
            String identityPwd = "my identity password";

            SyvenoSDK.basic().sendSmsCode(phone).blockingFirst();
            ChainSignedResult<DIDSignature> created = SyvenoSDK.identity()
                    .createUDID(phone, backEnd.smsCode(phone), identityPwd, false, null).blockingFirst();
            String uDID = created.getDid();
            System.out.println("created uDID: " + uDID);

            // A new SMS code is requested before login, and backEnd.smsCode(phone) is read again
            // for that request.
            SyvenoSDK.basic().sendSmsCode(phone).blockingFirst();
            ChainSignedResult<DIDSignature> login = SyvenoSDK.identity()
                    .loginUDID(uDID, phone, backEnd.smsCode(phone), identityPwd).blockingFirst();
            System.out.println("login: " + login);

            StoreItem<String> note = new StoreItem<>();
            note.setDid(uDID);
            note.setDataType("note");
            note.setDataId("first");
            note.setData("hello from the example");
            SyvenoSDK.store().store(note).blockingFirst();
            System.out.println("read back: " + SyvenoSDK.store().getStore(uDID, "note", "first").blockingFirst());
        }
    }
}
