/*
 * Guards the inherited private-store operations so that only custom data types reach them. Each
 * public override wraps its parent call in Observable.defer. The type check therefore runs at
 * subscription time, and a rejected type reaches the subscriber as onError rather than being
 * thrown to the caller. One shared instance is created lazily with double-checked locking.
 */
package com.syveno.sdk.source;

import android.text.TextUtils;

import com.syveno.sdk.Config;
import com.syveno.sdk.exceptions.UnsupportedStoreDataTypeException;
import com.syveno.sdk.model.StoreItem;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.List;
import java.util.concurrent.Callable;

public class ExportStoreRepositoryImpl extends StoreRepositoryImpl implements StoreService {

    /**
     * Volatile is needed for double-checked locking, so other threads never see a partly
     * constructed instance.
     */
    private volatile static ExportStoreRepositoryImpl INSTANCE;

    public static ExportStoreRepositoryImpl getInstance() {
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both saw null from each creating one.
        if (INSTANCE == null) {
            synchronized (ExportStoreRepositoryImpl.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ExportStoreRepositoryImpl();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private ExportStoreRepositoryImpl() {
    }

    /**
     * 检查数据类型是否支持：内置类型及与 did 相同的类型不允许
     *
     * @throws UnsupportedStoreDataTypeException
     */
    private void checkStoreDataType(String did, String dataType) throws UnsupportedStoreDataTypeException {
        // A non-null result means dataType matches a Config.StoreType value.
        Config.StoreType storeType = Config.StoreType.parseValue(dataType);
        if (storeType != null) {
            throw new UnsupportedStoreDataTypeException();
        }
        // TextUtils.equals also treats two nulls as equal.
        if (TextUtils.equals(did, dataType)) {
            throw new UnsupportedStoreDataTypeException();
        }
    }

    @Override
    public Observable<List<Long>> storePrivate(final List<StoreItem<String>> storeItems) {
        // Deferring means the check and the parent call run again on every subscription.
        return Observable.defer(new Callable<ObservableSource<List<Long>>>() {
            @Override
            public ObservableSource<List<Long>> call() throws Exception {
                // Every item is checked before the parent stores anything, so one bad item rejects
                // the whole list.
                for (StoreItem<String> storeItem : storeItems) {
                    checkStoreDataType(storeItem.getDid(), storeItem.getDataType());
                }
                // The qualified super call reaches the parent's method from inside the anonymous
                // Callable.
                return ExportStoreRepositoryImpl.super.storePrivate(storeItems);
            }
        });
    }

    @Override
    public Observable<Long> storePrivate(final StoreItem<String> storeItem) {
        return Observable.defer(new Callable<ObservableSource<? extends Long>>() {
            @Override
            public ObservableSource<? extends Long> call() throws Exception {
                // Same deferred check for a single item.
                checkStoreDataType(storeItem.getDid(), storeItem.getDataType());
                return ExportStoreRepositoryImpl.super.storePrivate(storeItem);
            }
        });
    }

    @Override
    public Observable<List<StoreItem<String>>> getPrivateStore(final String did, final String dataType) {
        return Observable.defer(new Callable<ObservableSource<? extends List<StoreItem<String>>>>() {
            @Override
            public ObservableSource<? extends List<StoreItem<String>>> call() throws Exception {
                // Reads are checked the same way as writes.
                checkStoreDataType(did, dataType);
                return ExportStoreRepositoryImpl.super.getPrivateStore(did, dataType);
            }
        });
    }

    @Override
    public Observable<StoreItem<String>> getPrivateStore(final String did, final String dataType, final String dataId) {
        return Observable.defer(new Callable<ObservableSource<? extends StoreItem<String>>>() {
            @Override
            public ObservableSource<? extends StoreItem<String>> call() throws Exception {
                // dataId is not checked; only did and dataType are.
                checkStoreDataType(did, dataType);
                return ExportStoreRepositoryImpl.super.getPrivateStore(did, dataType, dataId);
            }
        });
    }

    @Override
    public Observable<Long> getStoreVersion(final String did, final String dataType, final String dataId) {
        return Observable.defer(new Callable<ObservableSource<? extends Long>>() {
            @Override
            public ObservableSource<? extends Long> call() throws Exception {
                // Version lookups follow the same rule.
                checkStoreDataType(did, dataType);
                return ExportStoreRepositoryImpl.super.getStoreVersion(did, dataType, dataId);
            }
        });
    }
}
