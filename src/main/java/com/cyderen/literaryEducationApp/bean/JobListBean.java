/*
 * Holds one job row for a list; most fields have no initializer and stay null until set, while
 * unit_name starts empty.
 */
package com.cyderen.literaryEducationApp.bean;

import java.io.Serializable;

public class JobListBean implements Serializable {

    public String id;//简历id
    public String position_name;//职位名称
    public String degree_name;//学历名称
    public String salary_name;//薪资名称
    public String experience_name;//经验名称
    public String unit_name = "";//职位所属单位名称
    public String province;
    public String city;
    public String region;
    public String create_time;

}
