/*
 * Holds one user's account and profile fields, from login credentials and openid to nickname,
 * avatar, balance and default address.
 */
package com.cyderen.literaryEducationApp.bean;

import java.io.Serializable;

public class UserBean implements Serializable {

    public String phone = "";
    public String pwd = "";
    public String password = "";
    public String token = "";//验证码
    public String openid = "";//openid 如微信登录
    public String openid_type = "";//openid类型：wx微信
    public String nickname = "";
    public String avatar = "";//用户头像
    public String sex = "";//1男 2女
    public String age = "";
    /**
     * Starts at "0" so the balance parses to zero when unset.
     */
    public String money = "0";//余额
    public String address_id = "";//默认收货地址
    public String status = "";//用户状态 status数据字典的USER_STATUS对应
    public String create_time = "";
    public String uid = "";
    /**
     * A string, not a boolean, defaulting to "false"; compare it with equals.
     */
    public String bind_org = "false";//是否绑定组织

}
