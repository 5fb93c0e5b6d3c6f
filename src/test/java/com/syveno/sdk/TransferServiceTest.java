/*
 * Runs a transfer from initiation through confirmation and change among three identities. It then
 * reads the record back and checks its owner, final recipient, and an ordered signature list that
 * holds each step's transaction hash.
 */
package com.syveno.sdk;

import static org.junit.Assert.assertEquals;

import com.syveno.sdk.model.ChainResult;
import com.syveno.sdk.model.TransferInfoDTO;
import com.syveno.sdk.model.TransferInitResult;
import com.syveno.sdk.source.SyvenoSDK;
import com.syveno.sdk.source.TransferService;
import com.xxf.arch.http.ResponseException;

import org.junit.Test;

import java.util.concurrent.TimeUnit;

public class TransferServiceTest extends SdkTestBase {
    private final TransferService transfer = SyvenoSDK.transfer();

    @Test
    public void transferLifecycle() {
        Identity owner = newIdentity();
        Identity recipient = newIdentity();
        Identity next = newIdentity();
        TransferInitResult initiated = transfer.initiate(owner.uDID, owner.pwd, "car", "plate A-123", "{\"km\":1000}", recipient.uDID).blockingFirst();
        // Only the named recipient may confirm, so a confirm by the third identity is refused.
        transfer.confirm(next.uDID, next.pwd, initiated.getId(), "not mine", null).test().awaitDone(30, TimeUnit.SECONDS)
                .assertError(ResponseException.class);
        ChainResult confirmed = transfer.confirm(recipient.uDID, recipient.pwd, initiated.getId(), "received", null).blockingFirst();
        // The recipient's change replaces the data and names the third identity as the new
        // recipient.
        ChainResult changed = transfer.change(recipient.uDID, recipient.pwd, initiated.getId(), "{\"km\":1200}", next.uDID).blockingFirst();

        TransferInfoDTO info = transfer.getTransfer(initiated.getId()).blockingFirst();
        assertEquals("car", info.getType());
        assertEquals(owner.uDID, info.getDid());
        assertEquals(next.uDID, info.getTo());
        // Three signatures in order: initiate, confirm, change, each with its own transaction
        // hash.
        assertEquals(3, info.getSignature().size());
        assertEquals(initiated.getTxHash(), info.getSignature().get(0).getTxHash());
        assertEquals(confirmed.getTxHash(), info.getSignature().get(1).getTxHash());
        assertEquals("{\"km\":1200}", info.getSignature().get(2).getData());
        assertEquals(changed.getTxHash(), info.getSignature().get(2).getTxHash());
    }
}
