// Stand-in for NoHttp (not served by any registry): a download of url into a folder, resumable, run by DownloadQueue.
package com.yanzhenjie.nohttp.download;

import android.net.Uri;

import com.yanzhenjie.nohttp.BasicRequest;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.RequestMethod;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Collections;

public class DownloadRequest extends BasicRequest {
    private final String fileFolder;
    private final String fileName;
    private final boolean isRange;
    private final boolean isDeleteOld;

    /** fileName null: the last segment of the url path. */
    public DownloadRequest(String url, RequestMethod method, String fileFolder, String fileName,
                           boolean isRange, boolean isDeleteOld) {
        super(url, method);
        this.fileFolder = fileFolder;
        this.fileName = fileName;
        this.isRange = isRange;
        this.isDeleteOld = isDeleteOld;
    }

    /** Downloads on the current thread, reporting to listener. */
    void download(int what, DownloadListener listener) {
        HttpURLConnection c = null;
        try {
            String name = fileName;
            if (name == null || name.isEmpty()) {
                name = Uri.parse(url()).getLastPathSegment();
                name = name == null || name.isEmpty() ? "download" : name;
            }
            File dir = new File(fileFolder);
            dir.mkdirs();
            File target = new File(dir, name);
            if (target.exists()) {
                if (!isDeleteOld) {
                    listener.onStart(what, false, target.length(), new Headers(null), target.length());
                    listener.onProgress(what, 100, target.length(), 0);
                    listener.onFinish(what, target.getAbsolutePath());
                    return;
                }
                target.delete();
            }
            File temp = new File(dir, name + ".nohttp");
            long range = isRange && temp.exists() ? temp.length() : 0;
            c = connect(range > 0 ? Collections.singletonMap("Range", "bytes=" + range + "-") : null);
            int code = c.getResponseCode();
            if (code >= 400) {
                throw new IOException("HTTP " + code + " for " + url());
            }
            boolean resume = range > 0 && code == HttpURLConnection.HTTP_PARTIAL;
            if (!resume) {
                range = 0;
            }
            long length = c.getContentLengthLong();
            long all = length < 0 ? 0 : range + length;
            listener.onStart(what, resume, range, headersOf(c), all);
            long count = range;
            long begin = System.currentTimeMillis();
            int lastProgress = -1;
            try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(temp, resume)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    if (isCanceled()) {
                        listener.onCancel(what);
                        return;
                    }
                    out.write(buf, 0, n);
                    count += n;
                    int progress = all > 0 ? (int) (count * 100 / all) : 0;
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        long ms = Math.max(1, System.currentTimeMillis() - begin);
                        listener.onProgress(what, progress, count, (count - range) * 1000 / ms);
                    }
                }
            }
            if (!temp.renameTo(target)) {
                throw new IOException("cannot rename " + temp + " to " + target);
            }
            if (lastProgress != 100) {
                listener.onProgress(what, 100, count, 0);
            }
            listener.onFinish(what, target.getAbsolutePath());
        } catch (Exception e) {
            listener.onDownloadError(what, e);
        } finally {
            if (c != null) {
                c.disconnect();
            }
        }
    }
}
