package com.syveno.sdk.model;

/**
 * 节点服务类型
 */
public enum NodeServiceType {
    /**
     * 超级节点：加密/解密身份密码的分片
     */
    TYPE_SUPER_NODE
}
