/*
 * Holds one review of a goods item: the goods and author ids, star rating and images as strings,
 * the text, time and author display fields, all starting empty.
 */
package com.cyderen.literaryEducationApp.bean;

import java.io.Serializable;

public class GoodsCommentBean implements Serializable {

    public String id = "";
    public String goods_id = "";
    public String uid = "";
    public String star = "";
    public String imgs = "";
    public String content = "";
    public String create_time = "";
    public String nickname = "";
    public String avatar = "";

}
