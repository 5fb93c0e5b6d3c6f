/*
 * Each public method first waits for getAppId and does its work inside flatMap, so nothing reaches
 * the inherited store layer until the app id is known, and a failed lookup fails the whole call.
 * Writes and batch deletes build suffixed clones and pass those on, while reads suffix only the
 * query and then rewrite the type on the items that come back. Overridden methods forward through
 * super, and the rest call differently shaped overloads that take a trailing true.
 */
package com.syveno.sdk.source;

import com.syveno.sdk.model.StoreItem;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

/**
 * Store access scoped to the current app. Data types are suffixed with the app id on every call,
 * and results report the caller's unsuffixed type.
 */
final class AppStoreRepositoryImpl extends InnerStoreRepositoryImpl implements StoreService, AppRepo {

    /**
     * A private constructor leaves getInstance as the only way to get an instance.
     */
    private AppStoreRepositoryImpl() {
    }


    /**
     * Volatile is what makes the double-checked locking in getInstance work: without it another
     * thread could see a non-null reference to an object whose construction has not finished.
     */
    private static volatile AppStoreRepositoryImpl INSTANCE;

    static AppStoreRepositoryImpl getInstance() {
        // The unlocked check keeps the common path free of locking once the instance exists.
        if (INSTANCE == null) {
            synchronized (AppStoreRepositoryImpl.class) {
                // The second check stops two threads that both passed the first check from each
                // building an instance.
                if (INSTANCE == null) {
                    INSTANCE = new AppStoreRepositoryImpl();
                }
            }
        }
        return INSTANCE;
    }

    public final Observable<Long> store(final StoreItem<String> storeItem) {
        return getAppId().flatMap(new Function<String, ObservableSource<Long>>() {
            @Override
            public ObservableSource<Long> apply(String appId) throws Exception {
                // A clone is suffixed so that the caller's item keeps its original data type.
                StoreItem<String> clone = (StoreItem<String>) storeItem.clone();

                // The type is read from the original item, which still holds the unsuffixed value,
                // and the result is set only on the clone.
                String appedType = appendAppType(appId, storeItem.getDataType());

                clone.setDataType(appedType);
                // This two-argument overload is a different method from this one, so the call does
                // not recurse.
                return store(clone, true);
            }
        });
    }

    /**
     * Each item is cloned before suffixing, so the caller's list and items stay unchanged. The
     * copy keeps the input order.
     */
    public final Observable<List<Long>> store(final List<StoreItem<String>> storeItems) {
        return getAppId().flatMap(new Function<String, ObservableSource<List<Long>>>() {
            @Override
            public ObservableSource<List<Long>> apply(String appId) throws Exception {
                List<StoreItem<String>> storeItemsCopy = new ArrayList<StoreItem<String>>();

                // An empty input list yields an empty copy that is still passed on, and a null
                // element makes clone throw, so the stream ends in an error.
                for (StoreItem<String> storeItemString : storeItems) {
                    StoreItem<String> clone = (StoreItem<String>) storeItemString.clone();

                    String appedType = appendAppType(appId, storeItemString.getDataType());
                    clone.setDataType(appedType);
                    storeItemsCopy.add(clone);
                }

                return store(storeItemsCopy, true);
            }
        });
    }

    public final Observable<StoreItem<String>> getStore(final String did, final String dataType, final String dataId) {

        return getAppId().flatMap(new Function<String, ObservableSource<StoreItem<String>>>() {
            @Override
            public ObservableSource<StoreItem<String>> apply(String appId) throws Exception {

                String appedType = appendAppType(appId, dataType);

                // The four-argument overload is called, not this three-argument one, so the
                // suffixed type is not suffixed a second time here.
                return getStore(did, appedType, dataId, true);
            }
        }).map(new Function<StoreItem<String>, StoreItem<String>>() {
            @Override
            public StoreItem<String> apply(StoreItem<String> stringStoreItem) throws Exception {
                // The suffixed type is replaced with the type the caller asked for.
                stringStoreItem.setDataType(dataType);

                return stringStoreItem;
            }
        });
    }

    public final Observable<List<StoreItem<String>>> getStore(final String did, final String dataType) {

        return getAppId().flatMap(new Function<String, ObservableSource<List<StoreItem<String>>>>() {
            @Override
            public ObservableSource<List<StoreItem<String>>> apply(String appId) throws Exception {

                String appedType = appendAppType(appId, dataType);

                // As with the single-item read, the three-argument overload is used, which avoids
                // re-entering this method.
                return getStore(did, appedType, true);
            }
        }).map(new Function<List<StoreItem<String>>, List<StoreItem<String>>>() {
            @Override
            public List<StoreItem<String>> apply(List<StoreItem<String>> storeItems) throws Exception {
                // Every returned item is reset to the requested type. An empty list passes
                // through.
                for (StoreItem<String> itemString : storeItems) {
                    // These are the items returned by the parent call, not the caller's own
                    // objects, so changing them in place leaves no caller data altered.
                    itemString.setDataType(dataType);
                }

                return storeItems;
            }
        });
    }

    @Override
    public final Observable<Long> getStoreVersion(final String did, final String dataType, final String dataId) {
        return getAppId().flatMap(new Function<String, ObservableSource<Long>>() {
            @Override
            public ObservableSource<Long> apply(String appId) throws Exception {

                String appedType = appendAppType(appId, dataType);
                // Goes to super so that this override is not called again.
                return AppStoreRepositoryImpl.super.getStoreVersion(did, appedType, dataId);
            }
        });
    }

    @Override
    public final Observable<Boolean> deleteStore(final String did, final String dataType, final String dataId) {
        return getAppId().flatMap(new Function<String, ObservableSource<Boolean>>() {
            @Override
            public ObservableSource<Boolean> apply(String appId) throws Exception {
                // The did and dataId go through unchanged, and only the type gains the suffix.
                String appedType = appendAppType(appId, dataType);

                // Super is required because this class overrides the same signature, and a plain
                // call would loop back into this method.
                return AppStoreRepositoryImpl.super.deleteStore(did, appedType, dataId);
            }
        });
    }


    @Override
    public final Observable<Boolean> deleteStore(final List<StoreItem> storeItems) {
        return getAppId().flatMap(new Function<String, ObservableSource<Boolean>>() {
            @Override
            public ObservableSource<Boolean> apply(String appId) throws Exception {

                List<StoreItem> storeItemsCopy = new ArrayList<StoreItem>();

                // Items are cloned as in store, so deleting does not change the caller's types.
                for (StoreItem<String> storeItemString : (List<StoreItem<String>>) (List<?>) storeItems) {
                    StoreItem<String> clone = (StoreItem<String>) storeItemString.clone();

                    String appedType = appendAppType(appId, storeItemString.getDataType());
                    clone.setDataType(appedType);
                    storeItemsCopy.add(clone);
                }


                // The cloned list goes to the parent's batch delete, which is reached through
                // super for the same reason as the single-item delete.
                return AppStoreRepositoryImpl.super.deleteStore(storeItemsCopy);
            }
        });
    }

}
