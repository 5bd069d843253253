// Stand-in for Tencent COS XML (not served by any registry): upload of the local file srcPath under the key cosPath.
package com.tencent.cos.xml.model.object;

import com.tencent.cos.xml.listener.CosXmlProgressListener;

import java.util.Set;

public class PutObjectRequest {
    private final String bucket;
    private final String cosPath;
    private final String srcPath;
    private long signDuration;
    private CosXmlProgressListener progressListener;

    public PutObjectRequest(String bucket, String cosPath, String srcPath) {
        this.bucket = bucket;
        this.cosPath = cosPath;
        this.srcPath = srcPath;
    }

    /** Kept for callers: the local store checks no signature (headers and params are not signed). */
    public void setSign(long signDuration, Set<String> headers, Set<String> params) {
        this.signDuration = signDuration;
    }

    public void setProgressListener(CosXmlProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public String getBucket() {
        return bucket;
    }

    public String getCosPath() {
        return cosPath;
    }

    public String getSrcPath() {
        return srcPath;
    }

    public long getSignDuration() {
        return signDuration;
    }

    public CosXmlProgressListener getProgressListener() {
        return progressListener;
    }
}
