/*
 * Holds one unit row for a list with name, image, visit count, owner uid and distance, all strings
 * starting empty.
 */
package com.cyderen.literaryEducationApp.bean;

import java.io.Serializable;

public class UnitListBean implements Serializable {

    public String id = "";
    public String name = "";
    public String img = "";
    public String visit_no = "";
    public String uid = "";
    public String distance = "";//距离

}
