/*
 * Holds one goods line of an order together with the review a buyer writes for it, so one object
 * carries both the bought item and its draft comment.
 */
package com.cyderen.literaryEducationApp.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GoodsInfoBean implements Serializable {

    public String id = "";
    public String order_no = "";
    public String goods_id = "";
    public String name = "";
    public String price = "";
    public String img = "";
    public String number = "";//数量
    public String create_time = "";//创建时间
    /**
     * Starts at "5", so a review left untouched keeps a score of 5.
     */
    public String star = "5";//评分
    public String content = "";//评论内容
    /**
     * A list of image strings, unlike the single imgs string in the other goods beans; starts
     * empty.
     */
    public List<String> imgs = new ArrayList<>();//评论图片
    public String returnamount = "";
    public String seller_id = "";
    public String nickName = "";

}
