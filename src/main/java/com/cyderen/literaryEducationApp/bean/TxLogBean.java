/*
 * Holds one bank-card money record with the holder's name, bank, card number, amount,
 * current_money, a review status string and its time; money starts at "0".
 */
package com.cyderen.literaryEducationApp.bean;

import java.io.Serializable;

public class TxLogBean implements Serializable {

    public String id = "";
    public String uid = "";
    public String real_name = "";
    public String bank_name = "";
    public String card_no = "";//卡号
    public String open_bank = "";//开户银行
    public String money = "0";
    public String current_money = "";
    public String status = "";//状态 pending:提交待审核 success: 通过 fail:不通过
    public String create_time = "";

}
