/*
 * Holds one goods entry for a list view with its sub-type id and name, price and images as
 * strings; every field starts as an empty string.
 */
package com.cyderen.literaryEducationApp.bean;

import java.io.Serializable;

public class GoodsListBean implements Serializable {

    public String id = "";
    public String name = "";
    public String sub_type = "";
    public String price = "";
    public String imgs = "";
    public String sub_type_name = "";
    public String create_time = "";

}
