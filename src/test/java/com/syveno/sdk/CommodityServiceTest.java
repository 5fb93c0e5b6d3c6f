/*
 * Drives a commodity through the commodity service: a seller sends it, the buyer receives it, and
 * after a real-name certificate the buyer transfers it to a third identity. The transfer record
 * and its ordered action list are then checked field by field. A second test removes a shipment's
 * actions on the back end and expects both receive and transfer to be refused with the same
 * message.
 */
package com.syveno.sdk;

import static org.junit.Assert.assertEquals;

import com.syveno.sdk.model.SellerBuyerinfoDTO;
import com.syveno.sdk.model.TransferCommodityActionDTO;
import com.syveno.sdk.model.TransferInitResult;
import com.syveno.sdk.source.CommodityService;
import com.syveno.sdk.source.SyvenoSDK;

import io.reactivex.Observable;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class CommodityServiceTest extends SdkTestBase {
    private final CommodityService commodity = SyvenoSDK.commodity();

    @Test
    public void sendReceiveAndTransferToANewBuyer() {
        Identity seller = newIdentity();
        Identity buyer = newIdentity();
        Identity next = newIdentity();
        TransferInitResult sent = commodity.send(seller.uDID, seller.pwd, "Alice's farm", "fruit", "apple", 3, buyer.uDID, "Bob").blockingFirst();
        // The transfer record is readable right after send and carries the type given to send.
        assertEquals("fruit", commodity.getCommodityTransferRecords(sent.getId()).blockingFirst().getType());

        commodity.receive(buyer.uDID, buyer.pwd, sent.getId(), "apple", 3).blockingFirst();
        // The buyer gets a real-name certificate before transferring, and the name given here
        // becomes the seller name of the later action; Observable.wrap adapts the returned source
        // so it can be blocked on.
        Observable.wrap(SyvenoSDK.cert().userCert(buyer.uDID, "Bob Chen", "ID_CARD", "110101199001011234", buyer.phone,
                "ZmFjZTE=", "ZmFjZTI=", "ZmFjZTM=")).blockingFirst();
        commodity.transfer(buyer.uDID, buyer.pwd, sent.getId(), next.uDID, "Nina").blockingFirst();

        assertEquals(next.uDID, commodity.getCommodityTransferRecords(sent.getId()).blockingFirst().getTo());
        List<TransferCommodityActionDTO> actions = commodity.getCommodityTransferActionRecords(sent.getId()).blockingFirst();
        // Three actions in order: the send to the buyer (state 1), the buyer's receive (state 2)
        // and the transfer to the next buyer (state 1).
        assertEquals(3, actions.size());
        assertInfo(actions.get(0).getSellerBuyerinfo(), "Alice's farm", "Bob", buyer.uDID, 1);
        assertEquals(3, actions.get(0).getSellerBuyerinfo().getCommodityCount());
        assertEquals("apple", actions.get(0).getSellerBuyerinfo().getCommodityName());
        assertInfo(actions.get(1).getSellerBuyerinfo(), "Alice's farm", "Bob", buyer.uDID, 2);
        assertEquals(buyer.uDID, actions.get(1).getDid());
        // The third action names the certified real name as seller, not the buyer name given at
        // send.
        assertInfo(actions.get(2).getSellerBuyerinfo(), "Bob Chen", "Nina", next.uDID, 1);
    }

    @Test
    public void aCommodityWithNoActionsIsNotShipped() {
        Identity seller = newIdentity();
        Identity buyer = newIdentity();
        TransferInitResult sent = commodity.send(seller.uDID, seller.pwd, "Alice's farm", "fruit", "pear", 1, buyer.uDID, "Bob").blockingFirst();
        // The transfer record remains but its actions are gone, which is the case that receive and
        // transfer must refuse.
        backEnd.dropActions(sent.getId());

        commodity.receive(buyer.uDID, buyer.pwd, sent.getId(), "pear", 1).test().awaitDone(30, TimeUnit.SECONDS)
                .assertErrorMessage("该物品并未发货!");
        commodity.transfer(buyer.uDID, buyer.pwd, sent.getId(), seller.uDID, "Alice").test().awaitDone(30, TimeUnit.SECONDS)
                .assertErrorMessage("该物品并未发货!");
    }

    /**
     * Checks seller name, buyer name, buyer DID and state of one action's seller and buyer info.
     */
    private static void assertInfo(SellerBuyerinfoDTO info, String seller, String buyer, String buyerDID, int state) {
        assertEquals(seller, info.getSellerName());
        assertEquals(buyer, info.getBuyerName());
        assertEquals(buyerDID, info.getBuyerDID());
        assertEquals(state, info.getState());
    }
}
