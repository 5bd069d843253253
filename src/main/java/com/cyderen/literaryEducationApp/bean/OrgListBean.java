/*
 * Holds one organization entry with its unit id, name, image, a has_join flag and an isClick
 * selection flag, both starting false.
 */
package com.cyderen.literaryEducationApp.bean;

import java.io.Serializable;

public class OrgListBean implements Serializable {

    public String id = "";
    public String unit_id = "";
    public String name = "";
    public String img = "";
    public boolean has_join = false;
    public boolean isClick = false;

}
