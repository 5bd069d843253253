// Stand-in for the yongchun image selector's ImageCropActivity (not served by any registry): crops an image centrally to an aspect ratio.
package com.yongchun.library.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class ImageCropActivity extends Activity {
    public static final int REQUEST_CROP = 69;
    public static final String OUTPUT_PATH = "outputPath";
    private static final int MAX_SIDE = 2048;

    /** The result comes back under request code 69 with extra "outputPath" (absent if the crop failed). */
    public static void startCrop(Activity activity, String path, int aspectX, int aspectY) {
        Intent intent = new Intent(activity, ImageCropActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("正在裁剪…");
        text.setGravity(Gravity.CENTER);
        setContentView(text);
        final String path = getIntent().getStringExtra("path");
        final int ax = getIntent().getIntExtra("aspectX", 1);
        final int ay = getIntent().getIntExtra("aspectY", 1);
        new Thread(() -> {
            final String out = crop(getApplicationContext(), path, ax, ay);
            runOnUiThread(() -> {
                Intent data = new Intent();
                if (out != null) {
                    data.putExtra(OUTPUT_PATH, out);
                } else {
                    Toast.makeText(this, "图片裁剪失败", Toast.LENGTH_SHORT).show();
                }
                setResult(out != null ? RESULT_OK : RESULT_CANCELED, data);
                finish();
            });
        }, "ImageCrop").start();
    }

    /** Writes the largest centred aspectX:aspectY part of the image as a JPEG in the cache dir; null on failure. */
    public static String crop(Context context, String path, int aspectX, int aspectY) {
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, o);
            o.inSampleSize = 1;
            while (Math.max(o.outWidth, o.outHeight) / o.inSampleSize > MAX_SIDE) {
                o.inSampleSize *= 2;
            }
            o.inJustDecodeBounds = false;
            Bitmap src = BitmapFactory.decodeFile(path, o);
            if (src == null) {
                throw new IllegalArgumentException("not a decodable image: " + path);
            }
            int w = src.getWidth();
            int h = src.getHeight();
            if (aspectX > 0 && aspectY > 0) {
                if ((long) w * aspectY > (long) h * aspectX) {
                    w = Math.max(1, h * aspectX / aspectY);
                } else {
                    h = Math.max(1, w * aspectY / aspectX);
                }
            }
            Bitmap cropped = Bitmap.createBitmap(src, (src.getWidth() - w) / 2, (src.getHeight() - h) / 2, w, h);
            File dir = new File(context.getCacheDir(), "crop");
            dir.mkdirs();
            File file = new File(dir, "crop_" + System.nanoTime() + ".jpg");
            try (OutputStream os = new FileOutputStream(file)) {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, os);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            Log.w("ImageCrop", "crop failed: " + e);
            return null;
        }
    }
}
