// Stand-in for NoHttp (not served by any registry): runs downloads on worker threads and answers on the main looper.
package com.yanzhenjie.nohttp.download;

import android.os.Handler;
import android.os.Looper;

import com.yanzhenjie.nohttp.Headers;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadQueue {
    private final ExecutorService executor;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Set<DownloadRequest> pending = ConcurrentHashMap.newKeySet();

    public DownloadQueue(int threadCount) {
        executor = Executors.newFixedThreadPool(threadCount, r -> {
            Thread t = new Thread(r, "NoHttp-download");
            t.setDaemon(true);
            return t;
        });
    }

    /** what is echoed to every callback of listener. */
    public void add(final int what, final DownloadRequest request, final DownloadListener listener) {
        pending.add(request);
        final DownloadListener onMain = new DownloadListener() {
            @Override
            public void onDownloadError(int w, Exception e) {
                main.post(() -> listener.onDownloadError(w, e));
            }

            @Override
            public void onStart(int w, boolean isResume, long rangeSize, Headers headers, long allCount) {
                main.post(() -> listener.onStart(w, isResume, rangeSize, headers, allCount));
            }

            @Override
            public void onProgress(int w, int progress, long fileCount, long speed) {
                main.post(() -> listener.onProgress(w, progress, fileCount, speed));
            }

            @Override
            public void onFinish(int w, String filePath) {
                main.post(() -> listener.onFinish(w, filePath));
            }

            @Override
            public void onCancel(int w) {
                main.post(() -> listener.onCancel(w));
            }
        };
        executor.execute(() -> {
            if (request.isCanceled()) {
                onMain.onCancel(what);
            } else {
                request.download(what, onMain);
            }
            pending.remove(request);
        });
    }

    /** Cancels every pending download whose cancel sign equals sign (listener gets onCancel). */
    public void cancelBySign(Object sign) {
        for (DownloadRequest r : pending) {
            if (sign != null && sign.equals(r.getCancelSign())) {
                r.cancel();
            }
        }
    }

    public void cancelAll() {
        for (DownloadRequest r : pending) {
            r.cancel();
        }
    }

    public void stop() {
        cancelAll();
        executor.shutdownNow();
    }
}
