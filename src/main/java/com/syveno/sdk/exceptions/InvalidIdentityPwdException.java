/*
 * Checked exception with a fixed message that reports a wrong identity password.
 */
package com.syveno.sdk.exceptions;

public class InvalidIdentityPwdException extends Exception {
    public InvalidIdentityPwdException() {
        super("身份密码错误!");
    }
}
