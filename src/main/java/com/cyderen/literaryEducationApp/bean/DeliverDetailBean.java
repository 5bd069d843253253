/*
 * Holds one delivery record keyed by order_no, with express, express_no and creation time as
 * strings.
 */
package com.cyderen.literaryEducationApp.bean;

import java.io.Serializable;

public class DeliverDetailBean implements Serializable {

    public String id = "";
    public String order_no = "";
    public String express = "";
    public String express_no = "";
    public String create_time = "";

}
