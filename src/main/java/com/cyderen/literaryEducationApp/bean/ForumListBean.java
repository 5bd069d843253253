/*
 * Holds one forum post as shown in a list: a trimmed set of the detail fields with status and
 * review state, but no counters or viewer flags.
 */
package com.cyderen.literaryEducationApp.bean;

import java.io.Serializable;

public class ForumListBean implements Serializable {

    public String id = "";
    public String uid = "";
    public String unit_id = "";
    public String org_id = "";
    public String post_type = "";
    public String content_type = "";
    public String name = "";
    public String content = "";
    public String imgs = "";
    public String video = "";
    public String video_preview = "";
    public String ad_img = "";
    public String ad_title = "";
    public String visit_no = "";
    public String is_recommend = "";
    public String status = "";
    public String create_time = "";
    public String nickname = "";
    public String org_name = "";
    public String unit_name = "";
    /**
     * Defaults to 1 rather than 0.
     */
    public int rd = 1;//是否随机请求
    /**
     * Starts as "1", so a post whose value is never set counts as approved.
     */
    public String check_status = "1";//审核:1通过,2不通过
}
