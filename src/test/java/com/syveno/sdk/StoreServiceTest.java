/*
 * Runs the store service: saving items singly or in batches, reading them by id or by type,
 * reading versions, and deleting. Versions start at 1 and rise with each save of the same item.
 * One check reads the back end's copy directly through the API, and finds it under an
 * app-qualified type and not in plain text. Other checks show the caller's StoreItem objects keep
 * their plain data type after store and delete calls.
 */
package com.syveno.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.syveno.sdk.api.StoreApiService;
import com.syveno.sdk.model.StoreItem;
import com.syveno.sdk.source.StoreService;
import com.syveno.sdk.source.SyvenoSDK;
import com.xxf.arch.XXF;
import com.xxf.arch.http.ResponseException;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class StoreServiceTest extends SdkTestBase {
    private final StoreService store = SyvenoSDK.store();

    @Test
    public void storeOneReadItAndItsVersion() {
        Identity user = newIdentity();
        StoreItem<String> note = item(user.uDID, "note", "n1", "hello");
        // The first save gives version 1 and saving the same item again gives 2.
        assertEquals(Long.valueOf(1), store.store(note).blockingFirst());
        // After storing, the caller's item still carries its plain type, not the app-qualified
        // one.
        assertEquals("note", note.getDataType());
        assertEquals(Long.valueOf(2), store.store(note).blockingFirst());
        assertEquals(Long.valueOf(2), store.getStoreVersion(user.uDID, "note", "n1").blockingFirst());

        StoreItem<String> read = store.getStore(user.uDID, "note", "n1").blockingFirst();
        assertEquals("hello", read.getData());
        assertEquals("note", read.getDataType());

        // what the back end keeps: encrypted, under the app type
        String appType = "note_appId_" + SyvenoSDK.basic().getAppId().blockingFirst();
        // Reading straight through the API skips the SDK's decryption, so the kept data must
        // differ from "hello".
        StoreItem<String> kept = XXF.getApiService(StoreApiService.class)
                .getStoreByPhone(user.uDID, appType, "n1", user.phone, smsCode(user.phone)).blockingFirst().getData();
        assertNotEquals("hello", kept.getData());
    }

    @Test
    public void storeManyReadByTypeAndDelete() {
        Identity user = newIdentity();
        List<StoreItem<String>> todos = Arrays.asList(item(user.uDID, "todo", "t1", "milk"), item(user.uDID, "todo", "t2", "bread"));
        // A batch save returns one version per item, in the same order.
        assertEquals(Arrays.asList(1L, 1L), store.store(todos).blockingFirst());
        store.store(item(user.uDID, "note", "n1", "other type")).blockingFirst();

        List<StoreItem<String>> read = store.getStore(user.uDID, "todo").blockingFirst();
        assertEquals(2, read.size());
        assertEquals("milk", read.get(0).getData());
        assertEquals("todo", read.get(1).getDataType());

        assertTrue(store.deleteStore(user.uDID, "note", "n1").blockingFirst());
        // Once an item is deleted, reading it by id fails with a ResponseException.
        store.getStore(user.uDID, "note", "n1").test().awaitDone(30, TimeUnit.SECONDS).assertError(ResponseException.class);
        assertTrue(store.deleteStore(Arrays.<StoreItem>asList(todos.get(0), todos.get(1))).blockingFirst());
        assertEquals(0, store.getStore(user.uDID, "todo").blockingFirst().size());
        // The batch delete leaves the caller's items with their plain type as well.
        assertEquals("todo", todos.get(0).getDataType());
    }

    private static StoreItem<String> item(String did, String type, String id, String data) {
        StoreItem<String> item = new StoreItem<>();
        item.setDid(did);
        item.setDataType(type);
        item.setDataId(id);
        item.setData(data);
        return item;
    }
}
