/*
 * Each display method checks that the context can still be used and that the view is non-null,
 * then builds one Glide request with its own options. Avatars go through CircleTransform, which
 * takes the centre square and paints it as a circle. getBitmapCache skips the check and returns
 * the request without a target.
 */
package com.cyderen.literaryEducationApp.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Image loading over Glide 3 (URLs or local paths), with a grey placeholder.
 */
public class GlideUtils {

    /**
     * One grey for both placeholder and error, so a failed load looks the same as one still
     * loading.
     */
    private static final int PLACEHOLDER = Color.parseColor("#EEEEEE");

    /** Glide refuses to load for an activity that is already gone. */
    private static boolean usable(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity a = (Activity) context;
            return !a.isFinishing() && !a.isDestroyed();
        }
        return true;
    }

    public static void disPlayImage(Context context, String url, ImageView imageView) {
        if (!usable(context) || imageView == null) {
            return;
        }
        // centerCrop fills the view and cuts off whatever overflows.
        Glide.with(context).load(url)
                .placeholder(new ColorDrawable(PLACEHOLDER))
                .error(new ColorDrawable(PLACEHOLDER))
                .centerCrop()
                .into(imageView);
    }

    /** Start advert: the whole picture, fresh from the network, without fade-in. */
    public static void disPlayImage1(Context context, String url, ImageView imageView) {
        if (!usable(context) || imageView == null) {
            return;
        }
        // SOURCE keeps the downloaded original in the disk cache, and fitCenter shows the whole
        // picture inside the view.
        Glide.with(context).load(url)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .dontAnimate()
                .fitCenter()
                .into(imageView);
    }

    /** Avatar: cropped to a circle, no animation (CircleImageView cannot cross-fade). */
    public static void disPlayImgAvder(Context context, String url, ImageView imageView) {
        if (!usable(context) || imageView == null) {
            return;
        }
        Glide.with(context).load(url)
                .placeholder(new ColorDrawable(PLACEHOLDER))
                .error(new ColorDrawable(PLACEHOLDER))
                .transform(new CircleTransform(context))
                .dontAnimate()
                .into(imageView);
    }

    /** The image as a Bitmap request; callers add the target with into(..). */
    public static BitmapTypeRequest<String> getBitmapCache(Context context, String url) {
        // No usable check here, so a finished activity's context goes straight to Glide.with.
        return Glide.with(context).load(url).asBitmap();
    }

    private static class CircleTransform extends BitmapTransformation {

        CircleTransform(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // Example: a 300x200 bitmap gives size 200, x 50 and y 0, which is the centre 200x200
            // square.
            int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
            int x = (toTransform.getWidth() - size) / 2;
            int y = (toTransform.getHeight() - size) / 2;
            Bitmap squared = Bitmap.createBitmap(toTransform, x, y, size, size);
            // A bitmap from the pool is reused when one is available; a null from the pool falls
            // back to a new bitmap.
            Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            // squared and result are the same size, so the shader maps pixels one to one and the
            // circle of radius size/2 shows the square's inscribed disc.
            paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);
            return result;
        }

        @Override
        public String getId() {
            // Glide 3 uses this id in its cache keys, so it must change whenever the output of
            // transform changes.
            return "GlideUtils.CircleTransform";
        }
    }
}
