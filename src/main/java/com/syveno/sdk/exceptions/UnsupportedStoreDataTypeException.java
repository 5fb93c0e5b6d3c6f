/*
 * Checked exception with a fixed message that reports a wrong stored dataType.
 */
package com.syveno.sdk.exceptions;

public class UnsupportedStoreDataTypeException extends Exception {
    public UnsupportedStoreDataTypeException() {
        super("此数据dataType类型错误！");
    }
}
