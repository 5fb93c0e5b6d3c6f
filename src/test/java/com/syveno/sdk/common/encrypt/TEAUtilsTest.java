package com.syveno.sdk.common.encrypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.text.TextUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TEAUtilsTest {

    @Test
    public void decryptsWithTheKeyOnly() {
        String encrypted = TEAUtils.encryptString("{\"root_dpk\":\"abc\"}", "identity password");
        assertNotEquals("{\"root_dpk\":\"abc\"}", encrypted);
        assertEquals("{\"root_dpk\":\"abc\"}", TEAUtils.decryptString(encrypted, "identity password"));
        assertTrue(TextUtils.isEmpty(TEAUtils.decryptString(encrypted, "another password")));
        assertTrue(TextUtils.isEmpty(TEAUtils.decryptString("not a cipher text", "identity password")));
    }
}
