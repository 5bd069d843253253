/*
 * Holds one message about a goods item, with the sender's nickname, avatar and uid in a nested
 * serializable type. The user field is null until assigned.
 */
package com.cyderen.literaryEducationApp.bean;

import java.io.Serializable;

public class GoodsMsgDetailBean implements Serializable {

    public String id = "";
    public String goods_id = "";
    public GoodsMsgDetailUserBean user;
    public String content = "";
    public String read = "";
    public String create_time = "";
    public boolean i_send = false;

    public static class GoodsMsgDetailUserBean implements Serializable {
        public String nickname = "";
        public String avatar = "";
        public String uid = "";
    }
}
