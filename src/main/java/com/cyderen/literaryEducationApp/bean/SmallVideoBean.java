/*
 * Holds one short video entry with its preview, duration, counts and owner fields.
 */
package com.cyderen.literaryEducationApp.bean;

import java.io.Serializable;

public class SmallVideoBean implements Serializable {

    public String id = "";
    public String uid = "";
    public String cate_id = "";//类型 进入直接滚动到推荐 其他直接滚动到对应推荐
    public String unit_id = "";
    public String org_id = "";
    public String name = "";//视频标题
    public String preview_img = "";//预览图
    /**
     * Like status, has no initializer, so unlike the other strings it is null until set.
     */
    public String video;//视频地址
    public String visit_no = "";
    public String time = "";//视频时长秒
    public String create_time = "";
    public String nickname = "";
    public String org_name = "";
    public String unit_name = "";
    public String status;
    /**
     * Counts are strings starting at "0", so they parse to zero when unset.
     */
    public String like_no = "0";
    public String collect_no = "0";

}
