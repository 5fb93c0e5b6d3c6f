// Stand-in for the xxf app framework (not served): an error answered by the back end.
package com.xxf.arch.http;

public class ResponseException extends RuntimeException {
    private final int code;

    public ResponseException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
