package com.cyderen.literaryEducationApp.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats the server's times (unix seconds as strings). A value that is not a number is
 * returned as it is, so text the server already formatted still shows.
 */
public class TimeRender {

    private static String format(String seconds, String pattern) {
        if (TextUtil.isEmpty(seconds)) {
            return "";
        }
        long s;
        try {
            s = Long.parseLong(seconds.trim());
        } catch (NumberFormatException e) {
            return seconds;
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(s * 1000L));
    }

    /** e.g. "2019-08-05 03:49". */
    public static String getStrTime(String seconds) {
        return format(seconds, "yyyy-MM-dd HH:mm");
    }

    /** Bill rows: "2019-08-05 03:49:24". */
    public static String getStrTime4(String seconds) {
        return format(seconds, "yyyy-MM-dd HH:mm:ss");
    }

    /** Birth month: "1990-05", the same form dateToStr1 gives. */
    public static String getStrTime5(String seconds) {
        return format(seconds, "yyyy-MM");
    }

    /** Work-history month: "2019-03", read back as year "-" month. */
    public static String getStrTime7(String seconds) {
        return format(seconds, "yyyy-MM");
    }

    /** Job list date: "2019-08-05". */
    public static String getYTime(String seconds) {
        return format(seconds, "yyyy-MM-dd");
    }

    /** "刚刚", "n分钟前", "n小时前", "n天前" within a week, then the date. */
    public static String getFormatTime(String seconds) {
        long s;
        try {
            s = Long.parseLong(seconds.trim());
        } catch (RuntimeException e) {
            return seconds == null ? "" : seconds;
        }
        long diff = System.currentTimeMillis() / 1000L - s;
        if (diff < 60) {
            return "刚刚";
        } else if (diff < 3600) {
            return diff / 60 + "分钟前";
        } else if (diff < 86400) {
            return diff / 3600 + "小时前";
        } else if (diff < 7 * 86400) {
            return diff / 86400 + "天前";
        }
        return format(seconds, "yyyy-MM-dd");
    }

    /** A length in whole seconds: "45s", "3:07", "1:02:03". */
    public static String formatTime(long seconds) {
        long h = seconds / 3600;
        long m = seconds % 3600 / 60;
        long s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.CHINA, "%d:%02d:%02d", h, m, s);
        } else if (m > 0) {
            return String.format(Locale.CHINA, "%d:%02d", m, s);
        }
        return s + "s";
    }

    /** Year and month: "2019-03". */
    public static String dateToStr1(Date date) {
        return new SimpleDateFormat("yyyy-MM", Locale.CHINA).format(date);
    }

    /** Down to the minute: "2019-08-05 14:30". */
    public static String dateToStr2(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
    }

    /** Milliseconds of a dateToStr2 text; 0 if it does not parse. */
    public static long getTime2(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse(time).getTime();
        } catch (ParseException | RuntimeException e) {
            return 0;
        }
    }
}
