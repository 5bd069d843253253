/*
 * Carries a post id with the amount still owed as a float.
 */
package com.cyderen.literaryEducationApp.bean;

import java.io.Serializable;

public class AddPostV2Bean implements Serializable {

    /*"need_money": "2.40",
            "post_id": "10"*/

    public float need_money = 0.00f;
    public String post_id = "";

}
