/*
 * Checks the node services: the super-node list from the back end, and splitting a secret into
 * parts and composing it back. One test splits and composes locally with a salt, and the other
 * encrypts the parts on the super nodes and decrypts each with an SMS code. Both show that
 * composeData with the same salt restores the original text.
 */
package com.syveno.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.syveno.sdk.model.NodeServiceDecryptedPartItem;
import com.syveno.sdk.model.NodeServiceEncryptedPartItem;
import com.syveno.sdk.model.NodeServiceItem;
import com.syveno.sdk.model.NodeServiceType;
import com.syveno.sdk.source.NodeEncryptService;
import com.syveno.sdk.source.SyvenoSDK;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class NodeServiceTest extends SdkTestBase {
    private final NodeEncryptService nodeEncrypt = SyvenoSDK.nodeEncrypt();

    @Test
    public void superNodes() {
        List<NodeServiceItem> nodes = SyvenoSDK.node().getNodeService(NodeServiceType.TYPE_SUPER_NODE).blockingFirst();
        // The back end returns three super nodes, and the first has DID "did:node:1".
        assertEquals(3, nodes.size());
        assertEquals("did:node:1", nodes.get(0).getDid());
    }

    @Test
    public void splitThenCompose() {
        // splitData cuts the text into three parts, salted with the given string.
        List<String> parts = nodeEncrypt.splitData("the identity password", "did:sdk:salt", 3);
        assertEquals(3, parts.size());
        List<NodeServiceDecryptedPartItem> items = new ArrayList<>();
        // Items are added in reverse order, so composing relies on each item's part number, the
        // first constructor argument, and not on list position.
        for (int i = parts.size() - 1; i >= 0; i--) {
            items.add(new NodeServiceDecryptedPartItem("node", new NodeServiceEncryptedPartItem(i, "did:node:1", null, null), parts.get(i)));
        }
        assertEquals("the identity password", nodeEncrypt.composeData(items, "did:sdk:salt"));
    }

    @Test
    public void encryptOnSuperNodesThenDecryptBySmsCode() {
        Identity user = newIdentity();
        List<String> parts = nodeEncrypt.splitData("the identity password", user.uDID, 3);
        List<NodeServiceEncryptedPartItem> encrypted = nodeEncrypt.encrypt(user.uDID, parts).blockingFirst();
        String code = smsCode(user.phone);
        List<NodeServiceDecryptedPartItem> decrypted = new ArrayList<>();
        for (NodeServiceEncryptedPartItem part : encrypted) {
            // getNo maps each encrypted part back to its plain part, and the encrypted value must
            // differ from it.
            assertNotEquals(parts.get(part.getNo()), part.getValue());
            NodeServiceDecryptedPartItem item = nodeEncrypt.decrypt(user.uDID, part, user.phone, code).blockingFirst();
            assertEquals(parts.get(part.getNo()), item.getValue());
            decrypted.add(item);
        }
        // Composing needs the same salt as splitting, here the uDID.
        assertEquals("the identity password", nodeEncrypt.composeData(decrypted, user.uDID));
    }
}
