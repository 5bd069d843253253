// Stand-in for NoHttp (not served by any registry): a request whose body is parsed into T.
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.BasicRequest;
import com.yanzhenjie.nohttp.RequestMethod;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

public abstract class Request<T> extends BasicRequest {

    protected Request(String url, RequestMethod method) {
        super(url, method);
    }

    /** Turns the body (or, after a network error, the error text) into the result. */
    protected abstract T parseResponse(byte[] body, String contentType);

    /** Runs the call on the current thread; HTTP codes below 400 count as success. */
    public Response<T> execute() {
        HttpURLConnection c = null;
        try {
            c = connect(null);
            int code = c.getResponseCode();
            boolean ok = code < 400;
            byte[] body = readAll(ok ? c.getInputStream() : c.getErrorStream());
            return new Response<>(parseResponse(body, c.getContentType()), code, headersOf(c), null, ok);
        } catch (Exception e) {
            byte[] text = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            return new Response<>(parseResponse(text, null), -1, null, e, false);
        } finally {
            if (c != null) {
                c.disconnect();
            }
        }
    }
}
