// Stand-in for xUtils 2 (not served by any registry): only the members this app calls.
package com.lidroid.xutils.exception;

/** A failed request: no connection, or an HTTP status other than 2xx (then getExceptionCode() is that status). */
public class HttpException extends Exception {
    private int exceptionCode;

    public HttpException(Throwable cause) {
        super(cause);
    }

    public HttpException(int exceptionCode, String message) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
