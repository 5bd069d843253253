/*
 * Holds a single article's id, name, image, type, content and creation time, each starting as an
 * empty string.
 */
package com.cyderen.literaryEducationApp.bean;

import java.io.Serializable;

public class ArticleDetailBean implements Serializable {

    /**
     * 资讯详情
     */

    public String id = "";
    public String name = "";
    public String img = "";
    public String type = "";
    public String content = "";
    public String create_time = "";

}
