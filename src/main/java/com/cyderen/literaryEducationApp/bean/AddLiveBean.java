package com.cyderen.literaryEducationApp.bean;

import java.io.Serializable;

public class AddLiveBean implements Serializable {

    /**
     * "uid": "15",
     * "title": "直播",
     * "price": "9.0",
     * "live_type": "2", //1=免费 2=付费 3=门票
     * "img": "厉害了",
     * "room_no": "",
     * "pay_status": "2",
     * "start_time": "1564885020",
     * "end_time":"1364885020",
     * "people_no": 123,
     * "rest_time":"",
     * "create_time": "1564948164",
     * "id": "33",
     * "need_money": 1609.7
     */

    public String uid = "";
    public String title = "";
    public String price = "";
    /**
     * deposit and need_money are floats defaulting to 0. Every other field is a String defaulting
     * to empty, including people_no, which the sample shows as a number.
     */
    public float deposit = 0;
    public String live_type = "";
    public String img = "";
    public String room_no = "";
    public String pay_status = "";
    public String people_no = "";
    public String start_time = "";
    public String end_time = "";
    public String rest_time = "";
    public String create_time = "";
    public String id = "";
    public float need_money = 0;
}
