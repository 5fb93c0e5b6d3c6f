/*
 * Uploads a temporary file for a new identity and expects a non-empty result, then expects a
 * FileNotFoundException for a name in the same directory that was never created.
 */
package com.syveno.sdk;

import static org.junit.Assert.assertFalse;

import com.syveno.sdk.source.SyvenoSDK;

import org.junit.Test;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

public class FileServiceTest extends SdkTestBase {

    @Test
    public void uploadAFile() throws Exception {
        Identity user = newIdentity();
        // The temp file is made on disk with real content, so the upload has bytes to send.
        File file = File.createTempFile("contract", ".txt");
        Files.write(file.toPath(), "signed contract".getBytes(StandardCharsets.UTF_8));
        assertFalse(SyvenoSDK.file().upload(user.uDID, file, null).blockingFirst().isEmpty());

        SyvenoSDK.file().upload(user.uDID, new File(file.getParentFile(), "missing.txt"), null)
                .test().awaitDone(30, TimeUnit.SECONDS).assertError(FileNotFoundException.class);
    }
}
