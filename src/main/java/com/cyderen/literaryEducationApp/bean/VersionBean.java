/*
 * Holds a version string and the URL of its APK download.
 */
package com.cyderen.literaryEducationApp.bean;

import java.io.Serializable;

public class VersionBean implements Serializable {

    public String version = "";//版本 1.0.0格式的版本
    public String apk_url = "";//下载APK的URL

}
