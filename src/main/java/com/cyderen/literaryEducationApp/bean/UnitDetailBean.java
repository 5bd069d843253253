/*
 * Holds one unit's detail: its category, contact, images, address, coordinates, visit count,
 * status, auth state and join flag.
 */
package com.cyderen.literaryEducationApp.bean;

import java.io.Serializable;

public class UnitDetailBean implements Serializable {

    public String id = "";
    public String uid = "";
    public String cate_id = "";//单位类型ID
    public String name = "";
    public String contact = "";
    public String imgs = "";
    public String intro = "";
    public String address = "";
    public String site = "";//省、市、区名
    /**
     * Coordinates start as "0" so they parse as numbers when unset.
     */
    public String lon = "0";
    public String lat = "0";
    public String visit_no = "";//访问量
    public String status = "";//状态 yes正常 no待审核 deleted删除
    /**
     * Defaults to "-1", which is none of the listed codes, so an unset unit matches no auth state.
     */
    public String auth = "-1";//1通过认证 2认证中 3认证拒绝
    public String create_time = "";
    public boolean has_join = false;
    public String follow_no = "0";
}
