package com.cyderen.literaryEducationApp.util;

public class FileUtils {

    /** The part after the last '/', e.g. "a.jpg" for "/sdcard/x/a.jpg". */
    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        int i = path.lastIndexOf('/');
        return i < 0 ? path : path.substring(i + 1);
    }
}
