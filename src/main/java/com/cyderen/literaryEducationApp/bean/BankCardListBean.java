/*
 * Describes one bound bank card as strings, with a bank_id alongside bank_name and img fields that
 * BankListBean also has.
 */
package com.cyderen.literaryEducationApp.bean;

import java.io.Serializable;

public class BankCardListBean implements Serializable {

    public String id = "";
    public String uid = "";
    public String bank_id = "";
    public String type = "";
    public String real_name = "";
    public String card_no = "";
    public String open_bank = "";
    public String create_time = "";
    public String img = "";
    public String bank_name = "";

}
