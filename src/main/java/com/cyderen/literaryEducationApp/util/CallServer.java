/*
 * Holds two separate lazily made singletons: one holds only the request queue and the other only
 * the download queue. The synchronized getters keep two threads from creating two queues.
 */
package com.cyderen.literaryEducationApp.util;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.download.DownloadRequest;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;

/**
 * The app's NoHttp queues: one for API requests, one for downloads, each created on first use.
 */
public class CallServer {

    private static CallServer instance;
    private static CallServer downloadInstance;

    private RequestQueue requestQueue;
    private DownloadQueue downloadQueue;

    private CallServer() {
    }

    public static synchronized CallServer getInstance() {
        if (instance == null) {
            instance = new CallServer();
            instance.requestQueue = NoHttp.newRequestQueue();
        }
        return instance;
    }

    public static synchronized CallServer getDownloadInstance() {
        if (downloadInstance == null) {
            downloadInstance = new CallServer();
            downloadInstance.downloadQueue = NoHttp.newDownloadQueue();
        }
        return downloadInstance;
    }

    /**
     * Goes through getInstance rather than this, because on the download singleton requestQueue is
     * null.
     */
    public <T> void add(int what, Request<T> request, OnResponseListener<T> listener) {
        getInstance().requestQueue.add(what, request, listener);
    }

    /**
     * Goes through getDownloadInstance for the same reason: the API singleton has no
     * downloadQueue.
     */
    public void add(int what, DownloadRequest request, DownloadListener listener) {
        getDownloadInstance().downloadQueue.add(what, request, listener);
    }
}
