/*
 * Read-only description of one node service, with its did, url and name and no setters.
 */
package com.syveno.sdk.model;

/**
 * 节点服务
 */
public class NodeServiceItem {

    private String did;

    private String url;

    private String name;

    public String getDid() {
        return did;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }
}
