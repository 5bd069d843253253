/*
 * One bank entry of string fields plus an isClick flag that starts false.
 */
package com.cyderen.literaryEducationApp.bean;

import java.io.Serializable;

public class BankListBean implements Serializable {

    public String id = "";
    public String bank_name = "";
    public String img = "";
    public String create_time = "";

    public boolean isClick = false;


}
