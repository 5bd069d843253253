// Stand-in for AppUpdate (not served by any registry): downloads the apk on a worker thread, then opens the installer.
package com.azhon.appupdate.manager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.azhon.appupdate.config.UpdateConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadManager {
    private static final String TAG = "AppUpdate";
    private static final String CHANNEL = "appUpdate";
    private static final int NOTIFY_ID = 1011;
    private static DownloadManager instance;

    private final Context context;
    private String apkName, apkUrl, downloadPath;
    private int smallIcon = android.R.drawable.stat_sys_download;
    private UpdateConfiguration configuration = new UpdateConfiguration();
    private volatile boolean downloading;

    private DownloadManager(Context context) {
        this.context = context;
    }

    /** One manager per application. */
    public static synchronized DownloadManager getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new DownloadManager(app);
        }
        return instance;
    }

    public DownloadManager setApkName(String apkName) {
        this.apkName = apkName;
        return this;
    }

    public DownloadManager setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
        return this;
    }

    public DownloadManager setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
        return this;
    }

    public DownloadManager setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
        return this;
    }

    public DownloadManager setConfiguration(UpdateConfiguration configuration) {
        this.configuration = configuration;
        return this;
    }

    /** Starts the download unless one is running; the file is downloadPath/apkName. */
    public void download() {
        if (downloading) {
            log("already downloading");
            return;
        }
        downloading = true;
        // This stub downloads on a plain daemon thread in the app process, unlike AppUpdate, which
        // runs its download in a service.
        Thread t = new Thread(this::run, TAG);
        t.setDaemon(true);
        t.start();
    }

    private void run() {
        HttpURLConnection c = null;
        try {
            File dir = new File(downloadPath);
            dir.mkdirs();
            File apk = new File(dir, apkName);
            File part = new File(dir, apkName + ".part");
            long have = configuration.isBreakpointDownload() && part.exists() ? part.length() : 0;
            c = (HttpURLConnection) new URL(apkUrl).openConnection();
            c.setConnectTimeout(15000);
            c.setReadTimeout(30000);
            if (have > 0) {
                c.setRequestProperty("Range", "bytes=" + have + "-");
            }
            int code = c.getResponseCode();
            if (code >= 400) {
                throw new IOException("HTTP " + code + " for " + apkUrl);
            }
            boolean append = have > 0 && code == HttpURLConnection.HTTP_PARTIAL;
            long done = append ? have : 0;
            long total = c.getContentLengthLong() < 0 ? -1 : done + c.getContentLengthLong();
            log("downloading " + apkUrl + " to " + apk + (append ? " from byte " + have : ""));
            int last = -1;
            try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(part, append)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    done += n;
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (percent != last) {
                        last = percent;
                        notify("正在下载 " + percent + "%", percent);
                    }
                }
            }
            apk.delete();
            if (!part.renameTo(apk)) {
                throw new IOException("cannot rename " + part + " to " + apk);
            }
            log("downloaded " + apk + " (" + apk.length() + " bytes)");
            notify("下载完成", 100);
            if (configuration.isJumpInstallPage()) {
                install(apk);
            }
        } catch (Exception e) {
            Log.e(TAG, "download failed", e);
            notify("下载失败", -1);
        } finally {
            if (c != null) {
                c.disconnect();
            }
            downloading = false;
        }
    }

    private void install(File apk) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri;
            if (Build.VERSION.SDK_INT >= 24) {
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(apk);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "cannot open the installer for " + apk, e);
        }
    }

    /** percent -1: no progress bar. */
    private void notify(String text, int percent) {
        if (!configuration.isShowNotification()) {
            return;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder nb;
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, "App update", NotificationManager.IMPORTANCE_LOW));
            nb = new Notification.Builder(context, CHANNEL);
        } else {
            nb = new Notification.Builder(context);
        }
        nb.setSmallIcon(smallIcon).setContentTitle(apkName).setContentText(text).setOnlyAlertOnce(true);
        if (percent >= 0) {
            nb.setProgress(100, percent, false);
        }
        nm.notify(NOTIFY_ID, nb.build());
    }

    private void log(String msg) {
        if (configuration.isEnableLog()) {
            Log.d(TAG, msg);
        }
    }
}
