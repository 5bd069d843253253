package com.cyderen.literaryEducationApp.util;

import android.os.Handler;
import android.os.Message;

import com.cyderen.literaryEducationApp.bean.Configs;
import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.model.object.PutObjectRequest;
import com.tencent.cos.xml.model.object.PutObjectResult;

/**
 * Uploads one local file to COS under cosPath. It blocks, so callers run it on a worker thread.
 * Success sends the file's URL (the file host plus the object's path) as msg.obj; failure sends
 * Configs.UPFILE_FAIL with the error text.
 */
public class PutObjectSample {

    private static final String FILE_HOST = "http://fs.example";

    /** Success: what = Configs.UPFILE_SUCCESS. The token is not needed by the store (no signing server). */
    public static void putObjectForSamllFile(String token, BizService bizService, String cosPath,
                                             String localPath, Handler handler) {
        upload(bizService, cosPath, localPath, Configs.UPFILE_SUCCESS, handler, null);
    }

    /** As above, and the percentage sent so far goes to progressHandler as msg.what. */
    public static void putObjectForSamllFile(String token, BizService bizService, String cosPath,
                                             String localPath, Handler handler, Handler progressHandler) {
        upload(bizService, cosPath, localPath, Configs.UPFILE_SUCCESS, handler, progressHandler);
    }

    /** Success: the given what. Uses the app's BizService, which the caller has initialised. */
    public static void putObjectForSamllFile(String cosPath, String localPath, int what, Handler handler) {
        upload(BizService.instance(), cosPath, localPath, what, handler, null);
    }

    private static void upload(BizService bizService, String cosPath, String localPath, int successWhat,
                               Handler handler, final Handler progressHandler) {
        Message msg = Message.obtain();
        CosXmlService cosXmlService = bizService == null ? null : bizService.getCosXmlService();
        if (cosXmlService == null) {
            msg.what = Configs.UPFILE_FAIL;
            msg.obj = "BizService not initialised";
            handler.sendMessage(msg);
            return;
        }
        PutObjectRequest request = new PutObjectRequest(Configs.BUCKET + "-" + Configs.TENCENT_APPID, cosPath, localPath);
        request.setSign(Configs.SIGNDURATION, null, null);
        request.setProgressListener(new CosXmlProgressListener() {
            private int last = -1;

            @Override
            public void onProgress(long progress, long max) {
                int percent = max > 0 ? (int) (progress * 100 / max) : 100;
                if (progressHandler != null && percent != last) {
                    last = percent;
                    progressHandler.sendEmptyMessage(percent);
                }
            }
        });
        try {
            PutObjectResult result = cosXmlService.putObject(request);
            String path = result.accessUrl.substring(TextUtil.getCharacterPosition(result.accessUrl));
            msg.what = successWhat;
            msg.obj = FILE_HOST + path;
        } catch (CosXmlClientException | CosXmlServiceException e) {
            SysPrintUtil.pt("PutObjectSample", "upload of " + localPath + " failed: " + e);
            msg.what = Configs.UPFILE_FAIL;
            msg.obj = e.toString();
        }
        handler.sendMessage(msg);
    }
}
