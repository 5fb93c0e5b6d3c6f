/*
 * A response holder that pairs a file's MD5 string with a token. Both are plain mutable fields
 * that stay null until set.
 */
package com.syveno.sdk.model;

public class FileTokenResDTO {

    private String fileMd5;
    private String token;

    public String getFileMd5() {
        return fileMd5;
    }

    public void setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
