/*
 * Stores strings as UTF-8 files named by the hex MD5 of the key, and reads them back whole.
 * Passing null deletes the entry. Every get(Context) call returns a new instance over the same
 * directory, so all instances see the same entries.
 */
package com.cyderen.literaryEducationApp.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * String cache kept as one file per key under cacheDir/ACache.
 */
public class ACache {

    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
    }

    public static ACache get(Context context) {
        File dir = new File(context.getCacheDir(), "ACache");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new ACache(dir);
    }

    /**
     * The name is 32 lowercase hex characters, two per digest byte; if MD5 cannot be used, the
     * decimal hashCode of the key is the name instead.
     */
    private File file(String key) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return new File(dir, sb.toString());
        } catch (Exception e) {
            return new File(dir, String.valueOf(key.hashCode()));
        }
    }

    public void put(String key, String value) {
        File f = file(key);
        if (value == null) {
            f.delete();
            return;
        }
        // A failed write deletes the partial file, so getAsString then returns null and not
        // truncated text.
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            f.delete();
        }
    }

    /** The stored text, or null if there is none. */
    public String getAsString(String key) {
        File f = file(key);
        if (!f.exists()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(f)) {
            // The buffer is sized to the file length; the loop is needed because read may return
            // fewer bytes, and if the stream ends early only the bytes read are decoded.
            byte[] buf = new byte[(int) f.length()];
            int n = 0;
            while (n < buf.length) {
                int r = in.read(buf, n, buf.length - n);
                if (r < 0) {
                    break;
                }
                n += r;
            }
            return new String(buf, 0, n, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
