/*
 * Sums file lengths through a folder tree, writes a byte count in steps of 1024, and deletes a
 * tree depth-first.
 */
package com.cyderen.literaryEducationApp.util;

import java.io.File;
import java.math.BigDecimal;

/**
 * Size and cleaning of cache folders.
 */
public class DataCleanManager {

    public static long getFolderSize(File file) {
        long size = 0;
        File[] files = file.listFiles();
        // listFiles gives null for a plain file or for a path that is missing or cannot be read; a
        // plain file counts its length, anything else counts 0.
        if (files == null) {
            return file.isFile() ? file.length() : 0;
        }
        for (File f : files) {
            size += f.isDirectory() ? getFolderSize(f) : f.length();
        }
        return size;
    }

    /** e.g. "0KB", "12.50KB", "3.20MB", "1.05GB". */
    public static String getFormatSize(double size) {
        double kb = size / 1024;
        if (kb < 1) {
            return "0KB";
        }
        double mb = kb / 1024;
        if (mb < 1) {
            return scale(kb) + "KB";
        }
        double gb = mb / 1024;
        if (gb < 1) {
            return scale(mb) + "MB";
        }
        double tb = gb / 1024;
        if (tb < 1) {
            return scale(gb) + "GB";
        }
        return scale(tb) + "TB";
    }

    private static String scale(double v) {
        // new BigDecimal(double) takes the exact binary value, rounds half-up to two places, and
        // toPlainString avoids exponent notation.
        return new BigDecimal(v).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /** Deletes everything under path, and path itself when deleteThisPath is true. */
    public static void deleteFolderFile(String path, boolean deleteThisPath) {
        if (TextUtil.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        // Children are deleted first because File.delete fails on a directory that is not empty.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    deleteFolderFile(f.getAbsolutePath(), true);
                }
            }
        }
        if (deleteThisPath) {
            file.delete();
        }
    }
}
