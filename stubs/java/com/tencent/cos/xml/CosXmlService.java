// Stand-in for Tencent COS XML (not served by any registry): stores uploads under their key in a local folder served over http.
package com.tencent.cos.xml;

import android.content.Context;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.model.object.PutObjectRequest;
import com.tencent.cos.xml.model.object.PutObjectResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CosXmlService {
    private final File dir;

    /** The store folder: system property cos.dir, else java.io.tmpdir/cos. */
    public CosXmlService(Context context) {
        dir = new File(System.getProperty("cos.dir", new File(System.getProperty("java.io.tmpdir"), "cos").getPath()));
    }

    /** Copies the file to dir/cosPath on the calling thread, reporting progress; accessUrl is "/" + the key. */
    public PutObjectResult putObject(PutObjectRequest request) throws CosXmlClientException, CosXmlServiceException {
        String key = request.getCosPath() == null ? "" : request.getCosPath().replace('\\', '/').replaceAll("^/+", "");
        if (key.isEmpty() || key.endsWith("/") || ("/" + key + "/").contains("/../")) {
            throw new CosXmlClientException("bad object key: " + request.getCosPath(), null);
        }
        File src = new File(String.valueOf(request.getSrcPath()));
        if (!src.isFile()) {
            throw new CosXmlClientException("source file not found: " + request.getSrcPath(), null);
        }
        File target = new File(dir, key);
        File parent = target.getParentFile();
        if (!parent.mkdirs() && !parent.isDirectory()) {
            throw new CosXmlServiceException("cannot create " + parent, null);
        }
        CosXmlProgressListener listener = request.getProgressListener();
        long total = src.length();
        long done = 0;
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(target)) {
            byte[] buf = new byte[64 * 1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                done += n;
                if (listener != null) {
                    listener.onProgress(done, total);
                }
            }
        } catch (IOException e) {
            throw new CosXmlServiceException("cannot store " + key + ": " + e.getMessage(), e);
        }
        // The library's accessUrl also carries the bucket's host, but here it is only the key with
        // a leading slash.
        return new PutObjectResult("/" + key);
    }
}
