/*
 * Holds a live session record with its price, deposit, room number, times and host avatar; every
 * field is a string except rest_time.
 */
package com.cyderen.literaryEducationApp.bean;

import java.io.Serializable;

public class StartLiveBean implements Serializable {

    public String id = "";
    public String uid = "";
    public String title = "";
    public String price = "";//直播门票
    public String deposit = "";//保证金
    public String live_type = "";//直播类型 0直播
    public String status = "";
    public String is_refund = "";//是否退款
    public String img = "";//直播封面
    public String room_no = "";//房间号
    public String people_no = "";//在线人数
    public String start_time = "";//开始时间
    public String end_time = "";//结束时间
    /**
     * A long starting at zero, unlike the string rest_time in LiveListBean, so it can be used in
     * arithmetic without parsing.
     */
    public long rest_time = 0;
    public String create_time = "";//创建时间
    public String avatar = "";
}
