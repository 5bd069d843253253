/*
 * Logging contract of five single-letter methods, each taking a message and a description and
 * overloaded to also take a Throwable; every method returns an int.
 */
package com.cyderen.literaryEducationApp.photoview.log;

public interface Logger {

    int v(String msg, String desc);

    int v(String msg, String desc, Throwable throwable);

    int d(String msg, String desc);

    int d(String msg, String desc, Throwable throwable);

    int i(String msg, String desc);

    int i(String msg, String desc, Throwable throwable);

    int w(String msg, String desc);

    int w(String msg, String desc, Throwable throwable);

    int e(String msg, String desc);

    int e(String msg, String desc, Throwable throwable);
}
