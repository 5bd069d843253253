/*
 * Holds the detail of one goods item, with its seller in user and a single comment object; user
 * and comment stay null until assigned.
 */
package com.cyderen.literaryEducationApp.bean;

import java.io.Serializable;

public class GoodsDetailsBean implements Serializable {

    public String id = "";
    public String type = "";//类型 1系统商品 2用户商品
    public String sub_type = "";
    public String address = "";
    public String name = "";
    public String price = "";
    public String rest_no = "";
    public String imgs = "";
    public String intro = "";
    public String status = "";
    public GoodsUsrBean user;
    public boolean collect = false;//是否收藏
    /**
     * Starts as "0" rather than empty, unlike the other strings here, so parsing it as a number
     * gives zero instead of failing.
     */
    public String create_time = "0";
    public String comment_no = "";
    public String type_name = "";
    public GoodsCommentBean comment;

}
