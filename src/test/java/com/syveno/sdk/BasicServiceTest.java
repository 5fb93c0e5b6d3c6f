/*
 * Checks the basic service against the test backend from SdkTestBase. The tests cover the app id
 * derived from the host package, sending an SMS code, and the SVG org-letter image that carries
 * the given names.
 */
package com.syveno.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;

import com.syveno.sdk.source.BasicService;
import com.syveno.sdk.source.SyvenoSDK;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class BasicServiceTest extends SdkTestBase {
    private final BasicService basic = SyvenoSDK.basic();

    @Test
    public void appIdOfTheHostPackage() {
        // Two reads under the same Context must give the same id before the Context is switched.
        String appId = basic.getAppId().blockingFirst();
        assertEquals(appId, basic.getAppId().blockingFirst());
        // The wrapper reports another package name, and this init stays in force for later code in
        // the same test process.
        SyvenoSDK.init(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return "com.example.other";
            }
        });
        assertNotEquals(appId, basic.getAppId().blockingFirst());
    }

    @Test
    public void sendSmsCode() {
        String phone = newPhone();
        assertTrue(basic.sendSmsCode(phone).blockingFirst());
        // The backend helper exposes the code it sent, which must be exactly six digits.
        assertTrue(backEnd.smsCode(phone).matches("\\d{6}"));
    }

    @Test
    public void orgLetterImage() throws Exception {
        Identity user = newIdentity();
        // try-with-resources closes the image stream; readAllBytes needs Java 9 or later.
        try (InputStream image = basic.getOrgLetterImage(user.uDID, "Acme Ltd", "91110000MA01", "Bob Chen").blockingFirst()) {
            String svg = new String(image.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(svg.startsWith("<svg"));
            assertTrue(svg.contains("Acme Ltd"));
            assertTrue(svg.contains("Bob Chen"));
        }
    }
}
