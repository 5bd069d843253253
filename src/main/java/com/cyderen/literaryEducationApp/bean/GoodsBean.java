/*
 * Groups goods under one sub-type id and display name; the list has no initializer and is null
 * until filled.
 */
package com.cyderen.literaryEducationApp.bean;

import java.io.Serializable;
import java.util.List;

public class GoodsBean implements Serializable {
    public String sub_type = "";
    public String sub_type_name = "";
    public List<GoodsListBean> goodsBeanList;

}
