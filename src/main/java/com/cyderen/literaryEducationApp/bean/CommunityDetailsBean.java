/*
 * Holds one community post in full: author fields, an int comment count, a collect flag starting
 * false, and an ordered list of ContentBean text-and-image blocks that starts null.
 */
package com.cyderen.literaryEducationApp.bean;

import java.io.Serializable;
import java.util.List;

public class CommunityDetailsBean implements Serializable {


    public String id = "";
    public String uid = "";
    public String unit_id = "";
    public String org_id = "";
    public String name = "";
    public String status = "";
    public String create_time = "";
    public int comment_no;
    public String nickname = "";
    public String avatar = "";
    public boolean collect = false;

    public List<ContentBean> content;


}
