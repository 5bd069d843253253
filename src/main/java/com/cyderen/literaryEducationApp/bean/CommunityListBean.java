/*
 * A list form of a community post with the same nine string fields as CommunityDetailsBean, plus a
 * list of image strings that starts null.
 */
package com.cyderen.literaryEducationApp.bean;

import java.io.Serializable;
import java.util.List;

public class CommunityListBean implements Serializable {

    public String id = "";
    public String uid = "";
    public String unit_id = "";
    public String org_id = "";
    public String name = "";
    public String status = "";
    public String create_time = "";
    public String nickname = "";
    public String avatar = "";

    public List<String> imgs;
}
