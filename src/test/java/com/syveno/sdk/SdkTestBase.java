/*
 * Gives every test class the same setup: one shared test back end, the SDK's API host pointed at
 * it, and SyvenoSDK initialised on the Robolectric application. Helpers make unique phone numbers,
 * get SMS codes from the back end's inbox and build a new logged-in identity. newIdentity calls
 * newPhone and smsCode, so the back end must already be running, which startSdk ensures before
 * each test.
 */
package com.syveno.sdk;

import com.syveno.sdk.model.ChainSignedResult;
import com.syveno.sdk.model.DIDSignature;
import com.syveno.sdk.source.SyvenoSDK;
import com.xxf.arch.XXF;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import standin.BackEndStandIn;

/**
 * Every test runs the SDK through its public entry against the back-end stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * Counter shared by all tests in the JVM, so each phone number is distinct within a run.
     */
    private static final AtomicInteger PHONES = new AtomicInteger();
    protected static BackEndStandIn backEnd;

    @Before
    public void startSdk() throws IOException {
        // The back end is static and started only once, then reused by every later test and test
        // class.
        if (backEnd == null) {
            backEnd = BackEndStandIn.start();
        }
        // The host property is set before init, so the SDK's API calls go to the test back end.
        System.setProperty(XXF.PROPERTY_API_HOST, backEnd.url());
        SyvenoSDK.init(RuntimeEnvironment.getApplication());
    }

    protected static String newPhone() {
        // For example, a counter value of 7 gives "13900000007".
        return String.format("139%08d", PHONES.incrementAndGet());
    }

    /**
     * Sends a new SMS code to phone and reads it from the stand-in's inbox.
     */
    protected static String smsCode(String phone) {
        SyvenoSDK.basic().sendSmsCode(phone).blockingFirst();
        return backEnd.smsCode(phone);
    }

    /**
     * A new identity, logged in on this app.
     */
    protected static Identity newIdentity() {
        // Arguments run left to right, so PHONES.get reads the value newPhone just set: phone
        // "13900000007" gets password "pwd-7".
        Identity identity = new Identity(newPhone(), "pwd-" + PHONES.get());
        ChainSignedResult<DIDSignature> created = SyvenoSDK.identity()
                .createUDID(identity.phone, smsCode(identity.phone), identity.pwd, false, null).blockingFirst();
        identity.uDID = created.getDid();
        // Creating a uDID does not finish the helper; it also logs in so tests start from a
        // logged-in identity.
        SyvenoSDK.identity().loginUDID(identity.uDID, identity.phone, smsCode(identity.phone), identity.pwd).blockingFirst();
        return identity;
    }

    protected static final class Identity {
        public final String phone;
        public final String pwd;
        /**
         * Left null by the constructor and set once the uDID is created.
         */
        public String uDID;

        Identity(String phone, String pwd) {
            this.phone = phone;
            this.pwd = pwd;
        }
    }
}
