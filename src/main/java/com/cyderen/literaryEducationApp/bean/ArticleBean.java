/*
 * Groups a sub-type code and name with a list of ArticleListBean entries, which starts null.
 */
package com.cyderen.literaryEducationApp.bean;

import java.io.Serializable;
import java.util.List;

public class ArticleBean implements Serializable {

    public String sub_type = "";
    public String sub_type_name = "";
    public List<ArticleListBean> articleBeanList;

}
