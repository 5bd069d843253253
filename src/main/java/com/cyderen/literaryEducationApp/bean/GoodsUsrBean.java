/*
 * Holds a user's uid, nickname and avatar; other beans embed it as the seller or user of goods,
 * carts and orders.
 */
package com.cyderen.literaryEducationApp.bean;

import java.io.Serializable;

public class GoodsUsrBean implements Serializable {

    public String uid = "";//发送者UID
    public String nickname = "";
    public String avatar = "";

}
