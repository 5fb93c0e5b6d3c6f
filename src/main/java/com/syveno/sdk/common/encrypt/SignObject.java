package com.syveno.sdk.common.encrypt;

import java.io.Serializable;

/**
 * 可签名的数据实体
 */
public interface SignObject extends Serializable {
}
