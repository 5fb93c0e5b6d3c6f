/*
 * Generic, mutable record of one stored item; version is a nullable Long, so it stays null until
 * set. Serializing an item only succeeds when its data object is serializable too.
 */
package com.syveno.sdk.model;

import java.io.Serializable;

/**
 * 私有存储的数据项：did + dataType + dataId 确定一项，version 每次保存递增（由服务端给出）
 */
public class StoreItem<T> implements Serializable, Cloneable {
    private String did;
    private String dataType;
    private String dataId;
    private T data;
    private Long version;

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getDataId() {
        return dataId;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public Long getVersion() {
        return version;
    }

    public void setVersion(Long version) {
        this.version = version;
    }

    /**
     * A shallow copy: the data object itself is shared.
     */
    @Override
    public Object clone() {
        try {
            // Object.clone cannot throw here because the class implements Cloneable, so the
            // AssertionError branch is not reached.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        // Every field goes through string concatenation, so null fields print as null and data is
        // shown through its own toString.
        return "StoreItem{" +
                "did='" + did + '\'' +
                ", dataType='" + dataType + '\'' +
                ", dataId='" + dataId + '\'' +
                ", data=" + data +
                ", version=" + version +
                '}';
    }
}
