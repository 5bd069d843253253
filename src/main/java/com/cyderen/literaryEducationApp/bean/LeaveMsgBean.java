/*
 * Holds one conversation entry about a goods item, with the other party's uid, nickname and avatar
 * and a has_new flag that starts false.
 */
package com.cyderen.literaryEducationApp.bean;

import java.io.Serializable;

public class LeaveMsgBean implements Serializable {

    public String imgs = "";//商品图片
    public String name = "";//商品名称
    public String goods_id = "";//商品ID
    public String create_time = "";//创建时间
    public String to_uid = "";//对方uid
    public boolean has_new = false;//是否有更新
    public String nickname = "";
    public String avatar = "";

}
