// Stand-in for xUtils 2 (not served by any registry): only the members this app calls.
package com.lidroid.xutils.exception;

/** A failed request: no connection, or an HTTP status other than 2xx. */
public class HttpException extends Exception {

    /**
     * Carries no exception code, unlike xUtils's HttpException, which has getExceptionCode().
     */
    public HttpException(Throwable cause) {
        super(cause);
    }

    public HttpException(String message) {
        super(message);
    }
}
