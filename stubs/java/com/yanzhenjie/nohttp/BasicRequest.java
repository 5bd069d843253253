// Stand-in for NoHttp (not served by any registry): what string and download requests share, a real HttpURLConnection call.
package com.yanzhenjie.nohttp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class BasicRequest {
    private final String url;
    private final RequestMethod method;
    private final List<Map.Entry<String, Object>> params = new ArrayList<>();
    private Object cancelSign;
    private volatile boolean canceled;

    protected BasicRequest(String url, RequestMethod method) {
        this.url = url;
        this.method = method;
    }

    public void add(Map<String, String> map) {
        for (Map.Entry<String, String> e : map.entrySet()) {
            params.add(new AbstractMap.SimpleEntry<String, Object>(e.getKey(), e.getValue() == null ? "" : e.getValue()));
        }
    }

    public void add(String key, File file) {
        params.add(new AbstractMap.SimpleEntry<String, Object>(key, new FileBinary(file)));
    }

    public void add(String key, List<Binary> binaries) {
        for (Binary b : binaries) {
            params.add(new AbstractMap.SimpleEntry<String, Object>(key, b));
        }
    }

    public void setCancelSign(Object sign) {
        this.cancelSign = sign;
    }

    public Object getCancelSign() {
        return cancelSign;
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public String url() {
        return url;
    }

    /** Opens the connection and sends the parameters: query string for GET, form or multipart body for POST. */
    protected HttpURLConnection connect(Map<String, String> headers) throws IOException {
        boolean hasBody = method == RequestMethod.POST;
        String target = url;
        if (!hasBody && !params.isEmpty()) {
            target += (url.contains("?") ? "&" : "?") + formEncoded();
        }
        HttpURLConnection c = (HttpURLConnection) new URL(target).openConnection();
        c.setConnectTimeout(15000);
        c.setReadTimeout(30000);
        c.setRequestMethod(method.name());
        if (headers != null) {
            for (Map.Entry<String, String> h : headers.entrySet()) {
                c.setRequestProperty(h.getKey(), h.getValue());
            }
        }
        if (!hasBody) {
            return c;
        }
        c.setDoOutput(true);
        boolean multipart = false;
        for (Map.Entry<String, Object> p : params) {
            multipart |= p.getValue() instanceof Binary;
        }
        if (!multipart) {
            byte[] body = formEncoded().getBytes(StandardCharsets.UTF_8);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            c.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
            return c;
        }
        String boundary = "----NoHttpStandIn" + System.nanoTime();
        List<Object> parts = new ArrayList<>();
        long length = 0;
        for (Map.Entry<String, Object> p : params) {
            StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n")
                    .append("Content-Disposition: form-data; name=\"").append(p.getKey()).append('"');
            if (p.getValue() instanceof Binary) {
                Binary b = (Binary) p.getValue();
                head.append("; filename=\"").append(b.getFileName()).append("\"\r\nContent-Type: ")
                        .append(b.getMimeType()).append("\r\n\r\n");
                parts.add(head.toString().getBytes(StandardCharsets.UTF_8));
                parts.add(b);
                length += b.getLength();
            } else {
                head.append("\r\n\r\n").append(p.getValue());
                parts.add(head.toString().getBytes(StandardCharsets.UTF_8));
            }
            parts.add("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        parts.add(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        for (Object part : parts) {
            length += part instanceof byte[] ? ((byte[]) part).length : 0;
        }
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        c.setFixedLengthStreamingMode(length);
        try (OutputStream out = c.getOutputStream()) {
            for (Object part : parts) {
                if (part instanceof byte[]) {
                    out.write((byte[]) part);
                } else {
                    try (InputStream in = ((Binary) part).getInputStream()) {
                        copy(in, out);
                    }
                }
            }
        }
        return c;
    }

    private String formEncoded() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> p : params) {
            if (p.getValue() instanceof Binary) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(p.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(String.valueOf(p.getValue()), StandardCharsets.UTF_8));
        }
        return sb.toString();
    }

    protected static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }

    protected static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream s = in) {
                copy(s, out);
            }
        }
        return out.toByteArray();
    }

    protected static Headers headersOf(HttpURLConnection c) {
        return new Headers(new LinkedHashMap<>(c.getHeaderFields()));
    }
}
