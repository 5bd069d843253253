// Stand-in for NoHttp (not served by any registry): factories for requests, downloads and their queues.
package com.yanzhenjie.nohttp;

import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.download.DownloadRequest;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class NoHttp {
    private static final Pattern CHARSET = Pattern.compile("charset=\"?([\\w.-]+)", Pattern.CASE_INSENSITIVE);

    private NoHttp() {
    }

    /** A request whose result is the body as text (charset from Content-Type, else UTF-8). */
    public static Request<String> createStringRequest(String url, RequestMethod method) {
        return new Request<String>(url, method) {
            @Override
            protected String parseResponse(byte[] body, String contentType) {
                Charset cs = StandardCharsets.UTF_8;
                Matcher m = CHARSET.matcher(contentType == null ? "" : contentType);
                if (m.find() && Charset.isSupported(m.group(1))) {
                    cs = Charset.forName(m.group(1));
                }
                return new String(body, cs);
            }
        };
    }

    /** Saves under the url's file name; isDeleteOld replaces an existing file, else it is reported as done. */
    public static DownloadRequest createDownloadRequest(String url, RequestMethod method, String fileFolder,
                                                        boolean isDeleteOld) {
        return new DownloadRequest(url, method, fileFolder, null, true, isDeleteOld);
    }

    /** isRange resumes a partial earlier download of the same file. */
    public static DownloadRequest createDownloadRequest(String url, RequestMethod method, String fileFolder,
                                                        String fileName, boolean isRange, boolean isDeleteOld) {
        return new DownloadRequest(url, method, fileFolder, fileName, isRange, isDeleteOld);
    }

    /** A queue of 3 worker threads. */
    public static RequestQueue newRequestQueue() {
        return new RequestQueue(3);
    }

    /** A queue of 3 worker threads. */
    public static DownloadQueue newDownloadQueue() {
        return new DownloadQueue(3);
    }
}
