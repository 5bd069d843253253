/*
 * Holds one full resume: contact and identity fields, ids for experience, degree, position and
 * salary paired with their display names, the location, a visibility flag, a collect flag and a
 * list of work entries. Codes such as sex and is_public are strings, so compare them with equals
 * rather than as numbers.
 */
package com.cyderen.literaryEducationApp.bean;

import java.io.Serializable;
import java.util.List;

public class ResumeDetailBean implements Serializable {

    public String id = "";
    public String uid = "";//用户ID
    public String realname = "";//姓名
    public String phone = "";
    public String qq = "";
    public String wx = "";//微信
    public String avatar = "";
    public String wx_qr_code = "";//微信二维码
    public String certificate_photos = "";
    public String sex = "";//性别 1男 2女 3保密
    public String experience_id = "";//经验
    public String degree_id = "";//学历
    public String position_id = "";//职位
    public String birth_date = "";
    public String salary_id = "";//薪资
    public String province = "";
    public String city = "";
    public String region = "";
    public String is_public = "";//是否公开 1是 2否
    public String create_time = "";
    public String degree_name = "";//学历
    public String position_name = "";//职位
    public String experience_name = "";//经验
    public String salary_name = "";//薪资
    public String email = "";

    /**
     * Has no initializer, so it is null until set, unlike the string fields here.
     */
    public List<UndergoListBean> undergo_list;//工作经历

    public boolean collect = false;//是否收藏

    /**
     * Each work entry links back through uid and resume_id and holds its position both as an id
     * and as a name.
     */
    public static class UndergoListBean implements Serializable {
        public String id = "";
        public String company_name = "";//公司名
        public String position_id = "";//职位ID
        public String start_time = "";
        public String end_time = "";
        public String content = "";//描述
        public String uid = "";
        public String resume_id = "";
        public String create_time = "";
        public String position_name = "";//职位
    }

}
