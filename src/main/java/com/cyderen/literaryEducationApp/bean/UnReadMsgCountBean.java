/*
 * Holds three unread counts, for post, goods and system messages, as ints that default to zero.
 */
package com.cyderen.literaryEducationApp.bean;

import java.io.Serializable;

public class UnReadMsgCountBean implements Serializable {

    public int post_msg;
    public int goods_msg;
    public int system_msg;

}
