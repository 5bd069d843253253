/*
 * Holds one video's detail, with counts, the viewer's like and collect flags, and owner, unit and
 * organization fields.
 */
package com.cyderen.literaryEducationApp.bean;

import java.io.Serializable;

public class VideoDetailBean implements Serializable {

    /**
     * Most fields here have no initializer and are null until set; only like_no and unit_avatar
     * have explicit defaults.
     */
    public String id;
    public String uid;
    public String name;//视频标题
    public String preview_img;//预览图
    public String video;//视频地址
    public String visit_no;
    public String time;//视频时长秒
    public String create_time;
    /**
     * Only like_no is an int; collect_no and comment_no are strings.
     */
    public int like_no = 0;
    public String collect_no;
    public boolean collect;
    public boolean like;
    public String nickname;
    public String comment_no;
    public String unit_id;
    public String org_id;
    public String unit_name;
    public String org_name;
    public String status;//审核:1通过,2不通过
    public String cate_id;//视频类型 1古筝 2扬琴 3尺八 4琵琶
    public String unit_avatar = "";

}
