// Stand-in for NoHttp (not served by any registry): the outcome of a request.
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.Headers;

public class Response<T> {
    private final T result;
    private final int code;
    private final Headers headers;
    private final Exception exception;
    private final boolean succeed;

    public Response(T result, int code, Headers headers, Exception exception, boolean succeed) {
        this.result = result;
        this.code = code;
        this.headers = headers;
        this.exception = exception;
        this.succeed = succeed;
    }

    /** The parsed body; after a network error, the error text. */
    public T get() {
        return result;
    }

    /** HTTP status, or -1 when no response came. */
    public int responseCode() {
        return code;
    }

    public Headers getHeaders() {
        return headers;
    }

    public Exception getException() {
        return exception;
    }

    public boolean isSucceed() {
        return succeed;
    }
}
