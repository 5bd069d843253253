/*
 * Pairs a File with a key string; it is not Serializable, and the no-argument constructor leaves
 * file null.
 */
package com.cyderen.literaryEducationApp.bean;

import java.io.File;

public class UpFileBean {

    public File file;//文件
    public String key = "";

    public UpFileBean() {
    }

    public UpFileBean(String key, File file) {
        this.key = key;
        this.file = file;
    }
}
