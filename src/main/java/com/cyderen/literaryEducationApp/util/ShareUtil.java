/*
 * Builds a UMeng web share from the values fixed at construction and sends it to the platform the
 * caller picks. The single listener field reports each share's end. Every end path (success, error
 * or cancel) closes the LoadDialog before toasting, so a dialog shown before share() is always
 * closed.
 */
package com.cyderen.literaryEducationApp.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.cyderen.literaryEducationApp.view.LoadDialog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * Shares a web link (title, text, thumbnail from imgUrl or bmp) through UMeng and toasts how it
 * went. Callers show the loading dialog first; it is closed when the share ends.
 */
public class ShareUtil {

    /**
     * Each field is set once in the constructor, so repeated share() calls send the same content.
     */
    private final Context context;
    private final String imgUrl;
    private final Bitmap bitmap;
    private final String title;
    private final String text;
    private final String url;

    public ShareUtil(Context context, String imgUrl, Bitmap bitmap, String title, String text, String url) {
        this.context = context;
        this.imgUrl = imgUrl;
        this.bitmap = bitmap;
        this.title = title;
        this.text = text;
        this.url = url;
    }

    /**
     * The description falls back to the title when text is null, blank or "null". A bitmap wins
     * over imgUrl for the thumbnail, and with neither the web item has no thumbnail.
     */
    public void share(SHARE_MEDIA media) {
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        web.setDescription(TextUtil.isValidate(text) ? text : title);
        if (bitmap != null) {
            web.setThumb(new UMImage(context, bitmap));
        } else if (TextUtil.isValidate(imgUrl)) {
            web.setThumb(new UMImage(context, imgUrl));
        }
        // The context is cast to Activity, so this class must be built with an Activity.
        new ShareAction((Activity) context).setPlatform(media).withMedia(web).setCallback(listener).share();
    }

    private final UMShareListener listener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            SysPrintUtil.pt("ShareUtil", "share to " + platform + ": " + url);
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            LoadDialog.dismiss(context);
            ToastUtil.showToast(context, "分享成功", Toast.LENGTH_SHORT);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            LoadDialog.dismiss(context);
            // The error text is added after the colon only when the throwable and its message are
            // both non-null.
            ToastUtil.showToast(context, "分享失败" + (t != null && t.getMessage() != null ? "：" + t.getMessage() : ""), Toast.LENGTH_SHORT);
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            LoadDialog.dismiss(context);
            ToastUtil.showToast(context, "分享已取消", Toast.LENGTH_SHORT);
        }
    };
}
