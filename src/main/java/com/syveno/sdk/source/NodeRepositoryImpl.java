/*
 * Lists the node services of a given type from the basic API, unwrapping the response into a list
 * of NodeServiceItem. The request is deferred, so the null check and the service lookup run at
 * subscription. The repository is a lazily created, double-checked singleton.
 */
package com.syveno.sdk.source;

import com.syveno.sdk.api.BasicApiService;
import com.syveno.sdk.common.ObjectUtils;
import com.syveno.sdk.http.ResponseDTOSimpleFunction;
import com.syveno.sdk.model.NodeServiceItem;
import com.syveno.sdk.model.NodeServiceType;
import com.xxf.arch.XXF;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.List;
import java.util.concurrent.Callable;

final class NodeRepositoryImpl implements NodeService {
    /**
     * Volatile so that the unlocked first check in getInstance never sees a half-built instance.
     */
    private static volatile NodeRepositoryImpl INSTANCE;

    static NodeRepositoryImpl getInstance() {
        if (INSTANCE == null) {
            synchronized (NodeRepositoryImpl.class) {
                if (INSTANCE == null) {
                    INSTANCE = new NodeRepositoryImpl();
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public Observable<List<NodeServiceItem>> getNodeService(final NodeServiceType nodeServiceType) {
        return Observable.defer(new Callable<ObservableSource<List<NodeServiceItem>>>() {
            @Override
            public ObservableSource<List<NodeServiceItem>> call() throws Exception {
                // A null type is reported to the subscriber as onError, because this runs inside
                // defer.
                ObjectUtils.requireNonNull(nodeServiceType, "nodeServiceType param is null");
                return XXF.getApiService(BasicApiService.class)
                        .getNodeService(nodeServiceType)
                        .map(new ResponseDTOSimpleFunction<List<NodeServiceItem>>());
            }
        });
    }
}
