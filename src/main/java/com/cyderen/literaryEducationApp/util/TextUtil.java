package com.cyderen.literaryEducationApp.util;

import java.util.List;

public class TextUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    /** Not null, not blank and not the text "null". */
    public static boolean isValidate(String s) {
        return !isEmpty(s) && !"null".equalsIgnoreCase(s.trim());
    }

    public static boolean isValidate(List<?> list) {
        return list != null && list.size() > 0;
    }

    /** Joins the entries with ",", the separator the server splits image lists on. */
    public static String listToString(List<String> list) {
        StringBuilder sb = new StringBuilder();
        if (list != null) {
            for (String s : list) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(s);
            }
        }
        return sb.toString();
    }

    /**
     * Where the path of an upload's URL starts: after "scheme://host" or "host", or 0 when the
     * URL is only a path. E.g. 17 for "http://bucket.cos/42/a.jpg", 0 for "/42/a.jpg".
     */
    public static int getCharacterPosition(String url) {
        int scheme = url.indexOf("://");
        int slash = url.indexOf('/', scheme < 0 ? 0 : scheme + 3);
        return slash < 0 ? 0 : slash;
    }
}
