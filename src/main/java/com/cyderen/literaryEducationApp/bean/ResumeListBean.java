/*
 * Holds one resume row for a list. It carries id and resume_id as separate strings, plus contact
 * fields that stay empty unless set.
 */
package com.cyderen.literaryEducationApp.bean;

import java.io.Serializable;

public class ResumeListBean implements Serializable {

    public String id = "";//简历id
    public String resume_id = "";//简历ID
    public String realname = "";//姓名
    public String avatar = "";//头像
    public String salary_name = "";//薪资名称
    public String experience_name = "";//经验名称
    public String position_name = "";//职位名称
    public String create_time = "";


    //详情有
    public String email = "";
    public String phone = "";
    public String qq = "";
    public String wx_qr_code = "";//微信二维码

}
