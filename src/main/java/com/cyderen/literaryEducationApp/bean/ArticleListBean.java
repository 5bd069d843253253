/*
 * One article-list entry with every string field starting empty; ArticleBean collects these in a
 * list under a sub-type.
 */
package com.cyderen.literaryEducationApp.bean;

import java.io.Serializable;

public class ArticleListBean implements Serializable {

    public String id = "";
    public String name = "";
    public String img = "";
    public String type = "";
    public String sub_type = "";
    public String create_time = "";
    public String url = "";
    public String sub_type_name = "";

}
