/*
 * Declares one asynchronous lookup that emits the list of NodeServiceItem entries for a given
 * NodeServiceType.
 */
package com.syveno.sdk.source;

import com.syveno.sdk.model.NodeServiceItem;
import com.syveno.sdk.model.NodeServiceType;

import io.reactivex.Observable;

import java.util.List;

public interface NodeService extends RepoService {

    Observable<List<NodeServiceItem>> getNodeService(NodeServiceType nodeServiceType);

}
