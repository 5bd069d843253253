/*
 * Exposes the app's JPUSH_MESSAGE permission name as a string constant.
 */
package com.cyderen.literaryEducationApp;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.cyderen.literaryEducationApp.permission.JPUSH_MESSAGE";
  }
}
