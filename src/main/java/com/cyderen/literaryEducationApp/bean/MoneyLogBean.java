/*
 * Holds one money log entry: money and current_money as strings, with its order number, note and
 * time.
 */
package com.cyderen.literaryEducationApp.bean;

import java.io.Serializable;

public class MoneyLogBean implements Serializable{

    public String id = "";
    public String order_no = "";
    public String uid = "";
    public String money = "";
    public String current_money = "";
    public String note = "";
    public String create_time = "";

}
