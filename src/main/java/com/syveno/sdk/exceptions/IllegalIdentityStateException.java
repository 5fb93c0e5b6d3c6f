/*
 * Checked exception whose fixed message tells callers to call IdentityService.loginUDID() first.
 */
package com.syveno.sdk.exceptions;

public class IllegalIdentityStateException extends Exception {
    public IllegalIdentityStateException() {
        super("identity state error,you need call IdentityService.loginUDID()");
    }
}
