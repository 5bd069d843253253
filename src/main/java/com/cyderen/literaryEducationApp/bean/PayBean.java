/*
 * Holds the parameters of a payment request as strings. Only packages starts with a fixed
 * non-empty value; the rest start empty.
 */
package com.cyderen.literaryEducationApp.bean;

import java.io.Serializable;

public class PayBean implements Serializable {

    public String pay = "";
    public String appid = "";
    public String noncestr = "";
    public String packages = "Sign=WXPay";
    public String partnerid = "";
    public String prepayid = "";
    public String timestamp = "";
    public String sign = "";

}
