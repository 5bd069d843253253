/*
 * Wraps a single order_no string that starts empty.
 */
package com.cyderen.literaryEducationApp.bean;

import java.io.Serializable;

public class SureOrderBean implements Serializable {

    public String order_no = "";

}
