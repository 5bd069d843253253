/*
 * Holds one job posting: ids for position, experience, degree and salary alongside their display
 * names, the location split into province, city and region, and the poster's unit and profile
 * fields.
 */
package com.cyderen.literaryEducationApp.bean;

import java.io.Serializable;

public class JobDetailBean implements Serializable {

    public String id = "";
    public String uid = "";
    public String position_id = "";
    public String experience_id = "";
    public String degree_id = "";
    public String salary_id = "";
    public String province = "";
    public String city = "";
    public String region = "";
    public String address = "";
    public String content = "";
    public String status = "";
    public String create_time = "";
    /**
     * Has no initializer, so like collect below it defaults to false as a Java boolean field.
     */
    public boolean has_apply;
    public boolean collect;
    public String salary_name = "";//薪资
    public String experience_name = "";//经验
    public String position_name = "";//职位
    public String degree_name = "";//学历
    public String nickname = "";
    public String avatar = "";
    public String unit_name = "";
    public String unit_id = "";

}
