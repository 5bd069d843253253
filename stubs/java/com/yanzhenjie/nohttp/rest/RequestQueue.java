// Stand-in for NoHttp (not served by any registry): runs requests on worker threads and answers on the main looper.
package com.yanzhenjie.nohttp.rest;

import android.os.Handler;
import android.os.Looper;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestQueue {
    private final ExecutorService executor;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Set<Request<?>> pending = ConcurrentHashMap.newKeySet();

    public RequestQueue(int threadCount) {
        executor = Executors.newFixedThreadPool(threadCount, r -> {
            Thread t = new Thread(r, "NoHttp-request");
            t.setDaemon(true);
            return t;
        });
    }

    /** what is echoed to every callback of listener. */
    public <T> void add(final int what, final Request<T> request, final OnResponseListener<T> listener) {
        pending.add(request);
        main.post(() -> {
            if (!request.isCanceled()) {
                listener.onStart(what);
            }
        });
        executor.execute(() -> {
            final Response<T> response = request.isCanceled() ? null : request.execute();
            main.post(() -> {
                pending.remove(request);
                if (request.isCanceled()) {
                    return;
                }
                if (response.isSucceed()) {
                    listener.onSucceed(what, response);
                } else {
                    listener.onFailed(what, response);
                }
                listener.onFinish(what);
            });
        });
    }

    /** Cancels every pending request whose cancel sign equals sign; their listeners hear nothing more. */
    public void cancelBySign(Object sign) {
        for (Request<?> r : pending) {
            if (sign != null && sign.equals(r.getCancelSign())) {
                r.cancel();
            }
        }
    }

    public void cancelAll() {
        for (Request<?> r : pending) {
            r.cancel();
        }
    }

    /** Cancels everything and stops the worker threads. */
    public void stop() {
        cancelAll();
        executor.shutdownNow();
    }
}
