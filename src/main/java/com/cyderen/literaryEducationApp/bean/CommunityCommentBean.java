/*
 * Holds one comment with its author's nickname, avatar and uid, its image string and a list of
 * replies; each ReplyBean repeats those fields except imgs.
 */
package com.cyderen.literaryEducationApp.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CommunityCommentBean implements Serializable {

    /**
     * 评论总列表
     */

    public String id = "";
    public String content = "";
    public String create_time = "";
    public String imgs = "";
    public String nickname = "";
    public String avatar = "";
    public String uid = "";
    /**
     * Starts as an empty list rather than null, so iterating the replies of a newly built instance
     * needs no null check.
     */
    public List<ReplyBean> reply = new ArrayList<>();

    public static class ReplyBean implements Serializable{
        public String id = "";
        public String content = "";
        public String create_time = "";
        public String nickname = "";
        public String avatar = "";
        public String uid = "";
    }

}
