package com.cyderen.literaryEducationApp.bean;

import java.io.Serializable;

public class LiveListBean implements Serializable {

    public String uid = "";
    public String title = "";
    public String price = "";//直播门票
    public String deposit = "";//保证金,如果大于0则表示需要直播方上传保证金
    public String live_type = "";//直播类型 0:直播
    public String img = "";//直播封面
    public String room_no = "";//直播房间号
    public String pay_status = "";//支付方购买状态  0未支付 1支付
    /**
     * Defaults to "0" so the online count parses and displays before data arrives.
     */
    public String people_no = "0";//在线人数
    public String start_time = "";//开始时间
    public String end_time = "";//结束时间
    public String rest_time = "";//剩余开始时间秒
    public String create_time = "";//创建时间
    public String id = "";//直播ID
    public String type = "";//用户状态 1未开始 2已开始 -1已结束
    public boolean follow = false;//1|是否关注
    public String avatar = "";//头像
    public boolean need_buy = false;//是否需要提前购买
    /**
     * A float stores binary fractions, so an amount such as 0.1 is held only approximately.
     */
    public float need_money = 0f;//发布直播需要的记冻金
    public boolean is_host = false;//是否主播
    public boolean isClick = false;

}
