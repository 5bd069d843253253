/*
 * Carries the full detail of one forum post: its text, images, video and ad fields, counters, the
 * viewer's like, collect and follow flags, and an optional list of content blocks. Most fields
 * start as empty strings, while like_no, version and follow_no are ints starting at zero.
 */
package com.cyderen.literaryEducationApp.bean;

import java.io.Serializable;
import java.util.List;

public class ForumDetailsBean implements Serializable {

    public String id = "";
    public String uid = "";
    public String unit_id = "";
    public String org_id = "";
    public String post_type = "";
    public String content_type = "";
    public String name = "";
    public boolean like = false;
    public boolean collect = false;
    public String content = "";
    public String imgs = "";
    public String video = "";
    public String video_preview = "";
    public String ad_img = "";
    public String ad_title = "";
    public String visit_no = "";
    public String is_recommend = "";//是否推荐 1:推荐 2:不推荐
    public String create_time = "";
    public String comment_no = "";
    /**
     * An int, unlike the string counters comment_no and visit_no, so arithmetic on it needs no
     * parsing.
     */
    public int like_no = 0;
    public int version = 0;
    public String nickname = "";
    public String org_name = "";
    public String unit_name = "";
    public String unit_avatar = "";
    public boolean follow = false;
    public boolean can_buy_ad = false;//是否能购买广告位
    public int follow_no = 0;
    public String ad_site = "";
    public String need_money = "";//已占用金额
    public String check_status = "";//审核状态
    public String pc_content = "";

    /**
     * Has no initializer, so it stays null until assigned; check for null before reading it.
     */
    public List<ContentBean> content_v2;//类型content_type:1-视频

}
